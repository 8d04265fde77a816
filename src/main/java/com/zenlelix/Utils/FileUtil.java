/*
 * Helpers for downloaded files: an MD5 hex digest of a file's bytes, the target path built from a
 * URL or a given name, the temporary name used beside it, and deletion by path. The String
 * overload of fileMD5 only wraps the path in a File.
 */
package com.zenlelix.Utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

    public static void deleteFile(String path) {
        // The boolean result of delete is ignored, so a missing or undeletable file goes
        // unreported.
        new File(path).delete();
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it cannot be read. */
    public static String fileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives two digits and a
                // readable file always yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e("FileUtil", "fileMD5 " + file + ": " + e.getMessage());
            return "";
        }
    }

    public static String fileMD5(String path) {
        return fileMD5(new File(path));
    }

    /** dirPath/fileName; without a fileName, the last segment of the url's path names the file. */
    public static String getDownloadFilePathByUrl(String url, String fileName, String dirPath) {
        if (StringUtil.isEmptyOrNull(fileName)) {
            String path = url.split("[?#]")[0];
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        // For dirPath /data/dl and that name the result is /data/dl/b.zip.
        return new File(dirPath, fileName).getPath();
    }

    public static String getDownloadTempFile(String filePath) {
        // The temporary file sits beside the target, e.g. /data/dl/b.zip.tmp.
        return filePath + ".tmp";
    }
}

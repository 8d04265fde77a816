/*
 * Extracts a zip archive into a target directory and reports start, progress, completion and
 * failure to a ProcessHandler. The constructor scans the archive once to sum the uncompressed
 * sizes of its file entries. startProcess then writes each file entry in 8 KB chunks and adds its
 * size to a running count. It reports success only when that count matches the total from the
 * scan, and on success deletes the archive. Percent and speed are derived from the two byte
 * counts.
 */
package com.zenlelix.Download;

import android.util.Log;

import com.zenlelix.Utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipTask extends AsyncTask {

    private String zipFilePath;

    private String unzipFileDirPath; // 解压文件存放路径

    private ProcessHandler unZipHandler;

    private long zipFileSize = 0;

    /**
     * Sum of uncompressed sizes of non-directory entries; the denominator for getPercent and the
     * target that decides success.
     */
    private long totalUnzipFileSize = 0;

    private long totalFileCountInZip = 0;

    /**
     * Bytes of entries fully written so far.
     */
    private long unzipedFileSize = 0;

    private String errorMsg;

    /**
     * Left at -1 on success; 3 marks an I/O error and 4 a size mismatch such as a stop partway.
     */
    private int errorCode = -1;

    /**
     * unzipedFileSize at the previous getProcessSpeed call, the baseline for the next speed.
     */
    private long lastUnzipedSize = 0;

    public UnzipTask(String zipFilePath, String unzipFileDirPath, ProcessHandler unZipHandler) {
        init(zipFilePath, unzipFileDirPath, unZipHandler);
    }

    private void init(String zipFilePath, String unzipFileDirPath, ProcessHandler unZipHandler) {
        this.zipFilePath = zipFilePath;
        this.unzipFileDirPath = unzipFileDirPath;
        this.unZipHandler = unZipHandler;
        stopFlag = false;
        retrieveZipInfos();
    }

    /**
     * 
     * the method has read zipFile for getting totalUnzipFileSize
     * 
     */
    public void retrieveZipInfos() {
        // If the archive is missing or unreadable, totalUnzipFileSize stays 0, which makes
        // getPercent return 0.
        File zip = new File(zipFilePath);
        if (!zip.exists()) {
            Log.e(TAG, String.format("the zip file of %s not exists!", zipFilePath));
            return;
        }
        try {
            zipFileSize = zip.length(); // 获取压缩文件大小
            ZipFile zipFile = new ZipFile(zip);
            totalFileCountInZip = zipFile.size();
            Enumeration < ? extends ZipEntry > entries = zipFile.entries();
            List < ZipEntry > entryList = new ArrayList < ZipEntry >();
            while (entries.hasMoreElements() && !stopFlag) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                entryList.add(entry);
                totalUnzipFileSize += entry.getSize();
            }
            zipFile.close();
        } catch (Exception e) {
            Log.d(TAG, "retrieveZipInfos failure!");
        }
    }

    @Override
    public void startProcess() {
        File zip = new File(zipFilePath);
        if (!zip.exists()) {
            Log.e(TAG, String.format("the zip file of %s not exists!", zipFilePath));
            // A missing archive takes the success path: complete() still sends a progress report
            // and the completion callback.
            complete();
            return;
        }
        ZipFile zipFile = null;
        InputStream in = null;
        try {
            zipFile = new ZipFile(zip);
            totalFileCountInZip = zipFile.size();
            Enumeration < ? extends ZipEntry > entries = zipFile.entries();
            unzipStart();
            while (entries.hasMoreElements() && !stopFlag) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                File unFile = prepareUnzipFilePath(entry);
                if (null == unFile) {
                    continue;
                }
                in = zipFile.getInputStream(entry);
                if (null == in) {
                    Log.d(TAG, String.format("\n unzip failure stream is null for %s", unFile));
                    continue;
                }
                boolean result = writeFile(in, unFile);
                if (!result) {
                    Log.d(TAG, "unzip result falure! msg:" + errorMsg);
                }
                // Counted per whole entry after it is written, so percent and speed advance in
                // steps of one entry, not per chunk. An entry cut short by a stop is not counted.
                if (!stopFlag) {
                    unzipedFileSize += entry.getSize();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorCode = 3;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                errorCode = 3;
            }
            // With no I/O error, a count below the scanned total means extraction did not finish:
            // total 300 bytes with only 200 written gives errorCode 4.
            if (null == errorMsg && unzipedFileSize != totalUnzipFileSize) {
                errorCode = 4;
            }
            if (null == errorMsg && unzipedFileSize == totalUnzipFileSize) {
                complete();
            } else {
                // errorMsg is wrapped in this text on every failure, including the size-mismatch
                // case where it was still null.
                errorMsg = String.format("unzip terminate or %s!", errorMsg);
                unzipFailure();
            }
        }
    }

    /**
     * prepare the unzip path for file and folder
     */
    private File prepareUnzipFilePath(ZipEntry entry) {
        // Returns null when the entry's canonical path is not inside unzipFileDirPath's, or when
        // resolving it throws.
        final String name = entry.getName();
        File unzipFilePath = new File(unzipFileDirPath, name);
        try {
            // The separator is appended so that a directory such as "/out2" is not accepted as
            // being inside "/out".
            if (!unzipFilePath.getCanonicalPath().startsWith(new File(unzipFileDirPath).getCanonicalPath() + File.separator)) {
                return null;
            }
            if (!unzipFilePath.getParentFile().exists()) {
                unzipFilePath.getParentFile().mkdirs();
            }
            if (unzipFilePath.exists()) {
                // The old file is removed because writeFile opens in append mode and would
                // otherwise add to stale content.
                unzipFilePath.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return unzipFilePath;
    }

    /**
     * write the file data in the unziped file
     */
    private boolean writeFile(InputStream unZipStream, File unFile) {
        BufferedInputStream bis = null;
        FileOutputStream fileOut = null;
        BufferedOutputStream out = null;
        try {
            bis = new BufferedInputStream(unZipStream);
            fileOut = new FileOutputStream(unFile, true);
            out = new BufferedOutputStream(fileOut);
            byte[] buff = new byte[1024 * 8];
            int size = bis.read(buff);
            // Each chunk triggers a progress callback, but unzipedFileSize changes only between
            // entries, so percent stays flat within a large entry.
            while (size > 0 && !stopFlag) {
                out.write(buff, 0, size);
                progress();
                size = bis.read(buff);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorCode = 3;
        } finally {
            tryCloseFileStream(bis, fileOut, out);
        }
        // errorMsg belongs to the whole task, so once one entry fails every later entry also
        // returns false.
        return errorMsg == null;
    }

    @Override
    public long getProcessSpeed(long intervalTime) {
        if (0 == intervalTime) {
            return 0;
        }

        // Bytes per second since the last call: 400000 new bytes over 2000 ms gives 200000. A zero
        // interval returns 0 and leaves the baseline unchanged.
        long result = (unzipedFileSize - lastUnzipedSize) * 1000 / intervalTime;
        lastUnzipedSize = unzipedFileSize;
        return result;
    }

    /**
     * Each stream closes in its own try so one failure does not skip the rest; the buffered output
     * is closed first so its buffer is flushed.
     */
    private void tryCloseFileStream(BufferedInputStream bis, FileOutputStream fileOut,
            BufferedOutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
        }

        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (Exception e) {
                Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
            }
        }
        try {
            if (bis != null) {
                bis.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
        }
    }

    @Override
    public int getPercent() {
        if (0 == totalUnzipFileSize) {
            return 0;
        }
        // Integer division happens before floor, so 150 of 400 bytes gives 37.
        return (int) Math.floor(unzipedFileSize * 100 / totalUnzipFileSize);
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    private void progress() {
        unZipHandler.progress(this);
    }

    /**
     * A last progress report goes out before the archive is deleted and completion is signalled.
     */
    private void complete() {
        progress();
        FileUtil.deleteFile(zipFilePath);
        unZipHandler.complete(this);
    }

    private void unzipStart() {
        unZipHandler.handleStart(this);
    }

    private void unzipFailure() {
        // errorCode is passed as both the error code and the response code, since an unzip has no
        // HTTP response.
        unZipHandler.failure(this, errorCode, errorMsg, errorCode);
    }


}

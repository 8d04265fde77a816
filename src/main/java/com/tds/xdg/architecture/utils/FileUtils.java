/*
 * Reads a whole asset as UTF-8 text. It collects the bytes in 4096-byte chunks and decodes only at
 * the end, so a character split across chunks stays intact. A missing or unreadable asset throws
 * IllegalStateException instead of returning null.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("asset " + fileName + " unreadable", e);
        }
    }
}

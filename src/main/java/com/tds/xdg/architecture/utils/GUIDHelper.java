/*
 * Keeps one random UUID per install and mirrors it in two files: one under the app's private files
 * directory, and one under shared external storage whose name includes the app id. init sets up
 * the file handles and has to run before getUID. Without init, both handles are null and getUID
 * returns a new UUID on every call without storing it. getUID prefers the external copy and falls
 * back to the internal one. It generates a UUID only when both copies are empty, and it copies the
 * chosen value onto the other file. getReplaceUIDWhenPermissionGranted sets up the external file
 * again later, once storage access exists.
 */
package com.tds.xdg.architecture.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public enum GUIDHelper {
    /**
     * Single instance, so the file handles set by init are shared by every caller in the process.
     */
    INSTANCE;

    /**
     * Also used as the folder name under both storage roots. The leading dot makes it a hidden
     * directory in Unix-style listings.
     */
    private final static String TAG = ".tds_" + "GUIDHelper";

    private File mInternalCacheFile;
    private File mExternalCacheFile;
    private final static String GUID_KEY = "GUID";

    /**
     * Nothing is done when the external file already exists, or when only the internal file
     * exists. Once the internal file is set up, a later call does not retry external storage;
     * getReplaceUIDWhenPermissionGranted covers that case.
     */
    public void init(Context context, String appId) {
        if (mExternalCacheFile == null || !mExternalCacheFile.exists()) {
            if (mInternalCacheFile == null || !mInternalCacheFile.exists()) {
                initInternalFile(context);
                initExternalFile(context, appId);
            } else {
                return;
            }
        }
    }

    /**
     * Requires both the read and the write grant. It is consulted only below Android R.
     */
    private boolean checkPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates <filesDir>/.tds_GUIDHelper/GUID. The field is assigned as soon as the folder exists,
     * before createNewFile runs, so it can point at a file that failed to be created. Exceptions
     * are logged, not thrown.
     */
    private void initInternalFile(Context context) {
        String filePath = context.getFilesDir() + File.separator + TAG;
        try {
            File file = new File(filePath);
            if (file.exists() || file.mkdirs()) {
                mInternalCacheFile = new File(filePath + File.separator + GUID_KEY);
                if (mInternalCacheFile.exists()) {
                    TDSLogger.i("GUID internal file is exists");
                } else {
                    TDSLogger.i("GUID internal file createNewFile result: " + mInternalCacheFile.createNewFile());
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private void initExternalFile(Context context, String appId) {
        boolean hasPermission;
        // From Android R the check is all-files access through isExternalStorageManager, and the
        // legacy runtime permissions are checked only on older versions. Without access,
        // mExternalCacheFile stays unset and only the internal copy is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasPermission = Environment.isExternalStorageManager();
            if (!hasPermission) {
                TDSLogger.i("No Environment.isExternalStorageManager storage permission!");
                return;
            }
        } else {
            hasPermission = checkPermission(context);
            if (!hasPermission) {
                TDSLogger.i("No write and read storage permission!");
                return;
            }
        }
        String filePath = Environment.getExternalStorageDirectory() + File.separator + TAG;
        try {
            File file = new File(filePath);
            if (file.exists() || file.mkdirs()) {
                // The name carries the app id, so appId 1234 gives GUID_1234 and different app ids
                // in the shared folder keep separate values.
                mExternalCacheFile = new File(filePath + File.separator + GUID_KEY + "_" + appId);
                if (mExternalCacheFile.exists()) {
                    TDSLogger.i("GUID external file is exists");
                } else {
                    TDSLogger.i("GUID external file createNewFile result: " + mExternalCacheFile.createNewFile());
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
        }
    }

    public String getUID() {
        String externalUid = "";
        if (mExternalCacheFile != null) {
            externalUid = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            TDSLogger.i("read external cache uid: " + externalUid);
        }
        // The external copy wins and overwrites the internal one, so both files converge on the
        // external value.
        if (!TextUtils.isEmpty(externalUid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), externalUid);
            }
        } else {
            String internalUid = "";
            if (mInternalCacheFile != null) {
                internalUid = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
                TDSLogger.i("read internal cache uid: " + internalUid);
            }
            // A non-empty internal copy restores an empty or unreadable external one.
            if (!TextUtils.isEmpty(internalUid)) {
                externalUid = internalUid;
                if (mExternalCacheFile != null) {
                    writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), internalUid);
                }
            } else {
                // Both copies are empty, so a new random ID is written to each file that was set
                // up.
                externalUid = UUID.randomUUID().toString();
                if (mExternalCacheFile != null) {
                    writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), externalUid);
                }
                if (mInternalCacheFile != null) {
                    writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), externalUid);
                }
            }
        }
        return externalUid;
    }

    /**
     * For use after storage access is granted. It sets up the external file if it is still unset,
     * then returns its first line. It returns null when no external file can be set up or read. A
     * non-empty value also overwrites the internal copy. Unlike getUID, it never generates an ID
     * and never writes the external file.
     */
    public String getReplaceUIDWhenPermissionGranted(Context context, String appId) {
        String externalUid = null;
        if (mExternalCacheFile == null && context != null && !TextUtils.isEmpty(appId)) {
            initExternalFile(context, appId);
        }
        if (mExternalCacheFile != null) {
            externalUid = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            TDSLogger.i("read external cache has permission uid: " + externalUid);
        }
        if (!TextUtils.isEmpty(externalUid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), externalUid);
            }
        }
        return externalUid;
    }

    /**
     * Returns only the first line. An empty file or an IOException gives null, which callers treat
     * as empty through TextUtils.isEmpty.
     */
    private String readGUIDFromFile(String filePath) {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            return br.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Truncates the file and replaces its content with uid. Failures are only logged.
     */
    private void writeGUIDToFile(String filePath, String uid) {
        try (Writer fw = new FileWriter(filePath)) {
            fw.write(uid);
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
    }
}

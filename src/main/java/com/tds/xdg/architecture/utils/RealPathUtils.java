/*
 * Resolves a document Uri that points at an image to a filesystem path by looking up the matching
 * row in the external images table of MediaStore.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtils {

    //专为Android4.4以上的api
    public static String getRealPathFromURI_API19(Context context, Uri uri) {

        String filePath = "";
        // The document id has the form type:id, so "image:42" gives the row id "42". An id without
        // a colon makes ids[1] throw ArrayIndexOutOfBoundsException.
        String wholeID = DocumentsContract.getDocumentId(uri);

        // 使用':'分割
        String[] ids = wholeID.split(":");
        String id = ids[1];
        String[] column = {MediaStore.Images.Media.DATA};
        // where id = ?
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{id}, null);
        int columnIndex = cursor.getColumnIndex(column[0]);

        // When no row matches the id, the method returns the empty string set above.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
}

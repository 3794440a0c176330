package com.elravo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class imagesutils {

    public static final String LOAD_RES = "file://";
    public static final String HTTP_RES = "http://";
    public static final String HTTPS_RES = "https://";

    /**
     * A new bitmap rotated by degrees, then scaled by sx, sy (-1 mirrors that axis).
     */
    public static Bitmap RotateBitmap(Bitmap src, int degrees, float sx, float sy) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        m.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * The file path behind a file: uri, or the MediaStore DATA column of a content: uri; null
     * when it is not known.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        String[] cols = {MediaStore.Images.Media.DATA};
        try (Cursor c = context.getContentResolver().query(uri, cols, null, null, null)) {
            if (c == null || !c.moveToFirst()) return null;
            int idx = c.getColumnIndex(cols[0]);
            return idx == -1 ? null : c.getString(idx);
        }
    }
}

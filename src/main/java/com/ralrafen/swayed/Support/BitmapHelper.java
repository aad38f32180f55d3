package com.ralrafen.swayed.Support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Reads, shrinks and deletes the photos taken for the registration.
 */
public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /**
     * Decodes the image at the uri, or returns null when it can't be read.
     */
    public static Bitmap readBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            System.out.println(TAG + " readBitmap " + e.getMessage());
            return null;
        }
    }

    /**
     * Scales the bitmap so that its longer side is at most maxSize, and rotates it by
     * rotateDegrees.
     */
    public static Bitmap shrinkBitmap(Bitmap bitmap, int maxSize, int rotateDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1.0F, (float) maxSize / Math.max(width, height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotateDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Deletes the image behind the uri: the file for a file uri, the row for a content uri.
     */
    public static void deleteImageWithUriIfExists(Uri uri, Context context) {
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        } else {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}

/*
 * Reads the EXIF orientation tag from the image file at src and returns a new bitmap transformed
 * by the matching matrix. It returns the input object unchanged when the tag is normal or unknown,
 * or when the file cannot be read.
 */
package com.ralrafen.swayed.Support;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Turns a decoded photo upright according to the orientation recorded in its file's EXIF data.
 */
public class ExifUtil {

    private static final String TAG = "ExifUtil";

    /**
     * A null bitmap gives null before the file is touched; src is only opened to read the tag,
     * never to decode pixels.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            // A missing tag defaults to ORIENTATION_NORMAL, which falls through to the default
            // branch and returns the same bitmap.
            orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            // A missing or unparsable file is logged and the photo is kept as decoded.
            System.out.println(TAG + " " + e.getMessage());
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            // The mirrored cases pair a rotation with postScale(-1, 1), which mirrors horizontally
            // after rotating; TRANSPOSE, for example, turns 90 degrees and then mirrors.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // The output size follows the transformed rectangle, so the 90 and -90 cases swap width
        // and height; filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

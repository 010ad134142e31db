/*
 * Decodes an image file and, when its EXIF orientation tag records a turn of 90, 180 or 270
 * degrees, returns a rotated copy that displays upright. Every failure, from an undecodable file
 * to an unreadable tag, ends in null.
 */
package com.nortedor.mmps.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Loads a local image turned upright according to its EXIF orientation.
 */
public class ImageOrientationFixer {

    /**
     * Null when the file can't be read or decoded; callers then decode it plainly.
     */
    public Bitmap loadOrientedBitmap(String localPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            // decodeFile gives null rather than throwing when the file is missing or is not an
            // image.
            if (bitmap == null)
                return null;
            int orientation = new ExifInterface(localPath)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, missing and mirrored orientations all return the decoded bitmap
                // unchanged; only the three pure rotations are handled.
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A turn of 90 or 270 swaps the sides, e.g. a 4000x3000 bitmap becomes 3000x4000; the
            // final true asks for filtering when resampling.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

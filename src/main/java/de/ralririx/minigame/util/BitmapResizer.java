/*
 * Scales and turns bitmaps. resize fits a bitmap inside a box, keeping its aspect ratio, so that a
 * later check of its shape (portrait or landscape) still holds; rotate turns it by whole degrees.
 */
package de.ralririx.minigame.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapResizer {

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

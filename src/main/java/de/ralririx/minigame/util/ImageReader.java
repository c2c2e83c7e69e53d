/*
 * Crops a bitmap in two passes around pixels whose forced-opaque colour falls at or below a fixed
 * threshold, and saves the first crop as test.png. checkImage trims a 50-pixel margin inside the
 * outermost matches. secondCheck then keeps only the rows above the first match, less 50.
 * removeLightGrayColor is a separate pass that turns near-white pixels transparent.
 */
package de.ralririx.minigame.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

public class ImageReader {

    public static Bitmap checkImage(Bitmap bitmap, File testCaseFolder) {
        int xt = -1;
        int xa = -1;
        int yt = -1;
        int ya = -1;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);
                // Forcing full alpha makes every value negative, so the signed comparison orders
                // pixels by their packed RGB value, with the red byte most significant.
                color = color | 0xFF000000;
                if(color <= -15461356) {
                    // Because x is the outer loop, the first match is the top hit in the leftmost
                    // matching column and the last match is the bottom hit in the rightmost one.
                    if(xt == -1 && yt == -1) {
                        xt = x;
                        yt = y;
                    }
                    xa = x;
                    ya = y;
                }
            }
        }
        System.out.println(xt + " " + yt + " " + xa + " " + ya);

        xt += 50;
        xa -= 50;
        yt += 50;
        ya -= 50;
        int dx = xa - xt;
        int dy = ya - yt;

        // Example: matches spanning x 10 to 310 give a crop from 60 to 260, 200 wide. If nothing
        // matched or the span is under 100, the full size is used, but the copy loop then runs
        // zero times and the bitmap stays blank.
        Bitmap test = Bitmap.createBitmap(dx > 0 ? dx : bitmap.getWidth(), dy > 0 ? dy : bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = xt; x < xa; x++) {
            for (int y = yt; y < ya; y++) {
                test.setPixel(x - xt, y - yt, bitmap.getPixel(x, y));
            }
        }
        try {
            FileOutputStream stream = new FileOutputStream(new File(testCaseFolder, "test.png"));
            test.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secondCheck(test);
    }

    /**
     * Changes the given bitmap in place and returns it, so it must be mutable for setPixel. Pixels
     * with every channel above 200 become fully transparent.
     */
    public static Bitmap removeLightGrayColor(Bitmap bitmap) {
        bitmap.setHasAlpha(true);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixelColor = bitmap.getPixel(x, y);
                int g = (pixelColor >> 8) & 0xFF; //Use these values to detect how light-grey the pixel is
                int r = (pixelColor >> 16) & 0xFF;
                int b = (pixelColor) & 0xFF;
                if (r > 200 && g > 200 && b > 200) {
                    bitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        return bitmap;
    }

    private static Bitmap secondCheck(Bitmap bitmap) {
        int yc = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);
                color = color | 0xFF000000;
                if (color <= -15461356 && yc == -1) {
                    yc = y;
                }
            }
        }
        yc -= 50;

        // yc is the first match in the leftmost matching column, less 50. When yc is not positive,
        // including no match (-1 - 50 = -51), a blank bitmap 500 pixels high is returned because
        // the row loop runs zero times.
        Bitmap finalTest = Bitmap.createBitmap(bitmap.getWidth(), yc > 0 ? yc : 500, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < yc; y++) {
                int pixelColor = bitmap.getPixel(x, y);
                // Unlike the scans above, this compares the raw value with its alpha included.
                if(pixelColor >= -526345) {
                    // white with zero alpha
                    finalTest.setPixel(x, y, 0x00FFFFFF);
                } else {
                    finalTest.setPixel(x, y, pixelColor);
                }
            }
        }
        return finalTest;
    }

}

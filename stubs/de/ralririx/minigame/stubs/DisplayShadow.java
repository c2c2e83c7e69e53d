/*
 * Stand-in for the phone's display, not part of the app: a Robolectric shadow of SurfaceView whose
 * holder has a valid Surface and whose lockCanvas hands out a Canvas on a Bitmap the size of the
 * screen, paced like a display at about 60 frames a second. The last frame posted is kept, so that
 * it can be saved as a picture. robolectric.properties registers it for every run.
 */
package de.ralririx.minigame.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplayShadow extends ShadowSurfaceView {
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    private static volatile Bitmap lastFrame;

    private Holder holder;

    /** The last frame that any surface posted, or null before the first. */
    public static Bitmap getLastFrame() {
        return lastFrame;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
            holder = new Holder(metrics.widthPixels, metrics.heightPixels);
        }
        return holder;
    }

    private static class Holder extends FakeSurfaceHolder {
        private final Surface surface;
        private final Bitmap bitmap;
        private long nextFrame = System.nanoTime();

        Holder(int width, int height) {
            surface = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2).getSurface();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            long wait = nextFrame - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            nextFrame = Math.max(nextFrame, System.nanoTime()) + FRAME_NANOS;
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}

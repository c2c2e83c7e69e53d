/*
 * Plays a frame animation at a fixed point from a static frame array, which must be set before the
 * first render. Each render moves the frame index on and reports true once the last frame has been
 * drawn.
 */
package de.ralririx.minigame.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.ralririx.minigame.api.UpdateRenderable;

public class Explosion implements UpdateRenderable {
	public static void setExplosionMap(Bitmap[] explosionMap) {
		Explosion.explosionMap = explosionMap;
	}

	private static Bitmap[] explosionMap;
	private static final int framesPerTick = 1;

	private int x, y;
	private int tick = 0;
	private int counter = 0;

	public Explosion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean render(Canvas canvas, Paint paint) {
		Bitmap bitmap = explosionMap[tick];
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);

		counter++;
		if(counter == framesPerTick) {
			counter = 0;
			tick++;
		}

		// Finished when the last frame was drawn and the counter has just reset.
		return tick == explosionMap.length && counter == 0;
	}

	@Override
	public void update() {

	}
}

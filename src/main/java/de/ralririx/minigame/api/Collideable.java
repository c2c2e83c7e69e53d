/*
 * Contract for objects that are updated, rendered and asked whether a point lies inside them.
 */
package de.ralririx.minigame.api;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Collideable extends UpdateRenderable {

	boolean collides(float x, float y);

	boolean render(Canvas canvas, Paint paint);

	void update();
}

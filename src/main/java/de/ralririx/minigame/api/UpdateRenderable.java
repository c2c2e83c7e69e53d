package de.ralririx.minigame.api;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * This interface represents any object that needs to be updated as well as rendered to a {@link Canvas}.
 *
 */
public interface UpdateRenderable extends Renderable {

	/**
	 * Update the object and its changing rendering variables.
	 */
	void update();

	/**
	 * Render the object to a {@link Canvas}.
	 * @param c The Canvas to render to
	 * @param p The Paint object for rendering to the canvas
	 * @return Any status message regarding the rendering status of the object
	 *{@link Renderable#render(Canvas, Paint)}
	 */
	@Override
	boolean render(Canvas c, Paint p);

}

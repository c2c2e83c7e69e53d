package de.ralririx.minigame.api;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Interface for classes that will be rendered to a {@link Canvas}
 *
 */
public interface Renderable {

	/**
	 * Render the object to a {@link Canvas}.
	 * @param c The Canvas to render to
	 * @param p The Paint object for rendering to the canvas
	 * @return Any status message regarding the rendering status of the object
	 */
	boolean render(Canvas c, Paint p);
}

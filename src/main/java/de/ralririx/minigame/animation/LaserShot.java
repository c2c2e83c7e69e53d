/*
 * A laser beam fired from a fixed start point at a given angle. It moves a fixed step each update
 * and is drawn as a thick line. After each move it checks obstacles for a hit, and it expires
 * after 85 ticks or on its first hit.
 */
package de.ralririx.minigame.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.ralririx.minigame.GameActivity;
import de.ralririx.minigame.StartActivity;
import de.ralririx.minigame.api.Collideable;
import de.ralririx.minigame.api.ModelBox;
import de.ralririx.minigame.api.UpdateRenderable;
import de.ralririx.minigame.util.MathUtil;
import de.ralririx.minigame.view.GameView;

public class LaserShot implements UpdateRenderable, Collideable {
	private static int length = 75;

	private double angle = 0;
	private int x, y, ticks = 0;
	private int moveX;
	private int moveY;
	private ModelBox modelBox;

	private boolean remove = false;

	public LaserShot(double angle) {
		x = 120;
		this.angle = angle;
		y = StartActivity.deviceHeight / 2 - 2;

		// The step is the length-75 vector at this angle, truncated to int. Example: angle 0 gives
		// moveX 75 and moveY 0.
		moveX = (int) (x + length * Math.cos(Math.toRadians(angle))) - x;
		moveY = (int) (y + length * Math.sin(Math.toRadians(angle))) - y;

		// The box sides come from each axis step, passed through MathUtil.positive and
		// MathUtil.maxMin with 10 and 35, then multiplied by 3.
		modelBox = new ModelBox(x, y, MathUtil.maxMin(MathUtil.positive(moveX), 10f, 35f) * 3, MathUtil.maxMin(MathUtil.positive(moveX), 10f, 35f) * 3, MathUtil.maxMin(MathUtil.positive(moveY), 10f, 35f) * 3, MathUtil.maxMin(MathUtil.positive(moveY), 10f, 35f) * 3);
	}

	public LaserShot() {
		this(0);
	}

	@Override
	public boolean render(Canvas canvas, Paint paint) {
		paint.setColor(Color.argb(255, 185, 88, 53));
		// Eleven lines offset diagonally from -5 to 5 make the beam thick.
		for(int i = -5; i < 6; i++) {
			canvas.drawLine(x + i, y + i, x + moveX + i, y + moveY + i, paint);
		}

		return ticks == 85 || remove;
	}

	@Override
	public void update() {
		ticks++;
		x += moveX;
		y += moveY;
		modelBox.set(x, y);

		for(Collideable collideable : GameActivity.getInstance().getGameView().getCollideableList()) {
			// Only the first hit is counted. Once remove is set, no later obstacles are hit,
			// although the shot keeps moving until render ends it.
			if(collideable instanceof Collide && ((Collide) collideable).collides(modelBox) && !this.remove) {
				this.remove = true;
				((Collide) collideable).remove();
				// The explosion goes into the view's add-after-update list rather than being drawn
				// directly.
				GameActivity.getInstance().getGameView().getAddAfterUpdate().add(new Explosion(this.x, this.y));
				GameView.collideCounter.incrementAndGet();
				break;
			}
		}
	}

	@Override
	public boolean collides(float x, float y) {
		return modelBox.collides(x, y);
	}
}

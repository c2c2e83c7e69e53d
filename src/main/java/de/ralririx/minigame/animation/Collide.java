/*
 * Draws an obstacle that moves right to left in one of three size tiers. The static load call must
 * come before any render, because it builds one bitmap per tier, scaled by the tier factors. Each
 * instance keeps a ModelBox in step with its position so that shots can test for hits. A hit
 * lowers the tier first and removes the obstacle only once it is at tier 1. An obstacle that gets
 * past the left edge without being removed ends the round.
 */
package de.ralririx.minigame.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.ralririx.minigame.GameActivity;
import de.ralririx.minigame.api.Collideable;
import de.ralririx.minigame.api.ModelBox;
import de.ralririx.minigame.util.MathUtil;

public class Collide implements Collideable {
	public static void load(Bitmap bitmap) {
		tier_1_map = Bitmap.createBitmap(bitmap);
		// Example: with a 60-pixel source, tier 2 is 78 pixels and tier 3 is 105 pixels.
		tier_2_map = Bitmap.createScaledBitmap(tier_1_map, (int) (bitmap.getWidth() * TIER_2_AMPL), (int) (bitmap.getHeight() * TIER_2_AMPL), true);
		tier_3_map = Bitmap.createScaledBitmap(tier_1_map, (int) (bitmap.getWidth() * TIER_3_AMPL), (int) (bitmap.getHeight() * TIER_3_AMPL), true);
	}

	public static final int TIER_1 = 1;
	public static final int TIER_2 = 2;
	public static final int TIER_3 = 3;

	public static final float TIER_1_AMPL = 1.0f;
	public static final float TIER_2_AMPL = 1.3f;
	public static final float TIER_3_AMPL = 1.75f;

	private float x, y, speed;
	private ModelBox modelBox;

	private boolean remove = false;
	private int tier;

	private static Bitmap tier_1_map;
	private static Bitmap tier_2_map;
	private static Bitmap tier_3_map;

	public Collide(float x, float y, float speed) {
		this.x = x;
		this.y = y;
		this.speed = speed;

		// A speed of at least 2 gives tier 3 or tier 2; a lower speed gives tier 2 or tier 1.
		// Within each pair, MathUtil.random(5) picks the larger tier.
		tier = speed >= 2 ? MathUtil.random(5) ? TIER_3 : TIER_2 : MathUtil.random(5) ? TIER_2 : TIER_1;

		// Example: tier 3 gives 60 × 1.75 = 105.
		float width = 60 * (tier == TIER_1 ? TIER_1_AMPL : tier == TIER_2 ? TIER_2_AMPL : TIER_3_AMPL);
		System.out.println(width);
		modelBox = new ModelBox(this.x, this.y, width / 2, width / 2, width / 2, width / 2);
	}

	public Collide(float x, float y) {
		this(x, y, 1f);
	}

	@Override
	public void update() {
		// At speed 2 the obstacle moves 15.5066 units left per update.
		x -= 7.7533f * speed;
		modelBox.set(x, y);
	}

	@Override
	public boolean render(Canvas canvas, Paint paint) {
		boolean finished = true;

		switch(tier) {
			case TIER_2:
				canvas.drawBitmap(tier_2_map, x - tier_2_map.getWidth() / 2, y - tier_2_map.getHeight() / 2, paint);
				break;
			case TIER_3:
				canvas.drawBitmap(tier_3_map, x - tier_3_map.getWidth() / 2, y - tier_3_map.getHeight() / 2, paint);
				break;
			case TIER_1:
			default:
				canvas.drawBitmap(tier_1_map, x - tier_1_map.getWidth() / 2, y - tier_1_map.getHeight() / 2, paint);
		}

		// Returns true once removed. Otherwise it calls endRound and returns true when x drops
		// below -50, and returns false while the obstacle is still on screen.
		if(!remove) {
			if(x < -50) GameActivity.getInstance().endRound();
			else finished = false;
		}

		return finished;
	}

	public void remove() {
		// A tier 2 or tier 3 obstacle drops straight to tier 1, so it takes two hits in total.
		if(tier == TIER_1) remove = true;
		else tier = TIER_1;
	}

	@Override
	public boolean collides(float x, float y) {
		return modelBox.collides(x, y);
	}

	public boolean collides(ModelBox modelBox) {
		return this.modelBox.collides(modelBox);
	}
}

/*
 * An axis-aligned box tied to a movable midpoint, with separate extents to the left, right, top
 * and bottom. The box spans from midX - left to midX + right and from midY - top to midY + bottom.
 * Calling set moves the whole box while its extents stay the same. Every edge is worked out again
 * from the current midpoint on each call, so drawing, point tests and box tests all follow the
 * latest position.
 */
package de.ralririx.minigame.api;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ModelBox implements Collideable {

	private float midX;
	private float midY;
	private float left;
	private float right;
	private float top;
	private float bottom;
	
	public ModelBox(float midX, float midY, float left, float right,
			float top, float bottom) {
		super();
		this.midX = midX;
		this.midY = midY;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	
	/**
	 * Only the anchor moves, so the box keeps its size and its uneven offsets around the midpoint.
	 */
	public void set(float midX, float midY) {
		this.midY = midY;
		this.midX = midX;
	}


	@Override
	public boolean render(Canvas c, Paint p) {
		p.setColor(Color.WHITE);
		// Each edge is drawn as its own line in white, and the caller's Paint is left set to white
		// afterwards.
		c.drawLine(midX - left, midY - top, midX + right, midY - top,p);
		c.drawLine(midX - left, midY + bottom, midX + right, midY + bottom,p);
		c.drawLine(midX - left, midY - top, midX - left, midY + bottom,p);
		c.drawLine(midX + right, midY - top, midX + right, midY + bottom,p);
		return false;
	}

	@Override
	public boolean collides(float x, float y) {
        // The comparisons are strict, so the border does not count: with midX 10, left 2 and right
        // 3, x = 8 and x = 13 both return false, and only 8 < x < 13 is inside.
        if ((midX - left) < x && (midX + right) > x && (midY - top) < y
                && (midY + bottom) > y) {
            return true;
        }
        return false;
    }

    public float[] getTopLeft() {
        float[] a = { midX - left, midY - top };
        return a;
    }

    public float[] getButtomRight() {
        float[] a = { midX + right, midY + bottom };
        return a;
    }

    private boolean rectangle_collision(float x_1, float y_1, float width_1,
                                        float height_1, float x_2, float y_2, float width_2, float height_2) {

        // Two boxes miss only when one lies wholly past the other on some axis; touching edges,
        // such as x_1 == x_2 + width_2, still count as a hit.
        if (x_1 > (x_2 + width_2)) {
            return false;
        }
        if ((x_1 + width_1) < x_2) {
            return false;
        }
        if (y_1 > (y_2 + height_2)) {
            return false;
        }
        if ((y_1 + height_1) < y_2) {
            return false;
        }
        return true;

    }

    public boolean collides(ModelBox other) {

        float x_1 = midX - left;
        float y_1 = midY - top;
        float width_1 = left + right;
        float height_1 = top + bottom;

        float x_2 = other.midX - other.left;
        float y_2 = other.midY - other.top;
        float width_2 = other.left + other.right;
        float height_2 = other.top + other.bottom;

        if (rectangle_collision(x_1, y_1, width_1, height_1, x_2, y_2, width_2,
                height_2)) {
            return true;
        } else {
            return false;
        }

    }

	@Override
	public void update() {
	}


	@Override
	public String toString() {
		return "ModelBox{midX=" + midX + ", midY=" + midY + ", left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + "}";
	}

}

/*
 * Sends a burst of small squares out from one point. The constructor gives each particle a random
 * direction, a speed from 1 up to under MAX_SPEED, a fade step from 2 to 6 and a colour from
 * COLORS. Each update moves, bounces and fades only the particles that still have alpha, and draw
 * paints only those. The state flips to STATE_DEAD on the first update that leaves no alpha
 * anywhere, and nothing flips it back. With a count of 0, that first update already kills it.
 */
package com.elvotor.run.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * A burst of particles flying out from one point. They bounce inside the rect given to update
 * and fade out; once all have faded the explosion is dead.
 */
public class Explosion {

	public static final int STATE_ALIVE = 0;
	public static final int STATE_DEAD = 1;
	private static final int MAX_SPEED = 8;
	private static final int SIZE = 4;
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFFFEF00, 0xFFFF8229, 0xFFE72C4A };

	private final float[] x;
	private final float[] y;
	private final float[] speedX;
	private final float[] speedY;
	private final int[] alpha;
	private final int[] fade;
	private final int[] color;
	private int state;
	private final Paint paint = new Paint();

	public Explosion(int count, int x, int y) {
		Random rand = new Random();
		this.x = new float[count];
		this.y = new float[count];
		speedX = new float[count];
		speedY = new float[count];
		alpha = new int[count];
		fade = new int[count];
		color = new int[count];
		for (int i = 0; i < count; i++) {
			double angle = rand.nextDouble() * 2 * Math.PI;
			// nextDouble is below 1, so the speed runs from 1 up to but not including MAX_SPEED
			// pixels a frame.
			double speed = 1 + rand.nextDouble() * (MAX_SPEED - 1);
			this.x[i] = x;
			this.y[i] = y;
			speedX[i] = (float) (Math.cos(angle) * speed);
			speedY[i] = (float) (Math.sin(angle) * speed);
			alpha[i] = 255;
			// nextInt(5) gives 0 to 4, so fade is 2 to 6: from alpha 255, fade 2 hits 0 on update
			// 128 and fade 6 on update 43.
			fade[i] = 2 + rand.nextInt(5);
			color[i] = COLORS[rand.nextInt(COLORS.length)];
		}
		state = STATE_ALIVE;
	}

	public void draw(Canvas canvas) {
		for (int i = 0; i < x.length; i++) {
			if (alpha[i] > 0) {
				paint.setColor(color[i]);
				paint.setAlpha(alpha[i]);
				canvas.drawRect(x[i], y[i], x[i] + SIZE, y[i] + SIZE, paint);
			}
		}
	}

	/**
	 * Moves and fades every particle by one frame, turning it back at the borders of container.
	 */
	public void update(Rect container) {
		boolean anyLeft = false;
		for (int i = 0; i < x.length; i++) {
			if (alpha[i] <= 0) {
				continue;
			}
			x[i] += speedX[i];
			y[i] += speedY[i];
			// Reverses the direction and clamps the square back inside: in a 0..100 container, x
			// 98 plus SIZE 4 passes 100, so x becomes 96.
			if (x[i] < container.left || x[i] + SIZE > container.right) {
				speedX[i] = -speedX[i];
				x[i] = Math.max(container.left, Math.min(x[i], container.right - SIZE));
			}
			if (y[i] < container.top || y[i] + SIZE > container.bottom) {
				speedY[i] = -speedY[i];
				y[i] = Math.max(container.top, Math.min(y[i], container.bottom - SIZE));
			}
			// Clamped at 0 so the particle is skipped from now on and counts as faded.
			alpha[i] = Math.max(0, alpha[i] - fade[i]);
			anyLeft |= alpha[i] > 0;
		}
		if (!anyLeft) {
			state = STATE_DEAD;
		}
	}

	public boolean isAlive() {
		return state == STATE_ALIVE;
	}

	/**
	 * STATE_ALIVE or STATE_DEAD.
	 */
	public int getState() {
		return state;
	}
}

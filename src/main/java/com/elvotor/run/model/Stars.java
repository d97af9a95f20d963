package com.elvotor.run.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class Stars {

	private int size;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private Paint paint;
	/**
	 * ARGB white with alpha 0x22 (34 of 255), so stars stay faint against the background.
	 */
	private static final int COLOR = 0x22FFFFFF;
	private Random rand;
	private ArrayList<MyCircle> circleArray;

	/**
	 * Constructor.
	 * 
	 * @param size
	 *            int number of stars
	 * @param left
	 *            int left border
	 * @param top
	 *            int top border
	 * @param right
	 *            int right border
	 * @param bottom
	 *            int bottom border
	 */
	public Stars(int size, int left, int top, int right, int bottom) {
		this.size = size;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		paint = new Paint();
		rand = new Random();

		setValues();
	}

	/**
	 * Populate circleArray with stars.
	 */
	public void setValues() {
		// The list is reused on later calls, and stars are regenerated from the current size and
		// borders.
		if (circleArray == null) {
			circleArray = new ArrayList<MyCircle>(size);
		} else {
			circleArray.clear();
		}

		setCircles();
	}

	private void setCircles() {
		for (int i = 0; i < size; i++) {
			MyCircle circle = new MyCircle();
			circle.setPosX(generateRandomNumber(left, right));
			circle.setPosY(generateRandomNumber(top, bottom));
			circle.setRadius(generateRandomNumber(1, 3));
			// Each axis speed is 1 or 2 and may then be negated, so it is never zero and every
			// star keeps drifting.
			circle.setSpeedX(generateRandomNumber(1, 2));
			circle.setSpeedY(generateRandomNumber(1, 2));
			if (rand.nextBoolean()) {
				circle.setSpeedX(circle.getSpeedX() * -1);
			}
			if (rand.nextBoolean()) {
				circle.setSpeedY(circle.getSpeedY() * -1);
			}
			circleArray.add(circle);
		}
	}

	/**
	 * Draws stars.
	 * 
	 * @param canvas
	 *            Canvas Canvas to draw onto.
	 */
	public void draw(Canvas canvas) {
		paint.setColor(COLOR);
		try {
			for (MyCircle circle : circleArray) {
				canvas.drawCircle(circle.getPosX(), circle.getPosY(),
						circle.getRadius(), paint);
			}
		} catch (Exception e) {
			// Just in case the ArrayList is being passed as null
		}
	}

	/**
	 * Update stars positions.
	 */
	public void update() {
		try {
			for (MyCircle circle : circleArray) {
				// Wrapping is checked before the move below, so a star can be drawn up to one step
				// past a border before it is placed back.
				if (circle.getPosX() + circle.getRadius() > right) {
					circle.setPosX(left + circle.getRadius());
				} else if (circle.getPosX() - circle.getRadius() + 1 < left) {
					circle.setPosX(right - circle.getRadius());
				}
				if (circle.getPosY() + circle.getRadius() - 1 > bottom) {
					circle.setPosY(circle.getRadius());
				} else if (circle.getPosY() - circle.getRadius() + 1 < top) {
					circle.setPosY(bottom - circle.getRadius());
				}
				circle.setPosX(circle.getPosX() + circle.getSpeedX());
				circle.setPosY(circle.getPosY() + circle.getSpeedY());
			}

		} catch (Exception e) {
			// Just in case the ArrayList is being passed as null
		}
	}

	private int generateRandomNumber(int min, int max) {
		// Returns a value from min to max, both ends included, because Math.random() stays below
		// 1. For example (1, 3) gives 1, 2 or 3.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * Set new borders.
	 */
	public void setBorders(int left, int top, int right, int bottom) {
		// Only affects later wrapping and later setValues calls; existing positions are left as
		// they are.
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}

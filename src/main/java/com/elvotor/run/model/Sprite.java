package com.elvotor.run.model;

import android.content.Context;

/**
 * Base of the screens: holds the screen size and the screen's state.
 */
public class Sprite {

	public enum State {
		TUTORIAL, GAME_RUNNING, SETTINGS, GAME_OVER
	}

	public State state;
	protected int width;
	protected int height;

	public Sprite(Context context) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Returns a value from min to max, both ends included.
	 */
	protected int generateRandomNumber(int min, int max) {
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * Sprites scale with the screen height: 500 pixels gives 1.0.
	 */
	public float getScaleFactor(Context context) {
		return height / 500.0F;
	}
}

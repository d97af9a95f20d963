package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * An enemy. Its bitmap holds two animation frames side by side.
 */
public class Enemy extends GameObject {

	private int speedX;
	private int speedY;
	private boolean alive;
	/**
	 * Index of the enemy bitmap.
	 */
	private int row;
	/**
	 * counter is the animation frame, counter2 counts the frames between two switches.
	 */
	private int counter;
	private int counter2;
	private Rect enemyRect;

	public int getSpeedX() {
		return speedX;
	}

	public void setSpeedX(int speedX) {
		this.speedX = speedX;
	}

	public int getSpeedY() {
		return speedY;
	}

	public void setSpeedY(int speedY) {
		this.speedY = speedY;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getCounter2() {
		return counter2;
	}

	public void setCounter2(int counter2) {
		this.counter2 = counter2;
	}

	/**
	 * The frame of the bitmap that is drawn.
	 */
	public Rect getEnemyRect() {
		return enemyRect;
	}

	public void setEnemyRect(int left, int top, int right, int bottom) {
		this.enemyRect = new Rect(left, top, right, bottom);
	}
}

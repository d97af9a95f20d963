/*
 * Holds one star's position, radius and speed as ints, each with a getter and setter; it does no
 * moving or drawing itself.
 */
package com.elvotor.run.model;

/**
 * One star: position, radius and speed in pixels.
 */
public class MyCircle {

	private int posX;
	private int posY;
	private int radius;
	/**
	 * The speeds are ints, so a star moves by whole pixels.
	 */
	private int speedX;
	private int speedY;

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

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
}

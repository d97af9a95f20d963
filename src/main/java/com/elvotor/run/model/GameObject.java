package com.elvotor.run.model;

/**
 * Something on the play board: its position and its opacity (0 to 255).
 */
public class GameObject {

	private int posX;
	private int posY;
	private int opacity;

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

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}
}

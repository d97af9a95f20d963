package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * The hero the player moves.
 */
public class Hero {

	private int posX;
	private int posY;
	private int opacity;
	private boolean visible;
	private Rect heroRectPos;
	private Rect heroRect;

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

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Where the hero is drawn on the screen.
	 */
	public Rect getHeroRectPos() {
		return heroRectPos;
	}

	public void setHeroRectPos(Rect heroRectPos) {
		this.heroRectPos = heroRectPos;
	}

	/**
	 * The part of the bitmap that is drawn.
	 */
	public Rect getHeroRect() {
		return heroRect;
	}

	public void setHeroRect(Rect heroRect) {
		this.heroRect = heroRect;
	}
}

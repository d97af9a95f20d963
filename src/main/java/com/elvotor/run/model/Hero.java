package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * The hero the player moves.
 */
public class Hero extends GameObject {

	private boolean visible;
	private Rect heroRectPos;
	private Rect heroRect;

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

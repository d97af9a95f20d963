package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * A pickup that changes the hero and clears the enemies.
 */
public class Portal {

	private int posX;
	private int posY;
	private int opacity;
	private boolean visible;
	private Rect portalRectPos;
	private Rect portalRect;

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

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Where the portal is drawn on the screen.
	 */
	public Rect getPortalRectPos() {
		return portalRectPos;
	}

	public void setPortalRectPos(Rect portalRectPos) {
		this.portalRectPos = portalRectPos;
	}

	/**
	 * The part of the bitmap that is drawn.
	 */
	public Rect getPortalRect() {
		return portalRect;
	}

	public void setPortalRect(Rect portalRect) {
		this.portalRect = portalRect;
	}
}

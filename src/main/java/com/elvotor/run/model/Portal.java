package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * A pickup that changes the hero and clears the enemies.
 */
public class Portal extends GameObject {

	private boolean visible;
	private Rect portalRectPos;
	private Rect portalRect;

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

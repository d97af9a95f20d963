package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * A pickup that adds a shield ring.
 */
public class Shield extends GameObject {

	private boolean visible;
	private int type;
	private Rect shieldRectPos;
	private Rect shieldRect;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Index of the bitmap drawn for it.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Where the shield is drawn on the screen.
	 */
	public Rect getShieldRectPos() {
		return shieldRectPos;
	}

	public void setShieldRectPos(Rect shieldRectPos) {
		this.shieldRectPos = shieldRectPos;
	}

	/**
	 * The part of the bitmap that is drawn.
	 */
	public Rect getShieldRect() {
		return shieldRect;
	}

	public void setShieldRect(Rect shieldRect) {
		this.shieldRect = shieldRect;
	}
}

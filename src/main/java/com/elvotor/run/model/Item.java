package com.elvotor.run.model;

import android.graphics.Rect;

/**
 * A pickup worth a point.
 */
public class Item extends GameObject {

	private boolean visible;
	private int type;
	private Rect itemRectPos;
	private Rect itemRect;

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
	 * Where the item is drawn on the screen.
	 */
	public Rect getItemRectPos() {
		return itemRectPos;
	}

	public void setItemRectPos(Rect itemRectPos) {
		this.itemRectPos = itemRectPos;
	}

	/**
	 * The part of the bitmap that is drawn.
	 */
	public Rect getItemRect() {
		return itemRect;
	}

	public void setItemRect(Rect itemRect) {
		this.itemRect = itemRect;
	}
}

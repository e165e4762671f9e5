/*
 * Stand-in for the offline map widget's map object: a drawable placed at a map position.
 */
package com.ls.widgets.map.model;

import android.graphics.drawable.Drawable;

public class MapObject {

	private final Drawable drawable;
	private final int x, y;

	public MapObject(Object id, Drawable drawable, int x, int y, boolean isTouchable, boolean isScalable) {
		this.drawable = drawable;
		this.x = x;
		this.y = y;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}

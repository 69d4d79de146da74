/*
 * Sprite subclass that owns an array of rows, releases them along with itself and draws nothing of
 * its own.
 */
package ui;

import app.surface.Sprite;

import android.graphics.Canvas;

import app.graphics.LayoutState;

import pegs.Child;

public final class SpriteGroup extends Sprite {
	public LayoutState anchor;
	public float posX;
	public float posY;
	public float width;
	public float height;
	public float slotHeight;
	public float cursorY;

	public Child[] rows;

	public SpriteGroup(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	@Override
	public final void release() {
		super.release();

		// Release all children
		Child[] children = this.rows;
		// A null rows array skips child release; locking on the array keeps this loop from
		// overlapping other code that synchronizes on it.
		if (children != null)
		synchronized (children) {
			for (int i = 0; i < rows.length; i++) {
				rows[i].release();
			}
		}
	}

	/**
	 * Empty body, so the group paints no content itself.
	 */
	@Override
	public final void onDrawContent(Canvas c) {
	}
}

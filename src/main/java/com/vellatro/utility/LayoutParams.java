package com.vellatro.utility;

/**
 * The margins and size of an item placed by SMITViewManager; the item's Alignment tells which of
 * them count.
 */
public class LayoutParams {
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public int width;
	public int height;

	/**
	 * All margins and sizes start at 0.
	 */
	public LayoutParams() {
	}

	public LayoutParams(int left, int top, int right, int bottom, int width, int height) {
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
		this.width = width;
		this.height = height;
	}

	/**
	 * The six ints are copied, so later changes to other do not reach this one.
	 */
	public LayoutParams(LayoutParams other) {
		this(other.leftMargin, other.topMargin, other.rightMargin, other.bottomMargin, other.width, other.height);
	}
}

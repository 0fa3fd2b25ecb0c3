/*
 * Mutable holder for four public int edges, each zero until assigned.
 */
package com.vellatro.uicontrol;

public final class Padding {
	public int top;

	public int left;

	public int right;

	public int bottom;
}

/*
 * Mutable holder for three public ints, each zero until assigned.
 */
package com.vellatro.uicontrol;

public final class IntTriple {
	public int first;

	public int second;

	public int third;
}

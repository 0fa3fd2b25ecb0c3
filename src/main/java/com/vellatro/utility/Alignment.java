package com.vellatro.utility;

/** Where SMITViewManager.layoutItem places an item inside the manager. */
public enum Alignment {
	/**
	 * The placement each constant stands for is decided in SMITViewManager.layoutItem.
	 */
	ALIGNLEFT, ALIGNTOP, ALIGNRIGHT, ALIGNTOPRIGHT, ALIGNCENTERRIGHT, ALIGNBOTTOMRIGHT, ALIGNBOTTOM, ALIGNCENTER,
	ALIGNMATCHPARENT, ALIGNFILLPARENT
}

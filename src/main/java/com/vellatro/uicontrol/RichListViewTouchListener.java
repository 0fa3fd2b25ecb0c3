/*
 * Declares no methods and is only a marker type.
 */
package com.vellatro.uicontrol;

public interface RichListViewTouchListener {
}

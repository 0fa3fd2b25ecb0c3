/*
 * Declares no methods; ListView keeps one in its callback field as a marker type.
 */
package com.vellatro.uicontrol;

public interface ListViewCallback {
}

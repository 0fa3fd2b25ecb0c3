/*
 * Declares no methods and is used purely as a type.
 */
package com.vellatro.uicontrol;

public interface RichListViewCallback {
}

/*
 * Empty interface with no methods, used only as a type.
 */
package com.vellatro.uicontrol;

public interface ScrollImgNewsCallback {
}

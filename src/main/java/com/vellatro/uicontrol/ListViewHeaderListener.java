/*
 * Empty interface with no methods, used only as a type for ListView headers.
 */
package com.vellatro.uicontrol;

public interface ListViewHeaderListener {
}

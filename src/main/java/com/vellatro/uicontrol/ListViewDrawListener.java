/*
 * Empty interface that declares no methods and serves only as a type.
 */
package com.vellatro.uicontrol;

public interface ListViewDrawListener {
}

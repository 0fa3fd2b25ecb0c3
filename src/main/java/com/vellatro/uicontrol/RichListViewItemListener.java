/*
 * Declares no methods; RichListView stores one in its itemListener field.
 */
package com.vellatro.uicontrol;

public interface RichListViewItemListener {
}

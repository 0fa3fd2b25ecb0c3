/*
 * Callback receiving the int index of the selected item.
 */
package com.vellatro.photomanager.ui;

public interface IndexListener {
    void onItemSelected(int index);
}

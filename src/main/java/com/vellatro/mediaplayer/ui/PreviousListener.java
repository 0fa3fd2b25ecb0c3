/*
 * Callback run when the player's previous button is pressed.
 */
package com.vellatro.mediaplayer.ui;

public interface PreviousListener {
    void onPreviousRequested();
}

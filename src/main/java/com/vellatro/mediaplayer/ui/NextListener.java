/*
 * Callback run when the player's next button is pressed.
 */
package com.vellatro.mediaplayer.ui;

public interface NextListener {
    void onNextRequested();
}

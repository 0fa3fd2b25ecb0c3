/*
 * Callback run when the player broadcasts that it is exiting.
 */
package com.vellatro.mediaplayer.ui;

public interface ExitListener {
    void onExitRequested();
}

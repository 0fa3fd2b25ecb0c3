/*
 * Callback that receives each MediaCoderStatus the player reports.
 */
package com.vellatro.mediaplayer.ui;

public interface PlayStatusListener {
    void onStatusChanged(MediaCoderStatus status);
}

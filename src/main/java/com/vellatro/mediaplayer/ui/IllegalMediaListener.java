/*
 * Callback run once per launch when the player reports illegal media.
 */
package com.vellatro.mediaplayer.ui;

public interface IllegalMediaListener {
    void onIllegalMedia();
}

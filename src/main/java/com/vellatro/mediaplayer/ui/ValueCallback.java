/*
 * Callback receiving one int index each time it changes.
 */
package com.vellatro.mediaplayer.ui;

public interface ValueCallback {
    void onIndexChanged(int index);
}

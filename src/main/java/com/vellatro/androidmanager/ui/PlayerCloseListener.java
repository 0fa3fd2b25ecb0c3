/*
 * When the user exits the media player, releases the player and finishes the share activity that
 * hosted it.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.mediaplayer.ui.ExitListener;

final class PlayerCloseListener implements ExitListener {
    final AndroidManagerShareActivity activity;

    PlayerCloseListener(AndroidManagerShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onExitRequested() {
        this.activity.mediaPlayer.release();
        this.activity.finish();
    }
}

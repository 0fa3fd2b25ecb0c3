package com.vellatro.androidmanager.ui;

import com.vellatro.mediaplayer.ui.PlayerExitListener;

final class PlayerCloseListener implements PlayerExitListener {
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

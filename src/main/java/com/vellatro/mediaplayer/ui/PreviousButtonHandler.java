/*
 * Reports a previous-button press to the launcher as a package-local broadcast carrying the player
 * index, so the launcher's PreviousListener runs.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Intent;

final class PreviousButtonHandler implements PositionCallback {
    final MediaPlayerActivity activity;

    PreviousButtonHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionChanged(int playerIndex) {
        if (activity.m_activity != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.extra.TEXT");
            intent.setPackage(activity.m_activity.getPackageName());
            intent.putExtra("SMITMPEvent", true);
            intent.putExtra("currentPlayerID", playerIndex);
            intent.putExtra("isPreBtnPressed", true);
            activity.m_activity.sendBroadcast(intent);
            // The activity closes only after the broadcast has been sent.
            activity.m_activity.onBackPressed();
        }
    }
}

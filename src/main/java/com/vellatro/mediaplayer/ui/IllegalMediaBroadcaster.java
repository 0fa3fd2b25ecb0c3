package com.vellatro.mediaplayer.ui;

import android.content.Intent;

/**
 * On an updated but unfinished status, tells the host the media file is illegal and closes the
 * player screen.
 */
final class IllegalMediaBroadcaster implements PlayStatusListener {
    final MediaPlayerActivity activity;

    IllegalMediaBroadcaster(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(MediaCoderStatus status) {
        // A finished or null status does nothing.
        if (status == null || !status.finished) {
            if (status != null && status.updated) {
                if (activity.hostActivity != null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.extra.TEXT");
                    intent.setPackage(activity.hostActivity.getPackageName());
                    intent.putExtra("SMITMPEvent", true);
                    intent.putExtra("isMediaFileIllegal", true);
                    activity.hostActivity.sendBroadcast(intent);
                    activity.hostActivity.onBackPressed();
                    return;
                }
                return;
            }
            return;
        }
    }
}

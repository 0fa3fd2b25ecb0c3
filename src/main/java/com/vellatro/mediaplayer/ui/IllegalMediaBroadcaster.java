/*
 * Turns a status update that flags illegal media into a package-local broadcast, then closes the
 * activity.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Intent;

final class IllegalMediaBroadcaster implements PlayStatusListener {
    final MediaPlayerActivity activity;

    IllegalMediaBroadcaster(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(MediaCoderStatus status) {
        // Only a non-null status that is not finished but marked updated sends the broadcast; null
        // or finished statuses do nothing. The launcher's receiver checks isMediaFileIllegal
        // before any other flag.
        if (status == null || !status.finished) {
            if (status != null && status.updated) {
                if (activity.m_activity != null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.extra.TEXT");
                    intent.setPackage(activity.m_activity.getPackageName());
                    intent.putExtra("SMITMPEvent", true);
                    intent.putExtra("isMediaFileIllegal", true);
                    activity.m_activity.sendBroadcast(intent);
                    activity.m_activity.onBackPressed();
                    return;
                }
                return;
            }
            return;
        }
    }
}

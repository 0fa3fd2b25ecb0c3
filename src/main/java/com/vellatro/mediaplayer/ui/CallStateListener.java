/*
 * Pauses every player the activity lists when the phone starts ringing or a call goes off-hook,
 * and does nothing on the return to idle.
 */
package com.vellatro.mediaplayer.ui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    final MediaPlayerActivity activity;

    CallStateListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Needs both the id list and the player; each id is unboxed and passed to
                // pausePlayback in list order, and an empty list pauses nothing.
                if (activity.m_arrayListPlayerID != null && activity.m_mediaPlayer != null) {
                    for (int i = 0; i < activity.m_arrayListPlayerID.size(); i++) {
                        activity.m_mediaPlayer.pausePlayback(((Integer) activity.m_arrayListPlayerID.get(i)).intValue());
                    }
                }
                break;
            // Repeats the ringing pause, so an outgoing call, which goes from idle straight to
            // off-hook, also pauses playback.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (activity.m_arrayListPlayerID != null && activity.m_mediaPlayer != null) {
                    for (int i = 0; i < activity.m_arrayListPlayerID.size(); i++) {
                        activity.m_mediaPlayer.pausePlayback(((Integer) activity.m_arrayListPlayerID.get(i)).intValue());
                    }
                }
                break;
        }
    }
}

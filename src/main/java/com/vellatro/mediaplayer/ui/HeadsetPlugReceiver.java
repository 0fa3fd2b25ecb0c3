/*
 * Pauses the player's current media when a headset-plug broadcast reports state 0 and resumes it
 * on state 1. The first such broadcast after MediaPlayer.openMedia sets headsetMonitored only
 * clears that flag, so the state reported on registration is ignored.
 */
package com.vellatro.mediaplayer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    final MediaPlayer player;

    public HeadsetPlugReceiver(MediaPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("state")) {
            if(intent.getIntExtra("state", 0) == 0) {
                if(this.player.headsetMonitored) {
                    this.player.headsetMonitored = false;
                }
                else {
                    this.player.pausePlayback(this.player.currentId);
                }

                return;
            }

            // Broadcasts without a state extra, or with any other state value, change nothing.
            if(intent.getIntExtra("state", 0) == 1) {
                if(this.player.headsetMonitored) {
                    this.player.headsetMonitored = false;
                    return;
                }

                this.player.resumePlayback(this.player.currentId);
            }
        }
    }
}

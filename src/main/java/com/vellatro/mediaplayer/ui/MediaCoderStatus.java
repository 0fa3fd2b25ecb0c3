/*
 * Playback snapshot for one clip that PlayerStateListener fills from engine reports before passing
 * it to the clip's handler.
 */
package com.vellatro.mediaplayer.ui;

public final class MediaCoderStatus {
    public boolean buffering;
    public boolean finished;
    final MediaPlayer owner;
    public boolean paused;
    public long playTime;
    public boolean stopped;
    public boolean updated;
    public int mediaCoderId;

    public MediaCoderStatus(MediaPlayer mediaPlayer) {
        this.owner = mediaPlayer;
    }
}

/*
 * Turns each engine state report into updates for one playlist entry and for the player's control
 * bar. The report is matched to an entry by coder id and copied into that entry's status object.
 * When the entry has a handler, the report also moves the seek thumb, its touch area and the
 * elapsed-time label in step with play time, resets them when play finishes or stops, and shows
 * the controls. The handler is called last, after the bar is updated, so it sees the new status.
 * Player fields such as entries, controlBar, engine and lastFrame are read and written directly.
 */
package com.vellatro.mediaplayer.ui;

import android.graphics.Rect;

import com.vellatro.mediaplayer.engine.MediaCoderEngine;

/**
 * Holds only the owning player; every value it changes lives on that player or its entries.
 */
final class PlayerStateListener implements MediaCoderEngine.MediaCoderEngineStateCallback {
    final MediaPlayer player;

    PlayerStateListener(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }

    /**
     * Runs once per engine report; a null report, a null entry list or an empty list changes
     * nothing. UI work needs a handler on the entry, an existing control bar and an inactive seek
     * handle, but the handler itself is called whenever it is set.
     */
    @Override // com.vellatro.mediaplayer.engine.MediaCoderEngine.MediaCoderEngineStateCallback
    public final void onMediaCodeStateChange(MediaCoderEngine.MediaCoderState mediaCoderState) {
        if (mediaCoderState == null || this.player.entries == null) {
            return;
        }
        // When no id matches, the last entry of the list is used.
        MediaCoderInfo mediaCoderInfo = null;
        for (int i = 0; i < this.player.entries.size(); i++) {
            mediaCoderInfo = (MediaCoderInfo) this.player.entries.get(i);
            if (mediaCoderInfo.mediaCoderId == mediaCoderState.mediaCoderID) {
                break;
            }
        }
        if (mediaCoderInfo != null) {
            // The status object is made on the first report for an entry and reused after that, so
            // the handler gets the same instance every time.
            if (mediaCoderInfo.status == null) {
                mediaCoderInfo.status = new MediaCoderStatus(this.player);
            }
            mediaCoderInfo.status.mediaCoderId = mediaCoderState.mediaCoderID;
            mediaCoderInfo.status.playTime = mediaCoderState.currentPlayTimeStamp;
            mediaCoderInfo.status.paused = mediaCoderState.isPlayPaused;
            mediaCoderInfo.status.stopped = mediaCoderState.isPlayStopped;
            mediaCoderInfo.status.finished = mediaCoderState.isPlayFinished;
            if (mediaCoderInfo.handler != null) {
                if (this.player.controlBar != null && !this.player.controlBar.seekHandleActive) {
                    if (this.player.autoRotate) {
                        if (this.player.seekEnabled) {
                            // Total time is looked up for the reported coder id, while the elapsed
                            // time shown comes from the player's currentId.
                            long totalTime = this.player.getTotalTime(mediaCoderState.mediaCoderID);
                            long playedTime = this.player.getPlayedTime(this.player.currentId);
                            // An audio clip with album art gets a frame captured once; after
                            // lastFrame is set, later reports skip this. If the capture returns
                            // null, it is tried again on the next report.
                            if (mediaCoderInfo.mediaType == MediaType.EAudioAndAlbum && this.player.lastFrame == null) {
                                this.player.lastFrame = this.player.captureFrame(mediaCoderState.mediaCoderID);
                                if (this.player.lastFrame != null) {
                                    this.player.controlBar.updateImageBounds();
                                }
                            }
                            String formatTime = MediaPlayer.formatTime(playedTime);
                            this.player.controlBar.leftTimeLabel.setText(formatTime);
                            // Until all three rectangles exist, only the label text changes and
                            // nothing on the bar moves.
                            if (this.player.controlBar.seekTrackBounds != null && this.player.controlBar.seekHandleTouchBounds != null && this.player.controlBar.seekThumbBounds != null) {
                                // Pixels per millisecond: the distance the thumb can travel
                                // divided by the total time. For a 400 px track, a 40 px thumb and
                                // 180000 ms this is 360 / 180000 = 0.002, so at 90000 ms the
                                // offset is 180 px.
                                float width = (this.player.controlBar.seekTrackBounds.width() - this.player.controlBar.seekThumbBounds.width()) / ((float) totalTime);
                                int oldOffset = this.player.controlBar.seekOffset;
                                this.player.controlBar.seekOffset = (int) (mediaCoderState.currentPlayTimeStamp * width);
                                // Everything moves by the change from the last offset, so the
                                // touch area, label and thumb keep their spacing; playing position
                                // going back gives a negative delta.
                                int delta = this.player.controlBar.seekOffset - oldOffset;
                                this.player.controlBar.seekHandleTouchBounds.left += delta;
                                this.player.controlBar.seekHandleTouchBounds.right += delta;
                                this.player.controlBar.leftTimeLabel.layout(this.player.controlBar.leftTimeLabel.getLeft() + delta, this.player.controlBar.leftTimeLabel.getTop(), this.player.controlBar.leftTimeLabel.getRight() + delta, this.player.controlBar.leftTimeLabel.getBottom());
                                if (this.player.controlBar.leftTimeLabel.getRight() > this.player.controlBar.rightTimeLabel.getRight()) {
                                    // This value is negative, so adding it pulls the text back so
                                    // its right edge matches the right time label's right edge.
                                    int textOverflow = this.player.controlBar.rightTimeLabel.getRight() - this.player.controlBar.leftTimeLabel.getRight();
                                    this.player.controlBar.leftTimeLabel.layout(this.player.controlBar.leftTimeLabel.getLeft() + textOverflow, this.player.controlBar.leftTimeLabel.getTop(), textOverflow + this.player.controlBar.leftTimeLabel.getRight(), this.player.controlBar.leftTimeLabel.getBottom());
                                }
                                // The thumb moves by the same delta and is then clamped so its
                                // right edge never passes the track's right edge, with its width
                                // kept.
                                this.player.controlBar.seekThumbBounds.left += delta;
                                Rect rect = this.player.controlBar.seekThumbBounds;
                                rect.right = delta + rect.right;
                                if (this.player.controlBar.seekThumbBounds.right > this.player.controlBar.seekTrackBounds.right) {
                                    int trackOverflow = this.player.controlBar.seekTrackBounds.right - this.player.controlBar.seekThumbBounds.right;
                                    this.player.controlBar.seekThumbBounds.left += trackOverflow;
                                    Rect trackRect = this.player.controlBar.seekThumbBounds;
                                    trackRect.right = trackOverflow + trackRect.right;
                                }
                            }
                        }
                        // playing is cleared below, so the reset for a finished clip runs only
                        // once per finish.
                        if (mediaCoderState.isPlayFinished && this.player.controlBar.playing) {
                            // State scanning is paused on finish; for an image clip nothing else
                            // happens, so playing stays set.
                            this.player.engine.pausePlayStateScan();
                            if (mediaCoderInfo.mediaType != MediaType.EImage) {
                                this.player.controlBar.playing = false;
                                // Without seek enabled the bar is left where it is and
                                // stopPlayback is not called; with it, the label shows
                                // formatTime(0), the touch area, thumb and label go back to the
                                // track start, and then the clip is stopped.
                                if (this.player.seekEnabled) {
                                    String resetText = MediaPlayer.formatTime(0L);
                                    this.player.controlBar.leftTimeLabel.setText(resetText);
                                    int thumbWidth = this.player.controlBar.seekHandleTouchBounds.width();
                                    // The thumb returns to the bar start, offset left by
                                    // padding, and keeps its width.
                                    this.player.controlBar.seekHandleTouchBounds.left = this.player.controlBar.seekTrackBounds.left - this.player.controlBar.padding;
                                    this.player.controlBar.seekHandleTouchBounds.right = thumbWidth + this.player.controlBar.seekHandleTouchBounds.left;
                                    int trackWidth = this.player.controlBar.seekThumbBounds.width();
                                    this.player.controlBar.seekThumbBounds.left = this.player.controlBar.seekTrackBounds.left;
                                    this.player.controlBar.seekThumbBounds.right = trackWidth + this.player.controlBar.seekThumbBounds.left;
                                    int textWidth = this.player.controlBar.leftTimeLabel.getWidth();
                                    this.player.controlBar.leftTimeLabel.layout(this.player.controlBar.seekTrackBounds.left, this.player.controlBar.leftTimeLabel.getTop(), this.player.controlBar.seekTrackBounds.left + textWidth, this.player.controlBar.leftTimeLabel.getBottom());
                                    this.player.stopPlayback(mediaCoderInfo.mediaCoderId);
                                }
                            }
                        } else if (mediaCoderState.isPlayStopped) {
                            // A stop report resets the bar the same way as a finish, but playing
                            // is not cleared and stopPlayback is not called.
                            this.player.engine.pausePlayStateScan();
                            if (this.player.seekEnabled) {
                                String resetText = MediaPlayer.formatTime(0L);
                                this.player.controlBar.leftTimeLabel.setText(resetText);
                                int thumbWidth = this.player.controlBar.seekHandleTouchBounds.width();
                                this.player.controlBar.seekHandleTouchBounds.left = this.player.controlBar.seekTrackBounds.left - this.player.controlBar.padding;
                                this.player.controlBar.seekHandleTouchBounds.right = thumbWidth + this.player.controlBar.seekHandleTouchBounds.left;
                                int trackWidth = this.player.controlBar.seekThumbBounds.width();
                                this.player.controlBar.seekThumbBounds.left = this.player.controlBar.seekTrackBounds.left;
                                this.player.controlBar.seekThumbBounds.right = trackWidth + this.player.controlBar.seekThumbBounds.left;
                                int textWidth = this.player.controlBar.leftTimeLabel.getWidth();
                                this.player.controlBar.leftTimeLabel.layout(this.player.controlBar.seekTrackBounds.left, this.player.controlBar.leftTimeLabel.getTop(), this.player.controlBar.seekTrackBounds.left + textWidth, this.player.controlBar.leftTimeLabel.getBottom());
                            }
                        }
                        // Before the surface is ready, controls are forced visible only for
                        // audio-only clips with showControls set, or for any clip when video is
                        // not allowed. Once the surface is ready, the first report that finds them
                        // hidden shows them.
                        if (!this.player.surfaceReady) {
                            if ((mediaCoderInfo.mediaType == MediaType.EAudioOnly && this.player.showControls) || !this.player.videoAllowed) {
                                this.player.controlBar.controlsVisible = true;
                                this.player.controlBar.updateOverlayColors();
                                this.player.controlBar.setLabelsVisible(true);
                            }
                        } else if (!this.player.controlBar.controlsVisible) {
                            this.player.controlBar.controlsVisible = true;
                            this.player.controlBar.setLabelsVisible(true);
                        }
                        // A redraw is queued only while controls are visible; postInvalidate,
                        // unlike invalidate, may be called from any thread.
                        if (this.player.controlBar.controlsVisible) {
                            this.player.controlBar.postInvalidate();
                        }
                    } else if (this.player.seekEnabled && mediaCoderInfo.mediaType == MediaType.EAudioAndAlbum && this.player.lastFrame == null) {
                        // With autoRotate off, only the one-time album frame capture runs and the
                        // bar is not moved.
                        this.player.lastFrame = this.player.captureFrame(mediaCoderState.mediaCoderID);
                        if (this.player.lastFrame != null) {
                            this.player.controlBar.updateImageBounds();
                        }
                    }
                }
                // Called after every matched report, including those where the bar was skipped
                // because the seek handle was active.
                mediaCoderInfo.handler.onStatusChanged(mediaCoderInfo.status);
            }
        }
    }
}

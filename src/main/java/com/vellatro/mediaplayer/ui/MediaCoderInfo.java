/*
 * Per-entry record for the media player: coder id, path, type, layout, status, the handler told of
 * state changes, and the owning player. Other classes create it through the byte constructor.
 */
package com.vellatro.mediaplayer.ui;

final class MediaCoderInfo {
    public VideoLayout videoLayout;
    public PlayStatusListener handler;
    public String name;
    final MediaPlayer owner;
    public String path;
    public boolean selected;
    public MediaType mediaType;
    public MediaCoderStatus status;
    public int mediaCoderId;

    private MediaCoderInfo(MediaPlayer mediaPlayer) {
        this.owner = mediaPlayer;
    }

    // The byte argument only distinguishes this constructor from the private one.
    MediaCoderInfo(MediaPlayer mediaPlayer, byte b) {
        this(mediaPlayer);
    }
}

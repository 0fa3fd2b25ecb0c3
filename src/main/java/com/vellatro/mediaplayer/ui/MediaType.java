/*
 * Kinds of media a clip can hold, from illegal to still image.
 */
package com.vellatro.mediaplayer.ui;

public enum MediaType {
    EIllegalMedia,
    EAudioOnly,
    EAudioAndAlbum,
    EVideoOnly,
    EVideoAndAudio,
    EImage
}

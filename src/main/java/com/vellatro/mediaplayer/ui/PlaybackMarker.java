/*
 * Empty marker interface with no members to implement.
 */
package com.vellatro.mediaplayer.ui;

public abstract interface PlaybackMarker {}

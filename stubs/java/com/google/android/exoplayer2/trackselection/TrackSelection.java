/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/** A choice among the tracks of a media. */
public interface TrackSelection {
    /** Makes track selections. */
    interface Factory {
    }
}

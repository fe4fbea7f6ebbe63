/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.drm;

/** Gives the player the sessions that decrypt protected media. */
public interface DrmSessionManager<T> {
}

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.UUID;

/** The platform's DRM for one scheme. */
public final class FrameworkMediaDrm {
    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    /** Fails with UnsupportedDrmException where the platform does not support the scheme. */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
            throw new UnsupportedDrmException("unsupported DRM scheme " + uuid);
        }
        return new FrameworkMediaDrm(uuid);
    }
}

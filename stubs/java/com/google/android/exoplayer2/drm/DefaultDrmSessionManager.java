/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/** Session manager for one DRM scheme; reports key events to its listener. */
public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    public static final int MODE_PLAYBACK = 0;

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private int mode;
    private byte[] offlineLicenseKeySetId;

    /** Told of key and session events. */
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }
}

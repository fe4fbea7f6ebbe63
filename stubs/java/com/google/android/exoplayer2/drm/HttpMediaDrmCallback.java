/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

/** Asks a licence server for DRM keys; holds its URL and the request properties. */
public final class HttpMediaDrmCallback {
    private final String licenseUrl;
    private final DefaultHttpDataSourceFactory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String licenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}

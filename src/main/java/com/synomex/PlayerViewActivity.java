/*
 * Plays the media at a URL passed in the extras with ExoPlayer inside a player view. The player is
 * built when the screen starts or resumes and is stopped and released on every pause, so at most
 * one instance is held at a time. A helper can also build a DRM session manager whose key and
 * error events are logged, with timestamps, by the inner EventLogger.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Plays the video at the URL passed in the extras
 */
public class PlayerViewActivity extends BaseCompatActivity {


    /**
     * The handler and logger are only passed to the DRM session manager; the logger is created
     * with the activity, so its timestamps count from that moment.
     */
    private Handler mainHandler = new Handler();
    private EventLogger eventLogger = new EventLogger();
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Stays empty when no URL is given, and an empty value stops any player from being built.
     */
    private String urlPlay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_view);
        loadBundleData();

    }

    @Override
    public void onStart() {
        super.onStart();
        // With an empty URL no player is built. Building here and in onResume recreates the player
        // each time the screen returns after onPause.
        if (!TextUtils.isEmpty(urlPlay)) {
            initializePlayer();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (simpleExoPlayer == null && !TextUtils.isEmpty(urlPlay)) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The player is released on every pause. The next onStart or onResume prepares a new one
            // from the start of the media, since no position is restored.
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBundleData() {
        // A missing key gives an empty string rather than null, which the TextUtils.isEmpty checks
        // rely on.
        urlPlay = getIntent().getExtras().containsKey("extra_url_play") ? getIntent().getExtras().getString("extra_url_play") : "";
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        // License requests go over HTTP using a user agent built by Util.getUserAgent from this
        // context.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "MyApplication")));
        if (keyRequestPropertiesArray != null) {
            // The array holds flattened name/value pairs; with an odd length the last entry is
            // skipped, e.g. {"A","1","B"} sets A=1 only, since at i = 2 the test 2 < 2 fails.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }

        DefaultDrmSessionManager<FrameworkMediaCrypto> defaultDrmSessionManager = new DefaultDrmSessionManager<>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler,
                eventLogger);
        // MODE_PLAYBACK with a null offline key set id means keys are requested for streaming
        // rather than restored from storage.
        defaultDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, null);
        return defaultDrmSessionManager;
    }

    private void initializePlayer() {
        try {
            SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.simpleExoPlayerView);
            //Create the player
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive selection reads the bandwidth meter to choose among video tracks of
            // different quality.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            Uri videoURI = Uri.parse(urlPlay);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A single extractor source is used for progressive media; the null handler and
            // listener mean load events are not reported here.
            MediaSource mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
            playerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.prepare(mediaSource);
            // Playback starts automatically once enough has buffered, with no user action needed.
            simpleExoPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
            // On failure only a log line is written and the player view stays without content.
            Log.e("PlayerViewAcvtivity", " exoplayer error " + e.toString());
        }
    }

    /**
     * Helper method to start this activity
     */
    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PlayerViewActivity.class);
        // NEW_TASK lets the start work from any context, and CLEAR_TOP removes activities above an
        // existing instance of this screen in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The bundle is added as given and should hold extra_url_play for anything to play.
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The transition override must follow startActivity to affect this launch.
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    private class EventLogger implements DefaultDrmSessionManager.EventListener {

        private static final String TAG = "EventLogger";

        /**
         * Captured once at construction; each log line shows the seconds elapsed since then.
         */
        private final long startTimeMs;

        public EventLogger() {
            startTimeMs = SystemClock.elapsedRealtime();
        }

        // DrmSessionManager Listener

        private void printInternalError(String type, Exception e) {
            Log.e(TAG, "internalError [" + getSessionTimeString() + ", " + type + "]", e);
        }

        private String getSessionTimeString() {
            return getTimeString(SystemClock.elapsedRealtime() - startTimeMs);
        }

        private String getTimeString(long timeMs) {
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            format.setGroupingUsed(false);
            // Formats milliseconds as seconds with exactly two decimals and no grouping, e.g.
            // 1234567 gives "1234.57", while C.TIME_UNSET is shown as "?".
            return timeMs == C.TIME_UNSET ? "?" : format.format((float) timeMs / 1000);
        }

        @Override
        public void onDrmKeysRemoved() {
            Log.d(TAG, "drmKeysRemoved [" + getSessionTimeString() + "]");
        }

        @Override
        public void onDrmKeysRestored() {
            Log.d(TAG, "drmKeysRestored [" + getSessionTimeString() + "]");
        }

        @Override
        public void onDrmKeysLoaded() {
            Log.d(TAG, "drmKeysLoaded [" + getSessionTimeString() + "]");
        }

        @Override
        public void onDrmSessionManagerError(Exception e) {
            printInternalError("drmSessionManagerError", e);
        }
    }
}

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members PlayerViewActivity
 * calls. A media player is a device, so this is a plain stand-in that hands playback on to android.media.MediaPlayer.
 * The player view shows the position and duration, as its controller does (getDuration, getCurrentPosition).
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A view that shows a player's video on a surface, with its controller's position / duration below. */
public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final TextView time;
    private SimpleExoPlayer player;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long duration = player.getDuration();
            time.setText(format(player.getCurrentPosition()) + " / " + (duration == C.TIME_UNSET ? "--:--" : format(duration)));
            postDelayed(this, 500);
        }
    };

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        time = new TextView(context);
        addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceHolder(surfaceView.getHolder());
        this.player = player;
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private static String format(long ms) {
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}

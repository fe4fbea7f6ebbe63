/*
 * Plays raw sound resources on the music stream from background threads. Each play replaces
 * mMediaPlayer with a fresh player and starts it, and that player releases itself when playback
 * completes.
 */
package com.synomex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaManager {

	MediaPlayer mMediaPlayer;
	Context mContext;
	AudioManager audioManager;
	
	public MediaManager(Context context) {
		this.mContext = context;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Uses a new thread per call; any exception is printed and dropped. A player is created in
	 * normal ringer mode only, and then started.
	 */
	public void playSound(final int rawId) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						// Locking on the manager keeps create and start together, so a concurrent
						// play cannot swap mMediaPlayer between them and start another thread's
						// player.
						synchronized (MediaManager.this) {
							createMediaPlayer(rawId);
							start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void createMediaPlayer(int rawId) {
		// create hands back an already prepared player, so start can follow with no prepare call.
		mMediaPlayer = MediaPlayer.create(mContext, rawId);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
}

package com.synomex.service;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IAudioPlayerDelegate;
import com.synomex.model.Message;
import com.synomex.utils.SynomexHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Permits to manage the {@link Message} audio playback.
 * 
 * 
 */
public class AudioPlayerManager implements IAudioPlayerDelegate {
	private Message mediaMessage;
	private MediaPlayer mediaPlayer;
	private Handler mHandler;
	private boolean isPlayerInitialize = false;
	/**
	 * One player per media id. An entry lives until remove is called for that message.
	 */
	private static HashMap<String, AudioPlayerManager> audioPlayerMap = new HashMap<String, AudioPlayerManager>();
	private IAudioPlayerDelegate audioPlayerDelegate;

	private AudioPlayerManager(Message mediaMessage) {
		this.mediaMessage = mediaMessage;
		mediaPlayer = new MediaPlayer();
		initMediaPlayer();
	}

	/**
	 * Returns null when the message is invalid or the player can't be built. The exception is
	 * printed, not rethrown.
	 */
	public static AudioPlayerManager getInstance(Message mediaMessage) {
	    AudioPlayerManager audioPlayerRef = null;
		try {
			checkParameterIsValid(mediaMessage);
			audioPlayerRef = getRunningPlayerRef(mediaMessage);
			if (audioPlayerRef == null) {
				audioPlayerRef = new AudioPlayerManager(mediaMessage);
				audioPlayerMap.put(mediaMessage.getMessageFile().getMediaId(),
						audioPlayerRef);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return audioPlayerRef;
	}

	/**
	 * A null message, a null file or an empty media id is rejected. The media id is the map key,
	 * so it must exist.
	 */
	private static void checkParameterIsValid(Message message) {

		if (message == null) {
			throw new NullPointerException("Couldn't null message object");
		}

		if (message.getMessageFile() == null) {
			throw new NullPointerException("Couldn't null media message object");
		}
		if (TextUtils.isEmpty(message.getMessageFile().getMediaId())) {
			throw new IllegalArgumentException(
					"Message media Id can't be null or empty");
		}
	}

	private static AudioPlayerManager getRunningPlayerRef(Message message) {
		return audioPlayerMap.get(message.getMessageFile().getMediaId());

	}

	/**
	 * Drops only the cached entry. The next getInstance for this media id builds a new player.
	 */
	public void remove(Message message) {
		audioPlayerMap.remove(message.getMessageFile().getMediaId());

	}

	public void setListener(IAudioPlayerDelegate audioPlayerDelegate) {
		this.audioPlayerDelegate = audioPlayerDelegate;
	}

	@Override
	public void progressUpdate(int currentPosition) {
		if (audioPlayerDelegate != null)
			audioPlayerDelegate.progressUpdate(currentPosition);
	}

	@Override
	public void finish(Message message) {
		if (audioPlayerDelegate != null)
			audioPlayerDelegate.finish(message);
	}

	@Override
	public void onPlayStarted(int currentPosition, int videoDuration) {
		if (audioPlayerDelegate != null)
			audioPlayerDelegate.onPlayStarted(currentPosition, videoDuration);
	}

	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 50);
	}

	/**
	 * Polls every 50 ms and reposts itself only while the player is still playing, so updates end
	 * once playback stops.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {

			long currentDuration = mediaPlayer.getCurrentPosition();
			if (audioPlayerDelegate != null)
				audioPlayerDelegate.progressUpdate((int) currentDuration);
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mHandler.postDelayed(this, 50);
			}
		}
	};

	/**
	 * Must run on a thread with a Looper, since new Handler() binds to the calling thread. With a
	 * null path the listener is told playback finished and isPlayerInitialize stays false.
	 */
	public void initMediaPlayer() {

		if (mediaMessage.getMessageFile().getPath() == null) {
			finish(mediaMessage);
			return;

		}

		try {

			mHandler = new Handler();

			// reset returns the player to idle, so setDataSource is legal again when re-preparing
			// after completion.
			mediaPlayer.reset();
			FileInputStream inputStream = new FileInputStream(
					mediaMessage.getMessageFile().getPath());
			try {
				mediaPlayer.setDataSource(inputStream.getFD());
			} finally {
				inputStream.close();
			}
			mediaPlayer.prepare();

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							// Stops progress polling before the handler is dropped.
							// initMediaPlayer below creates a fresh one.
							mHandler.removeCallbacks(mUpdateTimeTask);
							mHandler = null;

							if (audioPlayerDelegate != null)
								audioPlayerDelegate.finish(mediaMessage);

							// Prepare the player again so the message can be replayed.
							initMediaPlayer();
						}
					});
			isPlayerInitialize = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void play() {
		try {

			// Retries preparation when an earlier initMediaPlayer failed or was skipped.
			if (!isPlayerInitialize)
				initMediaPlayer();

			// Seeking to the current position resumes from where pause left off, or from the start
			// after a re-prepare.
			int currentPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();

			if (audioPlayerDelegate != null) {
				final int videoDuration = (int) SynomexHelper
						.getVideoOrAudioDurationV3(App.getInstance()
								.getApplicationContext(),
								Uri.fromFile(new File(mediaMessage
										.getMessageFile().getPath())),
								AppConstant.MessageType.TYPE_AUDIO);

				// The start position is always reported as 0, even when resuming.
				audioPlayerDelegate.onPlayStarted(0, videoDuration);
			}

			updateProgressBar();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public Runnable getUpdateTimeTask() {
		return mUpdateTimeTask;
	}

	public void pause() {
		try {

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Polling is stopped first, so no progress update arrives after the pause.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mediaPlayer.pause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seekTo(int currentDuration) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(currentDuration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any player error reads as not playing.
	 */
	public boolean isPlaying() {
		try {
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (Exception e) {
		}
		return false;
	}

	public void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				isPlayerInitialize = false;
				mHandler.removeCallbacks(mUpdateTimeTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0 when there is no player or the query fails.
	 */
	public int getCurrentPosition() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}

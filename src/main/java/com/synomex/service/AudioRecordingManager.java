package com.synomex.service;

import android.media.MediaRecorder;

import com.synomex.App;
import com.synomex.utils.CameraManager;
import com.synomex.utils.Utility;

import java.io.File;

/**
 * Permits to manage the audio recording.
 * 
 */
public class AudioRecordingManager {

	private static final String TAG = AudioRecordingManager.class
			.getSimpleName();
	private static AudioRecordingManager audioRecordingManager = null;
	private MediaRecorder mRecorder = null;

	private AudioRecordingManager() {
	}

	public static synchronized AudioRecordingManager getInstance() {
		if (audioRecordingManager == null) {
			audioRecordingManager = new AudioRecordingManager();
		}

		return audioRecordingManager;
	}

	/**
	 * A new recorder for every recording. MediaRecorder needs the source set before the output
	 * format, and the encoder after it.
	 */
	private void initMediaRecorder() {

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSamplingRate(44100);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
		mRecorder.setAudioChannels(1);

	}

	/**
	 * Vibrates 200 ms first. The .m4a extension matches the MPEG_4 container. Any failure is only
	 * printed.
	 */
	public void startRecording(String recordFileName) {
		try {

			Utility.vibrateDevice(
					App.getInstance().getApplicationContext(),
					200L);
			initMediaRecorder();
			File outputFile = CameraManager.getOutputMediaFile(
					5, ".m4a", recordFileName);
			mRecorder.setOutputFile(outputFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopRecording() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				// Cleared, so a repeated stopRecording does nothing.
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

/*
 * Wraps the system vibrator behind one lazily created shared instance and maps four public int
 * codes either to a single vibration of fixed length or to a two-pulse pattern; calls are ignored
 * when no vibrator is present.
 */
package com.synomex.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorService {
	private static final long NORMAL = 100;
	private static final long SHORT = 300;
	private static final long LONG = 1000;
	
	public static final int VIBRATE_NORMAL = 0;
	public static final int VIBRATE_SHORT = 1;
	public static final int VIBRATE_LONG = 2;
	public static final int VIBRATE_SHORT_PLUS_SHORT = 3;
	
	Vibrator mVibrator;
	
	private VibratorService(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	static VibratorService vibratorService;
	
	/**
	 * Being synchronized ensures concurrent first calls create only one instance; later calls
	 * ignore their context.
	 */
	public static synchronized VibratorService getInstance(Context context) {
		if (vibratorService == null){
			vibratorService = new VibratorService(context);
		}
		return vibratorService;
	}
	
	
	private void vibrateShortPlusShort() {
		
	  // Entries alternate wait and vibrate in milliseconds: no delay, 300 on, 200 off, 300 on, 500
	  // off; the -1 below plays the pattern once.
	  final long[] pattern = new long[] {
	      0,
	      SHORT,
	      200,
	      SHORT,
	      500,
	 };
  	mVibrator.vibrate(pattern, -1);
	}

	public void vibrate(int constant) {
		
		if(mVibrator == null || !mVibrator.hasVibrator()) return;
		
		// Codes outside 0 to 3 do nothing.
		switch(constant) {
		case VIBRATE_NORMAL:
			mVibrator.vibrate(NORMAL);
			break;
		case VIBRATE_SHORT:
			mVibrator.vibrate(SHORT);
			break;
		case VIBRATE_LONG:
			mVibrator.vibrate(LONG);
			break;
		case VIBRATE_SHORT_PLUS_SHORT:
			vibrateShortPlusShort();
			break;	
		}
	}
}

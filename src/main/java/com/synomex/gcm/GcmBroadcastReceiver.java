/*
 * Receives push broadcasts and hands RECEIVE intents to the GCMManager singleton for routing.
 * Action names are compared case-insensitively, and REGISTRATION broadcasts are accepted but do
 * nothing.
 */
package com.synomex.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * BroadcastReceiver that performs processing of GCM messages.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
   public void onReceive(final Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ( action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE") ) {
			GCMManager.getInstance().handleCloudMessage(intent);
		} else if ( action.equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION") ) {
			
		}
		
	}
}

/*
 * Abstract base for synchronizers. Subclasses implement sync, forceSync and the progress queries,
 * and call the protected notify methods to tell registered state listeners when a sync starts,
 * finishes or changes state. refreshTokenV2 hands a listener to the shared RefreshTokenV2Task and
 * fires it.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.delegate.IWebSocketClientEvent;

import java.util.ArrayList;

public abstract class SynchronizerBase {
	public enum ExecutionMode {
		IDLE, HEAVY, MEDIUM, LIGHT
	};

	/**
	 * Listeners are kept in registration order, and addStateListner skips duplicates, so each
	 * listener gets one callback per notification.
	 */
	private ArrayList<ISynchronizerStateListner> stateListners = new ArrayList<>();

	public final void addStateListner(ISynchronizerStateListner listner) {
		if (!stateListners.contains(listner)) {
			stateListners.add(listner);
		}
	}

	public final void removeStateListner(ISynchronizerStateListner listner) {
		stateListners.remove(listner);
	}

	protected final void notifyListnersSyncStarted() {
		// Iterates over a shallow copy, so a listener can add or remove listeners inside its
		// callback without a ConcurrentModificationException on the live list.
		ArrayList<ISynchronizerStateListner> tmpList = (ArrayList<ISynchronizerStateListner>) stateListners.clone();
		for (ISynchronizerStateListner listner : tmpList) {
			listner.synchronizerStart(this);
		}
	}

	protected final void notifyListnersSyncFinished() {
		ArrayList<ISynchronizerStateListner> tmpList = (ArrayList<ISynchronizerStateListner>) stateListners.clone();
		for (ISynchronizerStateListner listner : tmpList) {
			listner.synchronizerFinish(this);
		}
	}

	protected final void notifyListnersSyncStateChanged() {
		ArrayList<ISynchronizerStateListner> tmpList = (ArrayList<ISynchronizerStateListner>) stateListners.clone();
		for (ISynchronizerStateListner listner : tmpList) {
			listner.synchronizerStateChange(this);
		}
	}
	
	public abstract void sync(final ExecutionMode prioity);

	public abstract void forceSync(final ExecutionMode prioity);
	
	public void sync(final int[] settingsType, final ExecutionMode prioity) {
		
	}

	public abstract int getCurrentStep();

	public abstract boolean isSyncInProgress();

	public abstract String lastSyncDate();

	public abstract boolean isNeedToSync();

	/**
	 * @return the number of sync steps that synchronizer implements.
	 */
	public abstract int totalNumberOfSyncStep();

	public static SynchronizerBase sharedInstance() {
		return null;

	}
		
	/**
	 * Exceptions from getting or firing the task are printed and swallowed, in which case the
	 * listener is never called.
	 */
	public void refreshTokenV2(Context context, IWebSocketClientEvent listener) {
		try {
			RefreshTokenV2Task clientEvent = RefreshTokenV2Task.getInstance(context);
			clientEvent.setListener(listener);
			clientEvent.fire();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

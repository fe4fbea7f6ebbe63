/*
 * Uploads log data through the REST request path. The payload wraps, under the key "ed", either
 * the JSON given to the constructor or, when none was given, the log read from the log file. fire
 * checks the network and the listener, builds the payload on the calling thread and hands the send
 * to the log queue. When a response arrives, parseResponse deletes the local log file.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.model.Error;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONObject;

public class KinsisPutLogClientEvent extends RESTClientRequest {

	private JSONObject jsonObject;

	public KinsisPutLogClientEvent(Context context) {
		super(context);
	}

	public KinsisPutLogClientEvent(Context context,JSONObject jsonObject) {
		super(context);
		this.jsonObject = jsonObject;
	}

	@Override
	protected JSONObject buildPayload() {
		try {
			JSONObject emitObject = new JSONObject();
			// With the one-argument constructor jsonObject stays null, so the file contents are
			// sent.
			emitObject.put("ed", jsonObject == null ? KinsisLog.getKinsisLogFromFile():jsonObject);
			return emitObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	public void fire() {
		// Network availability is checked first. When offline, the request ends with error 2001
		// and nothing is queued.
		if (!Utility.isNetworkAvailable(context)) {
			onError(new Error(2001, context.getResources()
					.getString(R.string.network_connection_unavailable)).createJSONObject());
			return;
		}

		if (getListener() == null) {
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
			onError(error.createJSONObject());
			return;
		}

		try {
			// The payload is built before posting, so any file read happens on the calling thread
			// and the runnable only performs the send.
			final JSONObject jsonObject = buildPayload();

			ChatManager.kinsisLogQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					fireAsyncTask(getEventName(), jsonObject, KinsisPutLogClientEvent.this);
				}
			});

		} catch (Exception e) {
			LogUtility.printErrorMessage(ResetDefaultPasswordClientEvent.class.getSimpleName(), e);
			onError(new Error(520, e.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("KinsisPutLogClientEvent :: fire : Exception = " + e.getMessage());
		}
	}

	@Override
	protected void parseResponse(JSONObject jsonObject) {
		try {
			File file = Utility.getKinsisLogFilePath();
			// A null path counts as not deleted, and delete is not attempted.
			boolean	isDeleted = file != null && file.delete();
			LogUtility.printInfoMessage(TAG + " : file deleted :: " + isDeleted + " :: " +jsonObject.toString());
		} catch (Exception e){
			KinsisLog.sendExceptionLog("KinsisPutLogClientEvent :: parseResponse : Exception ="
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected String getEventName() {
		return "putLogs";
	}
}

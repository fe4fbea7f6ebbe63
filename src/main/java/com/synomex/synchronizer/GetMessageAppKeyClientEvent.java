/*
 * Requests an app key for a message and an app URL, sending both with the action name on the base
 * emit object. fire checks connectivity first. With no network it reports an error with code -1
 * and the localized "unavailable" text through onError and never sends; otherwise the base fire
 * sends the request.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.model.Error;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class GetMessageAppKeyClientEvent extends RESTClientRequest {


	private String messageId, appUrl;
	
	public GetMessageAppKeyClientEvent(Context context, String messageId, String appUrl) {
		super(context);
		this.messageId = messageId;
		this.appUrl = appUrl;
	}
	
	@Override
	protected JSONObject buildPayload() {
		try {
			JSONObject object = constructEmitJSONObject(context);
			object.put("action", "getMessageAppKey");
			object.put("msgId", messageId);
			object.put("appURL", appUrl);
			
			return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	public void fire() {
		if (!Utility.isNetworkAvailable(context)) {
			try {
				Error error = new Error(-1, getContext().getString(R.string.network_connection_unavailable));
				LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
				onError(error.createJSONObject());
			} catch (Exception e) {
				// An exception while building or reporting the offline error is only printed, so
				// in that case the listener gets no callback.
				e.printStackTrace();
			}
		}else{
			super.fire();
		}
	}

	@Override
	protected String getEventName() {
		return "getMessageAppKey";
	}
}

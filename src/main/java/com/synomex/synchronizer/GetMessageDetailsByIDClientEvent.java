/*
 * Fetches one message's details by its ID and hands the whole response to ChatManager's
 * new-message handling. The constructor throws NullPointerException for a null or empty message
 * ID, so no request is ever built without one.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.service.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageDetailsByIDClientEvent extends RESTClientRequest {

	private String messageId;

	public GetMessageDetailsByIDClientEvent(Context context, String messageId) {
		super(context);

		if (TextUtils.isEmpty(messageId)) {
			throw new NullPointerException("GetMessageDetailsByIDClientEvent"
					+ " :: Message Id is null or empty");
		}

		this.messageId = messageId;
	}

	@Override
	protected JSONObject buildPayload() {
		try {
			JSONObject object = new JSONObject();
			object.put("messageID", messageId);
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	protected void parseResponse(JSONObject object) {

		// The base parseResponse is not called, so only ChatManager handles the response. It
		// receives null and -1 as its other two arguments.
		ChatManager.getInstance(context).parseNewChatMessageEventResponse(
                object, null, -1);

	}

	@Override
	protected String getEventName() {
		return "getMessageDetailsByID";
	}
}

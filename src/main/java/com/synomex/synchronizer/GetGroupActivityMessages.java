/*
 * Fetches a group's activity messages by group ID, passes each message to ChatManager for
 * processing, and then reports to the listener. On success the messages are parsed first and a
 * message-status broadcast is sent, and then onFinish receives the raw response. Errors are logged
 * before they are handled, and listener callbacks follow the same looper rule on both the success
 * and error paths.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.synomex.App;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupActivityMessages extends RESTClientRequest {

	private String groupId;

	public GetGroupActivityMessages(Context context, String groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected JSONObject buildPayload() {
		try {

			JSONObject data = new JSONObject();
			data.put("groupID", groupId);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	public void onSuccess(final JSONObject object) {
		try {
			// parseGroupActivityMessages catches its own exceptions, so malformed messages do not
			// stop the success callback. This catch handles anything that escapes, such as an
			// exception thrown by a listener run inline, and turns it into an error with code -1.
			parseGroupActivityMessages(object);
			if (looper != null) {
				new Handler(looper).post(new Runnable() {

					@Override
					public void run() {
						getListener().onFinish(null, object, GetGroupActivityMessages.this);
					}
				});
			} else {
				getListener().onFinish(null, object, this);
			}
		} catch (Exception e) {
			onError(new Error(-1, e.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("GetGroupActivityMessages :: onSuccess : Exception = " + e.getMessage());
		}

	}

	/**
	 * Error code 1101 triggers a token refresh, and the request is fired again only if the refresh
	 * returned data. On that path the listener is never called, including when the refresh fails.
	 * Other errors reach the listener on the set looper's thread, otherwise on the current thread.
	 */
	@Override
	public void onError(JSONObject obj) {

		if (obj != null) {
			KinsisLog.putError("GetGroupActivityMessages :: onError : "
					+ obj.toString());
		}

		final Error error = Error.createError(obj);

		if (error.getCode() == 1101) {
			refreshTokenV2(context, new IWebSocketClientEvent() {

				@Override
				public void onFinish(Error error, Object data,
						WebSocketClientEvent event) {
					if (data != null) {
						// fire() resends this same object, so the retry reuses the same groupId,
						// listener and looper.
						fire();
					}
				}
			});
		} else {
			if (looper != null) {
				new Handler(looper).post(new Runnable() {

					@Override
					public void run() {
						getListener().onFinish(error, null, GetGroupActivityMessages.this);
					}
				});
			} else {
				getListener().onFinish(error, null,this);
			}
		}
	}
	/**
	 * Null entries in the array are skipped, and the other entries are processed in array order.
	 */
	private void parseGroupActivityMessages(final JSONObject obj) {
		try {
			JSONArray messageJSArr = (JSONArray) Utility.getJsonObjectValue(obj,
					"messages");

			ArrayList<Message> messageList = new ArrayList<Message>();
			ChatManager chatManagerSingleton = ChatManager.getInstance(getContext());
			if(messageJSArr != null) {
				for(int i = 0; i < messageJSArr.length(); i ++){
					if(!messageJSArr.isNull(i)) {
						chatManagerSingleton.processChatMessagesDataV3(messageJSArr.getJSONObject(i),
																	   messageList);
					}
				}
				// The status broadcast is sent only when the response holds a messages array, even
				// an empty one.
				App.getInstance().getApplicationContext().sendBroadcast(new Intent(
						"${applicationId}.ACTION_UPDATE_MESSAGE_STATUS"));
			}
		}catch(JSONException e){
			KinsisLog.sendExceptionLog("GetGroupActivityMessages :: parseGroupActivityMessages : JSONException = " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			KinsisLog.sendExceptionLog("GetGroupActivityMessages :: parseGroupActivityMessages : Exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected String getEventName() {
		return "getGroupActivityMessages";
	}
}

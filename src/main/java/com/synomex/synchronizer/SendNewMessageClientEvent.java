/*
 * Sends one chat message as a web-socket event and reports the outcome to the registered listener.
 * fire builds the payload from the Message through ChatManager and emits it under the event name,
 * with this object as the callback. The reply comes back through onSuccess or onError, and both
 * end in the listener's onFinish. That call is posted to the looper's thread when a looper is set
 * and made directly otherwise. An error with code 1101 is not passed on; refreshToken is called
 * instead.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNewMessageClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject>{
	private Message messageObj;
	private Context context;

	public SendNewMessageClientEvent(Context context, Message messageObj) {
		super.initialize();
		this.context = context;
		this.messageObj = messageObj;
	}

	/**
	 * Subclasses can override this to send another payload. Here the JSON comes entirely from
	 * ChatManager.makeSendMessageJSON for the held message.
	 */
	protected JSONObject buildPayload() throws JSONException{
		ChatManager chatManager = ChatManager.getInstance(context);
		return chatManager.makeSendMessageJSON(messageObj);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void fire() {
		// Without a listener there is nowhere to report the outcome, so the event is only logged
		// and never sent. onError is not called here because its delivery path calls getListener()
		// itself.
		if(getListener() == null){
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(getClass().getSimpleName() + " = "
					+ error.toString());
			return;
		}

		try {
			JSONObject payloadJSON = buildPayload();

			fireEvent(getEventName(), payloadJSON, this);
		} catch (Exception ex) {
			LogUtility.printErrorMessage(SendNewMessageClientEvent.class.getSimpleName(), ex);
			onError(new Error(-1, ex.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("SendNewMessageClientEvent :: fire : Exception = " + ex.getMessage());
		}
	}

	@Override
	public void onSuccess(final JSONObject rootJSON) {
		try {
			// parseResponse does nothing in this class. If an override throws, the success is
			// turned into an onError with code -1.
			parseResponse(rootJSON);

			if (looper != null) {
				Handler listenerHandler = new Handler(looper);
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						getListener().onFinish(null, rootJSON,
								SendNewMessageClientEvent.this);
					}
				});
			} else {
				getListener().onFinish(null, rootJSON, this);
			}
		} catch (Exception ex) {
			onError(new Error(-1, ex.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("SendNewMessageClientEvent :: onSuccess : Exception = " + ex.getMessage());
		}
	}

	@Override
	public void onError(final JSONObject error) {
		if(error != null)
		KinsisLog.putError("SendNewMessageClientEvent :: onError : "+error.toString());

		final Error errObj = Error.createError(error);

		// 1101: invalid token
		if(errObj.getCode() == 1101){
			// For code 1101 the listener gets no onFinish; only the token refresh runs.
			refreshToken(context);
		}else{
			if (looper != null) {
				// On the error path, as on success, the listener runs on the set looper's thread.
				Handler handler = new Handler(looper);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike the base socket request, the raw error JSON is passed along with
						// the parsed Error.
						getListener().onFinish(errObj, error, SendNewMessageClientEvent.this);
					}
				});
			} else {
				getListener().onFinish(errObj, error, SendNewMessageClientEvent.this);
			}
		}


	}

	protected void parseResponse(JSONObject rootJSON){

	}

	protected String getEventName() {
		return "sendNewChatMessageV2";
	}
}

/*
 * Base for web-socket events. Subclasses supply the event name, payload and response handling;
 * this class emits the event and reports the result. fire adds the stored token from SynomexPref
 * to the payload and emits it with this object as the callback. onSuccess runs parseResponse and
 * then the listener's onFinish. onError builds an Error and either refreshes the token for code
 * 1101 or delivers the error with no raw data. Delivery is posted to the looper's thread when a
 * looper is set and runs on the calling thread otherwise.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.model.Error;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import org.json.JSONObject;

public class SocketClientEventRequest extends WebSocketClientEvent implements
		ChatManager.DataListener<JSONObject> {
	protected Context context;

	public SocketClientEventRequest(Context context) {
		super.initialize();
		this.context = context;
	}

	/**
	 * The default is an empty object, so unless a subclass overrides this, the sent payload holds
	 * only the token.
	 */
	protected JSONObject buildPayload(){
		return new JSONObject();
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void fire() {
		if (getListener() == null) {
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(getClass().getSimpleName() + " = "
					+ error.toString());
			return;
		}

		try {
			JSONObject payloadJSON = buildPayload();
			SynomexPref synomexPref= new SynomexPref(context);
			// The token is put after buildPayload, so it replaces any token key a subclass placed
			// in the payload.
			payloadJSON.put("token", synomexPref.getToken());
			fireEvent(getEventName(), payloadJSON, this);
		} catch (Exception ex) {
			LogUtility.printErrorMessage("SocketClientEventRequest.fire() :: Exception  ", ex);
			onError(new Error(-1, ex.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("SocketClientEventRequest :: fire : Exception = " + ex.getMessage() + ", Event :" + getEventName());
		}
	}

	@Override
	public void onSuccess(final JSONObject rootJSON) {
		try {
			parseResponse(rootJSON);

			if (looper != null) {
				Handler listenerHandler = new Handler(looper);
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						getListener().onFinish(null, rootJSON,
								SocketClientEventRequest.this);
					}
				});
			} else {
				getListener().onFinish(null, rootJSON, this);
			}
		} catch (Exception ex) {
			LogUtility.printErrorMessage("SocketClientEventRequest.onSuccess() :: Exception : " + ex.getMessage());
			onError(new Error(-1, ex.getMessage()).createJSONObject());
			// Unlike fire, this failure is logged as info rather than sent as an exception log.
			KinsisLog.putInfo("SocketClientEventRequest :: onSuccess : Exception = " + ex.getMessage() + ", Event :" + getEventName());
		}
	}

	@Override
	public void onError(final JSONObject error) {
		if (error != null)
			KinsisLog.putError("SocketClientEventRequest :: onError :" + error.toString() + ", Event :" + getEventName());

		final Error errObj = Error.createError(error);

		// 1101: invalid token
		if(errObj.getCode() == 1101){
			LogUtility.printErrorMessage("SocketClientEventRequest.onError() :: Invalid Token : code : "+errObj.getCode());
			refreshToken(context);
		}else{
			if (looper != null) {
				Handler handler = new Handler(looper);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the parsed Error reaches the listener; the raw error JSON is
						// dropped.
						getListener().onFinish(errObj, null,
								SocketClientEventRequest.this);
					}
				});
			} else {
				getListener().onFinish(errObj, null,
						SocketClientEventRequest.this);
			}
		}
	}

	protected String getEventName() {
		return "";
	}

	/**
	 * Hook run on the reply before the listener is told. If it throws, the success becomes an
	 * onError with code -1.
	 */
	protected void parseResponse(JSONObject rootJSON){

	}

}

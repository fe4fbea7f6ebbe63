/*
 * Logs the user out over the socket. fire checks for a listener and sends the logout event with
 * the Android push service type. On success, the socket is disconnected, the listener is told, and
 * the push registration is dropped, in that order. On an invalid-token error, the token is
 * refreshed instead of a failure being reported.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.gcm.GCMManager;
import com.synomex.model.Error;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import org.json.JSONObject;

public class LogoutClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject>{
	
	private Context context;
	
	public LogoutClientEvent(Context context) throws Exception {
		super.initialize();
		if(context == null)
			throw new IllegalArgumentException("Invalid context");

		this.context = context;
	}
	
	@Override
	public void fire() {
		// With no listener the request is only logged. Nothing is sent and no callback happens.
		if(listener == null)
		{
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(AuthorizationTypeClientEvent.class.getSimpleName() + " = " + error.toString());
			return;
		}		
		
		logout();
	}

	private void logout()  {
		try {
			JSONObject emitObject = constructEmitJSONObject(context);
			emitObject.put("pushServiceType", AppConstant.PUSH_SERVICE_TYPE.ANDROID);
			fireEvent("logout", emitObject, this);
		} catch (Exception e) {
			LogUtility.printErrorMessage(LogoutClientEvent.class.getSimpleName(),e);
			onError(new Error(-1, e.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("LogoutClientEvent :: logout : Exception ="
					+ e.getMessage());
		}
	}
	
	
	@Override
	public void onSuccess(JSONObject root) {
		try {
			// Disconnect comes before the listener callback and unregister comes after it. A
			// failure in unregister therefore reaches onError after the listener has already seen
			// success.
			SocketIOFactory.getInstance().disconnect();
			listener.onFinish(null, root, LogoutClientEvent.this);
			GCMManager.getInstance().unregister();
		} catch (Exception e) {
			onError(new Error(-1, e.getMessage()).createJSONObject());
			KinsisLog.sendExceptionLog("LogoutClientEvent :: onSuccess : Exception ="
					+ e.getMessage());
		}
	}
	
	@Override
	public void onError(JSONObject root) {
		if(root != null) {
			KinsisLog.putError("LogoutClientEvent :: onError : " + root.toString());
		}
		final Error error = Error.createError(root);
		// 1101: invalid token
		if (error.getCode() == 1101) {
			LogUtility.printErrorMessage("LogoutClientEvent.onError() :: Invalid Token : code : " + error.getCode());
			refreshToken(context);
		} else {
			listener.onFinish(error, null,LogoutClientEvent.this);
		}
	}
}

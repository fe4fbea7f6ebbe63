/*
 * Requests a window of older messages for one chat target through the socket event gcmV6. The
 * payload names the target type and id and a range starting at the given index. It is sent either
 * through the usual buildPayload path or synchronously through fireTask, which returns the HTTP
 * response.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadEarlierMessagesClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject>{
	
	private String targetID;
	private int index, targetType;
	
	public LoadEarlierMessagesClientEvent(Context context,String targetId,int startIndex,int targetType) throws Exception {
		super(context);
		if(context == null)
			throw new IllegalArgumentException("Invalid context");
		
		this.targetID = targetId;
		this.index = startIndex;
		this.targetType = targetType;
	}
	
	@Override
	protected JSONObject buildPayload() {
		try {
			return eventDataForLoadMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}
	
	private JSONObject eventDataForLoadMessages() throws JSONException {
		JSONObject emitObject = constructEmitJSONObject(context);
		emitObject.put("targetType", targetType);
		emitObject.put("targetID", this.targetID);
		emitObject.put("start", this.index);
		// The window is fixed at 500 entries: a start of 1000 gives an end of 1500.
		emitObject.put("end", this.index+500);
		return emitObject;
	}
	
	public Response fireTask() {
		try {
			JSONObject emitObject = eventDataForLoadMessages();
			return fireAsyncTask(getEventName(),emitObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means either the payload could not be built or the send threw.
		return null;
	}

	@Override
	protected String getEventName() {
		return "gcmV6";
	}
}

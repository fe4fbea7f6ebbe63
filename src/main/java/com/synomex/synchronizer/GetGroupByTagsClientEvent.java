/*
 * Requests tags from the server. The payload starts from the base emit object and adds the action,
 * the current user's name, a type of 1 and isAppliedToAll of 1. If building it fails, the base
 * default payload is used, and the parseResponse override only defers to the base class.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;

import org.json.JSONObject;

public class GetGroupByTagsClientEvent extends RESTClientRequest {
	
	public GetGroupByTagsClientEvent(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject buildPayload() {

		try {
			JSONObject emitJSObj = constructEmitJSONObject(context);
			emitJSObj.put("action", "getTags");
			emitJSObj.put("userName", AuthenticatedUser.currentUser().getName());
			emitJSObj.put("type",1);
			emitJSObj.put("isAppliedToAll",1);
			return emitJSObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}
	
	@Override
	protected void parseResponse(JSONObject object) {
	
		super.parseResponse(object);
		
	}
	
	@Override
	protected String getEventName() {

		return "getTags";
	}
	
}

/*
 * Requests the user's active sessions under the event name getUserActiveSessions; payload and
 * response handling stay the inherited ones, because both overrides only delegate to the
 * superclass.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;

import org.json.JSONObject;

public class GetUserActiveSessionsClientEvent extends RESTClientRequest implements ChatManager.DataListener<JSONObject>
{
	public GetUserActiveSessionsClientEvent(Context context)
	{
		super(context);
	}

	protected String getEventName()
	{
		return "getUserActiveSessions";
	}

	@Override
	protected JSONObject buildPayload()
	{
		return super.buildPayload();
	}

	@Override
	protected void parseResponse(JSONObject response)
	{
		super.parseResponse(response);
	}
}

/*
 * Asks the server which organizations an email belongs to. The payload holds only the lower-cased
 * email and the action name, and it is built fresh rather than from constructEmitJSONObject.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class GetUserOrganizationEvent extends RESTClientRequest implements ChatManager.DataListener<JSONObject>
{
	private String emailId;

	public GetUserOrganizationEvent(Context context, String emailId) throws Exception
	{
		super(context);
		if(context == null) throw new IllegalArgumentException("Invalid context");
		// Both checks run after super(context); rejecting a null or empty email here lets
		// buildPayload call toLowerCase without a null check.
		if(Utility.isEmpty(emailId)) throw new IllegalArgumentException("Invalid email Id");

		this.emailId = emailId;
	}

	protected String getEventName()
	{
		return "getUserOrganizations";
	}

	@Override
	protected JSONObject buildPayload() 
	{		
		try
		{      
			JSONObject jsonRequest = new JSONObject();
	        jsonRequest.put("email", emailId.toLowerCase());
	        jsonRequest.put("action", "getUserOrganizations");

	         return jsonRequest;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.buildPayload();
	}
}

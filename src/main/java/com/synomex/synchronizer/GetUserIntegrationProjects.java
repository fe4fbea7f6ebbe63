/*
 * Requests the projects for one integration command, adding its integration id, search field and
 * default field to the common emit object.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.IntegrationCommand;
import com.synomex.service.ChatManager;

import org.json.JSONObject;

public class GetUserIntegrationProjects extends RESTClientRequest implements ChatManager.DataListener<JSONObject>
{
	private IntegrationCommand command;

	public GetUserIntegrationProjects(Context context, IntegrationCommand command) throws Exception
	{
		super(context);
		// These checks run after super(context), so a null context reaches the superclass
		// constructor first; a null command raises NullPointerException, not
		// IllegalArgumentException.
		if(context == null) throw new IllegalArgumentException("Invalid context");
		if(command == null) throw new NullPointerException("Command object is null");

		this.command = command;
	}

	protected String getEventName()
	{
		return "getUserIntegrationProjects";
	}

	@Override
	protected JSONObject buildPayload()
	{
		try
		{
			JSONObject jsonObject = constructEmitJSONObject(context);
			jsonObject.put("integrationID", command.getIntegrationId());
			jsonObject.put("searchField", command.getSearchField());
			jsonObject.put("defaultField", command.getDefaultField());
			return jsonObject;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.buildPayload();
	}

}

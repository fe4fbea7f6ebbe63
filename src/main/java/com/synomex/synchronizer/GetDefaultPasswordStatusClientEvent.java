/*
 * Sends the organization's subdomain, the current user's email and a given password to the server
 * to ask for the default-password status. The constructor rejects a null context with
 * IllegalArgumentException. If gathering any payload field throws, the base class's default
 * payload is used instead.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.Organization;
import com.synomex.service.ChatManager;

import org.json.JSONObject;

public class GetDefaultPasswordStatusClientEvent extends RESTClientRequest implements
		ChatManager.DataListener<JSONObject> {

	private String password;

	public GetDefaultPasswordStatusClientEvent(Context context, String password) throws Exception{
		super(context);

		if(context == null){
			throw new IllegalArgumentException("Invalid context");
		}

		this.password = password;

	}

	@Override
	protected JSONObject buildPayload() {
		try {
			JSONObject data = new JSONObject();

			Organization organization = Organization.currentOrganization(context);
			data.put("subdomain", organization.getSubDomain());
			data.put("email", AuthenticatedUser.currentUser()
					.getEmail());
			data.put("password", password);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	protected String getEventName() {
		return "getDefaultPasswordStatus";
	}


}

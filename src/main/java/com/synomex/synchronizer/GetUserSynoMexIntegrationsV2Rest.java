/*
 * Fetches the user's custom-app integrations and mirrors them locally. Outside the first sync,
 * buildPayload sends the locally known integration versions as appVer and keeps that array in a
 * field. parseResponse stores per-content-type URLs, refreshes toolbar menus, then rebuilds and
 * saves each integration with its commands. If any saved integration has lFC 1, it fires
 * GetFileMobileDetailsClientEvent with the ids taken from the kept array. The static helpers
 * create an instance, deliver its callback on the main looper and fire it.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.dao.ToolbarMenuDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.service.GetFileMobileDetailsClientEvent;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSynoMexIntegrationsV2Rest extends RESTClientRequest
{
	private boolean isFromFirstSync = false;
	/**
	 * Written only by buildPayload and read in parseResponse, so it stays null on a first sync;
	 * that null then passes through getAllCustomAppIntegrationsJSONArr to the file-details event.
	 */
	private JSONArray allCustomAppIntegrationsJSONArr = null;

	public GetUserSynoMexIntegrationsV2Rest(Context context)
	{
		super(context);
	}

	public GetUserSynoMexIntegrationsV2Rest(Context context, boolean isFromFirstSync)
	{
		super(context);
		this.isFromFirstSync = isFromFirstSync;
	}

	protected String getEventName()
	{
		return "getUserMyBeepsIntegrationsV2Rest";
	}

	@Override
	protected JSONObject buildPayload() 
	{
		try
		{
			JSONObject jsonRequest = constructEmitJSONObject(context);
			if(!isFromFirstSync)
			{
				allCustomAppIntegrationsJSONArr = IntegrationDAO.buildJSONArrIntegrationAppVer(true);
				jsonRequest.put("appVer", allCustomAppIntegrationsJSONArr);
			}
			return jsonRequest;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	protected void parseResponse(final JSONObject response)
	{
		try
		{
			// Get integration Url
			JSONArray jsonArray = (JSONArray)Utility.getJsonObjectValue(response, "integartionUrls");
			if(jsonArray != null)
			{
				SynomexPref synomexPref = new SynomexPref(context);
				for(int i=0; i<jsonArray.length();i++)
				{
					JSONObject jsonObject 			= jsonArray.getJSONObject(i);
					int contentType 				= Utility.getJsonObjectIntValue(jsonObject, "contentType");
					String url 						= (String) Utility.getJsonObjectValue(jsonObject, "url");
					// Each URL is saved under a key built from its content type, for example
					// contentType 3 gives contentType_3; a repeated type overwrites the earlier
					// URL.
					String pref_content_type_url 	= "contentType_"+contentType;
					synomexPref.setValue(pref_content_type_url, url);
				}
			}

			JSONArray dataArray = (JSONArray)Utility.getJsonObjectValue(response, "data");
			if(dataArray != null){
				new ToolbarMenuDAO(context).updateAllToolbarMenus(dataArray);
			}

			if(dataArray != null)
			{
				int loadFromClient	= 0,	lFC	= 0;
				for(int i=0 ;i<dataArray.length();i++)
				{
					JSONObject jsonObject 	= dataArray.getJSONObject(i);
					// getString throws when integrationID is missing, which ends this loop and
					// skips the file-details step through the outer catch; integrations saved
					// before that entry stay saved.
					String integrationId 	= jsonObject.getString("integrationID");
					lFC					 	= Utility.getJsonObjectIntValue(jsonObject, "lFC");

					IntegrationDAO 	integrationDAO = new IntegrationDAO(context, jsonObject);
					Integration 	integration    = integrationDAO.getIntegration();

					if(integration != null)
					{
						integration.setCustomApp(true);
						integration.setAuthUserId(AuthenticatedUser.currentUser().getUserId());
						integration.setLoadFromClient(lFC);

						List<IntegrationCommand> integrationCommands = new ArrayList<IntegrationCommand>();
						JSONArray commandJsonArray = (JSONArray)Utility.getJsonObjectValue(jsonObject, "commands");
						if(commandJsonArray != null)
						{
							for(int pos=0; pos<commandJsonArray.length();pos++)
							{
								JSONObject commandJsonObject 	= commandJsonArray.getJSONObject(pos);
								IntegrationCommandDAO commandDAO= new IntegrationCommandDAO(context);
								// Commands are stored against the id produced by the DAO, while
								// the command held in memory gets the raw integrationID from the
								// response.
								commandDAO.updateIntegrationCommandForApps(commandJsonObject, integration.getIntegrationId());
								IntegrationCommand command		= commandDAO.getIntegrationCommand();
								if(command != null)
								{
									command.setIntegrationId(integrationId);
									integrationCommands.add(command);
								}
							}
						}
						integration.setIntegrationCommands(integrationCommands);

						// loadFromClient latches to 1 once any saved integration has lFC 1: values
						// 0, 1, 0 leave it at 1, and only zeros keep it at 0.
						if(lFC == 1) {
							loadFromClient = lFC;
						}

						integration.save(context);
					}
				}

				// The follow-up runs only for a signed-in user with a stored user id and at least
				// one lFC 1 integration; its listener ignores the outcome.
				if (AuthenticatedUser.currentUser() != null && !TextUtils.isEmpty(new SynomexPref(App.getInstance().getApplicationContext()).getUserId()) && loadFromClient == 1) {
					GetFileMobileDetailsClientEvent fileMobileDetails = new GetFileMobileDetailsClientEvent(getContext(), isFromFirstSync,
							getAllCustomAppIntegrationsJSONArr(allCustomAppIntegrationsJSONArr));
					fileMobileDetails.setListener(new IWebSocketClientEvent() {
						@Override public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent iWebSocketClientEvent) {

						}
					});
					fileMobileDetails.fire();
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
			KinsisLog.sendExceptionLog("GetUserSynoMexIntegrationsV2Rest :: parseResponse : Exception ="+ e.getMessage());
		}
	}

	// Get JsonArray of Integrations Id.
	private JSONArray getAllCustomAppIntegrationsJSONArr(JSONArray jsonArray)
	{
		// Collects the intID strings from the appVer array. A null input gives null; entries that
		// are not objects or lack intID are skipped by the inner catch, and empty ids are skipped
		// by the check below.
		JSONArray intIdsJsonArray = new JSONArray();
		if(jsonArray == null)
			return null;

		try {
			for(int i = 0; i<jsonArray.length(); i++) {

				try {
					JSONObject oldJsObj 		= jsonArray.getJSONObject(i);
					String oldAppsIntegrationId = oldJsObj.getString("intID");

					if(!TextUtils.isEmpty(oldAppsIntegrationId)) {
						intIdsJsonArray.put(oldAppsIntegrationId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intIdsJsonArray;
	}
	/**
	 * Returns the integration IDs of all custom app integrations.
	 */
	private JSONArray getBuildIntegrationIDJsonArray()
	{
		JSONArray jsonArray = new JSONArray();
		try
		{
			// A null list or any exception yields an empty array, never null.
			List<Integration> allJSIntegration = new IntegrationDAO(getContext()).getAllCustomAppIntegrations(true);
			if(allJSIntegration != null)
			{
				for (Integration integration : allJSIntegration) {
					jsonArray.put(integration.getIntegrationId());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static void getUserAppIntegrationsFromServer(final Context context, boolean isFromFirstSync)
    {
		try
		{
			GetUserSynoMexIntegrationsV2Rest userSynoMexIntegrationsV2Rest = new GetUserSynoMexIntegrationsV2Rest(context, isFromFirstSync);
			// The callback runs on the main thread; this default listener broadcasts an update
			// intent only when a response is present and ignores errors.
			userSynoMexIntegrationsV2Rest.setLooper(Looper.getMainLooper());
			userSynoMexIntegrationsV2Rest.setListener(new IWebSocketClientEvent()
			{
				@Override
				public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent client)
				{
					if(response != null)
					{
						context.sendBroadcast(new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER"));
					}
				}
			});
			userSynoMexIntegrationsV2Rest.fire();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Same as the overload above, but the caller's callback receives the result instead of a
	 * broadcast being sent.
	 */
	public static void getUserAppIntegrationsFromServer(final Context context, boolean isFromFirstSync, IWebSocketClientEvent callback)
    {
		try
		{
			GetUserSynoMexIntegrationsV2Rest userSynoMexIntegrationsV2Rest = new GetUserSynoMexIntegrationsV2Rest(context, isFromFirstSync);
			userSynoMexIntegrationsV2Rest.setLooper(Looper.getMainLooper());
			userSynoMexIntegrationsV2Rest.setListener(callback);
			userSynoMexIntegrationsV2Rest.fire();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}

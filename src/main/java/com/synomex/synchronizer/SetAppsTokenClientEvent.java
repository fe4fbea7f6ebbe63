/*
 * Sends the integration ID, apps secret key and apps token as a setAppsToken REST request.
 * buildPayload adds these three values and the action name to the common emit object from
 * constructEmitJSONObject. fire checks the network first. With no network, onError gets code -1
 * and a localized message, and the superclass request is never made.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.model.Error;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class SetAppsTokenClientEvent extends RESTClientRequest{
	String mAppsToken; 
	Context mContext;
	String mIntegrationID;
	String mAppsSecretKey;

	public SetAppsTokenClientEvent(Context context, String integrationID,
			String appsToken, String appsSecretKey) {
		super(context);
		
		mContext = context;
		
		mIntegrationID = integrationID;
		mAppsSecretKey = appsSecretKey;
		mAppsToken = appsToken;
	}

	@Override
	protected JSONObject buildPayload()  {
		try {
			JSONObject jsonobj = constructEmitJSONObject(mContext);
			jsonobj.put("action", "setAppsToken");
			jsonobj.put("integrationID", mIntegrationID);
			jsonobj.put("appsSecretKey", mAppsSecretKey);
			jsonobj.put("appsToken", mAppsToken);
			return jsonobj;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		// This is reached only when building the JSON throws; the superclass payload is sent
		// instead.
		return super.buildPayload();
	}
	
	@Override
	public void fire() {
		if(!Utility.isNetworkAvailable(context)){
			try {
				Error error = new Error(-1, getContext().getString(R.string.network_connection_unavailable));
				
				LogUtility.printErrorMessage(getClass().getSimpleName() + " = "
						+ error.toString());
				onError(error.createJSONObject());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		} else
			super.fire();
	}
	
	@Override
	protected String getEventName() {
		return "setAppsToken";
	}
}

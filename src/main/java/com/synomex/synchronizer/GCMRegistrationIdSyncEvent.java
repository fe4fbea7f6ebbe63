/*
 * Sends the device's push registration ID to the server as the REST event
 * "updatePushIdentifierV2", along with device, user, organisation and app details. fire skips the
 * request when there is no network. parseResponse stores the ID locally through GCMManager and
 * records the time of this push sync in SynomexPref.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.gcm.GCMManager;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class GCMRegistrationIdSyncEvent extends RESTClientRequest {

	private final String CLASSTAG = GCMRegistrationIdSyncEvent.class
			.getSimpleName();

	private String regId;

	public GCMRegistrationIdSyncEvent(Context context, String regId)
			throws Exception {

		super(context);

		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		// regId is not checked; a null ID leaves pushServiceID out of the payload, because
		// org.json removes keys put with null.
		this.regId = regId;
	}
	
	protected String getEventName() {
		return "updatePushIdentifierV2";
	}
	
	protected JSONObject buildPayload() {

		try {

			return createSyncRegIdObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.buildPayload();
	}

	public void fire() {
		// With no network the method returns silently, so no response arrives and neither the ID
		// nor the sync time is stored.
		if(!Utility.isNetworkAvailable((context)))
			return;
		
		super.fire();
	}

	@Override
	protected void parseResponse(JSONObject response) {
		super.parseResponse(response);
		// The ID is stored and the sync time recorded only after the base class has handled the
		// response, using the ID given to the constructor.
		GCMManager.storeRegistrationId(this.context, regId);
		
		SynomexPref pref = new SynomexPref(this.context);
		pref.setLastPushSyncDate(SynomexHelper.getCurrentDateTimeInMS());
		
	}

	private JSONObject createSyncRegIdObject() {
		JSONObject jsonObj = new JSONObject();
		try {

			// userID and userId both carry the same current user ID.
			jsonObj.put("pushServiceType", AppConstant.PUSH_SERVICE_TYPE.ANDROID);
			jsonObj.put("organizationID", AuthenticatedUser
					.currentUser().getOrgID());
			jsonObj.put("deviceID", Utility.getDeviceId(context));
			jsonObj.put("deviceName", Utility.getDeviceName());
			jsonObj.put("userID", AuthenticatedUser.currentUser()
					.getUserId());
			jsonObj.put("userId", AuthenticatedUser.currentUser()
					.getUserId());
			jsonObj.put("pushServiceID", regId);
			jsonObj.put("app", context.getResources().getString(R.string.app_name));

		} catch (Exception e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
		}

		return jsonObj;
	}
}

/*
 * Sends a list of people to invite to the server's "/sendInvitationV2" endpoint. getInstance
 * lazily creates one shared instance with double-checked locking. sendInvitePeopleListToServer
 * builds an InvitePeopleRequest (a POST with a JSON content type, the stored token header and the
 * caller's callback) and hands it to Utility.executeRequestTask. The body holds the InvitePeople
 * fields plus a "people" array. Each contact in it carries an email or, failing that, a phone
 * object.
 */
package com.synomex.service;

import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.Contacts.Contact;
import com.synomex.model.InvitePeople;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.InvitePeopleRequest;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationManager {

	//Tag for display log
	public static final String TAG = "InvitationManager";
	
	/**
	 * volatile makes the double-checked locking in getInstance see a fully constructed instance.
	 */
	private static volatile InvitationManager Instance = null;
	private ArrayList<UserInfo> contactPhones = new ArrayList<UserInfo>();
	private ArrayList<UserInfo> contactEmails = new ArrayList<UserInfo>();
	
	public static InvitationManager getInstance() {
		// Reads the volatile field once on the fast path, and again inside the lock in case
		// another thread created the instance meanwhile.
		InvitationManager invitationManager = Instance;
		if (invitationManager == null) {
			synchronized (InvitationManager.class) {
				invitationManager = Instance;
				if (invitationManager == null) {
					Instance = invitationManager = new InvitationManager();
				}
			}
		}
		return invitationManager;
	}
	
	
	public void sendInvitePeopleListToServer(InvitePeople invitePeople, IManagerCallBack invitationManagerCallback) {
		try {
			// Takes the same class lock as getInstance, so concurrent callers build and dispatch
			// requests one at a time.
			synchronized (InvitationManager.class) {
				Utility.executeRequestTask(buildInvitePeopleRequest(invitePeople, invitationManagerCallback));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ServiceRequest buildInvitePeopleRequest(InvitePeople invitePeople,IManagerCallBack invitationManagerCallback) {
		InvitePeopleRequest invitePeopleRequest = new InvitePeopleRequest();
		invitePeopleRequest.setUrl(AppConstant.REST_URLS.BASE_URL + "/sendInvitationV2");
		invitePeopleRequest.setContentType("application/json");
		invitePeopleRequest.setManagerCallback(invitationManagerCallback);
		invitePeopleRequest.setHTTPMethod("POST");
		invitePeopleRequest.addHTTPHeader("token", new SynomexPref(App.getInstance().getApplicationContext()).getToken());
		invitePeopleRequest.setAdditionalHTTPBody(buildInvitationHTTPBody(invitePeople));
		return invitePeopleRequest;
	}
	
	private String buildInvitationHTTPBody(InvitePeople invitePeople) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("currentLanguage", invitePeople.getCurrentLanguage());
			jsonObject.put("name", invitePeople.getName());
			jsonObject.put("action", invitePeople.getAction());
			jsonObject.put("organizationID", invitePeople.getOrganizationID());
			jsonObject.put("people", constructPeopleJSONArr(invitePeople.getPeopleList()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * Email takes precedence over phone. A contact with neither still adds an empty object {} to
	 * the array.
	 */
	private JSONArray constructPeopleJSONArr(ArrayList<Contact> peopleList) throws JSONException {
		JSONArray peolesArray = new JSONArray();
		for (Contact peopleContact : peopleList) {
			JSONObject peopleObject = new JSONObject();
			
			if(!TextUtils.isEmpty(peopleContact.getEmail())) {
				peopleObject.put("email",peopleContact.getEmail());
			} else if (!TextUtils.isEmpty(peopleContact.getPhoneNumber())) {
				String phoneNumber = peopleContact.getPhoneNumber();
				JSONObject phoneJSON = new JSONObject();
				phoneJSON.put("countryCode",getCountryCode(phoneNumber));
				phoneJSON.put("phoneNumber",getPhoneNumber(phoneNumber));
				peopleObject.put("phone",phoneJSON);
			}
			peolesArray.put(peopleObject);
		}

		return peolesArray;
	}
	
	private String getCountryCode(String phoneNumber) {
		if(phoneNumber.startsWith("+")) {
			
		}
		return "";
	}
	
	/**
	 * Keeps only trailing digits. "+919876543210" (13 chars) becomes "9876543210", and a 14-char
	 * "00919876543210" becomes "0919876543210". Ten chars or fewer pass through unchanged.
	 */
	private String getPhoneNumber(String phoneNumber) {
		if(phoneNumber.length() > 13) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 13);
		} else if(phoneNumber.length() > 10) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
		}
		
		return phoneNumber;
	}
}

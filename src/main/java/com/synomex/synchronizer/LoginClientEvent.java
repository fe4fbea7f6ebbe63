/*
 * Logs a user in over the socket and, on success, stores the account state the app reads
 * afterwards. fire builds the loginV2 payload with either the password or, in bypass-login mode,
 * the access token, then posts the send to the sync queue. onSuccess saves the organization and
 * clears data left by a different earlier user. It then stores tokens and the updated user,
 * validates the result and reports to the listener. onError reports failures the same way, on the
 * looper's thread when a looper is set.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.synomex.R;
import com.synomex.dao.OrganizationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.RecentChatMessage;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class LoginClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject>{

	private Context context;
	
	private String emailId;
	private String password;
	private String accessToken;
	private String domain;
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * initialize is called before the checks, so it runs even when the arguments are rejected. The
	 * password is not checked, and in bypass-login mode it is not sent at all.
	 */
	public LoginClientEvent(Context context, String emailId, String password) throws Exception {
		super.initialize();
		if(context == null)
			throw new IllegalArgumentException("Invalid context");
		
		if(Utility.isEmpty(emailId))
			throw new IllegalArgumentException("Invalid email Id");
		
		this.context = context;
		this.emailId = emailId;
		this.password = password;
	}
	
	@Override
	public void fire() {
		// Without a listener the request is only logged and dropped. onError is not called,
		// because it would itself deliver to the missing listener.
		if(listener == null)
		{
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(LoginClientEvent.class.getSimpleName() + " = " + error.toString());
			return;
		}		
		
		try {
			final JSONObject jsonObject = constructEmitJSONObject(context);
			jsonObject.put("token", "");
			jsonObject.put("email", emailId.toLowerCase());
			jsonObject.put("domain", domain);

			// Bypass mode sends authKey from setAccessToken, which must be called before fire or
			// the key holds null.
			if (AppConfigManager.getAppConfig().isByPassLogin()) {
				jsonObject.put("authKey", accessToken);
			} else {
				jsonObject.put("password", password);
			}

			ChatManager.syncQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					fireAsyncTask("loginV2", jsonObject, LoginClientEvent.this);
				}
			});
		} catch (Exception e) {
			LogUtility.printErrorMessage(LoginClientEvent.class.getSimpleName(), e);
			onError(new Error(-1, context.getResources().getString(R.string.unable_to_login)).createJSONObject());
			KinsisLog.sendExceptionLog("LoginClientEvent :: fire : Exception ="
					+ e.getMessage());
		}
	}
	
	@Override
	public void onSuccess(final JSONObject rootJSON) {

		try {

			SynomexPref pref = new SynomexPref(context);
			JSONObject userDataObj = rootJSON.getJSONObject("user");
			long serverTime = Utility.convertUTCDateToLocalDate((String) Utility.getJsonObjectValue(rootJSON, "serverDate"));

			JSONObject orgJSON = userDataObj.getJSONObject("organization");
			OrganizationDAO organizationDAO = new OrganizationDAO(context, orgJSON);
			organizationDAO.getOrg().save(context);
			Utility.setSubdomainInPref(context, organizationDAO.getOrg());

			String userId = (String) Utility.getJsonObjectValue(userDataObj, "userId");
			boolean isNeedToRebuildMessage = false;

			//if this is against wrong user data then we delete them
			if(!TextUtils.isEmpty(pref.getLastLoggedInUserId()) && !SynomexHelper.checkIfSameUserLoggedIn(userId)){
				AuthenticatedUser.deleteAllDataOfOtherUsers();
				isNeedToRebuildMessage = true;
			}

			// Tokens and user data are processed before the check below, and that check reads the
			// preference token and the current user after this processing.
			Utility.processAuthToken(userDataObj, organizationDAO.getOrg().getId(), serverTime);
			Utility.parseTokenDataObject(rootJSON);
			//set first login to false after first login
			AuthenticatedUser.currentUser().setFirstLogin(0);

			//we are updating the firstLogin flag;
			AuthenticatedUser.currentUser().update(context);

			// A missing organization id, user id or token, or a role id of 0, fails the login even
			// though the server replied. Data already saved above is not rolled back here.
			if (Utility.isEmpty(organizationDAO.getOrg().getId()) || Utility.isEmpty(AuthenticatedUser.currentUser().getUserId())
					|| AuthenticatedUser.currentUser().getRoleId() == 0
					|| Utility.isEmpty(pref.getToken())) {
				onError(new Error(-1, context.getResources().getString(R.string.unable_to_login)).createJSONObject());
				return;
			}

			// With a looper, the callback is posted to that looper's thread. Without one, it runs
			// on the thread delivering the response.
			if(looper != null){
				new Handler(looper).post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(null, rootJSON, LoginClientEvent.this);
					}
				});
			}else{
				listener.onFinish(null, rootJSON, LoginClientEvent.this);
			}

			// Rebuilding runs after the listener has been called, or after its callback has been
			// posted.
			if(isNeedToRebuildMessage){
				RecentChatMessage.rebuildRecentMessage();
			}

		} catch (Exception e) {
			onError(new Error(-1, context.getResources().getString(R.string.unable_to_login)).createJSONObject());
			KinsisLog.sendExceptionLog("LoginClientEvent :: onSuccess : Exception ="
					+ e.getMessage());
		}
	}
	
	@Override
	public void onError(JSONObject root) {
		// root may be null. It is logged only when present, but Error.createError still receives
		// it.
		if(root != null) {
			KinsisLog.putError("LoginClientEvent :: onError : " + root.toString());
		}
		final Error error = Error.createError(root);
		if(looper != null){
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					listener.onFinish(error, null,LoginClientEvent.this);
				}
			});
		}else{
			listener.onFinish(error, null, LoginClientEvent.this);
		}
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}
}

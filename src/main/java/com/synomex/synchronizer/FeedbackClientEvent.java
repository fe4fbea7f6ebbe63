/*
 * Builds the "sendUserFeedback" REST request by adding the feedback category and comment, the
 * current user's name, the organisation name and the organisation's contact count to the common
 * parameters.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.model.dto.Organization;
import com.synomex.service.ChatManager;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class FeedbackClientEvent extends RESTClientRequest implements ChatManager.DataListener<JSONObject>{
	
	private String comment;
	private String category;
	

	public FeedbackClientEvent(Context context, String comment, String category) throws Exception {
		super(context);
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}
		// Only the comment must be non-empty; category is not checked. With org.json, putting a
		// null value removes the key rather than storing null.
		if (Utility.isEmpty(comment)) {
			throw new IllegalArgumentException("comment is null");
		}
		this.comment = comment;
		this.category = category;
	
	}

	@Override
	protected String getEventName() {
		return "sendUserFeedback";
	}
	
	protected JSONObject buildPayload() {

		try {
			JSONObject contentJSON = constructCommonParamJSObj(context);
			
			contentJSON.put("category", category);
			contentJSON.put("comment", comment);
			contentJSON.put("userName", AuthenticatedUser.currentUser().getName());
			contentJSON.put("organizationName", Organization.currentOrganization(context).getName());
			// The count comes from User.getCountOfUserForOrg at the moment the payload is built.
			contentJSON.put("contactCount", User.getCountOfUserForOrg());
			
			return contentJSON;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Falls back to the base payload when any lookup or put above throws.
		return super.buildPayload();
	}
}

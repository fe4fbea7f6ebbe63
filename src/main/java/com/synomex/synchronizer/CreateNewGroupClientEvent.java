/*
 * Sends a "createGroupV2" socket request whose payload GroupManager builds from the given group.
 * The reply is parsed into a Group, stamped with the current UTC time, marked acknowledged and
 * saved. The listener then receives the raw reply, posted to the caller's looper when one is set.
 * Parsing failures reach the listener through onError with a localised "could not create group"
 * message.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;

import com.synomex.R;
import com.synomex.model.Group;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewGroupClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject>{
	
	private Context context;
	private Group group;
	public CreateNewGroupClientEvent(Context context, Group group) throws Exception {
		super(context);
		
		// These checks run after super(context), so the base class has already received a null
		// context when the first check throws. A null group raises NullPointerException rather
		// than IllegalArgumentException.
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		} else if (group == null) {
			throw new NullPointerException("Group instance is null");
		}
		this.context = context;
		this.group = group;
	}
	
	public Group getGroup() {
		return group;
	}
	
	@Override
	protected String getEventName() {
		return "createGroupV2";
	}
	
	
	protected JSONObject buildPayload() {
		
		try {
			
			return GroupManager.getInstance().eventDataCreateGroup(group);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Falls back to the base payload when building the group payload throws.
		return super.buildPayload();
	}
	
	@Override
	protected void parseResponse(final JSONObject rootJSON) {
		super.parseResponse(rootJSON);
		
		try {
			// Replaces the requested group with the parsed one. If parsing returns null, nothing
			// is saved, but the listener is still told the request finished.
			group = GroupManager.getInstance().parseGroupInfoResponse(rootJSON);

			if (group != null) {
				group.createdAt = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				group.isAcknowledge = true;
				group.save(context);
			}

			// Without a looper, the listener runs on whatever thread delivered the response.
			if(looper!=null ) {
				new Handler(looper).post(new Runnable() {
					
					@Override
					public void run() {
						
						listener.onFinish(null, rootJSON, CreateNewGroupClientEvent.this);	
						
					}
				});
			}
						
			else
				listener.onFinish(null, rootJSON, CreateNewGroupClientEvent.this);
				
		} catch (JSONException e) {
			// A JSONException is logged and reported to the listener through onError.
			e.printStackTrace();
			onError(new com.synomex.model.Error(-1, context.getResources().getString(R.string.could_not_create_group)).createJSONObject());
			KinsisLog.sendExceptionLog("CreateNewGroupClientEvent :: parseResponse : JSONException = " + e.getMessage());

		} catch (Exception e) {
			// Other exceptions get the same error message but no stack trace.
			onError(new com.synomex.model.Error(-1, context.getResources().getString(R.string.could_not_create_group)).createJSONObject());
			KinsisLog.sendExceptionLog("CreateNewGroupClientEvent :: parseResponse : Exception = " + e.getMessage());

		}
	}
}

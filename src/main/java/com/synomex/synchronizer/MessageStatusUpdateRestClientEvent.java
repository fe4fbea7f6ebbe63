/*
 * Reports message delivery, read and delete status over REST with action "messageStatusUpdateV4".
 * The RESTClientRequest base calls buildPayload to build the body and parseResponse with the
 * reply. The constructors choose messages the same way as the websocket status event, and
 * setListMessages can replace them before the request runs. After the reply, every message in the
 * list gets its notified dates stamped, and all of them are written in one content-provider batch.
 */
package com.synomex.synchronizer;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.synomex.App;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST form of the status update. Each entry carries only the sender, ID, delivery, read and delete
 * dates, and score. It sends no recipient list.
 */
public class MessageStatusUpdateRestClientEvent extends RESTClientRequest {
	private List<Message> allMessages;
	private Context context;

	/**
	 * The base constructor receives the context before the null check runs.
	 */
	public MessageStatusUpdateRestClientEvent(Context context) throws Exception {
		super(context);

		if(context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		allMessages = getAllAboutToNotifiyMessages();
		this.context = context;
	}

	/**
	 * Replace the list only before the request is sent, because parseResponse marks whatever list
	 * it finds then.
	 */
	public void setListMessages(List<Message> listMessages) {
		allMessages = listMessages;
	}

	private List<Message> getAllAboutToNotifiyMessages(){
		return Message.getAllAboutToNotifiyMessages(App.getInstance().getApplicationContext());
	}

	public MessageStatusUpdateRestClientEvent(Context context, Message message) throws Exception {

		super(context);

		if(context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		allMessages = new ArrayList<Message>();
		allMessages.add(message);
		this.context = context;

	}

	@Override
	protected JSONObject buildPayload() {
		try {
			return eventDataForMessagesUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
			// When building fails, the base payload is returned, so the request is still sent
			// without the message entries.
			return super.buildPayload();
		}
	}

	private JSONObject eventDataForMessagesUpdate() throws JSONException {
		JSONArray emitData = makeEmitData();

		JSONObject objPayload = constructEmitJSONObject(context);
		// This action string matches getEventName, and the two must change together.
		objPayload.put("action", "messageStatusUpdateV4");
		objPayload.put("emitData", emitData);

		return objPayload;
	}

	private JSONArray makeEmitData()throws JSONException {
		JSONArray emitDataArray = null;
		emitDataArray = new JSONArray();

		for(Message message : allMessages) {
			JSONObject emitData = new JSONObject();
			emitData.put("sID", message.sender);
			emitData.put("mID", message.messageId);

			if (message.deliveryDate > 0) {
				emitData.put("dDate", Utility.convertToUTCTimeZone(message.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
			}

			if (message.readDate > 0) {
				emitData.put("rDate", Utility.convertToUTCTimeZone(message.readDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
			}
			// A delete flag with a deleteDate of 0 still writes both delete keys. deletedBy is the
			// current user.
			if (message.deleteDate > 0 || message.isMessageDelete()) {
				emitData.put("deleteDate", Utility.convertToUTCTimeZone(message.deleteDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
				emitData.put("deletedBy", AuthenticatedUser.currentUser().getUserId());
			}
			emitData.put("mScore", message.messageScore);

			emitDataArray.put(emitData);
		}
		return emitDataArray;
	}

	@Override
	protected void parseResponse(JSONObject obj) {
		// After base parsing, every listed message is marked notified. Reply content is not
		// checked and no scores are copied.
		super.parseResponse(obj);

		try {
			final ArrayList<ContentProviderOperation> daoOperation = new ArrayList<ContentProviderOperation>();

			for(Message message : allMessages) {

                if (message.readDate != 0)
                    message.readNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();
                if (message.deliveryDate != 0)
                    message.deliveryNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();
                if (message.isMessageDelete)
                    message.deleteNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();

				daoOperation.add(message.newUpdate());
			}

			// Failures here are only logged, and nothing reports them to a caller.
			context.getContentResolver().applyBatch("com.ageless.database", daoOperation);

		} catch (Exception error) {
			KinsisLog.sendExceptionLog("MessageStatusUpdateRestClientEvent :: parseResponse : Exception : " + error.getMessage());
			error.printStackTrace();
		}
	}

	@Override
	protected String getEventName() {
		return "messageStatusUpdateV4";
	}
}

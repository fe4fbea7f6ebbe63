/*
 * Sends one websocket "messageStatusUpdate" batch that reports delivery, read and delete dates for
 * a list of messages, then records on the device that each of those messages was reported. Each
 * constructor chooses the list: every message the Message model returns as about to notify, or one
 * given message. setListMessages can replace the list before fire. fire turns each message into an
 * entry with its own recipient list and passes the payload to ChatManager.updateMessageStatus,
 * with this object as the callback. onSuccess runs on a ChatManager queue, where it copies
 * returned scores, stamps notified dates and writes one content-provider batch before it finishes
 * the listener; onError retries after a token refresh when the code is 1101.
 */
package com.synomex.synchronizer;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Handler;

import com.synomex.App;
import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatusUpdateClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject>{
	/**
	 * The same Message instances are used to build the payload and are later updated in onSuccess,
	 * so replacing this list between fire and the reply would mark other messages as notified.
	 */
	private List<Message> allMessages;
	private Context context;
	
	public MessageStatusUpdateClientEvent(Context context) throws Exception {
		// Base setup runs before the context check, so it has already happened when the
		// constructor throws for a null context.
		super.initialize();
		
		if(context == null) {
			throw new IllegalArgumentException("Invalid context");
		}
		
		// The pending messages are loaded through the application context, not the context passed
		// in.
		allMessages = getAllAboutToNotifiyMessages();
		this.context = context;
	}
	
	public MessageStatusUpdateClientEvent(Context context, Message message) throws Exception {
		
		super.initialize();
		
		if(context == null) {
			throw new IllegalArgumentException("Invalid context");
		}
		
		allMessages = new ArrayList<Message>();
		allMessages.add(message);
		this.context = context;
		
	}
	
    /**
     * Call this before fire, because both the payload and onSuccess read the list.
     */
    public void setListMessages(List<Message> listMessages) {
    	allMessages = listMessages;
    }
	
	private List<Message> getAllAboutToNotifiyMessages(){
		 return Message.getAllAboutToNotifiyMessages(App.getInstance().getApplicationContext());
	}
	
	private JSONObject eventDataForMessagesUpdate() throws JSONException {
		
		JSONArray emitData = makeEmitData();
		
		// Starts from the base event object and adds the per-message entries under "emitData".
		JSONObject objPayload = constructEmitJSONObject(context);
		objPayload.put("emitData", emitData);
		return objPayload;
	}
	
	private JSONArray makeEmitData()throws JSONException {
		
		JSONArray emitDataArray = null;
		emitDataArray = new JSONArray();
		
		for(Message message : allMessages) {
			JSONObject emitData = new JSONObject();
			// event name
			emitData.put("serverEvent", "messageStatusUpdate");
			emitData.put("targetID", message.target);
			emitData.put("senderUserID", message.sender);
			emitData.put("targetType", message.getChatType());
			emitData.put("messageID", message.messageId);
			
			// A delete entry is written when a delete date is set or when the message is flagged
			// deleted, so deleteDate is formatted even when it is 0. deletedBy is the current
			// user, not the sender.
			if (message.deleteDate > 0 || message.isMessageDelete()) {
				emitData.put("deleteDate", Utility.convertToUTCTimeZone(message.deleteDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
				emitData.put("deletedBy", AuthenticatedUser.currentUser().getUserId());
			}
			
			// A date of 0 means it is not set, so the key is left out.
			if (message.deliveryDate > 0) {
				emitData.put("deliveredDate", Utility.convertToUTCTimeZone(message.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
			}
			
			if (message.readDate > 0) {
				emitData.put("readDate", Utility.convertToUTCTimeZone(message.readDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
			}
			emitData.put("messageScore", message.messageScore);

            // Recipients always begin with the sender. A group message adds every member of the
            // group looked up by target, and adds nobody else if the lookup returns null. A direct
            // message from A to B gives [A, B].
            JSONArray emitUsers = new JSONArray();
            emitUsers.put(message.sender);
            if(message.isGroup()){
                Group grp = Group.getGroupInfo(message.target);
                if (grp != null) {
                    for (Member member : grp.groupMembers) {
                        emitUsers.put(member.userId);
                    }
                }
            } else {
                emitUsers.put(message.target);
            }

            emitData.put("emitUsers", emitUsers);

            emitDataArray.put(emitData);
		}
		return emitDataArray;
	}
	
	@Override
	public void fire() {
		
		// Without a listener nothing is sent and no callback runs.
		if (listener == null) {
			Error error = new Error(-1, "Web socket should not be null");
			LogUtility.printErrorMessage(LoginClientEvent.class.getSimpleName() + " = " + error.toString());
			return;
		}

		try {
			// An empty or null list returns quietly, and the listener is never called.
			if(allMessages == null || allMessages.isEmpty())
				return;
			final JSONObject payload = eventDataForMessagesUpdate();
			// Passing this routes the server reply to onSuccess or onError below.
			ChatManager.getInstance(context).updateMessageStatus(payload, this);
		} catch (Exception error) {
			LogUtility.printErrorMessage(MessageStatusUpdateClientEvent.class.getSimpleName(), error);
			// Build or send failures go through onError with code -1, so the listener receives an
			// error instead of a refresh retry.
			onError(new Error(-1, context.getResources().getString(
					R.string.unable_to_login)).createJSONObject());

			KinsisLog.putError("MessageStatusUpdateClientEvent :: fire : Exception : " + error.getMessage());
		}
	}
	
	@Override
	public void onSuccess(final JSONObject obj) {
		// The database work runs on ChatManager.resetPwdQueue and not on the thread that delivered
		// the reply.
		ChatManager.resetPwdQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					final ArrayList<ContentProviderOperation> daoOperation = new ArrayList<ContentProviderOperation>();
					// The reply's "messages" array is read into a map from messageID to
					// messageScore. The casts expect a String and a Long, and any other type
					// throws into the catch below, which reports an error.
					JSONArray array = (JSONArray) Utility.getJsonObjectValue(obj, "messages");
					
					Map<String, Long> messageScores = new HashMap<String, Long>();
					
					// When the reply has no "messages" array, nothing is written locally, but the
					// listener still finishes with the reply.
					if(array != null) {
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObj = array.getJSONObject(i);
							
							String sent_message_id = (String) Utility.getJsonObjectValue(jsonObj, "messageID");
							Long sent_message_score = (Long) Utility.getJsonObjectValue(jsonObj, "messageScore");
							messageScores.put(sent_message_id, sent_message_score);
						}
						
						for(Message message : allMessages) {

                            // Each status the message has gets its own notified time, so a message
                            // with both read and delivery dates gets both stamps.
                            if (message.readDate != 0)
                                message.readNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();
                            if (message.deliveryDate != 0)
                                message.deliveryNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();
                            if (message.isMessageDelete)
                                message.deleteNotifiedDate = SynomexHelper.getCurrentDateTimeInMS();

							// A local score is replaced only when the reply holds one for that
							// message ID.
							if(messageScores.containsKey(message.getMessageId()))
								message.setMessageScore(messageScores.get(message.getMessageId()));
						
                            daoOperation.add(message.newUpdate());
						}

						// All message updates are applied in one batch after the loop.
						context.getContentResolver().applyBatch("com.ageless.database", daoOperation);
					}
					
					// With a looper set, the listener runs on that looper's thread, and otherwise
					// on the queue thread.
					if(looper != null)
					{
						Handler h = new Handler(looper);
						h.post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.onFinish(null, obj, MessageStatusUpdateClientEvent.this);
							}
						});
					}
					else	
						listener.onFinish(null, obj, MessageStatusUpdateClientEvent.this);
					
				} catch (Exception error) {
					// Any failure here is logged and reported to the listener as an error.
					KinsisLog.sendExceptionLog("MessageStatusUpdateClientEvent :: onSuccess : Exception : " + error.getMessage());
					error.printStackTrace();
					onError(new Error(-1, context.getResources().getString(
							R.string.unable_to_login)).createJSONObject());
				}
			}
			
		});
	}

	@Override
	public void onError(JSONObject obj) {
		if (obj != null) {
			KinsisLog.putError("MessageStatusUpdateClientEvent :: onError : " + obj.toString());
		}

		final Error error = Error.createError(obj);
		// For code 1101, the token is refreshed and fire runs again on the same list. When the
		// refresh yields no object, the listener is never called.
		if(error.getCode() == 1101) {
			refreshTokenV2(context, new IWebSocketClientEvent() {
				
				@Override
				public void onFinish(Error error, Object obj, WebSocketClientEvent event) {
					if(obj != null) {
						fire();
					}
				}
			});
		} else {
			// Every other error goes to the listener with a null result.
			if(looper != null)
			{
				Handler h = new Handler(looper);
				h.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onFinish(error, null, MessageStatusUpdateClientEvent.this);
					}
				});
			}
			else	
				listener.onFinish(error, null, MessageStatusUpdateClientEvent.this);
		}
	}
}

/*
 * Sends a reaction on a message as a message-action event, reusing SendMessageActionClientEvent
 * for everything except the payload. buildPayload takes the Reaction held on the message and
 * builds the common action arguments with the reaction action type and display order. It adds the
 * shortcode and wraps the result as a messagePostLikesAdded action.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.model.Message;
import com.synomex.model.dto.Reaction;

import org.json.JSONObject;

public class SendReactionClientEvent extends SendMessageActionClientEvent {
    private Message message;

    public SendReactionClientEvent(Context context, Message message) {
        super(context);
        this.message = message;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            Reaction reaction = message.getReaction();
            JSONObject args = chatManager.makeCommonActionsJS(reaction.getMessageId(), reaction.getReactionDetails().getUserId(), AppConstant.ActionType.ACTION_TYPE_REACTION,
                    reaction.getDisplayOrderId());
            args.put("shortcode", reaction.getReaction());
            return chatManager.makeMessageActionJSON("messagePostLikesAdded", message, args);
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.buildPayload();
        }
    }

    @Override
    protected void parseResponse(JSONObject rootJSON) {
        super.parseResponse(rootJSON);
    }

    @Override
    protected String getEventName() {
        return super.getEventName();
    }
}

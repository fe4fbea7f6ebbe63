/*
 * Base for post screens that, on creation, reads a message's id, sender, target, content, type,
 * chat type, score and added actions from the fragment arguments. It builds a Message from them
 * for subclasses to use. The received date is kept only in its own field.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.view.View;

import com.synomex.model.Message;

public class BasePostFragment extends SupportBaseFragment {
    public String messageId;
    public String messageReceviedDate;
    public String senderUserId,targetUserId, messageContent;
    public Message message;
    public int messageType, chatType, added_actions;
    public long messageScore;

    /**
     * The instance is retained, so these argument-derived fields are loaded once and survive
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        loadBundleData();
    }


    @Override
    public void initView(View aView) {

    }

    /**
     * Without arguments, every field keeps its default and message stays null. With arguments,
     * absent string keys read as null and absent int or long keys as 0.
     */
    private void loadBundleData(){
        if (getArguments() != null) {
            messageId = getArguments().getString("extra_message_id");
            senderUserId = getArguments().getString("extra_sender_id");
            targetUserId = getArguments().getString("extra_target_id");
            messageContent = getArguments().getString("extra_message_content");
            messageType = getArguments().getInt("extra_message_type");
            chatType = getArguments().getInt("extra_chat_type");
            messageReceviedDate = getArguments().getString("extra_message_received_date");
            messageScore = getArguments().getLong("extra_message_score");
            added_actions = getArguments().containsKey("extra_message_added_action")?getArguments().getInt("extra_message_added_action"):0;

            message = new Message();
            message.setMessageId(messageId);
            message.setSender(senderUserId);
            message.setTarget(targetUserId);
            message.setType(messageType);
            message.setChatType(chatType);
            message.setMessageData(messageContent);
            message.setMessageScore(messageScore);
            message.setAddedAction(added_actions);
        }
    }
}

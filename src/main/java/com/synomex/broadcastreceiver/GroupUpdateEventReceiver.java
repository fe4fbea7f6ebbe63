/*
 * Turns two broadcast actions into messages on the handler passed to the constructor. One action
 * asks the handler to navigate to the recent chat and carries the group id; the other reports a
 * closed window.
 */
package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.synomex.fragment.ChatMessageFragment;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.utils.LogUtility;

public class GroupUpdateEventReceiver extends BroadcastReceiver {

    Handler handler = null;
    /**
     * Kept across broadcasts: if an intent lacks the group extra, the id from an earlier intent is
     * sent instead.
     */
    String groupId = null;

    public GroupUpdateEventReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtility.printDebugMessage("GroupUpdateEventReceiver :: onReceive :: START");
        if (intent == null) {
            return;
        }
        LogUtility.printDebugMessage("GroupUpdateEventReceiver :: onReceive :: intent action : " + intent.getAction());
        if (intent.hasExtra("extra_group_unikey")) {
            groupId = intent.getStringExtra("extra_group_unikey");
        }
        // Actions are compared ignoring case, and any action matching neither string is ignored.
        if (intent.getAction().equalsIgnoreCase("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT")) {
            Message message = new Message();
            message.what = GroupInfoFragment.MSG_NAVIGATE_TO_RECENT_CHAT;
            // The handler gets null here if no intent so far has carried the group extra.
            message.obj = groupId;
            handler.sendMessage(message);
        } else if (intent.getAction().equalsIgnoreCase("${applicationId}.ACTION_CLOSED_WINDOW")) {
            handler.sendEmptyMessage(ChatMessageFragment.MSG_CLOSED_WINDOW);
        }
    }
}

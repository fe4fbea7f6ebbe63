package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the typing and online status broadcasts of UserChatStatusStore and hands them to the
 * handler: what 1 for typing, 2 for online, with the intent extras ("targetId") as message data.
 */
public class StatusEventChangedReceiver extends BroadcastReceiver {

    private static final String ACTION_SHOW_TYPING_STATUS = "${applicationId}.ACTION_SHOW_TYPING_STATUS";
    private static final String ACTION_SHOW_ONLINE_STATUS = "${applicationId}.ACTION_SHOW_ONLINE_STATUS";

    private final Handler handler;

    public StatusEventChangedReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null || handler == null) {
            return;
        }
        int what;
        if (ACTION_SHOW_TYPING_STATUS.equals(intent.getAction())) {
            what = 1;
        } else if (ACTION_SHOW_ONLINE_STATUS.equals(intent.getAction())) {
            what = 2;
        } else {
            return;
        }
        android.os.Message msg = handler.obtainMessage(what);
        msg.setData(intent.getExtras());
        handler.sendMessage(msg);
    }
}

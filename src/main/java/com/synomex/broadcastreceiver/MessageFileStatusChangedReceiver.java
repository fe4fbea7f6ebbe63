package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the media copy status broadcast and asks the handler to refresh the media view. The
 * intent extras are passed on as the message data.
 */
public class MessageFileStatusChangedReceiver extends BroadcastReceiver {

    private final Handler handler;

    public MessageFileStatusChangedReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || handler == null) {
            return;
        }
        android.os.Message msg = handler.obtainMessage(0);
        if (intent.getExtras() != null) {
            msg.setData(intent.getExtras());
        }
        handler.sendMessage(msg);
    }
}

/*
 * Passes each received intent to the static notification listener and does nothing when no
 * listener has been set.
 */
package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synomex.service.SynomexService;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Public and static, so it can be set directly or through setNotificationListener. The last
     * assignment applies to every instance.
     */
    public static SynomexService.NotificationListener notificationListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("TOKEN REFRESH CALLED");
        if (notificationListener != null)
            notificationListener.onReceive(intent);
    }

    public static void setNotificationListener(SynomexService.NotificationListener listener) {
        notificationListener = listener;
    }

}

/*
 * Forwards each broadcast intent it receives to one static listener, if one has been set, and
 * otherwise drops it.
 */
package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synomex.service.SynomexService;

public class DeepLinkingReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance the system creates uses the same listener. It stays null
     * until setDeepLinkingListener is called.
     */
    public static SynomexService.DeepLinkingListener deepLinkingListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("TOKEN REFRESH CALLED");
        if (deepLinkingListener != null)
            deepLinkingListener.onReceive(intent);
    }

    public static void setDeepLinkingListener(SynomexService.DeepLinkingListener listener) {
        deepLinkingListener = listener;
    }

}

/*
 * On each broadcast, asks NetworkManager to reconnect the socket, then notifies the listener set
 * through the static setter, if there is one. The reconnect runs whether or not a listener is set.
 */
package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.synomex.service.SynomexService;
import com.synomex.service.NetworkManager;
import com.synomex.utils.LogUtility;

/**
 * The class helps in reconnecting the application socket when there are any changes in the device network.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    /**
     * Shared by all instances. It stays null until setNetworkChangedListener is called, and a
     * later call replaces it.
     */
    private static SynomexService.NetworkChangedListener networkListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtility.printInfoMessage(TAG + ": NetworkChangeReceiver :: onReceive :: START");
        // Runs before the listener is notified, so the listener hears of the change only after
        // this call returns.
        NetworkManager.getInstance().reconnectSocketIO(context);
        if (networkListener != null) {
            networkListener.notifyNetworkChanged();
            Log.e("Connect", "Connect");
        }
        else
            Log.e("NotConnect", "NotConnect");
    }

    public static void setNetworkChangedListener(SynomexService.NetworkChangedListener listener) {
        networkListener = listener;
    }

}

/*
 * Keeps the socket connection in step with connectivity through a lazily created singleton.
 * connectSocketIO connects the shared SocketIOFactory only when it isn't already connected.
 * reconnectSocketIO acts only when a user ID is stored and the app is in the foreground. Online,
 * it connects and starts App sync. Offline, it updates the user's connection status and
 * disconnects, then reconnects, the raw socket.
 */
package com.synomex.service;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.Foreground;
import com.synomex.model.User;
import com.synomex.pref.SynomexPref;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.Utility;

/**
 * To connect socket I/O after getiing internet connection.
 * 
 * 
 */

public class NetworkManager{
	
    private static NetworkManager networkManager = null;
    /**
     * Null until connectSocketIO or the offline branch of reconnectSocketIO assigns it.
     */
    public SocketIOFactory socketIOFactory;
    
    /**
     * Singleton NetworkManager.
     */
    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (null == networkManager) {
        	networkManager = new NetworkManager();
        }
        return networkManager;
    }
    public void connectSocketIO() {
    	 socketIOFactory = SocketIOFactory.getInstance();
    	 // The check prevents a second connect on an already connected socket.
    	 if (!socketIOFactory.isSocketIOConnected()) {
    		 socketIOFactory.connect();
    		}
    }
    
    public void reconnectSocketIO(Context context) {
    	if(!TextUtils.isEmpty(new SynomexPref(context).getUserId())
				&& !Foreground.get().isBackground())
		{
    	if (Utility.isNetworkAvailable(context)) {
    		connectSocketIO();
			App.startSync();
		} else {
			// Offline branch: the socket, if one exists, is cycled by disconnecting and then
			// connecting again.
			User.changeConnectionStatus();
			  socketIOFactory = SocketIOFactory.getInstance();
			if (socketIOFactory.socket != null) {
				socketIOFactory.socket.disconnect();
				socketIOFactory.socket.connect();
			}
		}
    	}
    }
   
}

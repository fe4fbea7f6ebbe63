package com.synomex.socketio;

/**
 * Records when the app last talked to the server (a socket emit, an HTTP call or a resumed
 * screen), so the time of the last activity on the connection is known.
 */
public class SocketWatcher {

    private static SocketWatcher instance;

    private volatile long lastActiveTime;

    private SocketWatcher() {
    }

    public static synchronized SocketWatcher getInstance() {
        if (instance == null) {
            instance = new SocketWatcher();
        }
        return instance;
    }

    /**
     * Keeps the latest of the times reported, so a late report never moves it back.
     */
    public synchronized void updateLastActiveTime(long time) {
        if (time > lastActiveTime) {
            lastActiveTime = time;
        }
    }
}

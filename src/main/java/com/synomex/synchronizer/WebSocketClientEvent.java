package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Error;
import com.synomex.service.SocketManager;

/**
 * Base of every client event (a socket emit or a REST call). It holds the listener told of the
 * outcome and, when set, the looper on which subclasses deliver that outcome; fire() sends the
 * event.
 */
public abstract class WebSocketClientEvent extends SocketManager {

    protected IWebSocketClientEvent listener;
    protected Looper looper;

    public IWebSocketClientEvent getListener() {
        return listener;
    }

    public void setListener(IWebSocketClientEvent listener) {
        this.listener = listener;
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    /**
     * Sends the event.
     */
    public abstract void fire();

    /**
     * Called on an invalid-token reply: refreshes the token and sends this event again once a new
     * token has arrived. If the refresh fails without forcing a logout, the listener hears of it
     * (on the looper, when one is set).
     */
    protected void refreshToken(Context context) {
        refreshTokenV2(context, new IWebSocketClientEvent() {
            @Override
            public void onFinish(Error error, Object data, WebSocketClientEvent sender) {
                if (data != null) {
                    fire();
                } else if (listener != null) {
                    final Error refreshError = error;
                    if (looper != null) {
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(refreshError, null, WebSocketClientEvent.this);
                            }
                        });
                    } else {
                        listener.onFinish(refreshError, null, WebSocketClientEvent.this);
                    }
                }
            }
        });
    }
}

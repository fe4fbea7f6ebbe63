package com.synomex.delegate;

import com.synomex.model.Error;
import com.synomex.synchronizer.WebSocketClientEvent;

/**
 * Receives the outcome of a client event (socket or REST request): an error, or the result data,
 * together with the event that produced it.
 */
public interface IWebSocketClientEvent {
    void onFinish(Error error, Object data, WebSocketClientEvent event);
}

package com.synomex.delegate;

import com.synomex.model.Message;

/**
 * The chat screen as seen by its message list: resends a failed message and tells the list about
 * the conversation.
 */
public interface IMessageResendDelegate {
    void resend(Message message);

    boolean isGroup();

    long getLastSeen();
}

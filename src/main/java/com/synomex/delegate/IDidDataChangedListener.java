package com.synomex.delegate;

import com.synomex.service.ChatManager;

/**
 * Told when the messages of a conversation are added, updated or deleted; the same calls the post
 * and note lists receive from ChatManager.
 */
public interface IDidDataChangedListener extends ChatManager.IDidNotePostChangedListener {
}

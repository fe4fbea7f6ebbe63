package com.synomex.delegate;

import com.synomex.model.Error;
import com.synomex.model.Message;

/**
 * Progress and end of a media upload or download of a message; the error is null on success.
 */
public interface IFileProgressUpdateDelegate {
    void progressUpdate(int progress);

    void finish(Message message, Error error);
}

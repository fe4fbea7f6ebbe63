package com.synomex.delegate;

import com.synomex.model.Message;

/**
 * Playback events of an audio message.
 */
public interface IAudioPlayerDelegate {
    void progressUpdate(int currentPosition);

    void finish(Message message);

    void onPlayStarted(int currentPosition, int duration);
}

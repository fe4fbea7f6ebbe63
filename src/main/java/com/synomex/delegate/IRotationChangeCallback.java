package com.synomex.delegate;

/**
 * Told by the host activity when the screen rotation changes.
 */
public interface IRotationChangeCallback {
    void onRotationChange(int rotation);
}

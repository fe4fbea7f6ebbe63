package com.synomex.delegate;

/**
 * Tells a screen that a background operation it started has succeeded or failed.
 */
public interface IUICallBack {
    void onSuccess();

    void onFailure();
}

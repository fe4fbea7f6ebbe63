package com.synomex.widgets;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for the chat list. The list runs without an item animator, so
 * this manager asks for no predictive item animations either: rows are laid out in one pass.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Activity activity) {
        super(activity, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

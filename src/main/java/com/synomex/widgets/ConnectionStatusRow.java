package com.synomex.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.utils.Utility;

/**
 * Drawer row telling whether the device is online: a green or red dot and "Connected" or
 * "Not connected". It follows connectivity changes while it is attached to a window.
 */
public class ConnectionStatusRow extends LinearLayout {

    private final View statusDot;
    private final TextView statusText;
    private final GradientDrawable dotDrawable = new GradientDrawable();

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus();
        }
    };

    public ConnectionStatusRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding / 2, padding, padding / 2);

        dotDrawable.setShape(GradientDrawable.OVAL);
        statusDot = new View(context);
        statusDot.setBackground(dotDrawable);
        LayoutParams dotParams = new LayoutParams(dp(10), dp(10));
        dotParams.rightMargin = padding;
        addView(statusDot, dotParams);

        statusText = new TextView(context);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateStatus();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updateStatus() {
        boolean online = Utility.isNetworkAvailable(getContext());
        dotDrawable.setColor(online ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC6, 0x28, 0x28));
        statusText.setText(online ? R.string.connection_status_connected : R.string.connection_status_not_connected);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        updateStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(connectivityReceiver);
        super.onDetachedFromWindow();
    }
}

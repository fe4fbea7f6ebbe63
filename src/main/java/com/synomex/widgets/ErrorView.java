package com.synomex.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.R;

/**
 * Full-area error message: an image, a title, a subtitle and a retry button, set from a Config.
 * Empty texts are hidden; the retry button calls the RetryListener.
 */
public class ErrorView extends LinearLayout {

    /**
     * Called when the retry button is tapped.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * What the view shows; made with Config.create()...build().
     */
    public static class Config {
        private int image;
        private String title;
        private String subtitle;
        private boolean retryVisible = true;

        private Config() {
        }

        public static Builder create() {
            return new Builder();
        }

        public static class Builder {
            private final Config config = new Config();

            public Builder image(int resId) {
                config.image = resId;
                return this;
            }

            public Builder title(String title) {
                config.title = title;
                return this;
            }

            public Builder subtitle(String subtitle) {
                config.subtitle = subtitle;
                return this;
            }

            public Builder retryVisible(boolean visible) {
                config.retryVisible = visible;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private Button retryButton;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, padding / 2, 0, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleView.setPadding(0, padding / 2, 0, 0);
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        retryButton.setText(R.string.error_view_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        addView(retryButton, lp);
    }

    public void setConfig(Config config) {
        if (config.image != 0) {
            imageView.setImageResource(config.image);
        }
        titleView.setText(config.title);
        titleView.setVisibility(TextUtils.isEmpty(config.title) ? GONE : VISIBLE);
        subtitleView.setText(config.subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(config.subtitle) ? GONE : VISIBLE);
        retryButton.setVisibility(config.retryVisible ? VISIBLE : GONE);
    }

    public void setOnRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public void showImage(boolean show) {
        imageView.setVisibility(show ? VISIBLE : GONE);
    }
}

package com.synomex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Round indeterminate progress with an arrow head, spinning while the view is shown and stopped
 * while it is hidden.
 */
public class CircleProgressBar extends AppCompatImageView {

    private final CircularProgressDrawable progressDrawable;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        progressDrawable.setArrowEnabled(true);
        progressDrawable.setColorSchemeColors(Color.DKGRAY);
        setImageDrawable(progressDrawable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        progressDrawable.stop();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        if (progressDrawable == null) {
            // setVisibility can run from the View constructor, before the drawable exists.
            return;
        }
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            progressDrawable.start();
        } else {
            progressDrawable.stop();
        }
    }
}

package com.synomex.displayer;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Fades a view in from transparent once its image is set.
 */
public class FadeInBitmapDisplayer {

    public static void animate(View view, int durationMillis) {
        if (view == null) return;
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(durationMillis);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fadeIn);
    }
}

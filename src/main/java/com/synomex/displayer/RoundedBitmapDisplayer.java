package com.synomex.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows a bitmap in an ImageView with its corners rounded by a fixed radius in pixels.
 */
public class RoundedBitmapDisplayer {

    private final int cornerRadius;

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
    }

    public void display(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null || imageView == null) return;
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
    }
}

package com.synomex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Decodes pictures from files, resources and Base64 thumbnails at about the size they are shown,
 * scaled to fit inside the size (FIT) or to fill it and cut the overflow (CROP).
 */
public class ScalingUtility {

    /** FIT keeps the whole picture inside the size; CROP fills the size and cuts the overflow. */
    public enum ScalingLogic {
        CROP, FIT
    }

    /** The file at full size, or null when it cannot be decoded. */
    public static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return BitmapFactory.decodeFile(path);
    }

    /** The file decoded to fit a size x size square. */
    public static Bitmap decodeFile(String path, int size) {
        return decodeFile(path, size, size, ScalingLogic.FIT);
    }

    /** The file decoded to fit the width and height. */
    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeFile(path, width, height, ScalingLogic.FIT);
    }

    public static Bitmap decodeFile(String path, int width, int height, ScalingLogic logic) {
        if (TextUtils.isEmpty(path) || width <= 0 || height <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height, logic);
        return scale(BitmapFactory.decodeFile(path, options), width, height, logic);
    }

    public static Bitmap decodeResource(Resources res, int resId, int width, int height, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height, logic);
        return scale(BitmapFactory.decodeResource(res, resId, options), width, height, logic);
    }

    /** The picture of a Base64 thumbnail, or null when it is empty or not a picture. */
    public static Bitmap createBitmapByThumbnail(String base64) {
        if (TextUtils.isEmpty(base64)) return null;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        boolean byWidth = (logic == ScalingLogic.FIT) == (srcAspect > dstAspect);
        int sample = byWidth ? srcWidth / dstWidth : srcHeight / dstHeight;
        return Math.max(1, sample);
    }

    private static Bitmap scale(Bitmap source, int width, int height, ScalingLogic logic) {
        if (source == null) return null;
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) width / height;
        Rect src;
        Rect dst;
        if (logic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int cropWidth = (int) (srcHeight * dstAspect);
                int left = (srcWidth - cropWidth) / 2;
                src = new Rect(left, 0, left + cropWidth, srcHeight);
            } else {
                int cropHeight = (int) (srcWidth / dstAspect);
                int top = (srcHeight - cropHeight) / 2;
                src = new Rect(0, top, srcWidth, top + cropHeight);
            }
            dst = new Rect(0, 0, width, height);
        } else {
            src = new Rect(0, 0, srcWidth, srcHeight);
            if (srcAspect > dstAspect) {
                dst = new Rect(0, 0, width, Math.max(1, (int) (width / srcAspect)));
            } else {
                dst = new Rect(0, 0, Math.max(1, (int) (height * srcAspect)), height);
            }
            // A picture already smaller than the size keeps its own size.
            if (srcWidth <= dst.width() && srcHeight <= dst.height()) return source;
        }
        Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(source, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (scaled != source) source.recycle();
        return scaled;
    }
}

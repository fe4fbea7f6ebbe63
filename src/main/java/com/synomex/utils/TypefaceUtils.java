package com.synomex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The Roboto faces the screens use, loaded once from assets/fonts and kept for reuse.
 */
public class TypefaceUtils {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface getRobotoRegularTypeface(Context context) {
        return get(context, "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getRobotoMediumTypeface(Context context) {
        return get(context, "fonts/Roboto-Medium.ttf");
    }

    public static Typeface getRobotoCondensedLightTypeface(Context context) {
        return get(context, "fonts/RobotoCondensed-Light.ttf");
    }

    private static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = CACHE.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
            CACHE.put(asset, typeface);
        }
        return typeface;
    }
}

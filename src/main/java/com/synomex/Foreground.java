package com.synomex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tells whether one of the app's screens is in front: it counts the started activities of the
 * application it is initialised with.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private int started;
    private boolean registered;
    private WeakReference<Activity> resumed;

    /** Registers the tracker with the application; later calls return the same tracker. */
    public static Foreground init(Context context) {
        Foreground foreground = get();
        if (!foreground.registered) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(foreground);
            foreground.registered = true;
        }
        return foreground;
    }

    /** The tracker; before init nothing is known to be in front. */
    public static Foreground get() {
        if (instance == null) {
            instance = new Foreground();
        }
        return instance;
    }

    public boolean isBackground() {
        return started <= 0;
    }

    /** The screen in front, or null when none is resumed or it is finishing. */
    public Activity getResumedActivity() {
        Activity activity = resumed == null ? null : resumed.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getResumedActivity() == activity) resumed = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here): a crash-report
 * service is not rebuilt. It keeps the calls CrashlyticsReporterMedium makes and writes each report to the device log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Keeps the custom keys and logs each recorded exception with them under the tag "FirebaseCrashlytics". */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private final Map<String, String> keys = new TreeMap<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", throwable + " " + keys, throwable);
    }
}

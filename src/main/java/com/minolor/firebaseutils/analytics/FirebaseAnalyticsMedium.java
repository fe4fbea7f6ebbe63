/*
 * Sends analytics events to Firebase Analytics. configure fetches and stores the FirebaseAnalytics
 * instance for a context, and reportEvent copies every string pair of the map into a Bundle and
 * logs it under the event name, so configure has to be called first.
 */
package com.minolor.firebaseutils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseAnalyticsMedium implements IAnalyticsEventMedium {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void configure(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return this.firebaseAnalytics;
    }

    private Bundle makeBundle() {
        return new Bundle();
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, String> params) {
        Bundle bundle = makeBundle();
        // An empty map yields an empty Bundle, so the event is still logged but with no
        // parameters; a null map throws here.
        Set<Map.Entry<String, String>> eventData = params.entrySet();

        for (Map.Entry<String, String> entry : eventData) {
            String key = entry.getKey();
            String val = entry.getValue();

            bundle.putString(key, val);
        }

        getFirebaseAnalytics().logEvent(eventName, bundle);
    }
}

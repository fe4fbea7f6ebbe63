/*
 * Contract for an analytics backend: configure it once with a Context, then report named events
 * with string parameters.
 */
package com.minolor.firebaseutils.analytics;

import android.content.Context;

import java.util.HashMap;

public interface IAnalyticsEventMedium {
    void configure(Context context);
    void reportEvent(String eventName, HashMap<String, String> data);
}

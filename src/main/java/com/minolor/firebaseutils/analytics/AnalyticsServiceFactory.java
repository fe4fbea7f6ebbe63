/*
 * Builds an AnalyticsService backed by a new FirebaseAnalyticsMedium, configuring the medium with
 * the context before wrapping it.
 */
package com.minolor.firebaseutils.analytics;

import android.content.Context;

public class AnalyticsServiceFactory {
    private static FirebaseAnalyticsMedium getFirebaseAnalyticsMedium() {
        return new FirebaseAnalyticsMedium(); }

    private static AnalyticsService getAnalyticsService(FirebaseAnalyticsMedium medium) {
        return new AnalyticsService(medium); }

    public static AnalyticsService createAnalyticsService(Context context) {
        FirebaseAnalyticsMedium medium = getFirebaseAnalyticsMedium();
        // Must run before any event is reported, because reportEvent on the medium uses the
        // FirebaseAnalytics instance that configure stores; without it that field is null.
        medium.configure(context);

        return getAnalyticsService(medium);
    }
}

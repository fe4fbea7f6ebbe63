/*
 * Wraps an IAnalyticsEventMedium and forwards each reportEvent call to it unchanged, so callers
 * depend only on this service rather than on a concrete analytics backend.
 */
package com.minolor.firebaseutils.analytics;

import java.util.HashMap;

public final class AnalyticsService {
    private IAnalyticsEventMedium medium;

    public AnalyticsService(final IAnalyticsEventMedium medium) {
        this.medium = medium;
    }

    public IAnalyticsEventMedium getMedium() {
        return this.medium;
    }

    public void reportEvent(String eventName, HashMap<String, String> eventData) {
        this.getMedium().reportEvent(eventName, eventData);
    }
}

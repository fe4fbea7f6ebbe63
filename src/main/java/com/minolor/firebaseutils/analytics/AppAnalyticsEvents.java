/*
 * Keeps the AnalyticsService given at construction; the notification-tap and app-kill methods have
 * empty bodies and take no action on it.
 */
package com.minolor.firebaseutils.analytics;

public class AppAnalyticsEvents {
    private AnalyticsService service;

    public AppAnalyticsEvents(AnalyticsService service) {
        this.service = service;
    }

    public void reportNotificationTap(String messageTitle, String tapAction) {
    }

    public void reportAppKill() {
    }
}

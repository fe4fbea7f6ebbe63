package com.minolor.firebaseutils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minolor.firebaseutils.analytics.AnalyticsServiceFactory;
import com.minolor.firebaseutils.errorreporting.CrashlyticsReporterMedium;
import com.minolor.firebaseutils.errorreporting.DiagnosticServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportingServicesTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void analyticsEventReachesTheServiceWithItsData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("screen", "splash");
        AnalyticsServiceFactory.createAnalyticsService(RuntimeEnvironment.getApplication()).reportEvent("app_open", data);
        assertTrue(logged("FirebaseAnalytics", "app_open screen=splash"));
    }

    @Test
    public void customErrorAndExceptionReachTheReporterWithTheirKeys() {
        HashMap<String, String> keys = new HashMap<>();
        keys.put("user", "u1");
        DiagnosticServiceFactory.createDiagnosticService(RuntimeEnvironment.getApplication())
                .reportCustomError("login", 1101, keys);
        assertTrue(logged("FirebaseCrashlytics", CrashlyticsReporterMedium.CrashlyticsCustomErrorException.class.getName()));
        assertTrue(logged("FirebaseCrashlytics", "user=u1"));

        DiagnosticServiceFactory.createDiagnosticService(RuntimeEnvironment.getApplication())
                .reportException(new IllegalStateException("broken sync"), new HashMap<String, String>());
        assertTrue(logged("FirebaseCrashlytics", "broken sync"));
    }
}

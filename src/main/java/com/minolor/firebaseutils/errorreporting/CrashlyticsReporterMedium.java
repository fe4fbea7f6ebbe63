/*
 * Sends errors to Firebase Crashlytics. Both report methods first copy each map entry into
 * Crashlytics as a custom key, so those values accompany the exception recorded afterwards;
 * reportCustomError records a CrashlyticsCustomErrorException built from a domain and code, while
 * reportException records the exception it is given. configure does nothing, since each call
 * fetches the shared FirebaseCrashlytics instance itself.
 */
package com.minolor.firebaseutils.errorreporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CrashlyticsReporterMedium implements IErrorReportingMedium {
    private FirebaseCrashlytics getFirebaseCrashlytics() {
        return FirebaseCrashlytics.getInstance();
    }

    @Override
    public void configure() {
    }

    @Override
    public void reportCustomError(String domain, int code, HashMap<String, String> keyVals) {
        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        Set<Map.Entry<String, String>> entries = keyVals.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String val = entry.getValue();

            crashlytics.setCustomKey(key, val);
        }

        // The exception carries no message, so the domain and code survive only through its
        // synthetic stack frame and fields.
        Exception xException = new CrashlyticsCustomErrorException(domain, code);
        crashlytics.recordException(xException);
    }

    @Override
    public void reportException(Exception ex, HashMap<String, String> keyVals) {
        FirebaseCrashlytics crashlytics = getFirebaseCrashlytics();
        Set<Map.Entry<String, String>> entries = keyVals.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String val = entry.getValue();

            crashlytics.setCustomKey(key, val);
        }

        crashlytics.recordException(ex);
    }

    public static class CrashlyticsCustomErrorException extends Exception {
        private String domain;
        private int code;

        public CrashlyticsCustomErrorException(String domain, int code) {
            this.domain = domain;
            this.code = code;

            // One frame with empty class and method names puts the domain in the file-name slot
            // and the code in the line-number slot, so domain "net" with code 404 yields a frame
            // holding exactly those two values.
            StackTraceElement[] stack = { new StackTraceElement("", "", domain, code) };
            setStackTrace(stack);
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null, so equals(null) returns false; otherwise two instances
            // match when both domain and code are equal.
            if (!(o instanceof CrashlyticsCustomErrorException)) {
                return false;
            }

            CrashlyticsCustomErrorException other = (CrashlyticsCustomErrorException) o;

            return other.domain.equals(this.domain) && other.code == this.code;
        }
    }
}

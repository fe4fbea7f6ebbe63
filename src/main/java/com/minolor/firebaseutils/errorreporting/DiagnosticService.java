package com.minolor.firebaseutils.errorreporting;

import android.content.Context;

import java.util.HashMap;

/**
 * Hands custom errors and exceptions to the error-reporting medium it wraps, which must already be configured.
 */
public final class DiagnosticService {
    private IErrorReportingMedium medium;
    private Context context;

    public DiagnosticService(final IErrorReportingMedium medium, Context context) {
        this.medium = medium;
        this.context = context;
    }

    public IErrorReportingMedium getMedium() {
        return this.medium;
    }

    public void reportCustomError(String domain, int code, HashMap<String, String> customData) {
        this.getMedium().reportCustomError(domain, code, customData);
    }

    public void reportException(Exception ex, HashMap<String, String> customData) {
        this.getMedium().reportException(ex, customData);
    }
}

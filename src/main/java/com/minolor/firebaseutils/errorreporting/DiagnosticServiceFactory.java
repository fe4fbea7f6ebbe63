/*
 * Builds a DiagnosticService backed by a new CrashlyticsReporterMedium, calling the medium's
 * configure first and then handing the medium and context to the service constructor.
 */
package com.minolor.firebaseutils.errorreporting;

import android.content.Context;

public class DiagnosticServiceFactory {
    private static CrashlyticsReporterMedium getCrashlyticsMedium() {
        return new CrashlyticsReporterMedium(); }

    private static DiagnosticService getDiagnosticService(Context context, CrashlyticsReporterMedium medium) {
        return new DiagnosticService(medium, context); }

    public static DiagnosticService createDiagnosticService(Context ctx) {
        CrashlyticsReporterMedium medium = getCrashlyticsMedium();
        medium.configure();

        return getDiagnosticService(ctx, medium);
    }
}

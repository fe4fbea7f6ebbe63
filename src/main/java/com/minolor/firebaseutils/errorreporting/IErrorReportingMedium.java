/*
 * Contract for an error backend: configure it, then report a domain-and-code custom error or an
 * exception, each with string context.
 */
package com.minolor.firebaseutils.errorreporting;

import java.util.HashMap;

public interface IErrorReportingMedium {
    void configure();
    void reportCustomError(String domain, int code, HashMap<String, String> customData);
    void reportException(Exception ex, HashMap<String, String> customData);
}

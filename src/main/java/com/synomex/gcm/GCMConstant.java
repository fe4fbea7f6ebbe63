/*
 * Shared string keys, preference names and the Play Services resolution request code used by the
 * push-messaging code in this package.
 */
package com.synomex.gcm;

public interface GCMConstant {
public static final String EXTRA_MESSAGE = "message";

public static final String PREF_NAME = "GCMPref";
public static final String PREF_REG_ID = "registration_id";
public static final String PREF_APP_VERSION = "appVersion";
public static final String INVALID_PLAY_SERVICE_MSG = "No valid Google Play Services APK found."; 
public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; 

}

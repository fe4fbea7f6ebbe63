package com.synomex.speechrecognizer;

/**
 * Interface definition for a class that handles the result on RECORD_AUDIO permission
 * granting or denial from the class user, from Activity's onRequestPermissionsResult method.
 */
public interface OnDSPermissionsListener {

    /**
     * Method for listening for the audio permission status provided from the user / app granting
     * process procedure.
     * @param permissionStatus - The status of granting audio recording permission.
     *                         true - granted, false - rejected.
     * @param rationalMessage - An optional rational message for requesting permissions.
     */
    void onDroidSpeechAudioPermissionStatus(boolean permissionStatus, String rationalMessage);
}

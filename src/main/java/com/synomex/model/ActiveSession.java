package com.synomex.model;

import android.text.TextUtils;

/**
 * One signed-in session of the user as the server lists it: the device, its IP and country, and
 * the session's start time in milliseconds (as text), which also identifies it. Sessions sort
 * newest first.
 */
public class ActiveSession implements Comparable<ActiveSession> {

    private String timestamp;
    private String userID;
    private String organizationID;
    private String deviceName;
    private String deviceType;
    private String IP;
    private String deviceID;
    private String country;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setOrganizationID(String organizationID) {
        this.organizationID = organizationID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Newer sessions come first. An empty or non-numeric timestamp counts as 0.
     */
    @Override
    public int compareTo(ActiveSession another) {
        long mine = parseTimestamp(timestamp);
        long theirs = parseTimestamp(another.timestamp);
        return mine < theirs ? 1 : (mine == theirs ? 0 : -1);
    }

    private static long parseTimestamp(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

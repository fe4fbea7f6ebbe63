/*
 * Stores and reads app settings, tokens, sync timestamps and small JSON payloads in one
 * SharedPreferences file opened in private mode by the constructor. Most getters resolve a key
 * from a string resource through the stored Context, read it under the read lock and return a
 * typed default when the key is absent. Setters take the write lock and call commit(), so each
 * write reaches disk before the method returns. A few generic accessors take the key from the
 * caller. The location and payment helpers build on these, storing a JSON array or object as a
 * single string value.
 */
package com.synomex.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin accessor layer over one private SharedPreferences file. Each getter and setter takes the
 * read or write side of this instance's lock around a single preference call. The lock only orders
 * callers that share the same SynomexPref object, and a second instance gets its own lock over the
 * same file.
 */
public class SynomexPref {

    /**
     * Kept so that most accessors can call getString on a resource id each time they need a
     * preference key.
     */
    private Context context;

    /**
     * Opened once in the constructor and shared by every accessor, so all values written by this
     * class land in the same file.
     */
    private SharedPreferences preferences;

    /**
     * Lets getters run side by side while each setter runs alone, but only among threads that use
     * this same instance.
     */
    private ReentrantReadWriteLock reentrantReadWriteLock;

    /**
     * Literal keys defined in code; unlike most keys here they do not come from string resources.
     */
    private static final String CURRENT_ORG = "currentOrg";
    private static final String PUSH_IDENTIFIER_DATE = "pushIdentifierDate";


    /**
     * Resolves the file name from R.string.pref_name, so every instance built with a Context from
     * the same app opens the same file. Getting the preferences object here means later accessors
     * never reopen the file.
     */
    public SynomexPref(Context context) {
        this.context = context;
        reentrantReadWriteLock = new ReentrantReadWriteLock();
        preferences = context.getSharedPreferences(context.getString(R.string.pref_name),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string, not null, when no user id has been saved, so callers test for
     * emptiness rather than null.
     */
    public String getUserId() {
        String userId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        userId = preferences.getString(context.getString(R.string.user_id_pref_key), "");
        readLock.unlock();
        return userId;
    }

    /**
     * commit() writes synchronously, so the value is on disk before the write lock is released;
     * its boolean result is not checked here.
     */
    public void setUserId(String id) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_id_pref_key), id).commit();
        writeLock.unlock();

    }

    public String getRecordId() {
        String recordId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        recordId = preferences.getString(context.getString(R.string.record_id_pref_key), "");
        readLock.unlock();
        return recordId;
    }

    public void setRecordId(String id) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.record_id_pref_key), id).commit();
        writeLock.unlock();

    }

    /**
     * Uses a literal key instead of a resource key, and reads false until
     * setAlreadyVisitedIntegrations(true) has been called.
     */
    public boolean hasAlreadyVisitedIntegration() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean result = preferences.getBoolean("hasAlreadyVisitedIntegrations", false);
        readLock.unlock();
        return result;
    }

    public void setAlreadyVisitedIntegrations(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("hasAlreadyVisitedIntegrations", value).commit();
        writeLock.unlock();
    }

    /**
     * The key is the id returned by AuthenticatedUser.currentUser().getUserId(), so the flag is
     * kept separately per user, and a user who has never set it reads false.
     */
    public boolean hasAlreadyVisitedInviteTeam() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean result = preferences.getBoolean(AuthenticatedUser.currentUser().getUserId(), false);
        readLock.unlock();
        return result;
    }

    /**
     * Writes under the current user's id as the key, the same key hasAlreadyVisitedInviteTeam
     * reads, so both must run while the same user is current for the flag to round-trip.
     */
    public void setAlreadyVisitedInviteTeam(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(AuthenticatedUser.currentUser().getUserId(), value).commit();
        writeLock.unlock();

    }

    /**
     * Reads a key that is separate from the one getUserId uses, so it keeps its own value when the
     * user id key is overwritten.
     */
    public String getLastLoggedInUserId() {
        String lastUserId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        lastUserId = preferences.getString(context.getString(R.string.last_logged_in_user_id_pref_key), "");
        readLock.unlock();
        return lastUserId;
    }

    public void setLastLoggedInUserId(String id) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.last_logged_in_user_id_pref_key), id).commit();
        writeLock.unlock();

    }

    /**
     * getToken, getAuthToken and getSecurityAuthToken each read their own resource key and return
     * an empty string when nothing has been stored.
     */
    public String getToken() {
        String token;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        token = preferences.getString(context.getString(R.string.user_token_pref_key), "");
        readLock.unlock();
        return token;
    }

    public void setToken(String token) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_token_pref_key), token).commit();
        writeLock.unlock();

    }

    public String getAuthToken() {
        String token;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        token = preferences.getString(context.getString(R.string.user_auth_token), "");
        readLock.unlock();
        return token;
    }

    public void setAuthToken(String token) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_auth_token), token).commit();
        writeLock.unlock();

    }

    /**
     * Returns an empty string until setSocketSessionId has stored a value.
     */
    public String getSocketSessionId() {
        String sessionId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        sessionId = preferences.getString(context.getString(R.string.socket_session_id_pref_key), "");
        readLock.unlock();
        return sessionId;
    }

    public void setSocketSessionId(String sessionId) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.socket_session_id_pref_key), sessionId).commit();
        writeLock.unlock();

    }

    /**
     * Defaults to 0 when nothing has been stored, unlike the integration, emoji and recent-chat
     * sync dates, which default to -1.
     */
    public long getLastPushSyncDate() {
        long lastSyncDate;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        lastSyncDate = preferences.getLong(context.getString(R.string.last_push_sync_date_pref_key), 0);
        readLock.unlock();
        return lastSyncDate;
    }

    /**
     * Stores the value as given, so the caller decides the unit of this timestamp.
     */
    public void setLastPushSyncDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.last_push_sync_date_pref_key), date).commit();
        writeLock.unlock();

    }

    public String getAuthUserDesignation() {
        String designation;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        designation = preferences.getString(context.getString(R.string.auth_user_designation_pref_key), "");
        readLock.unlock();
        return designation;
    }

    public void setAuthUserDesignation(String designation) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.auth_user_designation_pref_key), designation).commit();
        writeLock.unlock();

    }

    /**
     * Returns -1 when nothing has been stored, which callers can tell apart from any stored value
     * that is 0 or greater.
     */
    public long getLastIntegrationSyncDate() {
        long lastSyncDate;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        lastSyncDate = preferences.getLong(context.getString(R.string.last_integration_command_sync_date_pref_key), -1L);
        readLock.unlock();
        return lastSyncDate;
    }

    public void setLastIntegrationSyncDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.last_integration_command_sync_date_pref_key), date).commit();
        writeLock.unlock();

    }

    /**
     * Uses the same -1 default as getLastIntegrationSyncDate, so a never-synced state reads the
     * same way for both.
     */
    public long getLastEmojiIconSyncDate() {
        long lastSyncDate;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        lastSyncDate = preferences.getLong(context.getString(R.string.last_emoji_icon_sync_date_pref_key), -1L);
        readLock.unlock();
        return lastSyncDate;
    }

    public void setLastEmojiIconSyncDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.last_emoji_icon_sync_date_pref_key), date).commit();
        writeLock.unlock();

    }

    /**
     * Reads a resource key of its own, kept apart from the keys used by getToken and getAuthToken.
     */
    public String getSecurityAuthToken() {
        String token;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        token = preferences.getString(context.getString(R.string.user_perm_auth_token_pref_key), "");
        readLock.unlock();
        return token;
    }

    public void setSecurityAuthToken(String token) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_perm_auth_token_pref_key), token).commit();
        writeLock.unlock();
    }

    /**
     * Returns an empty string when no mobile number has been stored.
     */
    public String getUserMobileNumber() {
        String mobileNumber;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        mobileNumber = preferences.getString(context.getString(R.string.user_mobile_number), "");
        readLock.unlock();
        return mobileNumber;
    }

    public void setUserMobileNumber(String mobileNumber) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_mobile_number), mobileNumber).commit();
        writeLock.unlock();

    }

    public String getCountryName() {
        String countryName;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        countryName = preferences.getString(context.getString(R.string.country_name_pref_key), "");
        readLock.unlock();
        return countryName;
    }

    public void setCountryName(String countryName) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.country_name_pref_key), countryName).commit();
        writeLock.unlock();

    }

    /**
     * Unlike the other string getters, the default is the string "-1", so a caller that parses it
     * as a number gets -1 before any date has been stored.
     */
    public String getGroupUpdatesSinceDate() {
        String datetime;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        datetime = preferences.getString(context.getString(R.string.get_group_update_since_date_pref_key), "-1");
        readLock.unlock();
        return datetime;
    }

    /**
     * Stores the value as given, with no parsing or format check, so getGroupUpdatesSinceDate
     * returns exactly this string.
     */
    public void setGroupUpdatesSinceDate(String datetime) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.get_group_update_since_date_pref_key), datetime).commit();
        writeLock.unlock();

    }

    /**
     * Stores the tab as an int; getLastSelectedTab returns 0 until one has been saved.
     */
    public void setLastSelectedTab(int tab) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putInt(context.getString(R.string.last_selected_tab_pref_key), tab).commit();
        writeLock.unlock();
    }

    public int getLastSelectedTab() {
        int tab;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        tab = preferences.getInt(context.getString(R.string.last_selected_tab_pref_key), 0);
        readLock.unlock();
        return tab;
    }


    /**
     * The key is the plain concatenation email + prefix, for example "user1" with "_mail" gives
     * "user1_mail". Split pairs with the same concatenation, such as ("ab", "c") and ("a", "bc"),
     * therefore share one stored value.
     */
    public void setEmailPassword(String email, String prefix, String pwd) {
        String keyEmail = email + prefix;
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(keyEmail, pwd).commit();
        writeLock.unlock();
    }


    /**
     * Builds the key the same way as setEmailPassword and returns an empty string when nothing is
     * stored under it. The initial "" is always replaced by the preference read.
     */
    public String getEmailPassword(String email, String prefix) {
        String pwdEmail = "";
        String keyEmail = email + prefix;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        pwdEmail = preferences.getString(keyEmail, "");
        readLock.unlock();
        return pwdEmail;

    }

    /**
     * Anything Utility.isEmpty reports as empty is saved as an empty string, so getCurrentOrg
     * returns "" both for a cleared org and for one never set.
     */
    public void setCurrentOrg(String org) {
        if (Utility.isEmpty(org)) {
            org = "";
        }
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(CURRENT_ORG, org).commit();
        writeLock.unlock();
    }


    /**
     * Reads the literal CURRENT_ORG key and defaults to an empty string.
     */
    public String getCurrentOrg() {
        String org;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        org = preferences.getString(CURRENT_ORG, "");
        readLock.unlock();
        return org;
    }

    /**
     * Removes every key in this file, including the tokens, flags, stored locations and payment
     * response, so each getter returns its default afterwards.
     */
    public void clearAllPref() {
        preferences.edit().clear().commit();
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when parsing
     * throws; the exception is logged under the tag "SecureChatPref". The read lock is released on
     * each return path: early after a successful parse, otherwise after the try block.
     */
    public Date getPushIdentifierDate() {
        Date date;
        String str;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        str = preferences.getString(PUSH_IDENTIFIER_DATE, "");
        try {
            if (!Utility.isEmpty(str)) {
                // A new SimpleDateFormat is created on each call. The pattern must match the one
                // in setPushIdentifierDate exactly, because parse fails on strings that do not
                // follow it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                date = simpleDateFormat.parse(str);
                readLock.unlock();
                return date;
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage("SecureChatPref", e);
        }
        readLock.unlock();
        return null;
    }

    /**
     * A null date is stored as an empty string, which getPushIdentifierDate then reads back as
     * null. Formatting happens before the write lock is taken, so the lock covers only the
     * preference write.
     */
    public void setPushIdentifierDate(Date date) {
        String str = "";
        if (date != null) {
            // The trailing 'Z' is a quoted literal in the pattern, so it is written as the letter
            // Z and is not produced from a zone offset.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            str = simpleDateFormat.format(date);
        }
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(PUSH_IDENTIFIER_DATE, str).commit();
        writeLock.unlock();
    }

    /**
     * Stores under the literal key "isATAC"; isShowATAC reads false until this has been called
     * with true.
     */
    public void setShowATAC(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isATAC", value).commit();
        writeLock.unlock();
    }

    public boolean isShowATAC() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isATAC", false);
        readLock.unlock();
        return value;
    }


    /**
     * Reads false until setEULA(true) has been stored under the same resource key.
     */
    public boolean isAcceptedEULA() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean(context.getString(R.string.eula_pref_key_new), false);
        readLock.unlock();
        return value;
    }

    public void setEULA(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(context.getString(R.string.eula_pref_key_new), value).commit();
        writeLock.unlock();
    }

    /**
     * Writes the key that isNotificationSoundEnabled reads.
     */
    public void setNotificaionSoundPref(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(context.getString(R.string.notification_pref_key), value).commit();
        writeLock.unlock();
    }

    /**
     * The only boolean getter here whose default is true, so sound counts as enabled until it has
     * been turned off explicitly.
     */
    public boolean isNotificationSoundEnabled() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean(context.getString(R.string.notification_pref_key), true);
        readLock.unlock();
        return value;
    }

    /**
     * Writes the key that getLastSyncRecenttChatDate reads; that getter returns -1 until something
     * is written here.
     */
    public void setLastSyncRecentChatDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.last_sync_recent_chat_pref_key), date).commit();
        writeLock.unlock();
    }

    public long getLastSyncRecenttChatDate() {
        long date;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        date = preferences.getLong(context.getString(R.string.last_sync_recent_chat_pref_key), -1L);
        readLock.unlock();
        return date;
    }


    /**
     * Returns an empty string when no id has been stored under this resource key.
     */
    public String getJarvisUserId() {
        String jarvisUserId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        jarvisUserId = preferences.getString(context.getString(R.string.jarvis_user_id_pref_key), "");
        readLock.unlock();
        return jarvisUserId;
    }

    public void setJarvisUserId(String id) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.jarvis_user_id_pref_key), id).commit();
        writeLock.unlock();
    }

    /**
     * Writes under the resource key last_sync_recent_chat_pref_key.
     */
    public void setLastSyncJarvisApiDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.last_sync_recent_chat_pref_key), date).commit();
        writeLock.unlock();
    }

    /**
     * Reads last_sync_recent_chat_pref_key with a default of -1.
     */
    public long getLastSyncJarvisApiDate() {
        long date;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        date = preferences.getLong(context.getString(R.string.last_sync_recent_chat_pref_key), -1L);
        readLock.unlock();
        return date;
    }

    /**
     * isOnboarding reads false until this has been called with true.
     */
    public void setOnboarding(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(context.getString(R.string.onboarding_pref_key), value).commit();
        writeLock.unlock();
    }

    public boolean isOnboarding() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean(context.getString(R.string.onboarding_pref_key), false);
        readLock.unlock();
        return value;
    }

    /**
     * Reads false until setDefaultPasswordChanged(true) has been stored.
     */
    public boolean isDefaultPasswordChanged() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean result = preferences.getBoolean(context.getString(R.string.default_password_status_pref_key), false);
        readLock.unlock();
        return result;
    }

    public void setDefaultPasswordChanged(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(context.getString(R.string.default_password_status_pref_key), value).commit();
        writeLock.unlock();
    }

    /**
     * Returns an empty string when no key has been stored.
     */
    public String getSecretKey() {
        String key;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        key = preferences.getString(context.getString(R.string.secret_pref_key), "");
        readLock.unlock();
        return key;
    }

    public void setSecretKey(String key) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.secret_pref_key), key).commit();
        writeLock.unlock();
    }

    /**
     * Returns an empty string until setIp has stored an address.
     */
    public String getIp() {
        String ip;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        ip = preferences.getString(context.getString(R.string.public_ip_pref_key), "");
        readLock.unlock();
        return ip;
    }

    public void setIp(String ip) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.public_ip_pref_key), ip).commit();
        writeLock.unlock();
    }

    /**
     * Defaults to 0 when no upgrade date has been stored.
     */
    public long getUpgradeAppDate() {
        long upgradeDate;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        upgradeDate = preferences.getLong(context.getString(R.string.upgrade_app_pref_key), 0);
        readLock.unlock();
        return upgradeDate;
    }

    public void setUpgradeAppDate(long date) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(context.getString(R.string.upgrade_app_pref_key), date).commit();
        writeLock.unlock();

    }

    /**
     * Returns an empty string when no tag id has been stored.
     */
    public String getUserFieldTagId() {
        String tagId;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        tagId = preferences.getString(context.getString(R.string.user_field_tag_id_pref_key), "");
        readLock.unlock();
        return tagId;
    }

    public void setUserFieldTagId(String tagId) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(context.getString(R.string.user_field_tag_id_pref_key), tagId).commit();
        writeLock.unlock();
    }

    /**
     * Unlike the named string getters, this returns null for a missing key, so callers must check
     * for null. getPaymentResponse relies on this.
     */
    public String getValue(String key) {
        String value;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        value = preferences.getString(key, null);
        readLock.unlock();
        return value;
    }

    /**
     * Generic string setter that writes any caller-supplied key into the same file used by the
     * named accessors.
     */
    public void setValue(String key, String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString(key, value).commit();
        writeLock.unlock();
    }

    /**
     * Stores under the literal key "isUpgrade"; isUpgradeValue reads false until this has been
     * set.
     */
    public void setUpgradeValue(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isUpgrade", value).commit();
        writeLock.unlock();
    }

    public boolean isUpgradeValue() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isUpgrade", false);
        readLock.unlock();
        return value;
    }

    /**
     * Generic boolean setter; isBooleanValue reads the same key with a default of false.
     */
    public void setBooleanValue(String key, boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean(key, value).commit();
        writeLock.unlock();
    }

    public boolean isBooleanValue(String key) {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean(key, false);
        readLock.unlock();
        return value;
    }

    /**
     * Returns an empty string until a version name has been stored under the literal key
     * "appForceVersionName".
     */
    public String getAppForceUpgradeVersionName() {
        String versionName;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        versionName = preferences.getString("appForceVersionName", "");
        readLock.unlock();
        return versionName;
    }

    public void setAppForceUpgradeVersionName(String versionName) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString("appForceVersionName", versionName).commit();
        writeLock.unlock();
    }

    /**
     * Stores under the literal key "isFileSync", which isFileSync reads with a default of false.
     */
    public void setFileSync(boolean value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isFileSync", value).commit();
        writeLock.unlock();
    }

    public boolean isFileSync() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isFileSync", false);
        readLock.unlock();
        return value;
    }

    /**
     * Returns 0 for a missing key. That is the same value an explicit setLongValue(key, 0)
     * produces, so the two cases cannot be told apart.
     */
    public long getLongValue(String key) {
        long value;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        value = preferences.getLong(key, 0L);
        readLock.unlock();
        return value;
    }

    public void setLongValue(String key, long value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putLong(key, value).commit();
        writeLock.unlock();
    }

    /**
     * Returns 0 for a missing key, the same result as a stored 0.
     */
    public int getIntValue(String key) {
        int value;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        value = preferences.getInt(key, 0);
        readLock.unlock();
        return value;
    }

    public void setIntValue(String key, int value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putInt(key, value).commit();
        writeLock.unlock();
    }

    /**
     * With clearAll true the latLng argument is ignored and the list is reset to an empty JSON
     * array. Otherwise the current array is read, one entry is appended, and the whole array is
     * written back as one string. For example, a stored "[]" holds one entry after a single call.
     */
    public void storeLocation(LatLng latLng, boolean clearAll) {
        if (clearAll) {
            reentrantReadWriteLock.writeLock().lock();
            preferences.edit().putString("backgroundLocations", "[]").commit();
            reentrantReadWriteLock.writeLock().unlock();
        } else {
            // Reads through getStoredLocation, which takes no lock; the write lock is only taken
            // further down for the final write.
            JSONArray jsonArray = getStoredLocation();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", latLng.latitude);
                jsonObject.put("longitude", latLng.longitude);
                // The timestamp is the time of this call, not a time carried by latLng.
                jsonObject.put("dateTime", Calendar.getInstance().getTime());
                jsonArray.put(jsonObject);
                // If any put throws JSONException, this write is skipped and the stored array
                // stays as it was.
                ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
                writeLock.lock();
                preferences.edit().putString("backgroundLocations", jsonArray.toString()).commit();
                writeLock.unlock();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns an empty array when the key is missing, and also when the stored string cannot be
     * parsed, because the pre-built empty array is kept in that case.
     */
    public JSONArray getStoredLocation() {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(preferences.getString("backgroundLocations", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Saves the object's string form through setValue under "PAYMENT_RESPONSE", replacing any
     * earlier response.
     */
    public void savePaymentResponse(JSONObject jsonObject) {
        setValue("PAYMENT_RESPONSE", jsonObject.toString());
    }

    /**
     * Returns null if no response has been saved, because getValue defaults to null; the caller
     * has to parse the returned string again.
     */
    public String getPaymentResponse() {
        return getValue("PAYMENT_RESPONSE");
    }
}

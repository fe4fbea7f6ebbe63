/*
 * Shared static settings, plus helpers that read the user-id list stored in SynomexPref under
 * jsonArrUserId and format it as query text. Each helper builds a fresh SynomexPref from the App
 * instance's application context on every call, so it always reads the current stored value. The
 * static fields are public and mutable, and their starting values are set when the class loads.
 */
package com.synomex.model.configs;

import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONArray;

public class ConfigSetting {
    /**
     * Set once at class load: the fixed id when Utility.isCredai() is true, otherwise an empty
     * string.
     */
    static public String tagId = Utility.isCredai() ? "5a738b6bb57822d36932d4d6" : "";
    /**
     * The LinkedHashSet keeps the listed order and ignores duplicate adds.
     */
    public static LinkedHashSet<String> hideTagIdList = new LinkedHashSet<String>(Arrays.asList("5aa410fb9048cb284853327f",
            "5aa4111c9048cb2848533282", "5aa9605fc3cecd6d6891ea68", "5aa15c5f7e9139077b200368"));

    public static int chatTabType = AppConstant.ChatTabType.RECENT_WITH_GROUP;

    public static boolean isFromContactId() {
        return new SynomexPref(App.getInstance().getApplicationContext()).isBooleanValue("isFromUserIds");
    }

    /**
     * Returns an empty string when the stored value is missing or empty, or when parsing or
     * formatting throws, in which case the exception is only printed. getContactListIdForUser
     * follows the same path but uses the users formatter.
     */
    public static String getContactListIdForRecent() {
        SynomexPref preference = new SynomexPref(App.getInstance().getApplicationContext());
        String jsonArrUserId = preference.getValue("jsonArrUserId");
        String userList = "";
        try {
            if (!TextUtils.isEmpty(jsonArrUserId)) {
                userList = Utility.getInQueryFormattedWithForRecent(new JSONArray(jsonArrUserId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return userList;
    }

    public static String getContactListIdForUser() {
        SynomexPref preference = new SynomexPref(App.getInstance().getApplicationContext());
        String jsonArrUserId = preference.getValue("jsonArrUserId");
        String userList = "";
        try {
            if (!TextUtils.isEmpty(jsonArrUserId)) {
                userList = Utility.getInQueryFormattedForUsers(new JSONArray(jsonArrUserId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return userList;
    }
}

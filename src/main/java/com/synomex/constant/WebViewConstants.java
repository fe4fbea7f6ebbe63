/*
 * Gathers the names of JavaScript functions used with a WebView as string constants, in a holder
 * that cannot be instantiated.
 */
package com.synomex.constant;

public class WebViewConstants {

    private WebViewConstants() {
        //private constructor, so the class can not be instantiate
    }

    /**
     * Fields of an interface are implicitly public, static and final, so each name is a
     * compile-time constant read as JavaScriptName.X.
     */
    public interface JavaScriptName {

        /**
         * The constant's name and its value differ here, so search for the value handleLocalImage
         * when tracing where it is used.
         */
        String JS_HANDLE_DATA_DICTIONAY = "handleLocalImage";

        String JS_HANDLE_OFFLINE_DATA = "handleOfflineData";
        String JS_HANDLE_PREDICTION_DATA = "handlePredictionData";
        String JS_HANDLE_NOTIFICATION_DATA = "handleNotificationData";
        String JS_TRIGGER_MENU_CLICK = "triggerMenuClick";
        String JS_TRIGGER_SEND_CLICK = "triggerSendClick";
        String JS_TRIGGER_SEARCH_CLICK = "triggerSearchClick";
        String JS_TRIGGER_SHARE_CLICK = "triggerShareClick";
        String JS_SET_FOCUS = "setFocus";
        String JS_CLICK_ON_ADD_PREDICTION = "clickOnAddPrediction";
        String JS_HANDLE_LANGUAGE_SET = "handleLanguageSet";
        String JS_HANDLE_NOTIFICATION_COUNT_DATA = "notificationCount";
        String JS_NATIVE_WEB_BACK_NAV = "nativeWebBackNav";

        String JS_SET_PROFILE_DATA = "setProfileData";
        String JS_SET_OFFLINE_DATA = "setOfflineData";
        String JS_SET_SCREEN_HEIGHT = "setScreenHeight";
        String JS_SAVE_PROFILE_DATA = "saveProfileData";
        String JS_EDIT_USER_DETAIL = "editUserDetail";
    }
}

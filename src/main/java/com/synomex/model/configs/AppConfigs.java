/*
 * Holds one set of app-wide configuration values, such as service URLs, branding text, default tab
 * and theme, and many feature toggles, and stores them through AppConfigsDAO. Most members are
 * plain accessors. Some toggles are stored as ints and exposed as booleans that are true only when
 * the stored value is exactly 1. Others are kept as booleans directly. rowId links the object to
 * its stored row: save inserts while rowId is -1 and keeps the returned id, so later saves update
 * that row. getBaseDomainName and getDefaultIntCmdName compute their results from the stored
 * strings rather than returning them as they are.
 */
package com.synomex.model.configs;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.dao.AppConfigsDAO;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

public class AppConfigs {

    /**
     * Log tag passed to LogUtility when save throws.
     */
    private static final String TAG = AppConfigs.class.getSimpleName();
    private String orgID;
    private String authKey;
    private String appIntID;
    private String defaultOrg;
    private String searchDomain;
    private String defaultIntCmd;
    private String appLogo;
    private int defaultCustomApp;
    private int defaultTab;
    private int defaultTheme;
    private int deviceType;
    /**
     * Stored as an int. isByPassLogin treats only 1 as true, while getByPassLogin returns the raw
     * number.
     */
    private int byPassLogin;
    /**
     * These tab and app visibility flags start at 1, so each one reads as shown until a setter
     * stores a different value. Any other value, such as 0, 2 or -1, reads as hidden.
     */
    private int showTabs = 1;
    private int showApps = 1;
    private int showAppsTab = 1;
    private int showRecentTab = 1;
    private int showContactTab = 1;
    private int showFileTab = 1;
    private int showSettingsTab = 1;
    /**
     * Plain boolean toggles with fixed starting values: attachments and the action menu are shown,
     * and in-app notification is on. The map app, favourites, one-org mode and field-tag hiding
     * start off.
     */
    private boolean isOneOrgOnly = false;
    private boolean isAttachmentShow = true;
    private boolean isMapAppShow = false;
    private boolean isActionMenuShow = true;
    private boolean isShowFavourite = false;
    /**
     * Int flag read through isHtmlFileSync. Because it starts at 0, sync reads as off until a
     * setter stores 1.
     */
    private int htmlFileSync = 0;
    private boolean isHideFieldTag = false;
    /**
     * The starting value comes from Utility.isGnHearing() when each instance is constructed, not
     * from stored data. A later setEnableTermsCondition call overrides it.
     */
    private boolean isEnableTermsCondition = Utility.isGnHearing();
    private boolean isInAppNotification = true;
    /**
     * Despite the is prefix, this field and the four below it are ints. Their getters compare
     * against 1, so delete and local search start on, while chat search and message reply start
     * off.
     */
    private int isDeleteMessageFeature = 1;
    private int isFileShareFromChat = 1;
    private int isChatSearch = 0;
    private int isLocalSearch = 1;
    /**
     * Unlike its neighbours, this one is exposed only as the raw int through getIsOnlyChat, so
     * callers must do their own comparison.
     */
    private int isMessageReply = 0;
    private int isOnlyChat = 0;
    /**
     * Each of these three hide flags takes its starting value from Utility.isMyvirtoff(). The call
     * is evaluated separately for each field every time an instance is constructed.
     */
    private boolean isHideJarvis = Utility.isMyvirtoff();
    private boolean isHideSupport = Utility.isMyvirtoff();
    private boolean isHideGlobalWall = Utility.isMyvirtoff();
    private boolean isBlockContactInfo = false;
    private boolean isAudioCall = false;
    private boolean isVideoCall = false;
    private boolean isHideDeleteButton = false;
    private String restSerURL;
    private String elasticSearchUrl;
    private String socketSerURL;
    private String fileSerURL;
    private String appFileSerURL;
    private String integrationSerURL;
    private String loadControl;
    private String loadUrl;
    private String baseURL;
    private String androidBuildVersion;
    private String helpDeskURL;
    private String host;
    /**
     * -1 marks an instance that has not been inserted yet. save replaces it with the id returned
     * by AppConfigsDAO.save, and after that save calls update instead.
     */
    private long rowId = -1;
    private String orgBrandingName;
    private String emailWaterMark;
    private String passwordWaterMark;
    private String emailExample;
    private String TermsOfServiceURL;
    private String privacyPolicyURL;

    public boolean isDefaultCustomApp() {
        return true;
    }

    public String getHost() {
        return host;
    }

    /**
     * Falls back to vendor.example when host is null or empty, then lowercases the text. It
     * removes every .com occurrence, not only a trailing one: Chat.Example.COM gives chat.example,
     * a.community.com gives amunity, and the fallback comes back unchanged.
     */
    public String getBaseDomainName() {
        String hostUrl = TextUtils.isEmpty(host) ? "vendor.example" : host;
        return hostUrl.toLowerCase().replace(".com", "");
    }

    public boolean isMapAppShow() {
        return isMapAppShow;
    }

    public void setMapAppShow(boolean mapAppShow) {
        isMapAppShow = mapAppShow;
    }

    public boolean isHtmlFileSync() {
        return htmlFileSync == 1;
    }

    public void setHtmlFileSync(int htmlFileSync) {
        this.htmlFileSync = htmlFileSync;
    }

    public boolean isShowFavourite() {
        return isShowFavourite;
    }

    public void setShowFavourite(boolean showFavourite) {
        isShowFavourite = showFavourite;
    }

    public boolean isHideFieldTag() {
        return isHideFieldTag;
    }

    public void setHideFieldTag(boolean hideFieldTag) {
        isHideFieldTag = hideFieldTag;
    }

    public boolean isAttachmentShow() {
        return isAttachmentShow;
    }

    public void setAttachmentShow(boolean attachmentShow) {
        isAttachmentShow = attachmentShow;
    }

    public boolean isActionMenuShow() {
        return isActionMenuShow;
    }

    public void setActionMenuShow(boolean actionMenuShow) {
        isActionMenuShow = actionMenuShow;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getSearchDomain() {
        return searchDomain;
    }

    public void setSearchDomain(String searchDomain) {
        this.searchDomain = searchDomain;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public String getTermsOfServiceURL() {
        return TermsOfServiceURL;
    }

    public void setTermsOfServiceURL(String termsOfServiceURL) {
        TermsOfServiceURL = termsOfServiceURL;
    }

    public String getDefaultOrg() {
        return defaultOrg;
    }

    public void setDefaultOrg(String defaultOrg) {
        this.defaultOrg = defaultOrg;
    }

    public String getLoadControl() {
        return loadControl;
    }

    public void setLoadControl(String loadControl) {
        this.loadControl = loadControl;
    }


    public int getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    public int getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(int defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Only a stored 1 bypasses login. Any other value, including the default 0, returns false.
     */
    public boolean isByPassLogin() {
        return byPassLogin == 1;
    }

    public void setByPassLogin(int byPassLogin) {
        this.byPassLogin = byPassLogin;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getRestSerURL() {
        return restSerURL;
    }

    public void setRestSerURL(String restSerURL) {
        this.restSerURL = restSerURL;
    }

    public String getSocketSerURL() {
        return socketSerURL;
    }

    public void setSocketSerURL(String socketSerURL) {
        this.socketSerURL = socketSerURL;
    }

    public String getFileSerURL() {
        return fileSerURL;
    }

    public String getAppFileSerURL() {
        return appFileSerURL;
    }

    public void setAppFileSerURL(String appFileSerURL) {
        this.appFileSerURL = appFileSerURL;
    }

    public void setFileSerURL(String fileSerURL) {
        this.fileSerURL = fileSerURL;
    }


    public String getIntegrationSerURL() {
        return integrationSerURL;
    }

    public void setIntegrationSerURL(String integrationSerURL) {
        this.integrationSerURL = integrationSerURL;
    }

    public String getHelpDeskURL() {
        return helpDeskURL;
    }

    public void setHelpDeskURL(String helpDeskURL) {
        this.helpDeskURL = helpDeskURL;
    }

    /**
     * Returns the stored number unchanged, so values other than 0 and 1 can be seen here even
     * though isByPassLogin reports them as false.
     */
    public int getByPassLogin() {
        return byPassLogin;
    }

    public String getAndroidBuildVersion() {
        return androidBuildVersion;
    }

    public void setAndroidBuildVersion(String androidBuildVersion) {
        this.androidBuildVersion = androidBuildVersion;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getElasticSearchUrl() {
        return elasticSearchUrl;
    }

    public void setElasticSearchUrl(String elasticSearchUrl) {
        this.elasticSearchUrl = elasticSearchUrl;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    /**
     * Stored 1 by default, so this returns true on a fresh instance until setShowTabs stores
     * another value.
     */
    public boolean isShowTabs() {
        return showTabs == 1;
    }

    public void setShowTabs(int showTabs) {
        this.showTabs = showTabs;
    }

    public boolean isShowApps() {
        return showApps == 1;
    }

    public void setShowApps(int showApps) {
        this.showApps = showApps;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }


    public void setDefaultCustomApp(int defaultCustomApp) {
        this.defaultCustomApp = defaultCustomApp;
    }

    public String getAppIntID() {
        return appIntID;
    }

    public void setAppIntID(String appIntID) {
        this.appIntID = appIntID;
    }

    public String getDefaultIntCmd() {
        return defaultIntCmd;
    }

    /**
     * Strips exactly one leading slash and turns null into an empty string. For example, /weather
     * gives weather, //weather gives /weather, and weather is returned unchanged.
     */
    public String getDefaultIntCmdName() {
        String name = defaultIntCmd;
        if (defaultIntCmd != null) {
            if (defaultIntCmd.startsWith("/")) {
                name = defaultIntCmd.substring(1 );
            }
        } else
            name = "";
        return name;
    }

    public void setDefaultIntCmd(String defaultIntCmd) {
        this.defaultIntCmd = defaultIntCmd;
    }

    public boolean isOneOrgOnly() {
        return isOneOrgOnly;
    }

    public void setOneOrgOnly(boolean oneOrgOnly) {
        isOneOrgOnly = oneOrgOnly;
    }

    /**
     * Chooses insert or update based on rowId, and builds the DAO around this instance. Any
     * exception is logged and swallowed, so the caller gets no failure signal. If the first insert
     * fails, rowId stays -1 and the next call tries the insert again.
     */
    public void save(Context context) {
        try {
            AppConfigsDAO appConfigsDAO = new AppConfigsDAO(context, this);

            // Same as rowId == -1, meaning the object has not been stored yet.
            if (!( rowId != -1 )) {
                // Keeping the returned id is what turns the next save into an update instead of a
                // second insert.
                rowId = appConfigsDAO.save();
            } else {
                // Reached for any rowId other than -1, including an id given through setRowId,
                // which is taken as it is.
                appConfigsDAO.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public boolean isShowAppsTab() {
        return showAppsTab == 1;
    }

    public void setShowAppsTab(int showAppsTab) {
        this.showAppsTab = showAppsTab;
    }

    public boolean isShowRecentTab() {
        return showRecentTab == 1;
    }

    public void setShowRecentTab(int showRecentTab) {
        this.showRecentTab = showRecentTab;
    }

    public boolean isShowContactTab() {
        return showContactTab == 1;
    }

    public void setShowContactTab(int showContactTab) {
        this.showContactTab = showContactTab;
    }

    public boolean isShowFileTab() {
        return showFileTab == 1;
    }

    public void setShowFileTab(int showFileTab) {
        this.showFileTab = showFileTab;
    }

    public boolean isShowSettingsTab() {
        return showSettingsTab == 1;
    }

    public void setShowSettingsTab(int showSettingsTab) {
        this.showSettingsTab = showSettingsTab;
    }

    public String getOrgBrandingName() {
        return orgBrandingName;
    }

    public void setOrgBrandingName(String orgBrandingName) {
        this.orgBrandingName = orgBrandingName;
    }

    public String getEmailWaterMark() {
        return emailWaterMark;
    }

    public void setEmailWaterMark(String emailWaterMark) {
        this.emailWaterMark = emailWaterMark;
    }

    public String getPasswordWaterMark() {
        return passwordWaterMark;
    }

    public void setPasswordWaterMark(String passwordWaterMark) {
        this.passwordWaterMark = passwordWaterMark;
    }

    public String getEmailExample() {
        return emailExample;
    }

    public void setEmailExample(String emailExample) {
        this.emailExample = emailExample;
    }

    /**
     * Starts true, so in-app notification is on unless a setter turns it off.
     */
    public boolean isInAppNotification() {
        return isInAppNotification;
    }

    public void setInAppNotification(boolean inAppNotification) {
        isInAppNotification = inAppNotification;
    }

    public boolean isEnableTermsCondition() {
        return isEnableTermsCondition;
    }

    public void setEnableTermsCondition(boolean enableTermsCondition) {
        isEnableTermsCondition = enableTermsCondition;
    }

    /**
     * The field starts at 1, so delete reads as on for a fresh instance.
     */
    public boolean isDeleteMessageFeature() {
        return isDeleteMessageFeature == 1;
    }

    public void setDeleteMessageFeature(int deleteMessageFeature) {
        this.isDeleteMessageFeature = deleteMessageFeature;
    }

    public boolean isFileShareFromChat() {
        return isFileShareFromChat == 1;
    }

    public void setIsFileShareFromChat(int isFileShareFromChat) {
        this.isFileShareFromChat = isFileShareFromChat;
    }

    /**
     * The field starts at 0, so chat search stays off until setIsChatSearch stores 1.
     */
    public boolean isChatSearch() {
        return isChatSearch == 1;
    }

    public void setIsChatSearch(int isChatSearch) {
        this.isChatSearch = isChatSearch;
    }

    public boolean isLocalSearch() {
        return isLocalSearch == 1;
    }

    public void setIsLocalSearch(int isLocalSearch) {
        this.isLocalSearch = isLocalSearch;
    }

    public boolean isMessageReply() {
        return isMessageReply == 1;
    }

    public void setIsMessageReply(int isMessageReply) {
        this.isMessageReply = isMessageReply;
    }

    /**
     * Returns the raw int, which starts at 0. Callers decide which values mean chat-only.
     */
    public int getIsOnlyChat() {
        return isOnlyChat;
    }

    public void setIsOnlyChat(int isOnlyChat) {
        this.isOnlyChat = isOnlyChat;
    }

    public boolean isHideJarvis() {
        return isHideJarvis;
    }

    public void setHideJarvis(boolean hideJarvis) {
        isHideJarvis = hideJarvis;
    }

    public boolean isHideSupport() {
        return isHideSupport;
    }

    public void setHideSupport(boolean hideSupport) {
        isHideSupport = hideSupport;
    }

    public boolean isHideGlobalWall() {
        return isHideGlobalWall;
    }

    public void setHideGlobalWall(boolean hideGlobalWall) {
        isHideGlobalWall = hideGlobalWall;
    }

    public boolean isBlockContactInfo() {
        return isBlockContactInfo;
    }

    public void setBlockContactInfo(boolean blockContactInfo) {
        isBlockContactInfo = blockContactInfo;
    }

    /**
     * Audio and video calls both start false and turn on only through their setters.
     */
    public boolean isAudioCall() {
        return isAudioCall;
    }

    public void setAudioCall(boolean audioCall) {
        isAudioCall = audioCall;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setVideoCall(boolean videoCall) {
        isVideoCall = videoCall;
    }

    public boolean isHideDeleteButton() {
        return isHideDeleteButton;
    }

    public void setHideDeleteButton(boolean hideDeleteButton) {
        isHideDeleteButton = hideDeleteButton;
    }
}

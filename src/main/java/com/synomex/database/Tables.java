/*
 * Gathers the string names of tables, views and columns, the path segments of content URIs, and a
 * few SQL selection strings, so that queries and provider calls elsewhere can refer to them
 * through constants. Column names sit in nested interfaces. A companion static class carries the
 * URIs: most implement their interface, but the InstallBaseList, LiveTracking and Bazaar holders
 * implement nothing and carry only a URI. Each URI field is computed once, when the class or
 * interface holding it is initialized, by passing one PATH_ constant to getContentUri. That method
 * appends the constant as a single segment to SynomexContentProvider.CONTENT_URI. UserTableModel's
 * selection strings hard-code the User, GroupMember and Groups tables and their columns, so their
 * ? placeholders must be bound in left-to-right order.
 */
package com.synomex.database;

import android.net.Uri;

/**
 * Table, view and column names, plus content URIs built under SynomexContentProvider.CONTENT_URI.
 * Most column sets are package-private interfaces, each paired with a public class that implements
 * it and adds one or more URIs.
 */
public class Tables {
    /**
     * The vnd.android.cursor.dir/ prefix is the Android MIME convention for a result of any number
     * of rows. The field is package-private, and nothing in this class reads it.
     */
    static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.iosched.block";
    /**
     * Each PATH_ value is one URI path segment given to getContentUri. No two of the values below
     * are equal, so every URI built from them is distinct. Several segments name a query rather
     * than a table, such as GetMessageByID or getUnreadMessageCount. A segment also need not match
     * the TABLE_NAME it is paired with.
     */
    public static String PATH_AUTHENTICATE_USER = "AuthenticateUser";
    public static String PATH_INTEGRATION_COMMAND_PARAMETER = "IntegrationCommandParameter";
    public static String PATH_INTEGRATION_COMMAND = "IntegrationCommand";
    public static String PATH_INTEGRATION = "Integration";
    public static String PATH_GROUP_MEMBER_TABLE = "GroupMember";
    public static String PATH_GET_GROUP_MEMBER_DETAILS_TABLE = "GetGroupMemberDetails";
    public static String PATH_GET_UNGROUP_MEMBERS_TABLE = "GetUngroupMembers";
    public static String PATH_GROUP_ACTIVTY_TABLE = "GroupActivity";
    /**
     * The segment is Group, while the paired table is named Groups (Group.TABLE_NAME). Code that
     * maps a path to a table name therefore cannot assume the two strings are equal.
     */
    public static String PATH_GROUP_TABLE = "Group";
    public static String PATH_CHAT_MESSAGE_TEXT_TABLE = "ChatMessageText";
    public static String PATH_CHAT_MESSAGE_FILE_TABLE = "ChatMessageFile";
    public static String PATH_CHAT_MESSAGE_TABLE = "ChatMessage";
    public static String PATH_MESSAGE_TABLE_UNDELIVERED_MESSAGE = "MessagesTableUndeliveredMessage";
    public static String PATH_MESSAGE_TABLE_GET_LAST_MESSAGE = "MessagesTableGetLastMessage";
    public static String PATH_MESSAGE_TABLE_MESSAGE_BY_ID = "GetMessageByID";
    public static String PATH_MESSAGE_TABLE_MESSAGE_COUNT = "MessageCount";
    /**
     * These two segments back ChatMessageTableModel.CONTENT_URI_JOIN and
     * CONTENT_URI_MEDIA_MESSAGES respectively, not the plain ChatMessage URI.
     */
    public static String PATH_CHAT_MESSAGE_TABLE_RAW_QUERY = "ChatMessageRawQuery";
    public static String PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY = "ChatMediaMessageRawQuery";
    public static String PATH_RECENT_MESSAGE_DETAILS_TABLE = "RecentChatMessageDetails";
    /**
     * IsAvailable carries no table prefix, unlike its neighbours. In this class it is used only
     * for RecentMessageTableModel.CONTENT_URI_IS_AVAILBLE.
     */
    public static String PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE = "IsAvailable";
    public static String PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY = "RecentChatMessageDetailsRawQuery";
    public static String PATH_RECENT_MESSAGE_GET_UNREAD_COUNT = "getUnreadMessageCount";
    public static String PATH_RECENT_MESSAGE_GET_UNREAD_COUNT_V2 = "getUnreadMessageCountV2";
    public static String PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL = "RecentChatMessageDetailsAll";
    public static String PATH_CONTACT_TABLE = "Contact";
    public static String PATH_USER_BY_FIELD_TAG_TABLE = "UserByFieldTag";
    public static String PATH_USER_TABLE = "User";
    public static String PATH_USER_TABLE_WITH_UNIQUE_ADRESS_BOOK_ID = "UserWithUniqueAdressBookId";
    public static String PATH_USER_TABLE_GET_VALID_USER_LIST = "GetValidUserList";
    public static String PATH_ORGNAZATION_TABLE = "Organization";
    public static String PATH_CHAT_BG = "ChatBG";
    public static String PATH_EMOJI = "Emoji";
    public static String PATH_POST_COMMENT = "PostComment";
    public static String PATH_REACTION = "Reaction";
    public static String PATH_REACTION_DETAILS = "ReactionDetails";
    public static String PATH_REACTION_USER_DETAILS = "ReactionUserDetails";
    public static String PATH_USER_FIELD_TAG = "UserFieldTag";
    public static String PATH_ORG_FIELD_TAG = "OrgFieldTag";
    public static String PATH_ORG_USER_FIELD_TAG = "OrgUserFieldTag";
    public static String PATH_USER_FILED_TAG_JOIN = "UserFieldTagJoin";
    public static String PATH_SEARCH_HISTORY = "SearchHistory";
    public static String PATH_TOOLBAR_MENU = "ToolbarMenu";
    public static String PATH_NOTIFICATION_SETTINGS = "NotificationSettings";
    public static String PATH_USER_CONFIG_TABLE = "UserConfig";
    public static String PATH_APP_CONFIGS_TABLE = "AppConfigs";
    public static String PATH_INTEG_FILTER_TABLE = "IntegrationFilter";
    public static String PATH_APP_OFFLINE_DATA = "AppOfflineData";
    public static String PATH_APP_MEDIA_DETAILS = "AppMediaDetails";
    public static String PATH_INSTALL_BASE_LIST = "InstallBaseList";
    public static String PATH_BAZZAR_TABLE = "Bazaar";
    public static String PATH_LIVETRACKING_TABLE = "LiveTracking";
    public static String PATH_VOHRA_PREDICTION_DETAILS = "VPredictionDetails";

    private static Uri getContentUri(String str) {
        return SynomexContentProvider.CONTENT_URI.buildUpon().appendPath(str).build();
    }

    /**
     * Column names of the AppConfigs table. The interface is package-private, so code outside
     * com.synomex.database reaches these names through AppConfigsTable, which implements it. The
     * explicit public static final modifiers add nothing, because every interface field is
     * implicitly public, static and final.
     */
    interface AppConfigs {
        public static final String COLUMN_DEFAULT_INTEGRATION_COMMAND = "defIntCmd";
        public static final String COLUMN_APP_INTEGRATION_ID = "appIntID";
        public static final String COLUMN_INTEGRATIONS_DOMAIN = "integrationDomain";
        public static final String COLUMN_ELASTIC_SEARCH_URL = "elasticSearchUrl";
        public static final String COLUMN_ORG_ID = "orgID";
        public static final String COLUMN_APP_BRANDING_NAME = "appBrandingName";
        public static final String COLUMN_APP_LOGO = "appLogo";
        public static final String COLUMN_SOCKET_HOST = "socketHost";
        public static final String COLUMN_HELP_CENTRE_URL = "helpCenterURL";
        public static final String COLUMN_REST_SERVER_DOMAIN = "restServerDomain";
        public static final String COLUMN_SHOW_APPS_TAB = "showAppsTab";
        public static final String COLUMN_SHOW_RECENT_TAB = "showRecentTab";
        public static final String COLUMN_SHOW_FILE_TAB = "showFileTab";
        public static final String COLUMN_SHOW_SETTING_TAB = "showSettingTab";
        public static final String COLUMN_SHOW_CONTACT_TAB = "showContactTab";
        public static final String COLUMN_DEFAULT_ORG = "defaultOrg";
        public static final String COLUMN_DELETE_MESSAGE_FEATURE = "deleteMessageFeature";
        public static final String COLUMN_EMAIL_EXAMPLE = "emailExample";
        public static final String COLUMN_ANDROID_BUILD_VERSION = "androidBuildVersion";
        public static final String COLUMN_BYPASS_LOGIN = "byPassLogin";
        public static final String COLUMN_HOST = "host";


        public static final String COLUMN_DEFAULT_CUSTOM_APP = "defCustApp";

        /**
         * _id is the row id column name that Android's CursorAdapter requires. Every COLUMN_ID in
         * this class holds this same value.
         */
        public static final String COLUMN_ID = "_id";

        /**
         * Here the table name and the URI segment are the same string; that does not hold for
         * every table (compare Group, whose table is Groups).
         */
        public static final String TABLE_NAME = "AppConfigs";


        /**
         * loadControl is also declared by UserConfig. The two constants are separate, so renaming
         * one leaves the other unchanged.
         */
        public static final String COLUMN_LOAD_CONTROL = "loadControl";
        public static final String COLUMN_LOAD_URL = "loadUrl";
        public static final String COLUMN_PRIVACY_POLICY_URL = "privacyPolicyURL";
        public static final String COLUMN_TERMS_OF_SERVICE_URL = "TermsOfServiceURL";
        public static final String COLUMN_FILES_HOST = "fileHost";
        public static final String COLUMN_APP_FILES_HOST = "appFileHost";
        public static final String COLUMN_EMAIL_WATER_MARK = "emailWaterMark";
        public static final String COLUMN_PASSWORD_WATER_MARK = "passwordWaterMark";
        public static final String COLUMN_SEARCH_DOMAIN = "searchDomain";
        public static final String COLUMN_HTML_SYNC = "htmlSync";
        public static final String COLUMN_BASE_URL = "baseURL";
        public static final String COLUMN_AUTH_KEY = "authKey";
        public static final String COLUMN_SHOW_APPS = "showApps";
        public static final String COLUMN_SHOW_TABS = "showTabs";
        public static final String COLUMN_DEFAULT_THEME = "defaultTheme";
        public static final String COLUMN_DEFAULT_TAB = "defaultTab";
        public static final String COLUMN_DEVICE_TYPE = "deviceType";
    }

    /**
     * Column names for filter criteria stored per auth user and integration, paired with
     * IntegrationFilterTable. Its organisation column is organizationID, a different string from
     * the orgID used by AppConfigs and UserConfig. A query across these tables must take each
     * column from its own interface.
     */
    interface IntegrationFilter {

        public static final String COLUMN_ORG_ID = "organizationID";
        public static final String COLUMN_AUTH_USER_ID = "authUserId";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_FILTER_CRITERIA = "filterCriteria";
        public static final String COLUMN_INTEGRATION_ID = "integrationId";

        public static final String TABLE_NAME = "IntegrationFilter";

    }

    /**
     * Fields written without modifiers are constants just like the explicitly marked ones in
     * AppConfigs, since interface fields take public static final implicitly.
     */
    interface UserConfig {
        String COLUMN_SELECTED_TAB = "selectedTab";
        String COLUMN_SELECTED_THEME = "selectedTheme";
        String COLUMN_LOAD_CONTROL = "loadControl";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_USER_ID = "userID";

        public static final String COLUMN_ID = "_id";

        public static final String TABLE_NAME = "UserConfig";
    }

    /**
     * Column names for media rows, paired with AppMediaDetailsTable. offlineDataID is the same
     * column name string used by AppOfflineData.COLUMN_OFFLINE_DATA_ID and
     * Bazaar.COLUMN_OFFLINE_DATA_ID.
     */
    interface AppMediaDetails {
        public static final String COLUMN_MEDIA_ID = "mediaID";
        public static final String COLUMN_IMAGE_TYPE = "imageType";
        public static final String COLUMN_IMAGE_CAPTION = "imageCaption";
        public static final String COLUMN_UPLOAD_STATUS = "uploadStatus";
        public static final String COLUMN_UPLOAD_DATE = "uploadDate";
        public static final String COLUMN_INSTRUCATION_NUMBER = "instructionNumber";
        public static final String COLUMN_S3FILE_PATH = "s3FilePath";
        public static final String COLUMN_FILE_NAME = "fileName";
        public static final String COLUMN_ID = "_id";

        public static final String COLUMN_OFFLINE_DATA_ID = "offlineDataID";
        public static final String COLUMN_FILE_SIZE_BYTES = "fileSizeBytes";

        public static final String TABLE_NAME = "AppMediaDetails";

    }

    /**
     * Column names of the AppOfflineData table, paired with AppOfflineDataTable. Its URI uses the
     * AppOfflineData segment, which is the same string as TABLE_NAME.
     */
    interface AppOfflineData {
        public static final String COLUMN_INT_ID = "intID";
        public static final String COLUMN_OFFLINE_DATA_ID = "offlineDataID";
        public static final String COLUMN_OFFLINE_ACTION = "offlineAction";
        public static final String COLUMN_SEND_DATE = "sendDate";
        public static final String COLUMN_CREATED_DATE = "createdDate";
        public static final String COLUMN_OFFLINE_DATA = "offlineData";

        public static final String COLUMN_ID = "_id";

        public static final String TABLE_NAME = "AppOfflineData";

    }

    /**
     * This interface is public, and callers must use it directly, because
     * InstallBaseListTableModel holds only the URI and does not implement it. Apart from
     * COLUMN_ID, its constants carry no COLUMN_ prefix. Several ids have a separate *Name column
     * next to them, for example customerId and customerIdName.
     */
    public interface InstallBaseList {
        String COLUMN_ID = "_id";
        String NAME = "name";
        String DATA_OBJECT = "dataObject";
        String CUSTOMER_ID = "customerId";
        String CUSTOMER_ID_NAME = "customerIdName";
        String SERIAL_ID = "serialId";
        String UPDATED_SERIAL_ID = "updatedSerialId";
        String DESCRIPTION = "description";
        String CARE_AREA_ID = "careAreaId";
        String CARE_AREA_ID_NAME = "careAreaIdName";
        String END_USER_ID = "endUserId";
        String END_USER_ID_NAME = "endUserIdName";
        String AGENCY_ID = "agencyId";
        String AGENCY_ID_NAME = "agencyIdName";
        String VENDOR_WARRANTY_EXPIRTY_DATE = "vendorWarrantyExpiryDate";
        String CUSTOMER_WARRANTY_EXPIRY_DATE = "customerWarrantyExpiryDate";
        String LOCATION = "location";

        String TABLE_NAME = "InstallBaseList";
    }

    /**
     * Holds the URI for the VPredictionDetails segment and inherits its column names from the
     * interface declared just below. Java lets a nested type be named before its declaration
     * within the same class body.
     */
    public static class VohraPredictionDetailsTable implements VohraPredictionDetails {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_VOHRA_PREDICTION_DETAILS);
    }

    /**
     * The table name and the path segment share the string VPredictionDetails. The JSON column's
     * stored name, PredictionDetailsJson, begins with a capital letter, unlike its neighbours.
     */
    interface VohraPredictionDetails {
        String COLUMN_ID = "_id";

        String COLUMN_ORG_ID = "organizationID";
        String COLUMN_USER_ID = "userID";
        String COLUMN_GENDER = "gender";
        String COLUMN_AGE = "age";
        String COLUMN_WOUND_LOCATION = "woundLocation";
        String COLUMN_WOUND_NAME = "woundName";
        String COLUMN_DIABETES = "diabetes";
        String COLUMN_STATUS = "status";
        String COLUMN_APPID = "appID";
        String COLUMN_PREDICTION_DETAILS_JSON = "PredictionDetailsJson";

        String TABLE_NAME = "VPredictionDetails";
    }

    /**
     * Column names for toolbar menu entries. ToolbarMenuId is a column separate from the _id row
     * id, and sort is a column name that Integration also uses.
     */
    interface ToolbarMenu {

        String COLUMN_ID = "_id";
        String COLUMN_NAME = "name";
        String COLUMN_LABEL = "label";
        String COLUMN_ICON = "icon";
        String COLUMN_TOOLBAR_MENU_ID = "ToolbarMenuId";
        String COLUMN_REDIRECT_APP_FUNCTION = "redirectAppFunction";
        String COLUMN_NATIV_APP_FUNCTION = "nativAppFunction";
        String COLUMN_INTEGRATION_ID = "integrationID";
        String COLUMN_SORT = "sort";
        String COLUMN_CREATED_ON = "createdOn";
        String COLUMN_UPDATED_ON = "updatedOn";

        String TABLE_NAME = "ToolbarMenu";
    }

    /**
     * Column names for saved searches: the search text and a score column, paired with
     * SearchHistoryTable.
     */
    interface SearchHistory {

        String COLUMN_ID = "_id";
        String COLUMN_SEARCH_TEXT = "searchText";
        String COLUMN_SEARCH_KEY_SCORE = "searchKeyScore";


        String TABLE_NAME = "SearchHistory";
    }

    /**
     * Implements both UserFieldTag and OrgFieldTag to hold the join URI. Both interfaces declare
     * COLUMN_ID, COLUMN_TAG_ID and TABLE_NAME, so a reference such as
     * UserFieldTagJoinTable.COLUMN_TAG_ID is ambiguous and does not compile; take those names from
     * the interface itself. Names declared on only one side, such as COLUMN_VALUE or
     * COLUMN_FIELD_TYPE, resolve through this class. Both sides store the tag column as tagId.
     */
    public static class UserFieldTagJoinTable implements UserFieldTag, OrgFieldTag {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_USER_FILED_TAG_JOIN);
    }

    /**
     * Column names for notification preferences, keyed by userID and orgID.
     */
    interface NotificationSettings {
        String COLUMN_ID = "_id";
        String COLUMN_USER_ID = "userID";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_NOTIFICATIONS = "notifications";
        String COLUMN_SNOOZE = "snooze";
        String COLUMN_EMAIL_DIGEST = "emailDigest";
        String COLUMN_PUSH_SETTING = "pushSetting";
        String COLUMN_DESKTOP_SETTING = "desktopSetting";
        String COLUMN_EMAIL_SETTING = "emailSetting";
        String COLUMN_REPLY_TIME = "replyTime";
        String COLUMN_DIGEST_INTERVAL = "digestInterval";
        /**
         * The per-user and per-group columns store the plural Settings (pushSettingsUsers), while
         * the three base columns store Setting (pushSetting). Raw SQL must use the stored strings,
         * not the constant names.
         */
        String COLUMN_PUSH_SETTING_USERS = "pushSettingsUsers";
        String COLUMN_DESKTOP_SETTING_USERS = "desktopSettingsUsers";
        String COLUMN_EMAIL_SETTING_USERS = "emailSettingsUsers";
        String COLUMN_PUSH_SETTING_GROUPS = "pushSettingsGroups";
        String COLUMN_DESKTOP_SETTING_GROUPS = "desktopSettingsGroups";
        String COLUMN_EMAIL_SETTING_GROUPS = "emailSettingsGroups";
        String COLUMN_EMAIL_REPLY = "emailReply";


        String TABLE_NAME = "NotificationSettings";
    }

    /**
     * Each *Table class from here down to AppMediaDetailsTable adds only one CONTENT_URI to its
     * interface. That URI is built once, when the class is first initialized.
     */
    public static class NotificationSettingsTable implements NotificationSettings {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_NOTIFICATION_SETTINGS);
    }

    public static class ToolbarMenuTable implements ToolbarMenu {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_TOOLBAR_MENU);
    }


    public static class SearchHistoryTable implements SearchHistory {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_SEARCH_HISTORY);
    }

    public static class IntegrationFilterTable implements IntegrationFilter {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_INTEG_FILTER_TABLE);
    }

    public static class AppConfigsTable implements AppConfigs {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_APP_CONFIGS_TABLE);
    }

    public static class UserConfigTable implements UserConfig {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_USER_CONFIG_TABLE);
    }

    public static class AppOfflineDataTable implements AppOfflineData {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_APP_OFFLINE_DATA);
    }

    public static class AppMediaDetailsTable implements AppMediaDetails {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_APP_MEDIA_DETAILS);
    }

    /**
     * Unlike the classes above, this one implements no column interface, so
     * InstallBaseListTableModel.COLUMN_ID does not exist. Columns come from the public
     * InstallBaseList interface.
     */
    public static class InstallBaseListTableModel {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_INSTALL_BASE_LIST);
    }


    /**
     * Column names for per-user tag values. tagId is the same column name that OrgFieldTag uses,
     * and userID is written with a capital D, unlike User's userId.
     */
    interface UserFieldTag {

        String COLUMN_ID = "_id";
        String COLUMN_TAG_ID = "tagId";
        String COLUMN_USER_ID = "userID";
        String COLUMN_IS_ADDED = "isAdded";
        String COLUMN_VALUE = "value";

        String TABLE_NAME = "UserFieldTag";
    }

    /**
     * Column names for tags defined per organisation. COLUMN_CREATED_ON stores the column name
     * createdAt, the same string as Group.COLUMN_GROUP_CREATED_AT.
     */
    interface OrgFieldTag {

        String COLUMN_ID = "_id";
        String COLUMN_TAG_ID = "tagId";
        String COLUMN_ORGANIZATION_ID = "organizationId";
        String COLUMN_IS_PUBLIC = "isPublic";
        String COLUMN_IS_APPLIED_TO_ALL = "isAppliedToAll";
        String COLUMN_NAME = "name";
        String COLUMN_FIELD_TYPE = "fieldType";
        String COLUMN_TYPE = "type";
        String COLUMN_CREATED_ON = "createdAt";
        String COLUMN_CREATED_BY = "createdBy";

        String TABLE_NAME = "OrgFieldTag";
    }

    public static class UserFieldTagTable implements UserFieldTag {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_USER_FIELD_TAG);
    }

    /**
     * Holds two URIs: one for the OrgFieldTag segment and one for OrgUserFieldTag. Both share
     * OrgFieldTag's column names through this class.
     */
    public static class OrgFieldTagTable implements OrgFieldTag {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_ORG_FIELD_TAG);
        public static Uri CONTENT_URI_ORG_USER_FIELD = Tables.getContentUri(Tables.PATH_ORG_USER_FIELD_TAG);
    }

    /**
     * Column names for emoji rows: a name, a category and a shortcode, plus the _id row id.
     */
    interface Emoji {

        String COLUMN_ID = "_id";
        String COLUMN_EMOJI_NAME = "emojiName";
        String COLUMN_CATEGORY = "category";
        String COLUMN_SHORTCODE = "shortcode";

        String TABLE_NAME = "Emoji";
    }

    /**
     * Column names for comments on a message: userID, messageID, a separate commentID, the comment
     * text and creationTime.
     */
    interface PostComment {
        String COLUMN_ID = "_id";
        String COLUMN_USER_ID = "userID";
        String COLUMN_MESSAGE_ID = "messageID";
        String COLUMN_COMMENT_ID = "commentID";
        String COLUMN_COMMENT = "comment";
        String COLUMN_CREATION_TIME = "creationTime";


        String TABLE_NAME = "PostComment";
    }

    /**
     * Column names tying a reactionID to a userID.
     */
    interface ReactionDetails {
        String COLUMN_ID = "_id";
        String COLUMN_REACTION_ID = "reactionID";
        String COLUMN_USER_ID = "userID";

        String TABLE_NAME = "ReactionDetails";
    }

    /**
     * Column names for reactions on a message. COLUMN_MESSSAGE_ID is the constant to use here, and
     * it stores messageID; count and displayOrder are plain columns.
     */
    interface Reaction {
        String COLUMN_ID = "_id";
        String COLUMN_MESSSAGE_ID = "messageID";
        String COLUMN_REACTION = "reaction";
        String COLUMN_COUNT = "count";
        String COLUMN_DISPLAY_ORDER = "displayOrder";

        String TABLE_NAME = "Reaction";
    }

    /**
     * Column names for chat background images stored per chatId and orgID.
     */
    interface ChatBG {
        String COLUMN_ID = "_id";
        String COLUMN_CHAT_ID = "chatId";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_CHAT_BG_IMAGE = "chatBGImage";

        String TABLE_NAME = "ChatBG";
    }

    /**
     * This interface has no paired class and no URI. Because it is package-private and nothing
     * public implements it, code outside the package cannot reach these names at all.
     */
    interface OrganizationContact {
        String COLUMN_ID = "_id";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_USER_ID = "userId";


        String TABLE_NAME = "OrganizationContact";
    }

    /**
     * Column names of the Organization table, paired with OrgnaizationTable.
     */
    interface Organization {
        String COLUMN_ID = "_id";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_NAME = "name";
        String COLUMN_STATUS = "status";
        String COLUMN_ADMIN = "admin";
        String COLUMN_TYPE = "type";
        String COLUMN_SUB_DOMAIN = "subDomain";
        String COLUMN_IS_DELETE = "isDelete";
        /**
         * Despite its Java name, this constant stores the column name logoChangeDate.
         */
        String COLUMN_UPDATE_ON = "logoChangeDate";
        String COLUMN_DESCRIPTION = "description";
        String COLUMN_LOGO_IMAGE = "logoImage";
        String COLUMN_LOGO_THUMBNAIL = "logoThumnail";


        String TABLE_NAME = "Organization";
    }

    public static class ChatBGTable implements ChatBG {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CHAT_BG);
    }

    /**
     * Pairs the Organization columns with the URI for the Organization segment.
     */
    public static class OrgnaizationTable implements Organization {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_ORGNAZATION_TABLE);
    }

    public static class ReactionTable implements Reaction {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_REACTION);
    }

    /**
     * Holds two URIs, for the ReactionDetails and ReactionUserDetails segments, both sharing
     * ReactionDetails' column names.
     */
    public static class ReactionDetailsTable implements ReactionDetails {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_REACTION_DETAILS);
        public static Uri CONTENT_URI_USER_DETAILS = Tables.getContentUri(Tables.PATH_REACTION_USER_DETAILS);
    }

    public static class PostCommentTable implements PostComment {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_POST_COMMENT);
    }


    public static class EmojiTable implements Emoji {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_EMOJI);
    }

    /**
     * Java allows the interface named here to be declared just below; this class adds only the
     * GroupActivity URI.
     */
    public static class GroupActivityTableModel implements GroupActivity {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_GROUP_ACTIVTY_TABLE);
    }

    interface GroupActivity {

        String COLUMN_ID = "_id";
        /**
         * The message id of a group activity is stored as activityMessageID, not the messageId
         * used by other tables.
         */
        String COLUMN_MESSAGE_ID = "activityMessageID";
        String COLUMN_ACTIVITY_TYPE = "activityType";
        String COLUMN_AFFECTED_USER_ID = "affectedUserID";
        String COLUMN_SENDER_ID = "senderUserId";
        String COLUMN_SENDER_NAME = "senderUserName";
        String COLUMN_SENDER_PHONE = "senderPhone";

        String TABLE_NAME = "GroupActivity";
    }

    /**
     * Declares its own CONTENT_URI even though GroupMember declares one from the same path. The
     * class field hides the interface field, so GroupMemberTableModel.CONTENT_URI reads this one,
     * and the two hold equal URIs. The other two URIs reach the GetGroupMemberDetails and
     * GetUngroupMembers segments.
     */
    public static class GroupMemberTableModel implements GroupMember {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_GROUP_MEMBER_TABLE);
        public static Uri CONTENT_URI_GET_MEMBER_DETAILS = Tables.getContentUri(Tables.PATH_GET_GROUP_MEMBER_DETAILS_TABLE);
        public static Uri CONTENT_URI_GET_UNGROUP_MEMBERS = Tables.getContentUri(Tables.PATH_GET_UNGROUP_MEMBERS_TABLE);
    }

    interface GroupMember {
        String COLUMN_ID = "_id";
        /**
         * groupRefId and memberId are hard-coded by name in UserTableModel's selection strings.
         * Renaming either here needs the same change there.
         */
        String COLUMN_GROUP_ID = "groupRefId";
        String COLUMN_MEMBER_ID = "memberId";
        String COLUMN_IS_DELETE = "isDelete";
        String COLUMN_DATE_JOINED = "dateJoined";
        String COLUMN_USER_NAME = "userName";
        String COLUMN_USER_PHONE = "userPhone";

        String TABLE_NAME = "GroupMember";
        /**
         * Because a Uri is not a compile-time constant, this field is set when GroupMember itself
         * is initialized. Initializing GroupMemberTableModel does not trigger that.
         */
        Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_GROUP_MEMBER_TABLE);
    }

    public static class GroupTableModel implements Group {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_GROUP_TABLE);
    }

    /**
     * Column names of the Groups table, paired with GroupTableModel.
     */
    interface Group {
        String COLUMN_ID = "_id";
        String COLUMN_GROUP_CREATED_AT = "createdAt";
        /**
         * groupId and isPublic are hard-coded by name in UserTableModel's selection strings.
         */
        String COLUMN_GROUP_ID = "groupId";
        String COLUMN_GROUP_NAME = "groupName";
        String COLUMN_GROUP_PROFILE_PIC = "groupProfilePic";
        String COLUMN_GROUP_PROFILE_THUMBNAIL_URL = "groupProfileThumbURL";
        String COLUMN_GROUP_IMAGE_UPDATE_DATE = "imageUpdateDate";
        String COLUMN_UPDATE_GROUP_PROFILE_THUMBNAIL = "updateGroupProfileThumbnail";
        String COLUMN_UPDATE_GROUP_PROFILE_KEY = "updateGroupProfileKey";
        String COLUMN_GROUP_PROFILE_KEY = "groupProfileKey";
        String COLUMN_LAST_UPDATE_GROUP_PROFILE_DATE = "lastUpdateGroupProfileDate";
        String COLUMN_ADMIN_USER_ID = "adminUserId";
        String COLUMN_IS_ACKNOWLEDGE = "isAcknowledge";
        String COLUMN_IS_MUTE_NOTIFICATION = "isMuteNotification";
        String COLUMN_START_MUTE_TIME = "startMuteTime";
        String COLUMN_MUTE_FOR_TIME_TYPE = "muteForTimeType";
        String COLUMN_IS_PUBLIC = "isPublic";
        String COLUMN_IS_FAVORITE = "isFavorite";
        String COLUMN_IS_GROUP_DELETE = "isGroupDelete";
        String COLUMN_GROUP_MESSAGE_ID = "groupMessageId";
        String COLUMN_ALLOW_TRANSMISSION_MEDIUM_TYPES = "allowedTransmissionMediumTypes";
        String COLUMN_PHONE = "phoneNumber";
        String COLUMN_CHAT_BACKGROUND_IMAGE_PATH = "chatBgImagePath";
        String COLUMN_GROUP_MESSAGE_UNREAD_COUNT = "groupMsgUnreadCount";

        /**
         * The table is Groups, not Group; the SQL in UserTableModel refers to it as Groups.
         */
        String TABLE_NAME = "Groups";
        /**
         * GroupTableModel declares an equal CONTENT_URI that hides this one when read through the
         * class.
         */
        Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_GROUP_TABLE);
    }

    /**
     * Adds only the URI for the IntegrationCommandParameter segment to the interface below.
     */
    public static class IntegrationCommandParamTableModel implements IntegrationCommandParameter {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_INTEGRATION_COMMAND_PARAMETER);
    }

    /**
     * Column names for an integration command's parameters. COLUMN_IS_REQUIRED stores required,
     * without the is prefix its constant name carries.
     */
    interface IntegrationCommandParameter {
        String COLUMN_ID = "_id";
        String COLUMN_COMMAND_ROW_ID = "commandRowId";
        String COLUMN_PARAM_KEY = "paramKey";
        String COLUMN_TITLE = "title";
        String COLUMN_TYPE = "type";
        String COLUMN_IS_REQUIRED = "required";
        String COLUMN_IS_SELECT = "isSelect";
        String COLUMN_OPTIONS = "options";
        String COLUMN_PLACEHOLDER = "placeholder";

        String TABLE_NAME = "IntegrationCommandParameter";
    }

    /**
     * Adds only the URI for the IntegrationCommand segment to the interface below.
     */
    public static class IntegrationCommandTableModel implements IntegrationCommand {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_INTEGRATION_COMMAND);
    }

    /**
     * Several stored names are shorter than their constants (qMode, disOrder, fName, badgeCnt).
     * Raw SQL must use these stored strings.
     */
    interface IntegrationCommand {
        String COLUMN_ID = "_id";
        String COLUMN_INTEGRATION_ROW_ID = "integrationRowId";
        String COLUMN_DISPLAY_NAME = "displayName";
        String COLUMN_COMMAND = "command";
        String COLUMN_FULL_COMMAND = "fullCommand";
        String COLUMN_SEARCH_FIELD = "searchField";
        String COLUMN_QUERY_MODE = "qMode";
        String COLUMN_DEFAULT_FIELD = "defaultField";
        String COLUMN_REDIRECT_URL = "redirectUrl";
        String COLUMN_DELETED = "deleted";
        String COLUMN_IS_FAVOURITE = "isFavourite";
        String COLUMN_IS_DB_CALL = "isDatabaseCall";
        String COLUMN_ORDER = "disOrder";
        String COLUMN_FILE_NAME = "fName";
        String COLUMN_BADGE_COUNT = "badgeCnt";
        String COLUMN_POSITION = "position";

        String TABLE_NAME = "IntegrationCommand";
    }

    /**
     * Adds only the URI for the Integration segment to the interface below.
     */
    public static class IntegrationTableModel implements Integration {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_INTEGRATION);
    }

    /**
     * Column names of the Integration table. authUserId is also stored by IntegrationFilter, under
     * the same string.
     */
    interface Integration {
        String COLUMN_ID = "_id";
        String COLUMN_INTEGRATION_ID = "integrationId";
        String COLUMN_AUTH_ROW_ID = "authRowId";
        String COLUMN_INTEGRATION_NAME = "integrationName";
        String COLUMN_AUTH_USER_ID = "authUserId";
        String COLUMN_TOKEN_KEY = "tokenKey";
        String COLUMN_LABEL = "label";
        String COLUMN_SORT = "sort";
        String COLUMN_MOBILE_ICON = "mobileIcon";
        String COLUMN_APP_VERSION = "appVersion";
        String COLUMN_IS_OAUTH = "isOAuth";
        String COLUMN_SECRET_KEY = "secretKey";
        String COLUMN_IS_CUSTOM_APP = "isCustomApp";
        String COLUMN_CONFIG_URL = "configUrl";
        String COLUMN_HIDE_MOBILE_HEADER = "hideMobileHeader";

        /**
         * The position of an integration is stored as indexOfIntegration, which is separate from
         * the sort and displayOrder columns.
         */
        String COLUMN_INDEX = "indexOfIntegration";
        String COLUMN_IS_APP_VER_CHANGED = "isAppVerChanged";
        String COLUMN_CREATION_DATE = "creationDate";
        String COLUMN_EXPIRED_TIME = "expiredTime";
        String COLUMN_DISPLAY_ORDER = "displayOrder";

        String COLUMN_LFC = "lFC";

        String TABLE_NAME = "Integration";
    }

    /**
     * Pairs the AuthenticateUser columns with the URI for the AuthenticateUser segment.
     */
    public static class AuthenticatedUserTableModel implements AuthenticateUser {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_AUTHENTICATE_USER);
    }

    /**
     * Column names of the AuthenticateUser table. Many resemble User columns but store a different
     * string, such as userID here versus userId in User and phone here versus phoneNumber there.
     * Values must not be moved between the two tables by constant name alone.
     */
    interface AuthenticateUser {
        String COLUMN_ID = "_id";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_USER_ID = "userID";
        String COLUMN_STATUS = "status";
        String COLUMN_PERMISSION = "permission";
        String COLUMN_CURRENT_LANGUAGE = "currentLanguage";
        String COLUMN_IS_TERMS_AND_CONDITION_ACCEPTED = "isTermsAndConditionAccepted";
        String COLUMN_IS_FIRST_LOGIN = "isFirstLogin";
        String COLUMN_IS_NOTIFICATION_SOUND_ON = "isNotificationSoundOn";
        String COLUMN_LAST_SYNC_MESSAGE_DATE = "lastSyncMessageDate";
        String COLUMN_DEACTIVATION_DATE = "diactivationDate";
        String COLUMN_AUTHENTICATION_DATE = "authenticationDate";
        String COLUMN_IS_ENBALED_LOG = "isEnabledLogs";
        String COLUMN_CHAT_BG_FILENAME = "chatBgFilename";
        String COLUMN_PROFILE_THUMBNAIL_URL = "profileThumbURL";
        String COLUMN_PHONE = "phone";
        String COLUMN_COUNTRY_CODE = "countryCode";
        String COLUMN_EMAIL_ID = "email_Id";
        String COLUMN_NAME = "name";
        String COLUMN_ADDRESS_BOOK_ID = "addressBookID";
        String COLUMN_PROFILE_VARIFICATION_DATE = "profileVarificationDate";
        String COLUMN_LOAD_CONTACT_DATE = "loadContactsDate";
        String COLUMN_UPDATE_PROFILE_THUMBNAIL = "updateProfileThumb";
        String COLUMN_PROFILE_KEY = "profileKey";
        String COLUMN_UPDATE_PROFILE_KEY = "updateProfileKey";
        String COLUMN_PHOTO_PATH = "profilePhotoPath";
        String COLUMN_PROFILE_PHOTO_UPDATE_DATE = "profilePhotoUpdateDate";
        String COLUMN_PROFILE_PHOTO_DOWNLOAD_DATE = "profilePhotoDownloadDate";
        String COLUMN_LAST_SEEN = "lastSeen";
        String COLUMN_SYNC_CONTACT_DATE = "syncContactsDate";
        String COLUMN_LAST_UPDATE_PROFILE_DATE = "lastUpdateProfileDate";
        String COLUMN_OTP_REQUEST_DATE = "otpRequestDate";
        String COLUMN_OTP_VALIDATION_DATE = "otpValidationDate";
        String COLUMN_PRIVACY_ID = "privacyId";
        String COLUMN_IS_ACTIVE = "isActive";
        String COLUMN_PERSON_ID = "personID";
        String COLUMN_USER_TYPE = "userType";
        String COLUMN_ROLE = "roleId";
        String COLUMN_CHAT_LAYOUT_ID = "chatLayoutId";
        String COLUMN_USER_LAST_SEEN_PRIVACY = "lSPrivacy";
        String COLUMN_THEME_ID = "themeId";
        String COLUMN_WEB_URL = "webURL";
        String COLUMN_OTP_METHOD = "otpMethod";
        String COLUMN_CAN_SEND_LOG = "canSendLog";
        String COLUMN_SYNC_DATE = "syncDate";
        String COLUMN_OTP = "otp";
        String COLUMN_NOTIFICATION_COUNT = "notificationCount";

        String TABLE_NAME = "AuthenticateUser";
    }

    /**
     * Holds four URIs on top of the User columns, plus SQL fragments that hard-code the User,
     * GroupMember and Groups tables. Renaming any column they mention means editing the strings
     * here too.
     */
    public static class UserTableModel implements User {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_USER_TABLE);
        public static Uri CONTENT_URI_USER_BY_FILED_TAG = Tables.getContentUri(Tables.PATH_USER_BY_FIELD_TAG_TABLE);
        public static Uri CONTENT_URI_FOR_UNIQUE_ADRESS_BOOK_ID = Tables.getContentUri(Tables.PATH_USER_TABLE_WITH_UNIQUE_ADRESS_BOOK_ID);
        public static Uri CONTENT_URI_FOR_GET_VALID_USER_LIST = Tables.getContentUri(Tables.PATH_USER_TABLE_GET_VALID_USER_LIST);

        /**
         * Rows whose userType is 2 or 3 fail this test, and so do rows whose userType is NULL,
         * since != with NULL gives NULL in SQL. The fragment has no leading AND, so callers must
         * add one when combining it with another selection.
         */
        public static String NO_JARVIS_OR_SUPPORT_USER_CLAUSE = "userType != 2 AND userType != 3";

        /**
         * Binds five ? values in this order: orgID, the member's own userId (excluded), a roleId,
         * an isPublic value, and the member's userId again. An org user with deletedDate 0 is kept
         * unless their roleId equals the bound role and they share no group whose isPublic matches
         * with the member. For args {o, m, r, p, m}, a user of role r is listed only if some group
         * with isPublic = p contains both that user and m. Users of other roles are listed
         * regardless.
         */
        public static String getUserQuerySelection() {
            return "deletedDate = 0 AND orgID =? AND userId !=? AND userId NOT IN (SELECT userId FROM User WHERE roleId =? AND userId NOT IN (SELECT memberId FROM GroupMember WHERE groupRefId IN (SELECT groupId FROM Groups WHERE isPublic =? AND groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =? ))))";
        }

        /**
         * Binds four ? values in order: orgID, the member's userId (excluded), isPublic, and the
         * member's userId again. It keeps only non-deleted org users who share a group with
         * matching isPublic with the member, so a member in no such group gets an empty list.
         */
        public static String getUserQuerySelectionForGuest() {
            return "deletedDate = 0 AND orgID =? AND userId !=? AND userId IN (SELECT memberId FROM GroupMember WHERE groupRefId IN (SELECT groupId FROM Groups WHERE isPublic =? AND groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =? )))";
        }

        /**
         * Binds three ? values in order: orgID, roleId and groupRefId. It returns users of that
         * role who belong to the one given group. Unlike the two selections above, it tests
         * neither deletedDate nor excludes the caller.
         */
        public static String getGuestUsersFromGroupQuerySelection() {
            return "orgID =? AND roleId =? AND userId IN (SELECT memberId FROM GroupMember WHERE groupRefId =?)";
        }

    }

    /**
     * Column names of the User table, plus the name of the UserView view.
     */
    interface User {

        String COLUMN_ID = "_id";
        String COLUMN_USER_ID = "userId";
        String COLUMN_PERSON_ID = "personId";
        String COLUMN_ORG_ID = "orgID";
        String COLUMN_ROLE = "roleId";
        String COLUMN_USER_TYPE = "userType";
        String COLUMN_USER_NAME = "name";
        String COLUMN_USER_STATUS = "status";
        String COLUMN_USER_PHONE = "phoneNumber";
        String COLUMN_USER_PHOTO_URI = "photoUri";
        String COLUMN_USER_PROFILE_PHOTO_UPDATED_DATE = "profilePhotoUpdatedDate";
        String COLUMN_USER_PROFILE_PHOTO_DOWNLOAD_DATE = "profilePhotoDownloadDate";
        String COLUMN_USER_LAST_SEEN_PRIVACY = "lSPrivacy";
        String COLUMN_USER_LAST_SEEN = "lastSeen";
        String COLUMN_PRIVACY_ID = "privacyId";
        String COLUMN_PRIVACY_ABOUT = "privacy_about";
        String COLUMN_PRIVACY_LASTSEEN = "privacy_lastseen";
        String COLUMN_PRIVACY_PROFILE = "privacy_profile";
        String COLUMN_CONTACT_CREATED_DATE = "contactCreatedDate";
        /**
         * The selections in UserTableModel compare this column with 0 to keep only users not
         * marked deleted.
         */
        String COLUMN_DELETED_DATE = "deletedDate";
        String COLUMN_UPDATED_ON = "updatedOn";
        String COLUMN_ADDRESS_BOOK_RECORD_ID = "AddressbookRecordId";
        String COLUMN_CONTACT_NAME = "contactName";
        String COLUMN_ADDRESS_BOOK_CONTACT_NAME = "adressBookContactName";
        String COLUMN_ADDRESS_BOOK_NUMBER = "addressbookNumber";
        String COLUMN_ADDRESS_BOOK_RECORD_TYPE = "addressBookRecordType";
        String COLUMN_ADDRESS_BOOK_SYNC_DATE = "addressbookLocalSyncDate";
        String COLUMN_EMAIL_ADDRESS = "emailAddress";
        String COLUMN_IS_ACTIVE = "isActive";
        String COLUMN_MESSAGE_ID = "messageId";
        String COLUMN_LAST_MESSAGE_DATE = "lastMessageDate";
        String COLUMN_IS_BLOCKED = "isBlocked";
        String COLUMN_MESSAGE_UNREAD_COUNT = "messageUnreadCount";
        String COLUMN_IS_LOCKED = "isLocked";
        String COLUMN_IS_HIDDEN = "isHidden";
        String COLUMN_IS_FAVORITE = "isFavorite";
        String COLUMN_IS_ONLINE = "isOnline";
        String COLUMN_PROFILE_KEY = "profileKey";
        String COLUMN_IS_WHITE_LISTED = "isWhiteListed";
        String COLUMN_PROFILE_THUMBNAIL_URL = "profileThumbURL";
        String COLUMN_CHAT_BG_IMAGE_BLOB = "chatBGImageBlob";
        String COLUMN_ALLOWED_TRANSMISSION_MEDIUMS = "allowedTransmissionMediums";

        String TABLE_NAME = "User";

        /**
         * The view and the table share this interface, so these column constants name the view's
         * columns only insofar as the view exposes the same names.
         */
        String VIEW_NAME = "UserView";
    }

    /**
     * Adds only the URI for the Contact segment to the interface below.
     */
    public static class ContactTableModel implements Contact {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CONTACT_TABLE);
    }

    interface Contact {

        String COLUMN_ID = "_id";
        /**
         * COLUMN_CONTACT_ID stores the column name userId, while the display name is stored as
         * displayName.
         */
        String COLUMN_CONTACT_ID = "userId";
        String COLUMN_NAME = "displayName";
        String COLUMN_PHONE = "phoneNumber";
        String COLUMN_STATUS = "status";
        String COLUMN_PHONE_TYPE = "phoneType";
        String COLUMN_LAST_SEEN = "lastseen";

        String TABLE_NAME = "Contact";
        /**
         * ContactTableModel declares an equal CONTENT_URI that hides this one when read through
         * the class.
         */
        Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CONTACT_TABLE);
    }

    /**
     * Declares only a view name. It is package-private and nothing implements it, so it is
     * reachable only inside this package.
     */
    interface ChatMessageView {

        String VIEW_NAME = "ChatMessageView";
    }

    /**
     * Public, unlike ChatMessageView, so the recent-chat view name can be read from outside the
     * package.
     */
    public interface ChatMessageViewRecent {

        String VIEW_NAME = "ChatMessageViewRecent";
    }

    /**
     * Column names of the ChatMessage table, reached from outside the package through
     * ChatMessageTableModel.
     */
    interface ChatMessage {

        String TABLE_NAME = "ChatMessage";
        String COLUMN_ID = "_id";
        String COLUMN_MESSAGE_ID = "messageId";
        String COLUMN_CHAT_MESSAGE_TYPE = "chatMessageType";
        String COLUMN_CHAT_MESSAGE_ROW_ID = "chatMessageRowId";
        String COLUMN_IS_MAIL = "isMail";
        String COLUMN_CREATION_DATE = "creationDate";
        String COLUMN_DELIVERY_DATE = "deliveryDate";
        String COLUMN_READ_DATE = "readDate";
        String COLUMN_DELETE_DATE = "deleteDate";
        String COLUMN_GROUP_ID = "groupId";
        String COLUMN_SENDER = "sender";
        String COLUMN_TARGET = "target";
        String COLUMN_IS_READ = "isRead";
        String COLUMN_IS_DELETED = "isMessageDelete";
        String COLUMN_IS_DELIVERED = "isDelivered";
        String COLUMN_SERVER_RECEIVED_DATE = "serverReceivedDate";
        String COLUMN_DELIVERY_NOTIFIED_DATE = "deliveryNotifiedDate";
        String COLUMN_READ_NOTIFIED_DATE = "readNotifiedDate";
        String COLUMN_DELETE_NOTIFIED_DATE = "deleteNotifiedDate";
        String COLUMN_UPDATE_DATE = "updateDate";
        /**
         * COLUMN_MESSAGE_TYPE stores type, a column separate from chatMessageType
         * (COLUMN_CHAT_MESSAGE_TYPE).
         */
        String COLUMN_MESSAGE_TYPE = "type";
        String COLUMN_IS_FAVORITE = "isFavorite";
        String COLUMN_IS_TASK = "isTask";
        String COLUMN_IS_ITEM = "isItem";
        String COLUMN_INTEGRATION_ID = "IntegrationId";
        String COLUMN_INTEG_APPOINTMENT_DATE = "appointmentDate";
        String COLUMN_INTEG_JSON_DATA = "jsonData";
        String COLUMN_SYNC_DATE = "syncDate";
        String COLUMN_PATH_QUETY_MODE = "pathQMode";
        String COLUMN_MENTIONS = "mentions";
        String COLUMN_CLICK_EVENTS = "clickEvents";
        String COLUMN_ADDED_ACTION = "addedAction";
        String COLUMN_MESSAGE_SCORE = "messageScore";
        String COLUMN_MAP_APP_MESSAGE_KEY = "mapAppMessageKey";
        String COLUMN_UPDATED_BY = "updatedBy";
        String COLUMN_SORT_DATE = "sortDate";
        String COLUMN_ACTION_TYPE_ID = "actionTypeId";
        String COLUMN_CLIENT_MESSAGE_ID = "clientMessageId";
        String COLUMN_FILE_BUCKET_TYPE = "fileBucketType";
        String COLUMN_SOURCE_TRANSMISSION_MEDIUM_TYPE = "sourceTransmissionMediumType";
    }

    /**
     * This interface declares no COLUMN_ID; its own id column is chatMessageFileId.
     */
    interface ChatMessageFile {

        String TABLE_NAME = "ChatMessageFile";
        String COLUMN_MESSAGE_FILE_ID = "chatMessageFileId";
        String COLUMN_MEDIA_ID = "mediaId";
        String COLUMN_MEDIA_FILE_NAME = "fileName";
        String COLUMN_MEDIA_THUMBNAIL = "thumbnail";
        String COLUMN_MEDIA_SOURCE_URL = "mediaSourceUrl";
        String COLUMN_FILE_TYPE = "fileType";
        String COLUMN_FILE_PATH = "path";
        String COLUMN_IS_NEED_TO_UPLOAD = "isNeedToUpload";
        String COLUMN_NUM_OF_PDF_PAGES = "numOfPdfPages";
        String COLUMN_DOWNLOAD_ATTEMPTS = "downloadAttempts";
        String COLUMN_DOWNLOAD_START_DATE = "downloadStartDate";
        String COLUMN_DOWNLOAD_FINISH_DATE = "downloadFinishDate";
        String COLUMN_DOWNLOAD_ABORT_ATTEMPT = "downloadAbortAttempt";
        String COLUMN_CONTENT_SIZE = "contentSize";
        String COLUMN_UPLOADED_DATE = "uploadedDate";
        String COLUMN_COMMENT = "comment";
        String COLUMN_VIEW_COUNT = "viewCount";
        String COLUMN_MEDIA_DURATION = "mediaDuration";
        String COLUMN_LAST_UPLOAD_ATTEMPTS = "lastUploadAttempts";
        String COLUMN_LAST_UPLOAD_ATTEMPT_DATE = "lastUploadAttemptDate";
        String COLUMN_LAST_UPLOAD_ERROR = "lastUploadError";
        String COLUMN_LAST_DOWNLOAD_ERROR = "lastDownloadError";
        String COLUMN_CAPTION = "caption";
        String COLUMN_LAST_VIEW_DATE = "lastViewDate";

    }

    /**
     * Like ChatMessageFile, this interface has no COLUMN_ID; its id column is chatMessageTextId.
     */
    interface ChatMessageText {

        String TABLE_NAME = "ChatMessageText";
        String COLUMN_MESSAGE_TEXT_ID = "chatMessageTextId";
        String COLUMN_MESSAGE_CONTENT = "message_content";
    }

    /**
     * Implements all three message column interfaces, so one name reaches message, text and file
     * columns. TABLE_NAME is declared in all three, which makes ChatMessageTableModel.TABLE_NAME
     * ambiguous; take it from the interface instead. COLUMN_ID comes only from ChatMessage, and
     * COLUMN_COMMENT only from ChatMessageFile, so those resolve.
     */
    public static class ChatMessageTableModel implements ChatMessage, Tables.ChatMessageText, Tables.ChatMessageFile {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CHAT_MESSAGE_TABLE);
        public static Uri CONTENT_URI_JOIN = Tables.getContentUri(Tables.PATH_CHAT_MESSAGE_TABLE_RAW_QUERY);
        public static Uri CONTENT_URI_MEDIA_MESSAGES = Tables.getContentUri(Tables.PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY);
        public static Uri CONTENT_URI_UNDELIVERED_MESSAGE = Tables.getContentUri(Tables.PATH_MESSAGE_TABLE_UNDELIVERED_MESSAGE);
        public static Uri CONTENT_URI_GET_LAST_MESSAGE = Tables.getContentUri(Tables.PATH_MESSAGE_TABLE_GET_LAST_MESSAGE);
        public static Uri CONTENT_URI_GET_MESSAGE = Tables.getContentUri(Tables.PATH_MESSAGE_TABLE_MESSAGE_BY_ID);
        public static Uri CONTENT_URI_MESSAGE_COUNT = Tables.getContentUri(Tables.PATH_MESSAGE_TABLE_MESSAGE_COUNT);

        /**
         * Nested holder for the ChatMessageFile segment. Inside ChatMessageTableModel the simple
         * name ChatMessageFile means this class, while the implements clause names
         * Tables.ChatMessageFile and so refers to the interface.
         * ChatMessageTableModel.ChatMessageFile.CONTENT_URI is a different URI from
         * ChatMessageTableModel.CONTENT_URI.
         */
        public static class ChatMessageFile {
            public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CHAT_MESSAGE_FILE_TABLE);
        }

        /**
         * Nested holder for the ChatMessageText segment. Like ChatMessageFile above, it shadows
         * the column interface of the same simple name inside this class body.
         */
        public static class ChatMessageText {
            public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_CHAT_MESSAGE_TEXT_TABLE);
        }

    }

    /**
     * Declares CONTENT_URI and CONTENT_URI_ALL, which hide equal-valued fields of
     * RecentChatMessage, and adds three more. CONTENT_URI_RAW_QUERY is declared only in the
     * interface, yet RecentMessageTableModel.CONTENT_URI_RAW_QUERY still compiles because the
     * field is inherited.
     */
    public static class RecentMessageTableModel implements RecentChatMessage {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE);
        public static Uri CONTENT_URI_IS_AVAILBLE = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE);
        public static Uri CONTENT_URI_GET_UNREAD_MESSAGE_COUNT = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT);
        public static Uri CONTENT_URI_GET_UNREAD_MESSAGE_COUNT_V2 = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT_V2);
        public static Uri CONTENT_URI_ALL = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL);
    }

    /**
     * Column names of the RecentChatMessage table. Its unread counter is stored as unreadCount,
     * and its organisation column as organizationId rather than orgID.
     */
    interface RecentChatMessage {

        String TABLE_NAME = "RecentChatMessage";
        String COLUMN_ID = "_id";
        String COLUMN_USER_ID = "userId";
        String COLUMN_GROUP_ID = "groupId";
        String COLUMN_MESSAGE_ID = "messageId";
        String COLUMN_CHAT_TYPE = "chatType";
        String COLUMN_MAIL_MESSAGE_ID = "mailMessageId";
        String COLUMN_MESSAGE_UNREAD_COUNT = "unreadCount";
        String COLUMN_ORG_ID = "organizationId";

        Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE);
        /**
         * Declared only here, not in RecentMessageTableModel; it uses the
         * RecentChatMessageDetailsRawQuery segment.
         */
        Uri CONTENT_URI_RAW_QUERY = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY);
        Uri CONTENT_URI_ALL = Tables.getContentUri(Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL);
    }

    /**
     * Implements no interface, so LiveTracking's columns must be taken from that public interface
     * directly.
     */
    public static class LiveTrackingTableModel {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_LIVETRACKING_TABLE);
    }

    /**
     * COLUMN_ORDERID stores ordersid, and the two coordinate columns store Longitude and Lattitude
     * exactly as written.
     */
    public interface LiveTracking {
        String TABLE_NAME = "LiveTracking";
        String COLUMN_ID = "_id";
        String COLUMN_LONGITUDE = "Longitude";
        String COLUMN_LATTITUDE = "Lattitude";
        String COLUMN_GOOGLE_DISTANCE = "googledistance";
        String COLUMN_NATIVE_DISTANCE = "nativedistance";
        String COLUMN_TOTAL_TIME = "totalTime";
        String COLUMN_ESTIMATED_TIME = "estimatedTime";
        String COLUMN_ESTIMATED_FARE = "estimatedFare";
        String COLUMN_ORDERID = "ordersid";
        String COLUMN_WAY_POINTS = "wayPoints";
    }

    /**
     * Implements no interface; Bazaar's columns come from that public interface directly.
     */
    public static class BazzarTableModel {
        public static Uri CONTENT_URI = Tables.getContentUri(Tables.PATH_BAZZAR_TABLE);
    }

    /**
     * Column names for Bazaar rows. Several id columns have a separate *_name column next to them,
     * for example categoryid and categoryid_name, and offlineDataID is the same string
     * AppMediaDetails uses.
     */
    public interface Bazaar {
        String TABLE_NAME = "Bazaar";
        String COLUMN_ID = "_id";
        String COLUMN_BAZAAR_ID = "bazaarid";
        String COLUMN_RECORD_COUNT_ID = "recordCountID";
        String COLUMN_USER_ID = "userId";
        String COLUMN_ORGANIZATION_ID = "organizationId";
        String COLUMN_BRAND = "brand";
        String COLUMN_CATEGORY_ID = "categoryid";
        String COLUMN_CATEGORY_ID_NAME = "categoryid_name";
        String COLUMN_CREATED_BY = "createdBy";
        String COLUMN_CREATED_ON = "createdOn";
        String COLUMN_DESCRIPTION = "description";
        String COLUMN_ICONIMAGE = "IconImage";
        String COLUMN_ICONIMAGE2 = "IconImage2";
        String COLUMN_ID_BZR = "idbzrcustom";
        String COLUMN_IMAGE_UPLOAD = "imageupload";
        String COLUMN_IS_ACTIVE = "isActive";
        String COLUMN_IS_DELETE = "isDelete";
        String COLUMN_IS_OUT_OF_STOCK = "isoutofstock";
        String COLUMN_KOSHERT_STATUS = "koshertstatus";
        String COLUMN_KOSHERT_STATUS_NMAE = "koshertstatus_name";
        String COLUMN_KOSHER_STATUS = "kosherstatus";
        String COLUMN_KOSHER_SUPER_VISION = "koshersupervision";
        String COLUMN_LARGEIMAGE = "largeImage";
        String COLUMN_LARGEIMAGE2 = "largeImage2";
        String COLUMN_LASTORDER_DATE = "lastorderdate";
        String COLUMN_LASTORDER_QUANTITY = "lastorderquantity";
        String COLUMN_LASTORDER_TOTAL = "lastordertotal";
        String COLUMN_MEDIMAGE = "MedImage";
        String COLUMN_MEDIMAGE2 = "MedImage2";
        String COLUMN_NUTRITINAL_URL = "nutritionalURL";
        String COLUMN_NUTRION_IMAGE_UPLOAD = "nutritionimageupload";
        String COLUMN_OFFLINE_DATA_ID = "offlineDataID";
        String COLUMN_OUT_OF_STOCK_FLAG_NAME = "outofstockflag_name";
        String COLUMN_OUT_OF_STOCK_FLAG = "outofstockflag";
        String COLUMN_PACK_INFO = "packinfo";
        String COLUMN_PARENT_ID = "parentID";
        String COLUMN_PREVIOUSLY_ORDER = "previouslyordered";
        String COLUMN_PRICE_BY_PRICE = "pricebyprice";
        String COLUMN_PRICE_CONVERSION = "priceconversion";
        String COLUMN_PRICE_UM = "priceum";
        String COLUMN_PRICE = "price";
        String COLUMN_PRODUCT_CODE = "productcode";
        String COLUMN_PRODUCT_KEY = "productkey";
        String COLUMN_PRODUCT_NAME = "productname";
        String COLUMN_QUANTITY = "quantity";
        String COLUMN_STATUS_NAME = "status_name";
        String COLUMN_STATUS = "status";
        String COLUMN_SUBCATEGORY_ID = "subcategoryid";
        String COLUMN_SUBCATEGORY_ID_NAME = "subcategoryid_name";
        String COLUMN_TYPE = "type";
        String COLUMN_UMSELL_BY = "umsellby";
        String COLUMN_UOM = "uom";
        String COLUMN_UOM_NAME = "uom_name";
        String COLUMN_TOP_ITEM = "topitem";
        String COLUMN_V = "__v";
        String COLUMN_UPDATED_BY = "updatedBy";
        String COLUMN_UPDATED_ON = "updatedOn";
        String COLUMN_PROCESS_CODE = "processcode";
    }

}

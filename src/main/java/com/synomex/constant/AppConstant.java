/*
 * Holds the app-wide constants: Intent extra keys, socket event names and JSON payload keys,
 * broadcast actions, numeric type codes and server base URLs. The plain literal fields are
 * compile-time constants that the compiler copies into every class using them. The URL fields are
 * instead computed during class initialization from AppConfigManager.getAppConfig(),
 * IntegrationManager and string resources, and fall back to built-in hosts when a configured value
 * is null or empty. Loading AppConstant resolves resources through App.getInstance(), and through
 * IMAGE_RELATIVE_URL it initializes REST_URLS and then SocketFactory. So the application object
 * and app config must be reachable before any non-constant field here is first read. A few public
 * static fields are mutable shared state.
 */
package com.synomex.constant;

import android.app.Activity;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.Utility;

/**
 * Static fields initialize top to bottom in source order, so a field may only read fields declared
 * above it. A nested class it reads is initialized on that first read.
 */
public class AppConstant {
    /**
     * Resolved once from the app_name string resource when the class initializes.
     * FOLDER_PARENT_NAME and the folder names below copy this value, which is why they are
     * declared after it.
     */
    public static final String APP_TAG = Utility.getResString(R.string.app_name);

    /**
     * A JSON object literal keyed by storage type. Each entry carries _id, label and viewLink. The
     * first three entries also carry oauthUrl, while the last carries validateApi instead, so code
     * reading an entry must check which of the two fields is present. The backslashes are Java
     * string escapes; the runtime text is plain JSON.
     */
    public static final String DRIVE_TYPE_SERVERS = "{\"googledrive\":{\"_id\":\"5593e50dbf730202e5aaf4eb\",\"label\":\"Google Drive\",\"viewLink\":\"https://drive.google.com/file/d\",\"oauthUrl\":\"authGoogleDrive\"},\"onedrive\":{\"_id\":\"5593e83cbf730202e5aaf4fb\",\"label\":\"OneDrive\",\"viewLink\":\"https://onedrive.live.com/redir?resid=\",\"oauthUrl\":\"authOneDrive\"},\"dropbox\":{\"_id\":\"55a68a08a83f80f6b6d5c925\",\"label\":\"Dropbox\",\"viewLink\":\"https://www.dropbox.com/home/\",\"oauthUrl\":\"authDropbox\"},\"nomadesk\":{\"_id\":\"56bd918cefd226110debf17f\",\"label\":\"Nomadesk\",\"viewLink\":\"https://mynomadesk.com\",\"validateApi\":\"validateNomadeskApiKey\"}}";

    /**
     * Alias of APP_TAG, so changing the app_name resource renames every folder built from it.
     */
    public static final String FOLDER_PARENT_NAME = APP_TAG;

    /**
     * Each of these four names is the app name, a space and a suffix. With an app name of Chat,
     * this field is "Chat Images" and FOLDER_NAME_FILES is "Chat Files".
     */
    public static final String FOLDER_NAME_IMAGE = FOLDER_PARENT_NAME + " Images";
    public static final String FOLDER_NAME_VIDEO = FOLDER_PARENT_NAME + " Videos";
    public static final String FOLDER_NAME_AUDIO = FOLDER_PARENT_NAME + " Audio";
    public static final String FOLDER_NAME_FILES = FOLDER_PARENT_NAME + " Files";
    /**
     * These folder and file names are fixed literals and, unlike the four above, do not include
     * the app name.
     */
    public static final String FOLDER_NAME_PROFILE_THUMB = "ProfileThumb";
    public static final String FOLDER_NAME_SOCIAL_PROFILE = "SocialProfile";
    public static final String FOLDER_NAME_PROFILE_PICTURE = "Profile Pictures";
    public static final String FILE_NAME_SOCIAL_PROFILE_LN = "SocialProfile_ln";
    public static final String FOLDER_NAME_MEDIA = "Media";
    public static final String FOLDER_NAME_WEB_HTML = "WebHtml";
    public static final String FOLDER_NAME_CHAT_BG = "ChatBG";

    /**
     * Evaluated once at class load through App.getInstance(), so the application instance must be
     * reachable at that moment. The text is resolved for the locale in effect then and is not
     * refreshed afterwards.
     */
    public static final String STATUS_NEVER_LOGGED_IN = App.getInstance().getApplicationContext().getResources().getString(R.string.never_logged_in);
    /**
     * Shared mutable reference that nothing in this class assigns or clears. It stays null until
     * other code sets it, so every reader must handle null.
     */
    public static Activity baseActivity;
    /**
     * Reading REST_URLS here forces REST_URLS, and through it SocketFactory, to initialize while
     * AppConstant initializes. The result is the file domain followed by "/images/". It is fixed
     * at that moment, so reassigning REST_URLS.MEDIA_THUMB_BASE_URL later does not change it.
     */
    public static final String IMAGE_RELATIVE_URL = REST_URLS.MEDIA_THUMB_BASE_URL+"/images/";
    public static final String LOCATION_UPDATE = "latLongAddressUpdate";

    /**
     * The platform's broadcast action for an incoming SMS; a receiver registered for it also needs
     * the RECEIVE_SMS permission.
     */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    public static final String YOUR_LOCATION = "Your Location";
    public static final String YOUR_CURRENT = "Current Location";
    public static final String YOUR_DESTINATION = "Destination";
    /**
     * IS_POLYGON and IS_DRIVER are bare keys without the extra_ prefix used by most Intent extras
     * below.
     */
    public static final String IS_POLYGON = "is_polygon";
    public static final String IS_DRIVER = "is_driver";

    /**
     * Intent extra keys. The sending and receiving screens must use the same constant, because
     * Bundle lookups compare the key text exactly. A mismatched key returns the getter's default
     * value rather than raising an error.
     */
    public static final String EXTRA_INTEGRATION_ID					= "extra_web_integrationId";
    public static final String EXTRA_URL_PLAY						= "extra_url_play";
    public static final String EXTRA_APP_COMMAND = "extra_app_command";
    public static final String EXTRA_FLOATING_MENU = "extra_is_floating_menu";
    public static final String EXTRA_IS_APP_COMMAND	= "extra_is_app_command";
    public static final String EXTRA_WEB_URL_LOAD_DIRECTLY = "extra_web_url_load_directly";
    public static final String EXTRA_SCREEN_TITLE = "extra_screen_title";
    public static final String EXTRA_IS_HIDE_MOBILE_HEADER = "extra_is_hide_mobile_header";
    public static final String EXTRA_IS_USER_IDS 						= "extra_is_user_ids";
    public static final String EXTRA_IS_HIDE_USER_IDS 					= "extra_is_hide_user_ids";
    public static final String EXTRA_USER_IDS 							= "extra_user_ids";


    /**
     * Keys for passing map payloads between screens, spelled in camelCase rather than with the
     * extra_ prefix.
     */
    public static final String MAP_DATA 								= "mapData";
    public static final String MAP_LOCATION_MODEL 						= "mapLocationModel";

    /**
     * Same text as BackgroundLocationUpdates.LAT and LONG, so the two pairs are interchangeable
     * wherever only the key string matters.
     */
    public static final String LATITUDE 								= "latitude";
    public static final String LONGITUDE							   	= "longitude";
    /**
     * In SimpleDateFormat the quoted 'T' and 'Z' are literal characters, not a zone field, so this
     * pattern neither writes nor parses an offset. The formatter's time zone must be set to UTC
     * separately for the output to really be UTC. SSS writes three digits of milliseconds.
     */
    public static final String UTC_DATE_FORMAT  = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Same field order without the T separator, milliseconds or zone letter, so its output
     * reflects whatever zone the formatter uses, by default the device zone.
     */
    public static final String LOCAL_DATE_FORMAT  = "yyyy-MM-dd HH:mm:ss";

    /**
     * Name of the secure system setting that holds the enabled notification listener components as
     * one string.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Despite its name, this is a String extra key, not an int result code for setResult.
     */
    public static final String RESULT_CODE_MAP_DRAW_POLYGON			 	= "extra_map_drawn_callback";
    public static final String EXTRA_USER_NAME 							= "extra_user_name";
    public static final String EXTRA_UNREAD_MSG_COUNT 					= "extra_unread_msg_count";
    public static final String EXTRA_GROUP_DETAILS 						= "extra_group_details";
    public static final String EXTRA_GROUP_TAB_CHAT 					= "extra_group_tab_chat";
    public static final String EXTRA_LOCAL_URL 							= "extra_local_url";
    public static final String EXTRA_GROUP_ONLY							= "extra_is_group_only";
    public static final String EXTRA_IS_PUBLIC							= "extra_is_public";
    public static final String EXTRA_IS_HIDE_PUBLIC_GROUP				= "extra_is_public_group";
    public static final String EXTRA_APP_URL 							= "extra_app_url";
    public static final String EXTRA_CHAT_STATE 						= "extra_chat_state";
    public static final String EXTRA_MESSAGE_ID 						= "extra_messageId";
    public static final String EXTRA_GROUP_ID 							= "extra_group_unikey";
    public static final String EXTRA_AUTH_USER_EMAIL_ADDRESS			= "extra_auth_user_email_address";
    public static final String EXTRA_USER_EMAIL_ADDRESS 				= "extra_user_email_address";
    public static final String EXTRA_GROUP_NAME 						= "extra_group_name";
    public static final String EXTRA_MEDIA_ID 							= "extra_media_Id";
    public static final String EXTRA_IS_GROUP							= "extra_is_group";
    public static final String EXTRA_FILENAME_URL 						= "extra_filename_url";
    public static final String EXTRA_USER_ID 							= "extra_user_id";
    public static final String EXTRA_FILTER_WITH 						= "extra_is_filter_with";
    public static final String EXTRA_WEB_URL 							= "extra_web_url";
    public static final String EXTRA_SEARCH_QUERY 						= "extra_search_query";
    public static final String EXTRA_PROFILE_KEY 						= "extra_profile_key";
    public static final String EXTRA_MAIL_MESSAGE_ID					= "extra_mail_messages_id";
    public static final String EXTRA_NOTIFICATION_DATA 					= "extra_notification_data";
    public static final String EXTRA_USER_DETAILS 						= "extra_user_details";
    public static final String EXTRA_QUERY_MODE 						= "extra_query_mode";
    public static final String EXTRA_QUERY_STRING 						= "extra_query_string";
    public static final String EXTRA_DEEP_LINK_PAGE_NAME                = "extra_deep_link_page_name";
    public static final String EXTRA_DEEP_LINK_QUERY_STRING             = "extra_deep_link_query_string";
    public static final String EXTRA_SHOW_VALID_USER                    = "extra_show_valid_user";
    public static final String EXTRA_INITIAL_SETUP_PROFILE 				= "extra_initial_setup_profile";
    public static final String EXTRA_SHOW_SIGN_UP 					    = "extra_show_sign_up_screen";
    public static final String EXTRA_FWD_COMMAND_MSG 					= "extra_fwd_command_msg";
    public static final String EXTRA_IS_HEADER_TITLE 					= "extra_is_header_title";
    public static final String EXTRA_CAN_SHOW_MSG_BTN 					= "extra_can_show_msg_button";
    public static final String EXTRA_PROFILE_THUMB_URL 					= "extra_profile_thumb_url";
    public static final String EXTRA_MAP_LATITUDE 						= "extra_latitude";
    public static final String EXTRA_MAP_LONGITUDE 					    = "extra_longitude";
    public static final String EXTRA_MAP_CLICK_ADDRESS_DETAILS 			= "extra_map_click_address_details";
    public static final String EXTRA_MAP_RESULT_CALLBACK 				= "extra_result_callback";
    public static final String EXTRA_COMPOSE_MAIL_STATE 				= "extra_compose_mail_state";
    public static final String EXTRA_ACTION 							= "extra_action";
    public static final String EXTRA_ADDRESS_BOOK_PHONE_ID				= "extra_address_book_phone_id";
    public static final String EXTRA_SHARE_FILE_PATH 					= "extra_share_file_path";
    public static final String EXTRA_SHARE_FILE_TYPE 					= "extra_share_file_type";
    public static final String EXTRA_SHARE_TEXT_MESSAGE 				= "extra_share_text_message";
    public static final String EXTRA_PHONE_NUMBER 						= "extra_phone_number";
    public static final String EXTRA_SHARE_WITH 						= "extra_is_share_with";
    /**
     * Has the same key text as EXTRA_SHARE_FILE_PATH, so both names address one Bundle entry.
     * Putting a value under one replaces a value stored under the other.
     */
    public static final String EXTRA_SHARE_FILE_PATH_LIST 				= "extra_share_file_path";
    public static final String EXTRA_SHARE_WITH_MUTIPLE 				= "extra_share_with_multiple";
    public static final String EXTRA_GROUP_WITH 						= "extra_is_group_with";
    public static final String EXTRA_RECENT_TAB_CHAT 					= "extra_recent_tab_chat";
    public static final String EXTRA_STRIPE_PAYMENT 					= "extra_stripe_payment";

    public static final String EXTRA_SORT_DATE 							= "extra_sort_date";
    public static final String EXTRA_LFC 								= "extra_lfc";

    public static final int DEFAULT_MESSAGE_SIZE						= 70;
    public static final int MAX_CHAR 									= 25;

    public static final String CHAT_TAB_TYPE                			= "chatTabType";

    /**
     * Same value, 2, as PUSH_SERVICE_TYPE.ANDROID, but the two are separate constants, so changing
     * one leaves the other as it is.
     */
    public final static int DEVICE_TYPE 								= 2;
    public static final String BUTTON_CAPTION 							= "button_caption";
    public static final String BUTTON_ACTION 							= "button_action";
    public static final String NEXT_PAGE 								= "next_page";
    public static final String NEXT_PAGE_URL 							= "next_page_url";
    public static final int IMAGE_THUMB_SIZE_128 						= 128;
    public static final int IMAGE_THUMB_SIZE_64 						= 64;
    /**
     * Shared -1 sentinels for an absent id, type or code. Zero stays free for real values such as
     * MessageType.TYPE_MESSAGE and ActivityType.ACTIVITY_TYPE_NONE.
     */
    public static final int INVALID_ID 									= -1;
    public static final int INVALID_TYPE 								= -1;
    public static final int INVALID_CODE 								= -1;
    /**
     * Unlike the extra_ keys above, these two contact keys are bare camelCase names.
     */
    public static final String EXTRA_CONTACT_NAME 						= "contactName";
    public static final String EXTRA_CONTACT_NUMBER 					= "contactNumber";
    /**
     * Non-final, so any class may overwrite it. Because the compiler does not inline non-final
     * fields, readers always see the current value.
     */
    public static int SOCKET_DISCONNECT_ERR_CODE 						= -1;

    /**
     * Location update settings kept as mutable statics like the field above. Each is read at the
     * time of use, so a change made anywhere takes effect for later readers.
     */
    public static int UPDATE_INTERVAL 									= 5000;
    public static int FATEST_INTERVAL 									= 2000;
    public static int DISPLACEMENT 										= 0;

    /**
     * Private so the class only serves as a holder of static members and nested constant types.
     */
    private AppConstant() {
    }

    /**
     * Holds the currently selected bottom tab as shared mutable state. It starts at 0, the default
     * for an int field, until code assigns it.
     */
    public static class BottomTab {
        public static int selectedTab;
    }

    /**
     * Result strings for one payment flow. Comparisons against incoming values are exact and
     * case-sensitive, and several entries use mixed case, such as ConnectionError and
     * RequeryResult.
     */
    public interface iPay88 {
        String PAYMENT_SUCCESS 						= "success";
        String PAYMENT_FAILED 						= "failed";
        String PAYMENT_CANCELED 					= "canceled";
        String PAYMENT_ERROR 						= "error";
        String PAYMENT_CONNECTION_ERROR 			= "ConnectionError";
        String PAYMENT_REQUERY_RESULT 				= "RequeryResult";
        String PAYMENT_RESPONSE 					= "PAYMENT_RESPONSE";
    }

    /**
     * Request codes for startActivityForResult, spaced by two from 6000 to 6008. Each fits in 16
     * bits, which FragmentActivity requires of codes started from a fragment. They must also stay
     * distinct from any other code handled by the same activity.
     */
    public interface RequestCode {
        int USER_COMMUNICATION_REQUEST_CODE							= 6000;
        int CONFIG_TAB_REQUEST_CODE										= 6002;
        int COMMON_ACTIVITY_REQUEST_CODE							= 6004;
        int DOC_REQUEST_CODE											= 6006;
        int VIDEO_REQUEST_CODE										= 6008;
    }

    /**
     * Group activity event codes numbered 0 to 6, where 0 is the no-activity value.
     */
    public interface ActivityType {
        int ACTIVITY_TYPE_NONE 								= 0;
        int ACTIVITY_TYPE_GROUP_CREATED 					= 1;
        int ACTIVITY_TYPE_GROUP_PHOTO_CHANGED 				= 2;
        int ACTIVITY_TYPE_GROUP_NAME_CHANGED 				= 3;
        int ACTIVITY_TYPE_GROUP_MEMBER_ADDED 				= 4;
        int ACTIVITY_TYPE_GROUP_MEMBER_REMOVED 				= 5;
        int ACTIVITY_TYPE_ADMIN_CHANDED 					= 6;
    }

    /**
     * Numeric content types run 0 to 9, then 11 and 12; no type here uses 10. The String labels
     * cover only some of these types: there is no label for activity or map app, and
     * TYPE_REPLY_TEXT pairs with TYPE_MESSAGE_REPLY.
     */
    public interface MessageType {
        int TYPE_MESSAGE										= 0;
        int TYPE_IMAGE 											= 1;
        int TYPE_VIDEO 											= 2;
        int TYPE_LOCATION 										= 3;
        int TYPE_CONTACT 										= 4;
        int TYPE_AUDIO 		                                    = 5;
        int TYPE_ACTIVTY 		                                = 6;
        int TYPE_FILE 											= 7;
        int TYPE_POST 											= 8;
        int TYPE_NOTE 											= 9;
        int TYPE_MAP_APP 										= 11;
        int TYPE_MESSAGE_REPLY 									= 12;

        String TYPE_MESSAGE_TEXT								= "Text";
        String TYPE_IMAGE_TEXT 									= "Image";
        String TYPE_REPLY_TEXT 									= "Reply";
        String TYPE_VIDEO_TEXT 									= "Video";
        String TYPE_LOCATION_TEXT 								= "Location";
        String TYPE_CONTACT_TEXT 								= "Contact";
        String TYPE_AUDIO_TEXT 									= "Audio";
        String TYPE_FILE_TEXT 									= "File";
        String TYPE_NOTE_TEXT 									= "Note";
        String TYPE_POST_TEXT 									= "Post";
    }

    /**
     * ACTION_TYPE values start at 1. EVENT_MESSAGE_UPDATE_V2 is an event name grouped with them,
     * not an action code.
     */
    public interface ActionType {
        int ACTION_TYPE_REACTION 								= 1;
        int ACTION_TYPE_COMMENT 								= 2;
        int ACTION_TYPE_TAG 									= 3;

        String EVENT_MESSAGE_UPDATE_V2 							= "messageUpdateV2";
    }

    /**
     * Action strings for local broadcasts. ${applicationId} here is ordinary text inside a Java
     * string literal, not a build substitution. Every sender and receiver must therefore use these
     * constants so that the action text matches exactly.
     */
    public interface BroadCastReceiver {
        String LOCAL_ACTION						 								= "${applicationId}.CONTACT_CHANGE";
        String LOCAL_GROUP_MEMBER_ADDED							 				= "${applicationId}.GROUP_MEMBER_ADDED";
        String LOCAL_POST_COMMENT_LIKE_ADDED 									= "${applicationId}.POST_COMMENT_LIKE_ADDED";
        String LOCAL_NOTE_UPDATED 												= "${applicationId}.NOTE_UPDATED";
        String LOCAL_ALL_POST_OR_NOTE_DELETED 									= "${applicationId}.ALL_POST_OR_NOTE_DELETED";
        String LOCAL_GROUP_MEMBER_REMOVED 										= "${applicationId}.GROUP_MEMBER_REMOVED";
        String LOCAL_GROUP_PEOPLE_UPDATE 										= "${applicationId}.GROUP_PEOPLE_UPDATE";
        String LOCAL_USER_STATUS_CHANGED 										= "${applicationId}.USER_STATUS_CHANGED";
        String LOCAL_SYNC_FAILED 												= "${applicationId}.SYNC_FAILED";
        String LOCAL_TERMINATE_SESSION											= "${applicationId}.TERMINATE_SESSION";
        String LOCAL_NOTIFICATION_RECEIVER										= "${applicationId}.LOCAL_NOTIFICATION_RECEIVER";
        String LOCAL_UPDATE_UNREAD_COUNT_RECEIVER								= "${applicationId}.UPDATE_UNREAD_COUNT_RECEIVER";
        String LOCAL_ADD_SESSION												= "${applicationId}.ADD_SESSION";
        String LOCAL_EXIT_SPLASH												= "${applicationId}.EVENT_EXIT_SPLASH";
        String LOCAL_RELOAD_APP_CONFIG_RECEIVER									= "${applicationId}.RELOAD_APP_CONFIG_RECEIVER";
        String LOCAL_FILE_SYNC_RECEIVER											= "${applicationId}.FILE_SYNC_RECEIVER";
        String LOCAL_CONTACT_ONBOARD_RECEIVER									= "${applicationId}.CONTACT_ONBOARD_RECEIVER";
        String LOCAL_RECENT_ONBOARD_RECEIVER									= "${applicationId}.RECENT_ONBOARD_RECEIVER";
        String LOCAL_FILES_ONBOARD_RECEIVER										= "${applicationId}.FILES_ONBOARD_RECEIVER";
        String LOCAL_APPS_ONBOARD_RECEIVER										= "${applicationId}.APPS_ONBOARD_RECEIVER";
        String LOCAL_UPDATE_INTEGRATION_CMD_RECEIVER							= "${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER";
        String LOCAL_UPDATE_CHAT_PROFILE 										= "${applicationId}.UPDATE_CHAT_PROFILE";
        String FORCE_APP_UPGRADE_RECEIVER 										= "${applicationId}.FORCE_APP_UPGRADE_RECEIVER";
        /**
         * The _V1 suffix is part of the action text, so a receiver registered without it does not
         * match.
         */
        String LOCAL_SHOW_TERM_CONDITION_RECEIVER								= "${applicationId}.SHOW_TERM_CONDITION_RECEIVER_V1";
        String USER_ROLE_CHANGE_RECEIVER 										= "${applicationId}.USER_ROLE_CHANGE_RECEIVER";
        String LOCAL_SEARCH_KEY_ADDED 											= "${applicationId}.SEARCH_KEY_ADDED";
        String SERVER_EVENT_ACTION 												= "${applicationId}.SERVER_EVENT";
        /**
         * These three actions follow another library's package namespace rather than the
         * ${applicationId} pattern. They only match if they equal the actions that library
         * broadcasts.
         */
        String TWITTER_SHARE_COMPOSE_CANCEL										= "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
        String TWITTER_SHARE_UPLOAD_FAILURE										= "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
        String TWITTER_SHARE_UPLOAD_SUCCESS										= "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";

        /**
         * A payload key stored among the action strings. Its text is adminUserId, and it is not a
         * broadcast action.
         */
        String CONTACT_ID															= "adminUserId";
    }

    /**
     * File kind codes 11 to 17, with OTHER taking the last value. The numbers overlap MessageType
     * codes 11 and 12, so the two sets must not be mixed in one field.
     */
    public interface FileExtensionType {
        int TXT																= 11;
        int DOC																= 12;
        int CSV																= 13;
        int PDF																= 14;
        int PPT																= 15;
        int EXCEL															= 16;
        int OTHER															= 17;
    }

    /**
     * Unlike the BroadCastReceiver actions, this action has no ${applicationId} prefix.
     */
    public interface LocalActivationReceiver {
        String ACTION_NAME 		 				= "SMS_RECEIVED_FROM_SERVER";
    }

    public interface ErrorMessage {
        String TIMEOUT_MESSAGE 		 			= "Request timeout";
    }

    /**
     * Read state flag: 0 is unread and 1 is read, so an int left at its default reads as unread.
     */
    public interface Chats {
        int UNREAD_MESSAGE		 				= 0;
        int READ_MESSAGE		 				= 1;
    }

    /**
     * Socket event names and JSON payload keys for chat. Event names are matched as exact text, so
     * V2, V3, V4, V5 and similar variants are separate events, not aliases of one another.
     */
    public interface ChatIO {
        String EVENT_CHAT_MESSAGE 			 							= "sendNewChatMessage";
        String EVENT_CHAT_MESSAGE_V2 			 						= "sendNewChatMessageV2";
        String EVENT_GET_MESSAGES 										= "getChatMessagesV2";
        /**
         * EVENt_GET_CHAT_MESSAGES_V5 and EVENT_GET_CHAT_MESSAGES_V5 differ only in the case of one
         * letter, yet they carry different event strings: the long form here and the short gcm on
         * the next line. Picking the wrong name sends a different event.
         */
        String EVENt_GET_CHAT_MESSAGES_V5 										= "getChatMessagesV5";
        String EVENT_GET_CHAT_MESSAGES_V5 										= "gcm";
        String EVENT_GCMV2 										= "gcmV2";
        /**
         * EVENT_UPDATE_UNREAD_COUNT_V2 uses the short text uuc, which is distinct from the event
         * text on this line.
         */
        String EVENT_UPDATE_UNREAD_COUNT								= "updateUnreadCount";
        String EVENT_UPDATE_UNREAD_COUNT_V2								= "uuc";
        String EVENT_RESET_GROUP_UNREAD_COUNT							= "resetGroupUnreadCount";
        String EVENT_MESSAGE_READ 										= "messageRead";
        String EVENT_MESSAGE_STATUS_UPDATE 								= "messageStatusUpdate";
        String EVENT_MESSAGE_STATUS_UPDATE_V2 							= "messageStatusUpdateV2";
        String EVENT_MESSAGE_NOTE_UPDATE 								= "messageNoteUpdate";
        String EVENT_MESSAGE_POST_COMMENTS_ADDED						= "messagePostCommentsAdded";
        String EVENT_MESSAGE_POST_LIKES_ADDED							= "messagePostLikesAdded";
        String EVENT_MESSAGE_STATUS_UPDATE_V4 							= "messageStatusUpdateV4";
        String EVENT_MESSAGE_DELIVERED 									= "messageDelivered";
        String EVENT_SET_TYPING 										= "setTypingStatusV2";
        String EVENT_GET_NEW_CHAT_MESSAGES								= "newChatMessages";
        String EVENT_VIEW_TYPING										= "typingStatusUpdate";
        String EVENT_TERMINATE_SESSION 									= "terminateSession";
        String EVENT_NEW_INTEGRATION_ADDED 								= "integrationAdded";
        String EVENT_INTEGRATION_DELETED 								= "integrationDeleted";
        String EVENT_ORG_TAG_ADDED										= "tagAdded";
        String EVENT_USER_TAGS_ADDED	 								= "userTagsAdded";
        String EVENT_GET_GROUP_ACTIVITY_MESSAGES 						= "getGroupActivityMessages";
        String EVENT_GET_GROUP_UPDATES 									= "getGroupUpdatesV2";
        String EVENT_ADD_GROUP_MEMBERS 									= "addMembersToGroupV2";
        String EVENT_REMOVE_GROUP_MEMBERS 								= "removeMembersFromGroupV2";
        String EVENT_CREATE_GROUP 										= "createGroupV2";
        String EVENT_UPDATE_GROUP 										= "updateGroupV2";
        String EVENT_UPDATE_GROUP_V3 									= "updateGroupV3";
        String EVENT_CREATE_GROUP_V3 									= "createGroupV3";
        String EVENT_REMOVE_GROUP 										= "removeGroupV2";
        String EVENT_GET_GROUP_INFO 									= "getGroupDetailsV2";
        String EVENT_GET_CONTENT_TYPE_MESSAGES_V2 						= "getOrganizationContentTypeMessagesV2";
        String EVENT_NEW_ACTIVITY 										= "newActivity";
        String EVENT_GET_USER_GROUPS 									= "getUserGroupsV2";
        String EVENT_UPDATE_CHAT_MESSAGES 								= "updateChatMessagesV2";
        String EVENT_SYNC_MOBILE_V5 									= "syncMobileV5";
        String EVENT_SYNC_MOBILE_V6 									= "syncMobileV6";
        String EVENT_SYNC_MOBILE_V7 									= "syncMobileV7";
        String EVENT_OWNER_SHIP_TRANSFER 								= "ownershipTransfer";
        String EVENT_TRANSFER_OWNER_SHIP 								= "transferOwnerShipV2";
        String EVENT_REGISTER_APP_TOKEN 								= "registerAppToken";
        String EVENT_SAVE_SEARCH_KEY_ADDED								= "syncSearchKeyAdded";
        String EVENT_ADD_BULK_PROFILE_FIELDS							= "addedBulkProfileFields";
        String EVENT_RESIGN_FROM_GROUP									= "resignFromGroupV2";
        String EVENT_GROUP_CREATED 										= "groupCreated";
        String EVENT_GROUP_INVITED 										= "groupInvited";
        String EVENT_GROUP_UPDATED 										= "groupUpdated";
        String EVENT_GROUP_DELETED 										= "groupDeleted";
        String EVENT_GROUP_USER_ADDED 									= "groupUserAdded";
        String EVENT_GROUP_USER_REMOVED 								= "groupUserRemoved";

        /**
         * Long-form payload keys. SNChatIO defines many of the same constant names with
         * abbreviated key text, so code must use the interface that matches the payload format it
         * reads or writes.
         */
        String MESSAGE_ID 												= "messageID";
        String CLIENT_MESSAGE_ID 										= "clientMessageID";
        String MESSAGE 													= "message";
        String MESSAGES 												= "messages";
        String MESSAGE_TEXT 											= "messageText";
        String MESSAGE_TIME 											= "createdAt";
        String MESSAGE_COUNT 											= "messageCount";
        String MESSAGE_IS_MEDIA 										= "isMedia";
        String MESSAGE_MEDIA_ID 										= "mediaID";
        String MESSAGE_SCORE 											= "messageScore";
        String MEDIA_META_DATA 											= "mediaMetaData";
        String MAP_APP_MESSAGE_KEY 										= "mapAppMessageKey";
        String TYPE 													= "contentType";
        String CHAT_TYPE 												= "targetType";
        String TARGET 													= "target";
        String TARGET_USER_ID 											= "targetID";
        String TARGET_PHONE_ID 											= "targetPhone";
        String SENDER 													= "sender";
        String SENDER_NAME 												= "senderName";
        String SENDER_PHONE 											= "senderPhone";
        String SENDER_USER_ID 											= "senderUserID";
        String GROUP_ID 												= "groupId";
        String ORGANIZATION_ID 											= "organizationID";
        String INTEGRATION_ID 											= "intID";
        String INTEGRATION_APP_VERSION 									= "appVer";
        String COMMAND_NAME 											= "cNm";
        String COMMAND_BADGE_COUNT 										= "bCnt";
        /**
         * CREATED_DATE and CREATED_ON share the key createdDate, while PARAM_CREATED_ON below uses
         * createdOn. The constant names do not reliably separate the keys, so check the value
         * before choosing one.
         */
        String CREATED_DATE 											= "createdDate";
        String CREATED_ON 												= "createdDate";
        String UPDATE_DATE 												= "updatedOn";
        String UPDATED_BY 												= "updatedBy";
        String DATE_SINCE 												= "dateSince";
        String SERVER_RECEIVED_DATE 									= "serverReceivedDate";
        String DELIVERED 												= "delivered";
        /**
         * DELIVERED_DATE and DELIVERY_DATE are different keys, deliveredDate and deliveryDate.
         */
        String DELIVERED_DATE 											= "deliveredDate";
        String DELIVERY_DATE 											= "deliveryDate";
        String READ 													= "read";
        String READ_DATE 												= "readDate";
        String SOURCE_TRANSMISSION_MEDIUM_TYPE 							= "sourceTransmissionMediumType";
        String ADDED_RECENT_ACTION 										= "addedRecentAction";
        String ACTION_TYPE_ID 											= "actionTypeID";
        String CLICK_EVENTS 											= "clickEvents";
        String EMIT_ACTIVITY 											= "emitActivity";
        String EMIT_DATA 												= "emitData";
        String EMIT_USERS 												= "emitUsers";
        String IS_DELETED 												= "isDeleted";
        String IS_TASK 													= "isTask";
        String LIMIT 													= "limit";
        String LOCAL_URL_PATH 											= "localUrlPath";
        String TYPING_STATUS 											= "typingStatus";
        String URL 														= "url";
        String VIA_EMAIL 												= "viaEmail";
        /**
         * Notification text pieces. The ticker ends in a space so a sender name can follow
         * directly, and the separator puts a space on each side of the colon, giving sender : text
         * when joined.
         */
        String NEW_INCOMING_MESSAGE_TICKER 								= "Message from ";
        String NOTIFICATION_MESSAGE_SAPERATOR 							= " : ";

        /**
         * Parameter keys kept as exact, case-sensitive JSON field names. For example,
         * PARAM_GROUP_ID is groupID, while GROUP_ID above is groupId.
         */
        String PARAM_ACTIVITY 											= "activity";
        String PARAM_ACTIVITY_META_DATA 								= "activityMetaData";
        String PARAM_ACTIVITY_TYPE 										= "activityType";
        String PARAM_ADMIN_USER_ID 										= "adminUserID";
        String PARAM_NEW_ADMIN_USER_ID 									= "newAdminUserID";
        String PARAM_AFFECTED_USER_ID 									= "affectedUserID";
        String PARAM_AFFECTED_USER_NAME 								= "affectedUserName";
        String PARAM_CREATED_ON 										= "createdOn";
        String PARAM_DATE_CREATED 										= "dateCreated";
        String PARAM_DATE_JOINED 										= "dateJoined";
        String PARAM_DELETED_GROUPS 									= "deletedGroups";
        /**
         * downloadmediatype is all lower case, unlike the camelCase keys around it.
         */
        String PARAM_DOWNLOAD_MEDIA_TYPE 								= "downloadmediatype";
        String PARAM_GROUP 												= "group";
        String PARAM_GROUP_ID 											= "groupID";
        String PARAM_GROUP_MEMBERS 										= "groupMembers";
        String PARAM_GROUP_NAME 										= "groupName";
        String PARAM_GROUP_PROFILE_IMAGE 								= "groupProfileImage";
        String PARAM_GROUP_PROFILE_THUMB 								= "groupProfileThumb";
        String PARAM_IMAGE_UPDATE_DATE 									= "imageUpdateDate";
        String PARAM_IS_ADMIN 											= "isAdmin";
        String PARAM_IS_DELETE 											= "isDelete";
        String PARAM_IS_PUBLIC 											= "isPublic";
        String PARAM_KEY 												= "key";
        String PARAM_MEMBER_ADDED 										= "memberAdded";
        String PARAM_MEMBER_DELETED 									= "memberDeleted";
        String PARAM_MENTIONS 											= "mentions";
        String PARAM_MESSAGE_CONTENT 									= "messageContent";
        String PARAM_SERVER_EVENT 										= "serverEvent";
        String PARAM_SINCE_DATE 										= "sinceDate";
        String PARAM_UID 												= "uID";
        String PARAM_USER_ADDED 										= "userAdded";
        String PARAM_USER_REMOVED 										= "userRemoved";
        String PARAM_USER_ID 											= "userId";
        String PARAM_USER_NAME 											= "userName";
        String PARAM_USER_PHONE 										= "userPhone";
    }

    /**
     * Search prefixes, each ending in a colon. A query token such as from: followed by a name can
     * be recognized by testing whether it starts with one of these strings.
     */
    public interface OperatorType {
        String FROM_OPR 										= "from:";
        String TO_OPR 											= "to:";
        String IN_OPR	 										= "in:";
        String HAS_OPR	 										= "has:";
    }

    /**
     * Log type codes are not in numeric order: 21 follows 2001, and 22 and 23 sit between 18 and
     * 2001. Add new codes by checking every value, not by looking at the last line, to avoid
     * reusing a number.
     */
    public interface KinsisLogType {
        /**
         * PUT_LOG_EVENT is a String event name that shares the interface with the int codes.
         */
        String PUT_LOG_EVENT									= "putLogs";
        int ERROR														= 1;
        int INFORMATION													= 2;
        int WARNING														= 3;
        int LOG_MESSAGE                                                 = 9;
        int LOG_NEW_MESSAGE                                             = 18;
        int MANUAL_LOGOUT                                            	= 22;
        int LOG_UPLOAD_FILE_FAILED                                      = 23;
        int LOG_LOAD_MORE                                               = 2001;
        int USER_LOGOUT                                                 = 21;
    }

    /**
     * DEFAULT_FILE_NAME has the same text as AppPref.LAUNCH_FILE_NAME, but they are separate
     * constants.
     */
    public interface FileName {
        String DEFAULT_FILE_NAME 									= "index.html";
        String DEFAULT_QUERY_MODE 									= "mylist";
    }

    /**
     * Abbreviated payload keys. MESSAGE_ID and MEDIA_ID are both mID, and UPDATE_DATE and
     * UPDATED_ON are both uOn, so each pair addresses one JSON field. A payload cannot hold two
     * distinct values under either pair.
     */
    public interface SNChatIO {
        String MESSAGE_ID 											= "mID";
        String MEDIA_ID 											= "mID";
        String TARGET_USER_ID 										= "tID";
        String MESSAGE_IS_MEDIA 									= "iM";
        String INTEGRATION_ID 										= "iID";
        String CAPTION 												= "caption";
        String MOBILE_ICON 											= "mobIc";
        String LABEL 												= "lbl";
        String REDIRECT_APP_FUNCTION 								= "rAFun";
        String NATIVE_APP_FUNCTION 									= "nAFun";
        String IS_SHORT_NAME										= "isSN";
        String NAME 												= "name";
        String CHAT_TYPE 											= "tT";
        String SERVER_RECEIVED_DATE									= "srDt";
        String AUTH_TOKEN											= "tk";
        String CREATED_ON 		     								= "cOn";
        String CREATED_DATE 		     							= "cD";
        String UPDATED_BY 		     								= "uBy";
        String READ_DATE 			 								= "rDt";
        String DELIVERED_DATE 										= "dedDt";
        String TYPE 												= "cT";
        String THUMB 												= "thumb";
        String FILENAME 											= "fNm";
        String SIZE 												= "size";
        String UPLOAD_DATE 											= "uDt";
        String UPDATE_DATE 		     								= "uOn";
        String UPDATED_ON 		     								= "uOn";
        String SENDER_NAME 		     								= "sNm";
        String SENDER_USER_ID 		     							= "sUID";
        String SOURCE_TRANSMISSION_MEDIUM_TYPE 						= "sTMT";
        String DELIVERY_DATE 										= "dDt";
        String MESSAGE_TEXT 		 								= "m";
        String MESSAGE_SCORE 		 								= "mScore";
        String MEDIA_TYPE 		 									= "mType";
        String PARAM_SERVER_EVENT					 				= "sEv";
        String MEDIA_META_DATA 										= "mMD";
        String ORGANIZATION_ID 										= "oID";
        String ADDED_RECENT_ACTION 									= "aRAct";
        String ACTION_TYPE_ID 										= "aTID";
        String EMIT_USERS 		 									= "eU";
        String MAP_APP_MESSAGE_KEY 									= "mpApK";
    }

    /**
     * PLACE_ID, PLACE_LAT, PLACE_LNG, PLACE_ICON and PLACE_LOCATION share their text with the
     * googlePlace keys of the same names, so either set reads the same fields of one JSON object.
     */
    public interface TeacherPlace {
        String PLACE_ID 		 	= "place_id";
        String PLACE_LAT 		 	= "lat";
        String PLACE_LNG 		 	= "lng";
        String PLACE_NAME 		 	= "restaurantName";
        String PLACE_ICON 		 	= "icon";
        String GEO_ADDR 		 	= "geoaddr";
        String PLACE_LOCATION 		= "location";
        String COORDINATES 		 	= "coordinates";
        String DATA 		 		= "data";
        String MARKER_DATA 		 	= "markerData";
    }

    /**
     * Absolute endpoints written directly into the code and not derived from AppConfigManager, so
     * changing the configured server URLs does not move them. Two of them point at one host and
     * the third at a different host.
     */
    public interface getUrlToStoreLatLongAddress {
        String URL_SERVICE_LATLONGADDRESS 		 		= "https://clientb.chatserver.example/ClientB/save_location";
        String URL_FIND_NEAR_BY_PLACES 		 			= "https://clientatest.chatserver.example/ClientA/find_nearby_location";
        String URL_GET_LATLONGADDRESS 		 			= "https://clientb.chatserver.example/ClientB/get_location";
    }

    public interface BackgroundLocationUpdates {
        String PREF_BACKGROUND_LCOATIONS 		 		= "backgroundLocations";
        String UTC_TIME 								= "dateTime";
        String LAT 										= "latitude";
        String LONG										= "longitude";
    }

    public interface getListofObject {
        String FARE 		    		= "fare";
        String SPECIALITY	 			= "speciality";
        String CATEGORY 	            = "category";
        String IMAGEPATH	 			= "imagePath";
    }

    /**
     * Field names from Google Places responses. PLACE_OK is the status value of a successful
     * reply, PLACE_RESULT is the array key of a search reply, and PLACE_RESPONSE_RESULT is the
     * single-object key of a details reply.
     */
    public interface googlePlace {
        String PLACE_RESULT 	 		= "results";
        String ID 						= "id";
        String PLACE_RESPONSE_RESULT 	= "result";
        String PLACE_OK 		 		= "OK";
        String PLACE_NAME 		 		= "name";
        String PLACE_ID 		 		= "place_id";
        String PLACE_LAT 		 		= "lat";
        String PLACE_LNG 		 		= "lng";
        String PLACE_VICINITY 		 	= "vicinity";
        String PLACE_ICON 		 		= "icon";
        String PLACE_REFERENCE 		 	= "reference";
        String PLACE_LOCATION 	 		= "location";
        String PLACE_GEOMETRY 	 		= "geometry";
    }

    /**
     * The radius is kept both as the text 10000 for a query string and as the int 10. The two
     * values are set independently, so changing one leaves the other unchanged.
     */
    public interface apiParameters {
        String radius 		 		= "10000";
        int radiusInt		 		= 10;
        String type 		 		= "";

        String name 		 		= "school";
    }
    /**
     * Query fragments: ORIGIN and DESTINATION end with = so a value is appended straight after
     * them, while SENSOR and MODE are already complete name=value pairs. OUTPUT is the bare word
     * json, a path segment rather than a query pair.
     */
    public interface google_getDirectionsUrl {
        String ORIGIN ="origin=";
        String DESTINATION = "destination=";
        String SENSOR = "sensor=false";
        String MODE = "mode=driving";
        String OUTPUT = "json";
    }
    /**
     * Keys walked in a Directions JSON reply: the routes array, each route's legs, and each leg's
     * distance and duration objects.
     */
    public interface google_getDirection_JSON {
        String JSON_ARRAY_NAME = "routes";
        String JSON_LEGS = "legs";
        String JSON_DISTANCE = "distance";
        String JSON_DURATION = "duration";
    }
    /**
     * BASE_URL here and BASE_PATH_DIRECTIONS below hold the same text and end with a slash, so a
     * segment such as google_getDirectionsUrl.OUTPUT can be appended directly.
     */
    public interface google_DirectionsUrl {
        String BASE_URL = "https://maps.googleapis.com/maps/api/directions/";
    }
    public interface google_location_directions {
        String BASE_PATH_DIRECTIONS = "https://maps.googleapis.com/maps/api/directions/";
    }
    public interface google_LatLongFromPlaceId {
    /**
     * Ends with the placeid= parameter, so a place id is appended straight after it with no
     * separator.
     */
    String BASE_PATH_lATLONGFROMPLACEID = "https://maps.googleapis.com/maps/api/place/details/json?placeid=";
    }
    public interface google_NearBy_place {
        /**
         * Ends with a question mark, so the first query pair follows with no ampersand before it.
         */
        String BASE_PATH_NEAR_BY_PLACE = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
    }
    public interface google_location_blue_pointer {
        /**
         * String markers "1" and "2", not ints, so compare them with equals.
         */
        String LOCATION_ONE = "1";
        String LOCATION_TWO = "2";
    }

    public static class REST_URLS {
        /**
         * Uses the configured REST server URL when it is non-empty, and a built-in host otherwise;
         * TextUtils.isEmpty treats null and the empty string alike. Evaluated once when REST_URLS
         * initializes, so a config loaded later is not seen unless code reassigns this non-final
         * field.
         */
        public static String BASE_URL				= TextUtils.isEmpty(AppConfigManager.getAppConfig().getRestSerURL()) ? "https://login.appserver.example" : AppConfigManager.getAppConfig().getRestSerURL();
        /**
         * Both media fields copy SocketFactory.BASE_FILE_DOMAIN_URL when REST_URLS initializes.
         * After that they are separate fields, so reassigning one leaves the other, and
         * AppConstant.IMAGE_RELATIVE_URL, unchanged.
         */
        public static String MEDIA_BASE_URL			= SocketFactory.BASE_FILE_DOMAIN_URL;
        public static String MEDIA_THUMB_BASE_URL	= SocketFactory.BASE_FILE_DOMAIN_URL;
        /**
         * Endpoint path names relative to a base URL. UPLOAD_CHAT_MEDIA and UPLOAD_MP_HELITRACK
         * are both upload.
         */
        public static String UPLOAD_PHOTO 			= "updatePhotoV2";
        public static String UPLOAD_CHAT_MEDIA      = "upload";
        public static String DOWNLOAD_CHAT_MEDIA    = "download";
        public static String UPLOAD_ROOFING_MEDIA      = "uploadFile";
        public static String UPLOAD_MP_HELITRACK      = "upload";
        public static String UPLOAD_GOOGLE_DRIVE      = "googleupload";
        public static String UPLOAD_ONE_DRIVE      	  = "onedriveupload";
        public static String UPLOAD_DROP_BOX      	  = "dropboxupload";
    }

    public interface PUSH_SERVICE_TYPE {
        int APNS 					= 1;
        int ANDROID 				= 2;
    }

    public interface PUSH_MSG_TYPE {
        /**
         * CONTENT_CHANGE is 1 and OTHER is 2, so 0 matches neither.
         */
        int CONTENT_CHANGE 			= 1;
        int OTHER 					= 2;
    }

    /**
     * Sync event codes 1 to 8 with no gaps; 0 matches none of them.
     */
    public interface PUSH_EVENT_TYPE {
        int SYNC_ORG 					= 1;
        int SYNC_ITEM_TYPES 			= 2;
        int SYNC_ITEM_TAGS 				= 3;
        int SYNC_GROUP 					= 4;
        int SYNC_MSG 					= 5;
        int SYNC_ITEMS 					= 6;
        int SYNC_CONFIG 				= 7;
        int SYNC_MAIL 					= 8;
    }


    /**
     * UserType starts at 1, so 0 is not a user type in this set.
     */
    public  interface UserType {
        int NORMAL			= 1;
        int JARVIS			= 2;
        int SUPPORT			= 3;
    }

    /**
     * Field kinds 1 to 3; 0 matches none of them.
     */
    public interface FieldType {
        int TEXTBOX			= 1;
        int DATE_PICKER		= 2;
        int MAP				= 3;
    }

    /**
     * INVITED is 0, so an int status that was never set reads as INVITED rather than NORMAL.
     */
    public interface OrgStatus {
        int INVITED			= 0;
        int NORMAL			= 1;
    }

    /**
     * Configured privacy policy and terms URLs, falling back to string resources when the config
     * value is null or empty. Both are fixed when this class first initializes.
     */
    public static class TermOrPrivacy_URLS {
        public static String PRIVACY_POLICY_URL 	= TextUtils.isEmpty(AppConfigManager.getAppConfig().getPrivacyPolicyURL()) ? Utility.getResString(R.string.private_policy_url) : AppConfigManager.getAppConfig().getPrivacyPolicyURL();
        public static String TERMS_OF_SERVICES_URL 	= TextUtils.isEmpty(AppConfigManager.getAppConfig().getTermsOfServiceURL()) ? Utility.getResString(R.string.terms_url) : AppConfigManager.getAppConfig().getTermsOfServiceURL();
    }

    /**
     * Tab codes are 1 to 7, then 10, then 101 to 103. RECENT_WITH_USERS_ONLY is 10 even though it
     * is listed last, so check a new code against every value here.
     */
    public interface ChatTabType {
        int RECENT 						= 1;
        int CONTACT 					= 2;
        int FILE 						= 3;
        int RECENT_WITH_GROUP 			= 4;
        int RECENT_GROUP_BY_FIELD_TAG	= 5;
        int RECENT_WITH_GROUP_FILE_TAB	= 6;
        int RECENT_WITH_BY_USER_IDS		= 7;
        int NEW_CHAT_WITH_GROUP_BY_FIELD_TAG = 101;
        int GROUP_BY_FIELD_TAGS			= 102;
        int RECENT_GROUP_ONLY			= 103;
        int RECENT_WITH_USERS_ONLY		= 10;
    }

    /**
     * Key names for stored auth values; LAUNCH_FILE_NAME is a file name, index.html, rather than a
     * key.
     */
    public interface AppPref {
        String AUTH_SECRET_KEY 		= "authSecretKey";
        String AUTH_TOKEN 			= "authToken";
        String EXPIRED_TIME 		= "expiredTime";
        String ROLE_NAME 			= "roleName";
        String APP_VERSION 			= "appVersion";
        String LAUNCH_FILE_NAME 	= "index.html";
    }

    /**
     * Host URLs resolved in one pass when SocketFactory first initializes, which happens as soon
     * as REST_URLS, and so AppConstant, is loaded. Worked case for SOCKET_TO_HOST_NEW: with an
     * empty configured socket URL and a non-empty IntegrationManager.SOCKET_HOST, that host is
     * used. With both empty, the built-in host is used. Whatever those sources hold at
     * initialization is the value kept.
     */
    public static class SocketFactory {
        // Configured socket URL first, then the integration host, then the default host
        public static String SOCKET_TO_HOST_NEW = TextUtils.isEmpty(AppConfigManager.getAppConfig().getSocketSerURL()) ? !TextUtils.isEmpty(IntegrationManager.SOCKET_HOST) ? IntegrationManager.SOCKET_HOST : "https://socket.appserver.example" : AppConfigManager.getAppConfig().getSocketSerURL();
        /**
         * Same config-then-default rule for the file server. REST_URLS.MEDIA_BASE_URL,
         * REST_URLS.MEDIA_THUMB_BASE_URL and IMAGE_RELATIVE_URL copy this value.
         */
        public static String BASE_FILE_DOMAIN_URL = TextUtils.isEmpty(AppConfigManager.getAppConfig().getFileSerURL()) ? "https://files.appserver.example" : AppConfigManager.getAppConfig().getFileSerURL();
        /**
         * Only IntegrationManager.APP_FILE_URL is consulted here, not the app config. Its value at
         * the moment SocketFactory initializes is the one kept.
         */
        public static String BASE_APPS_FILE_DOMAIN_URL = TextUtils.isEmpty(IntegrationManager.APP_FILE_URL) ? "https://devfiles.appserver.example" : IntegrationManager.APP_FILE_URL;
        public static String INTEGRATION_COMMAND_DOMAIN_URL = TextUtils.isEmpty(AppConfigManager.getAppConfig().getIntegrationSerURL()) ? "https://integration.appserver.example" : AppConfigManager.getAppConfig().getIntegrationSerURL();
        /**
         * Falls back to the same built-in host as REST_URLS.BASE_URL when no search URL is
         * configured.
         */
        public static String ELASTIC_SEARCH_DOMAIN_URL = TextUtils.isEmpty(AppConfigManager.getAppConfig().getElasticSearchUrl()) ? "https://login.appserver.example" : AppConfigManager.getAppConfig().getElasticSearchUrl();
    }
    /**
     * The URL fields are built from SOCKET_TO_HOST_NEW when WebPageUrls first initializes and are
     * implicitly final. A later reassignment of SocketFactory.SOCKET_TO_HOST_NEW does not update
     * them.
     */
    public interface WebPageUrls {
        String INVITATION_PAGE_TITLE						= "Invitation";
        String BILLING_PAGE_TITLE							= "Billing Information";
        String ORGANIZATION_SETTING_PAGE_TITLE				= "Organizations Settings";
        String INVITATION_WEB_URL							= SocketFactory.SOCKET_TO_HOST_NEW + "/invitations";
        String BILLING_WEB_URL								= SocketFactory.SOCKET_TO_HOST_NEW + "/billing";
        String ORGANIZATION_WEB_URL							= SocketFactory.SOCKET_TO_HOST_NEW + "/organizationsettings";
    }

    public interface IntegrationCommandURL {
        /**
         * Final once IntegrationCommandURL initializes: the integration domain at that time plus
         * the IntegrationCommandV2 path.
         */
        String INTEGRATION_COMMAND_V2_URL					= SocketFactory.INTEGRATION_COMMAND_DOMAIN_URL + "/IntegrationCommandV2";
    }


    /**
     * Auth payload keys and events. The event names carry an auth: prefix while the field keys are
     * plain, and AUTH_TOKEN and PARAM_TOKEN share the key token.
     */
    public interface AuthIO {
        String EMAIL 								= "email";
        String APP_ID 								= "appId";
        String TIMESTAMP 							= "timestamp";
        String DATA 		 						= "data";
        String AUTH_TOKEN 							= "token";
        String REFRESH_TOKEN 						= "refreshToken";
        String DEVICE_MODEL 						= "deviceModel";
        String DEVICE_OS_VERSION 					= "osVersion";
        String COUNTRY 								= "country";
        String DEVICE_TYPE 							= "deviceType";
        String DEVICE_ID 							= "deviceId";
        String USER_INTEGRATIONS 					= "userIntegrations";
        String SOCKET_SESSION 						= "session";
        String ORG_ID 								= "orgid";
        String STATUS 								= "status";
        String EXISTING_OBJECTS 					= "existingObjects";
        String DELETED_USER_INTEGRATIONS 			= "deletedIntegrations";
        String EVENT_SEND_SMS 						= "auth:send_sms";
        String EVENT_VOICE_CALL 					= "auth:send_voice_call";
        String EVENT_GET_AUTH_TOKEN_FROM_OTP		= "auth:get_auth_from_otp";
        String EVENT_GET_AUTH_TOKEN_FROM_PERM_TOKEN = "auth:get_auth_from_token";
        String OTP_NUMBER							= "otpNumber";
        String STATUS_CODE							= "statusCode";

        String PARAM_USER_ID						= "userID";
        String PARAM_SECRET_KEY						= "secretKey";
        String PHONE_NUMBER							= "mNumber";
        String PARAM_TOKEN							= "token";
        String PARAM_TOKEN_DATA						= "tokenData";
    }

    /**
     * OTP delivery methods, sent as lower-case text.
     */
    public interface OtpMethod {
        String SMS									= "sms";
        String PHONE								= "phone";
    }

    /**
     * Some event names use a user: prefix and EVENT_GET_CONTACT_LIST does not; each is matched as
     * exact text.
     */
    public interface ChatContact {
        String PARAM_ID								= "_id";
        String PARAM_DELETED_CONTACTS				= "deletedObjects";
        String PARAM_DELETE_USER_ID					= "deleteUserID";
        String PARAM_SINCE_DATE 					= "sinceDate";
        String PARAM_CONTACTS						= "contacts";
        String PARAM_CONTACT						= "contact";
        String PARAM_CONTACT_NAME					= "contactName";
        String PARAM_LAST_SEEN						= "lastSeen";
        String PARAM_LAST_SEEN_PRIVACY				= "lastSeenPrivacy";
        String PARAM_USERS							= "users";
        String PARAM_NAME							= "name";

        String EVENT_GET_CONTACT_LIST				= "syncPeopleV2";
        String EVENT_GET_CONTACT_DETAILS			= "user:get_user_details";
        String EVENT_SEND_CONTACT_LIST				= "user:send_contact_list";
        String EVENT_ADD_NEW_CONTACT				= "user:add_contact";
        String EVENT_CONTACT_UPDATE					= "user:contactUpdate";
        String EVENT_BLOCK_USER						= "user:block_user";
        String EVENT_UNBLOCK_USER					= "user:unblock_user";
    }

    /**
     * Contact payload keys are case-sensitive. PARAM_IS_FAVORITE starts with a capital I, while
     * the other flags start with lower case.
     */
    public interface ContactIO {
        String PARAM_PERSON_ID 						= "personID";
        String PARAM_ROLE_TYPE 						= "roleType";
        String PARAM_USER_TYPE 						= "userType";
        String PARAM_DESIGNATION 					= "designation";
        String PARAM_USER 							= "user";
        String PARAM_USER_ID 						= "userId";
        String PARAM_PHOTO_ID 						= "photoID";
        String PARAM_EMAIL 							= "email";
        String PARAM_IS_DELETE						= "isDelete";
        String PARAM_PRIVACY						= "privacy";
        String PARAM_SOCIAL_PROFILE_TYPE			= "socialType";
        String PARAM_PROFILE_PHOTO_UPDATE_DATE  	= "profilePhotoUpdateDate";
        String PARAM_PROFILE_PHOTO_DOWNLOAD_DATE	= "profilePhotoDownloadDate";
        String PARAM_USER_SOCIAL_PROFILES			= "socialProfiles";
        /**
         * Shares its text, lastSeenPrivacy, with ChatContact.PARAM_LAST_SEEN_PRIVACY.
         */
        String PARAM_LAST_SEEN_PRIVACY				= "lastSeenPrivacy";
        String PARAM_UPDATED_ON						= "updatedOn";
        String PARAM_STATUS_PRIVACY					= "statusPrivacy";
        String PARAM_PROFILE_IMAGE_PRIVACY			= "profileImagePrivacy";
        String PARAM_PERMISSION						= "permission";
        String PARAM_IS_FIRST_LOGIN					= "isFirstLogin";
        String PARAM_WEB_URL						= "userURL";
        String PARAM_ADDRESS_BOOK_PHONE				= "addressBookPhone";
        String PARAM_ALLOWED_TRANSMISSION_TYPES		= "alllowTransmissionTypes";
        String PARAM_IS_ONLINE						= "isOnline";
        String PARAM_IS_FAVORITE					= "IsFavorite";
        String PARAM_IS_BLOCKED						= "isBlocked";
    }

    /**
     * This EVENT_CONTACT_UPDATE is contactUpdate, while ChatContact.EVENT_CONTACT_UPDATE is
     * user:contactUpdate, so the two same-named constants address different events.
     */
    public interface SettingsIO {
        String EVENT_CONTACT_UPDATE					= "contactUpdate";
        /**
         * Same event text as AuthorizationParams.EVENT_UPDATE_PROFILE_V2.
         */
        String EVENT_UPDATE_PROFILE					= "updateProfileV2";
        String EVENT_CONNECTION_STATUS_UPDATE		= "user:ConnectionStatusUpdate";
        String EVENT_SET_PRIVACY       				= "settings:set_privacy";
        String EVENT_UPDATE_NOTIFICATION       		= "updateNotifications";
        String EVENT_SYNC_USER_ROLE_SETTING       	= "syncUserRoleSetting";
        String EVENT_SYNC_USER_INTEGRATIONS     	= "syncUserIntegrations";
        String EVENT_SYNC_USER_INTEGRATIONS_COMMANDS = "syncUserIntegrationCommands";
        String EVENT_RESET_INTEGRATION_CMD_BADGE	= "resetIntegrationCommandBadge";
        String EVENT_UPDATE_USERS_LAST_SEEN_V3	    = "updateUserLastSeenV3";
        String EVENT_GET_USERS_LAST_SEEN_V2	    	= "getUsersLastSeenV2";

        String PARAM_PHOTO_THUMB                  	= "profileThumb";
        String PARAM_STATUS 						= "status";
        String PARAM_IS_STATUS_SHOW                 = "isStatusShow";
        String PARAM_IS_PROFILE_IMAGE_SHOW          = "isProfileImageShow";
        String PARAM_IS_LAST_SEEN_SHOW	            = "isLastSeenShow";

        String EVENT_USER_ROLE_CHANGED	 			= "userRoleChanged";
        String EVENT_USER_DELETED 					= "userDeleted";
        String EVENT_GET_USER_INTEGRATIONS_PROJECTS = "getUserIntegrationProjects";
        String EVENT_ADD_USER_TAG_BULK_V3 	 		= "addUserTagBulkV3";
    }

    public interface Onboarding {
        String EVENT_GET_ON_BOARDING_STATUS 	 		= "getOnboardingStatus";
        String EVENT_UPDATE_USER_FIRST_LOGIN_DATA	 	= "updateUserFirstLoginData";
    }

    /**
     * EVENT_TERMINATE_SESSION has the same text as ChatIO.EVENT_TERMINATE_SESSION.
     */
    public interface Session {
        String EVENT_ADD_SESSION 						= "addSession";
        String EVENT_GET_USER_ACTIVE_SESSIONS 			= "getUserActiveSessions";
        String EVENT_TERMINATE_SESSION 					= "terminateSession";
        String EVENT_TERMINATE_ALL_SESSIONS			 	= "terminateAllSessions";
    }


    public interface Favourite {
        String EVENT_FAVOURITE_ADD 						= "contactsFavoritesAdded";
    }

    public interface Feedback {
        String EVENT_FEEDBACK 							= "sendUserFeedback";
    }

    /**
     * Event names are exact, case-sensitive strings; SaveClickAnalysis starts with a capital
     * letter, unlike the names around it.
     */
    public interface AuthorizationParams {
        String EVENT_LOGIN								= "loginV2";
        String EVENT_AUTHENTICATION_TYPE				= "getAuthenticationMethod";
        String EVENT_GET_TAGS 		 					= "getTags";
        String EVENT_GET_USER_ORGANIZATIONS 		 	= "getUserOrganizations";
        String EVENT_LOGOUT 		 					= "logout";
        String EVENT_SET_APPS_TOKEN						= "setAppsToken";
        String EVENT_SAVE_CLICK_ANALYSIS 		 		= "SaveClickAnalysis";
        String EVENT_GET_FILE_MOBILE_DETALS 		 	= "getFileMobileDetails";
        String EVENT_UPDATE_PROFILE_V2                  = "updateProfileV2";
        String EVENT_GET_MESSAGE_APP_KEY         		= "getMessageAppKey";
        String EVENT_RESET_PASSWORD         			= "resetPassword";
        String EVENT_RESET_DEFAULT_PASSWORD         	= "getDefaultPasswordStatus";
        String EVENT_CHANGE_PASSWORD               	    = "updatePassword";
        String EVENT_GET_USER_NOTIFICATIONS_V2          = "getUserNotificationsV2";
        String EVENT_SAVE_SEARCH_KEY 		 			= "saveSearchKeys";
        String EVENT_GET_SEARCH_KEYS 		 			= "getSearchKeys";
        String EVENT_SYNC_OS 		 					= "syncOS";
        String EVENT_RESEND_INVIATION 		 	        = "resendInvitation";
        String EVENT_REFRESH_TOKEN_V2                   = "refreshTokenV2";
        String EVENT_GET_AUTH_TOKEN_SECRET_KEY_V2       = "getAuthTokenSecretKeyV2";
        String EVENT_ATCW       						= "atcw";
    }

    public interface PushParams {
        String EVENT_UPDATE_PUSH_IDENTIFIER 			= "updatePushIdentifierV2";
    }

    public interface OrganizationParams {
        String EVENT_GET_USER_BRANDING 					= "getUserBranding";
        String EVENT_GET_ALL_ORG 						= "syncOrganizationV2";
    }

    public interface InvitationParams {
        String EVENT_SYNC_INVITATIONS 					= "";
        String EVENT_ACCEPT_INVITATION 					= "";
    }

    public interface GlobalSearchParams {
        String EVENT_GLOBAL_SEARCH 						= "search";
        String PARAMS_SEARCH_TEXT 						= "searchText";
    }

    public interface AuthenticationType {
        String PASSWORD 		 						= "password";
    }

    /**
     * Transmission channel codes: 0 is secure chat, 1 is email and 2 is phone, so an int left
     * unset reads as secure chat.
     */
    public interface ChatTransmissionType {
        int TYPE_SECURE_CHAT = 0;
        int TYPE_EMAIL = 1;
        int TYPE_PHONE = 2;
    }

    public interface ChatTransmission {
        String EVENT_SEND_MESSAGE_BY_OTHER_TRANSMISSION 	= "sendMessageByOtherTransmission";
        String PARAM_MESSAGE_IDS							= "messageIDs";
        String PARAM_ACTIVITY_DATA							= "activityData";

        String PARAM_TRANSMISSION_ACTIVITY					= "transmissionActivity";
        String PARAM_CHAT_MESSAGE_ID						= "chatMessageID";
        String PARAM_CHAT_TANSMISSION_MEDIUM_TYPE			= "transmissionMediumType";
        String PARAM_TRANSMISSION_ACTIVITY_ID				= "transmissionActivityID";
        String PARAM_TRANSMISSION_DATE						= "transmissionDate";
    }
}

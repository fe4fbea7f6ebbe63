/*
 * Defines the app's local SQLite schema and moves older databases up to it. Android's
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onCreate builds
 * every table, index and view from the SQL strings in the nested interfaces. When the stored
 * version is below DATABASE_VERSION, the helper calls onUpgrade instead, which applies each
 * version's CREATE, ALTER and DROP strings in ascending order. Most upgrade statements go through
 * execQuery, which logs and ignores a failure, so re-adding a column that already exists does not
 * stop the steps after it. Statements sent straight to execSQL let their errors escape.
 */
package com.synomex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

/**
 * Subclass of Android's SQLiteOpenHelper. The framework calls onCreate or onUpgrade the first time
 * a database is requested and the stored schema version is missing or lower than DATABASE_VERSION.
 */
public class SynomexDatabaseHelper extends SQLiteOpenHelper {
    public final String TAG = SynomexDatabaseHelper.class.getSimpleName();

    // Increment the version if the schema changes
    public static final int DATABASE_VERSION = 43;
    /**
     * File name passed to SQLiteOpenHelper, which keeps the file in the app's private databases
     * directory.
     */
    public static final String DATABASE_NAME = "AgelessDb.db";
    private SynomexPref pref;


    /**
     * Opening is deferred. The super call only records the name, the default cursor factory (null)
     * and the target version. The file is opened, created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SynomexDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        pref = new SynomexPref(context);
    }

    /**
     * Builds the full current schema for a database that has no file yet, and each CREATE string
     * already carries the latest columns, so a fresh install needs none of the onUpgrade ALTERs.
     * An SQLException from a direct db.execSQL call escapes, so SQLiteOpenHelper rolls back its
     * surrounding transaction and records no version. Only the two IntegrationCommand tables go
     * through execQuery, so a failure there is printed and creation continues.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs before any table is made, ahead of the four tables that declare FOREIGN KEY ... ON
        // DELETE CASCADE: ChatMessageText, ChatMessageFile, GroupMember and ReactionDetails.
        db.execSQL(CreateQuery.ENABLE_FOREIGN_KEY_SUPPORT);

        db.execSQL(CreateQuery.USER_TABLE);
        db.execSQL(CreateQuery.LIVE_TRACKING_TABLE);
        db.execSQL(CreateQuery.BAZZAR_TABLE);
        db.execSQL(CreateQuery.AUTHENTICATE_USER);
        // Integration gets its full column list here. The two command tables that follow link to
        // it only through plain value columns, not foreign keys.
        db.execSQL(CreateQuery.INTEGRATION);
        execQuery(db, CreateQuery.INTEGRATION_COMMAND);
        execQuery(db, CreateQuery.INTEGRATION_COMMAND_PARAM);
        // ChatMessage comes before ChatMessageText and ChatMessageFile, whose chatMessageRowId
        // columns reference ChatMessage(_id).
        db.execSQL(CreateQuery.CHAT_MESSAGE_TABLE);
        db.execSQL(CreateQuery.CHAT_MESSAGE_TEXT_TABLE);
        db.execSQL(CreateQuery.CHAT_MESSAGE_FILE_TABLE);
        db.execSQL(CreateQuery.RECENT_MESSAGE_TABLE);
        // Groups comes before GroupMember, whose groupRefId references the NOT NULL UNIQUE
        // Groups.groupId column.
        db.execSQL(CreateQuery.GROUP_TABLE);
        db.execSQL(CreateQuery.GROUP_MEMBER_TABLE);
        db.execSQL(CreateQuery.GROUP_ACTIVITY_TABLE);
        // Made only after the three tables it joins. This CREATE VIEW has no IF NOT EXISTS, so it
        // relies on onCreate running against an empty file.
        db.execSQL(CreateView.CHAT_MESSAGE_VIEW);
        db.execSQL(CreateQuery.CHAT_BG);
        // Reaction comes before ReactionDetails, whose reactionID references Reaction(_id).
        db.execSQL(CreateQuery.REACTION);
        db.execSQL(CreateQuery.REACTION_DETAILS);
        db.execSQL(CreateQuery.EMOJI);
        db.execSQL(CreateQuery.POST_COMMENT);
        db.execSQL(CreateQuery.USER_FIELD_TAG_TABLE);
        db.execSQL(CreateQuery.ORG_FIELD_TAG_TABLE);
        db.execSQL(CreateQuery.ORGNAZATION);
        db.execSQL(CreateQuery.SEARCH_HISTORY_TABLE);
        db.execSQL(CreateQuery.NOTIFICATION_SETTINGS_TABLE);
        db.execSQL(CreateQuery.TOOLBAR_MENU_TABLE);
        // Indexes follow the tables they cover, because CREATE INDEX fails on a table that does
        // not exist yet.
        db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX);
        db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX_FOR_TYPE);
        db.execSQL(CreateIndex.POST_COMMENT_INDEX);
        db.execSQL(CreateIndex.REACTION_INDEX);
        // The tables created from here on declare no foreign keys, so their order among themselves
        // does not matter.
        db.execSQL(CreateQuery.APP_CONFIGS_TABLE);
        db.execSQL(CreateQuery.INTEGRATION_FILTER_TABLE);
        db.execSQL(CreateQuery.APP_OFFLINE_TABLE);
        db.execSQL(CreateQuery.APP_MEDIA_DETAILS_TABLE);
        // index_chat_new repeats index_chat's columns and appends sortDate and _id.
        db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX_NEW);
        db.execSQL(CreateIndex.CHAT_MESSAGE_MID_INDEX);
        db.execSQL(CreateIndex.USER_INDEX_USER_ID);
        // The recent-chat view comes once RecentChatMessage, ChatMessage, ChatMessageText and
        // ChatMessageFile all exist.
        db.execSQL(CreateView.CHAT_MESSAGE_VIEW_RECENT);
        db.execSQL(CreateQuery.VOHRA_PREDICTION_DETAILS_TABLE);
        // InstallBaseList is the table that the oldVersion < 43 upgrade block also creates.
        db.execSQL(CreateQuery.INSTALL_BASE_LIST);
    }

    /**
     * Each check is a separate if, not an else-if, so every block whose threshold is above
     * oldVersion runs, in ascending order. For example, oldVersion 41 runs only the < 42 and < 43
     * blocks, while oldVersion 1 runs all of them. Only oldVersion steers the choice. A new schema
     * change needs its own block keyed to the new DATABASE_VERSION, plus the same column in the
     * matching CREATE string, so fresh and upgraded databases end with the same columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates Integration for a version-1 database. CREATE IF NOT EXISTS leaves an existing
        // table untouched.
        if (oldVersion < 2) {
            execQuery(db, CreateQuery.INTEGRATION);
        }
        // Existing group rows get isMuteNotification 0 and NULL for the other two columns, which
        // declare no default.
        if (oldVersion < 3) {
            execQuery(db, ALTER_TABLE_V3.GROUP_IS_MUTE_NOTIFICATION);
            execQuery(db, ALTER_TABLE_V3.GROUP_MUTE_FOR_TIME);
            execQuery(db, ALTER_TABLE_V3.GROUP_START_MUTE_TIME);
        }
        // Creates both command tables. IF NOT EXISTS makes a repeat a no-op.
        if (oldVersion < 4) {
            execQuery(db, CreateQuery.INTEGRATION_COMMAND);
            execQuery(db, CreateQuery.INTEGRATION_COMMAND_PARAM);
        }
        // If the < 2 block just created Integration, the table already has configUrl from the
        // current CREATE string, so this ALTER fails inside execQuery and is only printed.
        if (oldVersion < 8) {
            execQuery(db, ALTER_TABLE_V7.INTEGRATION_COLUMN_CONFIG_URL);
        }
        // configUrl is tried again here. For old versions below 8 the previous block already
        // handled it, so this repeat fails and is swallowed; for versions 8 to 12 this is the
        // first attempt in the run. ChatMessage rows get fileBucketType 0.
        if (oldVersion < 13) {
            execQuery(db, CreateQuery.CHAT_BG);
            execQuery(db, ALTER_TABLE_V8.CHAT_MESSAGE_COLUMN_BUCKET_TYPE);
            execQuery(db, ALTER_TABLE_V7.INTEGRATION_COLUMN_CONFIG_URL);
        }
        // The condition holds for every old version below 15. Integration is dropped, losing its
        // rows, and rebuilt from the current CREATE string with all present columns. The
        // Integration ALTERs in the < 28 and < 32 blocks then hit existing columns and are printed
        // and skipped. IntegrationCommand rows stay, because no foreign key links them.
        if (oldVersion < 14 || oldVersion < 15) {
            execQuery(db, DropTable.INTEGRATION);
            execQuery(db, CreateQuery.INTEGRATION);
        }
        // Existing rows take the declared defaults: deletedDate 0, themeId 0, chatLayoutId 1 and
        // isNotificationSoundOn 1.
        if (oldVersion < 16) {
            execQuery(db, ALTER_TABLE_V16.USER_COLUMN_DELETE_DATE);
            execQuery(db, ALTER_TABLE_V16.AUTH_USER_COLUMN_THEME);
            execQuery(db, ALTER_TABLE_V16.AUTH_USER_COLUMN_CHAT_LAYOUT);
            execQuery(db, ALTER_TABLE_V16.AUTH_USER_COLUMN_IS_NOTIFICATION_ON);
        }
        if (oldVersion < 17) {
            execQuery(db, ALTER_TABLE_V17.CHAT_MSG_COLUMN_MENTIONS);
        }
        // Reaction is created before ReactionDetails, which references it.
        if (oldVersion < 18) {
            execQuery(db, CreateQuery.REACTION);
            execQuery(db, CreateQuery.REACTION_DETAILS);
            execQuery(db, CreateQuery.EMOJI);
        }
        // Existing users and groups get isFavorite 0.
        if (oldVersion < 19) {
            execQuery(db, ALTER_TABLE_V19.USER_COLUMN_IS_FAVOURITE);
            execQuery(db, ALTER_TABLE_V19.GROUP_COLUMN_IS_FAVOURITE);
        }
        // Existing rows get userType 1 and isFirstLogin 0.
        if (oldVersion < 20) {
            execQuery(db, ALTER_TABLE_V20.USER_COLUMN_USER_TYPE);
            execQuery(db, ALTER_TABLE_V20.AUTH_COLUMN_USER_TYPE);
            execQuery(db, ALTER_TABLE_V20.AUTH_COLUMN_IS_FIRST_LOGIN);
        }
        // Creates PostComment and adds caption and comment to ChatMessageFile.
        if (oldVersion < 21) {

            execQuery(db, CreateQuery.POST_COMMENT);
            execQuery(db, ALTER_TABLE_V21.MESSAGE_FILE_COLUMN_CAPTION);
            execQuery(db, ALTER_TABLE_V21.MESSAGE_FILE_COLUMN_COMMENT);
        }

        if (oldVersion < 22) {
            execQuery(db, ALTER_TABLE_V22.MESSAGE_COLUMN_UPDATED_BY);
        }
        // Adds two action columns to ChatMessage (both 0 in existing rows) and creates both
        // field-tag tables.
        if (oldVersion < 23) {
            execQuery(db, ALTER_TABLE_V23.MESSAGE_COLUMN_ADDED_RECENT_ACTION);
            execQuery(db, ALTER_TABLE_V23.MESSAGE_COLUMN_ACTION_TYPE_ID);
            execQuery(db, CreateQuery.USER_FIELD_TAG_TABLE);
            execQuery(db, CreateQuery.ORG_FIELD_TAG_TABLE);
        }
        // These constants sit in ALTER_TABLE_V23 but run only for old versions below 24.
        if (oldVersion < 24) {
            execQuery(db, ALTER_TABLE_V23.MESSAGE_COLUMN_MAP_APP_MSG_KEY);
            execQuery(db, ALTER_TABLE_V23.MESSAGE_COLUMN_IS_TASK);
        }
        // The index statements bypass execQuery, so an error here escapes onUpgrade.
        // SQLiteOpenHelper then rolls back the whole upgrade and runs it again on the next open.
        // IF NOT EXISTS keeps existing indexes from causing that.
        if (oldVersion < 25) {
            execQuery(db, CreateQuery.SEARCH_HISTORY_TABLE);
            db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX);
            db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX_FOR_TYPE);
            db.execSQL(CreateIndex.POST_COMMENT_INDEX);
            db.execSQL(CreateIndex.REACTION_INDEX);
        }
        // ToolbarMenu is created with sort already present, so for old versions below 26 the < 27
        // ALTER that adds sort fails and is only printed.
        if (oldVersion < 26) {
            execQuery(db, CreateQuery.NOTIFICATION_SETTINGS_TABLE);
            execQuery(db, CreateQuery.TOOLBAR_MENU_TABLE);
            execQuery(db, ALTER_TABLE_V26.MESSAGE_COLUMN_CLICK_EVENTS);
        }
        if (oldVersion < 27) {
            execQuery(db, ALTER_TABLE_V27.TOOLBAR_MENU_COLUMN_SORT_ORDER);
        }
        // ChatMessage gains IntegrationId before dropAllUnUsedTables runs. Then Integration,
        // IntegrationCommand, OrgFieldTag and AuthenticateUser gain columns. Any column that
        // already exists, such as the Integration columns from the < 15 rebuild, fails inside
        // execQuery without stopping the rest.
        if (oldVersion < 28) {
            execQuery(db, ALTER_TABLE_V28.CHAT_MESSAGE_COLUMN_INTEGRATION_ID);
            // Runs between ALTERs. Its statements are sent straight to db.execSQL, so a failure
            // there would roll back the upgrade.
            dropAllUnUsedTables(db);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_LABEL);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_MOBILE_ICON);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_SORT);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_IS_CUSTOM_APP);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_SECRET_KEY);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_EXPIRED_TIME);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_COLUMN_REDIRECT_URL);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_COLUMN_ORDER);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_COLUMN_BADGE_COUNT);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_COLUMN_DELETED);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_APP_VER);
            execQuery(db, ALTER_TABLE_V28.INTEG_COLUMN_IS_APP_VER_CHANGED);
            execQuery(db, ALTER_TABLE_V28.ORG_FIELD_TAG_COLUMN_IS_APPLIED_ALL);
            execQuery(db, ALTER_TABLE_V28.AUTH_USER_COLUMN_IS_ENABLED_ALL);
            execQuery(db, ALTER_TABLE_V28.AUTH_USER_COLUMN_CAN_SEND_LOG);
            execQuery(db, ALTER_TABLE_V28.INTEG_CLM_LFC);
            execQuery(db, ALTER_TABLE_V28.INTEG_CLM_TOKEN_KEY);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_CLM_FNM);
            execQuery(db, ALTER_TABLE_V28.INTEG_CMD_CLM_QM);
            execQuery(db, ALTER_TABLE_V28.CHAT_MSG_CLM_PATH_QUERY_MODE);
            // Created with the full current column list. For old versions below 28, the later
            // AppConfigs ALTERs (< 30, < 31, < 34, < 39, < 42) therefore meet existing columns and
            // are only printed.
            db.execSQL(CreateQuery.APP_CONFIGS_TABLE);

        }
        // Runs only when Utility.isHokuApps() or Utility.isOPMConnect() returns true. If the < 28
        // block already ran, both statements leave the database unchanged: the ALTER is printed
        // and the CREATE is skipped.
        if (oldVersion < 29) {
            if (Utility.isHokuApps() || Utility.isOPMConnect()) {
                execQuery(db, ALTER_TABLE_V28.AUTH_USER_COLUMN_CAN_SEND_LOG);
                db.execSQL(CreateQuery.APP_CONFIGS_TABLE);
            }
        }

        // Runs only when Utility.isHokuApps() returns true. Both statements go through execQuery,
        // so an existing column is just printed.
        if (oldVersion < 30) {
            if (Utility.isHokuApps()) {
                execQuery(db, ALTER_TABLE_V28.AUTH_USER_COLUMN_CAN_SEND_LOG);
                execQuery(db, ALTER_TABLE_V28.APP_BRANDING_NAME_COLUMN);
            }
        }
        // Adds eight AppConfigs columns through the two helpers below: five tab flags, then three
        // text columns.
        if (oldVersion < 31) {
            addTabConfigurationColumns(db);
            addEdiTextWaterMarkConfigColumns(db);
        }
        if (oldVersion < 32) {
            execQuery(db, ALTER_TABLE_V32.INTEG_COLUMN_HIDE_MOBILE_HEADER);
        }

        // The first two constants alter ChatMessage, despite their INTEG_ prefix. User and
        // AuthenticateUser gain lSPrivacy, which defaults to 1. IntegrationFilter goes straight to
        // db.execSQL, so an error there escapes onUpgrade.
        if (oldVersion < 33) {
            execQuery(db, ALTER_TABLE_V33.INTEG_COLUMN_JSON_DATA);
            execQuery(db, ALTER_TABLE_V33.INTEG_COLUMN_APPOINTMENT_DATE);
            execQuery(db, ALTER_TABLE_V33.USER_COLUMN_LAST_SEEN_PRIVACY);
            execQuery(db, ALTER_TABLE_V33.AUTH_USER_COLUMN_LAST_SEEN_PRIVACY);

            db.execSQL(CreateQuery.INTEGRATION_FILTER_TABLE);
        }
        // AppOfflineData and AppMediaDetails are created with their current columns, including
        // createdDate and imageCaption. When the upgrade starts below 34, the < 38 and < 41 ALTERs
        // therefore fail and are only printed. Existing ChatMessageFile rows get numOfPdfPages -1.
        if (oldVersion < 34) {
            db.execSQL(CreateQuery.APP_OFFLINE_TABLE);
            db.execSQL(CreateQuery.APP_MEDIA_DETAILS_TABLE);
            execQuery(db, ALTER_TABLE_V34.APP_CONFIG_COLUMN_APP_FILES_HOST);
            execQuery(db, ALTER_TABLE_V34.CHAT_MESSAGE_FILE_COLUMN_NUM_OF_PDF_PAGES);
        }
        // The view statement has no IF NOT EXISTS and bypasses execQuery. If ChatMessageViewRecent
        // already exists, the error escapes onUpgrade and the upgrade is rolled back.
        if (oldVersion < 35) {
            db.execSQL(CreateIndex.CHAT_MESSAGE_INDEX_NEW);
            db.execSQL(CreateIndex.CHAT_MESSAGE_MID_INDEX);
            db.execSQL(CreateIndex.USER_INDEX_USER_ID);
            execQuery(db, ALTER_TABLE_V35.AUTH_USER_COLUMN_CHAT_BG_FILENAME);
            db.execSQL(CreateView.CHAT_MESSAGE_VIEW_RECENT);
        }
        // Runs only when Utility.isRoofingSouthwest() returns true, and repeats the version-35
        // steps except CHAT_MESSAGE_INDEX_NEW.
        if (oldVersion < 36) {
            if (Utility.isRoofingSouthwest()) {
                db.execSQL(CreateIndex.CHAT_MESSAGE_MID_INDEX);
                db.execSQL(CreateIndex.USER_INDEX_USER_ID);
                execQuery(db, ALTER_TABLE_V35.AUTH_USER_COLUMN_CHAT_BG_FILENAME);
                db.execSQL(CreateView.CHAT_MESSAGE_VIEW_RECENT);
            }
        }
        // Creates VPredictionDetails, whose woundName column is UNIQUE.
        if (oldVersion < 37) {
            db.execSQL(CreateQuery.VOHRA_PREDICTION_DETAILS_TABLE);
        }
        if (oldVersion < 38) {
            execQuery(db, ALTER_TABLE_V38.IMAGE_CAPTION_COLUMN);
        }
        // Existing AppConfigs rows get htmlSync 0.
        if (oldVersion < 39) {
            execQuery(db, ALTER_TABLE_V39.APP_CONFIG_COLUMN_HTML_SYNC);
        }
        // Adds notificationCount and currentLanguage to AuthenticateUser.
        if (oldVersion < 40) {
            execQuery(db, ALTER_TABLE_V40.NOTIFICATION_COUNT);
            execQuery(db, ALTER_TABLE_V40.CURRENT_LANGUAGE);
        }
        // Adds createdDate to AppOfflineData for tables that predate it.
        if (oldVersion < 41) {
            execQuery(db,ALTER_TABLE_V41.COLUMN_CREATED_DATE);
        }

        // Existing AppConfigs rows get deleteMessageFeature 0.
        if (oldVersion < 42) {
            execQuery(db,ALTER_TABLE_V42.APP_CONFIG_COLUMN_DELETE_MESSAGE_FEATURE);
        }
        // This block matches the current DATABASE_VERSION of 43. User gains four privacy columns,
        // with isWhiteListed defaulting to 0, and InstallBaseList is created.
        if (oldVersion < 43) {
            execQuery(db, ALTER_TABLE_V43.COLUMN_PRIVACY_LASTSEEN);
            execQuery(db, ALTER_TABLE_V43.COLUMN_PRIVACY_PROFILE);
            execQuery(db, ALTER_TABLE_V43.COLUMN_IS_WHITE_LISTED);
            execQuery(db, ALTER_TABLE_V43.COLUMN_PRIVACY_ABOUT);
            execQuery(db, CreateQuery.INSTALL_BASE_LIST);
        }
    }

    /**
     * Each show*Tab flag defaults to 1 in existing rows. Every ALTER goes through execQuery, so a
     * column already present from the full AppConfigs CREATE is printed and skipped.
     */
    private void addTabConfigurationColumns(SQLiteDatabase db) {
        //apps tab
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_SHOW_APPS_TAB);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_SHOW_RECENT_TAB);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_SHOW_CONTACT_TAB);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_SHOW_FILE_TAB);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_SHOW_SETTING_TAB);

    }

    /**
     * Adds three nullable TEXT columns to AppConfigs, tolerating existing columns the same way as
     * addTabConfigurationColumns.
     */
    private void addEdiTextWaterMarkConfigColumns(SQLiteDatabase db) {
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_EMAIL_WATER_MARK);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_PASSWORD_WATER_MARK);
        execQuery(db, ALTER_TABLE_V31.APP_CONFIG_COLUMN_EMAIL_EXAMPLE);

    }

    /**
     * Runs one statement and absorbs any failure. android.database.SQLException is a
     * RuntimeException, so an error such as SQLite's duplicate column name on a repeated ADD
     * COLUMN is caught and printed, and the caller moves on to its next statement. Because the
     * exception never reaches SQLiteOpenHelper, the create or upgrade transaction can still commit
     * and record the new version.
     */
    private void execQuery(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dropAndRecreateIntegrationCommandTable(SQLiteDatabase db) {
        db.execSQL(DropTable.INTEGRATION_COMMAND);
        db.execSQL(DropTable.INTEGRATION_COMMAND_PARAM);
        db.execSQL(CreateQuery.INTEGRATION_COMMAND);
        db.execSQL(CreateQuery.INTEGRATION_COMMAND_PARAM);
        pref.setLastIntegrationSyncDate(-1L);
    }

    private void dropMessageView(SQLiteDatabase db) {
        db.execSQL("Drop view IF EXISTS ChatMessageView");
    }

    // Removes tables no longer used by the app
    private void dropAllUnUsedTables(SQLiteDatabase db) {
        // Each DROP carries IF EXISTS, so the list works whichever of these tables the database
        // actually has. The statements go straight to db.execSQL, so any other error escapes to
        // onUpgrade.
        db.execSQL("Drop table IF EXISTS UserPrivacy");
        db.execSQL("Drop table IF EXISTS TransmissionActivity");
        db.execSQL("Drop table IF EXISTS ActionEntity");
        db.execSQL("Drop table IF EXISTS LinkedInProfile");
        db.execSQL("Drop table IF EXISTS LinkedInProfilePosition");
        db.execSQL("Drop table IF EXISTS LinkedInProfileEducation");
        db.execSQL("Drop table IF EXISTS LinkedInProfileRecommendationsReceived");
        db.execSQL("Drop table IF EXISTS LinkedInProfileIMAccount");
        db.execSQL("Drop table IF EXISTS LinkedInProfilePhoneNumber");
        db.execSQL("Drop table IF EXISTS UserSocialProfile");
        db.execSQL("Drop table IF EXISTS UserEmails");
        db.execSQL("Drop table IF EXISTS UserEmailConfigurations");
        db.execSQL("Drop table IF EXISTS UserEmailInbox");
        db.execSQL("Drop table IF EXISTS EmailMessage");
        db.execSQL("Drop table IF EXISTS EmailTO");
        db.execSQL("Drop table IF EXISTS EmailCC");
        db.execSQL("Drop table IF EXISTS EmailBCC");
        db.execSQL("Drop table IF EXISTS EmailAttachments");
        db.execSQL("Drop table IF EXISTS Inbox");
        db.execSQL("Drop table IF EXISTS OrganizationTags");
        db.execSQL("Drop table IF EXISTS OrganizationItemTags");
        db.execSQL("Drop table IF EXISTS Tags");
        db.execSQL("Drop table IF EXISTS Item");
        db.execSQL("Drop table IF EXISTS ItemTypes");
        db.execSQL("Drop table IF EXISTS TaskItem");
        db.execSQL("Drop table IF EXISTS ItemUser");
        db.execSQL("Drop table IF EXISTS ItemGroup");
        db.execSQL("Drop table IF EXISTS ItemRelation");
        db.execSQL("Drop table IF EXISTS ItemUserRelation");
        db.execSQL("Drop table IF EXISTS ItemAction");
    }

    /**
     * Complete CREATE TABLE statements for the current schema, run by onCreate and rerun by
     * onUpgrade when a table first appears. Each uses IF NOT EXISTS, so against an existing table
     * it changes nothing, even if that table lacks newer columns; those come only from the
     * ALTER_TABLE_V* constants. AUTOINCREMENT keys mean SQLite never reuses a deleted row's _id.
     */
    interface CreateQuery {

        /* #region Table Queries */
        //Foreign key constraint turn on
        String ENABLE_FOREIGN_KEY_SUPPORT = "PRAGMA foreign_keys = ON;";

        String AUTO_INDEX_TURN_OFF = "PRAGMA automatic_index = off;";

        /**
         * phoneNumber, userId and personId are each UNIQUE. SQLite treats NULLs as distinct, so
         * many contacts without a personId can coexist, but a second row with an existing userId
         * breaks the constraint. Date-like TEXT columns default to the literal 000000, the integer
         * 0, which TEXT affinity stores as '0'.
         */
        String USER_TABLE = "CREATE TABLE IF NOT EXISTS User ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "AddressbookRecordId INTEGER, " +
                "privacyId INTEGER, " +
                "phoneNumber TEXT UNIQUE, " +
                "userId TEXT UNIQUE, " +
                "personId TEXT UNIQUE, " +
                "orgID TEXT , " +
                "contactCreatedDate TEXT, " +
                "name TEXT, " +
                "adressBookContactName TEXT, " +
                "contactName TEXT, " +
                "status TEXT, " +
                "photoUri TEXT, " +
                "deletedDate INTEGER DEFAULT 0, " +
                "addressbookLocalSyncDate TEXT DEFAULT 000000, " +
                "lastSeen TEXT, " +
                "profilePhotoUpdatedDate TEXT DEFAULT 000000, " +
                "profilePhotoDownloadDate TEXT DEFAULT 000000, " +
                "addressBookRecordType TEXT, " +
                "addressbookNumber TEXT, " +
                "updatedOn TEXT, " +
                "emailAddress TEXT, " +
                "allowedTransmissionMediums TEXT, " +
                "isActive TEXT DEFAULT false, " +
                "isLocked TEXT DEFAULT false, " +
                "isBlocked TEXT DEFAULT false, " +
                "isOnline TEXT DEFAULT false, " +
                "isHidden TEXT DEFAULT false, " +
                "roleId INTEGER, " +
                "profileKey TEXT, " +
                "profileThumbURL TEXT ," +
                "isFavorite INTEGER DEFAULT 0, " +
                "userType INTEGER DEFAULT 1, " +
                "lSPrivacy TEXT DEFAULT 1, " +
                "privacy_lastseen TEXT, privacy_profile TEXT, isWhiteListed TEXT DEFAULT 0, privacy_about TEXT " +
                " ) ";

        /**
         * No keys beyond _id. Coordinates, distances and times other than estimatedTime are kept
         * as TEXT.
         */
        String LIVE_TRACKING_TABLE = "CREATE TABLE IF NOT EXISTS LiveTracking ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "estimatedFare TEXT, " +
                "estimatedTime INTEGER, " +
                "googledistance TEXT , " +
                "nativedistance TEXT , " +
                "ordersid TEXT , " +
                "Lattitude TEXT , " +
                "Longitude TEXT, " +
                "totalTime TEXT, " +
                "wayPoints TEXT ) ";

        /**
         * Every column besides _id is TEXT, prices and quantities included. SQL ordering or
         * comparison on them therefore follows text rules unless a query casts: '10' sorts before
         * '9'.
         */
        String BAZZAR_TABLE = "CREATE TABLE IF NOT EXISTS Bazaar ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idbzrcustom TEXT, " +
                "createdBy TEXT, " +
                "createdOn TEXT, " +
                "isActive TEXT, " +
                "isDelete TEXT, " +
                "offlineDataID TEXT, " +
                "parentID TEXT, " +
                "recordCountID TEXT, " +
                "status TEXT, " +
                "updatedBy TEXT, " +
                "updatedOn TEXT, " +
                "bazaarid TEXT, " +
                "userId TEXT, " +
                "organizationId TEXT, " +
                "topitem TEXT, " +
                "productname TEXT, " +
                "description TEXT, " +
                "productcode TEXT, " +
                "processcode TEXT, " +
                "categoryid_name TEXT, " +
                "categoryid TEXT, " +
                "subcategoryid_name TEXT, " +
                "subcategoryid TEXT, " +
                "price TEXT, " +
                "pricebyprice TEXT, " +
                "quantity TEXT, " +
                "packinfo TEXT, " +
                "umsellby TEXT, " +
                "brand TEXT, " +
                "outofstockflag_name TEXT, " +
                "outofstockflag TEXT, " +
                "koshersupervision TEXT, " +
                "koshertstatus_name TEXT, " +
                "koshertstatus TEXT, " +
                "uom_name TEXT, " +
                "uom TEXT, " +
                "status_name TEXT, " +
                "imageupload TEXT, " +
                "nutritionimageupload TEXT, " +
                "type TEXT, " +
                "isoutofstock TEXT, " +
                "__v TEXT," +
                "kosherstatus TEXT," +
                "IconImage TEXT," +
                "IconImage2 TEXT," +
                "MedImage TEXT," +
                "MedImage2 TEXT," +
                "largeImage TEXT," +
                "largeImage2 TEXT," +
                "nutritionalURL TEXT," +
                "lastordertotal TEXT," +
                "lastorderdate TEXT," +
                "lastorderquantity TEXT," +
                "productkey TEXT," +
                "priceconversion TEXT," +
                "priceum TEXT," +
                "previouslyordered TEXT ) ";

        /**
         * Defaults a new row to profileVarificationDate -1, themeId 0, chatLayoutId 1,
         * isNotificationSoundOn 1, userType 1 and lSPrivacy 1. lastUpdateProfileDate is declared
         * LONG, which SQLite maps to NUMERIC affinity, so integer timestamps are still stored as
         * integers.
         */
        String AUTHENTICATE_USER = "CREATE TABLE IF NOT EXISTS AuthenticateUser ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "orgID TEXT, " +
                "addressBookID INTEGER, " +
                "privacyId INTEGER, " +
                "phone TEXT, " +
                "userID TEXT, " +
                "name TEXT, " +
                "isActive TEXT, " +
                "status TEXT, " +
                "email_Id TEXT, " +
                "webURL TEXT, " +
                "countryCode TEXT, " +
                "profilePhotoUpdateDate TEXT DEFAULT 000000, " +
                "profilePhotoDownloadDate TEXT DEFAULT 000000, " +
                "syncDate TEXT, " +
                "diactivationDate TEXT, " +
                "lastSeen TEXT, " +
                "personID TEXT, " +
                "otpRequestDate TEXT, " +
                "otpMethod TEXT, " +
                "otp TEXT, " +
                "isTermsAndConditionAccepted TEXT, " +
                "otpValidationDate TEXT, " +
                "authenticationDate TEXT, " +
                "loadContactsDate TEXT, " +
                "syncContactsDate TEXT, " +
                "lastSyncMessageDate TEXT DEFAULT 000000, " +
                "profileVarificationDate TEXT DEFAULT -1, " +
                "profilePhotoPath TEXT, " +
                "permission TEXT, " +
                "roleId INTEGER, " +
                "profileKey TEXT, " +
                "updateProfileKey TEXT, " +
                "lastUpdateProfileDate LONG, " +
                "updateProfileThumb TEXT, " +
                "profileThumbURL TEXT, " +
                "themeId INTEGER DEFAULT 0, " +
                "chatLayoutId INTEGER DEFAULT 1, " +
                "isNotificationSoundOn INTEGER DEFAULT 1, " +
                "userType INTEGER DEFAULT 1, " +
                "isFirstLogin INTEGER DEFAULT 0, " +
                "isEnabledLogs INTEGER DEFAULT 0, " +
                "canSendLog INTEGER DEFAULT 0, " +
                "lSPrivacy INTEGER DEFAULT 1, " +
                "chatBgFilename TEXT DEFAULT null, " +
                "currentLanguage TEXT DEFAULT null, " +
                "notificationCount INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * displayOrder and sort default to -1, and expiredTime to 0. This string is also what the
         * < 15 upgrade step rebuilds from, so it has to stay a complete definition of the table.
         */
        String INTEGRATION = "CREATE TABLE IF NOT EXISTS Integration ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "authUserId TEXT, " +
                "integrationId TEXT, " +
                "integrationName TEXT, " +
                "creationDate LONG, " +
                "displayOrder INTEGER DEFAULT -1, " +
                "configUrl TEXT, " +
                "indexOfIntegration TEXT, " +
                // Add new columns for integration obj
                "isOAuth TEXT DEFAULT false, " +
                "label TEXT, " +
                "mobileIcon TEXT, " +
                "sort INTEGER DEFAULT -1, " +
                "isCustomApp INTEGER DEFAULT 0," +
                "isAppVerChanged INTEGER DEFAULT 0," +
                "appVersion INTEGER DEFAULT 0," +
                "secretKey TEXT, " +
                "expiredTime INTEGER DEFAULT 000000," +
                "lFC INTEGER DEFAULT 0," +
                "tokenKey TEXT, " +
                "hideMobileHeader INTEGER DEFAULT 0 " +
                ") ";

        /**
         * integrationRowId defaults to -1 and is not a foreign key, so nothing in the schema
         * removes commands when their Integration row is deleted or rebuilt.
         */
        String INTEGRATION_COMMAND = "CREATE TABLE IF NOT EXISTS IntegrationCommand ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "integrationRowId INTEGER DEFAULT -1, " +
                "integrationId TEXT, " +
                "displayName TEXT, " +
                "command TEXT, " +
                "fullCommand TEXT, " +
                "isFavourite INTEGER DEFAULT 0, " +
                "isDatabaseCall TEXT DEFAULT false, " +
                "searchField TEXT, " +
                "defaultField TEXT, " +
                "position INTEGER DEFAULT 0, " +
                "redirectUrl TEXT, " +
                "disOrder INTEGER DEFAULT -1, " +
                "badgeCnt INTEGER DEFAULT 0, " +
                "deleted INTEGER DEFAULT 0, " +
                "fName TEXT, " +
                "qMode TEXT " +
                " ) ";

        /**
         * commandRowId, -1 by default, links a parameter to an IntegrationCommand row by value
         * only. required and isSelect default to 0.
         */
        String INTEGRATION_COMMAND_PARAM = "CREATE TABLE IF NOT EXISTS IntegrationCommandParameter ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "commandRowId INTEGER DEFAULT -1 , " +
                "title TEXT, " +
                "type INTEGER DEFAULT 0, " +
                "paramKey TEXT, " +
                "placeholder TEXT, " +
                "required INTEGER DEFAULT 0, " +
                "isSelect INTEGER DEFAULT 0, " +
                "options TEXT " +
                " ) ";

        /**
         * sender and target are NOT NULL, so an insert missing either fails. Date columns default
         * to 0, stored as '0' in the TEXT ones. _id, not messageId, is the key that
         * ChatMessageText, ChatMessageFile and the recent-chat view join on.
         */
        String CHAT_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS ChatMessage ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "orgID TEXT, " +
                "sender TEXT NOT NULL, " +
                "target TEXT NOT NULL, " +
                "messageId TEXT, " +
                "clientMessageId TEXT, " +
                "type INTEGER, " +
                "chatMessageType INTEGER, " +
                "creationDate TEXT DEFAULT 000000, " +
                "serverReceivedDate TEXT DEFAULT 000000, " +
                "readDate TEXT DEFAULT 000000, " +
                "readNotifiedDate INTEGER DEFAULT 000000, " +
                "syncDate TEXT DEFAULT 000000, " +
                "deliveryDate TEXT DEFAULT 000000, " +
                "deliveryNotifiedDate INTEGER DEFAULT 000000, " +
                "updateDate TEXT DEFAULT 000000, " +
                "sortDate TEXT DEFAULT 000000, " +
                "isRead TEXT DEFAULT false, " +
                "isDelivered TEXT DEFAULT false, " +
                "isMessageDelete TEXT DEFAULT false, " +
                "deleteDate INTEGER DEFAULT 0, " +
                "deleteNotifiedDate INTEGER DEFAULT 0, " +
                "groupId TEXT, " +
                "sourceTransmissionMediumType INTEGER DEFAULT 0," +
                "isMail TEXT DEFAULT false, " +
                "isItem TEXT DEFAULT false, " +
                "isFavorite TEXT DEFAULT false, " +
                "messageScore INTEGER DEFAULT 0, " +
                "fileBucketType INTEGER DEFAULT 0, " +
                "mentions TEXT, " +
                "updatedBy TEXT, " +
                "addedAction INTEGER DEFAULT 0, " +
                "actionTypeId INTEGER DEFAULT 0, " +
                "mapAppMessageKey TEXT, " +
                "isTask INTEGER DEFAULT 0, " +
                "clickEvents TEXT, " +
                "IntegrationId TEXT, " +
                "pathQMode TEXT, " +
                "jsonData TEXT, " +
                "appointmentDate TEXT " +
                " ) ";

        /**
         * chatMessageRowId references ChatMessage(_id) with ON DELETE CASCADE. Text rows go away
         * with their message when foreign-key enforcement is on for the deleting connection.
         */
        String CHAT_MESSAGE_TEXT_TABLE = "CREATE TABLE IF NOT EXISTS ChatMessageText ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chatMessageRowId INTEGER, " +
                "chatMessageTextId TEXT, " +
                "message_content TEXT, " +
                "FOREIGN KEY(chatMessageRowId) REFERENCES ChatMessage(_id) ON DELETE CASCADE " +
                ") ";

        /**
         * Uses the same cascading link as ChatMessageText. Download and upload counters default to
         * 0, date TEXT columns to '0', and numOfPdfPages to -1.
         */
        String CHAT_MESSAGE_FILE_TABLE = "CREATE TABLE IF NOT EXISTS ChatMessageFile ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chatMessageRowId INTEGER, " +
                "chatMessageFileId TEXT, " +
                "mediaId TEXT, " +
                "fileType TEXT, " +
                "path TEXT, " +
                "mediaSourceUrl TEXT, " +
                "viewCount INTEGER DEFAULT 0, " +
                "downloadAbortAttempt INTEGER DEFAULT 0, " +
                "downloadAttempts INTEGER DEFAULT 0, " +
                "downloadStartDate TEXT DEFAULT 000000, " +
                "downloadFinishDate TEXT DEFAULT 000000, " +
                "lastDownloadError INTEGER DEFAULT 0, " +
                "lastViewDate TEXT DEFAULT 000000, " +
                "thumbnail TEXT, " +
                "isNeedToUpload TEXT DEFAULT false, " +
                "uploadedDate TEXT DEFAULT 000000, " +
                "lastUploadAttemptDate TEXT DEFAULT 000000, " +
                "lastUploadAttempts INTEGER DEFAULT 0, " +
                "lastUploadError INTEGER DEFAULT 0, " +
                "fileName TEXT, " +
                "contentSize INTEGER DEFAULT 0, " +
                "mediaDuration TEXT DEFAULT 000000, " +
                "caption TEXT, " +
                "comment TEXT, " +
                "numOfPdfPages INTEGER DEFAULT -1, " +
                "FOREIGN KEY(chatMessageRowId) REFERENCES ChatMessage(_id) ON DELETE CASCADE " +
                ") ";

        /**
         * userId and groupId are each UNIQUE, so at most one row exists per userId and per
         * groupId, while NULLs never collide. messageId is TEXT but is joined to ChatMessage._id
         * in ChatMessageViewRecent. SQLite applies numeric affinity to the text side there, so a
         * stored '12' matches row 12.
         */
        String RECENT_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS RecentChatMessage ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "organizationId TEXT, " +
                "userId TEXT UNIQUE, " +
                "groupId TEXT UNIQUE, " +
                "chatType TEXT, " +
                "messageId TEXT, " +
                "unreadCount INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * groupId is NOT NULL UNIQUE, which blocks duplicate groups and gives GroupMember's
         * foreign key the unique parent key that SQLite requires. Mute and favourite flags default
         * to 0.
         */
        String GROUP_TABLE = "CREATE TABLE IF NOT EXISTS Groups ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "orgID TEXT, " +
                "groupName TEXT, " +
                "groupId TEXT NOT NULL UNIQUE, " +
                "adminUserId TEXT NOT NULL, " +
                "groupProfilePic TEXT, " +
                "createdAt TEXT, " +
                "imageUpdateDate TEXT, " +
                "chatBgImagePath TEXT, " +
                "allowedTransmissionMediumTypes TEXT, " +
                "isGroupDelete TEXT DEFAULT false, " +
                "isPublic TEXT DEFAULT false, " +
                "isAcknowledge TEXT DEFAULT false, " +
                "groupProfileKey TEXT, " +
                "updateGroupProfileKey TEXT, " +
                "lastUpdateGroupProfileDate LONG, " +
                "updateGroupProfileThumbnail TEXT, " +
                "groupProfileThumbURL TEXT, " +
                "isMuteNotification INTEGER DEFAULT 0," +
                "muteForTimeType INTEGER, " +
                "startMuteTime LONG, " +
                "isFavorite INTEGER DEFAULT 0 " +
                ") ";

        /**
         * groupRefId references the TEXT Groups.groupId rather than Groups._id. Members are
         * therefore tied to the group id string and cascade away with the group when enforcement
         * is on.
         */
        String GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS GroupMember ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "groupRefId TEXT, " +
                "memberId TEXT, " +
                "dateJoined TEXT, " +
                "userName TEXT, " +
                "userPhone TEXT, " +
                "isDelete TEXT DEFAULT false, " +
                "FOREIGN KEY(groupRefId) REFERENCES Groups(groupId) ON DELETE CASCADE " +
                " ) ";

        /**
         * activityMessageID is UNIQUE, so the same activity id cannot be stored twice.
         */
        String GROUP_ACTIVITY_TABLE = "CREATE TABLE IF NOT EXISTS GroupActivity ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "activityMessageID TEXT UNIQUE, " +
                "senderUserId TEXT, " +
                "senderUserName TEXT, " +
                "senderPhone TEXT, " +
                "activityType INTEGER, " +
                "affectedUserID TEXT " +
                " ) ";

        /**
         * chatBGImage holds raw bytes as a BLOB. Nothing in the schema stops two rows for the same
         * chatId.
         */
        String CHAT_BG = "CREATE TABLE IF NOT EXISTS ChatBG ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chatId TEXT, " +
                "orgID TEXT, " +
                "chatBGImage BLOB " +
                " ) ";

        /**
         * count and displayOrder default to 0. _id is the parent key for ReactionDetails.
         */
        String REACTION = "CREATE TABLE IF NOT EXISTS Reaction ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "reaction TEXT, " +
                "messageID TEXT, " +
                "count INTEGER DEFAULT 0," +
                "displayOrder INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * Rows are cascade-deleted with their Reaction row when enforcement is on.
         */
        String REACTION_DETAILS = "CREATE TABLE IF NOT EXISTS ReactionDetails ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "reactionID INTEGER, " +
                "userID TEXT, " +
                "FOREIGN KEY(reactionID) REFERENCES Reaction(_id) ON DELETE CASCADE " +
                " ) ";

        /**
         * shortcode carries no UNIQUE constraint.
         */
        String EMOJI = "CREATE TABLE IF NOT EXISTS Emoji ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "shortcode TEXT, " +
                "category TEXT, " +
                "emojiName TEXT " +
                " ) ";

        /**
         * creationTime is LONG, which gives it NUMERIC affinity. index_post_comment covers
         * messageID, then commentID.
         */
        String POST_COMMENT = "CREATE TABLE IF NOT EXISTS PostComment ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "commentID TEXT, " +
                "comment TEXT, " +
                "messageID TEXT, " +
                "userID TEXT, " +
                "creationTime LONG " +
                " ) ";

        String USER_FIELD_TAG_TABLE = "CREATE TABLE IF NOT EXISTS UserFieldTag ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tagId TEXT, " +
                "userID TEXT, " +
                "value TEXT, " +
                "isAdded INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * isPublic defaults to 1, fieldType and type to -1, and isAppliedToAll to 0.
         */
        String ORG_FIELD_TAG_TABLE = "CREATE TABLE IF NOT EXISTS OrgFieldTag ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tagId TEXT, " +
                "name TEXT, " +
                "organizationId TEXT, " +
                "isPublic INTEGER DEFAULT 1, " +
                "fieldType INTEGER DEFAULT -1, " +
                "type INTEGER DEFAULT -1, " +
                "createdBy TEXT, " +
                "createdAt TEXT, " +
                "isAppliedToAll INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * orgID is NOT NULL UNIQUE. logoChangeDate's literal 0000 is the integer 0.
         */
        String ORGNAZATION = "CREATE TABLE IF NOT EXISTS Organization ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "orgID TEXT NOT NULL UNIQUE, " +
                "admin TEXT, " +
                "name TEXT, " +
                "description TEXT, " +
                "subDomain TEXT, " +
                "logoImage TEXT, " +
                "logoThumnail BLOB, " +
                "logoChangeDate INTEGER DEFAULT 0000, " +
                "type TEXT, " +
                "status INTEGER DEFAULT 0, " +
                "isDelete INTEGER " +
                " ) ";

        /**
         * searchText UNIQUE keeps one row per distinct text. searchKeyScore is TEXT defaulting to
         * '0', so text ordering applies to it: '10' sorts before '9'.
         */
        String SEARCH_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS SearchHistory ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "searchText TEXT UNIQUE, " +
                "searchKeyScore TEXT DEFAULT 000000 " +
                " ) ";

        /**
         * The per-user and per-group columns default to NULL, and snooze, digestInterval and
         * replyTime to 0.
         */
        String NOTIFICATION_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS NotificationSettings ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userID TEXT, " +
                "orgID TEXT, " +
                "notifications TEXT DEFAULT false, " +
                "snooze INTEGER DEFAULT 0, " +
                "desktopSetting TEXT DEFAULT NULL, " +
                "desktopSettingsUsers TEXT DEFAULT NULL, " +
                "desktopSettingsGroups TEXT DEFAULT NULL, " +
                "pushSetting TEXT DEFAULT false, " +
                "pushSettingsUsers TEXT DEFAULT NULL, " +
                "pushSettingsGroups TEXT DEFAULT NULL, " +
                "emailSetting TEXT DEFAULT false, " +
                "emailSettingsUsers TEXT DEFAULT NULL, " +
                "emailSettingsGroups TEXT DEFAULT NULL, " +
                "emailDigest TEXT DEFAULT false, " +
                "digestInterval INTEGER DEFAULT 0, " +
                "emailReply TEXT DEFAULT false, " +
                "replyTime INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * sort defaults to 0. ALTER_TABLE_V27 adds the same column to tables that predate it.
         */
        String TOOLBAR_MENU_TABLE = "CREATE TABLE IF NOT EXISTS ToolbarMenu ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ToolbarMenuId TEXT, " +
                "createdOn TEXT, " +
                "icon TEXT, " +
                "integrationID TEXT, " +
                "label TEXT, " +
                "name TEXT, " +
                "nativAppFunction TEXT, " +
                "redirectAppFunction TEXT, " +
                "updatedOn TEXT, " +
                "sort INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * New rows default showTabs, showApps and the five show*Tab flags to 1, and the remaining
         * integer settings to 0. The text columns start as NULL.
         */
        String APP_CONFIGS_TABLE = "CREATE TABLE IF NOT EXISTS AppConfigs ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "orgID TEXT, " +
                "restServerDomain TEXT, " +
                "host TEXT, " +
                "socketHost TEXT, " +
                "fileHost TEXT, " +
                "elasticSearchUrl TEXT, " +
                "searchDomain TEXT, " +
                "integrationDomain TEXT, " +
                "privacyPolicyURL TEXT, " +
                "TermsOfServiceURL TEXT, " +
                "helpCenterURL TEXT, " +
                "loadControl TEXT, " +
                "loadUrl TEXT, " +
                "defaultTab INTEGER DEFAULT 0, " +
                "defaultTheme INTEGER DEFAULT 0, " +
                "deviceType INTEGER DEFAULT 0, " +
                "byPassLogin INTEGER DEFAULT 0, " +
                "defaultOrg TEXT, " +
                "appLogo TEXT, " +
                "baseURL TEXT, " +
                "androidBuildVersion TEXT, " +
                "showTabs INTEGER DEFAULT 1, " +
                "showApps INTEGER DEFAULT 1, " +
                "authKey TEXT, " +
                "defCustApp INTEGER DEFAULT 0, " +
                "appIntID TEXT, " +
                "defIntCmd TEXT, " +
                "appBrandingName TEXT, " +
                "showAppsTab INTEGER DEFAULT 1, " +
                "showRecentTab INTEGER DEFAULT 1, " +
                "showContactTab INTEGER DEFAULT 1, " +
                "showFileTab INTEGER DEFAULT 1, " +
                "showSettingTab INTEGER DEFAULT 1, " +
                "emailWaterMark TEXT, " +
                "passwordWaterMark TEXT, " +
                "emailExample TEXT, " +
                "appFileHost TEXT, " +
                "htmlSync INTEGER DEFAULT 0, " +
                "deleteMessageFeature INTEGER DEFAULT 0 " +
                " ) ";

        /**
         * No key ties a filter row to Integration.
         */
        String INTEGRATION_FILTER_TABLE = "CREATE TABLE IF NOT EXISTS IntegrationFilter ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "integrationId TEXT, " +
                "authUserId TEXT, " +
                "organizationID TEXT, " +
                "filterCriteria TEXT " +
                " ) ";

        /**
         * AppMediaDetails has a column of the same name, offlineDataID. No foreign key links the
         * two tables.
         */
        String APP_OFFLINE_TABLE = "CREATE TABLE IF NOT EXISTS AppOfflineData ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "offlineDataID TEXT, " +
                "intID TEXT, " +
                "offlineData TEXT, " +
                "offlineAction TEXT, " +
                "sendDate TEXT, " +
                "createdDate TEXT " +
                " ) ";

        /**
         * uploadStatus, instructionNumber and imageType have no default, so rows inserted without
         * them hold NULL.
         */
        String APP_MEDIA_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS AppMediaDetails ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "offlineDataID TEXT, " +
                "fileName TEXT, " +
                "fileSizeBytes TEXT, " +
                "uploadDate TEXT, " +
                "mediaID TEXT, " +
                "s3FilePath TEXT, " +
                "uploadStatus INTEGER, " +
                "instructionNumber INTEGER, " +
                "imageType INTEGER, " +
                "imageCaption TEXT " +
                " ) ";

        /**
         * woundName is UNIQUE, so a second row with the same name is rejected.
         */
        String VOHRA_PREDICTION_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS VPredictionDetails ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userID TEXT, " +
                "organizationID TEXT, " +
                "appID TEXT, " +
                "woundName TEXT UNIQUE, " +
                "woundLocation TEXT, " +
                "age TEXT, " +
                "gender TEXT, " +
                "diabetes TEXT, " +
                "status TEXT, " +
                "PredictionDetailsJson TEXT " +
                " ) ";

        /**
         * Unlike every other table here, _id is a plain TEXT column with no PRIMARY KEY. SQLite
         * adds its own hidden rowid, and nothing prevents two rows with the same _id. The columns
         * that declare DEFAULT 0 store '0' under TEXT affinity.
         */
        String INSTALL_BASE_LIST = "CREATE TABLE IF NOT EXISTS InstallBaseList ( " +
                "_id TEXT, " +
                "name TEXT, " +
                "description TEXT, " +
                "location TEXT, " +
                "agencyId TEXT DEFAULT 0, " +
                "agencyIdName TEXT DEFAULT 0, " +
                "careAreaId TEXT DEFAULT 0, " +
                "careAreaIdName TEXT, " +
                "serialId TEXT DEFAULT 0, " +
                "updatedSerialId TEXT DEFAULT 0, " +
                "customerId TEXT DEFAULT 0, " +
                "customerIdName TEXT DEFAULT 0, " +
                "endUserId TEXT DEFAULT 0, " +
                "endUserIdName TEXT DEFAULT 0, " +
                "customerWarrantyExpiryDate TEXT, " +
                "vendorWarrantyExpiryDate TEXT, " +
                "dataObject TEXT " +
                " ) ";

    }
    /**** Index Create Queries *****/


    interface CreateIndex {
        /**
         * SQLite uses a composite index only for constraints on a leading run of its columns.
         * index_chat serves filters on orgID, orgID plus sender, orgID plus sender plus target and
         * so on, but not on sender alone.
         */
        String CHAT_MESSAGE_INDEX = "CREATE INDEX IF NOT EXISTS index_chat ON ChatMessage ( orgID, sender, target, isMessageDelete, type, chatMessageType, messageId, syncDate, readDate, readNotifiedDate, deliveryDate, deliveryNotifiedDate)";
        /**
         * Twelve leading columns as in index_chat, then sortDate and _id. A query that fixes all
         * twelve by equality can read matching rows already ordered by sortDate.
         */
        String CHAT_MESSAGE_INDEX_NEW = "CREATE INDEX IF NOT EXISTS index_chat_new ON ChatMessage ( orgID, sender, target, isMessageDelete, type, chatMessageType, messageId, syncDate, readDate, readNotifiedDate, deliveryDate, deliveryNotifiedDate, sortDate, _id)";
        /**
         * A five-column prefix of index_chat. IF NOT EXISTS on every index lets onCreate and
         * onUpgrade both run them without error on a repeat.
         */
        String CHAT_MESSAGE_INDEX_FOR_TYPE = "CREATE INDEX IF NOT EXISTS index_chat_type ON ChatMessage ( orgID, sender, target, isMessageDelete, type)";
        String POST_COMMENT_INDEX = "CREATE INDEX IF NOT EXISTS index_post_comment ON PostComment ( messageID, commentID)";
        String REACTION_INDEX = "CREATE INDEX IF NOT EXISTS index_reaction ON Reaction ( messageID, count, reaction)";
        /**
         * Serves lookups by messageId alone, which the composite indexes cannot, because messageId
         * is not their first column.
         */
        String CHAT_MESSAGE_MID_INDEX = "CREATE INDEX IF NOT EXISTS index_chat_message_mId ON ChatMessage ( messageId)";
        /**
         * Serves User lookups by userId, or by userId together with orgID.
         */
        String USER_INDEX_USER_ID = "CREATE INDEX IF NOT EXISTS index_user_uId ON User ( userId,orgID)";
    }

    interface CreateView {
        /**
         * SELECT * over two LEFT JOINs. A message with no text or file still appears, with NULLs,
         * and a message with one text row and two file rows appears twice. Because * spans all
         * three tables, names such as _id and chatMessageRowId occur more than once in the result.
         */
        String CHAT_MESSAGE_VIEW = "CREATE VIEW ChatMessageView AS Select * from ChatMessage LEFT JOIN ChatMessageText ON (ChatMessage._id = ChatMessageText.chatMessageRowId) LEFT JOIN ChatMessageFile ON (ChatMessage._id = ChatMessageFile.chatMessageRowId)";
        /**
         * Starts from RecentChatMessage, so each recent-chat row yields at least one row even when
         * its messageId matches no message. ChatMessageFile columns are listed one by one, so its
         * _id and chatMessageRowId do not repeat ChatMessage's. The unqualified userId, chatType,
         * unreadCount and organizationId resolve to RecentChatMessage, the only joined table that
         * has them.
         */
        String CHAT_MESSAGE_VIEW_RECENT = "CREATE VIEW ChatMessageViewRecent AS SELECT \nChatMessage.*,\n" +
                "ChatMessageText.message_content,\n" +
                "ChatMessageFile.mediaId,\n" +
                "ChatMessageFile.fileType,\n" +
                "ChatMessageFile.path,\n" +
                "ChatMessageFile.viewCount,\n" +
                "ChatMessageFile.downloadAbortAttempt,\n" +
                "ChatMessageFile.downloadAttempts,\n" +
                "ChatMessageFile.downloadStartDate,\n" +
                "ChatMessageFile.downloadFinishDate,\n" +
                "ChatMessageFile.lastDownloadError,\n" +
                "ChatMessageFile.lastViewDate,\n" +
                "ChatMessageFile.thumbnail,\n" +
                "ChatMessageFile.isNeedToUpload,\n" +
                "ChatMessageFile.uploadedDate,\n" +
                "ChatMessageFile.lastUploadAttemptDate,\n" +
                "ChatMessageFile.lastUploadAttempts,\n" +
                "ChatMessageFile.lastUploadError,\n" +
                "ChatMessageFile.fileName,\n" +
                "ChatMessageFile.contentSize,\n" +
                "ChatMessageFile.mediaDuration,\n" +
                "ChatMessageFile.caption,\n" +
                "ChatMessageFile.comment,\n" +
                "ChatMessageFile.numOfPdfPages,\n" +
                "userId, \n" +
                "chatType,\n" +
                "unreadCount, organizationId FROM RecentChatMessage LEFT JOIN ChatMessage ON " +
                "RecentChatMessage.messageId = ChatMessage._id LEFT JOIN " +
                "ChatMessageText ON ChatMessage._id = ChatMessageText.chatMessageRowId LEFT JOIN " +
                "ChatMessageFile ON ChatMessage._id = ChatMessageFile.chatMessageRowId";
    }

    /**
     * Every DROP is guarded by IF EXISTS, so dropping an absent table is not an error. onUpgrade
     * uses INTEGRATION in its < 15 rebuild.
     */
    interface DropTable {
        /*message Tables */
        String USER_TABLE = "Drop table IF EXISTS User";
        String RECENT_MESSAGE_TABLE = "Drop table IF EXISTS RecentChatMessage";
        String MESSAGE_TEXT_TABLE = "Drop table IF EXISTS ChatMessageText";
        String MESSAGE_TABLE = "Drop table IF EXISTS ChatMessage";
        String MESSAGE_FILE_TABLE = "Drop table IF EXISTS ChatMessageFile";
        String ORGNAZATION_TABLE = "Drop table IF EXISTS Organization";
        String GROUP_ACTIVIY_TABLE = "Drop table IF EXISTS GroupActivity";
        String GROUP_MEMBER_TABLE = "Drop table IF EXISTS GroupMember";
        String GROUP_TABLE = "Drop table IF EXISTS Groups";
        String INTEGRATION = "Drop table IF EXISTS Integration";
        String INTEGRATION_COMMAND = "Drop table IF EXISTS IntegrationCommand";
        String INTEGRATION_COMMAND_PARAM = "Drop table IF EXISTS IntegrationCommandParameter";
        String USER_CONFIG_TABLE = "Drop table IF EXISTS UserConfig";
        String SEARCH_TOOLBAR_MENU_TABLE = "Drop table IF EXISTS ToolbarMenu";
        String NOTIFICATION_SETTINGS_TABLE = "Drop table IF EXISTS NotificationSettings";
        String USER_FIELD_TAG_TABLE = "Drop table IF EXISTS UserFieldTag";
        String ORG_FIELD_TAG_TABLE = "Drop table IF EXISTS OrgFieldTag";
        String SEARCH_HISTORY_TABLE = "Drop table IF EXISTS SearchHistory";
        String APP_CONFIGS_TABLE = "Drop table IF EXISTS AppConfigs";
        String APP_OFFLINE_DATA_TABLE = "Drop table IF EXISTS AppOfflineData";
        String APP_MEDIA_DETAILS_TABLE = "Drop table IF EXISTS AppMediaDetails";
    }

    /**
     * Each ALTER_TABLE_V* constant adds one column. SQLite fills existing rows with that column's
     * DEFAULT, or NULL when none is given, and rejects the statement if the column already exists,
     * which is why onUpgrade runs these through execQuery. The suffix does not always match the
     * block that runs a constant; ALTER_TABLE_V23, for instance, also serves the < 24 block.
     */
    interface ALTER_TABLE_V3 {
        // GROUP
        String GROUP_IS_MUTE_NOTIFICATION = "Alter table Groups add column isMuteNotification INTEGER DEFAULT 0 ";
        String GROUP_MUTE_FOR_TIME = "Alter table Groups add column muteForTimeType INTEGER ";
        String GROUP_START_MUTE_TIME = "Alter table Groups add column startMuteTime LONG ";
    }

    /**
     * Run by both the < 8 and < 13 blocks. When both run, the second fails on the existing column
     * and is only printed.
     */
    interface ALTER_TABLE_V7 {
        // INTEGRATION
        String INTEGRATION_COLUMN_CONFIG_URL = "Alter table Integration add column configUrl TEXT ";
    }

    interface ALTER_TABLE_V8 {
        // Chat message of folder or user
        String CHAT_MESSAGE_COLUMN_BUCKET_TYPE = "Alter table ChatMessage add column fileBucketType INTEGER DEFAULT 0 ";
    }

    interface ALTER_TABLE_V16 {
        String USER_COLUMN_DELETE_DATE = "Alter table User add column deletedDate INTEGER DEFAULT 0 ";
        //AuthenticateUser
        String AUTH_USER_COLUMN_THEME = "Alter table AuthenticateUser add column themeId INTEGER DEFAULT 0 ";
        String AUTH_USER_COLUMN_CHAT_LAYOUT = "Alter table AuthenticateUser add column chatLayoutId INTEGER DEFAULT 1 ";
        String AUTH_USER_COLUMN_IS_NOTIFICATION_ON = "Alter table AuthenticateUser add column isNotificationSoundOn INTEGER DEFAULT 1 ";
    }

    interface ALTER_TABLE_V17 {
        String CHAT_MSG_COLUMN_MENTIONS = "Alter table ChatMessage add column mentions TEXT ";
    }

    interface ALTER_TABLE_V19 {
        String USER_COLUMN_IS_FAVOURITE = "Alter table User add column isFavorite INTEGER DEFAULT 0 ";
        String GROUP_COLUMN_IS_FAVOURITE = "Alter table Groups add column isFavorite INTEGER DEFAULT 0 ";
    }


    interface ALTER_TABLE_V20 {
        String USER_COLUMN_USER_TYPE = "Alter table User add column userType INTEGER DEFAULT 1 ";
        String AUTH_COLUMN_USER_TYPE = "Alter table AuthenticateUser add column userType INTEGER DEFAULT 1 ";
        String AUTH_COLUMN_IS_FIRST_LOGIN = "Alter table AuthenticateUser add column isFirstLogin INTEGER DEFAULT 0 ";
    }

    interface ALTER_TABLE_V21 {
        String MESSAGE_FILE_COLUMN_CAPTION = "Alter table ChatMessageFile add column caption TEXT ";
        String MESSAGE_FILE_COLUMN_COMMENT = "Alter table ChatMessageFile add column comment TEXT ";
    }

    interface ALTER_TABLE_V22 {
        String MESSAGE_COLUMN_UPDATED_BY = "Alter table ChatMessage add column updatedBy TEXT ";
    }

    interface ALTER_TABLE_V23 {
        String MESSAGE_COLUMN_ADDED_RECENT_ACTION = "Alter table ChatMessage add column addedAction INTEGER DEFAULT 0 ";
        String MESSAGE_COLUMN_ACTION_TYPE_ID = "Alter table ChatMessage add column actionTypeId INTEGER DEFAULT 0 ";
        String MESSAGE_COLUMN_MAP_APP_MSG_KEY = "Alter table ChatMessage add column mapAppMessageKey TEXT ";
        String MESSAGE_COLUMN_IS_TASK = "Alter table ChatMessage add column isTask INTEGER DEFAULT 0 ";

    }

    interface ALTER_TABLE_V26 {
        String MESSAGE_COLUMN_CLICK_EVENTS = "Alter table ChatMessage add column clickEvents TEXT ";
    }

    interface ALTER_TABLE_V27 {
        String TOOLBAR_MENU_COLUMN_SORT_ORDER = "Alter table ToolbarMenu add column sort INTEGER DEFAULT 0 ";
    }

    /**
     * Despite the shared version name, these constants touch ChatMessage, Integration,
     * IntegrationCommand, OrgFieldTag, AuthenticateUser and AppConfigs. The < 30 block applies
     * APP_BRANDING_NAME_COLUMN.
     */
    interface ALTER_TABLE_V28 {
        String CHAT_MESSAGE_COLUMN_INTEGRATION_ID = "Alter table ChatMessage add column IntegrationId TEXT ";
        String INTEG_COLUMN_LABEL = "Alter table Integration add column label TEXT ";
        String INTEG_COLUMN_MOBILE_ICON = "Alter table Integration add column mobileIcon TEXT ";
        String INTEG_COLUMN_SORT = "Alter table Integration add column sort INTEGER DEFAULT -1 ";
        String INTEG_COLUMN_IS_CUSTOM_APP = "Alter table Integration add column isCustomApp INTEGER DEFAULT 0 ";
        String INTEG_COLUMN_SECRET_KEY = "Alter table Integration add column secretKey TEXT";
        String INTEG_COLUMN_EXPIRED_TIME = "Alter table Integration add column expiredTime INTEGER DEFAULT 000000 ";
        String INTEG_CMD_COLUMN_REDIRECT_URL = "Alter table IntegrationCommand add column redirectUrl TEXT ";
        String INTEG_CMD_COLUMN_ORDER = "Alter table IntegrationCommand add column disOrder INTEGER DEFAULT -1 ";
        String INTEG_CMD_COLUMN_BADGE_COUNT = "Alter table IntegrationCommand add column badgeCnt INTEGER DEFAULT 0 ";
        String INTEG_CMD_COLUMN_DELETED = "Alter table IntegrationCommand add column deleted INTEGER DEFAULT 0 ";
        String INTEG_COLUMN_APP_VER = "Alter table Integration add column appVersion INTEGER DEFAULT 0 ";
        String INTEG_COLUMN_IS_APP_VER_CHANGED = "Alter table Integration add column isAppVerChanged INTEGER DEFAULT 0 ";
        String ORG_FIELD_TAG_COLUMN_IS_APPLIED_ALL = "Alter table OrgFieldTag add column isAppliedToAll INTEGER DEFAULT 0 ";
        String AUTH_USER_COLUMN_IS_ENABLED_ALL = "Alter table AuthenticateUser add column isEnabledLogs INTEGER DEFAULT 0 ";
        /**
         * May run three times in one upgrade, from the < 28, < 29 and < 30 blocks. After the first
         * success, the repeats fail on the existing column and are printed.
         */
        String AUTH_USER_COLUMN_CAN_SEND_LOG = "Alter table AuthenticateUser add column canSendLog INTEGER DEFAULT 0 ";
        String INTEG_CLM_LFC = "Alter table Integration add column lFC INTEGER DEFAULT 0 ";
        String INTEG_CLM_TOKEN_KEY = "Alter table Integration add column tokenKey TEXT ";
        String INTEG_CMD_CLM_FNM = "Alter table IntegrationCommand add column fName TEXT ";
        String INTEG_CMD_CLM_QM = "Alter table IntegrationCommand add column qMode TEXT ";
        String CHAT_MSG_CLM_PATH_QUERY_MODE = "Alter table ChatMessage add column pathQMode TEXT ";
        String APP_BRANDING_NAME_COLUMN = "Alter table AppConfigs add column appBrandingName TEXT ";

    }

    /**
     * Used only through addTabConfigurationColumns and addEdiTextWaterMarkConfigColumns.
     */
    interface ALTER_TABLE_V31 {
        String APP_CONFIG_COLUMN_SHOW_APPS_TAB = "Alter table AppConfigs add column showAppsTab INTEGER DEFAULT 1 ";
        String APP_CONFIG_COLUMN_SHOW_RECENT_TAB = "Alter table AppConfigs add column showRecentTab INTEGER DEFAULT 1 ";
        String APP_CONFIG_COLUMN_SHOW_CONTACT_TAB = "Alter table AppConfigs add column showContactTab INTEGER DEFAULT 1 ";
        String APP_CONFIG_COLUMN_SHOW_FILE_TAB = "Alter table AppConfigs add column showFileTab INTEGER DEFAULT 1 ";
        String APP_CONFIG_COLUMN_SHOW_SETTING_TAB = "Alter table AppConfigs add column showSettingTab INTEGER DEFAULT 1 ";
        String APP_CONFIG_COLUMN_EMAIL_WATER_MARK = "Alter table AppConfigs add column emailWaterMark TEXT ";
        String APP_CONFIG_COLUMN_PASSWORD_WATER_MARK = "Alter table AppConfigs add column passwordWaterMark TEXT ";
        String APP_CONFIG_COLUMN_EMAIL_EXAMPLE = "Alter table AppConfigs add column emailExample TEXT ";

    }

    interface ALTER_TABLE_V32 {
        String INTEG_COLUMN_HIDE_MOBILE_HEADER = "Alter table Integration add column hideMobileHeader INTEGER DEFAULT 0 ";
    }

    interface ALTER_TABLE_V33 {
        String INTEG_COLUMN_JSON_DATA = "Alter table ChatMessage add column jsonData TEXT ";
        String INTEG_COLUMN_APPOINTMENT_DATE = "Alter table ChatMessage add column appointmentDate TEXT ";
        String USER_COLUMN_LAST_SEEN_PRIVACY = "Alter table User add column lSPrivacy INTEGER DEFAULT 1 ";
        String AUTH_USER_COLUMN_LAST_SEEN_PRIVACY = "Alter table AuthenticateUser add column lSPrivacy INTEGER DEFAULT 1 ";
    }

    interface ALTER_TABLE_V34 {
        String APP_CONFIG_COLUMN_APP_FILES_HOST = "Alter table AppConfigs add column appFileHost TEXT ";
        /**
         * Existing file rows get numOfPdfPages -1.
         */
        String CHAT_MESSAGE_FILE_COLUMN_NUM_OF_PDF_PAGES = "Alter table ChatMessageFile add column numOfPdfPages INTEGER DEFAULT -1 ";
    }

    /**
     * Run by the < 35 block and again by the conditional < 36 block.
     */
    interface ALTER_TABLE_V35 {
        String AUTH_USER_COLUMN_CHAT_BG_FILENAME = "Alter table AuthenticateUser add column chatBgFilename TEXT DEFAULT null ";
    }

    interface ALTER_TABLE_V38 {
        String IMAGE_CAPTION_COLUMN = "Alter table AppMediaDetails add column imageCaption TEXT";
    }

    interface ALTER_TABLE_V39 {
        String APP_CONFIG_COLUMN_HTML_SYNC = "Alter table AppConfigs add column htmlSync INTEGER DEFAULT 0 ";
    }

    interface ALTER_TABLE_V40 {
        String NOTIFICATION_COUNT = "Alter table AuthenticateUser add column notificationCount INTEGER DEFAULT -1 ";
        String CURRENT_LANGUAGE = "Alter table AuthenticateUser add column currentLanguage TEXT ";
    }

    interface ALTER_TABLE_V41 {
        String COLUMN_CREATED_DATE = "Alter table AppOfflineData add column createdDate TEXT ";
    }
    interface ALTER_TABLE_V42 {
        String  APP_CONFIG_COLUMN_DELETE_MESSAGE_FEATURE = "Alter table AppConfigs add column deleteMessageFeature INTEGER DEFAULT 0 ";
    }

    /**
     * All four go to User. Existing users get NULL for the three privacy_* columns, and
     * isWhiteListed '0' because that column is TEXT.
     */
    interface ALTER_TABLE_V43 {
        String COLUMN_PRIVACY_LASTSEEN = "Alter table User add column privacy_lastseen TEXT ";
        String COLUMN_PRIVACY_PROFILE = "Alter table User add column privacy_profile TEXT ";
        String COLUMN_IS_WHITE_LISTED = "Alter table User add column isWhiteListed TEXT DEFAULT 0 ";
        String COLUMN_PRIVACY_ABOUT = "Alter table User add column privacy_about TEXT ";
    }

}

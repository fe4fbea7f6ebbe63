/*
 * Serves the app's local SQLite database through an Android ContentProvider. A static UriMatcher
 * maps each registered path to an integer code. insert, delete, update and query each switch on
 * that code to pick a table name or join expression, then call the one writable database opened in
 * onCreate. Some query codes run hand-built SQL through rawQuery instead of SQLiteQueryBuilder.
 * Other public helpers, reached through the static instance that onCreate stores, filter the
 * Bazaar product table and replay INSERT and Delete statements read line by line from a file or
 * stream inside a transaction; before onCreate both the instance and the database are null.
 */
package com.synomex.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GetChatMessagesV5;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public no-argument constructor is what the framework uses to build the provider, and
 * onCreate then stores that same object in the static provider field, so other code shares the
 * framework-created instance instead of making its own.
 */
public class SynomexContentProvider extends ContentProvider {

	/**
	 * AUTHORITY 'com.ageless.database'
	 */
	public static final String AUTHORITY = "com.ageless.database";
	/**
	 * CONTENT_URI content://com.ageless.database
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/** User Table Index */
	private static final int USER = 10;

	/** LiveTracking Table Index */
	private static final int LIVETRACKING = 11;

	/** Bazzar Table Index */
	private static final int BAZZAR = 12;

	/** getUserByFieldTag Table Index */
	private static final int USER_BY_FIELD_TAG = 800;

	/** User with unique address book id Table Index */
	private static final int USER_WITH_UNIQUE_ADRESS_BOOK_ID = 160;

	/** Contact Table Index */
	private static final int CONTACT = 20;

	/** Chat Message Table Index */
	private static final int CHAT_MESSAGE = 30;

	/** Chat Message Text Table Index */
	private static final int CHAT_MESSAGE_TEXT = 140;

	/** Chat Message File Table Index */
	private static final int CHAT_MESSAGE_FILE = 150;

	/** Un-Delivered Message Table Index */
	private static final int GET_UNDELIVERD_MESSAGES = 40;

	/** Chat Message by id Table Index */
	private static final int GET_MESSAGE_BY_ID = 210;

	/** Recent Message History(fetching all list of recent chat) Table Index */
	private static final int RECENT_MESSAGES = 50;

	/** Is Recent Chat Available Table Index */
	private static final int IS_RECENT_CHAT_AVAILBLE = 60;

	/** Is Authenticate User Available Table Index */
	private static final int GET_AUTHENTICATE_USER = 120;

	/** User privacy Settings */
	private static final int USER_PRIVACY = 130;

	/** Get Unreaded Message Count */
	private static final int GET_UNREAD_MESSAG_COUNT = 180;

	/** Recent Message History Table Index */
	private static final int RECENT_MESSAGES_RAW_QUERY = 750;

	/** Get Unreaded Message Count V2 */
	private static final int GET_UNREAD_MESSAG_COUNT_V2 = 790;

	/** Get user if availabel on locat db Table Index */
	private static final int GET_VALID_USER_LIST = 170;

	/** User type group */
	private static final int GROUP = 70;
	/** User type group member */
	private static final int GROUP_MEMBER = 80;

	/** Get Ungroup member */
	private static final int GET_UNGROUP_MEMBERS = 190;

	/** Group member details */
	private static final int GET_GROUP_MEMBER_DETAILS = 90;

	/** Action entity index */
	private static final int ACTION_ENTITY = 110;

	/** To Get Last MessageData */
	private static final int GET_LAST_MESSAGE = 100;

	/** To Get Total MessageCount */
	private static final int MESSAGE_COUNT = 560;

	/** To Get Integartion Details */
	private static final int INTEGRATION = 540;

	/** To Get Integartion Command Details */
	private static final int INTEGRATION_COMMAND = 550;

	/** To Get Integartion Command Parameter Details */
	private static final int INTEGRATION_COMMAND_PARAM = 570;

	/** To Get GroupActivity */
	private static final int GROUP_ACTIVITY = 200;

	/** To Get Organization Details */
	private static final int GET_ORGNAIZATION = 400;

	/** To Get ChatBG table */
	private static final int CHAT_BG = 580;

	/** To Get Reaction table */
	private static final int REACTION = 590;
	/** To Get Reaction details table */
	private static final int REACTION_DETAILS = 600;
	/** Get User's Reaction Details on Posts etc List table */
	private static final int REACTION_USER_DETAILS = 620;
	/** Emogy table */
	private static final int EMOJI = 610;
	/** Post comment table */
	private static final int POST_COMMENT = 630;

	/** Org Field tag table */
	private static final int ORG_FIELD_TAG = 640;
	/** User Field tag table */
	private static final int USER_FIELD_TAG = 650;


	/** Search history table */
	private static final int SEARCH_HISTORY = 660;
	/** Toolbar menu table */
	private static final int TOOLBAR_MENU = 670;

	/** Notification settings table */
	private static final int NOTIFICATION_SETTINGS = 680;
	/** App configs table */
	private static final int APP_CONFIGS = 690;

	/** UserConfig table */
	private static final int USER_CONFIG = 700;

	/** IntegrationFilter table */
	private static final int INTEG_FILTER = 710;

	/** To Get App Offline Data info */
	private static final int APP_OFFLINE_DATA = 720;

	/** To Get App Offline Media Details info */
	private static final int APP_MEDIA_DETAILS = 730;

	/** Chat Message raw query Index */
	private static final int CHAT_MESSAGE_RAW_QUERY = 740;

	/** Chat Media Message raw query Index */
	private static final int CHAT_MEDIA_MESSAGE_RAW_QUERY = 760;

	/** Vohra Prediction den details  */
	private static final int VOHRA_PREDICTION_DETAILS = 770;

	/** UserFieldTag table */
	private static final int USER_FILED_TAG_JOIN = 780;

	/**
	 * Code for org field tags left-joined with the users' values for them; query groups the joined
	 * rows by UserFieldTag.value.
	 */
	private static final int ORG_USER_FIELD_TAG = 810;

	/** Recent Message all */
	private static final int RECENT_MESSAGES_ALL = 820;

	/** install Base List */
	private static final int INSTALL_BASE_LIST = 830;

	/**
	 * sURIMatcher Access URI Pattern
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {

		// The codes only have to be distinct. Which table a code reaches depends on the switch in
		// each CRUD method, and a code missing from a switch is rejected there.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_TABLE, USER);

		// LiveTracking is accepted by insert and delete only; its rows are read back with
		// getAllLocation.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_LIVETRACKING_TABLE,
				LIVETRACKING);

		// Bazaar rows can be inserted and deleted through this code, but query and update have no
		// case for it; reads go through getBazzar and updates through updateBazzar.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_BAZZAR_TABLE, BAZZAR);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_BY_FIELD_TAG_TABLE,
				USER_BY_FIELD_TAG);
		// For this code query reads the selection string as a GROUP BY clause rather than a WHERE
		// clause, so callers pass column names there.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_USER_TABLE_WITH_UNIQUE_ADRESS_BOOK_ID,
				USER_WITH_UNIQUE_ADRESS_BOOK_ID);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CONTACT_TABLE, CONTACT);
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TABLE,
				CHAT_MESSAGE);
		// Handled only by query, which builds the SQL itself; insert, delete and update reject
		// this code.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TABLE_RAW_QUERY, CHAT_MESSAGE_RAW_QUERY);
		// Query-only as well; it returns only messages that have a ChatMessageFile row, because
		// the inner select starts from that table.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY, CHAT_MEDIA_MESSAGE_RAW_QUERY);

		// Joins the text and file tables like the chat-message code but without the User join, so
		// sender profile columns are absent.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_MESSAGE_TABLE_UNDELIVERED_MESSAGE,
				GET_UNDELIVERD_MESSAGES);
		// Reads ChatMessageView directly with the caller's projection and selection; the code is
		// not accepted for writes.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_MESSAGE_TABLE_MESSAGE_BY_ID,
				GET_MESSAGE_BY_ID);

		// The only recent-chat code accepted by all four methods: writes go to the
		// RecentChatMessage table, while reads go through ChatMessageViewRecent joined with User
		// and Groups.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE, RECENT_MESSAGES);
		// Plain read of RecentChatMessage; the caller's selection decides what "available" means.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE,
				IS_RECENT_CHAT_AVAILBLE);
		// Also a plain read of RecentChatMessage; the count comes from the caller's projection,
		// since no aggregate is added here.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT,
				GET_UNREAD_MESSAG_COUNT);

		// Same table as the first unread-count code, left-joined with User so the caller can
		// filter on user columns.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT_V2,
				GET_UNREAD_MESSAG_COUNT_V2);

		// Query-only; selection and sortOrder are both concatenated into the SQL text, so callers
		// must supply both.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY,
				RECENT_MESSAGES_RAW_QUERY);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_TABLE, GROUP);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_MEMBER_TABLE,
				GROUP_MEMBER);

		// Read-only join of members, users and groups; the caller's projection and sortOrder are
		// replaced.
		sURIMatcher.addURI(AUTHORITY,
				Tables.PATH_GET_GROUP_MEMBER_DETAILS_TABLE,
				GET_GROUP_MEMBER_DETAILS);

		// Reads the plain User table; which users count as "ungrouped" is left to the caller's
		// selection.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_GET_UNGROUP_MEMBERS_TABLE,
				GET_UNGROUP_MEMBERS);
		// Both codes read the plain ChatMessage table; the caller's projection and sortOrder
		// decide whether a last row or a count comes back.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_GET_LAST_MESSAGE, GET_LAST_MESSAGE);
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_MESSAGE_COUNT, MESSAGE_COUNT);

		// Accepted by all four methods, all on the AuthenticateUser table.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_AUTHENTICATE_USER, GET_AUTHENTICATE_USER);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION, INTEGRATION);

		// To Get Integartion Command Details */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION_COMMAND, INTEGRATION_COMMAND);

		// To Get Integartion Command Parameter Details */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION_COMMAND_PARAMETER, INTEGRATION_COMMAND_PARAM);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TEXT_TABLE, CHAT_MESSAGE_TEXT);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_FILE_TABLE, CHAT_MESSAGE_FILE);
		// Reads User with "userId is not null" added to the WHERE clause in front of the caller's
		// selection.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_TABLE_GET_VALID_USER_LIST, GET_VALID_USER_LIST);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_ACTIVTY_TABLE, GROUP_ACTIVITY);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORGNAZATION_TABLE, GET_ORGNAIZATION);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_BG, CHAT_BG);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION, REACTION);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION_DETAILS, REACTION_DETAILS);

		// Read-only join of ReactionDetails with User on userID.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION_USER_DETAILS, REACTION_USER_DETAILS);

		sURIMatcher.addURI(AUTHORITY, Tables.PATH_EMOJI, EMOJI);
		// To Get Post comment */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_POST_COMMENT, POST_COMMENT);

		// To Get ORG Field tag */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORG_FIELD_TAG, ORG_FIELD_TAG);

		// To Get ORG Field tag with user values */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORG_USER_FIELD_TAG, ORG_USER_FIELD_TAG);
		// To Get USER Field tag Map */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_FIELD_TAG, USER_FIELD_TAG);
		// To Get Search history */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_SEARCH_HISTORY, SEARCH_HISTORY);

		// To Get Toolbar menu */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_TOOLBAR_MENU, TOOLBAR_MENU);

		// To Get Notification settings */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_NOTIFICATION_SETTINGS, NOTIFICATION_SETTINGS);


		// To Get App configs */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_CONFIGS_TABLE, APP_CONFIGS);

		// To Get USER configs */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_CONFIG_TABLE, USER_CONFIG);

		// To Get Integration filters */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEG_FILTER_TABLE, INTEG_FILTER);

		// To Get App Offline Data */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_OFFLINE_DATA, APP_OFFLINE_DATA);


		// To Get App Media details */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_MEDIA_DETAILS, APP_MEDIA_DETAILS);

		// To vohra Prediction den details */
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_VOHRA_PREDICTION_DETAILS, VOHRA_PREDICTION_DETAILS);

		// Read-only join of UserFieldTag with OrgFieldTag on tagId.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_FILED_TAG_JOIN, USER_FILED_TAG_JOIN);

		// Starts the join from User, so a user with no conversation still yields a row whose
		// message columns are null.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL, RECENT_MESSAGES_ALL);

		// Insert and delete accept this code, update does not, and query answers it with its own
		// raw SELECT.
		sURIMatcher.addURI(AUTHORITY, Tables.PATH_INSTALL_BASE_LIST, INSTALL_BASE_LIST);

	}
	/**
	 * Created in onCreate; it supplies the single database handle held in mdb.
	 */
	SynomexDatabaseHelper databaseHelper;
	/**
	 * Opened once in onCreate and kept for the provider's lifetime. delete and update return -1
	 * and insert and query return null while it is still null, but the helper methods below use it
	 * without checking.
	 */
	public SQLiteDatabase mdb;
	/**
	 * Set at the end of onCreate; it stays null until the framework has started the provider.
	 */
	private static SynomexContentProvider provider;

	/**
	 * getInstance SynomexContentProvider
	 */
	public static SynomexContentProvider getInstance() {
		// Returns null if the provider has not been created yet, so callers must expect null early
		// in process start.
		return provider;
	}

	/**
	 * Does nothing itself; the database is not available until onCreate runs.
	 */
	public SynomexContentProvider() {

	}

	/**
	 * onCreate Method
	 */
	@Override
	public boolean onCreate() {
		// The database is opened eagerly here, not on first use, so every later method can rely on
		// mdb once this returns.
		databaseHelper = new SynomexDatabaseHelper(getContext());
		mdb = databaseHelper.getWritableDatabase();
		// Assigned after mdb is set, so code that obtains the instance through getInstance already
		// has an open database.
		provider = this;
		// Returning true tells the framework the provider loaded.
		return true;
	}

	/**
	 * Returns every LiveTracking row, newest first by _id, or null if the query throws; the caller
	 * owns and must close the cursor.
	 */
	public Cursor getAllLocation() {
		Cursor c = null;
		try {

			c = mdb.rawQuery(" SELECT * FROM LiveTracking ORDER BY _id DESC ",
					null);
		} catch (Exception e) {

			e.printStackTrace();

		}

		return c;
	}

	/**
	 * Builds a Bazaar SELECT from a JSON request holding startOffset, limit and an optional
	 * filters object. Each filter key adds one condition: previouslyordered tests lastorderdate
	 * for empty text, array values become an OR group, productname becomes a ranked word search,
	 * and any other key becomes an equality. The values "All" and "New" add nothing. An ORDER BY
	 * and then a LIMIT go at the end of whereClause, and the finished text follows WHERE. Errors
	 * are printed and yield null.
	 */
	public Cursor getBazzar(JSONObject jsonObject) {
		Cursor c = null;
		try {

			int startOffset = Utility.getJsonObjectIntValue(jsonObject, "startOffset");
			int limit = Utility.getJsonObjectIntValue(jsonObject, "limit");
			String whereClause = "";
			// org.json reports a missing key as null too, so an absent or null filters entry leads
			// to the unfiltered query below.
			if (!jsonObject.isNull("filters")) {
				JSONObject jsonObjectChild = jsonObject
						.getJSONObject("filters");
				// An empty filters object leaves whereClause empty and falls through to the
				// unfiltered query.
				if (jsonObjectChild.length() != 0) {
					JSONArray arrKey = jsonObjectChild.names();
					String key, value;
					whereClause = "";
					// Ranking text is collected separately and only appended after every filter is
					// processed, so the ORDER BY lands after all conditions whatever order the
					// JSON keys come in.
					String searchOrderBy = "";
					for (int i = 0; i < arrKey.length(); i++) {
						key = arrKey.getString(i);
						value = jsonObjectChild.getString(key);
						// "true" (in any case) keeps products whose lastorderdate is not empty,
						// and any other value keeps those where it is empty.
						if (key.equals("previouslyordered")) {
							if (whereClause.length() > 0) {
								whereClause += " AND  ";
							}
							if (value.equalsIgnoreCase("true")) {
								whereClause += "lastorderdate!=\"\"";
							} else {
								whereClause += "lastorderdate=\"\"";
							}
						} else {
							// "All" and "New" mean no restriction, so no condition and no AND
							// separator are added for them.
							if (!value.equals("All") && !value.equals("New")) {
								if (whereClause.length() > 0) {
									whereClause += " AND  ";
								}
								// A value containing "[" is parsed as a JSON array. For key brand
								// and value ["A","B"] this yields (`brand`="A" OR  `brand`="B").
								if (value.contains("[")) {
									String childwhereClause = "(";
									JSONArray jsonArray = new JSONArray(value);
									for (int j = 0; j < jsonArray.length(); j++) {
										if (childwhereClause.length() > 1) {
											childwhereClause += " OR  ";
										}
										// double quotes inside the value are escaped for the SQL literal
										childwhereClause += quoteIdentifier(key) + "=\""
												+ jsonArray.getString(j).replace("\"", "\"\"") + "\"";
									}
									childwhereClause += ")";
									// An empty array leaves childwhereClause as "()", length 2, so
									// it is not appended.
									if (childwhereClause.length() > 2) {
										whereClause += childwhereClause;
									}
								} else {

									String filterKey = key;
									// The _id filter is redirected to the idbzrcustom column, the
									// Bazaar column listed first in the SELECT below.
									if (key.equals("_id")) {
										filterKey = "idbzrcustom";
									}

									if (key.equals("productname")) {
										String wherekeyString = "";
										// single quotes in the search text are escaped for the SQL literals
										String[] values = value.replace("'", "''").split(" ");
										// For several words the whole phrase, with % between
										// words, is tried first and ranked 1. For "red apple" that
										// is LIKE '%red%apple%' on productname or productcode.
										if (values.length > 1) {
											String joiningString = String.join("%", values);
											searchOrderBy += " ORDER BY CASE WHEN productname LIKE '%" + joiningString + "%' OR productcode LIKE '%" + joiningString + "%' THEN 1";
											wherekeyString += " ( " + filterKey + " LIKE '%" + joiningString + "%'";
											wherekeyString += " OR productcode LIKE '%" + joiningString + "%'";
										}

										// i1 counts rank positions. For "red apple" the words get
										// ranks 2 and 3, so any other match gets ELSE 4; phrase
										// matches sort first, then rows matching the first word,
										// then the second.
										int i1 = 1;
										for (String i2 : values) {
											if (wherekeyString.length() > 0) {
												wherekeyString += "OR " + filterKey + " LIKE '%" + i2 + "%'";
												wherekeyString += " OR productcode LIKE '%" + i2 + "%'";
											} else {
												wherekeyString += " ( " + filterKey + " LIKE '%" + i2 + "%'";
												wherekeyString += " OR productcode LIKE '%" + i2 + "%'";
											}
											i1++;
											searchOrderBy += " WHEN productname LIKE '%" + i2 + "%' OR productcode LIKE '%" + i2 + "%' THEN " + i1;
										}
										wherekeyString += " )";
										whereClause += wherekeyString;
										// A single word needs no ranking, so the CASE text built
										// in the loop is discarded and replaced by an alphabetical
										// order.
										if (values.length == 1) {
											searchOrderBy = "ORDER BY productname ASC ";
										} else {
											searchOrderBy += " ELSE " + (i1 + 1) + " END";
										}
									} else {
										// The key is backtick-quoted as a column name and the
										// value is put in double quotes, with embedded double
										// quotes doubled.
										whereClause += quoteIdentifier(filterKey) + "=\"" + value.replace("\"", "\"\"") + "\"";

									}
								}

							}

						}

					}
					// The ranking ORDER BY is appended after the conditions, so at most one ORDER
					// BY reaches the SQL.
					if (searchOrderBy.length() > 0) {
						whereClause += " " + searchOrderBy;
					}
					// The default alphabetical order is added only when a limit is used, so paging
					// has a fixed order; with limit 0 the row order is left to SQLite.
					if (whereClause.length() > 0 && !whereClause.contains("ORDER BY") && limit != 0) {
						whereClause += " ORDER BY productname ASC ";
					}

					// SQLite's "LIMIT offset,count" form: startOffset 40 and limit 20 give rows 41
					// to 60 of the ordered result.
					if (whereClause.length() > 0 && limit != 0) {
						whereClause += " LIMIT " + startOffset + "," + limit;
					}
				}
			}

			// The limit is already folded into whereClause above, so both branches below send the
			// same SELECT.
			if (whereClause != null && whereClause.length() > 0) {
				if (limit != 0) {
					c = mdb.rawQuery(
							" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar WHERE " + whereClause,
							null);
				} else {
					c = mdb.rawQuery(
							" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar WHERE " + whereClause,
							null);
				}

			} else {
				// With no usable filters all products are returned alphabetically, paged only when
				// limit is non-zero.
				c = mdb.rawQuery(
						" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar ORDER BY productname ASC" + (limit != 0 ? " LIMIT " + startOffset + "," + limit : ""),
						null);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return c;
	}

	/**
	 * Wraps a name in backticks so SQLite reads it as a column name, doubling any backtick inside;
	 * a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Runs "UPDATE Bazaar SET values WHERE where" using both strings verbatim as SQL text. A null
	 * or empty where does nothing and returns null.
	 */
	public Cursor updateBazzar(String where, String values) {
		Cursor c = null;
		try {

			if (where != null && where.length() > 0) {

				// rawQuery only compiles the statement; it runs when the cursor is first moved.
				c = mdb.rawQuery(" UPDATE Bazaar SET " + values + " WHERE "
						+ where, null);
				// This move is what executes the UPDATE; the cursor returned holds no rows and
				// should still be closed by the caller.
				c.moveToFirst();
			}
		} catch (Exception e) {

			e.printStackTrace();

		}

		return c;
	}

	/**
	 * Deletes from the table mapped to the URI's code and returns the row count, or -1 if the
	 * database is not open. Codes with no table here throw IllegalArgumentException to the caller.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		if (mdb == null) {
			return -1;
		}

		int uriType = sURIMatcher.match(uri);

		int rowsDeleted = -1;
		String tableName = "";
		switch (uriType) {
			case USER:
				tableName = "User";
				break;
			case LIVETRACKING:
				tableName = "LiveTracking";
				break;

			case BAZZAR:
				tableName = "Bazaar";
				break;
			case CONTACT:
				tableName = "Contact";
				break;

			case CHAT_MESSAGE:
				tableName = "ChatMessage";
				break;
			case CHAT_MESSAGE_TEXT:
				tableName = "ChatMessageText";
				break;
			case CHAT_MESSAGE_FILE:
				tableName = "ChatMessageFile";
				break;

			case RECENT_MESSAGES:
				tableName = "RecentChatMessage";
				break;
			case GROUP:
				tableName = "Groups";
				break;
			case GROUP_MEMBER:
				tableName = "GroupMember";
				break;

			case GET_AUTHENTICATE_USER:
				tableName = "AuthenticateUser";
				break;

			case GROUP_ACTIVITY:
				tableName = "GroupActivity";
				break;

			case GET_ORGNAIZATION:
				tableName = "Organization";
				break;

			case INTEGRATION:
				tableName = "Integration";
				break;
			case INTEGRATION_COMMAND:
				tableName = "IntegrationCommand";
				break;
			case INTEGRATION_COMMAND_PARAM:
				tableName = "IntegrationCommandParameter";
				break;
			case CHAT_BG:
				tableName = "ChatBG";
				break;
			case REACTION:
				tableName = "Reaction";
				break;
			case REACTION_DETAILS:
				tableName = "ReactionDetails";
				break;
			case EMOJI:
				tableName = "Emoji";
				break;
			case POST_COMMENT:
				tableName = "PostComment";
				break;
			case ORG_FIELD_TAG:
				tableName = "OrgFieldTag";
				break;
			case USER_FIELD_TAG:
				tableName = "UserFieldTag";
				break;
			case SEARCH_HISTORY:
				tableName = "SearchHistory";
				break;
			case TOOLBAR_MENU:
				tableName = "ToolbarMenu";
				break;
			case NOTIFICATION_SETTINGS:
				tableName = "NotificationSettings";
				break;
			case APP_CONFIGS:
				tableName = "AppConfigs";
				break;
			case USER_CONFIG:
				tableName = "UserConfig";
				break;
			case INTEG_FILTER:
				tableName = "IntegrationFilter";
				break;
			case APP_OFFLINE_DATA:
				tableName = "AppOfflineData";
				break;
			case APP_MEDIA_DETAILS:
				tableName = "AppMediaDetails";
				break;
			case VOHRA_PREDICTION_DETAILS:
				tableName = "VPredictionDetails";
				break;
			case INSTALL_BASE_LIST:
				tableName = "InstallBaseList";
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);

		}

		// A null selection makes SQLiteDatabase delete every row of the table and return how many
		// were removed.
		rowsDeleted = mdb.delete(tableName, selection, selectionArgs);

		if (rowsDeleted > 0) {

			// The number appended is the count of deleted rows, not a row id: deleting 3 rows
			// notifies uri/3. Observers of the base URI receive it only if they registered for
			// descendants.
			Uri updatedUri = ContentUris.withAppendedId(uri, rowsDeleted);

			getContext().getContentResolver().notifyChange(updatedUri, null);

		}
		return rowsDeleted;
	}

	/**
	 * Inserts into the mapped table and returns the URI with the new row id appended. On failure
	 * the request URI comes back unchanged, or null if the database is not open; unknown codes
	 * throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		if (mdb == null) {
			return null;
		}

		int uriType = sURIMatcher.match(uri);

		// Holds the new row id, not a count; insertWithOnConflict returns -1 on failure.
		long rowsInserted = -1;
		String tableName = "";

		switch (uriType) {

			case USER:
				tableName = "User";
				break;
			case LIVETRACKING:
				tableName = "LiveTracking";
				break;

			case BAZZAR:
				tableName = "Bazaar";
				break;
			case CONTACT:
				tableName = "Contact";
				break;

			case CHAT_MESSAGE:
				tableName = "ChatMessage";
				break;
			case CHAT_MESSAGE_TEXT:
				tableName = "ChatMessageText";
				break;
			case CHAT_MESSAGE_FILE:
				tableName = "ChatMessageFile";
				break;

			case RECENT_MESSAGES:
				tableName = "RecentChatMessage";
				break;

			case GROUP:
				tableName = "Groups";
				break;
			case GROUP_MEMBER:
				tableName = "GroupMember";
				break;

			case GET_AUTHENTICATE_USER:
				tableName = "AuthenticateUser";
				break;

			case GROUP_ACTIVITY:
				tableName = "GroupActivity";
				break;

			case GET_ORGNAIZATION:
				tableName = "Organization";
				break;
			case INTEGRATION:
				tableName = "Integration";
				break;
			case INTEGRATION_COMMAND:
				tableName = "IntegrationCommand";
				break;
			case INTEGRATION_COMMAND_PARAM:
				tableName = "IntegrationCommandParameter";
				break;
			case CHAT_BG:
				tableName = "ChatBG";
				break;
			case REACTION:
				tableName = "Reaction";
				break;
			case REACTION_DETAILS:
				tableName = "ReactionDetails";
				break;
			case EMOJI:
				tableName = "Emoji";
				break;
			case POST_COMMENT:
				tableName = "PostComment";
				break;
			case ORG_FIELD_TAG:
				tableName = "OrgFieldTag";
				break;
			case USER_FIELD_TAG:
				tableName = "UserFieldTag";
				break;
			case SEARCH_HISTORY:
				tableName = "SearchHistory";
				break;
			case TOOLBAR_MENU:
				tableName = "ToolbarMenu";
				break;
			case NOTIFICATION_SETTINGS:
				tableName = "NotificationSettings";
				break;

			case APP_CONFIGS:
				tableName = "AppConfigs";
				break;
			case USER_CONFIG:
				tableName = "UserConfig";
				break;
			case INTEG_FILTER:
				tableName = "IntegrationFilter";
				break;
			case APP_OFFLINE_DATA:
				tableName = "AppOfflineData";
				break;
			case APP_MEDIA_DETAILS:
				tableName = "AppMediaDetails";
				break;
			case VOHRA_PREDICTION_DETAILS:
				tableName = "VPredictionDetails";
				break;
			case INSTALL_BASE_LIST:
				tableName = "InstallBaseList";
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);

		}

		// With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the
		// new one inserted, so re-sending the same record overwrites it instead of failing.
		rowsInserted = mdb.insertWithOnConflict(tableName, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		// Only a successful insert notifies observers, using the URI with the row id appended.
		if (rowsInserted > 0) {

			uri = ContentUris.withAppendedId(uri, rowsInserted);

			getContext().getContentResolver().notifyChange(uri, null);

		}
		return uri;
	}

	/**
	 * Chooses a table or join and sometimes a projection, grouping or sort for the code, then runs
	 * it through SQLiteQueryBuilder. Several codes instead return early from their own rawQuery.
	 * Any exception, including the unsupported-URI throw in the default branch, is caught below,
	 * so this method returns null rather than throwing for an unknown URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		if (mdb == null) {
			return null;
		}

		int uriType = sURIMatcher.match(uri);

		Cursor c = null;

		// appendWhere on this builder is combined by SQLiteQueryBuilder with the caller's
		// selection, as (appended) AND (selection).
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tableName = null;
		// Stays null, meaning no GROUP BY, except for the two codes that set it.
		String groupby = null;
		try {
			switch (uriType) {

				case GROUP:
					tableName = "Groups";
					break;
				case GROUP_MEMBER:
					tableName = "GroupMember";
					break;

				case USER:

					tableName = "User";
					break;

				case USER_FILED_TAG_JOIN:
					tableName = "UserFieldTag LEFT JOIN OrgFieldTag ON (UserFieldTag.tagId = OrgFieldTag.tagId)";

					// A caller-supplied projection is kept; the default column list below is used
					// only when none is given.
					if (projection != null) {
						break;
					}
					projection = new String[]{"UserFieldTag.*",
							"OrgFieldTag.name",
							"OrgFieldTag.organizationId",
							"OrgFieldTag.fieldType",
							"OrgFieldTag.type",
							"OrgFieldTag.createdBy",
							"OrgFieldTag.createdAt",
							"OrgFieldTag.isAppliedToAll",
					};
					break;


				case USER_BY_FIELD_TAG:
					tableName = "User LEFT JOIN UserFieldTag ON (User.userId = UserFieldTag.userID) ";
					// The caller's projection is always replaced: all User columns plus the tag
					// columns.
					projection = new String[]{"User.*", "tagId", "isAdded", "value"};
					break;

				case ORG_USER_FIELD_TAG:
					// Grouping by the user's tag value gives one row per distinct value; the other
					// columns come from whichever row SQLite picks for that group.
					groupby = "UserFieldTag.value";

					tableName = "OrgFieldTag LEFT JOIN UserFieldTag ON (OrgFieldTag.tagId = UserFieldTag.tagId )";
					break;

				case USER_WITH_UNIQUE_ADRESS_BOOK_ID:
					tableName = "User";
					// the selection is used as the group by clause here
					groupby = selection;
					// Cleared because its text has already moved into groupby, so the query has no
					// WHERE clause.
					selection = null;
					break;
				case GET_VALID_USER_LIST:
					tableName = "User";
					// Rows whose userId is NULL are excluded before the caller's selection is
					// applied.
					qb.appendWhere("userId is not null");
					break;
				case GET_LAST_MESSAGE:
					tableName = "ChatMessage";
					break;

				case CONTACT:
					tableName = "Contact";
					break;
				case CHAT_MESSAGE:
					// buildChatMessageJoinQuery plus a User join on sender. A message without
					// text, file or known sender still appears, with null columns for the missing
					// parts.
					tableName = buildChatMessageJoinQuery
							+ " LEFT JOIN User ON (ChatMessage.sender = User.userId)";
					// The caller's projection is replaced. ChatMessage._id is also exposed as ID
					// because the joined tables have their own _id columns.
					projection = new String[]{"ChatMessage._id AS ID", "ChatMessage.*", "User.name", "User.emailAddress", "User.profileKey", "User.profileThumbURL", "User.isFavorite", "User.photoUri",
							"ChatMessageText.message_content",
							"ChatMessageFile.path",
							"ChatMessageFile.fileType",
							"ChatMessageFile.mediaId",
							"ChatMessageFile.viewCount",
							"ChatMessageFile.downloadAbortAttempt",
							"ChatMessageFile.downloadAttempts",
							"ChatMessageFile.downloadStartDate",
							"ChatMessageFile.downloadFinishDate",
							"ChatMessageFile.lastViewDate",
							"ChatMessageFile.lastDownloadError",
							"ChatMessageFile.isNeedToUpload",
							"ChatMessageFile.thumbnail",
							"ChatMessageFile.uploadedDate",
							"ChatMessageFile.lastUploadAttemptDate",
							"ChatMessageFile.lastUploadAttempts",
							"ChatMessageFile.lastUploadError",
							"ChatMessageFile.mediaDuration",
							"ChatMessageFile.fileName",
							"ChatMessageFile.contentSize",
							"ChatMessageFile.caption",
							"ChatMessageFile.comment",
							"ChatMessageFile.numOfPdfPages"
					};
					break;

				case GET_UNDELIVERD_MESSAGES:
					// Same message, text and file join as above, without sender profile columns.
					tableName = buildChatMessageJoinQuery;
					projection = new String[]{"ChatMessage.*",
							"ChatMessageText.message_content",
							"ChatMessageFile.path",
							"ChatMessageFile.fileType",
							"ChatMessageFile.mediaId",
							"ChatMessageFile.viewCount",
							"ChatMessageFile.downloadAbortAttempt",
							"ChatMessageFile.downloadAttempts",
							"ChatMessageFile.downloadStartDate",
							"ChatMessageFile.downloadFinishDate",
							"ChatMessageFile.lastViewDate",
							"ChatMessageFile.lastDownloadError",
							"ChatMessageFile.isNeedToUpload",
							"ChatMessageFile.thumbnail",
							"ChatMessageFile.uploadedDate",
							"ChatMessageFile.lastUploadAttemptDate",
							"ChatMessageFile.lastUploadAttempts",
							"ChatMessageFile.lastUploadError",
							"ChatMessageFile.mediaDuration",
							"ChatMessageFile.fileName",
							"ChatMessageFile.caption",
							"ChatMessageFile.comment",
							"ChatMessageFile.contentSize"
					};
					break;

				case CHAT_MESSAGE_RAW_QUERY:
					// The caller's selection is placed verbatim after WHERE inside the subquery,
					// so it must be a non-empty condition on ChatMessage columns. The placeholders
					// in selectionArgs bind to it.
					String chatTabQuery = "(SELECT * FROM ChatMessage WHERE " + selection + (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : " ")
							+ " ) as ChatMessage LEFT JOIN ChatMessageText ON ChatMessage._id = ChatMessageText.chatMessageRowId LEFT JOIN ChatMessageFile ON ChatMessage._id = ChatMessageFile.chatMessageRowId";

					c = mdb.rawQuery(
							"SELECT ChatMessage._id AS ID ,ChatMessage.*,name,emailAddress,profileKey,profileThumbURL,photoUri,message_content,path,fileType,mediaId,viewCount,downloadAbortAttempt,downloadAttempts,downloadStartDate,downloadFinishDate,lastViewDate,lastDownloadError,isNeedToUpload,thumbnail,uploadedDate,lastUploadAttemptDate,lastUploadAttempts,lastUploadError,mediaDuration,fileName,contentSize,caption,comment,numOfPdfPages FROM "
									+ chatTabQuery + " LEFT JOIN User ON (ChatMessage.sender = User.userId) "
									// SQLite drops the ORDER BY of a subquery that is joined: the join keeps the order
									+ (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : "")
							, selectionArgs);
					// Raw-query cursors register for change notification themselves, because this
					// branch returns before the shared call after the switch.
					c.setNotificationUri(getContext().getContentResolver(), uri);
					return c;


				case RECENT_MESSAGES:
					// The view's userId is matched against both User.userId and Groups.groupId, so
					// each row gets User columns, Groups columns or neither, depending on which
					// table holds that id.
					tableName = "ChatMessageViewRecent LEFT JOIN User ON (ChatMessageViewRecent.userId = User.userId) LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

					// Putting DISTINCT before the first column makes SQLiteQueryBuilder emit
					// SELECT DISTINCT, which applies to the whole row and removes duplicates the
					// joins may produce.
					projection = new String[]{
							"DISTINCT ChatMessageViewRecent._id AS _id",
							"sender", "target", "messageId", "type",
							"creationDate", "sortDate",
							"serverReceivedDate", "updateDate",
							"deliveryDate", "isRead", "readDate",
							"isDelivered", "syncDate", "isMail",
							"isItem", "isMessageDelete",
							"message_content", "actionTypeId",
							"chatType", "unreadCount",
							"organizationId",
							"User.userId AS userId",
							"User.roleId AS roleId",
							"User.personId AS personId",
							"User.adressBookContactName AS adressBookContactName",
							"User.name AS name",
							"User.contactName AS contactName",
							"User.phoneNumber AS phoneNumber",
							"User.lastSeen AS lastSeen",
							"User.photoUri AS photoUri",
							"User.status AS status",
							"User.emailAddress AS emailAddress",
							"User.allowedTransmissionMediums AS allowedTransmissionMediums",
							"User.AddressbookRecordId AS AddressbookRecordId",
							"User.isBlocked AS isBlocked",
							"User.isOnline AS isOnline",
							"User.isFavorite AS isFavorite",
							"User.profileKey AS profileKey",
							"User.profileThumbURL AS profileThumbURL",
							"User.userType AS userType",
							"User.deletedDate AS deletedDate",
							"User.lSPrivacy AS lSPrivacy",
							"Groups.groupId AS groupId",
							"Groups.adminUserId AS adminUserId",
							"Groups.groupName AS groupName",
							"Groups.isPublic AS isPublic",
							"Groups.isAcknowledge AS isAcknowledge",
							"Groups.groupProfileThumbURL AS groupProfileThumbURL",
							"Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
							"Groups.startMuteTime AS startMuteTime",
							"Groups.muteForTimeType AS muteForTimeType",
							"Groups.groupProfileKey AS groupProfileKey",
							"Groups.groupProfilePic AS groupProfilePic"
					};

					break;

				// Reads RecentChatMessage; the caller's selection decides whether a matching
				// record exists.
				case IS_RECENT_CHAT_AVAILBLE:
					tableName = "RecentChatMessage";
					break;

				// Same table as the code above; the count comes from the caller's projection.
				case GET_UNREAD_MESSAG_COUNT:
					tableName = "RecentChatMessage";
					break;

				case GET_UNREAD_MESSAG_COUNT_V2:
					// Joins User so the count can be filtered on user columns.
					tableName = "RecentChatMessage LEFT JOIN User ON (RecentChatMessage.userId = User.userId)";
					break;

				case RECENT_MESSAGES_ALL:
					// Users with no conversation still produce a row, with null message columns,
					// because the join starts from User.
					tableName = "User LEFT JOIN ChatMessageViewRecent ON (User.userId = ChatMessageViewRecent.userId) LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

					// organizationId here comes from User.orgID instead of the view, so it is
					// filled even for users without messages.
					projection = new String[]{
							"DISTINCT ChatMessageViewRecent._id AS _id",
							"ChatMessageViewRecent.sender",
							"ChatMessageViewRecent.target",
							"ChatMessageViewRecent.messageId",
							"ChatMessageViewRecent.type",
							"ChatMessageViewRecent.creationDate",
							"ChatMessageViewRecent.sortDate",
							"ChatMessageViewRecent.serverReceivedDate",
							"ChatMessageViewRecent.updateDate",
							"ChatMessageViewRecent.deliveryDate",
							"ChatMessageViewRecent.isRead",
							"ChatMessageViewRecent.readDate",
							"ChatMessageViewRecent.isDelivered",
							"ChatMessageViewRecent.syncDate",
							"ChatMessageViewRecent.isMail",
							"ChatMessageViewRecent.isItem",
							"ChatMessageViewRecent.isMessageDelete",
							"ChatMessageViewRecent.message_content",
							"ChatMessageViewRecent.actionTypeId",
							"ChatMessageViewRecent.chatType",
							"ChatMessageViewRecent.unreadCount",
							"User.orgID AS organizationId",
							"User.userId AS userId",
							"User.roleId AS roleId",
							"User.personId AS personId",
							"User.adressBookContactName AS adressBookContactName",
							"User.name AS name",
							"User.contactName AS contactName",
							"User.phoneNumber AS phoneNumber",
							"User.lastSeen AS lastSeen",
							"User.photoUri AS photoUri",
							"User.status AS status",
							"User.emailAddress AS emailAddress",
							"User.allowedTransmissionMediums AS allowedTransmissionMediums",
							"User.AddressbookRecordId AS AddressbookRecordId",
							"User.isBlocked AS isBlocked",
							"User.isOnline AS isOnline",
							"User.isFavorite AS isFavorite",
							"User.profileKey AS profileKey",
							"User.profileThumbURL AS profileThumbURL",
							"User.userType AS userType",
							"User.deletedDate AS deletedDate",
							"User.lSPrivacy AS lSPrivacy",
							"Groups.groupId AS groupId",
							"Groups.adminUserId AS adminUserId",
							"Groups.groupName AS groupName",
							"Groups.isPublic AS isPublic",
							"Groups.isAcknowledge AS isAcknowledge",
							"Groups.groupProfileThumbURL AS groupProfileThumbURL",
							"Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
							"Groups.startMuteTime AS startMuteTime",
							"Groups.muteForTimeType AS muteForTimeType",
							"Groups.groupProfileKey AS groupProfileKey",
							"Groups.groupProfilePic AS groupProfilePic"
					};
					break;

				case GET_MESSAGE_BY_ID:
					// Reads ChatMessageView with the caller's projection and selection.
					tableName = "ChatMessageView";
					break;

				case RECENT_MESSAGES_RAW_QUERY:

					// RecentChatMessage.messageId is matched to ChatMessageView._id, so it holds
					// the local message row id. Selection and sortOrder are concatenated as text;
					// a null one turns into the word null in the SQL.
					String querylist = "SELECT ChatMessageView._id,RecentChatMessage.*,ChatMessageView.sender,ChatMessageView.target,ChatMessageView.messageId,ChatMessageView.type,ChatMessageView.creationDate,ChatMessageView.sortDate,ChatMessageView.serverReceivedDate,ChatMessageView.updateDate,ChatMessageView.deliveryDate,ChatMessageView.isRead,ChatMessageView.readDate,ChatMessageView.isDelivered,ChatMessageView.syncDate,ChatMessageView.isMail,ChatMessageView.isItem,ChatMessageView.isFavorite,ChatMessageView.isMessageDelete,ChatMessageView.message_content,ChatMessageView.actionTypeId,User.userId,User.roleId,User.personId,User.adressBookContactName,User.name,User.contactName,User.phoneNumber,User.lastSeen,User.photoUri,User.status,User.emailAddress,User.allowedTransmissionMediums,User.AddressbookRecordId,User.isBlocked,User.isOnline,User.isFavorite,User.profileKey,User.profileThumbURL,User.userType,User.deletedDate,User.lSPrivacy,Groups.groupId,Groups.adminUserId,Groups.groupName,Groups.isPublic,Groups.isAcknowledge,Groups.groupProfileThumbURL,Groups.allowedTransmissionMediumTypes,Groups.startMuteTime,Groups.muteForTimeType,Groups.groupProfileKey,Groups.groupProfilePic FROM RecentChatMessage LEFT JOIN ChatMessageView on (RecentChatMessage.messageId = ChatMessageView._id) LEFT JOIN User ON RecentChatMessage.userId = User.userId LEFT JOIN Groups ON RecentChatMessage.userId = Groups.groupId WHERE "
							+ selection + " ORDER BY " + sortOrder;

					// The placeholders in selection bind to selectionArgs, in order.
					c = mdb.rawQuery(querylist, selectionArgs);
					c.setNotificationUri(getContext().getContentResolver(),
							uri);
					return c;
				case GET_AUTHENTICATE_USER:
					// Reads the AuthenticateUser table.
					tableName = "AuthenticateUser";
					break;

				case GET_UNGROUP_MEMBERS:
					// Reads the plain User table; the caller's selection does the filtering.
					tableName = "User";
					break;

				// Groups joins only when the member is that group's admin, so Groups columns are
				// non-null just for admin rows. The caller's sortOrder is replaced below and needs
				// AuthenticatedUser.currentUser() to be non-null; otherwise the exception is
				// caught and null is returned.
				case GET_GROUP_MEMBER_DETAILS:
					tableName = "GroupMember LEFT JOIN User ON (GroupMember.memberId = User.userId) LEFT JOIN Groups ON (GroupMember.memberId = Groups.adminUserId AND GroupMember.groupRefId = Groups.groupId)";

					// The caller's projection is replaced by member, user and admin columns.
					projection = new String[]{"User.userId",
							"User.roleId",
							"User.adressBookContactName",
							"User.name",
							"User.contactName",
							"User.phoneNumber",
							"User.lastSeen",
							"User.photoUri",
							"User.status",
							"User.emailAddress",
							"User.allowedTransmissionMediums",
							"User.AddressbookRecordId",
							"User.isBlocked",
							"User.isOnline",
							"User.personId",
							"User.profileKey",
							"User.isFavorite",
							"User.userType",
							"User.deletedDate",
							"User.profileThumbURL",
							"User.lSPrivacy",
							"User.privacy_about",
							"User.privacy_profile",
							"User.isWhiteListed",
							/** GROUP MAPPING CLOUMN NAME **/
							"Groups.adminUserId",
							"Groups.orgID",
							"Groups.isPublic",
							"Groups.isAcknowledge",
							"GroupMember.*"};
					// the current user is listed last, the others by name
					sortOrder = " CASE WHEN userId IS '" + AuthenticatedUser.currentUser().getUserId()
							+ "' THEN 1 ELSE 0 END,  LOWER(name) ASC";
					break;

				case CHAT_MESSAGE_TEXT:
					tableName = "ChatMessageText";
					break;

				case GROUP_ACTIVITY:
					tableName = "GroupActivity";
					break;

				case GET_ORGNAIZATION:
					tableName = "Organization";
					break;

				case INTEGRATION:
					tableName = "Integration";
					break;

				case INTEGRATION_COMMAND:
					tableName = "IntegrationCommand";
					break;

				case INTEGRATION_COMMAND_PARAM:
					tableName = "IntegrationCommandParameter";
					break;

				case MESSAGE_COUNT:
					// Plain ChatMessage read; a COUNT in the caller's projection gives the total.
					tableName = "ChatMessage";
					break;
				case CHAT_BG:
					tableName = "ChatBG";
					break;
				case REACTION:
					tableName = "Reaction";
					break;
				case REACTION_DETAILS:
					tableName = "ReactionDetails";
					break;
				case EMOJI:
					tableName = "Emoji";
					break;
				case REACTION_USER_DETAILS:
					// Attaches user profile columns to each reaction row.
					tableName = "ReactionDetails LEFT JOIN User ON (ReactionDetails.userID = User.userId)";
					break;
				case POST_COMMENT:
					tableName = "PostComment LEFT JOIN User ON (PostComment.userID = User.userId)";
					// Default columns, with the commenter's name and thumbnail, are used only when
					// the caller gives no projection.
					if (projection == null) {
						projection = new String[]{"PostComment.*", "User.name", "User.profileThumbURL"};
					}
					break;
				case ORG_FIELD_TAG:
					tableName = "OrgFieldTag";
					break;
				case USER_FIELD_TAG:
					tableName = "UserFieldTag";
					break;
				case SEARCH_HISTORY:
					tableName = "SearchHistory";
					break;
				case TOOLBAR_MENU:
					tableName = "ToolbarMenu";
					break;
				case NOTIFICATION_SETTINGS:
					tableName = "NotificationSettings";
					break;

				case APP_CONFIGS:
					tableName = "AppConfigs";
					break;

				case USER_CONFIG:
					tableName = "UserConfig";
					break;

				case INTEG_FILTER:
					tableName = "IntegrationFilter";
					break;

				case APP_OFFLINE_DATA:
					tableName = "AppOfflineData";
					break;

				case APP_MEDIA_DETAILS:
					tableName = "AppMediaDetails";
					break;
				case CHAT_MEDIA_MESSAGE_RAW_QUERY:
					// Selects from ChatMessageFile left-joined to ChatMessage, so only messages
					// with a file row appear. Selection must be a non-empty condition and goes
					// after WHERE verbatim.
					String chatTabMediaQuery = "(SELECT ChatMessage._id AS ID ,ChatMessage.*,path,path,fileType,mediaId,viewCount,downloadAbortAttempt,downloadAttempts,downloadStartDate,downloadFinishDate,lastViewDate,lastDownloadError,isNeedToUpload,thumbnail,uploadedDate,lastUploadAttemptDate,lastUploadAttempts,lastUploadError,mediaDuration,fileName,contentSize,caption,comment,numOfPdfPages FROM ChatMessageFile LEFT JOIN ChatMessage ON ChatMessageFile.chatMessageRowId = ChatMessage._id WHERE "
							+ selection + (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : " ") + ") AS ChatMessage";

					// sortOrder is applied inside the subquery only; this outer select adds no
					// ORDER BY.
					c = mdb.rawQuery(
							"SELECT ChatMessage._id AS ID ,ChatMessage.*,name,emailAddress,profileKey,profileThumbURL,photoUri FROM "
									+ chatTabMediaQuery + " LEFT JOIN User ON (ChatMessage.sender = User.userId) "
							, selectionArgs);
					c.setNotificationUri(getContext().getContentResolver(), uri);
					return c;

				case VOHRA_PREDICTION_DETAILS:
					tableName = "VPredictionDetails";
					break;
				case INSTALL_BASE_LIST:
					// The caller's projection and sortOrder are ignored, and selection is required
					// because it follows WHERE verbatim.
					c = mdb.rawQuery("SELECT _id AS ID ,name,description,location,agencyId,agencyIdName,careAreaId,careAreaIdName,serialId,updatedSerialId,customerId,customerIdName,endUserId,endUserIdName,customerWarrantyExpiryDate,vendorWarrantyExpiryDate,dataObject FROM InstallBaseList WHERE "
							+ selection, selectionArgs);
					c.setNotificationUri(getContext().getContentResolver(), uri);
					return c;

				default:
					throw new IllegalArgumentException("Unsupported URI: " + uri);

			}

			// setTables accepts a whole join expression, which is how the join codes above reach
			// SQLiteQueryBuilder.
			qb.setTables(tableName);

			// No HAVING and no LIMIT; a null sortOrder leaves the result order up to SQLite.
			c = qb.query(mdb, projection, selection,
					selectionArgs, groupby, null, sortOrder);
			// Make sure that potential listeners are getting notified
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			// The table name is included so the log shows which code failed; the caller only
			// receives null.
			LogUtility.printErrorMessage("ContentProvider :: query() :: Table :- " + tableName + ":: Exception :-" + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return c;

	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared, so a resolver's getType call on any of these URIs returns
		// null.
		return null;
	}

	/**
	 * Updates the mapped table and returns the row count, or -1 if the database is not open.
	 * LiveTracking, Bazaar and the install-base list have no case here and throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {

		if (mdb == null) {
			return -1;
		}

		int uriType = sURIMatcher.match(uri);

		int rowsUpdated = -1;

		String tableName = "";
		switch (uriType) {

			case USER:
				tableName = "User";
				break;

			case CHAT_MESSAGE:
				tableName = "ChatMessage";
				break;

			case CONTACT:
				tableName = "Contact";
				break;
			case RECENT_MESSAGES:
				tableName = "RecentChatMessage";
				break;
			case GROUP:
				tableName = "Groups";
				break;
			case GROUP_MEMBER:
				tableName = "GroupMember";
				break;
			case GET_AUTHENTICATE_USER:
				tableName = "AuthenticateUser";
				break;
			case CHAT_MESSAGE_TEXT:
				tableName = "ChatMessageText";
				break;

			case CHAT_MESSAGE_FILE:
				tableName = "ChatMessageFile";
				break;

			case GROUP_ACTIVITY:
				tableName = "GroupActivity";
				break;

			case GET_ORGNAIZATION:
				tableName = "Organization";
				break;

			case INTEGRATION:
				tableName = "Integration";
				break;

			case INTEGRATION_COMMAND:
				tableName = "IntegrationCommand";
				break;

			case INTEGRATION_COMMAND_PARAM:
				tableName = "IntegrationCommandParameter";
				break;
			case CHAT_BG:
				tableName = "ChatBG";
				break;
			case REACTION:
				tableName = "Reaction";
				break;
			case REACTION_DETAILS:
				tableName = "ReactionDetails";
				break;
			case EMOJI:
				tableName = "Emoji";
				break;
			case POST_COMMENT:
				tableName = "PostComment";
				break;
			case ORG_FIELD_TAG:
				tableName = "OrgFieldTag";
				break;
			case USER_FIELD_TAG:
				tableName = "UserFieldTag";
				break;
			case SEARCH_HISTORY:
				tableName = "SearchHistory";
				break;
			case TOOLBAR_MENU:
				tableName = "ToolbarMenu";
				break;
			case NOTIFICATION_SETTINGS:
				tableName = "NotificationSettings";
				break;
			case APP_CONFIGS:
				tableName = "AppConfigs";
				break;

			case USER_CONFIG:
				tableName = "UserConfig";
				break;
			case INTEG_FILTER:
				tableName = "IntegrationFilter";
				break;
			case APP_OFFLINE_DATA:
				tableName = "AppOfflineData";
				break;

			case APP_MEDIA_DETAILS:
				tableName = "AppMediaDetails";
				break;
			case VOHRA_PREDICTION_DETAILS:
				tableName = "VPredictionDetails";
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);

		}

		// A null selection makes SQLiteDatabase update every row of the table.
		rowsUpdated = mdb
				.update(tableName, values, selection, selectionArgs);

		if (rowsUpdated > 0) {

			// As in delete, the number appended is the count of changed rows, not a row id.
			Uri updatedUri = ContentUris.withAppendedId(uri, rowsUpdated);

			getContext().getContentResolver().notifyChange(updatedUri, null);

		}
		return rowsUpdated;
	}


	/**
	 * Replays an SQL file in one transaction and then deletes the file, whether or not the import
	 * succeeded. Only statements starting with "INSERT OR REPLACE INTO" run; other lines are
	 * dropped. A statement that fails is printed and skipped, and the rest still commit.
	 */
	public void writeDataToDatabase(File file) {
		String line = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			mdb.beginTransaction();
			br = new BufferedReader(new FileReader(file));
			//read database init file line by line and write complete statements into database using EXEC method
			String line1 = br.readLine();
			// line is the current line and line1 the next one; this one-line look-ahead is what
			// tells whether the next line begins a new statement.
			while (line1 != null) {
				line = line1;
				line1 = br.readLine();
				try {
					sb.append(line);
					// Searches the whole buffer, so once any line with ");" has been added the
					// statement is treated as complete and only waits for the next statement or
					// the end of input.
					int endIndex = sb.toString().lastIndexOf(");");
					if (sb.toString().startsWith("INSERT OR REPLACE INTO")) {
						// No ");" yet means the statement spans more lines; the newline is put
						// back so multi-line text values keep their line breaks.
						if (endIndex == -1) {
							sb.append("\n");
						} else {
							// Worked case: line A "INSERT OR REPLACE INTO Emoji VALUES('a'," has
							// no ");" and waits. Line B "'b');" completes it, and the look-ahead
							// line C starts with the insert prefix, so A and B run together, then
							// C runs on its own at end of input.
							if (line1 == null || line1.startsWith("INSERT OR REPLACE INTO")) {
								String sql = sb.toString();
								sb.setLength(0);
								// ChatMessageText and ChatMessageFile are checked first because
								// "ChatMessage" is a prefix of both names and would otherwise
								// match them too.
								if (!sql.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !sql.startsWith("INSERT OR REPLACE INTO ChatMessageFile")) {
									if (sql.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
										// Adds an explicit column list after the ChatMessage table
										// name, so the statement's values map to these columns in
										// this order whatever the table's own column order is.
										sql = sql.replace("INSERT OR REPLACE INTO ChatMessage",
												"INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"IntegrationId\",\"jsonData\",\"isTask\",\"isMessageDelete\")");
									}
								}
								mdb.execSQL(sql);
								sb.setLength(0);
							} else {
								sb.append("\n");
							}
						}
					} else {
						// Text that does not start a recognised statement is thrown away, so
						// leading blank or other lines never reach the database.
						sb.setLength(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only if reading finished without throwing; statement errors are already
			// caught inside the loop.
			mdb.setTransactionSuccessful();
		} catch (FileNotFoundException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Without setTransactionSuccessful this rolls back every statement from this run.
			mdb.endTransaction();
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
					e.printStackTrace();
				}
			}
			if (file != null) {
				// The file is deleted even when reading or committing failed.
				file.delete();
			}
		}
	}

	/**
	 * Same statement replay as the File overload, with two differences: RecentChatMessage inserts
	 * are skipped, and the ChatMessage column list omits IntegrationId and jsonData. It closes the
	 * stream it was given, so callers must not reuse it.
	 */
	public void writeDataToDatabase(InputStream is) {
		String line = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			// The reader is built before the transaction starts, so nothing has to be rolled back
			// if that step throws.
			br = new BufferedReader(new InputStreamReader(is));
			mdb.beginTransaction();
			String line1 = br.readLine();
			while (line1 != null) {
				line = line1;
				line1 = br.readLine();
				try {
					sb.append(line);
					int endIndex = sb.toString().lastIndexOf(");");
					if (sb.toString().startsWith("INSERT OR REPLACE INTO")) {
						if (endIndex == -1) {
							sb.append("\n");
						} else {
							if (line1 == null || line1.startsWith("INSERT OR REPLACE INTO")) {
								String sql = sb.toString();
								sb.setLength(0);
								if (!sql.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !sql.startsWith("INSERT OR REPLACE INTO ChatMessageFile")) {
									if (sql.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
										sql = sql.replace("INSERT OR REPLACE INTO ChatMessage",
												"INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"isTask\",\"isMessageDelete\")");
									}
								}
								// ignore RECENT_CHAT MESSAGE ENTRY
								if (!sql.startsWith("INSERT OR REPLACE INTO RecentChatMessage")) {
									mdb.execSQL(sql);
								}
								sb.setLength(0);
							} else {
								sb.append("\n");
							}
						}
					} else {
						sb.setLength(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mdb.setTransactionSuccessful();
		} catch (FileNotFoundException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mdb.endTransaction();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies a sync download: the first line is a JSON object of response parameters, and the
	 * remaining lines are "INSERT OR REPLACE INTO" or "Delete from" statements run in one
	 * transaction. Once the transaction has been marked successful and ended, the sync date from
	 * that first line is saved and update broadcasts are sent.
	 */
	public void writeDataToDatabaseGcmV2(InputStream is) {
		try {
			// Write-ahead logging lets readers continue during the long write transaction below.
			// Enabling it fails while a transaction is already open, and that failure is printed
			// and ignored.
			mdb.enableWriteAheadLogging();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String line = null;
		String line1 = null;
		boolean synced = false;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			br = new BufferedReader(new InputStreamReader(is));
			// A non-exclusive (IMMEDIATE) transaction takes the write lock but, with write-ahead
			// logging, still lets other connections read.
			mdb.beginTransactionNonExclusive();
			// the first line holds the JSON response parameters
			line = br.readLine();
			// Parameters are applied before any statement runs; a parse failure is caught inside
			// and does not stop the import.
			parseJsonResponseParamsFromFile(line);

			line1 = br.readLine();
			while (line1 != null) {
				// line2 is the look-ahead. The first line stays in line, because
				// saveLastMessageSyncDate needs it after the loop.
				String line2 = br.readLine();
				try {
					sb.append(line1);
					int endIndex = sb.toString().lastIndexOf(");");
					// Upper-casing applies only to recognising the statement's first line. A
					// statement ends only when the next line begins with the exact-case "INSERT OR
					// REPLACE INTO" or "Delete from", or the stream ends.
					boolean commonQueryFormat = sb.toString().toUpperCase().startsWith("INSERT OR REPLACE INTO");
					if (commonQueryFormat || sb.toString().startsWith("Delete from")) {
						if (endIndex == -1) {
							sb.append("\n");
						} else {
							if (line2 == null || line2.startsWith("INSERT OR REPLACE INTO") || line2.startsWith("Delete from")) {
								String sql = sb.toString();
								sb.setLength(0);
								if (!sql.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !sql.startsWith("INSERT OR REPLACE INTO ChatMessageFile")) {
									if (sql.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
										sql = sql.replace("INSERT OR REPLACE INTO ChatMessage",
												"INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"IntegrationId\",\"jsonData\",\"isTask\",\"isMail\",\"clickEvents\",\"isMessageDelete\")");
									}
								}
								// After running, each statement is also passed, with the same open
								// database, to updateAuthenticatedUser, so that call sees data
								// from this transaction. A failure in either is logged and the
								// loop moves on.
								mdb.execSQL(sql);
								AuthenticatedUser.currentUser().updateAuthenticatedUser(sql, mdb);
								sb.setLength(0);
							} else {
								sb.append("\n");
							}
						}
					} else {
						sb.setLength(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
				}
				// Advances the look-ahead; line itself keeps the JSON header.
				line1 = line2;
			}
			mdb.setTransactionSuccessful();
			// synced becomes true only when every line has been read, even if some statements
			// failed.
			synced = true;
		} catch (FileNotFoundException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
			KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
			KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
		} finally {
			// With synced false the transaction rolls back and the sync date is not saved, so the
			// next sync starts from the previous date.
			mdb.endTransaction();
			if (synced) {
				// Runs after endTransaction, so the data is committed before the sync date is
				// stored and listeners are told to refresh.
				saveLastMessageSyncDate(line);
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Passes the header JSON to six GetChatMessagesV5 handlers in this order; if one throws, the
	 * later ones are skipped and the error is logged.
	 */
	public void parseJsonResponseParamsFromFile(String jsonResponse) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			GetChatMessagesV5.processReloadAppConfigData(jsonObject);
			GetChatMessagesV5.saveIntegartionUrls(jsonObject);
			GetChatMessagesV5.parseIntegrationAppVersion(jsonObject);
			GetChatMessagesV5.saveForceUpgradeValue(jsonObject);
			GetChatMessagesV5.processToEnableOrSendLog(jsonObject);
			GetChatMessagesV5.parseATACFlag(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("SynoMexContentProvider :: parseJsonResponseParamsFromFile " + e.getMessage());
		}
	}

	/**
	 * Reads the date under key "A" and the value under key "B" from the header JSON. It saves the
	 * converted date as the user's last message sync time and contact sync time, stores "A" as the
	 * group-updates-since date and "B" under "sst". It then sends update broadcasts and a change
	 * notification for recent messages.
	 */
	private void saveLastMessageSyncDate(String jsonResponse) {
		try {
			AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
			JSONObject jsonObject = new JSONObject(jsonResponse);
			String lmsd = (String) Utility.getJsonObjectValue(jsonObject, "A");
			long lastSyncMessageDate = Utility.convertUTCDateToLocalDate(lmsd);
			String tag = (String) Utility.getJsonObjectValue(jsonObject, "B");
			if (authenticatedUser != null) {
				// A converted date of 0 is replaced by the current time, so the stored sync time
				// is never 0.
				if (lastSyncMessageDate == 0) {
					authenticatedUser.saveLastSyncMessageDateAndSyncContactTime(SynomexHelper.getCurrentDateTimeInMS());
				} else {
					authenticatedUser.saveLastSyncMessageDateAndSyncContactTime(lastSyncMessageDate);
				}
				// When "A" is missing, the current time is written as a UTC string in the same
				// yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form.
				new SynomexPref(App.getInstance().getApplicationContext()).setGroupUpdatesSinceDate(lmsd == null ? Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : lmsd);
				new SynomexPref(App.getInstance().getApplicationContext()).setValue("sst", tag);
				// Saved only when a current user exists; the broadcasts below are sent either way.
				authenticatedUser.updateAuthenticatedUser();
			}
			// Any exception above skips these broadcasts and the recent-message notification.
			App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.ACTION_UPDATE_PROFILE"));
			ChatManager.sendBroadcastPeopleGroupUpdate(App.getInstance().getApplicationContext());
			App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER"));
			App.getInstance().getApplicationContext().getContentResolver().notifyChange(Tables.RecentMessageTableModel.CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("SynoMexContentProvider :: saveLastMessageSyncDate " + e.getMessage());
		}
	}


	/**
	 * Runs one SQL statement in its own transaction; on failure the error is printed and the
	 * transaction rolls back without throwing to the caller.
	 */
	public void execSQL(String sql) {
		try {
			mdb.beginTransaction();
			mdb.execSQL(sql);
			mdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mdb.endTransaction();
		}
	}

	/**
	 * Gives "ChatMessage LEFT JOIN ChatMessageText ON (ChatMessage._id =
	 * ChatMessageText.chatMessageRowId) LEFT JOIN ChatMessageFile ON (ChatMessage._id =
	 * ChatMessageFile.chatMessageRowId)". It is an instance field set during construction, so
	 * query can use it although it is declared last.
	 */
	private String buildChatMessageJoinQuery = "ChatMessage" + " LEFT JOIN " + "ChatMessageText" + " ON " + "(" + "ChatMessage" + "." + "_id" + " = " + "ChatMessageText" + "." + "chatMessageRowId" + ")"
			+ " LEFT JOIN " + "ChatMessageFile" + " ON " + "(" + "ChatMessage" + "." + "_id" + " = " + "ChatMessageFile" + "." + "chatMessageRowId" + ")";
}

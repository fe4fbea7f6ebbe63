/*
 * Keeps organization records in the app's content provider, keyed by the server's orgID rather
 * than the row id. An instance wraps one Organization, built either from the model or from server
 * JSON, which updateOrg merges into any stored record with the same id. save, update and remove
 * then write that model through getContentValues. Reads go through buildOrgnaizationObject, which
 * turns the first cursor row back into a model, and the static list methods call
 * getStoredOrgnaization once per matching orgID. Dates are stored as text and thumbnails as bytes,
 * while createJSONObject produces the outgoing JSON form.
 */
package com.synomex.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.database.Tables;
import com.synomex.model.dto.Organization;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class OrganizationDAO extends BaseDAO {

	/**
	 * Null unless set by a constructor; save, update and remove throw IllegalStateException
	 * without it, and createJSONObject returns an empty object.
	 */
	private Organization org; 
	
	public OrganizationDAO(Context context) {
		super(context);
	}
	
	public OrganizationDAO(Context context, Organization org) {
		super(context);
		this.org = org;
	}

	/**
	 * Loads the stored record for the JSON "_id" and overlays the JSON fields on it, so getOrg
	 * afterwards holds the merged model, which is not yet written.
	 */
	public OrganizationDAO(Context context, JSONObject jObject) throws Exception{
		super(context);
		updateOrg(jObject);
	}

	public int save() throws Exception{
		if (org == null) {
			throw new IllegalStateException("Organization should not be null");
		}
		
		final ContentResolver resolver = getContext().getContentResolver();
		Uri uri = resolver.insert(Tables.OrgnaizationTable.CONTENT_URI, getContentValues(org));
		// The new row id is parsed from the Uri the insert returns.
		return (int) ContentUris.parseId(uri);
	}

	public void update() throws Exception {
		if (org == null) {
			throw new IllegalStateException("Organization should not be null");
		}

		final ContentResolver resolver = getContext().getContentResolver();
		// Matches by the server orgID, so every row carrying that id is rewritten.
		final String where = "orgID = ? ";
		final String[] selectionArgs = { org.getId() };
		resolver.update(Tables.OrgnaizationTable.CONTENT_URI, getContentValues(org), where, selectionArgs);
	}

	public boolean remove() throws Exception {
		if (org == null) {
			throw new IllegalStateException("Organization should not be null");
		}

		final ContentResolver resolver = getContext().getContentResolver();
		final String where = "orgID = ? ";
		final String[] selectionArgs = { org.getId() };
		int count = resolver.delete(Tables.OrgnaizationTable.CONTENT_URI, where, selectionArgs);
		return count != 0;
	}

	/**
	 * Column mapping for insert and update; the thumbnail Bitmap is stored as bytes through
	 * Utility.getBytes and isDelete as a boolean.
	 */
	private ContentValues getContentValues(Organization org) {

		ContentValues values = new ContentValues();
		values.put("admin", org.getAdmin());
		values.put("orgID", org.getId());
		values.put("name", org.getName());
		values.put("description", org.getDescription());
		values.put("subDomain", org.getSubDomain());
		values.put("logoImage", org.getLogoImageFilePath());
		
		// The date is formatted in the device's default zone with a literal Z, the same way
		// buildOrgnaizationObject parses it, so a stored date reads back unchanged; with no date
		// an empty string is stored, which the reader skips.
		String logoChangeDate = "";
		if (org.getUpdatedOn() != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			logoChangeDate = dateFormat.format(org.getUpdatedOn());
		}
		
		values.put("logoChangeDate", logoChangeDate);
		values.put("type", org.getType());
		values.put("logoThumnail", Utility.getBytes(org.getLogoThumnail()));
		values.put("isDelete", org.isDelete());
		return values;
	}
	
	/**
	 * Any exception is logged and the fields added so far are still returned. Unlike the stored
	 * column, this date is in UTC: for example, an updatedOn of 10:00 in a UTC+2 zone is written
	 * as 08:00:00.000Z.
	 */
	public JSONObject createJSONObject() {
		JSONObject jsonObject = new JSONObject();
		if (org == null)
			return jsonObject; 
		try {
			jsonObject.put("_id", org.getId());
			jsonObject.put("admin", org.getAdmin());
			jsonObject.put("name", org.getName());
			jsonObject.put("desciption", org.getDescription());
			jsonObject.put("subDomain", org.getSubDomain());
			jsonObject.put("logoImageFilePath", org.getLogoImageFilePath());
			
			jsonObject.put("logoThumnail", Utility.getBase64Data(org.getLogoThumnail()));
			jsonObject.put("type", org.getType());

			if (org.getUpdatedOn() != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				jsonObject.put("logoChangedDate", dateFormat.format(org.getUpdatedOn()));
			}
				
		} catch (Exception e) {
			LogUtility.printErrorMessage(OrganizationDAO.class.getSimpleName(),
					e);
		}
		return jsonObject;
	}

	/**
	 * A missing "_id" makes getString throw JSONException. Fields this method does not set, such
	 * as description, type and isDelete, keep the stored record's values.
	 */
	private void updateOrg(JSONObject jObject) throws Exception {
		
		if  (jObject == null) {
			throw new IllegalArgumentException("Invalid JSON object");
		}
		String orgID = jObject.getString("_id");
		
		//Check organization exists or not
		org = getStoredOrgnaization(orgID);
		if (org == null) {
			org = new Organization();
		}

		org.setId(orgID);
		org.setName((String) Utility.getJsonObjectValue(jObject, "name"));
		
		String logoString = (String) Utility.getJsonObjectValue(jObject, "logoThumbnail");
		Bitmap logoBitmap = Utility.getBitmap(logoString);
		org.setLogoThumnail(logoBitmap);
		org.setLogoImageFilePath((String) Utility.getJsonObjectValue(jObject, "logoImage"));
		org.setAdmin((String) Utility.getJsonObjectValue(jObject, "adminUserID"));
		org.setSubDomain((String) Utility.getJsonObjectValue(jObject, "subdomain"));
		
		String strUpdateOn = (String) Utility.getJsonObjectValue(jObject, "updatedOn");
		// An updatedOn that cannot be converted is logged, and the previous date is kept.
		if (!Utility.isEmpty(strUpdateOn)) {
			try {
				org.setUpdatedOn(Utility
						.convertUTCDateToLocalDateTime(strUpdateOn));
			} catch (Exception e) {
				LogUtility.printErrorMessage(OrganizationDAO.class
						.getSimpleName(), e);
			}
		}
	}

	public Organization getOrg() {
		return org;
	}

	/**
	 * Returns null for an empty id without querying; otherwise it returns the first row with that
	 * orgID, or null.
	 */
	public Organization getStoredOrgnaization(String orgId) {
		if (TextUtils.isEmpty(orgId))
			return null;
		Cursor cursor = null;
		
		String selection = "orgID = ? ";
		String[] selectionArgs = { orgId };
		cursor = query(Tables.OrgnaizationTable.CONTENT_URI, null, selection, selectionArgs, null);
		return buildOrgnaizationObject(getContext(), cursor);
	}

	/**
	 * Queries only orgID, then loads each full record with a separate query, so n organizations
	 * cost n + 1 queries. Returns null, not an empty set, when no rows exist; the LinkedHashSet
	 * keeps cursor order.
	 */
	public static Set<Organization> getAllOrganization(Context context) {
		OrganizationDAO dao = new OrganizationDAO(context);

		String[] proj = { "orgID" };
		Cursor cursor = dao.query(Tables.OrgnaizationTable.CONTENT_URI, proj, null, null, null);
		if (cursor != null && cursor.moveToNext()) {

			Set<Organization> orgList = new LinkedHashSet<Organization>();
			do {

				ContentValues newUserValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, newUserValues);
				Organization storedOrgnaization = dao
						.getStoredOrgnaization(newUserValues
								.getAsString("orgID"));
				if (storedOrgnaization != null) orgList.add(storedOrgnaization);
			} while (cursor.moveToNext());

			cursor.close();
			return orgList;
		}
		if (cursor != null) cursor.close();
		return null;
	}

    /**
     * Same as getAllOrganization but limited to rows with status 0, and it also returns null when
     * nothing matches.
     */
    public static Set<Organization> getAllInvitedOrganization(Context context) {
        OrganizationDAO dao = new OrganizationDAO(context);

        String[] proj = { "orgID" };
        String selection = "status = ? ";
        String[] selectionArgs = { String.valueOf(0) };

        Cursor cursor = dao.query(Tables.OrgnaizationTable.CONTENT_URI, proj, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToNext()) {

            Set<Organization> orgList = new LinkedHashSet<Organization>();
            do {

                ContentValues newUserValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, newUserValues);
                Organization storedOrgnaization = dao
                        .getStoredOrgnaization(newUserValues
                                .getAsString("orgID"));
                if (storedOrgnaization != null) orgList.add(storedOrgnaization);
            } while (cursor.moveToNext());

            cursor.close();
            return orgList;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Rows with status 1; otherwise this works like getAllInvitedOrganization.
     */
    public static Set<Organization> getAllNormalOrganization(Context context) {
        OrganizationDAO dao = new OrganizationDAO(context);

        String[] proj = { "orgID" };
        String selection = "status = ? ";
        String[] selectionArgs = { String.valueOf(1) };

        Cursor cursor = dao.query(Tables.OrgnaizationTable.CONTENT_URI, proj, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToNext()) {

            Set<Organization> orgList = new LinkedHashSet<Organization>();
            do {

                ContentValues newUserValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, newUserValues);
                Organization storedOrgnaization = dao
                        .getStoredOrgnaization(newUserValues
                                .getAsString("orgID"));
                if (storedOrgnaization != null) orgList.add(storedOrgnaization);
            } while (cursor.moveToNext());

            cursor.close();
            return orgList;
        }
        if (cursor != null) cursor.close();
        return null;
    }

	/**
	 * Builds an organization from the first row of the cursor and closes the cursor.
	 */
	private Organization buildOrgnaizationObject(Context context,
			Cursor cursor) {
		// An exception after the Organization is created is logged, and the partly filled object
		// is returned rather than null.
		Organization org = null;
		try {
			// moveToNext on a fresh cursor lands on the first row, so only that row is read.
			if (cursor != null && cursor.moveToNext()) {
				int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				org = new Organization(rowId);
				org.setAdmin(cursor.getString(cursor.getColumnIndex("admin")));
				org.setId(cursor.getString(cursor.getColumnIndex("orgID")));
				org.setName(cursor.getString(cursor.getColumnIndex("name")));
				org.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				org.setSubDomain(cursor.getString(cursor
						.getColumnIndex("subDomain")));
				org.setLogoImageFilePath(cursor.getString(cursor
								.getColumnIndex("logoImage")));
				
				String logoDateString = cursor.getString(cursor
						.getColumnIndex("logoChangeDate"));
				if (!Utility.isEmpty(logoDateString)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); 
					Date logoDate = null;
					try {
						logoDate = dateFormat.parse(logoDateString);
						org.setUpdatedOn(logoDate);
					} catch (Exception e) {
						LogUtility.printErrorMessage(OrganizationDAO.class.getSimpleName(), e);
					}
				}
				
				org.setType(cursor.getString(cursor.getColumnIndex("type")));
				// Stored booleans come back as integers; only 1 counts as deleted.
				org.setDelete(cursor.getInt(cursor
						.getColumnIndex("isDelete")) == 1);
				byte[] bytes = cursor.getBlob(cursor
						.getColumnIndex("logoThumnail"));

				
				// decodeByteArray returns null for bytes it cannot decode, which leaves the
				// thumbnail null.
				if (bytes != null) {
					Bitmap bmp = BitmapFactory.decodeByteArray(
							(byte[]) bytes, 0,
							((byte[]) bytes).length);
					org.setLogoThumnail(bmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return org;
	}
}

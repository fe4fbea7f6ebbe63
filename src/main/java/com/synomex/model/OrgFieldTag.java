package com.synomex.model;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.dao.OrgFieldTagDAO;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

/**
 * A tag defined for an organisation. rowId -1 means not yet stored; save inserts in that case and
 * updates otherwise.
 */
public class OrgFieldTag implements Comparable<OrgFieldTag> {

	private long rowId = -1;

	private String tagId;
	private String name;
	private String organizationId;
	private int isPublic;
	private int type;
	private String value;
	private int fieldType;
	private String createdBy;
	private String createdOn;
	private int isAppliedToAll;

	public OrgFieldTag() {
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int getIsAppliedToAll() {
		return isAppliedToAll;
	}

	public void setIsAppliedToAll(int isAppliedToAll) {
		this.isAppliedToAll = isAppliedToAll;
	}

	/**
	 * Errors are logged and swallowed. If the insert throws, rowId stays -1 and a later save
	 * inserts again.
	 */
	public void save(Context context) {
		try {
			OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(context, this);
			if (rowId == -1) {
				rowId = orgFieldTagDAO.save();
			} else {
				orgFieldTagDAO.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(OrgFieldTag.class.getSimpleName(), e);
		}
	}

	/**
	 * Names compare without regard to case. Tags whose name is null or empty sort before all
	 * others and compare equal to each other.
	 */
	@Override
	public int compareTo(OrgFieldTag another) {
		int result = 0;
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(another.name)) {
			result = name.compareToIgnoreCase(another.name);
		} else {
			result = (TextUtils.isEmpty(name) ? 0 : 1) - (TextUtils.isEmpty(another.name) ? 0 : 1);
		}
		return result;
	}

	/**
	 * <p>
	 * Get Org Field Tag by the Tag ID stored in
	 * {@link SynomexPref#getUserFieldTagId()}
	 * </p>
	 * 
	 * @param context
	 * @return the stored Field Tag, or null if no Tag ID is set
	 */
	public static OrgFieldTag getOrgFieldTagByTagId(Context context) {
		SynomexPref synomexPref = new SynomexPref(context);

		OrgFieldTag orgFieldTagInfo = null;

		if (!Utility.isEmpty(synomexPref.getUserFieldTagId())) {
			OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(context);
			orgFieldTagInfo = orgFieldTagDAO.getStoredOrgFieldTag(context,
					synomexPref.getUserFieldTagId());
		}
		return orgFieldTagInfo;
	}

	/**
	 * <p>
	 * Get Org Field Tag by the given Tag ID
	 * </p>
	 * 
	 * @param context
	 * @return the stored Field Tag, or null if the Tag ID is empty
	 */
	public static OrgFieldTag getOrgFieldTagByTagId(Context context,
			String userFieldTagId) {
		new SynomexPref(context);

		OrgFieldTag orgFieldTagInfo = null;

		if (!Utility.isEmpty(userFieldTagId)) {
			OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(context);
			orgFieldTagInfo = orgFieldTagDAO.getStoredOrgFieldTag(context,
					userFieldTagId);
		}
		return orgFieldTagInfo;
	}
}

/*
 * Holds a saved filter for one integration, with its criteria kept as JSON text and tied to a user
 * id and an organization id. It stores itself through IntegrationFilterDAO, where rowId -1 means
 * the filter is not yet inserted.
 */
package com.synomex.model;

import android.content.Context;

import com.synomex.dao.IntegrationFilterDAO;
import com.synomex.utils.LogUtility;

import org.json.JSONObject;

public class IntegrationFilter {

	private static final String TAG = IntegrationFilter.class.getSimpleName();

	private long rowId = -1;
	private String integrationID;
	private String filterCriteria;
	private String authUserId;
	private String orgId;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getIntegrationID() {
		return integrationID;
	}

	public void setIntegrationID(String integrationID) {
		this.integrationID = integrationID;
	}

	public String getFilterCriteria() {
		return filterCriteria;
	}

	/**
	 * Parses filterCriteria again on each call; if parsing throws, the error is printed and null
	 * is returned, so callers must check for null.
	 */
	public JSONObject getFilterCriteriaJson(){
		try{
			return new JSONObject(filterCriteria);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setFilterCriteria(String filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public String getAuthUserId() {
		return authUserId;
	}

	public void setAuthUserId(String authUserId) {
		this.authUserId = authUserId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * Inserts when rowId is -1 and keeps the returned id, otherwise updates. Unlike
	 * IntegrationCommand.save(Context) there is no id check, and every failure is logged and
	 * swallowed.
	 */
	public void save(Context context) {
		try{

			IntegrationFilterDAO integrationFilterDAO = new IntegrationFilterDAO(context, this);

			// Insert when not yet stored, otherwise update
			if(rowId == -1){
				rowId = integrationFilterDAO.save();
			}else{
				integrationFilterDAO.update();
			}
		}catch (Exception e) {
			LogUtility.printErrorMessage(TAG, e);
		}
	}

}

/*
 * Plain data for one toolbar menu entry, written to storage through ToolbarMenuDAO. save decides
 * between insert and update by rowId and keeps the id returned by an insert, so the next save of
 * the same object updates that row. The DAO is given this object, so it persists whatever the
 * fields hold when save is called.
 */
package com.synomex.model;

import android.content.Context;

import com.synomex.dao.ToolbarMenuDAO;
import com.synomex.utils.LogUtility;

public class ToolbarMenu {
    int resIcon;
	/**
	 * Starts at 0, not -1. A new entry must be given -1 with setRowId before save, or save treats
	 * it as an existing row and calls update.
	 */
	long rowId;
    String updatedOn;
	String redirectAppFunction;
	String nativAppFunction;
	String name;
	String integrationID;
	String icon;
	String createdOn;
	String toolbarId;
	String label;
	int sortOrder;
	
	
    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }


    public String getRedirectAppFunction() {
		return redirectAppFunction;
	}

	public void setRedirectAppFunction(String redirectAppFunction) {
		this.redirectAppFunction = redirectAppFunction;
	}

	public String getNativAppFunction() {
		return nativAppFunction;
	}

	public void setNativAppFunction(String nativAppFunction) {
		this.nativAppFunction = nativAppFunction;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getIntegrationID() {
		return integrationID;
	}
	
	public void setIntegrationID(String integrationID) {
		this.integrationID = integrationID;
	}

	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getCreatedOn() {
		return createdOn;
	}
	
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
	
	public String getToolbarId() {
		return toolbarId;
	}
	
	public void setToolbarId(String toolbarId) {
		this.toolbarId = toolbarId;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Inserts when rowId is -1 and stores the new row id, otherwise updates. Any exception is
	 * logged and swallowed, so the caller gets no signal, and rowId is left unchanged on failure.
	 */
	public void save(Context context) {
		try {
			ToolbarMenuDAO dao = new ToolbarMenuDAO(context, this);
			if (rowId == -1) {
				rowId = dao.save();
			} else {
				dao.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(ToolbarMenu.class.getSimpleName(), e);
		}
	}

}

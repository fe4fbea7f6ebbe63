package com.synomex.model;

import android.content.Context;

import com.synomex.dao.AppOfflineDataDAO;
import com.synomex.utils.LogUtility;

/**
 * A web app record kept on the device for later sending (AppOfflineData table): the offline
 * data id the web page uses, its app (integration) id, the payload and its dates. A row_id of -1
 * marks a record not stored yet.
 */
public class AppOfflineData {

    private static final String TAG = AppOfflineData.class.getSimpleName();

    private long row_id = -1;
    private String offlineDataID;
    private String intID;
    private String offlineData;
    private String offlineAction;
    private String sendDate;
    private String createDate;

    public long getRow_id() {
        return row_id;
    }

    public void setRow_id(long row_id) {
        this.row_id = row_id;
    }

    public String getOfflineDataID() {
        return offlineDataID;
    }

    public void setOfflineDataID(String offlineDataID) {
        this.offlineDataID = offlineDataID;
    }

    public String getIntID() {
        return intID;
    }

    public void setIntID(String intID) {
        this.intID = intID;
    }

    public String getOfflineData() {
        return offlineData;
    }

    public void setOfflineData(String offlineData) {
        this.offlineData = offlineData;
    }

    public String getOfflineAction() {
        return offlineAction;
    }

    public void setOfflineAction(String offlineAction) {
        this.offlineAction = offlineAction;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Inserts when not yet stored and keeps the new row id, otherwise updates the stored row.
     * Errors are logged, not thrown.
     */
    public void save(Context context) {
        try {
            AppOfflineDataDAO appOfflineDataDAO = new AppOfflineDataDAO(context, this);
            if (row_id == -1) {
                row_id = appOfflineDataDAO.save();
            } else {
                appOfflineDataDAO.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }
}

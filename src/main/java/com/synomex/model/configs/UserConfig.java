/*
 * Holds a user id, an organisation id and that user's selected tab, theme and load control, and
 * stores them through UserConfigDAO. It uses the same insert-then-update scheme as AppConfigs:
 * rowId starts at -1, the first successful save keeps the returned id, and later saves update that
 * row.
 */
package com.synomex.model.configs;

import android.content.Context;

import com.synomex.dao.UserConfigDAO;
import com.synomex.utils.LogUtility;

public class UserConfig {
    private static final String TAG = UserConfig.class.getSimpleName();
    private String userID;
    private String orgID;
    private int selectedTab;
    private int loadControl;
    private int selectedTheme;
    /**
     * -1 means not yet inserted, and save checks this to choose between insert and update.
     */
    private long rowId = -1;

    public UserConfig() {
    }

    public long getRowId() {
        return rowId;
    }


    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getLoadControl() {
        return loadControl;
    }

    public void setLoadControl(int loadControl) {
        this.loadControl = loadControl;
    }

    public int getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(int selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    /**
     * Exceptions from building the DAO or from writing are logged and swallowed, so the caller
     * gets no signal. After a failed insert rowId stays -1, so the next call tries the insert
     * again.
     */
    public void save(Context context) {
        try {
            UserConfigDAO userConfigDAO = new UserConfigDAO(context, this);

            if ( !( rowId != -1 )) {
                rowId = userConfigDAO.save();
            } else {
                userConfigDAO.update();
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }
}

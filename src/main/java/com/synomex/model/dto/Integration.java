/*
 * Holds one integration's settings as a mutable record and writes it through IntegrationDAO,
 * either at once with save(Context) or as ContentProviderOperation objects from save() and
 * remove() that a caller applies in a batch. The rowId field drives both write paths: -1 means the
 * record has never been stored, so an insert is chosen, and any other value leads to an update.
 * Static helpers look integrations up through the DAO, change a display order and persist it,
 * format the newest creation date, and build configuration web addresses from the current
 * organization and authenticated user.
 */
package com.synomex.model.dto;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.synomex.App;
import com.synomex.dao.IntegrationDAO;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.List;

public class Integration {

    private String integrationId;
    private String integrationName;
    /**
     * -1 marks an object never written to the table; save(Context) replaces it with the id the DAO
     * insert returns, and save() reads it to pick insert or update.
     */
    private long rowId = -1;
    private long creationDate;
    /**
     * Stays -1 until set; updateDisplayOrderForIntegration overwrites it and then persists the
     * record.
     */
    private int displayOrder = -1;
    private boolean isDeleted;
    private List<IntegrationCommand> integrationCommands;
    private String index;
    private String authUserId;
    private boolean isOauth;
    private String mobileIcon;
    private int sort;
    private String label;
    private boolean isCustomApp;
    private int appVersion;
    /**
     * Kept as an int but only written as 1 or 0 by setAppVerChanged; isAppVerChanged is true only
     * for exactly 1.
     */
    private int isAppVerChanged;
    private String secretKey;
    private String tokenKey;
    private long expiredTime;
    /**
     * Raw flag as stored; isLFC treats only the value 1 as true, so 0, 2 or -1 all read as false.
     */
    private int loadFromClient;
    private String configURL;
    /**
     * Same convention as loadFromClient: isHideMobileHeader is true only when the stored value is
     * exactly 1.
     */
    private int hideMobileHeader;

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getIntegrationName() {
        return integrationName;
    }

    public void setIntegrationName(String integrationName) {
        this.integrationName = integrationName;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public List<IntegrationCommand> getIntegrationCommands() {
        return integrationCommands;
    }

    public void setIntegrationCommands(List<IntegrationCommand> integrationCommands) {
        this.integrationCommands = integrationCommands;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isOauth() {
        return isOauth;
    }

    public void setOAuth(boolean isOauth) {
        this.isOauth = isOauth;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCustomApp() {
        return isCustomApp;
    }

    public void setCustomApp(boolean customApp) {
        isCustomApp = customApp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isAppVerChanged() {
        return (isAppVerChanged == 1);
    }

    public void setAppVerChanged(boolean appVerChanged) {
        this.isAppVerChanged = appVerChanged ? 1 : 0;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getLoadFromClient() {
        return loadFromClient;
    }

    public boolean isLFC() {
        return (loadFromClient == 1);
    }

    public void setLoadFromClient(int loadFromClient) {
        this.loadFromClient = loadFromClient;
    }

    public boolean isHideMobileHeader() {
        return (hideMobileHeader == 1);
    }

    public int getHideMobileHeader() {
        return hideMobileHeader;
    }

    public void setHideMobileHeader(int hideMobileHeader) {
        this.hideMobileHeader = hideMobileHeader;
    }

    /**
     * Chooses the write from the object's state: with rowId -1 it inserts and keeps the new id,
     * whatever isDeleted holds; a stored object flagged deleted is removed; any other stored
     * object is updated. Exceptions are logged and swallowed, so the caller gets no failure signal
     * and rowId stays -1 if the insert threw.
     */
    public void save(Context context) {
        try {
            IntegrationDAO dao = new IntegrationDAO(context, this);
            if (this.rowId == -1)
                this.rowId = dao.save();
            else if (this.isDeleted)
                dao.remove();
            else
                dao.update();
        } catch (Exception e) {
            LogUtility.printErrorMessage(Integration.class.getSimpleName(), e);
        }
    }

    /**
     * Only builds the delete operation; nothing runs until the caller applies it. Rows are matched
     * on integrationId and authUserId together rather than on rowId, so every row with both values
     * is removed.
     */
    public ContentProviderOperation remove() {
        String[] params = new String[]{
                this.integrationId,
                this.authUserId
        };
        return ContentProviderOperation.newDelete(Tables.IntegrationTableModel.CONTENT_URI)
                .withSelection("integrationId =? AND authUserId =?", params)
                .build();
    }

    /**
     * Same insert or update choice as save(Context), but returned as an operation for a batch,
     * with values taken from the DAO and the application context from App. An update is selected
     * by _id equal to rowId. If building the values throws, the error is logged and null is
     * returned, so callers must check before adding it to a batch.
     */
    public ContentProviderOperation save() {
        try {
            IntegrationDAO dao = new IntegrationDAO(App.getInstance().getApplicationContext(), this);
            if (rowId == -1) {
                return ContentProviderOperation.newInsert(Tables.IntegrationTableModel.CONTENT_URI)
                        .withValues(dao.getContentValue()).build();
            } else {
                return ContentProviderOperation.newUpdate(Tables.IntegrationTableModel.CONTENT_URI)
                        .
                                withValues(dao.getContentValue()).withSelection("_id =? ",
                                new String[]{String.valueOf(rowId)}).build();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(Integration.class.getSimpleName(), e);
        }
        return null;
    }

    /**
     * Asks the DAO for the most recently created integration and converts its stored creationDate
     * to UTC text in the given pattern, with milliseconds and a literal trailing Z.
     */
    public static String getLatestIntegrationCreationDate(Context context) {
        IntegrationDAO dao = new IntegrationDAO(context);
        Integration integration = dao.getLatestCreatedIntegration();
        return Utility.convertToUTCTimeZone(integration.getCreationDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Does nothing when no configured integration exists for the id; otherwise sets the new order
     * on the loaded copy and calls save(Context), which picks insert or update from that copy's
     * rowId.
     */
    public static void updateDisplayOrderForIntegration(String integrationId, int displayOrder) {
        IntegrationDAO dao = new IntegrationDAO(App.getInstance().getApplicationContext());
        Integration integration = dao.getConfiguredIntegrationDetails(integrationId);
        if (integration != null) {
            integration.setDisplayOrder(displayOrder);
            integration.save(App.getInstance().getApplicationContext());
        }
    }

    public String getConfigURL() {
        return configURL;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    /*
     * Function to get the Integration details of the integration which has configuration.
     * @param integrationId:ID of the integration.
     * @param context
     * return  integration details object
     */
    public static Integration getIntegrationObj(Context context, String integrationId) {
        IntegrationDAO integrationDAO = new IntegrationDAO(context);
        return integrationDAO.getConfiguredIntegrationDetails(integrationId);
    }

    /*
     * Function to check whether an integration has configuration or not.
     * @param integrationId:ID of the integration.
     * return  flag
     */
    public static boolean hasConfig(String integrationId) {
        // Uses the application context from App, so it can be called where no Context is at hand;
        // true exactly when the DAO lookup returns a non-null record.
        return (Integration.getIntegrationObj(App.getInstance().getApplicationContext(), integrationId)) != null;
    }


    /**
     * Function to construct the integration configuration web URL.
     *
     * @param context       : Application Context.
     * @param integrationId : Id of the integration whose configuration needs to be rendered.
     * @return : integration configuration url.
     */
    public static String constructIntegrationURL(Context context, String integrationId) {
        Organization.currentOrganization(context);
        // The path carries three segments in order: the integration id, then the current user's
        // organization id, then the user id.
        return String.format("https://login.%s/configuration/%s/%s/%s", "chatservice.example", integrationId, AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId());
    }

    /**
     * Unlike constructIntegrationURL, the host is prefixed with the current organization's
     * subdomain and the path goes under nonauthconfig; the trailing integration, organization and
     * user segments are the same, so a current organization and authenticated user must both
     * exist.
     */
    public static String constructIntegrationNonAuthURL(Context context, String integrationId) {
        return String.format("https://%s.%s/nonauthconfig/%s/%s/%s", Organization.currentOrganization(context).getSubDomain(), "chatservice.example", integrationId, AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId());
    }
}

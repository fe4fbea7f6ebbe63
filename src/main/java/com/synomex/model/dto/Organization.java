package com.synomex.model.dto;

import android.content.Context;
import android.graphics.Bitmap;

import com.synomex.dao.OrganizationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.utils.LogUtility;

import java.util.Date;

/**
 * An organization (team) the user belongs to, as stored in the Organization table. A rowId of -1
 * marks an organization not stored yet; save inserts it then, and updates the stored row (matched
 * on the server id) otherwise.
 */
public class Organization {

    private static final String TAG = Organization.class.getSimpleName();

    private int rowId = -1;
    private String id;
    private String name;
    private String admin;
    private String description;
    private String subDomain;
    private String type;
    private String logoImageFilePath;
    private Bitmap logoThumnail;
    private Date updatedOn;
    private boolean isDelete;

    public Organization() {
    }

    /**
     * For an organization read back from the table, with its local row id.
     */
    public Organization(int rowId) {
        this.rowId = rowId;
    }

    /**
     * The stored organization of the signed-in user, or null when nobody is signed in or the
     * organization is not stored.
     */
    public static Organization currentOrganization(Context context) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null) {
            return null;
        }
        return new OrganizationDAO(context).getStoredOrgnaization(user.getOrgID());
    }

    /**
     * Inserts when not yet stored and keeps the new row id, otherwise updates. Errors are logged,
     * not thrown.
     */
    public void save(Context context) {
        try {
            OrganizationDAO organizationDAO = new OrganizationDAO(context, this);
            if (rowId == -1) {
                rowId = organizationDAO.save();
            } else {
                organizationDAO.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogoImageFilePath() {
        return logoImageFilePath;
    }

    public void setLogoImageFilePath(String logoImageFilePath) {
        this.logoImageFilePath = logoImageFilePath;
    }

    public Bitmap getLogoThumnail() {
        return logoThumnail;
    }

    public void setLogoThumnail(Bitmap logoThumnail) {
        this.logoThumnail = logoThumnail;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}

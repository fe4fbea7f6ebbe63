/*
 * Keeps a process-wide list of restricted action codes for the current role and answers whether
 * group and broadcast actions are allowed. The list is static, so constructing a RolePermissions
 * replaces it with an empty one, getPermissionsForRole refills it, and both affect every caller.
 * The can checks deny everything to a guest, judged from the current authenticated user, and
 * otherwise deny an action only when its code is in the list.
 */
package com.synomex.model.dto;

import com.synomex.model.AuthenticatedUser;

import java.util.ArrayList;

public class RolePermissions {

    public static final int ROLE_ID_ADMIN = 1;
    public static final int ROLE_ID_FULL_USER = 20;
    public static final int ROLE_ID_RESTRICTED_USER = 50;
    public static final int ROLE_ID_MODERATOR = 150;
    public static final int ROLE_ID_GUEST = 100;
    public static final int ACTION_CREATE_GROUP = 1001;
    public static final int ACTION_CREATE_BROADCAST = 1002;
    public static final int ACTION_EDIT_GROUP = 1003;
    /**
     * Holds the codes of actions that are denied, not granted: isActionRestricted reports true for
     * any code it contains.
     */
    private static ArrayList<Integer> permissionList;

    public RolePermissions() {
        RolePermissions.permissionList = new ArrayList<Integer>();
    }

    /**
     * Replaces the shared list. Roles other than restricted and guest leave it empty, which makes
     * isActionRestricted false for every action.
     */
    public void getPermissionsForRole(int role) {
        if (permissionList == null)
            permissionList = new ArrayList<Integer>();
        permissionList.clear();
        switch (role) {
            case ROLE_ID_RESTRICTED_USER:
                addPermissionForRestrictedUser();
                break;
            case ROLE_ID_GUEST:
                addPermissionForGuestUser();
                break;
        }
    }

    /**
     * A restricted user may not create groups or broadcasts but may still edit groups.
     */
    private void addPermissionForRestrictedUser() {
        permissionList.add(ACTION_CREATE_GROUP);
        permissionList.add(ACTION_CREATE_BROADCAST);
    }

    /**
     * A guest is denied all three actions.
     */
    private void addPermissionForGuestUser() {
        permissionList.add(ACTION_CREATE_GROUP);
        permissionList.add(ACTION_CREATE_BROADCAST);
        permissionList.add(ACTION_EDIT_GROUP);
    }

    /**
     * A null list and an empty list both mean nothing is restricted; for example, after
     * getPermissionsForRole(20) the list is empty, so every action returns false.
     */
    public static boolean isActionRestricted(int action) {
        if (permissionList != null && !permissionList.isEmpty())
            return permissionList.contains(action);
        else
            return false;
    }

    /**
     * The guest check runs first, so a guest is denied even when the list was never loaded or
     * belongs to another role.
     */
    public static boolean canCreateGroup() {
        if (isGuestUser()) {
            return false;
        }
        return !(isActionRestricted(RolePermissions.ACTION_CREATE_GROUP));
    }

    public static boolean canCreateBroadcast() {
        if (isGuestUser()) {
            return false;
        }
        return !(isActionRestricted(RolePermissions.ACTION_CREATE_BROADCAST));
    }

    public static boolean canEditGroup() {
        if (isGuestUser()) {
            return false;
        }
        return !(isActionRestricted(RolePermissions.ACTION_EDIT_GROUP));
    }


    private static boolean isGuestUser() {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        return (user.isGuestUser());
    }
}

/*
 * Backs a contact picker list with a cursor from the user content provider, showing each user's
 * name, status, online badge and thumbnail. runQuery builds the SQL selection and its arguments
 * from the signed-in user, the search text and, for non-guests, an optional group id that limits
 * results to users not yet in that group. newView inflates a row and creates a ContactViewHolder
 * that tags itself onto the row, and bindView reads that tag back to fill the row from the current
 * cursor row. Call setGroupId before a query for it to take effect.
 */
package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.RolePermissions;
import com.synomex.utils.TypefaceUtils;

public class SelectContactListCursorAdapter extends CursorAdapter implements FilterQueryProvider {

    private boolean showValidUser;
    /**
     * When non-empty and the user is not a guest, runQuery switches to the ungrouped-members URI
     * and excludes users already in this group.
     */
    private String groupId; //for adding new member to the group;
    private AsyncImageLoader asyncImageLoader;

    public SelectContactListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    public SelectContactListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    public void showValidUser(boolean showValidUser) {
        this.showValidUser = showValidUser;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // A null cursor means nothing has been loaded yet, so the list reports zero rows instead
        // of failing.
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // Accepts positions up to count - 1, so a cursor of 5 rows serves 0 to 4. The same shared
        // cursor is returned after being moved, so the caller must read it before anything moves
        // it again.
        if (cursor != null && position <= cursor.getCount() - 1) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.select_contact_list_item, parent, false);
        // The holder stores itself as the row's tag; bindView depends on that tag to find its
        // views.
        ContactViewHolder holder = new ContactViewHolder(layout);
        holder.userText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        
        // bindView resets the status text to Typeface.DEFAULT on every bind, so this typeface does
        // not survive binding.
        holder.userStatus.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        return layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        // Each column must be in the result; runQuery passes a null projection, so every column of
        // the URI is returned.
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String addressbookNo = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        String addressbookContactName = cursor.getString(cursor.getColumnIndex("adressBookContactName"));
        String currentName = cursor.getString(cursor.getColumnIndex("name"));
        String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
        int addressbookContactRefId = cursor.getInt(cursor.getColumnIndex("AddressbookRecordId"));

        String status = cursor.getString(cursor.getColumnIndex("status"));
        // isOnline is stored as text; parseBoolean yields true only for "true" in any case, and
        // null or any other text gives false.
        boolean isOnline = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isOnline")));
        // Picks the first non-empty of address book name, contact name, name and phone number;
        // with the first two blank and name "X", "X" is used. This value only goes to the image
        // loader, while the row title always shows name.
        if (TextUtils.isEmpty(addressbookContactName)) {
            addressbookContactName = contactName;
        }
        if (TextUtils.isEmpty(addressbookContactName)) {
            addressbookContactName = currentName;
        }
        if (TextUtils.isEmpty(addressbookContactName)) {
            addressbookContactName = addressbookNo;
        }
        String profilePhotoUrl = cursor.getString(cursor.getColumnIndex("profileThumbURL"));

        holder.userText.setText(currentName);
        holder.userStatus.setText(status);
        holder.userStatus.setAlpha(0.5f);
        holder.userStatus.setTypeface(Typeface.DEFAULT);
        holder.connectionStatus.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        asyncImageLoader.displayImage(profilePhotoUrl,addressbookContactName, holder.icon);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        String selection;
        String[] selectionArg;
        Uri uri = Tables.UserTableModel.CONTENT_URI;
        // The argument arrays must match the order of the '?' placeholders in the chosen
        // selection, so the name pattern is always appended last to match the trailing " AND name
        // like ?".
        if (AuthenticatedUser.currentUser().isGuestUser()) {
            selection = Tables.UserTableModel.getUserQuerySelectionForGuest();
            if (!TextUtils.isEmpty(constraint)) {
                selection = selection + " AND name like ?";

                selectionArg = new String[]{AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId(),
                        "%" + constraint + "%"};
            } else {
                selectionArg = new String[]{AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            }

        } else {
            selection = Tables.UserTableModel.getUserQuerySelection();
            if (!TextUtils.isEmpty(constraint)) {
                selection = selection + " AND name like ?";
                // The non-guest selection takes one extra argument, the guest role id, placed
                // third.
                selectionArg = new String[]{
                        AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(),
                        String.valueOf(RolePermissions.ROLE_ID_GUEST),
                        Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId(),
                        "%" + constraint + "%"};
            } else {
                selectionArg = new String[]{
                        AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(),
                        String.valueOf(RolePermissions.ROLE_ID_GUEST),
                        Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId()};
            }

            // Only the non-guest branch looks at groupId, so guests always get the plain user
            // list. The selection and arguments built above are discarded and replaced entirely.
            if(!TextUtils.isEmpty(groupId))
            {
                uri = Tables.GroupMemberTableModel.CONTENT_URI_GET_UNGROUP_MEMBERS;
                if (!TextUtils.isEmpty(constraint)) {
                    // Keeps users not deleted, in the same org, not the current user, not role
                    // 100, passing the no-Jarvis-or-support clause, and not already a member of
                    // the group; arguments run orgID, userId, pattern, groupId.
                    selection = "deletedDate = 0 AND orgID =? AND userId !=? AND roleId != 100 AND "+Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE+" AND name like ? AND userId NOT IN (SELECT memberId FROM GroupMember WHERE "
                            +"groupRefId =?)";
                    selectionArg = new String[]{AuthenticatedUser.currentUser().getOrgID(),
                            AuthenticatedUser.currentUser().getUserId(),
                            "%" + constraint + "%",
                            groupId};
                } else {
                    selection = "deletedDate = 0 AND orgID =? AND userId !=? AND roleId != 100 AND "+Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE+" AND userId NOT IN (SELECT memberId FROM GroupMember WHERE "
                            +"groupRefId =?)";
                    selectionArg = new String[]{AuthenticatedUser.currentUser().getOrgID(),AuthenticatedUser.currentUser().getUserId(),groupId};
                }
            }
        }
        // Results are sorted by name case-insensitively through LOWER(name).
        return App.getInstance().getApplicationContext().getContentResolver().query(uri,
                null, selection, selectionArg, "LOWER(name) ASC");
    }


    /**
     * Holds the row's child views, found once per inflated row so binding avoids repeated lookups.
     */
    public static class ContactViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView userText;
        public TextView userStatus;
        public ImageView chatIcon;
        public TextView connectionStatus;

        public ContactViewHolder(View v) {
            initView(v);
        }

        private void initView(View layout) {
            icon = (ImageView) layout.findViewById(R.id.profile_pic_img_view);
            userText = (TextView) layout.findViewById(R.id.profile_name_text_view);
            userStatus = (TextView) layout.findViewById(R.id.profile_status_text_view);
            chatIcon = (ImageView) layout.findViewById(R.id.chatIcon);
            connectionStatus = (TextView) layout.findViewById(R.id.connection_status);
            // Setting the tag here is what lets bindView cast view.getTag() back to this holder.
            layout.setTag(this);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

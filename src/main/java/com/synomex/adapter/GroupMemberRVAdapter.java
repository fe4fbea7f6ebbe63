/*
 * Shows a group's members in a RecyclerView, reading each row from a database Cursor that the
 * caller supplies and can replace through swapCursor. onBindViewHolder moves the shared cursor to
 * the row's position, builds a UserInfo from it, and fills the name, status, admin badge and
 * profile picture. The row for the signed-in user (matched against the stored user id) is
 * relabelled and uses that user's own status and picture. getItem and onBindViewHolder both move
 * the same cursor, so its position after either call depends on which ran last.
 */
package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

public class GroupMemberRVAdapter extends RecyclerView.Adapter<GroupMemberRVAdapter.GroupMemberViewHolder> {

    /**
     * Null until a cursor is given; getItemCount treats null as zero rows, but onBindViewHolder
     * expects it to be set.
     */
    Cursor mCursor;

    Context mContext;

    AsyncImageLoader asyncImageLoader;

    private SynomexPref pref;

    public GroupMemberRVAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        pref = new SynomexPref(context);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.participant_list_row_item, viewGroup, false);

        return new GroupMemberViewHolder(v);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Returns the shared cursor moved to the row rather than a copy, so the caller must read it
     * before anything else moves it; null when there is no cursor or the position is past the end
     * (for 3 rows, position 3 gives null).
     */
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position > cursor.getCount() - 1)
            return null;
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder holder, int position) {
        // The cursor must contain the memberId, userName and adminUserId columns as well as the
        // columns read by UserInfo.getUserInfoFromCursor.
        mCursor.moveToPosition(position);
        String userId = mCursor.getString(mCursor.getColumnIndex("memberId"));
        String userName = mCursor.getString(mCursor.getColumnIndex("userName"));
        String groupAdminUserId = mCursor.getString(mCursor.getColumnIndex("adminUserId"));

        UserInfo userInfo = UserInfo.getUserInfoFromCursor(mCursor);

        // When the display name is empty, the status line is hidden and the "~name" profile line
        // is shown in its place, so exactly one of the two is visible.
        String userText = userInfo.getDisplayName(-1);
        boolean isEmpty = TextUtils.isEmpty(userText);
        holder.userStatus.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        holder.userProfileName.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        holder.userText.setText(userText);
        holder.userText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
        holder.userProfileName.setTypeface(TypefaceUtils.getRobotoRegularTypeface(mContext));

        holder.userStatus.setAlpha(0.5f);
        holder.userStatus.setTypeface(Typeface.DEFAULT);
        holder.userStatus.setText(!TextUtils.isEmpty(userInfo.getStatus()) ? userInfo.getStatus() : "");
        // A userName of "ana" becomes "~ana"; an empty or null name leaves the line blank.
        holder.userProfileName.setText(!TextUtils.isEmpty(userName) ? String.format("~%s", userName) : "");
        // The admin badge is shown for any row whose adminUserId column is non-empty.
        holder.groupAdmin.setVisibility(TextUtils.isEmpty(groupAdminUserId) ? View.GONE : View.VISIBLE);

        String profileUrl = userInfo.getProfileThumbURL();
        // Overrides the visibility, text and picture chosen above, so this must stay after the
        // general binding.
        if (null != userId && userId.equals(pref.getUserId())) {
            holder.userStatus.setText(AuthenticatedUser.currentUser().getStatus());
            holder.userText.setText(Utility.getResString(R.string.label_you));
            holder.userStatus.setVisibility(View.VISIBLE);
            holder.userProfileName.setVisibility(View.GONE);
            profileUrl = AuthenticatedUser.currentUser().getProfileThumbURL();
        }
        // When User.canShow rejects the member's privacy setting and whitelist state, an empty URL
        // is passed, so no picture is loaded; the display name is passed in every case.
        asyncImageLoader.displayImage(User.canShow(userInfo.getPrivacy_profile(), userInfo.isWhiteListed()) ?
                profileUrl : "", userText, holder.icon);
    }

    /**
     * Returns null if the same cursor is passed again, so nothing is refreshed; otherwise it
     * returns the previous cursor (which may itself be null) after asking the view to rebind every
     * row.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (mCursor == cursor)
            return null;
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView userText, userStatus, groupAdmin, userProfileName;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.profile_pic_img_view);
            userText = itemView.findViewById(R.id.user_addr_book_name);
            userStatus = itemView.findViewById(R.id.user_status);
            groupAdmin = itemView.findViewById(R.id.group_admin);
            userProfileName = itemView.findViewById(R.id.user_profile_name);
        }
    }
}

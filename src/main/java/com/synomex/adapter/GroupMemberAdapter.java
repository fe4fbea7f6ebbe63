/*
 * Binds rows of a group's member list straight from a database cursor. newView inflates a row and
 * caches its views in a holder stored in the view's tag. bindView reads the member's id, user name
 * and admin column, builds a UserInfo from the same row, and fills the name, status, admin badge
 * and avatar. The signed-in user's own row is shown as "you", online, with that user's own
 * thumbnail.
 */
package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

public class GroupMemberAdapter extends CursorAdapter {

  private SynomexPref pref;
  AsyncImageLoader asyncImageLoader ;


    public GroupMemberAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        pref = new SynomexPref(context);
      asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        Cursor data = getCursor();
        // A missing cursor is treated as an empty list.
        if(data == null)
            return 0;
        return data.getCount();
    }

    @Override
    public Object getItem(int position) {
        Cursor data = getCursor();
        // The returned item is the adapter's own cursor moved to the row, so its values are valid
        // only until the cursor moves again; positions past the end give null.
        if(data == null || position > data.getCount() - 1)
            return null;
        data.moveToPosition(position);
        return data;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was stored as the view's tag in initView, so this cast depends on every row
        // coming from newView.
        MailAddressListAdpater.ContactViewHolder holder = (MailAddressListAdpater.ContactViewHolder) view.getTag();

      String userId = cursor.getString(cursor.getColumnIndex("memberId"));
      String userName = cursor.getString(cursor.getColumnIndex("userName"));
      String adminUserId = cursor.getString(cursor.getColumnIndex("adminUserId"));
      UserInfo userObj = UserInfo.getUserInfoFromCursor(cursor);
      String phoneBookName = userObj.getDisplayName(-1);
      String statusInfo = userObj.isLastSeenPrivacyActive() ? userObj.getLastSeenTime(context) :
              Utility.getResString(R.string.label_away);

      // When there is no phone-book name, the status line is hidden and the "~name" profile name
      // is shown in its place; otherwise the status is shown and the profile name is hidden.
      holder.userStatus.setVisibility(TextUtils.isEmpty(phoneBookName) ? View.GONE : View.VISIBLE);
      holder.userProfileName.setVisibility(TextUtils.isEmpty(phoneBookName) ? View.VISIBLE : View.GONE);
      holder.userText.setText(phoneBookName);
      holder.userText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
      holder.userProfileName.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
      holder.userStatus.setAlpha(0.5f);
      holder.userStatus.setTypeface(Typeface.DEFAULT);
      holder.userStatus.setText(statusInfo);
      // The profile name is prefixed with "~", so "sam" appears as "~sam".
      holder.userProfileName.setText(TextUtils.isEmpty(userName) ? "" : String.format("~%s", userName));
      // A non-empty admin column marks the member as a group admin.
      holder.groupAdmin.setVisibility(TextUtils.isEmpty(adminUserId) ? View.GONE : View.VISIBLE);
      String profile_pic = userObj.getProfileThumbURL();
      // For the signed-in user, the name, status and avatar are replaced by local values, and the
      // status is always shown.
      if (userId != null && userId.equals(pref.getUserId())) {
        holder.userStatus.setText(context.getResources().getString(R.string.online));
        holder.userText.setText(Utility.getResString(R.string.label_you));
        holder.userStatus.setVisibility(View.VISIBLE);
        holder.userProfileName.setVisibility(View.GONE);
        profile_pic = AuthenticatedUser.currentUser().getProfileThumbURL();
      }
      // When the member's privacy setting does not allow it, an empty URL is passed instead of the
      // thumbnail, with the phone-book name still given as the label.
      asyncImageLoader.displayImage(User.canShow(userObj.getPrivacy_profile(), userObj.isWhiteListed()) ?
              profile_pic : "", phoneBookName, holder.icon);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.participant_list_row_item, parent, false);
        initView(view);
        return view;
    }

    private void initView(View convertView){
        MailAddressListAdpater.ContactViewHolder holder = new MailAddressListAdpater.ContactViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.profile_pic_img_view);
        holder.userText = (TextView)convertView.findViewById(R.id.user_addr_book_name);
        holder.userStatus = (TextView)convertView.findViewById(R.id.user_status);
        holder.groupAdmin = (TextView)convertView.findViewById(R.id.group_admin);
        holder.userProfileName = (TextView)convertView.findViewById(R.id.user_profile_name);
        // Storing the holder lets bindView reach the row's views without looking them up each
        // time.
        convertView.setTag(holder);
    }
}

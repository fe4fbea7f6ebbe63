/*
 * Lists the chosen group members, each row with a delete button. The adapter works on the caller's
 * list directly, so addItem, addAllItem and deletes change that same list, and each change
 * notifies the view. A delete removes the row whose position is stored in the button's id, then
 * calls the delegate's onDeleteMember. Each row shows the name, or the phone number when the name
 * is empty. The profile thumbnail is shown only when User.canShow allows it for the member's
 * privacy setting and white-list flag.
 */
package com.synomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.utils.TypefaceUtils;

import java.util.ArrayList;

public class SelectedMemberAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfo> memberList;
    private AsyncImageLoader asyncImageLoader;
    private IGroupMemberSelectDelegate iDelegate;

    public SelectedMemberAdapter(Context context, ArrayList<UserInfo> memberList, IGroupMemberSelectDelegate delegate) {
        this.context = context;
        // Keeps the caller's list by reference. Changes made here are visible to the caller, and
        // changes the caller makes show after the next notification.
        this.memberList = memberList;
        this.asyncImageLoader = new AsyncImageLoader(context);
        this.iDelegate = delegate;
    }

    public void addItem(UserInfo object) {
        memberList.add(object);
        notifyDataSetChanged();
    }

    public void addAllItem(ArrayList<UserInfo> objectList) {
        memberList.clear();
        memberList.addAll(objectList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            holder = new MemberViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.member_list_item_layout, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.profile_pic_img_view);
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            holder.buttonDelete = (ImageButton) convertView.findViewById(R.id.delete_button);
            holder.text.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        UserInfo userInfo = (UserInfo) getItem(position);
        // Falls back to the phone number when the member has no name, so the row and the image
        // loader still get a label.
        String name = "";
        if (TextUtils.isEmpty(userInfo.getName())) {
            name = userInfo.getPhoneNumber();
        } else {
            name = userInfo.getName();
        }
        holder.text.setText(name);
        // The button id carries the row position for the delete handler
        holder.buttonDelete.setId(position);
        // Each bind attaches a new listener. It reads the button id when clicked, so it uses the
        // position from the latest bind.
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionOnDeleteButton(view.getId());
            }
        });
        // The URL stays empty unless privacy allows showing the picture, so the loader then gets
        // only the name.
        String iconUrl = "";
        if(User.canShow(userInfo.getPrivacy_profile(),userInfo.isWhiteListed())) {
            iconUrl = userInfo.getProfileThumbURL();
        }
        asyncImageLoader.displayImage(iconUrl, name, holder.icon);
        return convertView;
    }

    /**
     * id is a row index. If remove throws, for example on an index no longer in range, the
     * exception is printed and both the notification and the delegate call are skipped.
     */
    protected void actionOnDeleteButton(int id) {
        try {
            if (memberList.size() == 0) {
                return;
            }
            memberList.remove(id);
            notifyDataSetChanged();
            iDelegate.onDeleteMember();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MemberViewHolder {
        ImageView icon;
        TextView text;
        ImageButton buttonDelete;
    }

    /**
     * Called after a member has been removed and the view notified, so the implementer sees the
     * list without that member.
     */
    public interface IGroupMemberSelectDelegate {
        void onDeleteMember();
    }
}

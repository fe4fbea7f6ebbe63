/*
 * Shows a checkable list that mixes UserInfo and Group objects and records selection in two ways.
 * A SparseBooleanArray holds checked positions, and selectedItemList holds the selected objects
 * themselves. The listener set in getView updates both when a checkbox changes.
 * setSelectedItemList preselects entries by id, matching a user's id or a group's groupId. Each
 * row shows a name, a status and a thumbnail loaded through AsyncImageLoader.
 */
package com.synomex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private final Object lock = new Object();
    /**
     * Holds selected objects in the order they were selected. Entries are added and removed only
     * on real check changes.
     */
    ArrayList<Object> selectedItemList = new ArrayList<Object>();
    /**
     * Maps a row position to its checked flag. The adapter creates it itself.
     */
    private SparseBooleanArray sparseBooleanArray;
    private LayoutInflater inflater;
    Context ctx;
    ArrayList<Object> userArrayList;
    private AsyncImageLoader asyncImageLoader;

    public NotificationAdapter(Context ctx, ArrayList<Object> userArrayList) {
        this.sparseBooleanArray = new SparseBooleanArray();
        this.ctx = ctx;
        this.userArrayList = userArrayList;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.asyncImageLoader = new AsyncImageLoader(ctx);
    }

    @Override
    public int getCount() {
        return userArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return userArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notification_dialog_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.profile_pic_img_view);
            holder.userName = (TextView) convertView.findViewById(R.id.profile_name_text_view);
            holder.status = (TextView) convertView.findViewById(R.id.profile_status_text_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            // Clicking the row toggles its checkbox, which runs the listener bound below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.toggle();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The old listener is detached first, so restoring a recycled row's state does not record
        // a change for a stale position or add a duplicate to selectedItemList.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(sparseBooleanArray.get(position));
        // A new listener is set on each bind and captures this row's position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sparseBooleanArray.put((Integer) compoundButton.getTag(), b);
                selectedItemFromList(b, position);
            }
        });

        String imageUrl = null;
        String name = null;
        String status = null;
        Object object = getItem(position);
        // For a user, the row shows name, status and thumbnail. For a group, it shows name and
        // thumbnail with an empty status. For any other type, all three stay null.
        if (object instanceof UserInfo) {
            UserInfo user = (UserInfo) object;
            name = user.name;
            status = user.status;
            imageUrl = user.profileThumbURL;
        }

        if (object instanceof Group) {
            Group group = (Group) object;
            name = group.name;
            imageUrl = group.groupProfileThumbURL;
            status = "";
        }

        holder.userName.setText(name);
        holder.status.setText(status);
        // The name is passed to the loader together with the image URL.
        asyncImageLoader.displayImage(imageUrl, name, holder.icon);

        return convertView;
    }

    /**
     * Selecting appends the object at that position. Deselecting removes the first element equal
     * to it.
     */
    private void selectedItemFromList(boolean isSelected, int position) {
        if (isSelected) {
            selectedItemList.add(userArrayList.get(position));
        } else {
            selectedItemList.remove(userArrayList.get(position));
        }
    }

    public void setSelectedItemList(ArrayList<String> idList) {
        for (String userId : idList) {
            int itemPosition = getItemPosition(userId);
            // Unknown ids are skipped, and so are positions that are already checked, so
            // selectedItemList gets no duplicates.
            if (itemPosition != -1 && !sparseBooleanArray.get(itemPosition)) {
                selectedItemFromList(true, itemPosition);
                sparseBooleanArray.put(itemPosition, true);
            }
        }
    }

    /**
     * Returns the index of the first user or group whose id equals the given id, or -1 when none
     * does.
     */
    public int getItemPosition(String id) {
        for (Object object : userArrayList) {
            if (object instanceof UserInfo)
                if (((UserInfo) object).getUserId().equals(id)) {
                    return userArrayList.indexOf(object);
                }
            if (object instanceof Group)
                if (((Group) object).groupId.equals(id)) {
                    return userArrayList.indexOf(object);
                }
        }
        return -1;
    }

    public ArrayList<Object> getSelectedItemList() {
        // Returns the live list, so callers see later changes to the selection.
        return selectedItemList;
    }

    public static class ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView userName;
        TextView status;

    }

}

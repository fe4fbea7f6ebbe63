/*
 * Lists contacts with a picture, display name and status, and filters them through a text query.
 * The list passed to the constructor is shown directly until the first filter call, which copies
 * it into mOriginalValues. Every later filter searches that copy and swaps its result into
 * contactDataList, which getCount, getItem and getView then read. Filtering matches anywhere
 * inside a contact's name, e-mail address or address book name.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.UserInfo;

import java.util.ArrayList;

public class MailAddressListAdpater extends BaseAdapter implements SectionIndexer, Filterable {


    private Context mContext;

    private AsyncImageLoader asyncImageLoader;

    /**
     * Held by reference; the filter replaces it with a new list, after which the constructor's
     * list is no longer shown.
     */
    ArrayList<UserInfo> contactDataList;

    Filter mFilter;

    /**
     * Guards creation and copying of the original list, since Filter runs performFiltering on a
     * worker thread.
     */
    private final Object lock = new Object();
    /**
     * Captured once, on the first filter call, and never refreshed, so entries added to the
     * constructor's list after that call are not seen by later filters.
     */
    private ArrayList<UserInfo> mOriginalValues;

    public MailAddressListAdpater(Context context, ArrayList<UserInfo> contactDataList) {
        mContext = context;
        this.contactDataList = contactDataList;
        asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return contactDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactDataList.get(position);
    }

    /**
     * The position serves as the id, so ids change whenever the filtered list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    /**
     * Every row can be selected, whether or not a filter is active.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_contact_list_item, parent, false);
            holder.icon = convertView.findViewById(R.id.profile_pic_img_view);
            holder.userText = convertView.findViewById(R.id.profile_name_text_view);
            holder.userStatus = convertView.findViewById(R.id.profile_status_text_view);
            holder.connectionStatus = convertView.findViewById(R.id.connection_status);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }


        // The display name is chosen using the contact's address book phone id, and the same name
        // is passed to the image loader together with the thumbnail URL.
        UserInfo userInfo = (UserInfo) getItem(position);
        holder.userText.setText(userInfo.getDisplayName(userInfo.addressBookPhoneId));
        holder.userStatus.setText(userInfo.getStatus());
        // The connection status view is hidden on every row here.
        holder.connectionStatus.setVisibility(View.GONE);
        asyncImageLoader.displayImage(userInfo.getProfileThumbURL(), userInfo.getDisplayName(userInfo.addressBookPhoneId), holder.icon);

        return convertView;
    }

    /**
     * All positions map to section 0 and no section list is provided.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Only icon, userText, userStatus and connectionStatus are assigned in getView.
     */
    public static class ContactViewHolder {

        ImageView icon;
        TextView userText;

        TextView userStatus;
        TextView connectionStatus;
        TextView groupAdmin;
        TextView userProfileName;
        TextView type;
        CheckBox checkBox;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<UserInfo>(contactDataList);
                }
            }

            if (prefix == null || prefix.length() == 0) {

                synchronized (lock) {
                    ArrayList<UserInfo> list = new ArrayList<UserInfo>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Case-insensitive substring search: "li" matches the name "Alice" or an e-mail
                // address containing "li". The else-if chain adds a contact at most once, even
                // when several fields match.
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<UserInfo> values = mOriginalValues;
                final int count = values.size();
                final ArrayList<UserInfo> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    UserInfo user = values.get(i);

                    // Match against name, then e-mail address, then address book name
                    if (user.getName() != null && user.getName().toLowerCase().contains(prefixString)) {
                        newValues.add(user);
                    } else if (user.getEmailAddress() != null && user.getEmailAddress().toLowerCase().contains(prefixString)) {
                        newValues.add(user);
                    } else if (user.addressBookName != null && user.addressBookName.toLowerCase().contains(prefixString)) {
                        newValues.add(user);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            contactDataList = (ArrayList<UserInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }
    }
}

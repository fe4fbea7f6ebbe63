/*
 * Backs a list of UserInfo members that shows a checkbox on each row. Check state lives in a
 * SparseBooleanArray supplied by the caller and keyed by each row's position in the list currently
 * shown. Every checkbox change goes through onCheckedChanged, which stores the state and rewrites
 * the action bar subtitle with the new count. ArrayFilter takes a copy of the full list the first
 * time it runs and narrows that copy by a case-insensitive match on the name. When it publishes,
 * it moves checked members to their new positions and keeps the ones that were filtered out in
 * mHiddenChecked, so they are checked again when they reappear.
 */
package com.synomex.adapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.UserInfo;

import java.util.ArrayList;

public class MultiChoiceMemberAdapter extends BaseAdapter implements Filterable, CompoundButton.OnCheckedChangeListener {

    /**
     * Created on the first getFilter call and reused after that.
     */
    Filter mFilter;
    /**
     * Guards the creation and copying of mOriginalValues, because Filter runs performFiltering on
     * a worker thread.
     */
    private final Object lock = new Object();
    /**
     * Full unfiltered list. It is null until the first filtering pass; after that, every pass
     * filters this list and not contacts.
     */
    private ArrayList<UserInfo> mOriginalValues;
    /**
     * Checked members that are missing from the current filtered list. They are merged back in on
     * the next publish.
     */
    private final ArrayList<UserInfo> mHiddenChecked = new ArrayList<UserInfo>();
    /**
     * Maps a position to its checked flag. Positions refer to contacts as shown now, so the filter
     * rebuilds this map each time it swaps the list.
     */
    private SparseBooleanArray sparseBooleanArray;
    /**
     * The list being displayed. A published filter result replaces it.
     */
    private ArrayList<UserInfo> contacts;
    private LayoutInflater inflater;
    private Context mContext;

    public MultiChoiceMemberAdapter(Context context, ArrayList<UserInfo> contacts, SparseBooleanArray sparseBooleanArray) {
        this.contacts = contacts;
        this.sparseBooleanArray = sparseBooleanArray;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder class comes from MailAddressListAdpater. The icon and status views are looked
        // up, but only the name is bound here.
        final MailAddressListAdpater.ContactViewHolder holder;

        if (convertView == null) {
            holder = new MailAddressListAdpater.ContactViewHolder();
            convertView = inflater.inflate(R.layout.multi_choice_participation_list_item, parent, false);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.profile_pic_img_view);
            holder.userText = (TextView) convertView
                    .findViewById(R.id.profile_name_text_view);
            holder.userStatus = (TextView) convertView
                    .findViewById(R.id.profile_status_text_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            // The listener is attached once per inflated row, and the adapter itself handles every
            // checkbox change.
            holder.checkBox.setOnCheckedChangeListener(this);

            // A click anywhere on the row toggles the checkbox, which then fires onCheckedChanged.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.toggle();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (MailAddressListAdpater.ContactViewHolder) convertView.getTag();
        }
        UserInfo contact = (UserInfo) getItem(position);

        holder.userText.setText(contact.getName());
        //set check mark to be drawn, if this item has been selected
        //previously, by user
        holder.checkBox.setTag(position);
        // The tag is updated before this call, so any change event raised here is stored under
        // this row's current position and not the recycled view's old one.
        holder.checkBox.setChecked(sparseBooleanArray.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The tag is the Integer position set in getView; it is unboxed to use as the key.
        sparseBooleanArray.put((Integer) compoundButton.getTag(), b);
        showSelectedItemCount();
    }

    public void handleListItemClick(View view) {
        MailAddressListAdpater.ContactViewHolder holder = (MailAddressListAdpater.ContactViewHolder) view.getTag();
        holder.checkBox.toggle();
    }

    /**
     * Only positions 0 to size-1 of the shown list are counted, so members in mHiddenChecked are
     * not included. For example, with three checked members and one hidden by the filter, this
     * returns 2.
     */
    public int getCheckedItemCount() {
        int counter = 0;
        for (int i = 0; i < contacts.size(); i++) {
            if (sparseBooleanArray.get(i)) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * The result follows the order of the shown list and leaves out hidden checked members.
     */
    public ArrayList<UserInfo> getCheckedItemList() {
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        for (int i = 0; i < contacts.size(); i++) {
            if (sparseBooleanArray.get(i)) {
                list.add(contacts.get(i));
            }
        }
        return list;
    }

    private void showSelectedItemCount() {
        // For two checked rows the subtitle reads "2 select".
        setActionBarSubTitle(String.format("%s select", (getCheckedItemCount())));
    }

    public void setActionBarSubTitle(String text) {
        // The context must be an Activity. The method returns without doing anything when there is
        // no action bar, and it expects the custom view to contain actionBarSubTitle.
        android.app.ActionBar mActionBar = ((Activity) mContext).getActionBar();
        if (mActionBar == null)
            return;
        TextView subTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.actionBarSubTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(text);
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first pass saves the current contacts as the source list for all later passes.
            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<UserInfo>(contacts);
                }
            }

            // A null or empty constraint returns a copy of the full list, which shows every member
            // again.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<UserInfo> list = new ArrayList<UserInfo>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // This is a substring match and not a prefix match: "an" keeps "Daniel".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<UserInfo> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(count);

                for (int i = 0; i < count; i++) {
                    UserInfo value = values.get(i);
                    String valueText = value.getName();

                    if (valueText.toLowerCase().contains(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Checked members are collected before contacts is replaced, because their positions
            // belong to the old list.
            ArrayList<UserInfo> checked = getCheckedItemList();
            checked.addAll(mHiddenChecked);
            //noinspection unchecked
            contacts = (ArrayList<UserInfo>) results.values;
            sparseBooleanArray.clear();
            mHiddenChecked.clear();
            // Example: A checked at 0 and C checked at 2, and the filter yields [C]; C is set true
            // at 0 and A moves to mHiddenChecked.
            for (UserInfo item : checked) {
                int index = contacts.indexOf(item);
                if (index >= 0) {
                    sparseBooleanArray.put(index, true);
                } else {
                    mHiddenChecked.add(item);
                }
            }
            // Both branches refresh the list, and an empty result also invalidates it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }
    }


    public interface OnCheckedItemListener {
        public void onChecked();
    }
}

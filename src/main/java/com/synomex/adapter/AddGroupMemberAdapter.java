/*
 * Shows users grouped into sections, each row with a checkbox, and records which users are checked
 * in a SparseBooleanArray supplied by the caller and keyed by each user's row id. addListItems
 * hands the section map to the superclass and then flattens it into one list, which the counting,
 * select-all and checked-list methods walk. A checkbox change goes through onCheckedChanged into
 * the array and then to the optional listener as a new checked count. Rows keep a holder as their
 * view tag, and a tap on the row only toggles the checkbox, so every selection change takes the
 * same path.
 */
package com.synomex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.synomex.R;
import com.synomex.model.TextGetter;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AddGroupMemberAdapter extends SelectPeopleAdapter
        implements Filterable, TextGetter, SectionAdapter.SectionIndexer,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Told the new checked count after each checkbox change; while null, counts are simply not
     * reported.
     */
    private OnSelectPeopleListener mOnSelectPeopleListener;

    public OnSelectPeopleListener getOnSelectPeopleListener() {
        return mOnSelectPeopleListener;
    }

    public void setOnSelectPeopleListener(
            OnSelectPeopleListener onSelectPeopleListener) {
        this.mOnSelectPeopleListener = onSelectPeopleListener;
    }

    /**
     * Looks up the row's widgets once and stores itself as the row's tag, so getRowView can take
     * it back from a reused view.
     */
    public static class ContactViewHolder {
        ImageView icon;
        TextView userText;
        TextView userStatus;
        AppCompatCheckBox checkBox;

        public ContactViewHolder(Context context, View parent) {

            icon = (ImageView) parent.findViewById(R.id.profile_pic_img_view);
            userText = (TextView) parent
                    .findViewById(R.id.profile_name_text_view);
            userStatus = (TextView) parent
                    .findViewById(R.id.profile_status_text_view);
            checkBox = (AppCompatCheckBox) parent.findViewById(R.id.checkbox);

            userText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
            userStatus.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
            userStatus.setAlpha(0.5f);
            userStatus.setTypeface(Typeface.DEFAULT);

            // Tapping anywhere on the row toggles the checkbox
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });

            parent.setTag(this);
        }
    }

    /**
     * Selection state keyed by row id and owned by the caller, who sees every change made here;
     * ids never written read as false.
     */
    private SparseBooleanArray mSparseBooleanArray;
    /**
     * Every user from all sections in one list; null until addListItems runs, which is why the
     * count, select-all and checked-list methods guard against null.
     */
    private ArrayList<UserInfo> mAllUserList;
    /**
     * Sorted copy of the section map, filled from userInfoMap only while it is still null, so
     * later flattening walks this same copy.
     */
    private Map<String, ArrayList<UserInfo>> mOriginalMap;

    public AddGroupMemberAdapter(Context context,
                                 SparseBooleanArray sparseBooleanArray) {
        super(context);

        this.mSparseBooleanArray = sparseBooleanArray;
    }

    public void addListItems(Map<String, ArrayList<UserInfo>> userInfoMap) {
        super.addListItems(userInfoMap);
        // Runs after the superclass call and reads the inherited userInfoMap to build the flat
        // list.
        mAllUserList = getAllUserListFromMap();
    }

    @Override
    public View getRowView(int section, int position, View convertView,
                           ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(
                    R.layout.multi_choice_participation_list_item, parent,
                    false);
            holder = new ContactViewHolder(getContext(), convertView);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The listener is attached before the tag and checked state are set below, so a callback
        // fired by setChecked on a reused checkbox uses this row's id.
        holder.checkBox.setOnCheckedChangeListener(this);
        // An empty header colour leaves the checkbox tint alone; exactly "#FFFFFF" becomes black,
        // and any other value, including "#ffffff" because equals is case-sensitive, is parsed and
        // used as given.
        if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
            // use a black checkbox color when the header color is white
            if (IntegrationManager.appHeaderColor.equals("#FFFFFF")) {
                Utility.setCheckBoxColor(holder.checkBox, Color.parseColor("#000000"));
            } else {
                Utility.setCheckBoxColor(holder.checkBox, Color.parseColor(IntegrationManager.appHeaderColor));
            }
        }

        UserInfo userInfo = (UserInfo) getItem(position);
        holder.userText.setText(Utility.getValidString(userInfo.name));
        // Shows the last-seen time when the user's last-seen privacy flag is active, otherwise the
        // "away" label.
        holder.userStatus.setText(userInfo.isLastSeenPrivacyActive() ? userInfo.getLastSeenTime(getContext()) : Utility.getResString(R.string.label_away));
        holder.checkBox.setTag(userInfo.getRowId());
        // Setting the tag first means that if setChecked flips the box, onCheckedChanged writes
        // back the value just read from the array for this same id.
        holder.checkBox.setChecked(mSparseBooleanArray.get(userInfo
                .getRowId()));
        // The picture URL is passed only when User.canShow allows it for this user's privacy
        // setting and whitelist state; otherwise an empty URL goes to the loader with the name.
        String profileURL = User.canShow(userInfo.getPrivacy_profile(),
                userInfo.isWhiteListed()) ? userInfo.getProfileThumbURL() : "";
        asyncImageLoader.displayImage(profileURL, userInfo.name,
                holder.icon);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favourite_section_layout,
                    parent, false);
        }
        TextView sectionHeaderTxt = (TextView) convertView
                .findViewById(R.id.section_text);
        sectionHeaderTxt.setAllCaps(false);
        // An empty section key is shown as the "others" label; any other key is shown with its
        // first character capitalised.
        String txt = getSections().get(section);
        sectionHeaderTxt
                .setText(Utility.isEmpty(txt) ? getContext().getResources()
                        .getString(R.string.label_others) : getFirstCharacterAsCapital(txt));
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the Integer row id that getRowView stored as the checkbox tag.
        int rowId = (Integer) buttonView.getTag();
        mSparseBooleanArray.put(rowId, isChecked);
        showSelectedItemCount();
    }

    private void showSelectedItemCount() {
        if (mOnSelectPeopleListener != null)
            mOnSelectPeopleListener.onSelectPeople(getCheckedItemCount());
    }

    /**
     * Counts over the flat list rather than over the array, so ids that are not in the current
     * list are ignored; with {3:true, 7:true} stored and users 3 and 9 listed, the result is 1.
     */
    public int getCheckedItemCount() {
        if (mAllUserList == null)
            return 0;
        int totalChecked = 0;
        for (UserInfo userInfo : mAllUserList) {
            boolean isChecked = mSparseBooleanArray.get(userInfo.getRowId());
            if (isChecked) totalChecked++;
        }
        return totalChecked;
    }

    public int getItemCount() {
        return mAllUserList == null ? 0 : mAllUserList.size();
    }

    /**
     * Writes every listed id, then rebinds; the listener is not called from here, and it hears of
     * the change only when rebinding flips a visible checkbox.
     */
    public void updateSelectAll(boolean isSelectAll) {
        if (mAllUserList == null)
            return;

        for (UserInfo userInfo : mAllUserList) {
            mSparseBooleanArray.put(userInfo.getRowId(), isSelectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Walks the sorted copy's keys in order and appends each section's users, so the flat list
     * follows the key order; a null section list makes addAll throw.
     */
    private ArrayList<UserInfo> getAllUserListFromMap() {

        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

        if (mOriginalMap == null) {
            mOriginalMap = new TreeMap<String, ArrayList<UserInfo>>();
            mOriginalMap.putAll(userInfoMap);
        }

        // Add user info
        Set<?> keys = mOriginalMap.keySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            ArrayList<UserInfo> sectionUsers = mOriginalMap.get(key);
            userList.addAll(sectionUsers);

        }
        return userList;
    }

    /**
     * Uses the same test as getCheckedItemCount and returns users in flat-list order; the list is
     * empty before any data is added.
     */
    public ArrayList<UserInfo> getCheckedItemList() {
        ArrayList<UserInfo> checkedUserList = new ArrayList<UserInfo>();
        if (mAllUserList == null)
            return checkedUserList;
        for (UserInfo userInfo : mAllUserList) {
            boolean isChecked = mSparseBooleanArray.get(userInfo.getRowId());
            if (isChecked)
                checkedUserList.add(userInfo);
        }
        return checkedUserList;
    }

    /**
     * Implemented by the screen that shows the running total of selected people.
     */
    public interface OnSelectPeopleListener {
        public void onSelectPeople(int totalSelected);
    }

}

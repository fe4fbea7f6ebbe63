package com.synomex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Group;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.synchronizer.FavouriteClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The people and groups to pick favourites from, in letter sections (the first row of a section
 * shows its letter when sectioning is on). Each row has a favourite check box: checking or
 * unchecking it sends the favourite change to the server, and the stored favourite flag follows
 * once the server has taken it. The search filter keeps the entries whose name contains the query.
 */
public class AddFavouriateListAdapter extends RecyclerView.Adapter<AddFavouriateListAdapter.ViewHolder>
        implements Filterable, SectionAdapter.SectionIndexer {

    public static final String TAG = AddFavouriateListAdapter.class.getSimpleName();

    private final Activity mActivity;
    private final AsyncImageLoader imageLoader;
    private Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<>();
    private Map<String, ArrayList<UserInfo>> mOriginalMap;
    private Filter.FilterListener filterListener;
    private boolean isSection;
    private Filter mFilter;
    private final Object lock = new Object();

    public AddFavouriateListAdapter(Activity activity) {
        mActivity = activity;
        imageLoader = new AsyncImageLoader(activity);
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    /**
     * Replaces the entries; the next search starts from these.
     */
    public void addListItem(Map<String, ArrayList<UserInfo>> map) {
        synchronized (lock) {
            userInfoMap.clear();
            userInfoMap.putAll(map);
            mOriginalMap = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.add_favouriate_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserInfo userInfo = getItem(position);
        holder.name.setText(Utility.getValidString(userInfo.getName()));
        String status = userInfo.getStatus();
        holder.status.setText(Utility.getValidString(status));
        holder.status.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        imageLoader.displayImage(userInfo.getProfileThumbURL(), userInfo.name, holder.icon);

        // The listener goes before setChecked so a recycled row does not report its old entry.
        holder.favourite.setOnCheckedChangeListener(null);
        holder.favourite.setChecked(userInfo.isFavorite);
        holder.favourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userInfo.isFavorite = isChecked;
                sendFavourite(userInfo, isChecked ? 1 : 0);
            }
        });

        if (isSectionHeader(position)) {
            String key = getSections().get(getSection(position));
            holder.header.setText(Utility.isEmpty(key) ? mActivity.getString(R.string.label_others)
                    : SelectPeopleAdapter.getFirstCharacterAsCapital(key));
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the favourite change; the stored flag is updated when the server has answered without
     * error.
     */
    private void sendFavourite(final UserInfo userInfo, final int flag) {
        final boolean isGroup = userInfo.isGroup();
        final String targetId = isGroup ? userInfo.groupId : userInfo.userId;
        try {
            FavouriteClientEvent event = new FavouriteClientEvent(mActivity, targetId, flag, isGroup ? 1 : 0);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {
                    if (error != null) {
                        return;
                    }
                    if (isGroup) {
                        Group.updateFavorite(mActivity, targetId, flag);
                    } else {
                        User.updateFavorite(mActivity, targetId, flag);
                    }
                }
            });
            event.fire();
        } catch (Exception ex) {
            LogUtility.printErrorMessage(TAG, ex);
            Utility.showMessage(mActivity, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return numberOfCellsBeforeSection(getSections().size());
    }

    private UserInfo getItem(int position) {
        int section = getSection(position);
        return userInfoMap.get(getSections().get(section)).get(position - numberOfCellsBeforeSection(section));
    }

    @Override
    public ArrayList<String> getSections() {
        return new ArrayList<>(userInfoMap.keySet());
    }

    private int numberOfRows(int section) {
        return userInfoMap.get(getSections().get(section)).size();
    }

    private int numberOfCellsBeforeSection(int section) {
        int numItems = 0;
        for (int i = 0; i < Math.min(userInfoMap.size(), section); i++) {
            numItems += numberOfRows(i);
        }
        return numItems;
    }

    private int getSection(int position) {
        int section = 0;
        int numCellsSoFar = 0;
        int count = userInfoMap.size();
        while (numCellsSoFar <= position && section < count) {
            numCellsSoFar += numberOfRows(section);
            section++;
        }
        return section - 1;
    }

    private boolean isSectionHeader(int position) {
        if (!isSection) {
            return false;
        }
        int section = getSection(position);
        return getSections().get(section) != null && numberOfCellsBeforeSection(section) == position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        String character = String.valueOf(SectionAdapter.sections.charAt(sectionIndex));
        int sectionColumn = getSections().indexOf(character);
        return sectionColumn != -1 ? numberOfCellsBeforeSection(sectionColumn) : 0;
    }

    @Override
    public Object[] getIndexSectionList() {
        String[] characters = new String[SectionAdapter.sections.length()];
        for (int i = 0; i < SectionAdapter.sections.length(); i++) {
            characters[i] = "" + SectionAdapter.sections.charAt(i);
        }
        return characters;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    Map<String, ArrayList<UserInfo>> original;
                    synchronized (lock) {
                        if (mOriginalMap == null) {
                            mOriginalMap = new LinkedHashMap<>(userInfoMap);
                        }
                        original = mOriginalMap;
                    }
                    Map<String, ArrayList<UserInfo>> values = new LinkedHashMap<>();
                    int rows = 0;
                    if (prefix == null || prefix.length() == 0) {
                        values.putAll(original);
                        for (ArrayList<UserInfo> list : values.values()) {
                            rows += list.size();
                        }
                    } else {
                        String query = prefix.toString().toLowerCase();
                        for (Map.Entry<String, ArrayList<UserInfo>> entry : original.entrySet()) {
                            for (UserInfo userInfo : entry.getValue()) {
                                String name = userInfo.getName();
                                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(query)) {
                                    ArrayList<UserInfo> list = values.get(entry.getKey());
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        values.put(entry.getKey(), list);
                                    }
                                    list.add(userInfo);
                                    rows++;
                                }
                            }
                        }
                    }
                    results.values = values;
                    results.count = rows;
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    userInfoMap = (Map<String, ArrayList<UserInfo>>) results.values;
                    notifyDataSetChanged();
                    if (filterListener != null) {
                        filterListener.onFilterComplete(results.count);
                    }
                }
            };
        }
        return mFilter;
    }

    /**
     * One entry row with its section header slot.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final ImageView icon;
        final TextView name;
        final TextView status;
        final CheckBox favourite;

        ViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
            icon = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            name = (TextView) itemView.findViewById(R.id.profile_name_text_view);
            status = (TextView) itemView.findViewById(R.id.profile_status_text_view);
            favourite = (CheckBox) itemView.findViewById(R.id.favourite_checkbox);
        }
    }
}

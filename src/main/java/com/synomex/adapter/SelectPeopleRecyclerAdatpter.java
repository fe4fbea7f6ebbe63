/*
 * RecyclerView adapter that shows UserInfo entries grouped under section headers and filters them
 * by name. It flattens the section map into cell positions: each section gives one header cell
 * when its key is non-null, plus one cell per user. getSection, getRowInSection and
 * isSectionHeader map a flat position back by adding up these cell counts. getItemCount caches the
 * total in mCount, and addListItems and publishResults reset it to -1. Filtering copies the
 * first-run data into mOriginalMap and works from that copy. addListItems clears the copy, and
 * publishResults drops results if the copy was cleared while filtering ran.
 */
package com.synomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.TextGetter;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPeopleRecyclerAdatpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextGetter,Filterable {
    private final Object lock = new Object();

    /**
     * The view types returned by getItemViewType and handled in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private Context mContext;
    Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<String, ArrayList<UserInfo>>();
    private AsyncImageLoader asyncImageLoader;
    /**
     * Cached cell total. -1 means it must be summed again.
     */
    private int mCount = -1;
    private Filter mFilter;
    /**
     * Unfiltered copy of the sections. Null means no filter has run since the last addListItems.
     */
    Map<String, ArrayList<UserInfo>> mOriginalMap;
    private Filter.FilterListener filterListener;

    public SelectPeopleRecyclerAdatpter(Context context) {
        this.mContext = context;
        this.asyncImageLoader = new AsyncImageLoader(context);

    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public int numberOfSections() {
        return getSections().size();
    }

    public int numberOfRows(int section) {
        String key = getSections().get(section);
        return userInfoMap.get(key).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_ITEM:
                return new PeopleHolder(inflater.inflate(R.layout.favourite_item_layout, parent, false));
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.favourite_section_layout, parent, false));
            // An unknown view type falls back to the user-row layout.
            default:
                return new PeopleHolder(inflater.inflate(R.layout.favourite_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.bindView(position);
        } else if (holder instanceof PeopleHolder) {
            PeopleHolder peopleHolder = (PeopleHolder) holder;
            peopleHolder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        // Sums the cells of every section. For example, "a" with 2 users and "b" with 3 gives
        // (1+2)+(1+3)=7.
        if (mCount < 0) {
            mCount = numberOfCellsBeforeSection(numberOfSections());
        }
        return mCount;
    }

    public Object getRowItem(int section, int row) {
        String key = getSections().get(section);
        return userInfoMap.get(key).get(row);
    }

    public boolean hasSectionHeaderView(int section) {
        return getSections().get(section) != null;
    }

    public ArrayList<String> getSections() {
        return new ArrayList<String>(userInfoMap.keySet());
    }

    public class HeaderHolder extends BaseRecycleViewHolder{
        TextView sectionText;

        public HeaderHolder(View itemView) {
            super(itemView);
            sectionText = (TextView) itemView.findViewById(R.id.section_text);
            sectionText.setAllCaps(false);
        }

        public void bindView(int position){
            // Maps the header's flat position to its section index and then to that section's key.
            String section = getSections().get(getSection(position));
            if (Utility.isEmpty(section)) {
                section = mContext.getResources().getString(R.string.label_others);
            } else {
                section = getFirstCharacterAsCapital(section);
            }
            sectionText.setText(section);
        }
    }

    private String getFirstCharacterAsCapital(String section) {
        StringBuilder builder = new StringBuilder(section);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    public class PeopleHolder extends BaseRecycleViewHolder {
        TextView profileNameTextView;
        TextView profileStatusTextView;
        ImageView icon;

        public PeopleHolder(View itemView) {
            super(itemView);
            profileNameTextView = itemView.findViewById(R.id.profile_name_text_view);
            profileStatusTextView = itemView.findViewById(R.id.profile_status_text_view);
            icon = itemView.findViewById(R.id.profile_pic_img_view);
        }

        public void bindView(int position) {
            // The position must be a user cell, because getItem casts the row to UserInfo.
            UserInfo userInfo = (UserInfo) getItem(position);
            profileNameTextView.setText(Utility.getValidString(userInfo.name));
            profileStatusTextView.setText(Utility.getValidString(userInfo.status));
            asyncImageLoader.displayImage(userInfo.getProfileThumbURL(), userInfo.name, icon);
        }
    }

    /**
     * Replaces the data, clears the snapshot, resets the cached count and notifies the view, so
     * the next filter and getItemCount both see the new map.
     */
    public void addListItems(Map<String, ArrayList<UserInfo>> userInfoMap) {
        synchronized (lock) {
            this.userInfoMap.clear();
            this.userInfoMap.putAll(userInfoMap);
            mOriginalMap = null;
        }
        mCount = -1;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

    @Override
    public String getTextFromAdapter(int position) {
        // Returns the section title for any cell, whether it is a header or a user row.
        return getSections().get(getSection(position));
    }


    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            Map<String, ArrayList<UserInfo>> values;
            synchronized (lock) {
                if (mOriginalMap == null) {
                    mOriginalMap = new LinkedHashMap<String, ArrayList<UserInfo>>(userInfoMap);
                }
                values = mOriginalMap;
            }

            // An empty query returns a copy of the full snapshot, and count is the number of
            // sections.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<UserInfo>> list = new LinkedHashMap<String, ArrayList<UserInfo>>(values);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is case-insensitive and works on substrings. A user with an empty name
                // never matches.
                prefix = prefix.toString().toLowerCase();

                int count = values.size();

                Map<String, ArrayList<UserInfo>> newValues = new LinkedHashMap<String, ArrayList<UserInfo>>(count);

                // Sections with no matching user are left out, and the rest keep their order.
                for (Map.Entry<String, ArrayList<UserInfo>> entity : values.entrySet()) {
                    for (UserInfo userInfo : values.get(entity.getKey())) {
                        if (!TextUtils.isEmpty(userInfo.getName()) && userInfo.getName().toLowerCase().contains(prefix)) {
                            if (newValues.containsKey(entity.getKey())) {
                                newValues.get(entity.getKey()).add(userInfo);
                            } else {
                                ArrayList list = new ArrayList();
                                list.add(userInfo);
                                newValues.put(entity.getKey(), list);
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (lock) {
                // On this early return, neither mCount nor the listener is touched.
                if (mOriginalMap == null) {
                    // The data was replaced after this filtering began.
                    return;
                }
                userInfoMap = (LinkedHashMap) results.values;
            }
            // Resets the count so getItemCount adds up the cells of the new map.
            mCount = -1;
            // A listener must be set before publishing, because it is called without a null check.
            filterListener.onFilterComplete(results.count);

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Resolves a flat position to its section and its row in that section, then reads the user at
     * that row.
     */
    public final Object getItem(int position) {
        return getRowItem(getSection(position), getRowInSection(position));
    }

    // Walks the sections, summing their cell counts, until the given cell is passed
    protected int getSection(int cell) {
        int sections = 0;
        int nextSectionPosition = 0;

        // For sections of 3 and 4 cells and cell 3, the running total goes 0 to 3 and then 3 to 7,
        // and the loop stops with sections=2. The method returns 1, so cell 3 is the first cell of
        // the second section.
        while (nextSectionPosition <= cell && sections <= numberOfSections()) {
            nextSectionPosition += numberOfCellsInSection(sections);
            sections++;
        }

        return sections - 1;
    }

    protected int getRowInSection(int cell) {
        int section = getSection(cell);
        int prevPosition = numberOfCellsBeforeSection(section);
        // Continuing that example, cell 5 is in section 1 with 3 cells before it, so row=2. The
        // header takes one cell, so the result is 1, the second user.
        int row = cell - prevPosition;

        return hasSectionHeaderView(section) ? row - 1 : row;
    }

    protected boolean isSectionHeader(int cell) {
        int section = getSection(cell);
        // A header can only be the first cell of its section.
        return hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == cell;
    }

    protected int numberOfCellsBeforeSection(int section) {
        int total = 0;
        // Clamps to the section count, so asking for the cell total past the last section gives
        // the total of all cells.
        for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
            total += numberOfCellsInSection(i);
        }
        return total;
    }

    private int numberOfCellsInSection(int section) {
        // Adds one cell for the header when the section key is non-null.
        return numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);

    }

    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Common base for HeaderHolder and PeopleHolder. onBindViewHolder tells them apart with
     * instanceof.
     */
    public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
        }

    }

}

/*
 * Feeds a RecyclerView with organisation field tags grouped into named sections, flattening a
 * LinkedHashMap of section key to tag list into one run of positions. A position is mapped back to
 * a section and a row by summing section sizes in the map's insertion order. When section mode is
 * on, the first row of each section shows a header. A filter works on a snapshot of the full map
 * taken on first use and publishes a narrowed map as the display data, while addListItems and
 * removeListItems replace the display data and discard that snapshot; a shared lock guards both
 * maps.
 */
package com.synomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.OrgFieldTag;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FieldTagsAdapter extends RecyclerView.Adapter<FieldTagsAdapter.BaseRecycleViewHolder> implements Filterable, SectionAdapter.SectionIndexer {
    public static final String TAG = FieldTagsAdapter.class.getSimpleName();
    private Filter mFilter;
    private Filter.FilterListener filterListener;
    /**
     * Every position calculation reads this map, so whatever the filter publishes becomes what the
     * list shows and counts.
     */
    Map<String, ArrayList<OrgFieldTag>> orgFieldTagHashMap = null;//for display data
    /**
     * Stays null until the first filter runs, then holds the full data so each later filter
     * narrows from it rather than from the previous result.
     */
    private Map<String, ArrayList<OrgFieldTag>> mOriginalMap = null;//for full data
    private Context context = null;
    private boolean isSection;
    public static String sections = SectionAdapter.sections;
    private AsyncImageLoader imageLoader;
    private int mCount = -1;
    /**
     * Guards both maps, because a Filter computes results on a worker thread while other methods
     * read and replace them on the caller's thread.
     */
    private final Object lock = new Object();
    private RecyclerItemClickListener.OnItemClickListener itemClickListener;

    public RecyclerItemClickListener.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(RecyclerItemClickListener.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    /**
     * Starts with an empty map so every count is zero before any data arrives.
     */
    public FieldTagsAdapter(Context context) {
        this.context = context;
        orgFieldTagHashMap = new LinkedHashMap<>();
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.select_people_layout_rv_adapter, parent, false);
        return new BaseRecycleViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        OrgFieldTag orgFieldTag = (OrgFieldTag) getItem(position);
        // Binds the row and then shows or hides its header, so a recycled row never keeps another
        // section's header.
        holder.profileNameTextView.setText(Utility.getValidString(orgFieldTag.getValue()));

        //set image
        imageLoader.displayImage("", orgFieldTag.getValue(), holder.icon);

        // Bind the header view
        bindSectionHeader(holder, position, isSectionHeader(position));
    }

    @Override
    public int getItemCount() {
        // Counting the cells before a section one past the last gives the total; with sections of
        // 2 and 3 rows this is 5.
        return numberOfCellsBeforeSection(numberOfSections());
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the flat position, so the same tag gets a different id once filtering or
        // removal shifts it.
        return position;
    }

    public Object getItem(int position) {
        // With sections of 2 and 3 rows, position 3 resolves to section 1 and row 3 - 2 = 1, the
        // second tag of the second section.
        return getRowItem(getSection(position), getRowInSection(position));
    }

    public Object getRowItem(int section, int row) {
        return orgFieldTagHashMap.get(getSections().get(section)).get(row);
    }

    protected int getRowInSection(int position) {
        // Subtracts the rows of all earlier sections from the flat position.
        return position - numberOfCellsBeforeSection(getSection(position));
    }

    public void addListItems(Map<String, ArrayList<OrgFieldTag>> listItems) {
        // Clears the snapshot so the next filter copies this new data instead of stale data.
        synchronized (lock) {
            orgFieldTagHashMap.clear();
            orgFieldTagHashMap.putAll(listItems);
            mOriginalMap = null;
        }
        notifyDataSetChanged();
    }

    public void removeListItems(ArrayList<OrgFieldTag> list) {
        Map<String, ArrayList<OrgFieldTag>> fullMap;
        synchronized (lock) {
            // Works from the full data when a filter is active, so removal is applied to every tag
            // and not just the visible ones.
            fullMap = mOriginalMap != null ? mOriginalMap : orgFieldTagHashMap;
        }
        Map<String, ArrayList<OrgFieldTag>> listItems = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<OrgFieldTag>> entry : fullMap.entrySet()) {
            // Copies each list before removing, because the snapshot and the display map share the
            // same list objects; removeAll matches by equals, and a section left empty still has
            // its key but contributes no rows.
            ArrayList<OrgFieldTag> tempArrayList = new ArrayList<>(entry.getValue());
            tempArrayList.removeAll(list);
            listItems.put(entry.getKey(), tempArrayList);
        }
        // Going through addListItems drops any active filter, so the list then shows all remaining
        // tags.
        addListItems(listItems);
    }

    @Override
    public ArrayList<String> getSections() {
        // Returns a fresh copy on each call in insertion order; its indexes are the section
        // numbers used throughout.
        return new ArrayList<>(orgFieldTagHashMap.keySet());
    }

    public int numberOfSections() {
        return getSections().size();
    }

    protected int getSection(int position) {

        int firstCellInSection = 0;
        int section = 0;

        // Adds section sizes until they pass the position: for sizes 2 and 3 and position 3, the
        // running total goes 2 then 5, leaving section 1. Empty sections add nothing and are
        // passed over.
        while (firstCellInSection <= position && section <= numberOfSections()) {

            firstCellInSection += numberOfRows(section);
            section++;
        }

        return section - 1;
    }

    public boolean hasSectionHeaderView(int section) {
        // A header can only show for a section whose key is not null.
        return getSections().get(section) != null;
    }

    protected void bindSectionHeader(BaseRecycleViewHolder baseRecycleViewHolder, int position, boolean displaySectionHeader) {

        if (displaySectionHeader) {

            baseRecycleViewHolder.header.setVisibility(View.VISIBLE);
            String headerTitle = getSections().get(getSection(position));
            // A title that Utility.isEmpty treats as empty shows the label_others string; any
            // other title is shown with its first character capitalised.
            baseRecycleViewHolder.header.setText(Utility.isEmpty(headerTitle) ? context.getResources().getString(R.string.label_others) : SelectPeopleAdapter.getFirstCharacterAsCapital(headerTitle));

        } else {
            baseRecycleViewHolder.header.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }


    @Override
    public int getPositionForSection(int section) {
        // Takes the index-strip letter at this slot and looks for a section key equal to it; when
        // there is none, the list jumps to position 0.
        String sectionText = "" + sections.charAt(section);
        int index = getSections().indexOf(sectionText);
        if (index != -1) {
            return numberOfCellsBeforeSection(index);
        }

        return 0;

    }

    protected int numberOfCellsBeforeSection(int section) {

        int count = 0;

        // The min lets a section count beyond the map size return the total row count.
        for (int i = 0; i < Math.min(orgFieldTagHashMap.size(), section); i++) {

            count += this.numberOfRows(i);
        }

        return count;
    }

    public int numberOfRows(int section) {

        String key = getSections().get(section);
        return orgFieldTagHashMap.get(key).size();
    }

    @Override
    public Object[] getIndexSectionList() {
        // Builds one single-character entry for each character of the shared sections string.
        String[] allSections = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++) {
            allSections[i] = "" + sections.charAt(i);
        }

        return allSections;
    }

    protected boolean isSectionHeader(int position) {
        if (isSection) {
            int section = getSection(position);
            // Only the first row of a section carries the header, because its position equals the
            // rows before that section.
            return hasSectionHeaderView(section) && (numberOfCellsBeforeSection(section) == position);
        } else {
            return false;
        }
    }

    public boolean isEmpty() {
        // Counts rows, so a map whose sections are all empty also reports empty.
        return getItemCount() == 0;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {
        private TextView header;
        private TextView profileNameTextView, profileStatusTextView;
        Button joinButton;
        private ImageView icon;

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
            profileNameTextView = (TextView) itemView.findViewById(R.id.profile_name_text_view);
            profileStatusTextView = (TextView) itemView.findViewById(R.id.profile_status_text_view);
            icon = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            joinButton = (Button) itemView.findViewById(R.id.joinButton);
            // The listener field is read at click time, so a listener set after the holder is
            // created still receives clicks.
            onItemClickEvent(itemView);
        }

        private void onProfileIconClickEvent(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onOtherViewClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

        private void onItemClickEvent(View itemView) {
            // Reports the flat layout position, which getItem maps back to a tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongPress(itemView, getLayoutPosition());
                        // Consumes the long press only when a listener exists; otherwise returning
                        // false leaves the event unhandled.
                        return true;
                    }
                    return false;
                }
            });
        }


    }

    /**
     * <p>Filters the sectioned tags, keeping in each section only the tags
     * whose value contains the supplied text, ignoring case.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            Map<String, ArrayList<OrgFieldTag>> originalMap;
            synchronized (lock) {
                if (mOriginalMap == null) {
                    // The snapshot is a shallow copy of the map, so its lists are the same objects
                    // the display map held.
                    mOriginalMap = new LinkedHashMap<>(orgFieldTagHashMap);
                }
                originalMap = mOriginalMap;
            }

            // An empty or null constraint restores a copy of the full data.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<OrgFieldTag>> list = new LinkedHashMap<>(originalMap);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both sides are lower-cased, so matching ignores case and finds the text anywhere
                // in the value, not only at its start.
                String prefixString = prefix.toString().toLowerCase();

                final Map<String, ArrayList<OrgFieldTag>> tagHashMapValues = originalMap;
                final int count = tagHashMapValues.size();
                final Map<String, ArrayList<OrgFieldTag>> newTagHashMap = new LinkedHashMap<>(count);
                for (Map.Entry<String, ArrayList<OrgFieldTag>> entry : tagHashMapValues.entrySet()) {
                    ArrayList<OrgFieldTag> orgFieldTags = tagHashMapValues.get(entry.getKey());
                    for (OrgFieldTag orgFieldTag : orgFieldTags) {
                        // Tags with an empty value can never match.
                        if (!TextUtils.isEmpty(orgFieldTag.getValue()))
                            if (orgFieldTag.getValue().toLowerCase().contains(prefixString)) {
                                // A section key is added only on its first match, so sections with
                                // no matching tags are left out entirely.
                                if (newTagHashMap.containsKey(entry.getKey())) {
                                    ArrayList<OrgFieldTag> newOrgFieldTag = newTagHashMap.get(entry.getKey());
                                    newOrgFieldTag.add(orgFieldTag);
                                } else {
                                    ArrayList<OrgFieldTag> newOrgFieldTag = new ArrayList<>();
                                    newOrgFieldTag.add(orgFieldTag);
                                    newTagHashMap.put(entry.getKey(), newOrgFieldTag);
                                }
                            }
                    }
                }

                results.values = newTagHashMap;
                // The count is the number of matching sections, not tags.
                results.count = newTagHashMap.size();
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and replaces the display map; filterListener must be set
            // before filtering, since it is called here without a null check.
            orgFieldTagHashMap = (LinkedHashMap) results.values;
            filterListener.onFilterComplete(results.count);
            // The list is refreshed whether or not anything matched, so an empty result also
            // clears the rows shown.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}

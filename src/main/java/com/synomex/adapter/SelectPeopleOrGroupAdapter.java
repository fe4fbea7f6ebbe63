/*
 * Shows people and groups in a sectioned list, grouped by section title, and filters them by name.
 * objectMap holds the visible sections in key order, and section count, row count and row item are
 * all read from a fresh list of its keys on each call. addListItem replaces the contents and
 * clears the snapshot in mOriginalMap. The first filter run after that copies the current map into
 * mOriginalMap, and each later run filters that copy, so the query can both narrow and widen.
 * publishResults swaps objectMap for the filtered map and reports the result to the listener given
 * through setFilterListener.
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

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPeopleOrGroupAdapter extends SectionAdapter implements Filterable, SectionAdapter.SectionIndexer {
    /**
     * Guards the snapshot and the map contents, because addListItem runs on the caller's thread
     * while Filter runs performFiltering on a worker thread.
     */
    private final Object lock = new Object();
    Context ctx;
    private LayoutInflater inflater;
    /**
     * Key order sets the section order, and a LinkedHashMap keeps insertion order. publishResults
     * replaces this reference with the filtered map.
     */
    public Map<String, ArrayList<Object>> objectMap;
    /**
     * Unfiltered copy of the sections. Null means no filter has run since the last addListItem.
     */
    private Map<String, ArrayList<Object>> mOriginalMap;
    private Filter.FilterListener filterListener;
    private AsyncImageLoader asyncImageLoader;

    private Filter mFilter;

    public SelectPeopleOrGroupAdapter(Context context) {
        ctx = context;
        objectMap = new LinkedHashMap<String, ArrayList<Object>>();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        asyncImageLoader = new AsyncImageLoader(context);
    }

    /**
     * Copies the entries into the existing map, so the caller's map object is not kept, but the
     * row lists inside it are shared. Clearing the snapshot makes the next filter copy the new
     * data. No change notification is sent here, so the caller must send one.
     */
    public void addListItem(Map<String, ArrayList<Object>> objectMap) {
        synchronized (lock) {
            this.objectMap.clear();
            this.objectMap.putAll(objectMap);
            mOriginalMap = null;
        }
    }

    public void setFilterListener(Filter.FilterListener listener) {
        this.filterListener = listener;
    }

    public Context getContext() {
        return ctx;
    }

    @Override
    public int numberOfSections() {
        return getSections().size();
    }

    @Override
    public int numberOfRows(int section) {
        String key = getSections().get(section);
        // The section index must be below the number of keys, and each key is expected to map to a
        // non-null list.
        return objectMap.get(key).size();
    }

    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {

        // Reuses the holder stored in the tag of a recycled row, so the three findViewById lookups
        // run only for newly inflated rows.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.favourite_item_layout, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.profile_pic_img_view);
            holder.userName = (TextView) convertView.findViewById(R.id.profile_name_text_view);
            holder.status = (TextView) convertView.findViewById(R.id.profile_status_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object object = getItem(row);
        String name = null;
        String status = null;
        String iconUrl = null;
        // A UserInfo row shows its last-seen text and a Group row shows its member names. Any
        // other object leaves name, status and icon null.
        if (object instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) object;
            name = userInfo.name;
            status = userInfo.getLastSeenTime(ctx);
            iconUrl = userInfo.profileThumbURL;
        } else if (object instanceof Group) {
            Group group = (Group) object;
            name = group.name;
            status = group.getGroupMemberNameList();
            iconUrl = group.groupProfileThumbURL;
        }

        holder.userName.setText(name);
        holder.status.setText(status);
        asyncImageLoader.displayImage(iconUrl, name, holder.icon);

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {
        String key = getSections().get(section);
        return objectMap.get(key).get(row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // A null key gives a section with no header. A LinkedHashMap accepts one null key.
        return getSections().get(section) != null;
    }

    @Override
    public ArrayList<String> getSections() {
        // Builds a new list on each call, so position i in it is section i under the current key
        // order.
        return new ArrayList<String>(objectMap.keySet());
    }

    @Override
    public int getRowInSection(int position) {
        return super.getRowInSection(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favourite_section_layout, parent, false);
        }
        TextView txtHeader = (TextView) convertView.findViewById(R.id.section_text);
        txtHeader.setAllCaps(false);
        String sectionTitle = getSections().get(section);
        // A null or empty title is shown with the "others" label. Any other title has only its
        // first letter raised, so "b" becomes "B".
        if (Utility.isEmpty(sectionTitle)) {
            sectionTitle = ctx.getResources().getString(R.string.label_others);
        } else {
            sectionTitle = getFirstCharacterAsCapital(sectionTitle);
        }
        txtHeader.setText(sectionTitle);
        return convertView;
    }

    /**
     * The section must be non-empty, because charAt(0) has no character to read otherwise.
     * getSectionHeaderView checks for this before calling.
     */
    public String getFirstCharacterAsCapital(String section) {
        StringBuilder builder = new StringBuilder(section);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    @Override
    public Filter getFilter() {
        // Creates the filter on first use and returns the same instance after that.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public int getPositionForSection(int section) {
        // Maps an index letter to the first cell of the matching section, if present
        String letter = String.valueOf(sections.charAt(section));
        // The lookup is case-sensitive against the current keys. A letter with no section scrolls
        // to position 0.
        int index = getSections().indexOf(letter);
        if (index != -1) {
            return numberOfCellsBeforeSection(index);
        }
        return 0;
    }

    @Override
    public Object[] getIndexSectionList() {
        // Builds one single-character string per index character, in order, so entry i here
        // matches the section argument of getPositionForSection.
        String[] letters = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++) {
            letters[i] = "" + sections.charAt(i);
        }
        return letters;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            final Map<String, ArrayList<Object>> original;
            synchronized (lock) {
                // Takes the snapshot only once, so later runs filter the full data and not an
                // earlier filtered result.
                if (mOriginalMap == null) {
                    mOriginalMap = new LinkedHashMap<String, ArrayList<Object>>(objectMap);
                }
                original = mOriginalMap;
            }

            // An empty query returns a copy of the whole snapshot. count is the number of
            // sections, not the number of rows.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<Object>> list = new LinkedHashMap<String, ArrayList<Object>>(original);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is case-insensitive and works on substrings, so the query "Li" becomes
                // "li" and matches the name "Alice".
                prefix = prefix.toString().toLowerCase();

                Map<String, ArrayList<Object>> values = original;
                int count = values.size();

                Map<String, ArrayList<Object>> newValues = new LinkedHashMap<String, ArrayList<Object>>(count);

                // Sections with no match are left out, and the matching sections keep their
                // original order.
                for (Map.Entry<String, ArrayList<Object>> entity : values.entrySet()) {
                    for (Object objects : original.get(entity.getKey())) {
                        if (objects instanceof UserInfo) {
                            UserInfo userInfo = (UserInfo) objects;
                            if (!TextUtils.isEmpty(userInfo.getName()) && userInfo.getName().toLowerCase().contains(prefix)) {
                                if (newValues.containsKey(entity.getKey())) {
                                    newValues.get(entity.getKey()).add(userInfo);
                                } else {
                                    ArrayList list = new ArrayList();
                                    list.add(userInfo);
                                    newValues.put(entity.getKey(), list);
                                }
                            }
                        } else if (objects instanceof Group) {
                            Group group = (Group) objects;
                            if (!TextUtils.isEmpty(group.name) && group.name.toLowerCase().contains(prefix)) {
                                if (newValues.containsKey(entity.getKey())) {
                                    newValues.get(entity.getKey()).add(group);
                                } else {
                                    ArrayList list = new ArrayList();
                                    list.add(group);
                                    newValues.put(entity.getKey(), list);
                                }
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
            // From here on, addListItem clears this filtered map, while the snapshot stays with
            // the last filter run.
            objectMap = (LinkedHashMap) results.values;
            // The listener is called without a null check, so one must be set before any filter
            // publishes. The count it receives is the number of sections.
            filterListener.onFilterComplete(results.count);

            // Both branches send a change notification. An empty result also invalidates the data.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Caches the three row views so a recycled row does not repeat findViewById.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView userName;
        TextView status;
    }

}

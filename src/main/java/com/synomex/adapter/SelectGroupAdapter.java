/*
 * Shows groups in a sectioned list, where each key of a LinkedHashMap is a section and its list
 * holds that section's rows, in insertion order. addListItems loads the data, and the row and
 * header callbacks read it through getSections, which copies the current keys on every call.
 * Filtering snapshots the full map once, builds a map of groups whose names contain the search
 * text on a worker thread, then swaps it in as the live data and reports the section count. Public
 * groups the user has not joined and does not administer can show a join button, which adds the
 * current user as a member through GroupManager and refreshes the list on the main thread when
 * that succeeds.
 */
package com.synomex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.TextGetter;
import com.synomex.service.GroupManager;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectGroupAdapter extends SectionAdapter implements Filterable, TextGetter, SectionAdapter.SectionIndexer {
    /**
     * A lock used to coordinate the object.
     */
    private final Object lock = new Object();

    private Context mContext;

    private Filter mFilter;
    /**
     * Snapshot of the unfiltered data taken on the first filter run; null means no snapshot yet,
     * and addListItems resets it so the next filter copies fresh data.
     */
    Map<String, ArrayList<Group>> mOriginalMap;
    private boolean canShownJoinButton = true;
    public interface LIST_TYPE_DATA
    {
        int GROUP = 1,BROADCAST=2;
    }
    private AsyncImageLoader asyncImageLoader;
    private ShowListDataAdapter.OnBroadcastListener listener;
    /**
     * Bound to the main looper so the join success callback can update toasts, the list and the
     * listener on the UI thread.
     */
    private Handler handler;
    private Filter.FilterListener filterListener;
    /**
     * Live data for the list; filter results replace this reference with the filtered map.
     */
    Map<String, ArrayList<Group>> groupInfoMap = new LinkedHashMap<>();


    public SelectGroupAdapter(Context context) {
        mContext = context;
        asyncImageLoader = new AsyncImageLoader(mContext);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setCanShownJoinButton(boolean canShownJoinButton) {
        this.canShownJoinButton = canShownJoinButton;
    }


    public ShowListDataAdapter.OnBroadcastListener getListener() {
        return listener;
    }

    public void setListener(ShowListDataAdapter.OnBroadcastListener listener) {
        this.listener = listener;
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public int numberOfSections() {
        return getSections().size();
    }

    @Override
    public int numberOfRows(int section) {
        String character = getSections().get(section);
        // Section keys come from this map's own keys, so the lookup finds a list.
        return groupInfoMap.get(character).size();
    }


    @Override
    public View getRowView(int section, final int position, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_row_layout, parent, false);
            groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.textView1.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
            groupViewHolder.textView2.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        final Group groupItem = (Group) getItem(position);
        groupViewHolder.textView1.setVisibility(View.VISIBLE);
        groupViewHolder.textView1.setText(groupItem.name);
        // Public groups hide the member subtitle and show the join button only when joining is
        // allowed and the user is neither admin nor already joined; private groups show the member
        // names instead.
        if (groupItem.isPublic) {
            groupViewHolder.textView2.setVisibility(View.GONE);
            if (canShownJoinButton) {
                groupViewHolder.joinButton.setVisibility(groupItem.isGroupAdmin() ? View.GONE : (groupItem.hasJoined() ? View.GONE : View.VISIBLE));
            } else {
                groupViewHolder.joinButton.setVisibility(View.GONE);
            }
        } else {
            groupViewHolder.textView2.setText(groupItem.getGroupMemberNameList());
            groupViewHolder.joinButton.setVisibility(View.GONE);
            groupViewHolder.textView2.setVisibility(View.VISIBLE);
        }
        // The click listener is replaced on every bind so a recycled row joins the group it
        // currently shows.
        groupViewHolder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinBroadcastGroup(groupItem);
            }
        });
        groupViewHolder.textView2.setAlpha(0.5f);
        groupViewHolder.textView2.setTypeface(Typeface.DEFAULT);
        asyncImageLoader.displayImage(groupItem.groupProfileThumbURL, groupItem.name, groupViewHolder.imageView);
        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {
        String character = getSections().get(section);
        return groupInfoMap.get(character).get(row);
    }


    public static class GroupViewHolder {
        TextView textView1;
        TextView textView2;
        ImageView imageView;
        Button joinButton;

        public GroupViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.profileImage);
            textView1 = (TextView) v.findViewById(R.id.txtTitle);
            textView2 = (TextView) v.findViewById(R.id.txtSubTitle);
            joinButton = (Button) v.findViewById(R.id.joinButton);
        }
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // A null key gets no header; an empty key still gets one, labelled with label_others.
        return getSections().get(section) != null;
    }

    @Override
    public ArrayList<String> getSections() {
        // A new list is built from the keys on each call, so section indexes follow the map's
        // insertion order.
        return new ArrayList<>(groupInfoMap.keySet());
    }

    @Override
    public int getRowInSection(int position) {

        return super.getRowInSection(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favourite_section_layout, parent, false);
        }
        TextView sectionText = (TextView) convertView.findViewById(R.id.section_text);
        sectionText.setAllCaps(false);
        String header = getSections().get(section);
        sectionText.setText(Utility.isEmpty(header) ? mContext.getResources().getString(R.string.label_others) : getFirstCharacterAsCapital(header));
        return convertView;
    }

    /**
     * Only called with a non-empty header, so charAt(0) exists; "abc" becomes "Abc".
     */
    private String getFirstCharacterAsCapital(String text) {
        StringBuilder builder = new StringBuilder(text);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    public void addListItems(Map<String, ArrayList<Group>> list) {
        // Clears and refills the current map in place, then drops the snapshot so a later filter
        // sees the new data.
        groupInfoMap.clear();
        groupInfoMap.putAll(list);
        mOriginalMap = null;
        notifyDataSetChanged();
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Runs on the filter's worker thread; the lock guards taking the snapshot.
            if (mOriginalMap == null) {
                synchronized (lock) {
                    mOriginalMap = new LinkedHashMap<>(groupInfoMap);
                }
            }

            // Empty or null search text restores a copy of the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<Group>> list = new LinkedHashMap<>(mOriginalMap);
                    (results).values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test, and a section is kept only if at
                // least one group matches. With A{Alpha, Apex} and B{Beta}, the text "ap" keeps
                // A{Apex} only, with count 1, since count is the number of sections, not groups.
                String prefixString = prefix.toString().toLowerCase();
                Map<String, ArrayList<Group>> originalValues = mOriginalMap;
                int count = originalValues.size();

                Map<String, ArrayList<Group>> newValues = new LinkedHashMap<String, ArrayList<Group>>(count);
                for (Map.Entry<String, ArrayList<Group>> entry : originalValues.entrySet()) {
                    for (Group value : originalValues.get(entry.getKey())) {
                        if (!TextUtils.isEmpty(value.name) && value.name.toLowerCase().contains(prefixString)) {
                            if (newValues.containsKey(entry.getKey())) {
                                newValues.get(entry.getKey()).add(value);
                            } else {
                                ArrayList<Group> newValueList = new ArrayList<>();
                                newValueList.add(value);
                                newValues.put(entry.getKey(), newValueList);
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
            // The cast holds because both branches of performFiltering build a LinkedHashMap. The
            // listener gets the section count, and a zero count also invalidates the list.
            groupInfoMap = (LinkedHashMap<String, ArrayList<Group>>) results.values;
            filterListener.onFilterComplete(results.count);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }

    }

    ;

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every request.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }
    @Override
    public String getTextFromAdapter(int fromPosition) {
        // Returns the section key that contains the given flat position.
        return getSections().get(getSection(fromPosition));
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Takes the character at sectionIndex in sections and looks for a key equal to it; when
        // found, returns the number of cells before that section, otherwise 0.
        String curr = String.valueOf(sections.charAt(sectionIndex));

        int section = getSections().indexOf(curr);
        if (section != -1) {
            return numberOfCellsBeforeSection(section);
        } else
            return 0;
    }

    @Override
    public Object[] getIndexSectionList() {
        // Each character of sections becomes its own one-character string entry.
        Object[] chars = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++) {
            chars[i] = "" + sections.charAt(i);
        }
        return chars;
    }

    /**
     * Replaces the group's member list with one holding only the current user before asking
     * GroupManager to add it. On success it shows a toast, refreshes and invalidates the list, and
     * notifies the listener, all posted to the main thread. On failure it shows the error message
     * directly inside the callback, without posting.
     */
    private void joinBroadcastGroup(final Group group) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        Member member = Member.createMemberObject(user.getUserId(), group.groupId);
        member.name = user.getName();
        group.groupMembers = new ArrayList<>();
        group.groupMembers.add(member);
        final GroupManager groupManager = GroupManager.getInstance();
        groupManager.addGroupMember(group, new GroupManager.IGroupOprCallback() {
            @Override
            public void onRequestResponseSuccess(GroupManager.GroupOperations operations) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showMessage(mContext, R.string.you_join_public_group_successfully);
                        notifyDataSetChanged();
                        notifyDataSetInvalidated();
                        if (listener != null) {
                            listener.onJoined(group);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(GroupManager.GroupOperations operations) {
                Utility.showMessage(mContext,R.string.error_msg_failed_to_join_public_group);
            }
        });

    }
}

/*
 * Shows people and groups in a sectioned list: each key of userInfoMap is a section header and its
 * UserInfo entries are that section's rows. Section and row lookups go through getSections, which
 * reads the map's keys in insertion order. addListItems replaces the map's contents and discards
 * any filter snapshot. The filter from getFilter narrows rows by name off the UI thread, then
 * swaps a new map in on the UI thread. A public row the user has neither joined nor administers
 * shows a join button, which asks GroupManager to add the user and reports the result on screen
 * and to the optional broadcast listener.
 */
package com.synomex.adapter;

import android.content.Context;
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
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.service.GroupManager;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPeopleAdapter extends SectionAdapter implements Filterable, TextGetter, SectionAdapter.SectionIndexer {

    /**
     * Section key to rows; LinkedHashMap keeps keys in insertion order, and that order is the
     * on-screen section order. publishResults replaces this reference with the filtered map, so
     * later addListItems calls write into whichever map is current.
     */
    public Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<>();

    public AsyncImageLoader asyncImageLoader;
    private Filter.FilterListener filterListener;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    /**
     * Bound to the main looper so the join-success callback can post its UI work to the main
     * thread.
     */
    private Handler handler;

    private ShowListDataAdapter.OnBroadcastListener listener;

    public SelectPeopleAdapter(Context mContext) {
        this.mContext = mContext;
        asyncImageLoader = new AsyncImageLoader(mContext);
        handler = new Handler(Looper.getMainLooper());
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
        ArrayList<String> sectionNames = getSections();
        String key = sectionNames.get(section);
        // Rows come from the map entry for the section's key, so section indexes must stay below
        // the current key count.
        ArrayList<UserInfo> chatlist = userInfoMap.get(key);
        return chatlist.size();
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row view is reused as-is, so every widget below is reset on each call rather
        // than only when inflating.
        if (convertView == null)
            convertView = vi.inflate(R.layout.favourite_item_layout, parent, false);
        TextView profileNameTextView = (TextView) convertView.findViewById(R.id.profile_name_text_view);
        TextView profileStatusTextView = (TextView) convertView.findViewById(R.id.profile_status_text_view);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.profile_pic_img_view);

        Button joinButton = (Button) convertView.findViewById(R.id.joinButton);
        final UserInfo userInfo = (UserInfo) getItem(row);
        profileNameTextView.setText(Utility.getValidString(userInfo.name));

        // The join button is visible only for a public entry where the user is not admin and has
        // not joined; all other rows hide it, which also clears state left over from a recycled
        // view.
        if (userInfo.isPublic) {
            joinButton.setVisibility(userInfo.isGroupAdmin || userInfo.hasJoined ? View.GONE : View.VISIBLE);
        } else {
            joinButton.setVisibility(View.GONE);
        }

        // The listener captures this row's userInfo, so it is replaced on every bind; the entry's
        // userId becomes the groupId of the group to join.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Group group = new Group();
                group.groupId = userInfo.userId;
                group.name = userInfo.name;
                group.groupProfileThumbURL = userInfo.profileThumbURL;
                group.isGroupAdmin = userInfo.isGroupAdmin;
                group.isPublic = userInfo.isPublic;
                joinBroadcastGroup(group);
            }
        });
        // Shows the last-seen time when isLastSeenPrivacyActive is true and the "away" label
        // otherwise.
        String text = userInfo.isLastSeenPrivacyActive() ? userInfo.getLastSeenTime(mContext) : Utility.getResString(R.string.label_away);
        profileStatusTextView.setText(text);
        // The thumbnail URL is used only when privacy rules allow it or the entry is a group;
        // otherwise an empty URL goes to the loader together with the name.
        String url = (User.canShow(userInfo.getPrivacy_profile(), userInfo.isWhiteListed()) || userInfo.isGroup()) ?
                userInfo.getProfileThumbURL() : "";
        asyncImageLoader.displayImage(url, userInfo.name, imageView);
        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {
        return userInfoMap.get(getSections().get(section)).get(row);
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // LinkedHashMap accepts a null key, so a section gets a header only when its key is
        // non-null.
        return getSections().get(section) != null;
    }

    @Override
    public ArrayList<String> getSections() {
        // Builds a fresh key list on each call, so callers that loop over sections copy the keys
        // every time.
        return new ArrayList<>(userInfoMap.keySet());
    }


    @Override
    public int getRowInSection(int position) {
        return super.getRowInSection(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.favourite_section_layout, parent, false);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.section_text);
        titleTextView.setAllCaps(false);
        ArrayList<String> sectionNames = getSections();
        String currTileName = sectionNames.get(section);
        // Empty keys get the "others" label instead of being capitalised, which also keeps
        // getFirstCharacterAsCapital away from empty strings.
        String title = Utility.isEmpty(currTileName) ? mContext.getResources().getString(R.string.label_others) : getFirstCharacterAsCapital(currTileName);
        titleTextView.setText(title);
        return convertView;
    }


    /**
     * Upper-cases only the first character, e.g. "john" becomes "John". The input must have at
     * least one character, or setCharAt throws.
     */
    public static String getFirstCharacterAsCapital(String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Copies the given entries into the current map under the lock shared with the filter.
     * Clearing mOriginalMap makes the next filter pass take its snapshot from the new data instead
     * of the old.
     */
    public void addListItems(Map<String, ArrayList<UserInfo>> userInfoMap) {
        synchronized (lock) {
            this.userInfoMap.clear();
            this.userInfoMap.putAll(userInfoMap);
            mOriginalMap = null;
        }
        notifyDataSetChanged();
    }


    /**
     * <p>Keeps, per section, only the entries whose name contains the
     * constraint, ignoring case. An empty constraint restores all entries.</p>
     */
    private class ArrayFilter extends Filter {
        /**
         * Runs on the Filter's worker thread. The first pass after addListItems takes a shallow
         * snapshot of userInfoMap, so later passes always filter the full data rather than an
         * earlier result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            final Map<String, ArrayList<UserInfo>> original;
            synchronized (lock) {
                if (mOriginalMap == null) {
                    mOriginalMap = new LinkedHashMap<>(userInfoMap);
                }
                original = mOriginalMap;
            }
            // A null or empty constraint returns a copy of the whole snapshot; count is the number
            // of sections, not rows.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<UserInfo>> list = new LinkedHashMap<>(original);
                    results.values = list;
                    results.count = list.size();
                }
            } else {

                // Lower-cases both sides with the default locale, so the search ignores case. With
                // "al", "Alice" matches but "Bob" does not.
                String prefixString = prefix.toString().toLowerCase();

                final Map<String, ArrayList<UserInfo>> contactNameList = original;
                final int count = contactNameList.size();
                final Map<String, ArrayList<UserInfo>> newValues = new LinkedHashMap<>(count);

                for (Map.Entry<String, ArrayList<UserInfo>> value : contactNameList.entrySet()) {
                    for (UserInfo userInfo : contactNameList.get(value.getKey())) {
                        String name = userInfo.getName();
                        // Entries with empty names never match. A section keeps only its matching
                        // entries in new lists, and sections with no match are dropped, e.g.
                        // {A:[Alice, Adam], B:[Bob]} with "al" gives {A:[Alice]}, count 1.
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(prefixString)) {

                            if (newValues.containsKey(value.getKey())) {
                                newValues.get(value.getKey()).add(userInfo);
                            } else {
                                final ArrayList<UserInfo> infos = new ArrayList<>();
                                infos.add(userInfo);
                                newValues.put(value.getKey(), infos);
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
            // Runs on the UI thread; both branches above build a LinkedHashMap, so the cast holds.
            userInfoMap = (LinkedHashMap<String, ArrayList<UserInfo>>) results.values;
            filterListener.onFilterComplete(results.count);
            // A zero count means no section matched; the adapter is then also invalidated.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }
    }

    private Filter mFilter;
    /**
     * Full data as it was when filtering started; null until the first filter pass and again after
     * each addListItems.
     */
    private Map<String, ArrayList<UserInfo>> mOriginalMap;
    /**
     * Guards userInfoMap copies and mOriginalMap between the UI thread and the filter's worker
     * thread.
     */
    private final Object lock = new Object();

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public String getTextFromAdapter(int position) {
        // Maps the list position to its section index, then returns that section's key.
        return getSections().get(getSection(position));
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        // Looks up the character at sectionIndex in the index string as a one-character section
        // key. If present, the result is the number of cells before that section; if the key is
        // absent, the list goes to position 0.
        String character = String.valueOf(sections.charAt(sectionIndex));
        int sectionColumn = getSections().indexOf(character);
        return (sectionColumn != -1) ? numberOfCellsBeforeSection(sectionColumn) : 0;
    }


    @Override
    public Object[] getIndexSectionList() {
        // One single-character string per character of the index string, in order.
        String character[] = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            character[i] = "" + sections.charAt(i);
        return character;
    }

    private void joinBroadcastGroup(final Group group) {
        final AuthenticatedUser myInfo = AuthenticatedUser.currentUser();

        // The current user becomes the only member of the group object, so the request adds just
        // that user.
        final Member member = Member.createMemberObject(myInfo.getUserId(), group.groupId);
        member.name = myInfo.getName();
        group.groupMembers = new ArrayList<>();
        group.groupMembers.add(member);

        GroupManager.getInstance().addGroupMember(group, new GroupManager.IGroupOprCallback() {
            @Override
            public void onRequestResponseSuccess(GroupManager.GroupOperations operation) {
                // The success work is posted to the main looper so the toast, the refresh and
                // listener.onJoined run on the UI thread.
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
            public void onRequestFailed(GroupManager.GroupOperations operation) {
                // Shown directly in the callback, on whatever thread GroupManager delivers it.
                Utility.showMessage(mContext, R.string.error_msg_failed_to_join_public_group);
            }
        });
    }

}

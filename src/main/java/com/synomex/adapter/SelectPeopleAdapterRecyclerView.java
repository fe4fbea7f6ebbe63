/*
 * Shows the same sectioned people and group data as a RecyclerView list with name filtering and
 * join buttons. Each row holds its own header TextView, which becomes visible only on the first
 * row of a section when isSection is true. A flat adapter position is turned into a section and a
 * row by getSection and numberOfCellsBeforeSection, which add up row counts in map key order.
 * addListItems replaces the data and discards the filter snapshot; the filter narrows rows by name
 * off the UI thread and swaps in a new map. Row clicks, long presses and icon clicks go to an
 * optional RecyclerItemClickListener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.service.GroupManager;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPeopleAdapterRecyclerView extends RecyclerView.Adapter<SelectPeopleAdapterRecyclerView.BaseRecycleViewHolder>
        implements Filterable, SectionAdapter.SectionIndexer {

    public static final String TAG = SelectPeopleAdapterRecyclerView.class.getSimpleName();
    private RecyclerItemClickListener.OnItemClickListener itemClickListener;
    private Filter.FilterListener filterListener;

    private Filter mFilter;
    private final Object lock = new Object();

    /**
     * Section key to rows, in insertion order. publishResults replaces this reference with the
     * filtered map, so later addListItems calls write into whichever map is current.
     */
    Map<String, ArrayList<UserInfo>> userInfoMap = null;

    private Context context;
    private AsyncImageLoader imageLoader;
    private boolean isSection;
    private ShowListDataAdapter.OnBroadcastListener listener;
    private Map<String, ArrayList<UserInfo>> mOriginalMap = null;
    private Handler handler;
    /**
     * Copies the SectionAdapter index string reference when the class loads; getPositionForSection
     * and getIndexSectionList read this copy.
     */
    public static String sections = SectionAdapter.sections;
    private int mCount = -1;

    public SelectPeopleAdapterRecyclerView(Context context) {
        this.context = context;
        userInfoMap = new LinkedHashMap<>();
        imageLoader = new AsyncImageLoader(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public ShowListDataAdapter.OnBroadcastListener getListener() {
        return listener;
    }

    public void setListener(ShowListDataAdapter.OnBroadcastListener listener) {
        this.listener = listener;
    }

    public RecyclerItemClickListener.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(RecyclerItemClickListener.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_people_layout_rv_adapter, parent, false);
        return new BaseRecycleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {

        // The flat position is split into section and row, e.g. sections A(2 rows), B(3 rows):
        // position 3 is section B, row 1.
        final UserInfo userInfo = (UserInfo) getItem(position);
        holder.profileNameTextView.setText(Utility.getValidString(userInfo.name));
        if (userInfo.isPublic) {
            // The join button shows only for public entries the user neither administers nor has
            // joined; it is hidden otherwise so recycled holders do not keep a stale button.
            holder.joinButton.setVisibility(userInfo.isGroupAdmin || userInfo.hasJoined ? View.GONE : View.VISIBLE);
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }

        // Replaced on each bind because it captures this position's userInfo; the entry's userId
        // becomes the groupId to join.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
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
        // Groups always show their last-seen text; people show it only when
        // isLastSeenPrivacyActive is true, otherwise the "away" label.
        String text = (userInfo.isLastSeenPrivacyActive() || userInfo.isGroup())? userInfo.getLastSeenTime(context) : Utility.getResString(R.string.label_away);
        holder.profileStatusTextView.setText(text);
        // Uses the thumbnail only when User.canShow allows it, otherwise an empty URL plus the
        // name.
        String url = (User.canShow(userInfo.getPrivacy_profile(), userInfo.isWhiteListed()) ) ?
                userInfo.getProfileThumbURL() : "";
        imageLoader.displayImage(url, userInfo.name, holder.icon);
        // Called on every bind so a recycled holder gets its header shown or hidden for its new
        // position.
        bindSectionHeader(holder, position, isSectionHeader(position));
    }

    @Override
    public int getItemCount() {
        // Headers live inside rows, so the item count is the total number of rows, e.g. A(2) +
        // B(3) = 5.
        return numberOfCellsBeforeSection(numberOfSections());
    }

    public Object getItem(int index) {
        return getRowItem(getSection(index), getRowInSection(index));
    }

    public Object getRowItem(int section, int row) {
        return userInfoMap.get(getSections().get(section)).get(row);
    }

    protected int getRowInSection(int index) {
        // Subtracts the rows of earlier sections, e.g. position 3 with A(2) before B gives row 1
        // of B.
        return index - numberOfCellsBeforeSection(getSection(index));
    }

    /**
     * Copies the entries into the current map under the lock shared with the filter. Resetting
     * mOriginalMap makes the next filter pass snapshot the new data.
     */
    public void addListItems(final Map<String, ArrayList<UserInfo>> userInfoMap) {
        synchronized (lock) {
            this.userInfoMap.clear();
            this.userInfoMap.putAll(userInfoMap);
            mOriginalMap = null;
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getSections() {
        return new ArrayList<>(userInfoMap.keySet());

    }

    public int numberOfSections() {
        return getSections().size();
    }

    /**
     * Adds each section's row count until the running total passes index; the section that passed
     * it is the answer. With A(2), B(3) and index 3, the totals are 2 and then 5, so it returns 1.
     */
    protected int getSection(int index) {
        int section = 0;
        int numCellsSoFar = 0;

        while (numCellsSoFar <= index && section <= numberOfSections()) {
            numCellsSoFar += numberOfRows(section);
            // move to next section
            section++;
        }
        // return previous section because the current one exceeds the count
        return section - 1;
    }


    public boolean hasSectionHeaderView(int section) {
        // LinkedHashMap allows a null key, so a section gets a header only when its key is
        // non-null.
        return getSections().get(section) != null;
    }


    /**
     * Empty keys use the "others" label, so getFirstCharacterAsCapital only ever sees non-empty
     * keys here.
     */
    protected void bindSectionHeader(BaseRecycleViewHolder holder, int position, boolean displaySectionHeader) {


        if (displaySectionHeader) {
            holder.header.setVisibility(View.VISIBLE);
            int section = getSection(position);
            ArrayList<String> sectionNames = getSections();
            String currTileName = sectionNames.get(section);
            String title = Utility.isEmpty(currTileName) ? context.getResources().getString(R.string.label_others) :
                    SelectPeopleAdapter.getFirstCharacterAsCapital(currTileName);
            holder.header.setText(title);
        } else {
            // findViewById on the header view matches its own id, so this hides the header itself.
            holder.header.findViewById(R.id.header).setVisibility(View.GONE);
        }

    }


    public int getPositionForSection(int sectionIndex) {
        // Takes the index character at sectionIndex as a one-character section key and returns the
        // position of that section's first row, or 0 when no such key exists. With keys A(3 rows),
        // C, the index entry for "C" gives 3.
        String character = String.valueOf(sections.charAt(sectionIndex));
        int sectionColumn = getSections().indexOf(character);
        return (sectionColumn != -1) ? numberOfCellsBeforeSection(sectionColumn) : 0;

    }

    /**
     * Math.min caps the loop at the key count, so passing numberOfSections() sums every row.
     */
    protected int numberOfCellsBeforeSection(int section) {
        int numItems = 0;
        for (int i = 0; i < Math.min(userInfoMap.size(), section); i++) {
            numItems += numberOfRows(i);
        }
        return numItems;
    }

    public int numberOfRows(int section) {
        ArrayList<String> sectionNames = getSections();
        String key = sectionNames.get(section);
        ArrayList<UserInfo> chatList = userInfoMap.get(key);
        return chatList.size();
    }

    @Override
    public Object[] getIndexSectionList() {
        String character[] = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++)
            character[i] = "" + sections.charAt(i);
        return character;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    /**
     * Only true for the first row of a section with a non-null key, and only when sections are
     * switched on through setSection.
     */
    protected boolean isSectionHeader(int index) {
        if (!isSection)
            return false;
        int section = getSection(index);
        if (hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == index) {
            return true;
        }
        return false;
    }

    /**
     * Ids are the positions themselves, so they change whenever the data or the filter changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    /**
     * <p>Keeps, per section, only the entries whose name contains the
     * constraint, ignoring case. An empty constraint restores all entries.</p>
     */
    private class ArrayFilter extends Filter {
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
            // An empty or null constraint returns a copy of the whole snapshot; count counts
            // sections, not rows.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Map<String, ArrayList<UserInfo>> list = new LinkedHashMap<>(original);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                Map<String, ArrayList<UserInfo>> values = original;

                final int count = values.size();
                final Map<String, ArrayList<UserInfo>> newValues = new LinkedHashMap<>(count);

                for (Map.Entry<String, ArrayList<UserInfo>> value : values.entrySet()) {
                    for (UserInfo userInfo : values.get(value.getKey())) {
                        String name = userInfo.getName();
                        // Case is ignored, using the default locale, and empty names never match.
                        // Matching entries go into new per-section lists, and sections with no
                        // match are left out, e.g. {A:[Alice, Adam], B:[Bob]} with "al" gives
                        // {A:[Alice]}.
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
            // Runs on the UI thread; both filtering branches produce a LinkedHashMap, so the cast
            // holds.
            userInfoMap = (LinkedHashMap<String, ArrayList<UserInfo>>) results.values;
            filterListener.onFilterComplete(results.count);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up its widgets once and installs the click listeners once; they read getLayoutPosition
     * at click time, so they follow the holder when it is rebound.
     */
    public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

        private TextView header;
        private TextView profileNameTextView;
        private TextView profileStatusTextView;
        private ImageView icon;
        Button joinButton;

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
            profileNameTextView = (TextView) itemView.findViewById(R.id.profile_name_text_view);
            profileStatusTextView = (TextView) itemView.findViewById(R.id.profile_status_text_view);
            icon = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            joinButton = (Button) this.itemView.findViewById(R.id.joinButton);
            onProfileIconClickEvent(icon);
            onItemClickEvent(itemView);
        }


        private void onProfileIconClickEvent(final View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so it can be set or cleared after
                    // holders exist.
                    if (itemClickListener != null) {
                        itemClickListener.onOtherViewClick(view, getLayoutPosition());
                    }
                }
            });
        }

        private void onItemClickEvent(final View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongPress(view, getLayoutPosition());
                        // The long press is consumed only when a listener exists; otherwise it is
                        // passed on.
                        return true;
                    }
                    return false;
                }
            });
        }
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
                // Posted to the main looper so the toast, the refresh and listener.onJoined run on
                // the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showMessage(context, R.string.you_join_public_group_successfully);
                        notifyDataSetChanged();
                        if(listener != null) {
                            listener.onJoined(group);
                        }
                    }
                });

            }

            @Override
            public void onRequestFailed(GroupManager.GroupOperations operation) {
                // Shown directly inside the callback, on whatever thread GroupManager delivers it.
                Utility.showMessage(context, R.string.error_msg_failed_to_join_public_group);
            }
        });
    }



}

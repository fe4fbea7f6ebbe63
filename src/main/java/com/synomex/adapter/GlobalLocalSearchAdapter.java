/*
 * Shows a searchable RecyclerView list of contacts (UserInfo) and message hits (Message), kept in
 * sections of a key-ordered map. Each adapter position is turned into a section index and a row
 * within it by walking the sections' row counts in key order. addListItems replaces the data.
 * ArrayFilter copies the unfiltered map once, then builds a map that keeps only the matching rows.
 * publishResults swaps that map in, so every position lookup then runs against the filtered data.
 * The lowercased query is stored so that matching text can be highlighted at bind time.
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
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlobalLocalSearchAdapter extends RecyclerView.Adapter<GlobalLocalSearchAdapter.BaseRecycleViewHolder> implements Filterable, SectionAdapter.SectionIndexer {

  public static final String TAG = SelectPeopleAdapterRecyclerView.class.getSimpleName();
  private RecyclerItemClickListener.OnItemClickListener itemClickListener;
  private Context context;
  /**
   * When false, isSectionHeader always returns false, so no row shows a section header.
   */
  private boolean isSection;

  public RecyclerItemClickListener.OnItemClickListener getItemClickListener() {
    return itemClickListener;
  }

  public void setItemClickListener(RecyclerItemClickListener.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * publishResults calls this listener with no null check, so it must be set before the filter is
   * first run.
   */
  private Filter.FilterListener filterListener;
  public void setFilterListener(Filter.FilterListener filterListener) {
    this.filterListener = filterListener;
  }

  public boolean isSection() {
    return isSection;
  }

  public void setSection(boolean section) {
    this.isSection = section;
  }

  private AsyncImageLoader imageLoader;
  /**
   * Maps each section key to that section's rows, in insertion order; this order fixes both the
   * section order and the position of every row, and publishResults replaces this map with the
   * filter result.
   */
  Map<String, ArrayList<Object>> userInfoMap = null;
  public static String sections = SectionAdapter.sections;

  /**
   * Guards the copy of the unfiltered map that addListItems resets and the filter thread reads.
   */
  private final Object lock = new Object();

  private Filter mFilter;
  /**
   * The unfiltered data used as the filter's source; null means no snapshot exists yet, and the
   * next filter run takes one from userInfoMap.
   */
  private Map<String, ArrayList<Object>> mOriginalMap = null;
  /**
   * Written by performFiltering in lowercase and read at bind time to pick the text to highlight;
   * it is empty when there is no query.
   */
  private String searchedText = "";

  public GlobalLocalSearchAdapter(Context context) {
    this.context = context;
    userInfoMap = new LinkedHashMap<>();
    imageLoader = new AsyncImageLoader(context);
  }

  @Override
  public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_global_local_search, parent, false);
    return new BaseRecycleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
    // The item may be a UserInfo (a contact row with an avatar) or a Message (a message hit with
    // no avatar).
    final Object object = getItem(position);

    if (object instanceof UserInfo) {
      UserInfo userInfo = (UserInfo) object;
      String name = Utility.getValidString(userInfo.name).toString();
      holder.profileNameTextView.setText(name);
      // Groups, and users whose last-seen privacy flag is active, show their last-seen time; every
      // other user shows the away label.
      String statusText = userInfo.isLastSeenPrivacyActive() || userInfo.isGroup() ? userInfo.getLastSeenTime(context) :
          Utility.getResString(R.string.label_away);
      holder.profileStatusTextView.setText(statusText);
      imageLoader.displayImage(userInfo.getProfileThumbURL(), userInfo.name, holder.icon);
      holder.icon.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(searchedText))
        Utility.highlitTextColor(searchedText, name, holder.profileNameTextView);
    } else if (object instanceof Message) {
      Message message = (Message) object;
      String message_text = Utility.getValidString(message.getMessageText().getMsgData()).toString();
      // For a group message the title comes from the group's info looked up by target; otherwise
      // it is the sender's display name.
      String contact_name= message.isGroup() ? Group.getGroupInfo(message.getTarget()).name :
          Utility.getValidString(message.getDisplayName()).toString();

      holder.profileNameTextView.setText(contact_name);
      holder.profileStatusTextView.setText(message_text);
      holder.icon.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(searchedText))
        Utility.highlitTextColor(searchedText, message_text, holder.profileStatusTextView);
    }

    // Holders are reused, so the header must be set to shown or hidden on every bind, or a
    // recycled row could keep a stale header.
    bindSectionHeader(holder, position, isSectionHeader(position));
  }

  @Override
  public int getItemCount() {
    // Summing the rows of every section gives the total, for example 2 + 3 = 5 for two sections.
    return numberOfCellsBeforeSection(numberOfSections());
  }

  public Object getItem(int position) {
    int section = getSection(position);

    // With sections A (2 rows) and B (3 rows), position 3 gives section 1 and row 3 - 2 = 1, the
    // second row of B.
    int row = getRowInSection(position);

    return getRowItem(section, row);
  }

  public Object getRowItem(int section, int row) {

    Object result;

    // The section index is resolved through the map's key order, so the index and the key stay in
    // step only while the map is unchanged.
    String key = getSections().get(section);

    ArrayList<Object> sectionUsers = userInfoMap.get(key);

    result = sectionUsers.get(row);

    return result;
  }

  protected int getRowInSection(int position) {
    int section = getSection(position);
    return position - numberOfCellsBeforeSection(section);
  }

  public void addListItems(Map<String, ArrayList<Object>> userInfoMapLocal) {
    synchronized (lock) {
      // The incoming entries are copied into the existing map, and the snapshot is cleared so that
      // the next filter run copies this new data instead of the old.
      userInfoMap.clear();
      userInfoMap.putAll(userInfoMapLocal);
      mOriginalMap = null;
    }
    // The notify call is made after the lock is released, so the UI refresh does not hold the
    // lock.
    notifyDataSetChanged();
  }

  /*
   * SectionAdapter delegate methods
   */

  @Override
  public ArrayList<String> getSections() {
    // A new list is built on each call, so every section lookup costs a copy of the key set.
    return new ArrayList<>(userInfoMap.keySet());
  }

  public int numberOfSections() {
    return getSections().size();
  }

  protected int getSection(int position) {
    int c = 0;
    // Running totals of row counts are compared with the position. For A (2 rows) and B (3 rows)
    // at position 3: c becomes 2, then 5, and 5 > 3 returns 1. Empty sections are skipped, because
    // their count adds nothing. Position must be below getItemCount().
    for (int i = 0; i <= numberOfSections(); i++) {
      if (c > position) {
        return i - 1;
      }
      c += numberOfRows(i);
    }

    // Reached only when the loop ends without a total passing the position.
    return numberOfSections() - 1;
  }

  public boolean hasSectionHeaderView(int section) {
    // A header is possible for any section whose key is not null.
    return getSections().get(section) != null;
  }

  protected void bindSectionHeader(final BaseRecycleViewHolder baseViewHolder, final int position,
                                   boolean displaySectionHeader) {
    if (displaySectionHeader) {
      baseViewHolder.header.setVisibility(View.VISIBLE);
      String h_title = getSections().get(getSection(position));
      // An empty key is shown as the "others" label; any other key is shown by its first character
      // in capitals.
      baseViewHolder.header.setText(Utility.isEmpty(h_title) ?
          context.getResources().getString(R.string.label_others) :
          SelectPeopleAdapter.getFirstCharacterAsCapital(getSections().get(getSection(position))));
    } else {
      baseViewHolder.header.findViewById(R.id.header).setVisibility(View.GONE);
    }
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // sectionIndex indexes the shared letters string. That letter is looked up as a section key,
    // and the list jumps to position 0 if no section has it.
    String letter = String.valueOf(sections.charAt(sectionIndex));
    int section = getSections().indexOf(letter);
    if (section == -1) {
      return 0;
    }
    return numberOfCellsBeforeSection(section);
  }

  /*
   * Helper methods
   */

  protected int numberOfCellsBeforeSection(int section) {
    int c = 0;
    // The count is capped at the number of sections, so passing numberOfSections() sums every
    // section.
    int max = Math.min(userInfoMap.size(), section);
    for (int i = 0; i < max; i++) {
      c += numberOfRows(i);
    }

    return c;
  }

  public int numberOfRows(int section) {
    String key = getSections().get(section);
    ArrayList<Object> sectionUsers = userInfoMap.get(key);
    return sectionUsers.size();
  }

  @Override
  public Object[] getIndexSectionList() {
    String[] letters = new String[sections.length()];
    // Each character of the shared letters string becomes one index entry.
    for (int i = 0; i < sections.length(); i++) {
      letters[i] = "" + sections.charAt(i);
    }
    return letters;
  }

  protected boolean isSectionHeader(int position) {
    if (isSection) {
      int section = getSection(position);
      // A header goes only on a section's first row, where the position equals the number of rows
      // before that section.
      return hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == position;
    }
    return false;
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

  @Override
  public long getItemId(int position) {
    // Ids follow the position, so the same id can refer to a different item after the data
    // changes.
    return position;
  }

  /**
   * <p>Keeps only the users whose name, and the messages whose text,
   * contains the supplied query (case-insensitive), grouped by section.</p>
   */
  private class ArrayFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
      FilterResults results = new FilterResults();
      // The query is kept for highlighting before any matching is done; a null query clears it.
      searchedText = prefix == null ? "" : prefix.toString().toLowerCase();
      Map<String, ArrayList<Object>> snapshot;
      synchronized (lock) {
        // The snapshot is taken only once, so later queries still filter the full data rather than
        // the previous result.
        if (mOriginalMap == null) {
          mOriginalMap = new LinkedHashMap(userInfoMap);
        }
        snapshot = mOriginalMap;
      }
      // An empty query returns a copy of the whole snapshot, which restores the unfiltered list.
      if (prefix == null || prefix.length() == 0) {
        synchronized (lock) {
          Map<String, ArrayList<Object>> items = new LinkedHashMap<>(snapshot);
          results.values = items;
          results.count = items.size();
        }
      } else {
        String prefixString = prefix.toString().toLowerCase();
        prefix = prefixString;
        Map<String, ArrayList<Object>> values = snapshot;
        int count = values.size();
        Map<String, ArrayList<Object>> newValues = new LinkedHashMap<>(count);
        // Each section keeps only its matching rows, in their original order; a section with no
        // match is left out of the result entirely.
        for (String group : values.keySet()) {

          ArrayList<Object> users = values.get(group);
          for (Object object : users) {
            if (object instanceof UserInfo) {
              UserInfo userInfo = (UserInfo) object;
              if (!TextUtils.isEmpty(userInfo.getName())) {
                // A contact matches when its name contains the query anywhere, ignoring case, so
                // "an" matches "Anna" and "Dan".
                if (userInfo.getName().toLowerCase().contains(prefixString)) {
                  if (newValues.containsKey(group)) {
                    newValues.get(group).add(userInfo);
                  } else {
                    ArrayList<Object> list = new ArrayList<>();
                    list.add(userInfo);
                    newValues.put(group, list);
                  }
                }
              }
            }

            if (object instanceof Message) {
              Message message = (Message) object;
              // A message matches on its message text, using the same case-insensitive substring
              // test.
              String text = Utility.getValidString(message.getMessageText().getMsgData()).toString();
              if (!TextUtils.isEmpty(text)) {
                if (text.toLowerCase().contains(prefixString)) {
                  if (newValues.containsKey(group)) {
                    newValues.get(group).add(message);
                  } else {
                    ArrayList<Object> list = new ArrayList<>();
                    list.add(message);
                    newValues.put(group, list);
                  }
                }
              }
            }
          }
        }
        results.values = newValues;
        // The count is the number of sections kept, not the number of rows, and the same value is
        // passed on to the filter listener.
        results.count = newValues.size();
      }
      return results;
    }

    @Override
    protected void publishResults(CharSequence prefix, FilterResults results) {
      //noinspection unchecked
      userInfoMap = (LinkedHashMap<String, ArrayList<Object>>) results.values;
      // The listener gets the section count just after the filtered map has replaced the live
      // data.
      filterListener.onFilterComplete(results.count);
      if (results.count > 0) {
        notifyDataSetChanged();
      } else {
        notifyDataSetChanged();
      }
    }
  }

  public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

    private TextView header, profileNameTextView, profileStatusTextView;
    private ImageView icon;

    public BaseRecycleViewHolder(View itemView) {
      super(itemView);
      header = (TextView) itemView.findViewById(R.id.header);
      profileNameTextView = (TextView) itemView.findViewById(R.id.profile_name_text_view);
      profileStatusTextView = (TextView) itemView.findViewById(R.id.profile_status_text_view);
      icon = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
      // The icon gets its own click handler, so a tap on the avatar reports onOtherViewClick
      // instead of onItemClick.
      onProfileIconClickEvent(icon);
      onItemClickEvent(itemView);
    }

    private void onProfileIconClickEvent(final View itemView) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read at click time, so it is the row's current layout position rather
          // than the one it was created at.
          if (itemClickListener != null)
            itemClickListener.onOtherViewClick(itemView, getLayoutPosition());
        }
      });
    }

    private void onItemClickEvent(final View itemView) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (itemClickListener != null)
            itemClickListener.onItemClick(itemView, getLayoutPosition());
        }
      });

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // A long press is consumed only when a listener is set; otherwise it is passed on.
          if (itemClickListener != null) {
            itemClickListener.onItemLongPress(itemView, getLayoutPosition());
            return true;
          }
          return false;
        }
      });
    }
  }

}

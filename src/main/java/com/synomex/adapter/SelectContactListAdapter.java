/*
 * Shows contacts as a sectioned list whose section titles are the keys of userInfoMap, each
 * holding UserInfo rows, and filters them by name. addListItems replaces the data and drops
 * mOriginalMap; the next filter run snapshots userInfoMap and every run searches that snapshot.
 * publishResults installs the result map and reports its section count to the FilterListener. lock
 * guards the data maps between addListItems on the UI thread and the filter's worker thread.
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
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectContactListAdapter extends SectionAdapter implements Filterable {

	/**
	 * Snapshot taken by the first filter run after addListItems; null means the next run must take
	 * a new one.
	 */
	Map<String, ArrayList<UserInfo>> mOriginalMap;
	private final Object lock = new Object();
	private Filter mFilter;
	Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<String, ArrayList<UserInfo>>();
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * publishResults calls this without a null check, so setFilterListener must be called before
	 * any filtering.
	 */
	private Filter.FilterListener filterListener;

	public void setFilterListener(Filter.FilterListener l) {
		this.filterListener = l;
	}

	public SelectContactListAdapter(Context context) {
		mContext = context;
		asyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int numberOfSections() {
		return getSections().size();
	}

	@Override
	public int numberOfRows(int sectionIndex) {
		String sectionTitle = getSections().get(sectionIndex);
		return userInfoMap.get(sectionTitle).size();
	}

	@Override
	public View getRowView(int sectionIndex, int rowIndex, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowItem = null;

		if (convertView == null) {
			rowItem = inflater.inflate(R.layout.favourite_item_layout, parent, false);
		} else {
			rowItem = convertView;
		}

		TextView userNameTextView = (TextView) rowItem.findViewById(R.id.profile_name_text_view);
		TextView statusTextView = (TextView) rowItem.findViewById(R.id.profile_status_text_view);
		ImageView statusImgThumb = (ImageView) rowItem.findViewById(R.id.profile_pic_img_view);

		// Each row item is cast to UserInfo, so the maps may only hold UserInfo rows.
		UserInfo profileInfo = (UserInfo) getItem(rowIndex);

		userNameTextView.setText(Utility.getValidString(profileInfo.name));
		statusTextView.setText(Utility.getValidString(profileInfo.status));

		asyncImageLoader.displayImage(profileInfo.getProfileThumbURL(), profileInfo.name, statusImgThumb);

		return rowItem;
	}

	@Override
	public Object getRowItem(int sectionIndex, int rowIndex) {

		String key = getSections().get(sectionIndex);
		ArrayList<UserInfo> itemList = this.userInfoMap.get(key);
		return itemList.get(rowIndex);
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return getSections().get(section) != null;
	}

	public ArrayList<String> getSections() {
		ArrayList<String> sections = new ArrayList<String>();
		for (Object obj : userInfoMap.keySet()) {
			sections.add((String) obj);
		}
		return sections;
	}

	@Override
	public View getSectionHeaderView(int section, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.favourite_section_layout, parent, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.section_text);
		// Color and casing are set on every bind, so a recycled header looks the same whatever it
		// showed before.
		textView.setBackgroundColor(mContext.getResources().getColor(R.color.likes_section_bg));
		textView.setAllCaps(false);
		String label = getSections().get(section);
		// An empty key shows the label_others string; others get a capital first letter, e.g.
		// "friends" becomes "Friends".
		label = Utility.isEmpty(label) ? mContext.getResources().getString(R.string.label_others) : getFirstCharacterAsCapital(label);
		textView.setText(label);
		return view;
	}

	private String getFirstCharacterAsCapital(String stringToCapitalize) {
		StringBuilder stringBuilder = new StringBuilder(stringToCapitalize);
		stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
		return stringBuilder.toString();
	}

	public void addListItems(Map<String, ArrayList<UserInfo>> listItemsMap) {
		synchronized (lock) {
			userInfoMap.clear();
			userInfoMap.putAll(listItemsMap);
			// Clearing the snapshot inside the lock makes the next filter run take the new data
			// instead of the old.
			mOriginalMap = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {

		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			Map<String, ArrayList<UserInfo>> originalMap;
			// Creating and reading the snapshot under lock keeps addListItems from swapping it
			// midway.
			synchronized (lock) {
				if (mOriginalMap == null) {
					mOriginalMap = new LinkedHashMap<String, ArrayList<UserInfo>>(userInfoMap);
				}
				originalMap = mOriginalMap;
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					// An empty prefix returns a copy, so the displayed map and the snapshot are
					// never the same object.
					Map<String, ArrayList<UserInfo>> tmpMap = new LinkedHashMap<String, ArrayList<UserInfo>>(originalMap);
					results.values = tmpMap;
					results.count = tmpMap.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				final Map<String, ArrayList<UserInfo>> sourceMap = originalMap;

				final Map<String, ArrayList<UserInfo>> filteredMap = new LinkedHashMap<String, ArrayList<UserInfo>>(sourceMap.size());

				// Every section is searched; users with an empty name are skipped and matching is
				// by substring ignoring case, e.g. "an" keeps "Anna" and "Dan". Sections and users
				// keep their order, and a section with no match is left out.
				for (Map.Entry<String, ArrayList<UserInfo>> entry : sourceMap.entrySet()) {

					for (UserInfo userInfo : sourceMap.get(entry.getKey())) {
						if (TextUtils.isEmpty(userInfo.getName())) {
							continue;
						}

						if (userInfo.getName().toLowerCase().contains(prefixString)) {
							if (filteredMap.containsKey(entry.getKey())) {
								filteredMap.get(entry.getKey()).add(userInfo);
							} else {
								ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
								userList.add(userInfo);
								filteredMap.put(entry.getKey(), userList);
							}
						}
					}
				}
				results.values = filteredMap;
				// count is the number of sections with a match, not the number of users.
				results.count = filteredMap.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// The result replaces userInfoMap even when it is empty, and the listener then
			// receives the section count.
			userInfoMap = (LinkedHashMap<String, ArrayList<UserInfo>>) results.values;

			filterListener.onFilterComplete(results.count);

			// An empty result also marks the data invalid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			}
		}
	}

}

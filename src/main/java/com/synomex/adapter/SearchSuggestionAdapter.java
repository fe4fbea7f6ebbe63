/*
 * Backs a sectioned suggestion list: section titles are the keys of searchSuggestionMap in
 * insertion order, and each key's list holds that section's rows, which may be users, groups,
 * search history or operator items. addListItems loads the map; the filter snapshots it into
 * mOriginalMap on its first run and searches only the section picked from the operator in the
 * typed text, capping how many of some item kinds it returns. publishResults installs the filtered
 * map, and addListItems keeps mOriginalMap current once a filter has run. lock guards mOriginalMap
 * between the UI thread and the filter's worker thread.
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
import com.synomex.model.HasOperatorModel;
import com.synomex.model.SearchHistory;
import com.synomex.model.UserInfo;
import com.synomex.service.SearchManager;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchSuggestionAdapter extends SectionAdapter implements Filterable {

	/**
	 * Null until the first filter run; from then on it is the full data set every filter works
	 * from.
	 */
	public Map<String, ArrayList<Object>> mOriginalMap;
	private final Object lock = new Object();
	private Filter mFilter;
	/**
	 * Keys become section titles in insertion order; publishResults may replace this map with
	 * another object.
	 */
	public Map<String, ArrayList<Object>> searchSuggestionMap = new LinkedHashMap<String, ArrayList<Object>>();
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;

	public SearchSuggestionAdapter(Context context) {
		mContext = context;
		asyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int numberOfSections() {
		return getSections().size();
	}

	@Override
	public int numberOfRows(int sectionIndex) {
		// getSections rebuilds the key list on every call, so this lookup follows the map's
		// current order.
		String sectionTitle = getSections().get(sectionIndex);
		return searchSuggestionMap.get(sectionTitle).size();
	}

	@Override
	public View getRowView(int sectionIndex, int rowIndex, View convertView, ViewGroup parent) {
		Object obj = getItem(rowIndex);
		View rowItem = null;
		if (convertView == null) {
			rowItem = LayoutInflater.from(mContext).inflate(R.layout.history_search_item_layout, parent, false);
		} else {
			rowItem = convertView;
		}
		TextView headerTextView = (TextView) rowItem.findViewById(R.id.rd_header_text);
		ImageView leftImageView = (ImageView) rowItem.findViewById(R.id.rd_left_icon);
		ImageView deleteImageView = (ImageView) rowItem.findViewById(R.id.rd_right_icon);

		String textToShow = "";

		// Each branch sets the delete icon's visibility, because a recycled row may still show its
		// previous item's state; user and group rows load a thumbnail, history and operator rows
		// use the history icon.
		if (obj instanceof UserInfo) {
			UserInfo _userInfo = (UserInfo) obj;
			textToShow = _userInfo.getName();
			asyncImageLoader.displayImage(_userInfo.getProfileThumbURL(), _userInfo.name, leftImageView);
			deleteImageView.setVisibility(View.GONE);
		} else if (obj instanceof SearchHistory) {
			SearchHistory history = (SearchHistory) obj;
			textToShow = history.getSearchText();
			leftImageView.setImageResource(R.drawable.ic_history_black_24dp);
			deleteImageView.setVisibility(View.VISIBLE);
		} else if (obj instanceof Group) {
			Group _group = (Group) obj;
			textToShow = _group.name;
			asyncImageLoader.displayImage(_group.groupProfileThumbURL, _group.name, leftImageView);
			deleteImageView.setVisibility(View.GONE);
		} else if (obj instanceof HasOperatorModel) {
			textToShow = ((HasOperatorModel) obj).getHasText();
			leftImageView.setImageResource(R.drawable.ic_history_black_24dp);
			deleteImageView.setVisibility(View.VISIBLE);
		} else {
			// Any other item shows both icons and an empty label.
			deleteImageView.setVisibility(View.VISIBLE);
			leftImageView.setVisibility(View.VISIBLE);
		}
		// Null or empty text becomes "", so a recycled row never keeps its old label.
		headerTextView.setText(!TextUtils.isEmpty(textToShow) ? textToShow : "");

		return rowItem;
	}

	@Override
	public Object getRowItem(int sectionIndex, int rowIndex) {

		String key = getSections().get(sectionIndex);
		ArrayList<Object> itemList = this.searchSuggestionMap.get(key);
		return itemList.get(rowIndex);
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return getSections().get(section) != null;
	}

	/**
	 * Builds a fresh key list on each call, so section indices always follow the map's insertion
	 * order.
	 */
	public ArrayList<String> getSections() {
		ArrayList<String> sections = new ArrayList<String>();
		for (Object obj : searchSuggestionMap.keySet()) {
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
		textView.setAllCaps(false);
		String label = getSections().get(section);
		// Empty labels show blank; others get a capital first letter, e.g. "contacts" becomes
		// "Contacts".
		label = Utility.isEmpty(label) ? "" : getFirstCharacterAsCapital(label);
		textView.setText(label);
		return view;
	}

	/**
	 * Needs a non-empty string, since charAt(0) throws on ""; callers check with Utility.isEmpty
	 * first.
	 */
	private String getFirstCharacterAsCapital(String stringToCapitalize) {
		StringBuilder stringBuilder = new StringBuilder(stringToCapitalize);
		stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
		return stringBuilder.toString();
	}

	/**
	 * Once a filter has run, mOriginalMap is replaced with these items, so later filters work
	 * from them.
	 */
	public void addListItems(Map<String, ArrayList<Object>> listItemsMap) {
		synchronized (lock) {
			if (mOriginalMap != null) {
				mOriginalMap = new LinkedHashMap<String, ArrayList<Object>>(listItemsMap);
			}
		}
		// The displayed map is cleared and refilled in place rather than replaced.
		searchSuggestionMap.clear();
		searchSuggestionMap.putAll(listItemsMap);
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

			// The first run snapshots the displayed map and later runs reuse it, so filtering
			// never works from an already-narrowed map.
			if (mOriginalMap == null) {
				synchronized (lock) {
					mOriginalMap = new LinkedHashMap<String, ArrayList<Object>>(searchSuggestionMap);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					// Returns a copy, so addListItems clearing the displayed map cannot also empty
					// mOriginalMap; count is the number of sections, not rows.
					Map<String, ArrayList<Object>> tmpMap = new LinkedHashMap<String, ArrayList<Object>>(mOriginalMap);
					results.values = tmpMap;
					results.count = tmpMap.size();
				}
				return results;
			}

			// Both the text to match and the section key come from SearchManager parsing the
			// prefix, and only that one section is searched.
			String keywordString = SearchManager.getUserNameFromSearch(Utility.getValidString(prefix.toString()).toString().toLowerCase());

			String prefixString = prefix.toString().toLowerCase();

			final Map<String, ArrayList<Object>> sourceMap = mOriginalMap;

			final Map<String, ArrayList<Object>> filteredMap = new LinkedHashMap<String, ArrayList<Object>>(sourceMap.size());

			String key = SearchManager.getOperatorFromString(prefixString);
			ArrayList<Object> searchArray = new ArrayList<>(sourceMap.get(key));

			// The first match opens the section; later matches join while it holds fewer than five
			// items, and users, groups and operator items join always. The first match of any
			// other kind that finds five items already there ends the loop, so history entries
			// stop at five and any users after them are skipped.
			for (Object obj : searchArray) {
				String valueText = SearchManager.getStringFromObject(obj);
				if (!valueText.toLowerCase().contains(keywordString)) {
					continue;
				}
				if (!filteredMap.containsKey(key)) {
					ArrayList<Object> objectListForName = new ArrayList<>();
					objectListForName.add(obj);
					filteredMap.put(key, objectListForName);
				} else if (filteredMap.get(key).size() < 5 || obj instanceof UserInfo || obj instanceof Group || obj instanceof HasOperatorModel) {
					filteredMap.get(key).add(obj);
				} else {
					break;
				}
			}
			// count is 0 or 1, because only one section key is ever filled.
			results.values = filteredMap;
			results.count = filteredMap.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A non-empty result replaces the map object; an empty one clears the current map in
			// place and also marks the data invalid.
			if (results.count > 0) {
				searchSuggestionMap = (LinkedHashMap<String, ArrayList<Object>>) results.values;
				notifyDataSetChanged();
			} else {
				searchSuggestionMap.clear();
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			}
		}
	}

}

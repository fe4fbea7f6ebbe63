/*
 * Records a search term with a score text in local storage and orders entries by that score.
 * addOrUpdateHistoryItem keeps one stored row per search text by updating the match or inserting a
 * new one.
 */
package com.synomex.model;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.dao.SearchHistoryDAO;
import com.synomex.utils.LogUtility;

import java.io.Serializable;

public class SearchHistory implements Comparable<SearchHistory>,Serializable {
	/**
	 * -1 means not yet stored; save then inserts and keeps the returned id.
	 */
	long _id = -1;
	String searchText;
	String searchKeyScore;

	public SearchHistory() {
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSearchKeyScore() {
		return searchKeyScore;
	}

	public void setSearchKeyScore(String searchKeyScore) {
		this.searchKeyScore = searchKeyScore;
	}

	public void save(Context context) {
		try {
			SearchHistoryDAO searchHistoryDAO = new SearchHistoryDAO(context,
					this);
			if (_id == -1) {
				_id = searchHistoryDAO.save();
			} else {
				searchHistoryDAO.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(UserFieldTag.class.getSimpleName(), e);
		}
	}

	/**
	 * Copies this entry's text and score onto the stored row with the same text, or onto a fresh
	 * entry with _id -1 that save inserts; this object's own _id is not changed.
	 */
	public void addOrUpdateHistoryItem(Context context) {
		SearchHistoryDAO searchHistoryDAO = new SearchHistoryDAO(context);

		SearchHistory storeSearchHistory = searchHistoryDAO
				.getStoredSearchkey(context, searchText);

		if (storeSearchHistory == null) {
			storeSearchHistory = new SearchHistory();
		}

		storeSearchHistory.setSearchText(searchText);
		storeSearchHistory.setSearchKeyScore(searchKeyScore);
		storeSearchHistory.save(context);
	}

	@Override
	public int compareTo(SearchHistory another) {
		int result = 0;
		// Higher score sorts first
		if (!TextUtils.isEmpty(searchKeyScore)
				&& !TextUtils.isEmpty(another.searchKeyScore)) {
			// Scores compare as strings, not numbers, so "9" sorts ahead of "10" because '9' is
			// greater than '1'.
			result = (another.searchKeyScore).compareTo(searchKeyScore);
		} else {
			// An entry with a null or empty score sorts before one with a score; two such entries are equal.
			result = (TextUtils.isEmpty(another.searchKeyScore) ? 1 : 0)
					- (TextUtils.isEmpty(searchKeyScore) ? 1 : 0);
		}
		return result;
	}

}

/*
 * Shows search results as a list whose rows are ItemView widgets chosen by each result's type
 * string, and can narrow that list by type. Items arrive through addOject, addAllObject or
 * addAllObjects into objArray, which alone backs getCount, getItem and getView. getItemViewType
 * maps the type string to one of four view types, so a recycled row is only reused for a result of
 * the same kind. getFilter snapshots objArray into an ArrayFilter, and its publishResults swaps
 * objArray for the filtered copy; addJSONObject refreshes resultArray and notifies without
 * changing the rows.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.synomex.model.SearchResult;
import com.synomex.utils.Utility;
import com.synomex.widgets.ChatMediaView;
import com.synomex.widgets.ChatMessageView;
import com.synomex.widgets.ContactView;
import com.synomex.widgets.GroupView;
import com.synomex.widgets.ItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter implements Filterable {
	private Filter mFilter;
	/**
	 * Backing list for every position; publishResults assigns a new list here, so a reference
	 * taken before filtering no longer tracks the adapter.
	 */
	private ArrayList<Object> objArray;
	/**
	 * Holds the "result" array from the last addJSONObject call; getCount and getView read
	 * objArray, not this array.
	 */
	private JSONArray resultArray;
	private Context mContext;

	/**
	 * The four ids must stay within 0..3, because getViewTypeCount reports 4 and the list keeps
	 * recycled views per id.
	 */
	private static final int TYPE_CONTACTS = 0;
	private static final int TYPE_GROUPS = 1;
	private static final int TYPE_CHAT_MESSAGE_ARCHIVE = 2;
	private static final int TYPE_FILES = 3;

	/**
	 * Stored as the row's tag so a recycled row is rebound without another lookup; the cast
	 * assumes every wrapped view is an ItemView.
	 */
	public static class SearchViewHolder {
		public ItemView itemView;

		public SearchViewHolder(View view) {
			itemView = (ItemView) view;
		}
	}

	public SearchResultAdapter(Context ctx) {
		super();
		mContext = ctx;
		resultArray = new JSONArray();
		objArray = new ArrayList<Object>();
	}

	@Override
	public int getCount() {
		return objArray.size();
	}

	@Override
	public Object getItem(int position) {
		return objArray.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Each item must be a SearchResult, since it is cast here; the type matches ignoring case,
		// e.g. "GROUPS" gives TYPE_GROUPS, and any other string gives IGNORE_ITEM_VIEW_TYPE.
		SearchResult item = (SearchResult) getItem(position);

		if (item.getType()
				.equalsIgnoreCase("Contacts")) {
			return TYPE_CONTACTS;
		} else if (item.getType().equalsIgnoreCase(
				"Groups")) {
			return TYPE_GROUPS;
		} else if (item.getType().equalsIgnoreCase(
				"chatmessages")) {
			return TYPE_CHAT_MESSAGE_ARCHIVE;
		} else if (item.getType().equalsIgnoreCase(
				"files")) {
			return TYPE_FILES;
		}

		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = view;
		SearchViewHolder holder;

		// A row is built only when there is no view to recycle; the type picks the ItemView
		// subclass and the holder becomes its tag.
		if (v == null) {
			int type = getItemViewType(i);
			v = createView(type);
			// An unknown type yields no ItemView, so a bare View is returned with nothing bound
			// and no holder tag.
			if (v == null) {
				return new View(mContext);
			}

			holder = new SearchViewHolder(v);
			v.setTag(holder);
		} else {
			// A recycled view carries the holder set above, and the list only passes back views of
			// the same view type.
			holder = (SearchViewHolder) v.getTag();
		}

		// Binding runs for new and recycled rows alike, so a reused view always shows the item at
		// this position.
		bindView(holder.itemView, i);

		return v;
	}

	/**
	 * Resolves the view from a SearchResult's own type string; a null object throws at once.
	 */
	private ItemView createView(Object obj) {
		if (obj == null)
			throw new NullPointerException("obj == null");

		SearchResult searchResult = (SearchResult) obj;
		return createView(searchResult.getType());
	}

	/**
	 * Same mapping as getItemViewType but from the raw string; an unmatched string returns null.
	 */
	private ItemView createView(String type) {

		if (type == null)
			throw new NullPointerException("type == null");

		ItemView v = null;

		if (type.equalsIgnoreCase("Contacts")) {
			v = new ContactView(mContext);
		} else if (type.equalsIgnoreCase("Groups")) {
			v = new GroupView(mContext);
		} else if (type.equalsIgnoreCase("chatmessages")) {
			v = new ChatMessageView(mContext);
		} else if (type.equalsIgnoreCase("files")) {
			v = new ChatMediaView(mContext);
		}

		return v;
	}

	/**
	 * Builds the ItemView for an id from getItemViewType; any id outside 0..3, such as
	 * IGNORE_ITEM_VIEW_TYPE, returns null.
	 */
	private ItemView createView(int type) {
		ItemView v = null;

		switch (type) {
		case TYPE_CONTACTS:
			v = new ContactView(mContext);
			break;

		case TYPE_GROUPS:
			v = new GroupView(mContext);
			break;

		case TYPE_CHAT_MESSAGE_ARCHIVE:
			v = new ChatMessageView(mContext);
			break;

		case TYPE_FILES:
			v = new ChatMediaView(mContext);
			break;

		default:
			break;
		}

		return v;
	}

	/**
	 * Passes the raw item to the view's bindData, so each ItemView subclass decides how to read
	 * it.
	 */
	private void bindView(ItemView itemView, int position) {
		if (itemView == null)
			throw new NullPointerException("itemView == null");

		Object obj = getItem(position);
		itemView.bindData(obj);
	}

	/**
	 * Reads "collection" as a String; on a JSONException the trace is printed and null is
	 * returned.
	 */
	private String getCollection(JSONObject obj) {
		String collection = null;
		try {
			collection = (String) Utility.getJsonObjectValue(obj, "collection");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collection;
	}

	private void parseSearchResultFromJSONObject(JSONObject obj) {
		// Reset first, so a null object or a failed lookup leaves an empty array rather than the
		// previous result.
		resultArray = new JSONArray();
		if (obj == null)
			return;

		try {
			resultArray = (JSONArray) Utility.getJsonObjectValue(obj, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * objArray is untouched, so the row count stays the same after this call.
	 */
	public void addJSONObject(JSONObject obj) {
		parseSearchResultFromJSONObject(obj);
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	/**
	 * Appends one item without resetting mFilter, then notifies the list.
	 */
	public void addOject(Object obj){
		objArray.add(obj);
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	/**
	 * Replaces the contents in place and drops the filter, so the next getFilter call snapshots
	 * the new items.
	 */
	public void addAllObject(ArrayList<Object> obj) {
		objArray.clear();
		objArray.addAll(obj);
		mFilter = null;
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	/**
	 * Same replacement as addAllObject but with no notification, so the caller must notify before
	 * the list reads the new items.
	 */
	public void addAllObjects(ArrayList<Object> obj){
		objArray.clear();
		objArray.addAll(obj);
		mFilter = null;
	}

	/**
	 * Empties objArray but keeps mFilter, so a later filter still works from its earlier snapshot.
	 */
	public void clearAllObject() {
		objArray.clear();
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	/**
	 * The filter copies objArray on the first call after addAllObject or addAllObjects; items
	 * added later with addOject are not in the filter's source.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter(objArray);
		}
		return mFilter;
	}

	/**
	 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread, so
	 * only publishResults touches objArray.
	 */
	private class ArrayFilter<T> extends Filter {

		private ArrayList<T> sourceObjects = new ArrayList<T>();

		/**
		 * Copies the given list, so the filter's source does not follow later edits to objArray.
		 */
		public ArrayFilter(List<T> sourceObjects) {
			synchronized (this) {
				this.sourceObjects.addAll(sourceObjects);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Lower-casing both sides makes the match case-insensitive: prefix "Gro" becomes "gro"
			// and matches type "Groups" through "groups".
			String prefixString = prefix != null ? prefix.toString().toLowerCase() : null;

			FilterResults results = new FilterResults();

			// An item is kept when its type contains the prefix anywhere, not only at the start,
			// and source order is preserved.
			if (prefixString != null && prefixString.length() > 0) {
				ArrayList<T> filtered = new ArrayList<>();
				for (T t : sourceObjects) {
					SearchResult result = (SearchResult) t;
					if (result.getType().toString().toLowerCase().contains(prefixString)) {
						filtered.add(t);
					}
				}

				results.count = filtered.size();
				results.values = filtered;
			} else {
				// A null or empty prefix returns the source list itself rather than a copy;
				// publishResults copies it before use.
				synchronized (this) {
					results.values = sourceObjects;
					results.count = sourceObjects.size();
				}
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// A copy of the result replaces objArray outright, so later changes to objArray never
			// reach the filter's own source list.
			ArrayList<Object> matchValues = (ArrayList<Object>) filterResults.values;
			objArray = new ArrayList<Object>(matchValues);
			// With no match the list is also told its data is invalid, on top of the empty
			// objArray set above.
			if (filterResults.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			}
		}
	}
}

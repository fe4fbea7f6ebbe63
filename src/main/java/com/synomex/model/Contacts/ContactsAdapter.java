/*
 * Binds each Contact to a recycled row view through a ContactViewHolder kept in the view's tag.
 * Checked state lives in checkedIds, keyed by contact id, not in the views, so a reused row is
 * reset from the set on every bind. Tapping anywhere on the row toggles its checkbox, whose change
 * callback is this adapter's onCheckedChanged.
 */
package com.synomex.model.Contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists contacts as rows with a name, the first email and a checkbox. Checking a box only records
 * which contacts are checked.
 */
public class ContactsAdapter extends ArrayAdapter<Contact>
		implements CompoundButton.OnCheckedChangeListener, Filterable {

	private LayoutInflater inflater;
	private  OnInvitePeopleListener invitePeopleListener;

	public OnInvitePeopleListener getInvitePeopleListener() {
		return this.invitePeopleListener;
	}

	public void setInvitePeopleListener(OnInvitePeopleListener invitePeopleListener) {
		this.invitePeopleListener = invitePeopleListener;
	}

	public interface OnInvitePeopleListener{
		public void onSelectPeople(int pos);
	}
	private Filter mFilter;
	private List<Contact> contacts;
	/**
	 * Holds the checkbox tags, which are contact id strings, of the checked rows; duplicates
	 * collapse and unchecking removes the id.
	 */
	private final Set<Object> checkedIds = new HashSet<Object>();
	public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
		super(context, 0, contacts);
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ContactViewHolder holder;
		if(view == null){
			holder = new ContactViewHolder();
			view = inflater.inflate(R.layout.multi_choice_participation_list_item, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.profile_pic_img_view);
			holder.userName = (TextView) view.findViewById(R.id.profile_name_text_view);
			holder.email = (TextView) view.findViewById(R.id.profile_status_text_view);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			// Registered once per inflated view; later binds reuse this listener.
			holder.checkBox.setOnCheckedChangeListener(this);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					holder.checkBox.toggle();
				}
			});
			view.setTag(holder);
		}else{
			holder = (ContactViewHolder) view.getTag();
		}
		Contact item = getItem(position);
		holder.userName.setText(item.name);
		// The tag must be set before setChecked, because setChecked fires onCheckedChanged, which
		// reads the tag; in the other order a recycled row would add or remove the previous
		// contact's id.
		holder.checkBox.setTag(item.id);
		holder.checkBox.setChecked(checkedIds.contains(item.id));
		if (item.emails.size() > 0 && item.emails.get(0) != null) {
			holder.email.setText(item.emails.get(0).address);
		}
			return view;
	}

	public static class ContactViewHolder {
		TextView userName;
		TextView email;
		CheckBox checkBox;
		ImageView icon;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkedIds.add(buttonView.getTag());
		} else {
			checkedIds.remove(buttonView.getTag());
		}
	}

	/**
	 * Filter that matches items by name, or by phone number when no name is set.
	 *
	 * @param <T> type of the filtered items
	 */
	private class ArrayFilter<T> extends Filter {

		/**
		 * Copy of the list taken at construction; later changes to the passed list are not seen
		 * here.
		 */
		private ArrayList<T> sourceObjects = new ArrayList<T>();

		public ArrayFilter(List<T> objects) {
			synchronized (this) {
				sourceObjects.addAll(objects);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Matching is case-insensitive: both the prefix and the item text are lowercased
			// before a substring test.
			String prefixString = prefix.toString().toLowerCase();

			FilterResults results = new FilterResults();

			if (prefix != null && prefixString.length() > 0) {
				ArrayList<T> newValues = new ArrayList<T>();
				for (T object : sourceObjects) {
					// Compare item in original list if it contains
					// constraints.
					UserInfo userInfo = (UserInfo) object;
					// Each item is treated as a UserInfo; its name is used if set, else its phone
					// number, else an empty string, which no non-empty prefix matches. Example:
					// the prefix an matches the name Dana.
					String str = "";
					if (userInfo.getName() != null) {
						str = userInfo.getName();
					} else if (userInfo.getPhoneNumber() != null) {
						str = userInfo.getPhoneNumber();
					}
					if (str.toString().toLowerCase().contains(prefixString)) {
						newValues.add(object);

					}
					}

				results.count = newValues.size();
				results.values = newValues;
			} else {
				synchronized (this) {
					// add all objects
					results.values = sourceObjects;
					// With an empty prefix the source list itself is returned, not a copy.
					results.count = sourceObjects.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
		}
	}


}

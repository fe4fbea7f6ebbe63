/*
 * Shows the device's contacts as an alphabetically sectioned, searchable checklist during signup
 * and sends the checked contacts to the server as invitations. When the activity is created,
 * contacts are fetched and sorted by lowercase name, grouped into first-letter buckets, and handed
 * to the nested ContactAdapter. The adapter keeps the selection by contact id, filters the buckets
 * from the search box, and reports the checked count back so the fragment can show the invite
 * button. Pressing invite rejects selections containing an existing user's email, fills the shared
 * InvitePeople model, and reports success or failure through IinviteCallback.
 */
package com.synomex.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synomex.R;
import com.synomex.SignupAppCompActivity;
import com.synomex.adapter.SectionAdapter;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Contacts.Contact;
import com.synomex.model.Contacts.ContactFetcher;
import com.synomex.model.InvitePeople;
import com.synomex.model.User;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.service.InvitationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Signup step whose fields hold the fetched contacts, their letter buckets and the view references
 * that the listeners update; the search view reports query changes here.
 */
public class InvitePeopleListFragment extends BaseSignupFragment implements
        SearchView.OnQueryTextListener {

    public static final String TAG = "InvitePeopleListFragment";
    private IndexableListView mContactListView;
    private ContactAdapter contactAdapter;
    private ArrayList<Contact> contactArr;
    /**
     * Insertion-ordered buckets built while walking the sorted contact list; only used as a
     * staging map before being copied into contactTreeMap.
     */
    private Map<String, ArrayList<Contact>> contactMap;
    private LinearLayout btnInvite;
    private TextView txtSelPeopleCount;
    private CheckBox chkSelectAll;
    private TextView txtEmptyView, txtViewSelectAll;
    /**
     * Emails of known users, read in onActivityCreated and checked before sending so that nobody
     * who already has an account is invited.
     */
    private Set<String> userEmailIds;
    private ProgressBar progressBar;
    private IinviteCallback iinviteCallback;
    /**
     * The buckets actually given to the adapter, ordered by the shared name comparator from
     * SelectPeopleFragment.
     */
    private TreeMap<String, ArrayList<Contact>> contactTreeMap;

    public void setIinviteCallback(IinviteCallback iinviteCallback) {
        this.iinviteCallback = iinviteCallback;
    }

    public IinviteCallback getIinviteCallback() {
        return iinviteCallback;
    }

    /**
     * Receives the outcome of the invitation request; the two send outcomes are called only while
     * the fragment is still visible.
     */
    public interface IinviteCallback {
        void invitationSkipped();

        void invitationSentSuccess();

        void invitationSendFailed();


    }

    public static InvitePeopleListFragment newInstance() {
        return new InvitePeopleListFragment();
    }

    /**
     * Collections are created here rather than in onCreate so they exist before any lifecycle
     * callback runs.
     */
    public InvitePeopleListFragment() {
        contactArr = new ArrayList<>();
        contactMap = new LinkedHashMap<>();
        contactTreeMap = new TreeMap<>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
    }

    /**
     * Request model from the arguments, reused for every send; its people list is replaced with
     * the checked contacts just before each request.
     */
    private InvitePeople invitePeople;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fields survive configuration changes; onActivityCreated still runs again
        // afterwards and refetches contacts into a new adapter, which starts with an empty
        // selection.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        loadBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_people_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // for keyboard not jumping up/down.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Changing the soft input mode before the list is laid out keeps the window from resizing
        // when the search keyboard opens.
        super.onViewCreated(view, savedInstanceState);

        mContactListView = (IndexableListView) view.findViewById(R.id.contact_lst);
        mContactListView.setFastScrollEnabled(true);
        mContactListView.setOrientation(orientation);
        btnInvite = (LinearLayout) view.findViewById(R.id.btn_invite);
        txtSelPeopleCount = (TextView) view.findViewById(R.id.sel_people_count);
        chkSelectAll = (CheckBox) view.findViewById(R.id.chk_select_all);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtEmptyView = (TextView) view.findViewById(R.id.txtEmptyElement);
        txtViewSelectAll = (TextView) view.findViewById(R.id.txtViewSelectAll);

        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + "button invite");
                invitePeople();
            }
        });

        chkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtility.saveEventClickInfo(TAG + ", onCheckedChanged(), " + isChecked);
                // Select-all is ignored until the adapter exists and holds rows, so toggling it on
                // an empty list changes no selection.
                if (contactAdapter != null && !contactAdapter.isEmpty())
                    contactAdapter.updateSelectAll(isChecked);

            }
        });

        // The invite button stays hidden until the adapter reports at least one checked contact.
        showInviteButton(false);

    }

    /**
     * Hides the select-all checkbox and label when the adapter has no rows and wires the
     * placeholder text view as the list's empty view; it runs after the adapter is set and after
     * every filter pass.
     */
    private void setEmptyView() {

        // Returns quietly if the view is not inflated yet, since the filter listener may fire at
        // any time.
        if (txtEmptyView == null || chkSelectAll == null || txtViewSelectAll == null)
            return;

        boolean isEmpty = false;

        if (contactAdapter != null && contactAdapter.isEmpty())
            isEmpty = true;

        mContactListView.setEmptyView(txtEmptyView);
        chkSelectAll.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        txtViewSelectAll.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: contacts must be fetched and sorted before setListAdapter buckets them,
        // and the known user emails are read last because they are only needed when invite is
        // pressed.
        loadContacts();
        setListAdapter();
        userEmailIds = User.getUserEmailIDs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The index bar draws itself for the current orientation, so it is told the new value and
        // redrawn.
        mContactListView.setOrientation(newConfig.orientation);
        mContactListView.invalidate();

    }

    @Override
    protected SignupParams getProfile() {
        return super.getProfile();
    }

    @Override
    public String getTitle() {
        return getString(R.string.invite_friend);
    }

    @Override
    public SignupAppCompActivity getCurrentActivity() {
        return super.getCurrentActivity();
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void process() {

    }

    @Override
    public boolean validate() {
        return false;
    }

    /**
     * While a request is running the invite button is disabled, so a second tap cannot send the
     * same invitation again; nothing changes before the progress bar is found.
     */
    private void showLoadingBar(boolean val) {
        if (progressBar != null) {
            progressBar.setVisibility(val ? View.VISIBLE : View.GONE);
            btnInvite.setEnabled(!val);
        }
    }

    /**
     * Takes the InvitePeople parcel passed under the "invitePeople" key, or a fresh empty model
     * when there are no arguments or no parcel, so later code can assume it is non-null.
     */
    private void loadBundle() {

        if (getArguments() != null)
            invitePeople = getArguments().getParcelable("invitePeople");

        if (invitePeople == null)
            invitePeople = new InvitePeople();
    }

    /**
     * create options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_info_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The action view may be absent, in which case no hint, styling or query listener is
        // attached and searching is unavailable.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        if (searchView != null) {
            String hint = getString(R.string.hint_search_contact);
            searchView.setQueryHint(hint);
            setSearchCompatViewHintAndTextColor(searchView);
            Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
            searchView.setOnQueryTextListener(this);

            // Both expand and collapse only log the event; returning true lets the search view
            // open and close normally.
            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            LogUtility.saveEventClickInfo(TAG + ", onMenuItemActionCollapse(), " + item.getTitle());
                            return true; // Return true to collapse action view
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            LogUtility.saveEventClickInfo(TAG + ", onMenuItemActionExpand(), " + item.getTitle());
                            return true; // Return true to expand action view
                        }
                    });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LogUtility.saveEventClickInfo(TAG + " , onOptionsItemSelected(), " +
                Utility.getOptionMenuTitle(item, true));

        switch (item.getItemId()) {

            // Skipping closes the hosting activity directly; the click still falls through to the
            // superclass handler below.
            case R.id.action_skip:
                getActivity().finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter each time: the filter listener is attached first so search results
     * refresh the empty view, the buckets are loaded and handed over, and the selection listener
     * then keeps the invite button and count label in step with the checked rows.
     */
    private void setListAdapter() {

        contactAdapter = new ContactAdapter(getActivity());
        contactAdapter.setFilterListener(filterListener);
        loadContactMap();
        contactAdapter.addListItem(contactTreeMap);
        contactAdapter.setInvitePeopleListener(new ContactAdapter.OnInvitePeopleListener() {
            @Override
            public void onSelectPeople(int count) {
                LogUtility.saveEventClickInfo(TAG + " , onSelectPeople(), " + count);
                // A count of zero hides the invite button again, for example after unchecking the
                // last contact or clearing select-all.
                showInviteButton(count != 0);
                txtSelPeopleCount.setText(String.valueOf(count));
            }
        });
        mContactListView.setAdapter(contactAdapter);
        setEmptyView();
    }


    /**
     * Groups contactArr by the lowercase first letter of the name, with empty names and non-letter
     * starts sharing "#"; for example "Anna", "alex", "3M" and an unnamed contact give keys "a"
     * (two contacts) and "#" (two contacts).
     */
    private void loadContactMap() {

        // Both maps are cleared first, so calling this again rebuilds the buckets instead of
        // appending duplicates.
        contactMap.clear();
        contactTreeMap.clear();
        for (Contact contact : contactArr) {

            String key = Utility.isEmpty(contact.name) ? "" : String.valueOf(contact.name.charAt(0)).toLowerCase();
            if (TextUtils.isEmpty(key) || !Character.isLetter(key.charAt(0))) {
                key = "#";
            }
            if (contactMap.containsKey(key)) {
                contactMap.get(key).add(contact);
            } else {
                ArrayList<Contact> contacts = new ArrayList<>();
                contacts.add(contact);
                contactMap.put(key, contacts);
            }
        }

        // Copying into the tree map reorders the buckets by the shared comparator, while each
        // bucket keeps the name order from loadContacts.
        contactTreeMap.putAll(contactMap);
    }

    /**
     * Reads every contact through ContactFetcher and sorts them by lowercase name before
     * bucketing; null contacts and empty names compare as "" so they sort first.
     */
    private void loadContacts() {

        ContactFetcher contactFetcher = new ContactFetcher(getAppContext());
        contactArr = contactFetcher.fetchAll();
        Collections.sort(contactArr,
                new Comparator<Contact>() {
                    public int compare(Contact a, Contact b) {
                        String o1 = "";
                        String o2 = "";
                        try {

                            o1 = a != null && !TextUtils.isEmpty(a.name) ? a.name.toLowerCase() : "";
                            o2 = b != null && !TextUtils.isEmpty(b.name) ? b.name.toLowerCase() : "";

                            return o1.compareTo(o2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only reached if the comparison throws, in which case the first contact
                        // is treated as smaller.
                        return -1;
                    }

                });
        // The model briefly holds the full contact list; invitePeople later overwrites it with
        // just the checked contacts.
        if (invitePeople != null)
            invitePeople.setPeopleList(contactArr);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Apply filter on change in text
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        if (newText != null && contactAdapter != null) {
            contactAdapter.getFilter().filter(newText);
            mContactListView.showIndexable(TextUtils.isEmpty(newText));
        } else
            return false;

        return true;
    }


    /**
     * Update the empty view when filtering completes
     */
    private Filter.FilterListener filterListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            setEmptyView();

        }
    };


    /**
     * Visibility is driven only by whether any contact is checked.
     */
    private void showInviteButton(boolean val) {
        btnInvite.setVisibility(val ? View.VISIBLE : View.GONE);
    }


    /**
     * Custom adapter
     */
    public static class ContactAdapter extends SectionAdapter implements
            CompoundButton.OnCheckedChangeListener, Filterable, SectionAdapter.SectionIndexer {

        /**
         * Buckets currently displayed; the filter replaces this map, so section and row lookups
         * always reflect the latest search.
         */
        private Map<String, ArrayList<Contact>> contactMap;
        /**
         * All contacts flattened from the first bucket map; select-all walks this list, so it also
         * checks contacts hidden by a search.
         */
        private ArrayList<Contact> mContactArr;
        /**
         * Snapshot made on the first addListItem call only, as a TreeMap so string keys sort
         * naturally with "#" before the letters.
         */
        private Map<String, ArrayList<Contact>> mOriginalMap;
        private ArrayList<Contact> origContactArr;
        private String sections = SectionAdapter.sections;
        private LayoutInflater inflater; // Used for inflating custom view
        private Context mCtx;
        /**
         * Check state per contact; ids that were never set read as false.
         */
        private SparseBooleanArray sparseBooleanArray;
        private Filter.FilterListener filterListener;
        private Filter mFilter;
        /**
         * Unfiltered buckets saved the first time the filter runs, so every later query filters
         * the full set rather than the previous result.
         */
        private Map<String, ArrayList<Contact>> mFilterMap;
        private final Object lock = new Object();
        private OnInvitePeopleListener invitePeopleListener;


        public OnInvitePeopleListener getInvitePeopleListener() {
            return invitePeopleListener;
        }

        public void setInvitePeopleListener(OnInvitePeopleListener invitePeopleListener) {
            this.invitePeopleListener = invitePeopleListener;
        }

        /**
         * Interface to get count of the people list
         */
        public interface OnInvitePeopleListener {

            public void onSelectPeople(int peopleCount);
        }

        /**
         * Starts with no selection and an empty bucket map; addListItem must be called before the
         * list asks for rows.
         */
        public ContactAdapter(Context ctx) {

            this.mCtx = ctx;
            inflater = LayoutInflater.from(ctx);
            sparseBooleanArray = new SparseBooleanArray();
            contactMap = new LinkedHashMap<>();
        }

        public void setFilterListener(Filter.FilterListener filterListener) {
            this.filterListener = filterListener;
        }

        /**
         * Replaces the shown buckets and rebuilds the flattened lists; origContactArr is a
         * separate copy, so counting checked contacts does not depend on later changes to
         * mContactArr.
         */
        public void addListItem(Map<String, ArrayList<Contact>> contacts) {

            contactMap.clear();
            contactMap.putAll(contacts);
            mContactArr = getAllUserListFromMap();
            origContactArr = new ArrayList(mContactArr);
            notifyDataSetChanged();
        }

        /**
         * Compares the first characters case-insensitively, so "Amy" and "adam" count as the same
         * letter.
         */
        private Boolean isSameChar(Contact contactEntity1, Contact contactEntity2) {
            if (Character.toLowerCase(getChar(contactEntity1)) == Character.toLowerCase(getChar(contactEntity2))) {
                return true;
            }

            return false;
        }

        /**
         * Falls back to the first character of the email when the name is empty; either value must
         * be non-empty or charAt throws.
         */
        private char getChar(Contact contactEntity1) {
            if (!TextUtils.isEmpty(contactEntity1.name))
                return contactEntity1.name.charAt(0);
            else
                return contactEntity1.getEmail().charAt(0);
        }

        /**
         * Sets every contact in the full list to the given state, including contacts outside the
         * current search, then reports the new count and redraws the rows.
         */
        public void updateSelectAll(boolean val) {

            for (Contact c : mContactArr) {
                sparseBooleanArray.put(Integer.parseInt(c.id), val);
            }

            showSelectedItemCount();
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }


        /**
         * Get header view of section
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

            View hView = convertView;

            if (hView == null) {
                LayoutInflater li = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                hView = li.inflate(R.layout.favourite_section_layout, parent, false);
            }
            TextView txt = (TextView) hView.findViewById(R.id.section_text);
            txt.setAllCaps(false);
            String section1 = getSections().get(section);
            // A null or empty key is labelled with the "others" string; any other key is shown
            // with its first letter in upper case, so "a" becomes "A" while "#" stays as it is.
            txt.setText(Utility.isEmpty(section1) ? mCtx.getResources().getString(R.string.label_others) : getFirstCharacterAsCapital(section1));
            return hView;
        }

        /**
         * Convert first character of name in capital
         */
        public static String getFirstCharacterAsCapital(String name) {
            StringBuilder stringBuilder = new StringBuilder(name);
            stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
            return stringBuilder.toString();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox tag holds the contact's numeric id set in getRowView, so the state is
            // stored for the contact and not for the recycled row.
            sparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            showSelectedItemCount();
        }


        private void showSelectedItemCount() {
            int count = getCheckedItemCount();

            if (invitePeopleListener != null) {
                invitePeopleListener.onSelectPeople(count);
            }
        }

        /**
         * Counts checked contacts across the whole original list, not just rows visible after
         * filtering; returns 0 before any data is added. Every id must parse as an int or parseInt
         * throws.
         */
        public int getCheckedItemCount() {
            int Count = 0;

            if (origContactArr == null)
                return 0;

            for (int i = 0; i < origContactArr.size(); i++) {
                Contact t = origContactArr.get(i);
                if (sparseBooleanArray.get(Integer.parseInt(t.id)))
                    Count++;
            }
            return Count;
        }

        /**
         * Writes a subtitle into the custom action bar view; the context must be an Activity, and
         * nothing happens when that activity has no framework action bar.
         */
        public void setActionBarSubTitle(String subtitle, boolean isShow) {

            Activity mActivity = (Activity) mCtx;
            ActionBar actionBar = mActivity.getActionBar();

            if (actionBar == null)
                return;

            final TextView txtAbSubTitleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarSubTitle);

            txtAbSubTitleTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            txtAbSubTitleTextView.setText(subtitle);
        }

        /**
         * Collects checked contacts in original list order, e.g. ids 12 and 40 checked out of five
         * contacts returns just those two; before any data is added it returns an empty list.
         */
        public ArrayList<Contact> getCheckedItemList() {

            ArrayList<Contact> contacts = new ArrayList<>();

            if (origContactArr == null)
                return contacts;
            for (int i = 0; i < origContactArr.size(); i++) {
                Contact t = origContactArr.get(i);
                if (sparseBooleanArray.get(Integer.parseInt(t.id)))
                    contacts.add(t);
            }
            return contacts;
        }


        /**
         * Appends mContactArr into the current buckets using the same first-letter and "#" rule as
         * the fragment; the map is not cleared first, so existing buckets grow.
         */
        private void loadContactMap() {

            for (Contact contact : mContactArr) {

                String key = Utility.isEmpty(contact.name) ? "" : String.valueOf(contact.name.charAt(0)).toLowerCase();

                if (TextUtils.isEmpty(key) || !Character.isLetter(key.charAt(0))) {
                    key = "#";
                }

                if (contactMap.containsKey(key)) {
                    contactMap.get(key).add(contact);
                } else {
                    ArrayList<Contact> contacts = new ArrayList<>();
                    contacts.add(contact);
                    contactMap.put(key, contacts);
                }
            }
        }


        @Override
        public int numberOfSections() {
            return getSections().size();
        }

        @Override
        public int numberOfRows(int section) {
            // Looks up the bucket by section position; the key always exists because it comes from
            // the same map's key set.
            return contactMap.get(getSections().get(section)).size();
        }

        /**
         * Treats a flat position as a header when it is first or its first character differs from
         * the previous contact's, e.g. "adam" after "Amy" is not a header but "Ben" after "adam"
         * is.
         */
        private Boolean isHeader(int position) {
            Boolean isHeader = false;
            if (position == 0) {
                return true;
            } else if (!isSameChar(mContactArr.get(position - 1), mContactArr.get(position))) {
                return true;
            }

            return isHeader;
        }

        public static class ContactViewHolder {
            ImageView icon;
            TextView email;
            TextView userName;
            CheckBox checkBox;
        }

        @Override
        public ArrayList<String> getSections() {
            // Builds a fresh list of the current keys in map order on every call, so section
            // positions follow whatever map the last filter published.
            return new ArrayList<String>(contactMap.keySet());
        }

        @Override
        public int getRowInSection(int section) {
            return super.getRowInSection(section);
        }

        /**
         * Provide view with checkbox
         */
        @Override
        public View getRowView(int section, int row, View convertView,
                               ViewGroup parent) {

            final ContactViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ContactViewHolder();
                view = inflater.inflate(R.layout.multi_choice_invite_contact_item, parent, false);
                holder.icon = (ImageView) view.findViewById(R.id.profile_pic_img_view);
                holder.userName = (TextView) view.findViewById(R.id.profile_name_text_view);
                holder.email = (TextView) view.findViewById(R.id.profile_status_text_view);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.checkBox.setOnCheckedChangeListener(this);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtility.saveEventClickInfo(TAG + ", onClick(), " + "position " + holder.checkBox.isChecked());
                        holder.checkBox.toggle();
                    }
                });

                view.setTag(holder);
            } else {
                holder = (ContactViewHolder) view.getTag();
            }

            // The row's contact comes from the base adapter's getItem using the row value passed
            // in.
            Contact contactEntity = (Contact) getItem(row);

            // Unnamed contacts show a placeholder label; the second line prefers the first email
            // address, then the first phone number, and is cleared first so a recycled row shows
            // no stale text.
            holder.userName.setText(TextUtils.isEmpty(contactEntity.name) ? mCtx.getResources().getString(R.string.label_no_name) : contactEntity.name);
            holder.email.setText("");
            if (contactEntity.emails != null && contactEntity.emails.size() > 0 && contactEntity.emails.get(0) != null) {
                holder.email.setText(contactEntity.emails.get(0).address);
            } else if (contactEntity.numbers != null && contactEntity.numbers.size() > 0 && contactEntity.numbers.get(0) != null) {
                holder.email.setText(contactEntity.numbers.get(0).number);
            }

            // The tag must be set before setChecked: setting the state on a recycled row fires
            // onCheckedChanged, which reads the tag, so the echoed write lands on this contact
            // with the value it already has.
            holder.checkBox.setTag(Integer.parseInt(contactEntity.id));
            holder.checkBox.setChecked(sparseBooleanArray.
                    get(Integer.parseInt(contactEntity.id)));

            // Uses the contact's photo URI when present and a default people icon otherwise.
            if (!TextUtils.isEmpty(contactEntity.photoUri)) {
                holder.icon.setImageURI(Uri.parse(contactEntity.photoUri));
            } else {
                holder.icon.setImageResource(R.drawable.ic_people_picture);
            }

            return view;
        }

        @Override
        public Object getRowItem(int section, int row) {
            return contactMap.get(getSections().get(section)).get(row);
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            // Keys come from the map, so each section gets a header unless its key is null.
            return getSections().get(section) != null;
        }

        /**
         * Turns a tap on the side index into a list position: the index character at that position
         * is matched exactly against the current bucket keys, and a letter without a bucket
         * scrolls to the top.
         */
        @Override
        public int getPositionForSection(int section) {

            String sectionKey = String.valueOf(sections.charAt(section));

            int index = getSections().indexOf(sectionKey);

            if (index != -1) {
                return numberOfCellsBeforeSection(index);
            } else {
                return 0;
            }

        }

        @Override
        public Object[] getIndexSectionList() {
            // One entry per character of the section string, in the same order the index bar
            // positions use for getPositionForSection.
            Object[] x = new String[sections.length()];

            for (int i = 0; i < sections.length(); i++) {
                x[i] = "" + sections.charAt(i); // Load all the section characters into the array

            }

            return x;
        }

        /**
         * Flattens the snapshot bucket by bucket; with keys "#", "b" and "a" the result lists the
         * "#" contacts, then "a", then "b", because TreeMap sorts the string keys.
         */
        private ArrayList<Contact> getAllUserListFromMap() {

            ArrayList<Contact> contactsAllList = new ArrayList<>();

            if (mOriginalMap == null) {
                mOriginalMap = new TreeMap<>();
                mOriginalMap.putAll(contactMap);

            }

            for (ArrayList<Contact> value : mOriginalMap.values()) {
                contactsAllList.addAll(value);
            }
            return contactsAllList;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id; ids are not stable across filtering.
            return i;
        }

        /**
         * Custom filter
         */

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
                FilterResults filterResults = new FilterResults();

                if (mFilterMap == null) {
                    synchronized (lock) {
                        mFilterMap = new LinkedHashMap<>(contactMap); // save initial values
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        Map<String, ArrayList<Contact>> backup = new LinkedHashMap<>(mFilterMap);

                        filterResults.values = backup;
                        filterResults.count = backup.size();

                    }
                } else {
                    String prefixString = prefix.toString().toLowerCase();
                    Map<String, ArrayList<Contact>> contactEntityList = mFilterMap;

                    // Insertion order follows the snapshot's key order, so sections stay in the
                    // same sequence after filtering and only empty buckets drop out.
                    final Map<String, ArrayList<Contact>> newValues =
                            new LinkedHashMap<>(contactEntityList.size());

                    for (Map.Entry<String, ArrayList<Contact>> entry : contactEntityList.entrySet()) {

                        final ArrayList<Contact> value = contactEntityList.get(entry.getKey());
                        final int count = value.size();

                        for (int i = 0; i < count; i++) {
                            final Contact contactEntity = value.get(i);
                            final String valueText = contactEntity.name;

                            if (!TextUtils.isEmpty(valueText)) {
                                if (valueText.toLowerCase().contains(prefixString)) {

                                    if (newValues.containsKey(entry.getKey())) {
                                        newValues.get(entry.getKey()).add(contactEntity);
                                    } else {
                                        ArrayList<Contact> arrayList = new ArrayList<>();
                                        arrayList.add(contactEntity);
                                        newValues.put(entry.getKey(), arrayList);
                                    }

                                }
                            }

                        }
                    }

                    filterResults.values = newValues;
                    filterResults.count = newValues.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Swapping in the result map changes what the section and row lookups return;
                // selection is kept because it is stored by id, not by position.
                contactMap = (LinkedHashMap) results.values;

                // Both branches refresh the rows; with zero sections the data is also invalidated
                // so the list falls back to its empty view.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                    notifyDataSetInvalidated();
                }

                // Deliver the result count through the listener
                filterListener.onFilterComplete(results.count);
            }

        }
    }

    /**
     * Returns the first checked contact's email that belongs to a known user or to the signed-in
     * user, or null when none matches or either source is missing.
     */
    private String getAlreadyExistInviteUserEmail(ArrayList<Contact> contactEntityArrayList) {

        AuthenticatedUser user = AuthenticatedUser.currentUser();

        String email = null;

        if (userEmailIds != null && user != null) {
            for (Contact contactEntity : contactEntityArrayList) {

                if (userEmailIds.contains(contactEntity.getEmail()) ||
                        user.getEmail().equals(contactEntity.getEmail())) {
                    email = contactEntity.getEmail();
                    break;
                }
            }
        }

        return email;
    }

    /**
     * Invite people through api call.
     */
    private void invitePeople() {

        ArrayList<Contact> contactEntityArrayList = contactAdapter.getCheckedItemList();

        if (contactEntityArrayList == null) {
            Utility.showAlertMessage(getActivity(), getResources().getString(R.string.alert_msg_at_least_one_people_to_select_for_invite));
            return;
        }

        // check if a selected email already belongs to a user or to the current user.
        String email = getAlreadyExistInviteUserEmail(contactEntityArrayList);

        if (email != null) {
            Utility.showAlertMessage(getActivity(), String.format(getResources().getString(R.string.alert_msg_email_already_exist), email));
            return;
        }

        if (invitePeople == null)
            return;

        showLoadingBar(true);
        invitePeople.setCurrentLanguage(Locale.getDefault().getLanguage());
        invitePeople.setAction("sendInvitationV2");
        invitePeople.setName(AuthenticatedUser.currentUser().getName());
        invitePeople.setOrganizationID(AuthenticatedUser.currentUser().getOrgID());
        invitePeople.setPeopleList(contactEntityArrayList);

        InvitationManager.getInstance().sendInvitePeopleListToServer(invitePeople, new IManagerCallBack() {
            @Override
            public void onSuccess(ServiceResponse serviceResponse) {

                // A result arriving after the fragment left the screen is ignored, so no views or
                // callbacks are touched then.
                if (!isVisible())
                    return;

                showLoadingBar(false);
                if (iinviteCallback != null) {
                    iinviteCallback.invitationSentSuccess();
                }
            }

            @Override
            public void onFailure(ServiceResponse serviceResponse) {

                if (!isVisible())
                    return;

                showLoadingBar(false);
                if (iinviteCallback != null) {
                    iinviteCallback.invitationSendFailed();
                }
            }
        });
    }


}

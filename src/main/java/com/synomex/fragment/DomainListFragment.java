/*
 * Shows the profile's organizations in a list. Tapping a row stores that organization's subdomain
 * on the profile and fires a sync event, and this fragment receives the sync's result in onFinish.
 * On a successful sync, the returned config is saved, the cached app icon is cleared from memory
 * and disk, and the activity moves to the next step. The exception is when the app config asks to
 * bypass login: then a public-IP lookup runs first, and a login event follows once the lookup
 * returns a result. The list is disabled while a request is outstanding, and onFinish re-enables
 * it if the fragment is still visible.
 */
package com.synomex.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.service.AppConfigManager;
import com.synomex.synchronizer.LoginClientEvent;
import com.synomex.synchronizer.SyncOSClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Signup fragment listing the organizations (teams) the user can select.
 */
public class DomainListFragment extends BaseSignupFragment implements AdapterView.OnItemClickListener, IWebSocketClientEvent {

    private TextView tvSelectTeam;
    private ListView listView;
    /**
     * Rebuilt on every resume from the profile's organization array, so the rows reflect the
     * profile as it is at that moment.
     */
    private OrganizationListAdapter adapter;

    public static DomainListFragment newInstance() {
        return new DomainListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG belongs to the base class; it prefixes this fragment's debug and click-log messages.
        TAG = "DomainListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.domain_list_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs on each resume rather than in onCreateView, so the list and its adapter
        // are recreated every time the fragment comes back into view.
        initView(getView());
        // Selection drives progress here: a tapped row starts the sync, and onFinish asks the
        // activity for the next transition.
        getCurrentActivity().showOrHideNextButton(false);
    }

    @Override
    public void initView(View view) {
        tvSelectTeam = (TextView) view.findViewById(R.id.tvSelectTeam);
        tvSelectTeam.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getAppContext()));
        listView = (ListView) view.findViewById(R.id.domainList);
        listView.setOnItemClickListener(this);
        adapter = new OrganizationListAdapter(getActivity(), getProfile().getOrganizationJSONArr());
        listView.setAdapter(adapter);
    }

    @Override
    public boolean validate() {
        //do nothing
        return false;
    }

    @Override
    public void process() {
        //do nothing
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_select_your_team);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The adapter's getItem returns the row's JSONObject, whose "subdomain" value becomes
            // the profile's domain.
            JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
            if (obj != null) {
                getProfile().getDomain();
                getProfile().setDomain((String) Utility.getJsonObjectValue(obj, "subdomain"));
                // Must follow setDomain, because callSyncOsAPI builds its event from
                // getProfile().getDomain().
                callSyncOsAPI();
            }
            LogUtility.saveEventClickInfo(TAG + ", onItemClick(), " + (String) Utility.getJsonObjectValue(obj, "subdomain"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent webSocketClientEvent) {
        // A result can arrive after the fragment is no longer visible; returning here keeps it
        // from touching the activity indicator or the list.
        if (!isVisible()) {
            LogUtility.printDebugMessage(TAG + " : onFinish UI is not live");
            return;
        }
        getCurrentActivity().hideActivityIndicator();
        enableUI(true);

        // A login error is shown to the user, while a sync error only ends the request. Either way
        // the list has already been re-enabled above, so another team can be tapped.
        if (error != null) {
            if (webSocketClientEvent instanceof LoginClientEvent) {
                Utility.showErrorMessage(App.getInstance().getApplicationContext(), error);
            } else if (webSocketClientEvent instanceof SyncOSClientEvent) {
            }
            return;
        }

        if (webSocketClientEvent instanceof LoginClientEvent) {
            getCurrentActivity().handleLoginResponse(getActivity());
        } else if (webSocketClientEvent instanceof SyncOSClientEvent) {
            try {
                // The sync result is cast to JSONObject and stored first. Then the cached app
                // icon, keyed by the app name string, is removed from the memory cache and its
                // thumbnail file is deleted, so no cached copy of it remains.
                AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject) result);
                App.getInstance().removeBitmapToMemoryCache(getAppContext().getString(R.string.app_name));
                //Clear the cached domain icon.
                File iconFile = Utility.generateLocalFilePathForThumbnail(getAppContext().getString(R.string.app_name));
                if (iconFile != null && iconFile.exists()) {
                    iconFile.delete();
                }
                // When bypass login is on, the IP lookup and login take over and the normal next
                // transition is skipped.
                if (isHandledByPassLogin()) {
                    return;
                }
                getCurrentActivity().makeNextTransistion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the config's bypass-login flag is set and a public-IP lookup has been
     * started; the caller must then not advance. The lookup's callback posts list changes and the
     * login call to the UI thread through runOnUiThread.
     */
    private boolean isHandledByPassLogin() {
        if (AppConfigManager.getAppConfig().isByPassLogin()) {
            getCurrentActivity().showActivityIndicator();
            enableUI(false);
            Utility.getPublicIp(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent webSocketClientEvent) {
                    // On a lookup error, the indicator is hidden and both the Next button and the
                    // list are re-enabled, leaving the user on this screen. getActivity() is
                    // checked first because the fragment may have been detached by then.
                    if (error != null) {
                        if (getActivity() != null) {
                            getCurrentActivity().hideActivityIndicator();
                            getCurrentActivity().enableNextButton(true);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enableUI(true);
                                }
                            });
                        }
                        return;
                    }

                    // The login fires only when the lookup produced a non-null result and the
                    // fragment is still attached; otherwise no further step is taken.
                    if (result != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actionLogin();
                            }
                        });
                    }

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Action to be performed on login.
     */
    private void actionLogin() {
        try {
            // Show an activity indicator
            getCurrentActivity().showActivityIndicator();
            enableUI(false);
            // Fire the login event
            final LoginClientEvent event = new LoginClientEvent(App.getInstance().getApplicationContext(), getProfile().getEmail(), "");
            event.setDomain(getProfile().getDomain());
            event.setAccessToken(AppConfigManager.getAppConfig().getAuthKey());
            // With this fragment as listener, a successful login reaches onFinish as a
            // LoginClientEvent and is passed to the activity's handleLoginResponse.
            event.setListener(this);
            event.setLooper(Looper.getMainLooper());
            event.fire();
        } catch (Exception e) {
            LogUtility.printErrorMessage(LoginFragment.class.getSimpleName(), e);
            Utility.showMessage(getActivity(), e.getMessage());
        }
    }

    /**
     * Enable the interactive UI
     *
     * @param enabled whether the list accepts input
     */
    private void enableUI(boolean enabled) {
        // Only the list is toggled; callers show or hide the activity indicator separately.
        listView.setEnabled(enabled);
    }

    /**
     * Calls the sync OS api for the selected domain.
     */
    private void callSyncOsAPI() {
        // Without a network, only a message is shown; the indicator is not raised and the list
        // stays enabled, so the user can tap again.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showMessage(getActivity(), getString(R.string.err_no_connection_available_with_server));
        } else {
            try {
                getCurrentActivity().showActivityIndicator();
                enableUI(false);
                // Built from the email and the domain set just before in onItemClick; its result
                // returns to onFinish as a SyncOSClientEvent.
                final SyncOSClientEvent event = new SyncOSClientEvent(getActivity(), getProfile().getEmail(), getProfile().getDomain());
                event.setListener(this);
                event.setLooper(Looper.getMainLooper());
                event.fire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A static nested adapter, so it keeps no reference to the fragment. Rows are read straight
     * from the list it was given, and each row's position also serves as its id.
     */
    public static class OrganizationListAdapter extends BaseAdapter {
        private ArrayList<JSONObject> userOrgList;
        private Context mContext;
        private AsyncImageLoader imageLoader;

        public OrganizationListAdapter(Context context, ArrayList<JSONObject> userOrgList) {
            this.mContext = context;
            this.userOrgList = userOrgList;
            imageLoader = new AsyncImageLoader(context);
        }

        @Override
        public int getCount() {
            // The list is dereferenced directly, so the constructor must receive a non-null list.
            return userOrgList.size();
        }

        @Override
        public Object getItem(int position) {
            return userOrgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            OrgViewHolder holder = null;
            // A holder is created once per inflated row and kept as the view's tag. A recycled row
            // reuses its holder, and bindData refills it for the new position.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.domain_list_row_item, viewGroup, false);
                holder = new OrgViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (OrgViewHolder) view.getTag();
            }
            // All rows share the adapter's single image loader.
            holder.bindData((JSONObject) getItem(pos), imageLoader);
            return view;
        }

        public static class OrgViewHolder {
            TextView tvOrgName;
            TextView tvOrgUrl;
            ImageView ivOrgIcon;

            public OrgViewHolder(View convertView) {
                tvOrgName = (TextView) convertView.findViewById(R.id.orgName);
                tvOrgUrl = (TextView) convertView.findViewById(R.id.orgUrl);
                ivOrgIcon = (ImageView) convertView.findViewById(R.id.orgProfilePic);
                tvOrgName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(App.getInstance().getApplicationContext()));

                tvOrgUrl.setTypeface(TypefaceUtils.getRobotoRegularTypeface(App.getInstance().getApplicationContext()));
                tvOrgUrl.setAlpha(0.5f);
                tvOrgUrl.setTypeface(Typeface.DEFAULT);
            }

            public void bindData(JSONObject obj, AsyncImageLoader imageLoader) {
                try {
                    String orgName = (String) Utility.getJsonObjectValue(obj, "name");
                    String orgEmail = (String) Utility.getJsonObjectValue(obj, "emaildomains");
                    String orgUrl = (String) Utility.getJsonObjectValue(obj, "subdomain");
                    String logoThumbnail = (String) Utility.getJsonObjectValue(obj, "logoThumbnail");
                    // Each value is read by key and cast to String. A failing cast is caught below
                    // and printed, and the row's views keep whatever they held before the failing
                    // step.
                    String orgId = (String) Utility.getJsonObjectValue(obj, "_id");

                    // For example, subdomain "acme" is shown as "acme.teamhost.example". The
                    // suffix is appended only when a subdomain is present, so a missing one is
                    // left empty and blanked by the check below.
                    orgUrl = TextUtils.isEmpty(orgUrl) ? orgUrl : orgUrl + ".teamhost.example";
                    tvOrgName.setText((TextUtils.isEmpty(orgName) ? "" : orgName));
                    tvOrgUrl.setText((TextUtils.isEmpty(orgUrl) ? "" : orgUrl));
                    imageLoader.displayImages(logoThumbnail, orgId, R.drawable.ic_orgnization, ivOrgIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Presents a single-choice list of org field tags for grouping. The list is first filled from
 * locally stored tags, then reconciled with the server's tag list when the request fired from
 * onCreateDialog returns on the main looper. Local tags go into fieldTagMap and into an adapter
 * whose row 0 is a synthetic "name" entry. onFinish hands the server's "data" array to
 * loadListDialog, which saves each tag, appends tags not yet listed and removes listed tags the
 * server no longer returns. Picking row 0 reports a null tag to the listener, any other row
 * reports that tag, and the dialog then closes.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.synomex.R;
import com.synomex.dao.OrgFieldTagDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.OrgFieldTag;
import com.synomex.synchronizer.GetGroupByTagsClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBySingleChoiceDialog extends DialogFragment implements IWebSocketClientEvent{
    public static final String TAG = GroupBySingleChoiceDialog.class.getSimpleName();

    /**
     * Created in updateDialogUI. If no current user was available it stays null, and server
     * updates are then saved but not shown.
     */
    private SelectPeopleFragment.GroupByListArrayAdapter groupByListArrayAdapter;
    private LinearLayout emptyLayout;
    private ListView groupByListView;
    private ProgressWheel progressWheel;

    private View view;
    private AuthenticatedUser currentUser;
    /**
     * Tags already offered in the dialog, keyed by tag id in insertion order. loadListDialog uses
     * it to tell new server tags from ones already listed.
     */
    private Map<String, OrgFieldTag> fieldTagMap = new LinkedHashMap<>();

    private OnDialogItemClickListener onDialogItemClickListener;

    public interface OnDialogItemClickListener {
        void setOnItemClickListener(OrgFieldTag orgFieldTag);
    }

    public OnDialogItemClickListener getDialogItemClickListener() {
        return onDialogItemClickListener;
    }

    public void setonDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener){
        this.onDialogItemClickListener = onDialogItemClickListener;
    }

    public GroupBySingleChoiceDialog() {
        // The user is read once, at construction. With no user, the local list and the adapter are
        // never built.
        currentUser = AuthenticatedUser.currentUser();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The request is fired before the view and adapter exist. Its result is delivered through
        // the main looper, and loadListDialog skips adapter updates while the adapter is still
        // null.
        callGetGroupByTagApi();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle);

        // The positive button is labelled Cancel and only logs the click and closes the dialog.
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtility.saveEventClickInfo(TAG +", onClick(), Group by dialog");
                dialog.dismiss();
            }
        });
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        view = inflater.inflate(R.layout.single_choice_dialog_layout, null, false);
        builder.setView(view);

        groupByListView = (ListView) view.findViewById(R.id.menu_list);
        progressWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);


        // The title bar takes the theme's primary color. The gray theme gets the light-material
        // primary text color and every other theme gets the dark-material one.
        view.findViewById(R.id.tvTitleDialog).setBackgroundResource(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
        ((TextView)view.findViewById(R.id.tvTitleDialog)).setTextColor(
                AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_GRAY ?
                        getResources().getColor(R.color.primary_text_default_material_light) :
                        getResources().getColor(R.color.primary_text_default_material_dark));

        // Fill the dialog with the locally stored tags
        if (currentUser != null) {
            ArrayList<OrgFieldTag> orgFieldTagList = OrgFieldTagDAO.getAllOrgFieldTagList(getContext(), currentUser.getOrgID());
            // A null result from the DAO is treated as no tags, so the list still shows the header
            // row.
            if(orgFieldTagList == null) orgFieldTagList = new ArrayList<>();
            addOrgFieldTagToMap(orgFieldTagList);
            updateDialogUI(orgFieldTagList);
        }

        groupByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgFieldTag checkedTag = null;
                LogUtility.saveEventClickInfo(TAG+",  Group by dialog onItemClick(), "+position);
                // Row 0 is the "name" entry inserted by updateDialogUI, so it maps to a null tag.
                // Tapping row 3, for example, passes the third real tag in sorted order.
                if (position != 0) {
                    checkedTag = (OrgFieldTag) parent.getAdapter().getItem(position);
                }
                // showSingleChoiceDialog sets the listener. It is absent when the system recreates
                // the dialog.
                if (onDialogItemClickListener != null) {
                    onDialogItemClickListener.setOnItemClickListener(checkedTag);
                }
                //Close dialog
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Adds the given non-null tags to the tag map, keyed by tag id
     * @param fieldTagList
     */
    private void addOrgFieldTagToMap(ArrayList<OrgFieldTag> fieldTagList){
        // Null entries are skipped, and a repeated tag id keeps the later tag.
        for(OrgFieldTag orgFieldTag : fieldTagList){
            if(orgFieldTag != null) fieldTagMap.put(orgFieldTag.getTagId(), orgFieldTag);
        }
    }

    @Override
    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
        // The error argument is not checked. Any failure casting or parsing the result, including
        // a JSONException thrown by loadListDialog, is caught and printed.
        try {
            JSONObject object = (JSONObject) result;
            JSONArray array = (JSONArray) Utility.getJsonObjectValue(object, "data");
            loadListDialog(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process tag data from server
     * @param jsonArray
     * @throws JSONException
     */
    private void loadListDialog (JSONArray jsonArray) throws JSONException{
       // A null array leaves the map, the adapter and storage unchanged.
       if(jsonArray == null) {
            return;
        }
        // Tags new to the dialog; they are appended to the adapter after the loop.
        ArrayList<OrgFieldTag> addingOrgFieldTagList = new ArrayList<>();
        //Load tag list data of user
        Map<String, OrgFieldTag> tagMapDataOfAppliedUsers = new LinkedHashMap<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            // A DAO is created for each element only to convert that element's JSON into an
            // OrgFieldTag.
            OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(getContext());
            OrgFieldTag orgFieldTagItem = orgFieldTagDAO.getOrgFieldTagFromJson(jsonObject);
            // isAppliedToAll is copied only when the key is present; otherwise the value set by
            // getOrgFieldTagFromJson stands.
            if (jsonObject.has("isAppliedToAll")) {
                orgFieldTagItem.setIsAppliedToAll(Utility.getJsonObjectIntValue(jsonObject, "isAppliedToAll"));
            }
            // Every returned tag is persisted, whether or not it is already listed.
            orgFieldTagItem.save(getContext());
            tagMapDataOfAppliedUsers.put(orgFieldTagItem.getTagId(), orgFieldTagItem);
            // With local tags A and B and server tags B and C, only C is added here. B is saved,
            // but its row is not replaced.
            if (!fieldTagMap.containsKey(orgFieldTagItem.getTagId())) {
                fieldTagMap.put(orgFieldTagItem.getTagId(), orgFieldTagItem);
                addingOrgFieldTagList.add(orgFieldTagItem);
            }
        }
        if (groupByListArrayAdapter != null && !addingOrgFieldTagList.isEmpty()) {
            groupByListArrayAdapter.addListItems(addingOrgFieldTagList);
        }
        ArrayList<OrgFieldTag> removingFiledTagList = new ArrayList<>();
        // Any listed tag the server did not return, such as A in the example above, is saved with
        // isAppliedToAll set to 0 and removed from the adapter. It stays in fieldTagMap.
        for (Map.Entry<String, OrgFieldTag> entry : fieldTagMap.entrySet()) {
            if (!tagMapDataOfAppliedUsers.containsKey(entry.getValue().getTagId())) {
                OrgFieldTag orgItem = entry.getValue();
                orgItem.setIsAppliedToAll(0);
                orgItem.save(getContext());
                removingFiledTagList.add(entry.getValue());
            }
        }
        if (groupByListArrayAdapter != null && !removingFiledTagList.isEmpty()) {
            groupByListArrayAdapter.removeListItems(removingFiledTagList);
        }
    }

    /**
     * Rebuilds the adapter on the UI thread. The list passed in is sorted and has the header row
     * inserted in place, so the caller's list is modified.
     */
    private void updateDialogUI(final ArrayList<OrgFieldTag> fieldTagList){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressLoading(false);
                    if (fieldTagList.size() > 0) {
                        // Sorting uses OrgFieldTag's natural ordering and runs before the header
                        // is inserted, so the header stays at index 0.
                        Collections.sort(fieldTagList);
                    }
                    OrgFieldTag item = new OrgFieldTag();
                    item.setName(getActivity().getString(R.string.name_text));
                    fieldTagList.add(0, item);

                    // A new adapter replaces any earlier one, and later server results are applied
                    // to this instance.
                    groupByListArrayAdapter = new SelectPeopleFragment.GroupByListArrayAdapter(getActivity(), fieldTagList);
                    groupByListView.setAdapter(groupByListArrayAdapter);
                    groupByListView.setVisibility(View.VISIBLE);
                    groupByListView.clearChoices();
                    // Re-checks the row that getLastSelectionByName returns for the stored
                    // selection.
                    groupByListView.setItemChecked(
                            groupByListArrayAdapter.getLastSelectionByName(OrgFieldTag.getOrgFieldTagByTagId(getActivity())),true);
                    view.invalidate();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showProgressLoading(boolean show) {
        progressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a network connection nothing is requested and only the local tags are shown. Errors
     * while firing are logged under SelectPeopleFragment's name and shown to the user.
     */
    public void callGetGroupByTagApi() {
        try {
            if (!Utility.isNetworkAvailable(getActivity())) {
                return;
            }
            final GetGroupByTagsClientEvent getGroupByTagsClientEvent = new GetGroupByTagsClientEvent(getActivity());
            getGroupByTagsClientEvent.setListener(this);
            // onFinish is delivered through the main looper, so the adapter and views are touched
            // on the UI thread.
            getGroupByTagsClientEvent.setLooper(Looper.getMainLooper());
            getGroupByTagsClientEvent.fire();
        } catch (Exception ex) {
            LogUtility.printErrorMessage(SelectPeopleFragment.class.getSimpleName(), ex);
            Utility.showMessage(getActivity(), ex.getMessage());
        }
    }

    /**
     * Creates and shows the dialog on the activity's UI thread with the given listener attached,
     * registering it with the fragment manager under the tag "Dialog".
     */
    public static void showSingleChoiceDialog(Activity activity, final FragmentManager fragmentManager, final OnDialogItemClickListener onItemListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupBySingleChoiceDialog mDialog = new GroupBySingleChoiceDialog();
                mDialog.setonDialogItemClickListener(onItemListener);
                mDialog.show(fragmentManager, "Dialog");
            }
        });
    }
}

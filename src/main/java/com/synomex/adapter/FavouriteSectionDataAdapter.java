/*
 * Shows a mixed list of favourite contacts, toolbar menu entries and integration items with
 * command buttons in a RecyclerView. addListItems keeps the full list in itemsListTemp and a copy,
 * possibly cut to its first four entries, in itemsList, which is what the RecyclerView reads;
 * showMoreOrLessItem rebuilds itemsList from itemsListTemp. The layout and the fields bound for
 * each row follow FavoriteFragment.getObjectType, and each row view is tagged with its model
 * object so that click handlers can read it back. Contact clicks open the contact screen, and
 * toolbar clicks open recent mentions or a web page. Command buttons go through
 * onCommandClickListener, which switches tab, opens a web app, forwards the command or first asks
 * for parameters, casting the context to MainActivity on several of these paths.
 */
package com.synomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.ViewContactActivity;
import com.synomex.WebAppActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.FavoriteFragment;
import com.synomex.fragment.IntegrationCmdParamAppCompatFragment;
import com.synomex.fragment.ToolbarMenuFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.FavouriteItem;
import com.synomex.model.Group;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationItem;
import com.synomex.model.ToolbarMenu;
import com.synomex.model.UserInfo;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.ResetIntegrationCmdBadgeClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.FlowLayout;
import com.synomex.widgets.IntegrationCommandsListView;

import java.io.File;
import java.util.ArrayList;

/**
 * One holder class serves every row type; which of its views are bound depends on the view type
 * passed when it is created.
 */
public class FavouriteSectionDataAdapter extends RecyclerView.Adapter<FavouriteSectionDataAdapter.SingleItemRowHolder> {

    public static final String TAG = FavouriteSectionDataAdapter.class.getSimpleName();

    /**
     * Rows currently shown, which is either the whole of itemsListTemp or its first four entries.
     */
    private ArrayList<Object> itemsList;
    /**
     * Full list from the last addListItems call, kept so that the list can grow back after being
     * cut to four.
     */
    private ArrayList<Object> itemsListTemp;
    private Context mContext;
    /**
     * One loader shared by every row for profile thumbnails.
     */
    private AsyncImageLoader mAsyncImageLoader;


    public FavouriteSectionDataAdapter(Context context) {
        this.mContext = context;
        itemsList = new ArrayList<Object>();
        itemsListTemp = new ArrayList<Object>();
        mAsyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model object itself, so onCreateViewHolder and the holder
        // constructor see the same code that onBindViewHolder computes.
        return FavoriteFragment.getObjectType(itemsList.get(position));
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // 0: favourite item, 1: toolbar menu item, 3: integration item
        if (viewType == FavoriteFragment.FAVOURITE || viewType == FavoriteFragment.TOOLBAR_MENU) {
            v = LayoutInflater.from(mContext).inflate(R.layout.favourite_section_data_item, viewGroup, false);
        } else if (viewType == FavoriteFragment.INTEGRATION_COMMAND) {
            v = LayoutInflater.from(mContext).inflate(R.layout.third_party_section_item_layout, viewGroup, false);
        } else {
            // Any other type also gets the integration layout, but the holder constructor looks up
            // no views for it.
            v = LayoutInflater.from(mContext).inflate(R.layout.third_party_section_item_layout, viewGroup, false);
        }
        return new SingleItemRowHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int position) {
        Object obj = itemsList.get(position);
        // Toolbar menu rows fall through both branches and only receive the tag below.
        int viewType = FavoriteFragment.getObjectType(obj);
        if (viewType == FavoriteFragment.FAVOURITE) {
            FavouriteItem favouriteItem = (FavouriteItem) obj;
            holder.profileNameTextView.setText(Utility.getValidString(favouriteItem.getDisplayName()));
            mAsyncImageLoader.displayImage(favouriteItem.getProfileThumbURL(), favouriteItem.getDisplayName(), holder.icon);
        } else if (viewType == FavoriteFragment.INTEGRATION_COMMAND) {
            IntegrationItem integrationItem = (IntegrationItem) obj;
            updateData(holder, integrationItem);
        }
        // Both click paths read this tag back: handleItemClick casts it to the row's model type
        // and the expand button passes it to handleMoreCommandButtonClickAction.
        holder.itemView.setTag(obj);
    }

    /**
     * Returns false only when the integration id is in skipCmdIntegrationList and the command name
     * matches an entry of skipCmdNameList, ignoring case; every other command is shown.
     */
    private boolean canShowCommandButton(String integrationId, String commandName) {
        /*
         Some commands of listed integrations are not displayed
         */
        if (IntegrationManager.skipCmdIntegrationList.contains(integrationId)) {
            for (String name : IntegrationManager.skipCmdNameList) {
                if (name.equalsIgnoreCase(commandName)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void addCommandButtons(SingleItemRowHolder mSingleItem, IntegrationItem integrationItem) {
        // Holders are recycled, so the previous FlowLayout must be removed or buttons from an
        // earlier binding would pile up.
        mSingleItem.commandsTextParentView.removeAllViews();
        final FlowLayout flowLayout = new FlowLayout(mContext);
        flowLayout.setPadding(8, 8, 8, 8);
        // Counts only buttons actually added, so commands skipped by canShowCommandButton do not
        // use up the collapsed limit.
        int count = 0;

        for (IntegrationCommand command : integrationItem.getCommands()) {
            if (canShowCommandButton(command.getIntegrationId(), command.getName()) == false) {
                continue;
            }
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.sixteen_padding);

            int v = mContext.getResources().getDimensionPixelSize(R.dimen.eight_padding);

            TextView mBtn = new TextView(mContext);
            mBtn.setLayoutParams(new FlowLayout.LayoutParams(15, 15));
            mBtn.setTextColor(Color.parseColor("#5896cc"));
            mBtn.setPadding(h, v, h, v);
            mBtn.setTextSize(14);
            mBtn.setTag(command);

            mBtn.setFocusable(true);
            mBtn.setClickable(true);
            mBtn.setBackgroundResource(R.drawable.selector_integration_command_item);


            // When collapsed, buttons are added at count 0, 1 and 2 and the loop stops when count
            // reaches 3. With five visible commands, a collapsed item shows the first three and an
            // expanded one shows all five. The TextView built above is dropped on the break.
            if (count > 2 && integrationItem.isExpanded() == false) {
                break;
            }
            String name = command.getName();

            /**
             * Display badge count if any
             */

            if (command.getBadgeCount() > 0) {
                String badgeCount = "(" + command.getBadgeCount() + ")";
                String badge = name + " " + badgeCount;
                Spannable spanText = new SpannableString(badge);
                // Only the bracketed count is coloured: name "tasks" with count 4 gives "tasks
                // (4)", length 9, and "(4)" has length 3, so the span covers 6 to 9.
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2D55")), badge.length() - badgeCount.length(), badge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mBtn.setText(spanText);
            } else {
                mBtn.setText(name);
            }

            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The command is read from the clicked view's tag, which was set to this
                    // loop's command.
                    IntegrationCommand command = (IntegrationCommand) view.getTag();
                    fireCommand(command);
                }
            });
            flowLayout.addView(mBtn);
            count++;
        }
        mSingleItem.commandsTextParentView.addView(flowLayout);
    }

    private void updateData(final SingleItemRowHolder mSingleItem, IntegrationItem integrationItem) {
        boolean isCountGreaterThanThree = false;
        // Counts every command, before canShowCommandButton filtering, and a null command list
        // leaves the button hidden.
        if (integrationItem.getCommands() != null && integrationItem.getCommands().size() > 3) {
            isCountGreaterThanThree = true;
        }

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
        // is shown.
        mSingleItem.moreCommandButton.setVisibility(isCountGreaterThanThree ? View.VISIBLE : View.INVISIBLE);
        // The arrow points up while the item is expanded.
        mSingleItem.moreCommandButton.setImageResource(getMoreButtonResId(integrationItem.isExpanded()));


        addCommandButtons(mSingleItem, integrationItem);

    }

    /**
     * Handles every command button press through fireCommand. A "chat" command switches tab;
     * custom apps open a web page; other commands are forwarded at once or after a parameter
     * dialog.
     */
    private IntegrationCommandsListView.OnCommandClickListener onCommandClickListener = new IntegrationCommandsListView.OnCommandClickListener() {
        @Override
        public void OnCommandClick(IntegrationCommand command) {

            // The name is compared ignoring case; the pager moves to the index MainActivity
            // reports for the recent tab.
            if (command != null && command.getName().equalsIgnoreCase("chat")) {
                ((MainActivity) mContext).viewPager.setCurrentItem(((MainActivity) mContext).getRecentTabIndex());
                return;
            }

            // A custom app command opens nothing when it has no redirect URL, and returns here in
            // either case, so none of the checks below run for custom apps.
            if (command.getIntegrationItem().isCustomApp()) {
                if (TextUtils.isEmpty(command.getRedirectURL()) == false) {
                    /*
                     * Reset badge count
                     */
                    {
                        // The badge reset is only sent when there is a count to clear, and it is
                        // fired before the page is opened.
                        if (command.getBadgeCount() > 0) {
                            resetIntegrationCommandBadge(command);
                        }
                    }

                    if (command.getIntegrationItem().isLFC()) {
                        // Stays empty unless the HTML file exists in the sandbox directory and a
                        // query mode is set. For file "a.html" with query mode "m=1" this becomes
                        // the file URI of that path followed by "?m=1".
                        String filePath = "";
                        File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + command.getFileName());
                        if (file.exists() && !TextUtils.isEmpty(command.getQueryMode())) {
                            filePath = Uri.fromFile(file).toString() + "?" + command.getQueryMode();
                        }
                        // substring(1) passes the command string without its first character; this
                        // variant also passes the LFC flag, which the other call does not.
                        WebAppActivity.loadWebPageForURL(mContext, filePath, command.getIntegrationId(), command.getName(), command.getCommand().substring(1),true,command.getIntegrationItem().isLFC(),command.getIntegrationItem().isHideMobileHeader());
                    } else {
                        WebAppActivity.loadWebPageForURL(mContext, command.getRedirectURL(), command.getIntegrationId(), command.getName(), command.getCommand().substring(1),true,command.getIntegrationItem().isHideMobileHeader());
                    }


                }
                return;
            }

            // Non-custom commands need command text to forward.
            if (TextUtils.isEmpty(command.getCommand())) {
                return;
            }

            // Any command text containing "help", or a command with no parameters, is forwarded as
            // it stands; nothing is forwarded unless the context is a MainActivity.
            if (command.getCommand().contains("help") || command.getParams() == null || command.getParams().size() == 0) {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).launchForwardActionActivity(command.getCommand());
                }
                return;
            }
            // Otherwise a parameter dialog collects values. It forwards the formatted command and
            // is dismissed only when that text is not empty, so an empty result leaves the dialog
            // open.
            final IntegrationCmdParamAppCompatFragment fragment = new IntegrationCmdParamAppCompatFragment();
            fragment.setIntegrationCommand(command);
            fragment.setCommandListener(new IntegrationCmdParamAppCompatFragment.CommandListener() {
                @Override
                public void fireCommand(IntegrationCommand command) {
                    String formattedCmd = command.getFormattedCommand();
                    if (TextUtils.isEmpty(formattedCmd)) {
                        return;
                    }
                    fragment.dismiss();
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).launchForwardActionActivity(formattedCmd);
                    }
                }
            });
            // Shown through MainActivity's fragment manager, so this step needs the context to be
            // a MainActivity.
            fragment.show(((MainActivity) mContext).getSupportFragmentManager(), IntegrationCmdParamAppCompatFragment.TAG);
        }

        @Override
        public void OnIntegrationItemClick(IntegrationItem item) {

        }
    };

    /**
     * The listener field is set when the adapter is built, so each button press reaches
     * OnCommandClick.
     */
    private void fireCommand(IntegrationCommand command) {
        if (onCommandClickListener != null) {
            onCommandClickListener.OnCommandClick(command);
        }
    }

    /**
     * Both lists are cleared first, so repeated calls replace the data. With showOnlyFourItem and
     * six items, four rows are shown and all six are kept; with three items all three are shown
     * either way.
     */
    public void addListItems(ArrayList<Object> list, boolean showOnlyFourItem) {
        itemsList.clear();
        itemsListTemp.clear();
        itemsListTemp.addAll(list);
        itemsList.addAll(showOnlyFourItem && list.size() >= 4 ? list.subList(0, 4) : list);
        notifyDataSetChanged();
    }

    /**
     * Depends on itemsListTemp from an earlier addListItems call; before one, the list stays
     * empty.
     */
    public void showMoreOrLessItem(boolean showOnlyFourItem) {
        itemsList.clear();
        itemsList.addAll(showOnlyFourItem && itemsListTemp.size() >= 4 ? itemsListTemp.subList(0, 4) : itemsListTemp);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * An index of -1, which is RecyclerView.NO_POSITION, gives null instead of throwing; other
     * out-of-range indexes still throw.
     */
    public Object getItem(int index) {
        if (index == -1) return null;
        return itemsList.get(index);
    }

    /**
     * Fields not needed by the row's view type stay null, so code must check the type before
     * touching them.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected ImageView icon;
        protected TextView profileNameTextView;

        protected LinearLayout commandsTextParentView;
        /*
             Expands or collapses the command list
            */
        protected ImageButton moreCommandButton;

        public SingleItemRowHolder(View view, int viewType) {
            super(view);

            if (viewType == FavoriteFragment.FAVOURITE || viewType == FavoriteFragment.TOOLBAR_MENU) {
                this.profileNameTextView = (TextView) view.findViewById(R.id.profile_name_text_view);
                this.icon = (ImageView) view.findViewById(R.id.profile_pic_img_view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleItemClick(v, viewType);
                    }
                });
            } else if (viewType == FavoriteFragment.INTEGRATION_COMMAND) {
                commandsTextParentView = (LinearLayout) view.findViewById(R.id.commandsTextParentView);
                moreCommandButton = (ImageButton) view.findViewById(R.id.moreCommandButton);
                moreCommandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read when clicked, not when the holder is built, so it gives
                        // the item most recently bound to this recycled row.
                        handleMoreCommandButtonClickAction(view.getTag(), v);
                    }
                });
            }

        }
    }

    /**
     * The expanded flag is stored on the IntegrationItem itself, so it survives rebinding.
     * notifyDataSetChanged rebinds every row and updateData redraws the buttons with the new limit
     * and arrow.
     */
    private void handleMoreCommandButtonClickAction(Object obj, View buttonMore) {
        if (obj instanceof IntegrationItem) {
            IntegrationItem integrationItem = (IntegrationItem) obj;
            if (integrationItem.isExpanded()) {
                integrationItem.setExpanded(false);
            } else {
                integrationItem.setExpanded(true);
            }
            notifyDataSetChanged();
            ((ImageButton) buttonMore).setImageResource(getMoreButtonResId(integrationItem.isExpanded()));
        }
    }

    /**
     * v is the row view, whose tag was set in onBindViewHolder; its class must match the view type
     * or the cast fails.
     */
    private void handleItemClick(View v, int stateViewType) {
        if (stateViewType == FavoriteFragment.FAVOURITE) {
            FavouriteItem favouriteItem = (FavouriteItem) v.getTag();
            launchViewContactActivity(favouriteItem.getObject());
        } else if (stateViewType == FavoriteFragment.TOOLBAR_MENU) {
            ToolbarMenu toolbarMenu = (ToolbarMenu) v.getTag();
            launchToolbarMenuActivity(toolbarMenu);
        }
    }

    /**
     * The event is fired with a listener that ignores the result, so a failed reset is not
     * reported.
     */
    private void resetIntegrationCommandBadge(IntegrationCommand command) {

        ResetIntegrationCmdBadgeClientEvent integrationCommandBadgeClientEvent = new ResetIntegrationCmdBadgeClientEvent(mContext, command);
        integrationCommandBadgeClientEvent.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(com.synomex.model.Error error, Object obj, WebSocketClientEvent webSocketClientEvent) {

            }
        });
        integrationCommandBadgeClientEvent.fire();

    }

    /**
     * A UserInfo is passed as it is. A Group is turned into a UserInfo holding only its groupId
     * and name, plus a flag to show the message button. Other objects give an empty bundle.
     */
    private void launchViewContactActivity(Object obj) {
        Bundle bundle = new Bundle();
        if (obj instanceof UserInfo) {
            bundle.putParcelable("extra_user_details", (UserInfo) obj);
            LogUtility.saveEventClickInfo(TAG + ", onItemClick()");
        }
        if (obj instanceof Group) {
            Group group = (Group) obj;
            UserInfo userInfo = new UserInfo();
            userInfo.groupId = group.groupId;
            userInfo.name = group.name;
            bundle.putParcelable("extra_user_details", userInfo);
            bundle.putBoolean("extra_can_show_msg_button", true);
            LogUtility.saveEventClickInfo(TAG + ", onItemClick() ");
        }
        // Casts mContext to Activity, so the adapter must be built with an Activity context.
        ViewContactActivity.startActivity((Activity) mContext, bundle);
    }

    private void launchToolbarMenuActivity(ToolbarMenu toolbarMenu) {
        LogUtility.saveEventClickInfo(TAG + ", onItemClick(), " + (toolbarMenu == null ? "toolbarmenu object is null" : toolbarMenu.getName()));
        try {
            // The default toolbar id opens recent mentions with no network check, while other
            // entries need a connection first. Any exception, including a null menu or toolbar id,
            // is caught and printed.
            if (toolbarMenu.getToolbarId().equals(ToolbarMenuFragment.DEFAULT_TOOL_BAR_MENU_ID)) {
                Intent i = new Intent(mContext, RecentMentionsCompatActivity.class);
                mContext.startActivity(i);
            } else {

                if (Utility.isNetworkAvailable(mContext) == false) {
                    Utility.showMessage(mContext, R.string.network_connection_unavailable);
                    return;
                }
                WebAppActivity.loadWebPageForURL(mContext, getRedirectAppFunction(toolbarMenu.getRedirectAppFunction()), toolbarMenu.getIntegrationID(), Utility.getLocalizedString(mContext, toolbarMenu.getLabel()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the function path, the current user, the user id or the org id is missing.
     */
    private String getRedirectAppFunction(String redirectAppFunction) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (TextUtils.isEmpty(redirectAppFunction) || user == null ||
                TextUtils.isEmpty(user.getUserId()) ||
                TextUtils.isEmpty(user.getOrgID())) return "";

        String url = Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP);
        // String.replace swaps every occurrence: "/tasks/:userID/org/:organizationID" with user u1
        // and org o9 becomes "/tasks/u1/org/o9", appended to the map app base URL.
        String path = redirectAppFunction.replace(":userID", user.getUserId());
        path = path.replace(":organizationID", user.getOrgID());
        return url + path;
    }

    /**
     * Up while expanded, down while collapsed; used both when binding and when the arrow is
     * pressed.
     */
    private int getMoreButtonResId(boolean isUpDirection) {
        return isUpDirection ? R.drawable.ic_action_arrow_up : R.drawable.ic_arrow_down;
    }

}

/*
 * Base for support-library fragments that share options-menu and action-bar handling. onCreate
 * records the orientation, turns on the options menu and retains the instance across configuration
 * changes. Each resume, except inside FileActivity, invalidates the options menu, so
 * onPrepareOptionsMenu re-tints known item icons through ThemeUtils. The remaining helpers set
 * action-bar titles on a custom view, style or clear a search field, and start or restart a loader
 * by id.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.synomex.App;
import com.synomex.FileActivity;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.lang.reflect.Field;

public abstract class SupportBaseFragment extends Fragment {
    /**
     * Set once in onCreate; since the instance is retained, onCreate does not run again on
     * rotation and the value stays from first creation.
     */
    public int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /**
     * Comes from the application object, not the host activity.
     */
    public Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public abstract void initView(View view);

    /**
     * Replaces an icon only when the item exists and already has one, so a single id list can
     * serve menus that lack some of these items.
     */
    public void setMenuIcon(Menu menu,int resourceId,int icon){
        if(menu.findItem(resourceId) != null && menu.findItem(resourceId).getIcon() != null){
            menu.findItem(resourceId).setIcon(ThemeUtils.getMenuIconDrawable(getActivity(),icon));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // FileActivity keeps its menu as is; other hosts rebuild it, which re-runs
        // onPrepareOptionsMenu.
        if (getActivity() instanceof FileActivity) {
            return;
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        changeToMenuItemIcon(menu);
        super.onPrepareOptionsMenu(menu);
    }

    private void changeToMenuItemIcon(Menu menu) {
        if (menu != null) {
            setMenuIcon(menu, R.id.action_search, R.drawable.ic_search_white_24dp);
            setMenuIcon(menu,R.id.menu_search, R.drawable.ic_search_white_24dp);
            setMenuIcon(menu, R.id.menu_create, R.drawable.ic_add_white_24dp);
            setMenuIcon(menu, R.id.action_full_screen, R.drawable.ic_fullscreen_white_24dp);
            setMenuIcon(menu, R.id.action_edit, R.drawable.ic_mode_edit_white_24dp);
            setMenuIcon(menu, R.id.action_share, R.drawable.ic_share_white_24dp);
            setMenuIcon(menu,R.id.menu_send, R.drawable.ic_send_white_24dp);
            setMenuIcon(menu,R.id.menu_overflow, R.drawable.ic_more_vert_white_24dp);
            setMenuIcon(menu,R.id.action_group_by, R.drawable.ic_filter_list_white_24dp);
        }
    }
    /**
     * The action bar must have a custom view holding actionBarTitle and actionBarSubTitle; the
     * subtitle is hidden whenever a title is set.
     */
    public void setActionBarTitle(int id) {
        View view = getActivity().getActionBar().getCustomView();
        final TextView actionBarTitle = (TextView) view
                .findViewById(R.id.actionBarTitle);
        final TextView actionBarSubTitle = (TextView) view
                .findViewById(R.id.actionBarSubTitle);
        actionBarTitle.setText(id);
        actionBarSubTitle.setVisibility(View.GONE);
    }

    public void setActionBarTitle(String title) {
        View view = getActivity().getActionBar().getCustomView();
        final TextView actionBarTitle = (TextView) view
                .findViewById(R.id.actionBarTitle);
        final TextView actionBarSubTitle = (TextView) view
                .findViewById(R.id.actionBarSubTitle);
        actionBarTitle.setText(title);
        actionBarSubTitle.setVisibility(View.GONE);
    }

    public static void enableBackButton(Activity context) {
        context.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void disableBackButton(Activity context) {
        context.getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the subtitle again after a title call has hidden it.
     */
    public void setActionBarSubTitle(String subTitle) {
        View view = getActivity().getActionBar().getCustomView();
        TextView actionBarSubTitle = (TextView) view
                .findViewById(R.id.actionBarSubTitle);
        actionBarSubTitle.setVisibility(View.VISIBLE);
        actionBarSubTitle.setText(subTitle);
    }

    public void setActionBarIcon(Drawable drawable){
        getActivity().getActionBar().setIcon(drawable);
    }

    public static void setSearchCompatViewHintAndTextColor(View view) {
        // Theme id 2 is the gray theme
        boolean isGrayTheme = AuthenticatedUser.currentUser().getThemeId() == 2;
        // Accepts any view containing search_src_text; when none is found nothing changes.
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            try {
                // Reaches a private TextView field by reflection; any exception is swallowed so
                // the colours below are still applied.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, 0); //This sets the cursor resource ID to 0 or @null
            } catch (Exception e) {
            }
            searchTextView.setTextColor(Color.BLACK);
            // On the gray theme the hint is black like the text. Otherwise it is gray.
            searchTextView.setHintTextColor(isGrayTheme  ? Color.BLACK : Color.GRAY);
        }
    }

    /**
     * Clears the text and hides the keyboard through the application context; a platform
     * SearchView also has its query reset without submitting.
     */
    public void clearSearchViewQuery(View view) {
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setText("");
            Utility.hideSoftKeyboard(getAppContext(), searchTextView.getWindowToken());
            if (view instanceof android.widget.SearchView) {
                android.widget.SearchView searchView = (android.widget.SearchView) view;
                searchView.setQuery("", false);
            }
        }
    }

    /**
     * With canReset true, restartLoader drops any loader under cursorId and runs a new query;
     * otherwise initLoader reuses an existing loader and redelivers its last data. For example,
     * the first call with false creates the loader, and a later call with false returns the same
     * cursor.
     */
    public <T> void initLoader(boolean canReset, int cursorId,
                               LoaderManager.LoaderCallbacks<T> callback) {
        if (canReset) {
            getLoaderManager().restartLoader(cursorId, null, callback);
        } else {
            getLoaderManager().initLoader(cursorId, null, callback);
        }
    }


}

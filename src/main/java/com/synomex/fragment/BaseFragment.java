/*
 * Shared base for the app's platform fragments: it sets up options-menu handling, recolors action
 * bar and menu icons for the user's theme, edits the activity's custom action bar view, and
 * validates domain and email input. onCreate turns on the options menu and instance retention.
 * onResume invalidates the menu so that onPrepareOptionsMenu runs again and retints the known item
 * icons each time the fragment comes back. The title, subtitle and back-icon helpers look up views
 * inside the action bar's custom view, so that layout must be installed first. Gray-theme checks
 * read AuthenticatedUser.currentUser() on every call.
 */
package com.synomex.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.synomex.App;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFragment extends Fragment{

    /**
     * Read once in onCreate. Because the instance is retained, onCreate does not run again on
     * rotation, so this holds the orientation from first creation rather than the current one.
     */
    public int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu callbacks
        // are not invoked.
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so the public fields and listeners
        // survive rotation.
        setRetainInstance(true);
    }

    /**
     * Returns the application context from the App singleton. It does not depend on getActivity(),
     * so it still works for resources and messages while the fragment is detached.
     */
    public Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * The home/up item runs the activity's back handling and returns true to consume the event.
     * Other items go to the superclass, which returns false so the activity or other fragments can
     * handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs before each menu display, including after the invalidateOptionsMenu in onResume, so
        // icons are re-themed after every resume.
        changeToMenuItemIcon(menu);
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Gives each listed item a theme-tinted version of the named drawable. Ids that are absent
     * from the current menu are skipped inside setMenuIcon.
     */
    private void changeToMenuItemIcon(Menu menu) {
        if(menu!=null){
            setMenuIcon(menu, R.id.action_search, R.drawable.ic_search_white_24dp);
            setMenuIcon(menu, R.id.menu_search, R.drawable.ic_search_white_24dp);
            setMenuIcon(menu, R.id.menu_create, R.drawable.ic_add_white_24dp);
            setMenuIcon(menu, R.id.action_full_screen, R.drawable.ic_fullscreen_white_24dp);
            setMenuIcon(menu, R.id.action_edit, R.drawable.ic_mode_edit_white_24dp);
            setMenuIcon(menu, R.id.action_share, R.drawable.ic_share_white_24dp);
            setMenuIcon(menu, R.id.menu_send, R.drawable.ic_send_white_24dp);
            setMenuIcon(menu, R.id.menu_overflow, R.drawable.ic_more_vert_white_24dp);
            setMenuIcon(menu,R.id.action_group_by,R.drawable.ic_filter_list_white_24dp);
        }
    }

    /**
     * Replaces the icon only when the item exists, already shows an icon, and the fragment is
     * attached. An item declared without an icon stays text-only, and a detached fragment has no
     * activity to build the tinted drawable from.
     */
    public void setMenuIcon(Menu aMenu, int actionId, int drawable) {
        if (aMenu.findItem(actionId) != null
                && aMenu.findItem(actionId).getIcon() != null
                && getActivity() != null) {
            aMenu.findItem(actionId).setIcon(ThemeUtils.getMenuIconDrawable(getActivity(),drawable));
        }
    }

    /**
     * Looks up the favorite action in the menu; a null result is tolerated by
     * setFavouriteMenuItemIcon.
     */
    public void setFavouriteMenuIcon(Menu aMenu, boolean isAddedToFav){
        MenuItem actionFav = aMenu.findItem(R.id.action_favorite);
        setFavouriteMenuItemIcon(actionFav, isAddedToFav);
    }

    /**
     * Picks the filled star with a yellow tint when favorited. Otherwise it uses the outlined
     * star, tinted with the dark-theme text color, or with the light-theme text color under the
     * gray theme. SRC_ATOP paints the color over the icon's opaque pixels only. As in setMenuIcon,
     * an item with no existing icon is left without one.
     */
    public void setFavouriteMenuItemIcon(MenuItem menuItem, boolean isAddedToFav){
        int iconId = R.drawable.ic_star_border_white_24dp;
        int color = R.color.primary_text_default_material_dark;
        if(isAddedToFav) {
            iconId = R.drawable.ic_star_white_24dp;
            color=R.color.color_yellow;
        }else{
            if(AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_GRAY){
                color = R.color.primary_text_default_material_light;
            }
        }
        Drawable drawableStar = ContextCompat.getDrawable(getAppContext(), iconId);
        drawableStar.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        if (menuItem != null
                && menuItem.getIcon() != null) {
            menuItem.setIcon(drawableStar);
        }
    }

    /**
     * Reads getActivity() at click time, so with a retained instance it reaches whichever activity
     * hosts the fragment after rotation.
     */
    public View.OnClickListener onBackButtonPressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so menu icons match the current theme and
        // favorite state.
        getActivity().invalidateOptionsMenu();
    }

    public void hideActionBar(){
        getActivity().getActionBar().hide();
    }

    public void showActionBar() {
        getActivity().getActionBar().show();
    }

    /**
     * Shows the navigation icon with its click handler and sets a resource title in Roboto Medium.
     * It applies dark-theme text colors and hides the subtitle, then updateStyle adjusts colors
     * for the theme. The custom view must already be set or the view lookups fail.
     */
    public void setActionBarTitle(Activity activity, int title, int icon,
            View.OnClickListener onBackIconClick) {
        View customView = activity.getActionBar().getCustomView();
        ImageView titleImage = (ImageView) customView
                .findViewById(R.id.navigationIcon);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(icon);
        titleImage.setOnClickListener(onBackIconClick);
        TextView titleText = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        titleText.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(getActivity()));
        titleText.setText(title);
        titleText.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
        TextView subtitleText = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        subtitleText.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
        subtitleText.setVisibility(View.GONE);
        updateStyle(titleImage,titleText,subtitleText,icon);
    }

    /**
     * Under the gray theme, tints the icon and recolors the title and subtitle with the
     * light-theme text color. Otherwise only the icon is tinted white, and the text keeps its
     * earlier colors. Null views are skipped, which lets callers pass null and -1 for parts they
     * don't touch. Any exception is printed and the remaining steps are skipped.
     */
    private void updateStyle(ImageView titleImage,TextView titleText,TextView
            subtitleText,int icon){
        try {
            if(AuthenticatedUser.currentUser().getThemeId()==AuthenticatedUser.THEME_GRAY){
                if(titleImage!=null){
                    Drawable drawable = getActivity().getResources().getDrawable(icon);
                    drawable.setColorFilter(getResources().getColor
                            (R
                                    .color.primary_text_default_material_light), PorterDuff.Mode.SRC_ATOP);
                    titleImage.setImageDrawable(drawable);
                }
                if(titleText!=null){
                    titleText.setTextColor(getResources().getColor
                            (R
                                    .color.primary_text_default_material_light));
                }
                if(subtitleText!=null){
                    subtitleText.setTextColor(getResources().getColor
                            (R
                                    .color.primary_text_default_material_light));
                }
            }else{
                if(titleImage!=null) {
                    Drawable drawable = getActivity().getResources().getDrawable(icon);
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode
                            .SRC_ATOP);
                    titleImage.setImageDrawable(drawable);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the resource-id overload, but takes a literal title string.
     */
    public void setActionBarTitle(Activity activity, String title, int icon,
                                          View.OnClickListener onBackIconClick) {
        View customView = activity.getActionBar().getCustomView();
        ImageView titleImage = (ImageView) customView
                .findViewById(R.id.navigationIcon);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(icon);
        titleImage.setOnClickListener(onBackIconClick);
        TextView titleText = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        titleText.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(getActivity()));
        titleText.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
        titleText.setText(title);
        TextView subtitleText = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        subtitleText.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
        subtitleText.setVisibility(View.GONE);
        updateStyle(titleImage,titleText,subtitleText,icon);
    }


    /**
     * Shows the subtitle in Roboto Regular. Unlike setActionBarSubTitle, it neither checks for a
     * detached fragment nor applies theme colors.
     */
    public void setCustomActionBarSubTitle(String strActionBarSubTitle) {
        View customView = getActivity().getActionBar().getCustomView();
        TextView subtitleText = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        subtitleText.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(getActivity()));
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setText(strActionBarSubTitle);
    }

    /**
     * Static variant for callers without a fragment. It wires the standard back arrow to the
     * activity's back handling and sets the title from a string resource, leaving the subtitle and
     * colors untouched.
     */
    public static void setActionBar(final Activity activity, ActionBar actionBar,
                                    int title) {
        View actionBarView = actionBar.getCustomView();
        ImageView actionBackIcon = (ImageView) actionBarView
                .findViewById(R.id.navigationIcon);
        actionBackIcon.setImageResource(R.drawable.abc_ic_ab_back_material);
        actionBackIcon.setVisibility(View.VISIBLE);
        actionBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        TextView navigationTitle = (TextView) actionBarView
                .findViewById(R.id.actionBarTitle);
        navigationTitle.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(activity));
        navigationTitle.setText(title);
    }

    /**
     * Uses the standard back arrow, with a caller-supplied click handler in place of plain back
     * navigation.
     */
    public void setCustomActionBarTitle(int title,
            View.OnClickListener onBackIconClick ) {
        setActionBarTitle(getActivity(), title, R.drawable.abc_ic_ab_back_material,
                onBackIconClick);
    }

    /**
     * Uses the standard back arrow wired to onBackButtonPressListener, which performs a back
     * press.
     */
    public void setCustomActionBarTitle(int title) {
        setActionBarTitle(getActivity(), title, R.drawable.abc_ic_ab_back_material,onBackButtonPressListener);
    }

    public void setCustomActionBarTitle(String title) {
        setActionBarTitle(getActivity(), title, R.drawable.abc_ic_ab_back_material,onBackButtonPressListener);
    }

    /**
     * Requires the custom action bar view set by {@link #setActionBarView()};
     * otherwise the custom view is null and an exception is thrown.
     *
     * @param isShow whether the navigation icon is shown
     */
    public void showOrHideBackButton(boolean isShow) {
        View customView = getActivity().getActionBar().getCustomView();
        ImageView titleImage = (ImageView) customView
                .findViewById(R.id.navigationIcon);
        titleImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setActionBarView() {
        // Installs the custom layout in which all the title, subtitle and icon helpers here look
        // up their views.
        getActivity().getActionBar().setCustomView(R.layout.action_bar_custon_view);
    }

    /**
     * Sets a resource title and hides the subtitle without touching the navigation icon or theme
     * colors.
     */
    public void setActionBarTitle(int title) {
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationTitle = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        TextView subtitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationTitle.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(getActivity()));
        subtitle.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(getActivity()));
        navigationTitle.setText(title);
        subtitle.setVisibility(View.GONE);
    }

    public void setActionBarTitle(String title) {
        // Delegates with the subtitle hidden.
        setActionBarTitle(title, false);
    }

    /**
     * Sets the title, shows or hides the subtitle, and applies gray-theme text colors through
     * updateStyle. The icon is left alone because null is passed for it.
     */
    public void setActionBarTitle(String title,boolean isSubTitleVisible) {
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationTitle = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        TextView subtitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationTitle.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(getActivity()));
        subtitle.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(getActivity()));
        navigationTitle.setText(title);
        subtitle.setVisibility(isSubTitleVisible ? View.VISIBLE : View.GONE);
        updateStyle(null,navigationTitle,subtitle,-1);
    }

    /**
     * Static counterpart for code that holds only an Activity. It hides the subtitle and applies
     * no theme colors.
     */
    public static void setActionBarTitle(Activity activity, String title) {
        View customView = activity.getActionBar().getCustomView();
        TextView navigationTitle = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        TextView navigationSubTitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationTitle.setTypeface(TypefaceUtils
                .getRobotoMediumTypeface(activity));
        navigationSubTitle.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(activity));
        navigationTitle.setText(title);
        navigationSubTitle.setVisibility(View.GONE);
    }

    /**
     * Uses the platform home-as-up affordance, whose clicks reach onOptionsItemSelected as
     * android.R.id.home.
     */
    public static void enableBackButton(Activity activity) {
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void disableBackButton(Activity activity) {
        activity.getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Returns quietly when detached, since getActivity() is then null. updateStyle recolors only
     * the subtitle, and only under the gray theme.
     */
    public void setActionBarSubTitle(String subTitle) {
        if(getActivity()==null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationSubTitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationSubTitle.setVisibility(View.VISIBLE);
        navigationSubTitle.setText(subTitle);
        navigationSubTitle.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(getActivity()));
        updateStyle(null,null,navigationSubTitle,-1);
    }

    /**
     * Uses the same detached guard as setActionBarSubTitle.
     */
    public void hideActionBarSubTitle(){
        if(getActivity()==null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationSubTitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationSubTitle.setVisibility(View.GONE);
    }

    public void setActionBarIcon(Drawable drawable){
        getActivity().getActionBar().setIcon(drawable);
    }

    /**
     * Makes the whole title area clickable. If the custom view or its layout is missing, the error
     * is logged and no listener is set.
     */
    public void setOnClickListenerForActionBarTitle(View.OnClickListener aOnClickListener){
        try{
            View actionBarCustomView = getActivity().getActionBar().getCustomView();
            LinearLayout linearLayoutClickable = (LinearLayout) actionBarCustomView.findViewById(R.id.customActionBarLayoutId);
            linearLayoutClickable.setOnClickListener(aOnClickListener);
        }catch(Exception aException){
            LogUtility.printErrorMessage("BaseFragment",aException);
        }
    }

    /**
     * With isDestroy true, restartLoader drops any existing loader with this id, along with its
     * data, and starts a new one. Otherwise initLoader reuses an existing loader and delivers its
     * last result, creating a loader only if none exists. Loader args are passed as null here.
     */
    public <T> void initLoader(boolean isDestroy,int loaderId,LoaderManager.LoaderCallbacks<T> aCallback){
        if(isDestroy){
            getLoaderManager().restartLoader(loaderId, null, aCallback);
        }else {
            getLoaderManager().initLoader(loaderId, null, aCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Callback for a finished upload, receiving the request and an app error model.
     */
    public interface OnUploadListener {
        public void onUploadFinish(ServiceRequest req, com.synomex.model.Error error);
    }

    /**
     * Rejects empty input and names that start or end with a hyphen, showing a message for each
     * case. For example, "-abc" and "abc-" fail while "a-b" passes. Nothing else is checked.
     */
    public boolean validateDomain(String domain) {
        if (Utility.isEmpty(domain)) {
            Utility.showMessage(getAppContext(),
                    getString(R.string.err_please_enter_domain));
            return false;
        }
        if (domain.startsWith("-")) {
            Utility.showMessage(getAppContext(),
                    getString(R.string.err_please_enter_valid_domain));
            return false;
        }
        if (domain.endsWith("-")) {
            Utility.showMessage(getAppContext(),
                    getString(R.string.err_please_enter_valid_domain));
            return false;
        }
        return true;
    }

    public boolean isVaildMailId(String email) {
        if (Utility.isEmpty(email)) {
            Utility.showMessage(getAppContext(), getString(R.string.err_please_fill_the_email_address));
            return false;
        }

        boolean isemailValid = false;
        // The local part allows letters, digits, underscore, hyphen and plus, with optional
        // dot-separated segments. After the @ come a label and optional dot segments, ending in a
        // dot plus at least two letters. So input whose last label is one letter or contains a
        // digit is rejected.
        String emailExpression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        try {
            Pattern pattern = Pattern.compile(emailExpression);
            Matcher matcher = pattern.matcher(email);
            isemailValid = matcher.matches();
            // A non-matching value shows a message before returning false. If compiling or
            // matching throws, the trace is printed and false is returned with no message.
            if (!isemailValid) {
                Utility.showMessage(getAppContext(),
                        getString(R.string.err_please_enter_vaild_email_address));
                return isemailValid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isemailValid;
    }

    /**
     * For the platform SearchView, finds its text field through the framework id resolved at
     * runtime. It sets black text with a gray hint under the gray theme, and white for both
     * otherwise; if no such field is found, nothing changes.
     */
    public void setSearchViewHintAndTextColor(View aSearchView){
        boolean isLightTheme = false;
        if(AuthenticatedUser.currentUser().getThemeId()==AuthenticatedUser.THEME_GRAY){
            isLightTheme = true;
        }
        int autoCompletetextViewID = aSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchViewText = (TextView) aSearchView.findViewById(autoCompletetextViewID);
        if (searchViewText != null){
            searchViewText.setTextColor(isLightTheme ? Color.BLACK : Color.WHITE);
            searchViewText.setHintTextColor(isLightTheme ? Color.GRAY : Color.WHITE);
        }
    }

    /**
     * Compat variant: the AppCompat SearchView's text field has an app-side id, so it is found
     * through R.id directly.
     */
    public void setSearchCompatViewHintAndTextColor(View aSearchView){
        boolean isLightTheme = false;
        if(AuthenticatedUser.currentUser().getThemeId()==AuthenticatedUser.THEME_GRAY){
            isLightTheme = true;
        }
        SearchView.SearchAutoComplete aTextView = (SearchView.SearchAutoComplete)aSearchView.findViewById(R.id.search_src_text);
        if (aTextView != null){
            // Reset the cursor drawable so the cursor follows the text color
            try {
                // If this private field is absent on the running platform, the reflection fails
                // silently and only the colors below are applied.
                Field aField = TextView.class.getDeclaredField("mCursorDrawableRes");
                aField.setAccessible(true);
                aField.set(aTextView, 0);
            } catch (Exception ignored) {}
            aTextView.setTextColor(isLightTheme ? Color.BLACK : Color.WHITE);
            aTextView.setHintTextColor(isLightTheme ? Color.GRAY : Color.WHITE);
        }
    }

    /**
     * Empties the platform search field and hides the keyboard using the field's window token. For
     * a platform SearchView, the query is also cleared with submit set to false, so no search is
     * fired.
     */
    public void clearSearchViewQuery (View aSearchView){
        int autoCompletetextViewID = aSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchViewText = (EditText) aSearchView.findViewById(autoCompletetextViewID);
        if (searchViewText != null){
            searchViewText.setText("");
            Utility.hideSoftKeyboard(getAppContext(),searchViewText.getWindowToken());
            if(aSearchView instanceof android.widget.SearchView)
                ((android.widget.SearchView) aSearchView).setQuery("",false);
        }
    }

    /**
     * The size is in scaled pixels, so 18 gives 18sp and follows the user's font-size setting.
     * Detached calls return early.
     */
    public void setActionBarTitleFont(int size){
        if(getActivity()==null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationTitle = (TextView) customView
                .findViewById(R.id.actionBarTitle);
        navigationTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void setActionBarSubTitleFont(int size){
        if(getActivity()==null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        TextView navigationSubTitle = (TextView) customView
                .findViewById(R.id.actionBarSubTitle);
        navigationSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }
}

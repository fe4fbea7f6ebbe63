/*
 * Shows one support-library fragment picked by an integer id from the launching intent, under a
 * toolbar, with floating buttons that open creation screens. onCreate reads the id, an optional
 * title and three boolean flags from the extras. It then sets up the toolbar, lets launchUI place
 * the fragment in frame_container and set the title, and configures the floating buttons from the
 * current user's role and the flags. The buttons start CommonActivity with its FragmentType ids,
 * so two numbering schemes meet here. The fragment launchUI created is kept so onResume can
 * refresh it, and a back press closes an open floating menu before leaving.
 */
package com.synomex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.synomex.fragment.FieldTagSupportFragment;
import com.synomex.fragment.FileTabFragment;
import com.synomex.fragment.NewChatSupportFragment;
import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.fragment.RecentChatFragment;
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.fragment.SupportBaseFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Signup.SignupWizard;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

public class CommonAppCompactActivity extends BaseCompatActivity {

    /**
     * Same key CommonActivity uses, but here the value is this class's own id (1, 2, 3, 4, 7, 10,
     * 101 or 102), not a CommonActivity.FragmentType.
     */
    public static final String FRAGMENT_ID = "fragmentID";
    public static final String FRAGMENT_TITLE = "fragmentTitle";
    private int     fragmentTypeId = -1;
    /**
     * Null or empty means launchUI falls back to a string resource for most ids.
     */
    private String  fragmentTitle = null;

    private Toolbar mToolbar;
    /**
     * These three flags default to false whenever the matching extra is missing. They are read
     * once in onCreate and feed both the fragment arguments and the floating button setup.
     */
    private boolean isGroupWith;
    private boolean isFloatingMenu;
    private boolean isUserIds;
    private Bundle bundle;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton buttonNew;
    /**
     * The fragment launchUI placed, or null for an id without a case; onResume only acts on it
     * when it is a RecentChatFragment.
     */
    SupportBaseFragment loadedFragement;

    /**
     * Shared by every item of the floating menu: each branch opens its screen, then the menu is
     * toggled with animation. Ids without a branch, such as fab_add_account, only toggle the menu.
     */
    private View.OnClickListener fabButtonOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_new_chat:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_is_group_with", isGroupWith);
                    // SHOW_NEW_MESSAGE is CommonActivity's numbering, and extra_is_group_with
                    // travels in the bundle to that screen's fragment.
                    CommonActivity.startActivity(CommonAppCompactActivity.this, CommonActivity.FragmentType.SHOW_NEW_MESSAGE, bundle);
                    break;
                case R.id.fab_invite_user:
                    showInvitePeopleScreen();
                    break;
                case R.id.fab_add_group:
                    CommonActivity.startActivity(CommonAppCompactActivity.this, CommonActivity.FragmentType.CREATE_GROUP);
                    break;
                case R.id.fab_add_broadcast:
                    CommonActivity.startActivity(CommonAppCompactActivity.this, CommonActivity.FragmentType.CREATE_BROADCAST);
                    break;
                case R.id.fab_new_post:
                    Utility.launchPostOrNoteWindow(CommonAppCompactActivity.this, null, NewPostOrNoteMessageFragment.NEW_POST);
                    break;
                case R.id.fab_new_note:
                    Utility.launchPostOrNoteWindow(CommonAppCompactActivity.this, null, NewPostOrNoteMessageFragment.NEW_NOTE);
                    break;
            }
            fabMenu.toggle(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_compact_activity);

        Bundle extras = getIntent().getExtras();
        // Intent.getExtras() returns null when nothing was put, as with the no-argument
        // startActivity helper, so such a launch closes at once.
        if (extras == null) {
            finish();
            return;
        }
        fragmentTypeId = extras.containsKey(FRAGMENT_ID) ? extras.getInt(FRAGMENT_ID) : fragmentTypeId;
        fragmentTitle  = extras.containsKey(FRAGMENT_TITLE) ? extras.getString(FRAGMENT_TITLE) : null;
        isGroupWith = extras.containsKey("extra_is_group_with") ?
                extras.getBoolean("extra_is_group_with") : false;
        isFloatingMenu = extras.containsKey("extra_is_floating_menu") ?
                extras.getBoolean("extra_is_floating_menu") : false;
        isUserIds = extras.containsKey("extra_is_user_ids") ?
                extras.getBoolean("extra_is_user_ids") : false;
        // launchUI sets the title on mToolbar, so the toolbar has to be set up before it.
        setupToolbar();
        launchUI();
        iniFloatingMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this,mToolbar,authUser);
        // Runs on every resume, including the first one right after onCreate.
        refreshNeedFragment();
    }

    private void refreshNeedFragment(){
        // Only ids 1, 4, 7 and 10 load a RecentChatFragment, so other screens skip the refresh.
        if(null != loadedFragement && loadedFragement instanceof RecentChatFragment){
            RecentChatFragment fragment = (RecentChatFragment) loadedFragement;
            fragment.refreshAdapter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it closes an open floating menu instead of
        // leaving; the base class is still called and its result returned.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back press with the menu open only closes the menu; the next one leaves, with the
        // reverse slide animation.
        if (isOpenedFAB()) {
            hideFAB();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setColorizeToolbar(mToolbar);
        ThemeUtils.changedToolbarBgColorByTheme(this,mToolbar,authUser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is blanked here and set by launchUI once the fragment is chosen.
        getSupportActionBar().setTitle("");
    }

    public void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }

    public void setToolbarTitle(@StringRes int titleId) {
        mToolbar.setTitle(titleId);
    }

    private void launchUI() {
        // finish() does not stop the method: with -1 or 0 no case matches, no fragment is placed,
        // and the title is still set before the activity closes.
        if (fragmentTypeId == -1 || fragmentTypeId == 0) finish();
        bundle = getIntent().getExtras();
        // onCreate has already returned on null extras, so this is a fallback; the fragments get
        // the launching extras, FRAGMENT_ID and FRAGMENT_TITLE included, plus the flags added
        // below.
        if (bundle == null) bundle = new Bundle();
        switch (fragmentTypeId) {
            // Cases 4, 1 and 10 fall through into one RecentChatFragment. Id 4 adds the group
            // flag, id 1 starts with the floating flag, and all three end at case 10, which sets
            // the user-ids flag and then overwrites the floating flag with false. Example: id 4
            // with group true gives group true, floating false, user ids as passed, and the Recent
            // title.
            case 4:
                bundle.putBoolean("extra_is_group_with", isGroupWith);
                // fall through
            case 1:
                bundle.putBoolean("extra_is_floating_menu", isFloatingMenu);
                // fall through
            case 10:
                bundle.putBoolean("extra_is_user_ids", isUserIds);
                // This overwrite runs for all three ids, so the fragment always sees
                // extra_is_floating_menu as false, while isFloatingMenu itself is unchanged for
                // setupFabMenu.
                bundle.putBoolean("extra_is_floating_menu", false);
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ? Utility.getResString(R.string.recent_tab) : fragmentTitle;
                loadedFragement = RecentChatFragment.newInstance(this, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, RecentChatFragment.TAG).commit();
                break;
            case 2:
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ? Utility.getResString(R.string.contact_tab) : fragmentTitle;
                loadedFragement = SelectPeopleGroupFragment.newInstance(this, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, SelectPeopleGroupFragment.TAG).commit();
                break;
            case 3:
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ? Utility.getResString(R.string.file_tab) : fragmentTitle;
                // The file screen takes no bundle and always opens on the everyone tab.
                loadedFragement = FileTabFragment.newFragment(FileTabFragment.PAGER_TAB_INDEX_EVERYONE, null, false);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, FileTabFragment.TAG).commit();
                break;
            case 7:
                // Like case 10 but without the fall-through, so the floating flag keeps whatever
                // value the intent carried.
                bundle.putBoolean("extra_is_user_ids", isUserIds);
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ? Utility.getResString(R.string.recent_tab) : fragmentTitle;
                loadedFragement = RecentChatFragment.newInstance(this, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, RecentChatFragment.TAG).commit();
                break;
            case 102:
                // Id 102 has no default title, so the toolbar shows the passed title or none.
                loadedFragement = FieldTagSupportFragment.newInstance(this, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, FieldTagSupportFragment.TAG).commit();
                break;
            case 101:
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ? Utility.getResString(R.string.label_new_chat) : fragmentTitle;
                loadedFragement = NewChatSupportFragment.newInstance(this, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loadedFragement, NewChatSupportFragment.TAG).commit();
                break;
        }
        // Runs for every id, unknown ones included, after any default title was filled in.
        setToolbarTitle(fragmentTitle);
    }


    private void iniFloatingMenu() {
        buttonNew = (FloatingActionButton) findViewById(R.id.buttonNew);

        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_group_with", isGroupWith);
                CommonActivity.startActivity(CommonAppCompactActivity.this, CommonActivity.FragmentType.SHOW_NEW_MESSAGE, bundle);
            }
        });

        // Users who are neither guests nor restricted get the menu with the single button hidden;
        // full users among them also lose the invite item.
        if (canShowFABMenu()) {
            buttonNew.setVisibility(View.GONE);
            if (AuthenticatedUser.currentUser().isFullUser()) findViewById(R.id.fab_invite_user).setVisibility(View.GONE);
            setupFabMenu();
        } else if (AuthenticatedUser.currentUser().isRestrictedUser() || AuthenticatedUser.currentUser().isGuestUser()) {
            findViewById(R.id.fab_new_chat).setVisibility(View.GONE);
            findViewById(R.id.fab_invite_user).setVisibility(View.GONE);
            findViewById(R.id.fab_add_group).setVisibility(View.GONE);
            findViewById(R.id.fab_add_broadcast).setVisibility(View.GONE);
            findViewById(R.id.fab_new_note).setVisibility(View.GONE);
            findViewById(R.id.fab_new_post).setVisibility(View.GONE);
            setupFabMenu();
        } else {
            findViewById(R.id.fab_menu).setVisibility(View.GONE);
            buttonNew.setVisibility(View.VISIBLE);
        }
    }

    private boolean canShowFABMenu() {
        return !AuthenticatedUser.currentUser().isGuestUser() && !AuthenticatedUser.currentUser().isRestrictedUser();
    }

    private void setupFabMenu() {
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        // Visibility is decided again here and can override iniFloatingMenu. Example: group true
        // shows only the menu; group false with floating true hides the menu and shows the single
        // new button again.
        if (isGroupWith) {
            fabMenu.setVisibility(View.VISIBLE);
            buttonNew.setVisibility(View.GONE);
        } else {
            fabMenu.setVisibility(View.GONE);
            if (isFloatingMenu) {
                buttonNew.setVisibility(View.VISIBLE);
            }
        }

        FloatingActionButton fabNewChat = (FloatingActionButton) findViewById(R.id.fab_new_chat);
        FloatingActionButton fabInviteUser = (FloatingActionButton) findViewById(R.id.fab_invite_user);
        FloatingActionButton fabAddAccount = (FloatingActionButton) findViewById(R.id.fab_add_account);
        FloatingActionButton fabAddGroup = (FloatingActionButton) findViewById(R.id.fab_add_group);
        FloatingActionButton fabAddCast = (FloatingActionButton) findViewById(R.id.fab_add_broadcast);
        FloatingActionButton fabAddNote = (FloatingActionButton) findViewById(R.id.fab_new_note);
        FloatingActionButton fabAddPost = (FloatingActionButton) findViewById(R.id.fab_new_post);

        // labelOf reads the label the library stores as a tag on each button; the last call styles
        // the label of the menu's own button.
        labelOf(fabNewChat).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabInviteUser).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabAddAccount).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabAddGroup).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabAddCast).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabAddNote).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(fabAddPost).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        labelOf(menuButtonOf(fabMenu)).setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));

        fabNewChat.setOnClickListener(fabButtonOnclickListener);
        fabInviteUser.setOnClickListener(fabButtonOnclickListener);
        fabAddAccount.setOnClickListener(fabButtonOnclickListener);
        fabAddGroup.setOnClickListener(fabButtonOnclickListener);
        fabAddCast.setOnClickListener(fabButtonOnclickListener);
        fabAddNote.setOnClickListener(fabButtonOnclickListener);
        fabAddPost.setOnClickListener(fabButtonOnclickListener);

        // Note and post items get listeners above but are hidden here for every user.
        fabAddNote.setVisibility(View.GONE);
        fabAddPost.setVisibility(View.GONE);
        // A touch outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button does two jobs: a tap while it is closed opens it, and a tap
                // while it is open starts a new message and toggles it shut.
                if (fabMenu.isOpened()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_is_group_with", isGroupWith);
                    CommonActivity.startActivity(CommonAppCompactActivity.this, CommonActivity.FragmentType.SHOW_NEW_MESSAGE, bundle);
                }
                fabMenu.toggle(true);
            }
        });

        createCustomAnimation();
    }


    private void createCustomAnimation() {
        // Tension 2 makes the rotation swing past its end angle before settling.
        OvershootInterpolator interpolator = new OvershootInterpolator(2);

        AnimatorSet set = new AnimatorSet();

        // scaleOutX and scaleOutY both animate the rotation of the menu icon: one from -135 to 0
        // degrees, the other from 0 to 135, each over 300 ms.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "rotation", new float[]{-135.0F, 0.0F}) ;
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "rotation", new float[]{0.0F, 135.0F});

        scaleOutX.setInterpolator(interpolator);
        scaleOutY.setInterpolator(interpolator);

        scaleOutX.setDuration(300);
        scaleOutY.setDuration(300);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon image is swapped as the set starts, chosen by fabMenu.isOpened() at
                // that moment: the add icon when it reports open, the edit icon otherwise.
                fabMenu.getMenuIconView().setImageResource(
                        fabMenu.isOpened() ? R.drawable.ic_add_white_24dp : R.drawable.ic_mode_edit_white_24dp);
            }
        });

        // Separate play calls with no before or after link start both animators together.
        set.play(scaleOutY);
        set.play(scaleOutX);

        fabMenu.setIconToggleAnimatorSet(set);
    }

    public boolean isOpenedFAB() {
        // fabMenu stays null until setupFabMenu runs, hence the null check.
        return fabMenu != null && fabMenu.isOpened();
    }

    public void hideFAB() {
        // Callers check isOpenedFAB first, as onBackPressed does, since fabMenu must not be null
        // here.
        fabMenu.toggle(true);
    }

    public void showInvitePeopleScreen() {
        Intent intent = new Intent(this, SignupAppCompActivity.class);
        // The signup activity is opened in its invite-people mode.
        intent.putExtra("mode", SignupWizard.INVITE_PEOPLE);
        startActivity(intent);
    }


    public static void startActivity(Activity activity) {
        // No extras are added, so onCreate of the new activity finds none and finishes
        // immediately.
        activity.startActivity(new Intent(activity, CommonAppCompactActivity.class));
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }


    public static void startActivity(Activity activity, int fragmentType, String title , Bundle bundle) {
        Intent intent = new Intent(activity, CommonAppCompactActivity.class);
        intent.putExtra(FRAGMENT_ID, fragmentType);
        // putExtras runs last, so a bundle carrying "fragmentID" or "fragmentTitle" overrides the
        // arguments; the three flags onCreate reads can only arrive through it.
        intent.putExtra(FRAGMENT_TITLE, title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The new screen slides in from the right; onBackPressed plays the reverse pair.
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }


    /**
     * A clans fab button's label, which the library keeps as a tag on the button.
     */
    private static TextView labelOf(View fab) {
        return (TextView) fab.getTag(com.github.clans.fab.R.id.fab_label);
    }

    /**
     * The menu's own button: the one button of the menu without an id, since the library makes it in code.
     */
    private static View menuButtonOf(ViewGroup menu) {
        // Returns the first matching child in child order, or null when none matches.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                return child;
            }
        }
        return null;
    }
}

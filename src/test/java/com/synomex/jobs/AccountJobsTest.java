package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.device.ReplacementServer;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.AuthenticationActivity;
import com.synomex.JobTestSupport;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.SignupAppCompActivity;
import com.synomex.fragment.BaseSignupFragment;
import com.synomex.fragment.DomainListFragment;
import com.synomex.fragment.LoginFragment;
import com.synomex.fragment.ResetPasswordFragment;
import com.synomex.model.AuthenticatedUser;

import com.synomex.ChangePasswordActivity;
import com.synomex.broadcastreceiver.ForceAppUpgradeReceiver;
import com.synomex.broadcastreceiver.UserRoleChangeReceiver;
import com.synomex.synchronizer.ChangePasswordClientEvent;
import com.synomex.synchronizer.GetDefaultPasswordStatusClientEvent;
import com.synomex.synchronizer.RESTClientRequest;
import com.synomex.utils.Utility;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.synomex.fragment.CreateProfileFragment;
import com.synomex.fragment.CreateTeamFragment;
import com.synomex.fragment.ProfileSummaryFragment;
import com.synomex.fragment.SignupWithEmailFragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.synomex.fragment.InvitePeopleListFragment;

import com.synomex.OnboardingScreenActivity;
import com.synomex.SyncSplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of signing in, signing up and the account: the login wizard, passwords, invitations, notices. */
public class AccountJobsTest extends JobTestSupport {

    static SignupAppCompActivity wizard(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupAppCompActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(SignupAppCompActivity.class, intent).setup().get();
    }

    static BaseSignupFragment step(SignupAppCompActivity activity) {
        return activity.getSignupWizard().getCurrentFragment();
    }

    /** Waits until the wizard shows a step of the given kind with its view resumed. */
    static BaseSignupFragment waitForStep(SignupAppCompActivity activity, Class<?> kind, LoginFragment.LOGIN_MODE mode)
            throws InterruptedException {
        waitFor(() -> {
            BaseSignupFragment f = step(activity);
            return kind.isInstance(f) && f.isResumed() && f.getView() != null
                    && (mode == null || ((LoginFragment) f).getLoginMode() == mode);
        }, 30);
        BaseSignupFragment f = step(activity);
        assertTrue("step now: " + f, kind.isInstance(f) && f.isResumed());
        return f;
    }

    static void type(BaseSignupFragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static void next(SignupAppCompActivity activity) {
        activity.nextButton.setEnabled(true);
        activity.nextButton.performClick();
    }

    static String error(BaseSignupFragment f) {
        return ((TextView) f.getView().findViewById(R.id.tvErrorText)).getText().toString();
    }

    /** Email, then the team from the list (two teams), then the password; MainActivity opens signed in. */
    @Test
    public void loginWithEmailPickTeamAndPassword() throws Exception {
        SignupAppCompActivity activity = wizard(102);
        LoginFragment email = (LoginFragment) waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.EMAIL);
        type(email, R.id.etEmail, "carol@second.example");
        next(activity);

        DomainListFragment teams = (DomainListFragment) waitForStep(activity, DomainListFragment.class, null);
        ListView list = teams.getView().findViewById(R.id.domainList);
        assertEquals(2, list.getAdapter().getCount());
        int second = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains("secondteam")) second = i;
        }
        list.performItemClick(list.getAdapter().getView(second, null, list), second, second);

        LoginFragment password = (LoginFragment) waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.PASSWORD);
        type(password, R.id.etPassword, "carol-pass");
        next(activity);

        opened(MainActivity.class, 30);
        assertEquals("carol@second.example", AuthenticatedUser.currentUser().getEmail());
    }

    /**
     * The next screen of the given kind that the app starts. Started screens are queued app-wide, so a screen some
     * other part of the app opens meanwhile is passed over (and named if the expected one never comes).
     */
    static Intent opened(Class<?> kind, long seconds) throws InterruptedException {
        final Intent[] found = new Intent[1];
        final StringBuilder others = new StringBuilder();
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName())) {
                    found[0] = next;
                    return true;
                }
                others.append(next).append(' ');
            }
            return false;
        }, seconds);
        assertNotNull("no " + kind.getSimpleName() + " opened; others: " + others, found[0]);
        return found[0];
    }

    /** Signs in through the wizard: email (one team, so no team list), then the password. */
    static SignupAppCompActivity signIn(String email, String password) throws InterruptedException {
        SignupAppCompActivity activity = wizard(102);
        type(waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.EMAIL), R.id.etEmail, email);
        next(activity);
        type(waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.PASSWORD), R.id.etPassword, password);
        next(activity);
        return activity;
    }

    /** Fires a request and waits for its answer; returns the error, or null when the server said yes. */
    static com.synomex.model.Error call(RESTClientRequest request) throws InterruptedException {
        final Object[] answer = new Object[2];
        request.setListener((error, result, event) -> { answer[0] = error; answer[1] = Boolean.TRUE; });
        request.setLooper(Looper.getMainLooper());
        request.fire();
        assertTrue("no answer", waitFor(() -> answer[1] != null, 30));
        return (com.synomex.model.Error) answer[0];
    }

    /** Types the new password twice on the change-password screen and presses its button. */
    static void changePassword(ChangePasswordActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText(password);
        screen.findViewById(R.id.button_update_password).performClick();
    }

    /** Sign-in rules: an email in no team is told so; a single team skips the team list; a wrong password shows the error and stays. */
    @Test
    public void singleTeamSkipsTheListAndWrongPasswordIsShown() throws Exception {
        SignupAppCompActivity stranger = wizard(102);
        LoginFragment email = (LoginFragment) waitForStep(stranger, LoginFragment.class, LoginFragment.LOGIN_MODE.EMAIL);
        type(email, R.id.etEmail, "nobody" + System.currentTimeMillis() + "@nowhere.example");
        next(stranger);
        String noTeam = RuntimeEnvironment.getApplication().getString(R.string.error_msg_user_is_not_associated_with_any_team);
        assertTrue("no word for an email in no team: " + error(email), waitFor(() -> error(email).equals(noTeam), 30));
        assertEquals(email, step(stranger));

        SignupAppCompActivity activity = signIn("alice@app.example", "not-her-password");
        LoginFragment password = (LoginFragment) step(activity);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(waitFor(() -> error(password).equals(app.getString(R.string.invalid_login)), 30));
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.getSignupWizard().getIndexOfFragment(password));
    }

    /** A default password opens the change screen (first login); the new one is saved, then MainActivity. */
    @Test
    public void defaultPasswordMustBeChangedAtFirstLogin() throws Exception {
        SignupAppCompActivity activity = signIn("bob@app.example", "bob-pass");
        Intent forced = opened(ChangePasswordActivity.class, 30);
        assertTrue(forced.getBooleanExtra("firstLogin", false));

        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.button_cancel).getVisibility());
        screen.onBackPressed();
        assertFalse("back must not leave the forced change", screen.isFinishing());
        changePassword(screen, "Bob-Fresh-Pass8");
        assertTrue(waitFor(screen::isFinishing, 30));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(activity).receiveResult(forced, Activity.RESULT_OK, null);
        opened(MainActivity.class, 10);
        assertNull("the new password is not stored", call(new GetDefaultPasswordStatusClientEvent(RuntimeEnvironment.getApplication(), "Bob-Fresh-Pass8")));
    }

    /** Forgot password from the password step; an unknown email is told so, Alice's reset is sent and the wizard starts again. */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        SignupAppCompActivity activity = wizard(102);
        type(waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.EMAIL), R.id.etEmail, "alice@app.example");
        next(activity);
        LoginFragment password = (LoginFragment) waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.PASSWORD);
        password.getView().findViewById(R.id.tvForgotPwd).performClick();
        LoginFragment reset = (LoginFragment) waitForStep(activity, LoginFragment.class, LoginFragment.LOGIN_MODE.RESET_PASSWORD);
        assertEquals("alice@app.example", ((EditText) reset.getView().findViewById(R.id.etEmail)).getText().toString());
        type(reset, R.id.etEmail, "nobody" + System.nanoTime() + "@nowhere.example");
        next(activity);
        String unknown = activity.getString(Utility.isOPMConnect() ? R.string.error_msg_user_is_not_associated_with_team
                : R.string.error_msg_user_is_not_associated_with_any_team);
        assertTrue("no word for an unknown email: " + error(reset), waitFor(() -> error(reset).equals(unknown), 30));
        type(reset, R.id.etEmail, "alice@app.example");
        next(activity);
        Intent again = opened(SignupAppCompActivity.class, 30);
        assertEquals(102, again.getIntExtra("mode", 0));
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success_msg_for_reset_password), ShadowToast.getTextOfLatestToast());

        // the email screen's own reset page (ResetPasswordFragment) sends it too; its OK goes back to the email screen
        loginBuiltInAccount();
        android.app.Fragment email = emailScreen(false);
        Activity auth = email.getActivity();
        email.getView().findViewById(R.id.forgotPwdText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = auth.getFragmentManager().findFragmentByTag(ResetPasswordFragment.TAG).getView();
        ((EditText) page.findViewById(R.id.domainEditText)).setText("cherryconsulting");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.buttonLogin).performClick();
        assertTrue("resetPassword gave no answer", waitFor(() -> ShadowDialog.getLatestDialog() != before, 30));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.getFragmentManager().findFragmentByTag(ResetPasswordFragment.TAG) == null && !auth.isFinishing());
    }

    /** AuthenticationActivity's email screen (AuthenticationFragment), as its intent asks for it, for the signed-in user. */
    static android.app.Fragment emailScreen(boolean signUp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class).putExtra("extra_show_sign_up_screen", signUp);
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(AuthenticationActivity.AuthenticationFragment.CLASSTAG);
    }

    /** The email screen asks how a new address signs in, shows the invitation's resend state and resends it. */
    @Test
    public void emailVerificationShowsTheResendStateAndResends() throws Exception {
        loginBuiltInAccount();
        View email = emailScreen(true).getView();
        ((EditText) email.findViewById(R.id.emailEditText)).setText("newcomer@app.example");
        email.findViewById(R.id.buttonSignUp).performClick();
        assertTrue("getAuthenticationMethod gave no answer",
                waitFor(() -> email.findViewById(R.id.resendLayout).getVisibility() == View.VISIBLE, 30));
        email.findViewById(R.id.resendMailButton).performClick();
        assertTrue("resendInvitation gave no answer", waitFor(() -> RuntimeEnvironment.getApplication()
                .getString(R.string.msg_invitation_resend_successfully).equals(ShadowToast.getTextOfLatestToast()), 30));
    }

    /** The signed-in user changes the password; the server takes the new one (then it is set back). */
    @Test
    public void changePasswordWhenSignedIn() throws Exception {
        loginBuiltInAccount();
        Application app = RuntimeEnvironment.getApplication();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        try {
            changePassword(screen, "short");
            assertFalse(screen.isFinishing());
            changePassword(screen, "Fresh-Pass-55");
            assertTrue(waitFor(screen::isFinishing, 30));
            assertEquals(app.getString(R.string.success_password_changed_successfully), ShadowToast.getTextOfLatestToast());
            assertNull(call(new GetDefaultPasswordStatusClientEvent(app, "Fresh-Pass-55")));
            assertNotNull(call(new GetDefaultPasswordStatusClientEvent(app, "YOUR_PASSWORD")));
        } finally {
            call(new ChangePasswordClientEvent(app, "YOUR_PASSWORD"));
        }
    }

    /** Dave's team runs app 2.0 (the sync's cVer); this lower version is prompted to upgrade, which opens the store. */
    @Test
    public void forcedUpgradePromptOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ForceAppUpgradeReceiver.DialogManager.getInstance().dismissDialog();
        signIn("dave@field.example", "dave-pass");
        opened(MainActivity.class, 30);
        Robolectric.buildActivity(MainActivity.class).setup();
        com.synomex.App.startSync(); // as the splash does on its next resume while signed in
        assertTrue("no upgrade prompt", waitFor(() -> ForceAppUpgradeReceiver.DialogManager.getInstance().isShowingDialog(), 60));
        assertEquals("2.0", new com.synomex.pref.SynomexPref(app).getAppForceUpgradeVersionName());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_app_dialog_label), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store;
        do {
            store = shadowOf(app).getNextStartedActivity();
        } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
    }

    /** Carol, a team admin, changes the signed-in user's role; the row is stored and the notice shows, OK reopens MainActivity. */
    @Test
    public void roleChangeIsStoredAndNoticed() throws Exception {
        PeopleJobsTest.loginAndSync();
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        Application app = RuntimeEnvironment.getApplication();
        UserRoleChangeReceiver.DialogManager.getInstance().dismissDialog();
        assertTrue("socket not connected", waitFor(() -> com.synomex.socketio.SocketIOFactory.getInstance().isSocketIOConnected(), 60));
        int oldRole = user.getRoleId(), newRole = oldRole == 2 ? 1 : 2;
        String carol = JobHelpers.login("carol@second.example", "carol-pass").getString("token");
        AlertDialog dialog;
        try {
            assertEquals(0, JobHelpers.post("changeUserRole", new org.json.JSONObject().put("userId", user.getUserId()).put("roleType", newRole), carol).getInt("statusCode"));
            assertTrue("no notice", waitFor(() -> UserRoleChangeReceiver.DialogManager.getInstance().isShowingDialog(), 30));
            assertEquals(newRole, user.getRoleId());
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.label_user_role_change), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            JobHelpers.post("changeUserRole", new org.json.JSONObject().put("userId", user.getUserId()).put("roleType", oldRole), carol);
        }
        assertTrue(waitFor(() -> user.getRoleId() == oldRole, 30));
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        opened(MainActivity.class, 5);
    }

    /** Fills the profile step (name, password twice) and goes on to the summary, whose Done runs the sign-up chain. */
    static void profileAndDone(SignupAppCompActivity activity, String name, String password) throws InterruptedException {
        BaseSignupFragment profile = waitForStep(activity, CreateProfileFragment.class, null);
        type(profile, R.id.etName, name);
        type(profile, R.id.etPassword, password);
        type(profile, R.id.etCnfPassword, password);
        next(activity);
        waitForStep(activity, ProfileSummaryFragment.class, null);
        next(activity);
    }

    /** Email, a new team name, the profile, Done: the new user is signed in and the server holds the password. */
    @Test
    public void signUpAndCreateTeam() throws Exception {
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        String email = "dora" + stamp + "@newco.example";
        SignupAppCompActivity activity = wizard(100);
        type(waitForStep(activity, SignupWithEmailFragment.class, null), R.id.etEmail, email);
        next(activity);

        BaseSignupFragment team = waitForStep(activity, CreateTeamFragment.class, null);
        type(team, R.id.textCreateTeam, "cherryconsulting");
        next(activity);
        String taken = RuntimeEnvironment.getApplication().getString(R.string.error_msg_team_name_already_being_used);
        assertTrue("a taken team name must be refused", waitFor(() -> error(team).equals(taken), 30));
        type(team, R.id.textCreateTeam, "Newco" + stamp);
        next(activity);

        profileAndDone(activity, "Dora Diaz", "Dora-pass-10");
        opened(MainActivity.class, 60);

        assertEquals(email, AuthenticatedUser.currentUser().getEmail());
        assertNull("the new password is not the account's", call(new GetDefaultPasswordStatusClientEvent(RuntimeEnvironment.getApplication(), "Dora-pass-10")));
    }

    /** A server answer with an error status (earlier messages asked of no chat: 400 and its error) reaches the request's failure path, the body kept. */
    @Test
    public void anErrorStatusFromTheServerIsAFailure() throws Exception {
        ServiceResponse[] heard = new ServiceResponse[2];
        ServiceRequest request = new ServiceRequest(ReplacementServer.get().restHost + "/gcmV6", 0);
        request.addHTTPHeader("token", JobHelpers.login("alice@app.example", "alice-pass").getString("token"));
        request.setAdditionalHTTPBody("{}");
        request.setManagerCallback(new IManagerCallBack() {
            @Override public void onSuccess(ServiceResponse response) { heard[0] = response; }
            @Override public void onFailure(ServiceResponse response) { heard[1] = response; }
        });
        request.doRequest();
        assertTrue("no answer", waitFor(() -> heard[0] != null || heard[1] != null, 30));
        assertNull("an error status was taken as success", heard[0]);
        assertTrue(heard[1].getResponseString(), heard[1].getResponseString().contains("targetID missing"));
    }

    /** The device's address book for the invite screen (test stand-in): two people with work emails. */
    public static class AddressBook extends ContentProvider {
        static String[][] people = new String[0][];

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean emails = uri.getPath().contains("emails");
            if (uri.getPath().contains("phones")) return cursor;
            for (String[] person : people) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals(ContactsContract.Contacts._ID) || column.equals(ContactsContract.CommonDataKinds.Email.CONTACT_ID) ? person[0]
                            : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? person[1]
                            : column.equals(ContactsContract.CommonDataKinds.Email.DATA) && emails ? person[2]
                            : column.equals(ContactsContract.CommonDataKinds.Email.TYPE) ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** People from the address book are picked and invited; the server holds their invitations. */
    @Test
    public void invitePeopleFromTheAddressBook() throws Exception {
        loginBuiltInAccount();
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        AddressBook.people = new String[][]{{"7", "Gail Green", "gail" + stamp + "@app.example"}, {"9", "Hugo Hall", "hugo" + stamp + "@app.example"}};
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        org.robolectric.android.controller.ActivityController<SignupAppCompActivity> screen = Robolectric.buildActivity(SignupAppCompActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignupAppCompActivity.class).putExtra("mode", 103)).setup();
        waitForStep(screen.get(), InvitePeopleListFragment.class, null);
        // a turn of the device makes the screen anew: the kept list loads the address book again, each contact once
        SignupAppCompActivity activity = screen.recreate().get();
        InvitePeopleListFragment invite = (InvitePeopleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = invite.getView();
        assertEquals(View.GONE, root.findViewById(R.id.btn_invite).getVisibility());
        ((android.widget.CheckBox) root.findViewById(R.id.chk_select_all)).setChecked(true);
        assertEquals("people selected", "2", ((TextView) root.findViewById(R.id.sel_people_count)).getText().toString());
        root.findViewById(R.id.btn_invite).performClick();

        opened(MainActivity.class, 30);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_invite_sent), ShadowToast.getTextOfLatestToast());
    }

    /** Alice invites Ivy; Ivy's invitation link opens the join wizard (profile, summary, Done); she joins Alice's team signed in, and the first sync brings its people. */
    @Test
    public void joinTheTeamFromAnInvitation() throws Exception {
        String email = "ivy" + Long.toString(System.currentTimeMillis(), 36) + "@app.example";
        String alice = JobHelpers.login("alice@app.example", "alice-pass").getString("token");
        String invitation = JobHelpers.post("sendInvitationV2", new org.json.JSONObject().put("people",
                new org.json.JSONArray().put(new org.json.JSONObject().put("email", email))), alice)
                .getJSONArray("invitations").getJSONObject(0).getString("invitationID");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SignupAppCompActivity.class).putExtra("mode", 101)
                .putExtra("email", email).putExtra("domain", "cherryconsulting").putExtra("teamName", "Cherry Consulting")
                .putExtra("invitationID", invitation);
        SignupAppCompActivity activity = Robolectric.buildActivity(SignupAppCompActivity.class, link).setup().get();
        profileAndDone(activity, "Ivy Irons", "Ivy-pass-11");
        opened(MainActivity.class, 60);
        assertTrue("the first sync brought no people", waitFor(() -> com.synomex.model.UserInfo.getUserInfoByTarget(PeopleJobsTest.ALICE) != null, 60));

        assertEquals(email, AuthenticatedUser.currentUser().getEmail());
        assertEquals("5f1a00000000000000000001", AuthenticatedUser.currentUser().getOrgID());
        assertEquals("Alice's invitation was not the one accepted", 501, JobHelpers.post("acceptInvitationV2", new org.json.JSONObject()
                .put("invitationID", invitation).put("userID", "5f1a000000000000000000a2").put("organizationID", "5f1a00000000000000000001"), null)
                .getInt("statusCode"));
        assertNull("the new password is not the account's", call(new GetDefaultPasswordStatusClientEvent(RuntimeEnvironment.getApplication(), "Ivy-pass-11")));
    }

    /** The tips walk Apps, Real-time updates, Recent, Contacts, then close; the chat tip closes on Got it. */
    @Test
    public void onboardingTipsWalkThroughAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnboardingScreenActivity tips = Robolectric.buildActivity(OnboardingScreenActivity.class).setup().get();
        TextView title = tips.findViewById(R.id.tvTitle);
        String[] pages = {app.getString(R.string.label_custom_apps), app.getString(R.string.label_real_time_updates),
                app.getString(R.string.label_recent_messages), app.getString(R.string.contacts)};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], title.getText().toString());
            if (i < pages.length - 1) tips.findViewById(R.id.btnNext).performClick();
        }
        while (!tips.isFinishing() && title.getText().toString().length() > 0) {
            String before = title.getText().toString();
            tips.findViewById(R.id.btnNext).performClick();
            if (before.equals(title.getText().toString())) break;
        }
        assertTrue("the tips did not close", tips.isFinishing());

        Intent chatTip = new Intent(app, OnboardingScreenActivity.class).putExtra("isChatScreenOnBoarding", true);
        OnboardingScreenActivity chat = Robolectric.buildActivity(OnboardingScreenActivity.class, chatTip).setup().get();
        assertEquals(app.getString(R.string.label_got_it), ((TextView) chat.findViewById(R.id.btnNext)).getText().toString());
        chat.findViewById(R.id.btnNext).performClick();
        assertTrue(chat.isFinishing());
    }

    /** The sync splash waits for the first sync (the login starts it) and then returns RESULT_OK with the chat to open. */
    @Test
    public void syncSplashEndsWhenTheSyncFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncSplashScreen.class).putExtra("openChatWindow", "chat-42");
        // A splash already gone hears the sync no more.
        SyncSplashScreen gone = Robolectric.buildActivity(SyncSplashScreen.class, intent).setup().destroy().get();
        SyncSplashScreen splash = Robolectric.buildActivity(SyncSplashScreen.class, intent).setup().get();
        assertFalse(splash.isFinishing());
        loginBuiltInAccount();
        assertTrue("the splash did not end with the sync", waitFor(splash::isFinishing, 60));
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals("chat-42", shadowOf(splash).getResultIntent().getStringExtra("openChatWindow"));
        assertFalse(gone.isFinishing());
    }
}

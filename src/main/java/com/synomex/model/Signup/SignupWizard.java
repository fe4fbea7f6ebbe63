/*
 * Holds the ordered signup or sign-in screens for one mode, a cursor currentPosition over them,
 * and one SignupParams whose fields hasMandatoryData checks. The constructor picks the screen
 * sequence from the mode. stepUp and stepDown move the cursor, while the get and has methods read
 * around it without moving it. canGoNext allows advancing only when a next screen exists and the
 * fields that the current screen needs are filled.
 */
package com.synomex.model.Signup;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.synomex.fragment.BaseSignupFragment;
import com.synomex.fragment.CreateProfileFragment;
import com.synomex.fragment.CreateTeamFragment;
import com.synomex.fragment.DomainListFragment;
import com.synomex.fragment.InvitePeopleListFragment;
import com.synomex.fragment.LoginFragment;
import com.synomex.fragment.ProfileSummaryFragment;
import com.synomex.fragment.SignupWithEmailFragment;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SignupWizard {

	public static final int SIGNUP = 100;
	public static final int  JOIN = 101;
	public static final int LOGIN = 102;
	public static final int INVITE_PEOPLE = 103;
	/**
	 * Kept private so that a wizard is only created with a mode.
	 */
	private SignupWizard() {

	}

	public SIGNUP_MODE signupMode;
	List<BaseSignupFragment> signupFragments;
	/**
	 * Index of the current screen; stepUp and stepDown keep it between 0 and the last index.
	 */
	int currentPosition;
	SignupParams profile;
	public boolean isCompleted = false;

	public SignupWizard(SIGNUP_MODE signupMode) {

		this.signupMode = signupMode;
		signupFragments = new ArrayList<BaseSignupFragment>();
		currentPosition = 0;
		profile = new SignupParams();
		switch (signupMode) {
		case SIGNIN:
			signupFragments.add(LoginFragment
					.newInstance(LoginFragment.LOGIN_MODE.EMAIL));
			// The domain list step is included only when Utility.isOPMConnect() returns false, so
			// sign-in has either two or three steps.
			if (!Utility.isOPMConnect()) {
				signupFragments.add(DomainListFragment.newInstance());
			}

			signupFragments.add(LoginFragment.newInstance(LoginFragment.LOGIN_MODE.PASSWORD));

			break;
		case SIGNUP_MOBILE:
			signupFragments.add(SignupWithEmailFragment
					.newInstance());
			signupFragments.add(CreateTeamFragment.newInstance());

			signupFragments.add(CreateProfileFragment.newInstance());
			signupFragments.add(ProfileSummaryFragment.newInstance());

			break;
		case INVITE_PEOPLE:
			signupFragments.add(InvitePeopleListFragment.newInstance());
			break;
		case SIGNUP_FROM_INVITAION:
			signupFragments.add(CreateProfileFragment.newInstance());
			signupFragments.add(ProfileSummaryFragment.newInstance());
			break;
		default:
			signupFragments.add(SignupWithEmailFragment
					.newInstance());
			signupFragments.add(CreateTeamFragment.newInstance());

			signupFragments.add(CreateProfileFragment.newInstance());
			signupFragments.add(ProfileSummaryFragment.newInstance());

			break;

		}
	}

	/**
	 * Appends after the mode's own steps.
	 */
	public void addFragment(BaseSignupFragment frag) {

		signupFragments.add(frag);
	}

	public BaseSignupFragment getCurrentFragment() {

		if (signupFragments == null)
			return null;
		return signupFragments.get(currentPosition);
	}

	public BaseSignupFragment getNextFragment() {
		if (signupFragments == null)
			return null;
		// Example: with four steps and position 3 there is no next step, so this returns null.
		if (currentPosition >= signupFragments.size() - 1)
			return null;
		return signupFragments.get(currentPosition + 1);
	}

	public BaseSignupFragment getPrevFragment() {
		if (signupFragments == null)
			return null;
		if (currentPosition == 0)
			return null;
		return signupFragments.get(currentPosition - 1);
	}

	public BaseSignupFragment getFragmentAtIndex(int i) {

		if (signupFragments == null)
			return null;
		// No range check here: an index outside the list throws.
		return signupFragments.get(i);
	}

	public boolean hasNext() {

		if (signupFragments == null)
			return false;
		if (currentPosition < signupFragments.size() - 1)
			return true;
		return false;
	}

	public boolean canGoNext() {
		return hasNext() && hasMandatoryData();
	}


	public boolean canGoBack() {
		return (true);
	}

	public int getCount() {
		if (signupFragments == null)
			return 0;
		return signupFragments.size();
	}

	public int getIndexOfFragment(Fragment frag) {
		if (signupFragments == null)
			return -1;
		// Looks up by equals first, then by class name ignoring case. Example: in sign-in mode, a
		// new LoginFragment that is not in the list matches index 0, the email step, never the
		// password step.
		if (signupFragments.contains(frag))
			return signupFragments.indexOf(frag);

		// fall back to matching by class name
		int index = 0;
		for (BaseSignupFragment baseFrag : signupFragments) {
			if (baseFrag.getClass().getName()
					.equalsIgnoreCase(frag.getClass().getName()))
				return index;
			++index;
		}

		return -1;
	}

	public SignupParams getProfile() {
		// Re-creates the params if they were cleared, so callers never get null.
		if (profile == null)
			profile = new SignupParams();
		return profile;
	}

	public boolean hasMandatoryData() {

		// Only four screen types are checked; any other current screen, such as the login, domain
		// list or invite steps, yields false, which blocks canGoNext.
		if (getCurrentFragment() instanceof CreateTeamFragment) {
			return !TextUtils.isEmpty(profile.getTeamName());
		}
		if (getCurrentFragment() instanceof CreateProfileFragment) {
			return !(TextUtils.isEmpty(profile.getProfileName()) || TextUtils
					.isEmpty(profile.getPassword()));
		}
		if (getCurrentFragment() instanceof ProfileSummaryFragment) {
			return true;
		}
		if (getCurrentFragment() instanceof SignupWithEmailFragment) {
			return !TextUtils.isEmpty(profile.getEmail());
		}
		return false;
	}

	public BaseSignupFragment stepUp() {

		// On the last step this returns null without moving; otherwise it moves first, then
		// returns the new screen.
		if (currentPosition >= signupFragments.size() - 1)
			return null;
		return getFragmentAtIndex(++currentPosition);
	}

	public BaseSignupFragment stepDown() {
		if (currentPosition == 0)
			return null;
		return getFragmentAtIndex(--currentPosition);
	}

	public boolean isInvitePeopleMode() {
		return SIGNUP_MODE.INVITE_PEOPLE == signupMode;
	}

	public enum SIGNUP_MODE {
		SIGNUP_MOBILE, SIGNUP_FROM_INVITAION, SIGNIN, INVITE_PEOPLE
	}
}

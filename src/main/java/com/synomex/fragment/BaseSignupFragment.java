/*
 * One step of a signup flow hosted by SignupAppCompActivity: each subclass supplies its title,
 * validation and processing, and reads or fills the activity's shared SignupParams.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.view.View;

import com.synomex.SignupAppCompActivity;
import com.synomex.restrequest.SignUp.SignupParams;

public abstract class BaseSignupFragment extends SupportBaseFragment {

    public int orientation;

    /**
     * Static, so one value is shared by all subclasses.
     */
    public static String TAG;

    public abstract String getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
    }


    /**
     * Pushes the subclass title to the host activity; the cast requires a SignupAppCompActivity
     * host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SignupAppCompActivity)getActivity()).setScreenTitle(getTitle());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract boolean validate();

    /**
     * Returns null when another activity hosts the fragment.
     */
    protected SignupParams getProfile (){
        if(getActivity() instanceof SignupAppCompActivity)
        return ((SignupAppCompActivity)getActivity()).getProfile();
        else return null;
    }

    public abstract void process();

    public SignupAppCompActivity getCurrentActivity(){
        return (SignupAppCompActivity)super.getActivity();
    }
}

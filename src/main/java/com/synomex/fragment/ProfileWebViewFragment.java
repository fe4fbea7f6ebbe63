/*
 * Leaves view creation entirely to SupportBaseFragment and does no setup of its own in initView.
 * The factory ignores its context and sets no arguments.
 */
package com.synomex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProfileWebViewFragment extends SupportBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static final SupportBaseFragment newInstance(Context context) {
        return new ProfileWebViewFragment();
    }

    @Override
    public void initView(View view) {

    }

}

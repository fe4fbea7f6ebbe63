package com.synomex.payment.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.synomex.R;
import com.synomex.payment.dialog.ProgressDialogFragment;

/**
 * Shows the payment progress dialog while a payment request runs and takes it down when the
 * request ends.
 */
public class ProgressDialogController {

    private static final String TAG_PROGRESS = "progress";

    private final FragmentManager mFragmentManager;
    private ProgressDialogFragment mProgressFragment;

    public ProgressDialogController(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void startProgress() {
        finishProgress();
        mProgressFragment = ProgressDialogFragment.newInstance(R.string.payment_progress_message);
        mProgressFragment.show(mFragmentManager, TAG_PROGRESS);
    }

    public void finishProgress() {
        if (mProgressFragment != null) {
            mProgressFragment.dismissAllowingStateLoss();
            mProgressFragment = null;
        } else {
            DialogFragment shown = (DialogFragment) mFragmentManager.findFragmentByTag(TAG_PROGRESS);
            if (shown != null) {
                shown.dismissAllowingStateLoss();
            }
        }
    }
}

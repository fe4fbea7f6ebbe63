/*
 * Shows error messages as ErrorDialogFragment dialogs through the fragment manager given at
 * construction.
 */
package com.synomex.payment.controller;

import androidx.fragment.app.FragmentManager;

import com.synomex.R;
import com.synomex.payment.dialog.ErrorDialogFragment;

public class ErrorDialogHandler {
    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager fragmentManager){
        mFragmentManager = fragmentManager;
    }

    /**
     * Each call shows a new dialog tagged "error", titled by validationErrors, with msg as its
     * text.
     */
    public void showError(String msg){
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                    R.string.validationErrors, msg);
        newFragment.show(mFragmentManager, "error");
    }

}

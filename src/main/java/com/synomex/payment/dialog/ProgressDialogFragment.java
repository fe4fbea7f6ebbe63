/*
 * Shows a platform ProgressDialog whose message is a string resource chosen through newInstance.
 * The id travels in the fragment arguments, so a recreated fragment rebuilds the same dialog.
 */
package com.synomex.payment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Show progress loader dialog.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int msgId) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("msgId", msgId);
        f.setArguments(args);
        return f;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int msgId = getArguments().getInt("msgId");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // msgId must be a valid string resource id of the host activity, or getString throws.
        dialog.setMessage(getActivity().getResources().getString(msgId));
        return dialog;
    }
}

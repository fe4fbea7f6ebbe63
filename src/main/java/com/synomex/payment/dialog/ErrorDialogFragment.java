/*
 * Builds an alert dialog fragment with a string-resource title, a message and an OK button that
 * only dismisses it. newInstance puts the title id and the message in the fragment arguments, so
 * onCreateDialog can rebuild the same dialog when the fragment is recreated.
 */
package com.synomex.payment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.synomex.R;

/**
 * Show alert dialog
 */
public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(int title, String message) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("titleId", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a fragment built any other way has none
        // to read.
        int title = getArguments().getInt("titleId");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Closes the dialog without notifying the host activity.
                                dialog.dismiss();
                            }
                        }).create();
    }
}

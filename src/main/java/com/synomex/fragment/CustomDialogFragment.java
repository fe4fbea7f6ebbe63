/*
 * Shows a confirmation dialog with a message and two buttons, and reports each button press to a
 * caller-supplied listener. showDialogFragment creates the fragment, sets the listener and button
 * texts, shows it under TAG and then sets the message. All four values are read only when
 * onCreateView builds the layout; because show() commits its transaction asynchronously, a message
 * set right after it is in place by then. Dismissal is left to the caller: neither button closes
 * the dialog itself, and dismissDialog accepts a null instance.
 */
package com.synomex.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.synomex.R;

/**
 * Custom Dialog Fragment class
 */

public class CustomDialogFragment extends DialogFragment {

    /**
     * Used as the fragment-manager tag when showing the dialog.
     */
    public static final String TAG = CustomDialogFragment.class.getSimpleName();
    private String message, yesTxt, noTxt;
    /**
     * Notified of both button presses; when null, clicks do nothing.
     */
    private OnButtonClickListener onButtonClickListener;

    /**
     * ShowDialog
     * @param activity current activity
     * @param message message to show in dialog box
     * @param yesTxt positive button text
     * @param noTxt negative button text
     * @return fragment instance
     */
    public static CustomDialogFragment showDialogFragment(AppCompatActivity activity, String message, String yesTxt, String noTxt,
                                                          OnButtonClickListener onButtonClickListener) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setOnButtonClickListener(onButtonClickListener);
        dialogFragment.setYesTxt(yesTxt);
        dialogFragment.setNoTxt(noTxt);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
        dialogFragment.setMessage(message);
        return dialogFragment;
    }

    /**
     * DismissDialog
     * @param dialogFragment dialog fragment instance
     */
    public static void dismissDialog(CustomDialogFragment dialogFragment) {
        // Null-safe, so callers can pass a reference that was never assigned.
        if (dialogFragment != null)
            dialogFragment.dismiss();
    }

    public String getYesTxt() {
        return yesTxt;
    }

    public void setYesTxt(String yesTxt) {
        this.yesTxt = yesTxt;
    }

    public String getNoTxt() {
        return noTxt;
    }

    public void setNoTxt(String noTxt) {
        this.noTxt = noTxt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_dialog_layout, container, false);
        // Each text is applied only when non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(message))
            ((TextView) rootView.findViewById(R.id.tv_message)).setText(message);
        if (!TextUtils.isEmpty(yesTxt))
            ((Button) rootView.findViewById(R.id.btnYes)).setText(yesTxt);
        if (!TextUtils.isEmpty(noTxt))
            ((Button) rootView.findViewById(R.id.btnNo)).setText(noTxt);
        rootView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog instance is passed so the listener can dismiss it, since the fragment
                // does not dismiss itself.
                if (onButtonClickListener != null)
                    onButtonClickListener.onYesClick(CustomDialogFragment.this, v);
            }
        });
        rootView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onNoClick(CustomDialogFragment.this, v);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while the dialog is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Callback for the two buttons; each method receives the dialog and the button that was
     * clicked.
     */
    public interface OnButtonClickListener {
        void onYesClick(CustomDialogFragment dialogFragment, View view);

        void onNoClick(CustomDialogFragment dialogFragment, View view);
    }

}

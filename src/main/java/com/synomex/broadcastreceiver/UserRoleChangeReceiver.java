/*
 * Shows a role-change notice that can't be cancelled when a broadcast arrives while the app is in
 * the foreground and a current user exists; confirming it relaunches the main activity. The nested
 * DialogManager singleton keeps the dialog in a static field. onReceive checks that dialog before
 * showing another, so repeated broadcasts produce one notice.
 */
package com.synomex.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.synomex.Foreground;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.utils.Utility;

/**
 * Broadcast receiver for notifying user for role change.
 *
 */

public class UserRoleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final DialogManager dialogManager = DialogManager.getInstance();
        // Skips the broadcast while the app is in the background or while the notice is already on
        // screen.
        if (Utility.isAppOnForeground(context) && !dialogManager.isShowingDialog()) {
            // The screen in front gives the dialog a window; an app may not open system windows.
            Activity activity = Foreground.get().getResumedActivity();
            dialogManager.showAlertDialog(activity != null ? activity : context, R.string.label_user_role_change);
        }
    }

    public static class DialogManager {
        private static DialogManager dialogManager = null;
        /**
         * Separate from the upgrade receiver's dialog field, and each receiver checks only its
         * own, so both dialogs can be on screen together.
         */
        private static AlertDialog alertDialog = null;

        private DialogManager() {
            //Not to be instantiated from outside
        }

        public static DialogManager getInstance() {
            if (dialogManager == null) {
                dialogManager = new DialogManager();
            }
            return dialogManager;
        }

        /**
         * The message comes from the string resource passed in, so the same dialog can show other
         * texts.
         */
        public void showAlertDialog(final Context mContext, @StringRes int strResourceId) {

            // With no current user nothing is built or shown, and isShowingDialog keeps reporting
            // on any earlier dialog.
            if (!Utility.isCurrentUserExist()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(strResourceId).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Launches with the same context the dialog was built with, which may be the
                    // receiver's context rather than an activity.
                    MainActivity.launchMainActivity(mContext);
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // Neither back nor a touch outside closes the dialog, so OK is the only way out.
            alertDialog.setCancelable(false);

            if (!(mContext instanceof Activity)) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alertDialog.show();

        }

        public boolean isShowingDialog() {
            if (alertDialog == null)
                return false;
            else
                return alertDialog.isShowing();
        }

        public void dismissDialog() {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }

    }
}

/*
 * Shows one upgrade prompt, which can't be cancelled, when a broadcast arrives while the app is in
 * the foreground; its button opens the app's store page. The nested DialogManager singleton keeps
 * the dialog in a static field. onReceive asks it whether that dialog is showing before building
 * another, so repeated broadcasts don't stack dialogs.
 */
package com.synomex.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.synomex.Foreground;
import com.synomex.R;
import com.synomex.utils.Utility;

/**
 * Broadcast receiver to update the application from google play store.
 *
 */

public class ForceAppUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final DialogManager dialogManager = DialogManager.getInstance();
        // Both checks are needed: no dialog is shown while the app is in the background, and a
        // dialog already on screen blocks a second one.
        if (Utility.isAppOnForeground(context) && !dialogManager.isShowingDialog()) {
            // The screen in front gives the dialog a window; an app may not open system windows.
            Activity activity = Foreground.get().getResumedActivity();
            // Falls back to the receiver's context when no activity is resumed.
            // showUpgradeAlertDialog then changes the window type for that case.
            dialogManager.showUpgradeAlertDialog(activity != null ? activity : context);
        }

    }

    public static class DialogManager {
        private static DialogManager dialogManager = null;
        /**
         * Static, so isShowingDialog and dismissDialog see the dialog built last. Each call to
         * showUpgradeAlertDialog replaces it.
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

        public void showUpgradeAlertDialog(final Context mContext) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
            // The upgrade action is the dialog's only button, and it is set as the negative
            // button.
            builder.setMessage(R.string.upgrade_app_dialog_label).setNegativeButton(R.string.label_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Builds a market: URI from the running app's own package name, so the store
                    // opens this app's listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationInfo().packageName));
                    // Needed because mContext may not be an activity, and starting an activity
                    // from a non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // With the line above, neither back nor a touch outside closes the dialog, so the
            // button is the only way out.
            alertDialog.setCancelable(false);

            if (!(mContext instanceof Activity)) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // Before Lollipop, the window background is made transparent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertDialog.show();

        }

        /**
         * Returns false when no dialog has ever been built; otherwise reports whether the last one
         * is still on screen.
         */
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

/*
 * Keeps at most one progress dialog alive through a lazily created singleton and a static dialog
 * field. Showing a dialog first dismisses whichever one is tracked, then builds, styles and shows
 * a new spinner dialog. Dismissing clears the field, so isShowingProgressDialog and repeated
 * dismiss calls stay consistent.
 */
package com.synomex.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.synomex.R;

public class ProgressDialogManager {

	private ProgressDialogManager() {}
	private static ProgressDialog progressDialog;
	private static ProgressDialogManager dialogManager;
	
	public static ProgressDialogManager getInstance() {
		if(dialogManager == null) {
			dialogManager = new ProgressDialogManager();
		}
		return dialogManager;
	}
	
	public void showProgressDialog(Context context, String progressMessage) {
		// Defaults to a cancelable dialog.
		showProgressDialog(context, progressMessage, true);
	}
	
	public void showProgressDialog(Context context, String progressMessage, boolean cancelable) {
		// With a null context the method returns before dismissing, so any dialog already shown
		// stays up.
		if(context == null) return;
		// Any previously tracked dialog is dismissed before the reference is replaced.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
		progressDialog.setMessage(progressMessage);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Below Lollipop the dialog window background is made transparent.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		progressDialog.setCancelable(cancelable);
		// One flag controls both cancelling with the back key and cancelling by touching outside.
		progressDialog.setCanceledOnTouchOutside(cancelable);
		progressDialog.show();
	}
	
	public boolean isShowingProgressDialog() {
		if(progressDialog == null) return false;
		return progressDialog.isShowing();
	}
	
	public void dismissProgressDialog() {
		if(progressDialog == null) return;
		progressDialog.dismiss();
		// Clearing the reference makes a second dismiss a no-op and makes isShowingProgressDialog
		// return false.
		progressDialog = null;
	}
	
	public static class ModifiedProgressDialog extends ProgressDialog {
		public ModifiedProgressDialog(Context context) { super(context); }
		@Override
		public void show() {
			// The indeterminate drawable is swapped only after super.show() has run.
			super.show();
			setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.circle_progress_background));
		}
	}
}

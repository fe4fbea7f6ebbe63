/*
 * Shows one web page in a full-screen WebView with JavaScript on. The URL is taken from the
 * fragment arguments, or from a string resource if the arguments lack the key. A progress dialog
 * is shown before loading and hidden when a page finishes or an SSL error comes in. Links open
 * inside the same WebView.
 */
package com.synomex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synomex.R;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

public class WebKitFragment extends BaseFragment {
    public static final String TAG = WebKitFragment.class.getSimpleName();
    private static final String EXTRA_WEB_URL = "extra_web_url";
    
    private String webUrl = null;
    private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so webUrl survives configuration changes. The progress dialog
		// is released with the view and rebuilt for the new activity.
		setRetainInstance(true);
		webUrl = getString(R.string.app_web_url);
		// pushFragment always stores the key, even when its value is null, so the resource URL is
		// used only when the fragment is built some other way.
		webUrl = getArguments().containsKey(EXTRA_WEB_URL) ? getArguments().getString(EXTRA_WEB_URL) : webUrl;
		// Only the platform action bar is checked here; a support toolbar set up by the activity
		// is not touched.
		if(getActivity().getActionBar() != null) {
		    hideActionBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webkit_layout, container, false);
		setWebView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroyView();
	}
	
	private void setWebView(View view) {
		WebView mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new AppWebViewClient());
        // The dialog is shown before loading starts, so it is up before any page-finished callback
        // can hide it.
        showOrHideProgressDialog(true);
		mWebView.loadUrl(webUrl);
	}

	public static void pushFragment(Context context,String webUrl ,boolean addTOBackStack) {
        WebKitFragment webKitFragment = new WebKitFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_WEB_URL, webUrl);
        webKitFragment.setArguments(args);
        // Uses android.R.id.content as the container, so the page fills the whole activity content
        // area.
        SynomexHelper.fragmentTransaction(TAG, android.R.id.content, webKitFragment, context, addTOBackStack);
    }
	class AppWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link navigation inside the
			// WebView instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // Runs for each finished page, including pages reached through links, and each one
            // hides the single shared dialog.
            showOrHideProgressDialog(false);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            showOrHideProgressDialog(false);
			// The dialog is hidden first so that the error alert is not covered; the SSL handler
			// is then passed to the utility alert.
			Utility.showAlertDialogOnReceiveError(getActivity(), handler);
		}
	};
	
	/**
     * this method shows or hides the progress loader
     * @param isShow
     */
    private void showOrHideProgressDialog(boolean isShow) {
        // The dialog is built lazily for the current activity and reused; hide keeps it for the
        // next page, and only onDestroyView dismisses it.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
            // Before Lollipop the dialog window gets a transparent background behind the AppCompat
            // dialog style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(getResources().getString(R.string.label_loading));
        }
        if(isShow) {
            progressDialog.show();
        } else {
            progressDialog.hide();
        }
    }
}

/*
 * Chat-message button that opens a map or web app. bindView stores the message, tags the view with
 * it and sets the button label. A click first checks the network, then takes the first click event
 * of the tagged message to choose how to open it. The options are an external viewer, a local HTML
 * page from the sandbox, a remote page built from the app base URL, or the older map app URL when
 * no click events exist. Exceptions during the click are caught and printed, so they do not
 * propagate from the handler.
 */
package com.synomex.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.synomex.R;
import com.synomex.WebAppActivity;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.ClickEvents;
import com.synomex.model.Message;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

public class MapAppView extends PostOrNoteView {

	private Message mMapAppMessage;
	Context context;
	private SynomexPref pref;
	/**
	 * Command passed to the web page loader for pages opened from a chat. It is omitted when user
	 * and org ids were substituted into the path.
	 */
	public static final String VIEW_FROM_CHAT_CMD = "/view_from_chat";

	public MapAppView(Context context) {
		super(context);
		this.context = context;
		pref = new SynomexPref(context);
	}

	public MapAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MapAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void bindView(Message message) {
		// A null message leaves the previous binding and tag in place.
		if (message == null) {
			return;
		}
		mMapAppMessage = message;
		setTag(message);
		String viewMsg = getContext().getResources().getString(R.string.view_button_text);
		setText(viewMsg);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		try {

			if (!Utility.isNetworkAvailable(context)) {
				Utility.showMessage(context, R.string.network_connection_unavailable);
				return;
			}

			// Non-null only after bindView, so on an unbound view a click goes no further than the
			// network check.
			if (mMapAppMessage != null) {

				Message msg = (Message) getTag();
				AuthenticatedUser user = AuthenticatedUser.currentUser();

				if (msg.getClickEventList() != null && msg.getClickEventList().size() > 0) {
					ClickEvents clickEvent = msg.getClickEventList().get(0);

					if (clickEvent != null) {

						// A flag of 1 hands the app URL to whatever activity handles ACTION_VIEW,
						// instead of the in-app web view.
						if (clickEvent.getOpenNewUrl() == 1) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickEvent.getAppUrl())));
						} else if (!TextUtils.isEmpty(clickEvent.getLocalUrl()))

						{
							// Load locally.
							String folderPath = "";
							if (!TextUtils.isEmpty(msg.getPathQueryMode())) {
								// Local pages come from a folder, named by the message's path
								// mode, inside the sandbox HTML directory. Without a mode, the
								// folder path stays empty.
								folderPath = Uri.fromFile(Utility.getHtmlDirFromSandbox()).toString() + "/" + msg.getPathQueryMode();
							}

							WebAppActivity.loadWebPageForURL(context, folderPath, clickEvent.getLocalUrl(), msg.getAppUrl(context) + clickEvent.getAppUrl(),
									clickEvent.getHeaderLabel(), msg.getMessageId(), msg.getIntegrationID(), MapAppView.VIEW_FROM_CHAT_CMD);
						} else if (!TextUtils.isEmpty(clickEvent.getAppUrl())) {
							String baseUrl = msg.getAppUrl(context);
							if (baseUrl == null || user == null) {
								return;
							}
							String finalURL = "";
							// Substitution happens only when the path contains :userID. For base B
							// and path /a/:userID/:orgID, with user u1 and org o1, the result is
							// B/a/u1/o1. An :orgID without a :userID is left as it is.
							int mappIndex = clickEvent.getAppUrl().indexOf(":userID");

							if (mappIndex != -1) {
								finalURL = baseUrl + clickEvent.getAppUrl().replace(":userID", user.getUserId()).replace(":orgID", user.getOrgID());
							} else {
								finalURL = baseUrl + clickEvent.getAppUrl();
							}
							WebAppActivity.loadWebPageForURL(context, finalURL, null, msg.getAppUrl(context) + clickEvent.getAppUrl(), clickEvent.getHeaderLabel(),
									msg.getMessageId(), msg.getIntegrationID(), mappIndex != -1 ? null : MapAppView.VIEW_FROM_CHAT_CMD);
						} else {
							oldClickEvent(msg);
						}
					}

				} else {
					oldClickEvent(msg);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Fallback for messages with no click events, or whose first event has neither a local nor an
	 * app URL. It appends the map app message key to the map app URL and does nothing if that URL
	 * is null.
	 */
	private void oldClickEvent(Message msg) {
		msg.getAppUrl(context);
		String url = msg.getMapAppUrl(context);
		if (url == null) {
			return;
		}

		url = url + msg.getMapAppMessageKey();

		WebAppActivity.loadWebPageForURL(context, url, null, null, null, msg.getMessageId(), msg.getIntegrationID(), MapAppView.VIEW_FROM_CHAT_CMD);

	}

}

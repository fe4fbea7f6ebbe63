/*
 * Shows one message search result in a dialog with copy, forward and share actions. The
 * SearchResult must be in the arguments under "message_result". onCreateView loads it, takes the
 * sender's or the group's name, fills the header and body, and wires the three buttons. onStart
 * sizes the window from the screen width and orientation, and onConfigurationChanged runs that
 * sizing again.
 */
package com.synomex.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.synomex.ForwardActionActivity;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.SearchResult;
import com.synomex.utils.MailUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

public class MessageDialogFragment extends DialogFragment {

    private SearchResult searchResult;
    private String targetId;
    private String displayName;
    /**
     * Orientation recorded at view creation and updated by onConfigurationChanged; any
     * non-portrait value makes onStart narrow the dialog.
     */
    private int curOrientation;

    /**
     * Returns a dialog without arguments; the caller must set arguments holding "message_result"
     * before it is shown, because loadBundle reads searchResult without a null check.
     */
    public static MessageDialogFragment newInstance() {
        return new MessageDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_search_message_view, container, false);
        curOrientation = getResources().getConfiguration().orientation;
        loadBundle();
        initView(view);
        return view;
    }

    /**
     * The argument is required, since every line after the check reads searchResult. The name
     * comes from the user info when there is one, otherwise from the group, and stays null when
     * neither exists.
     */
    private void loadBundle() {
        if (getArguments() != null)
            searchResult = getArguments().getParcelable("message_result");

        targetId = searchResult.getSource().getChatTargetId();
        if (searchResult.getSource().getUserInfo() != null)
            displayName = searchResult.getSource().getUserInfo().getName();
        else if (searchResult.getSource().getGroup() != null)
            displayName = searchResult.getSource().getGroup().name;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.displayName)).setText(String.format("%s", displayName));
        ((TextView) view.findViewById(R.id.timestamp)).setText(SynomexHelper.convertSimpleDayFormat(searchResult.getSource().getCreatedDate()));
        ((ImageView) view.findViewById(R.id.photo_view)).setVisibility(View.GONE);

        // The header uses the user's primary theme color resource. The name and timestamp use the
        // light-theme primary text color when the theme id is 2 and the dark-theme one otherwise.
        view.findViewById(R.id.dialogTitleLayout).setBackgroundResource(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
        ((TextView) view.findViewById(R.id.displayName)).setTextColor((AuthenticatedUser.currentUser().getThemeId() == 2) ? getResources().getColor(R.color.primary_text_default_material_light) : getResources().getColor(R.color.primary_text_default_material_dark));
        ((TextView) view.findViewById(R.id.timestamp)).setTextColor((AuthenticatedUser.currentUser().getThemeId() == 2) ? getResources().getColor(R.color.primary_text_default_material_light) : getResources().getColor(R.color.primary_text_default_material_dark));

        if (searchResult.getSource().getMessageText() != null) {
            TextView messageTV = ((TextView) view.findViewById(R.id.chat_content));
            // The message text is HTML and is rendered through fromHtml; copy and share also
            // convert it to plain text.
            messageTV.setText(Utility.fromHtml(searchResult.getSource().getMessageText()));
        }
        if (searchResult.getSource().getMediaMetadata() != null) {
            // Media messages get no copy button, because copying only handles text.
            view.findViewById(R.id.btn_copy).setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionOnCopy();
            }
        });
        view.findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionOnForward();
            }
        });
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionOnShare();
            }
        });

    }

    /**
     * Sets the dialog width once it starts. The width is the full screen width in portrait and 80%
     * otherwise, minus 24 dp, and the window's height is left as it is. For example, a 1920 px
     * landscape width becomes 1536 px; at 3 px per dp the margin is 72 px, leaving 1464 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            int screenWidth;
            // Display.getSize exists from API 13; older devices fall back to getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            } else {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                screenWidth = display.getWidth();
            }
            if (curOrientation != Configuration.ORIENTATION_PORTRAIT)
                screenWidth = (int) (0.8 * screenWidth);

            screenWidth = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            int height = getDialog().getWindow().getAttributes().height;
            getDialog().getWindow().setLayout(screenWidth, height);
        }
    }

    /**
     * Copies the text under a generic clip label. Failures are only printed, and the confirmation
     * message after the try is shown in either case.
     */
    private void copyToClipBoard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        } catch (RuntimeException rE) {
            rE.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Utility.showMessage(getActivity(), R.string.copy_to_clipboard);
    }

    /**
     * Copies only text messages, turning the HTML into plain text first and then closing the
     * dialog; with empty text nothing happens and the dialog stays open.
     */
    public void actionOnCopy() {
        if (!TextUtils.isEmpty(searchResult.getSource().getMessageText())) {
            copyToClipBoard(Utility.fromHtml(searchResult.getSource().getMessageText()).toString());
            dismiss();
        }
    }

    /**
     * Shares the plain-text form of a text message through MailUtility; a message without text is
     * not shared.
     */
    public void actionOnShare() {
        if (!TextUtils.isEmpty(searchResult.getSource().getMessageText())) {
            MailUtility.shareTextMessage(getActivity(), Utility.fromHtml(searchResult.getSource().getMessageText()).toString(), false);
        } else {
            // No share action for non text message
            searchResult.getSource().getMediaMetadata();
        }
    }

    /**
     * Opens ForwardActionActivity with the raw HTML message text and its content type, then closes
     * both this dialog and the host activity. A message without text is not forwarded.
     */
    public void actionOnForward() {
        if (!TextUtils.isEmpty(searchResult.getSource().getMessageText())) {
            //forward text message
            Intent forwardActionIntent = new Intent(getActivity(), ForwardActionActivity.class);
            forwardActionIntent.putExtra("extra_fwd_msg", searchResult.getSource().getMessageText());
            forwardActionIntent.putExtra("extra_content_type", searchResult.getSource().getContentType());
            getActivity().startActivity(forwardActionIntent);
            dismiss();
            getActivity().finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (curOrientation != newConfig.orientation) {
            curOrientation = newConfig.orientation;
        }
        onStart();
    }
}

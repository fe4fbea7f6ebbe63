/*
 * Lets the user type feedback and send it to the server through FeedbackClientEvent. onCreate
 * retains the instance and enables the options menu, and onActivityCreated sets the toolbar title,
 * which requires the host to be a CommonActivity. Sending checks for non-empty text, fires the
 * request on the main looper, shows a sending message and leaves the screen at once. The server's
 * reply arrives later in onFinish, which shows either the error text or a success message.
 */
package com.synomex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.synchronizer.FeedbackClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

public class FeedbackFragment extends BaseFragment implements
        IWebSocketClientEvent {


    public static final String TAG = FeedbackFragment.class.getSimpleName();

    private CheckBox checkBox;
    private EditText editText;

    /**
     * b is passed as the add-to-back-stack flag for the transaction.
     */
    public static FeedbackFragment pushFragment(Context context, boolean b) {
        FeedbackFragment fragment = new FeedbackFragment();

        SynomexHelper.fragmentTransaction(TAG, R.id.container,
                fragment, context, b);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_layout, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle();
    }

    public void setToolbarTitle() {
        ((CommonActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.navdrawer_item_feedback));
    }

    private void initView(View view) {
        checkBox = view.findViewById(R.id.chkbox);
        editText = view.findViewById(R.id.editFeedback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose_mail_menu, menu);
        // Only send and home act on this screen, so the compose menu's attachment item is hidden.
        menu.findItem(R.id.menu_attachment_file).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            case R.id.menu_send:
                sendFeedback();
                return true;
            case android.R.id.home:
                // Hides the keyboard, then falls through to default so super still handles the
                // home navigation.
                Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        String feedbackText = editText.getText().toString();
        // Blank feedback stops here with a message and no request is sent.
        if (Utility.isEmpty(feedbackText)) {
            Utility.showMessage(getAppContext(), R.string.msg_comment_empty);
            return;
        }
        try {
            FeedbackClientEvent client = new FeedbackClientEvent(getAppContext(), feedbackText, null);
            client.setListener(this);
            client.setLooper(Looper.getMainLooper());
            client.fire();
            Utility.showMessage(getAppContext(), R.string.msg_sending_feedback);
            // Leaves the screen right after firing, before any reply; onFinish uses only the
            // application context, so it needs none of this fragment's views.
            getActivity().onBackPressed();
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            Utility.showMessage(getAppContext(), e.getMessage());

        }
    }


    @Override
    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent origClient) {
        // An error takes precedence; when both error and result are null, nothing is shown.
        if (error != null) {
            Utility.showMessage(getAppContext(), error.getMsg());
            return;
        }
        if (result != null) {
            Utility.showMessage(getAppContext(), R.string.msg_success_feedback);
        }
    }

}

package com.synomex.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.MessageAdapter;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.utils.FileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * All media exchanged with one contact or posted to one group, newest first; a tap opens the
 * media viewer. Pushed over the contact info of the screen it is opened from, whose launch extras
 * name the contact.
 */
public class MediaFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = MediaFragment.class.getSimpleName();

    private UserInfo contact;
    private ListView listView;
    private TextView txtEmpty;
    private ArrayAdapter<Message> adapter;
    private LoadMediaTask loadMediaTask;

    /**
     * Shows the media of the contact in the activity's "extra_user_details" bundle; Back returns
     * to the info.
     */
    public static MediaFragment newInstance(Activity activity) {
        MediaFragment fragment = new MediaFragment();
        Bundle userBundle = activity.getIntent().getBundleExtra("extra_user_details");
        fragment.setArguments(userBundle != null ? userBundle : new Bundle());
        SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment, activity, true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = getArguments().getParcelable("extra_user_details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        listView = (ListView) view.findViewById(R.id.list_media);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getMediaName(message));
                ((TextView) row.findViewById(android.R.id.text2)).setText(message.getFormattedMessageTime());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ViewContactActivity) {
            ((ViewContactActivity) getActivity()).setToolbarTitle(getString(R.string.media_title));
        }
        loadMediaTask = new LoadMediaTask();
        loadMediaTask.execute();
    }

    @Override
    public void onDestroy() {
        if (loadMediaTask != null) {
            loadMediaTask.cancel(true);
        }
        super.onDestroy();
    }

    private static String getMediaName(Message message) {
        if (message.getMessageFile() == null) {
            return "";
        }
        String name = message.getMessageFile().getFileName();
        return TextUtils.isEmpty(name) ? FileUtility.getFileName(message.getMessageFile().getPath()) : name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageAdapter.launchFullMediaView(getActivity(), adapter.getItem(position));
    }

    /**
     * Reads the media messages of the conversation off the main thread.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, List<Message>> {
        @Override
        protected List<Message> doInBackground(Void... params) {
            List<Message> messages = new ArrayList<>();
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            if (contact == null || user == null) {
                return messages;
            }
            String orgId = Utility.getValidString(user.getOrgID()).toString();
            String selection;
            String[] args;
            if (contact.isGroup()) {
                selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL AND target =?";
                args = new String[]{orgId, contact.getGroupId()};
            } else {
                selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL AND ((sender =? AND target =?) OR (sender =? AND target =?))"
                        + " AND chatMessageType = 1";
                args = new String[]{orgId, user.getUserId(), contact.getUserId(), contact.getUserId(), user.getUserId()};
            }
            Cursor cursor = null;
            HashSet<String> seen = new HashSet<>();
            try {
                cursor = getAppContext().getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_MEDIA_MESSAGES,
                        null, selection, args, "sortDate DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Message message = Message.getMediaMessageFromCursorV3(getAppContext(), cursor);
                        // The media query can return a message once per file row.
                        if (message != null && message.getType() != AppConstant.INVALID_TYPE && seen.add(message.getMessageId())) {
                            messages.add(message);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messages;
        }

        @Override
        protected void onPostExecute(List<Message> messages) {
            if (!isAdded()) {
                return;
            }
            adapter.clear();
            adapter.addAll(messages);
            txtEmpty.setText(R.string.media_empty);
            listView.setEmptyView(txtEmpty);
        }
    }
}

/*
 * Lists chat messages that carry media, read from the chat message content provider and narrowed
 * by sender, target, group flag, pager tab and an optional file-type filter. Arguments are read in
 * onCreate, and onActivityCreated starts the first load before creating the adapter.
 * fetchMediaMessagesFromDB turns the state fields into a SQL selection and runs LoadFileTask on a
 * background thread. That task reads the rows, builds deduplicated Message objects and hands them
 * to the adapter, or shows an empty-state text. Scrolling near the end, filterFilesByUser and
 * sortFilesByType each change the state fields and query again.
 */
package com.synomex.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.adapter.FileAdapter;
import com.synomex.adapter.MessageAdapter;
import com.synomex.database.Tables;
import com.synomex.delegate.EndlessListViewScrollListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.User;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileFragment extends SupportBaseFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    public static final String TAG = FileFragment.class.getSimpleName();

    public static final String EXTRA_PAGER_TAB_INDEX = "extra_pager_tab_index";
    public static final String EXTRA_MESSAGE_TYPE = "extra_messageType";
    /**
     * Page size, used as the first row limit and as the step added for each further page.
     */
    private static final int MAX_LIMIT = 20;

    public static final String EXTRA_SENDER = "extra_sender";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_IS_GROUP = "extra_is_group";
    private String targetId;
    private String senderId;
    private boolean isGroup;
    /**
     * A value of -1 means no file-type filter, because fetchMediaMessagesFromDB only appends a
     * type clause when the value is above -1.
     */
    private int messageType = -1;

    private FileAdapter fileAdapter;
    private ListView fileListview;
    private TextView txtEmpty;
    private int pagerTabIndex;
    private ProgressWheel progressWheel;
    private EndlessListViewScrollListener endLessListener;

    /**
     * Holds the most recent result handed over by LoadFileTask before it goes to the adapter.
     */
    private ArrayList<Pair<String, List<Message>>> fileList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the filter fields and the adapter across configuration
        // changes instead of rebuilding them from the arguments.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        loadBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_layout, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here before setListAdapter creates fileAdapter. This order works because
        // the task's result is delivered later on the main thread, by which time the adapter
        // exists.
        sortFilesByType(messageType);
        setListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * Does nothing when no arguments are set, as with pushFragment, so every filter keeps its
     * field default and messageType stays -1.
     */
    private void loadBundleData() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_MESSAGE_TYPE)) {
                messageType = getArguments().getInt(EXTRA_MESSAGE_TYPE);
            }

            // A missing tab index keeps the current field value, which is 0 on a fresh instance.
            pagerTabIndex = getArguments().containsKey(EXTRA_PAGER_TAB_INDEX)
                    ? getArguments().getInt(EXTRA_PAGER_TAB_INDEX) : pagerTabIndex;

            senderId = getArguments().containsKey(EXTRA_SENDER)
                    ? getArguments().getString(EXTRA_SENDER) : null;

            targetId = getArguments().containsKey(EXTRA_TARGET)
                    ? getArguments().getString(EXTRA_TARGET) : null;

            isGroup = getArguments().containsKey(EXTRA_IS_GROUP)
                    ? getArguments().getBoolean(EXTRA_IS_GROUP) : false;

            // A one-to-one target with no sender gets the current user as sender, so the query
            // matches the conversation between the current user and that target.
            if (targetId != null && senderId == null && !isGroup) {
                senderId = AuthenticatedUser.currentUser().getUserId();
            }

            // On the just-you tab all filters are cleared, which sends fetchMediaMessagesFromDB
            // into its branch for the current user's own sent media.
            if (pagerTabIndex == FileTabFragment.PAGER_TAB_INDEX_JUST_YOU) {
                senderId = targetId = null;
                isGroup = false;
            }
        }
    }

    public int getPagerTabIndex() {
        return pagerTabIndex;
    }

    @Override
    public void initView(View view) {
        fileListview = (ListView) view.findViewById(R.id.fileListView);
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        progressWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
        // The scroll listener is attached as soon as the list view exists, so paging works from
        // the first load.
        setupOnScrollListener();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText == null) {
            return false;
        }
        // The adapter's own filter narrows the rows on each keystroke; returning true marks the
        // change as handled.
        fileAdapter.getFilter().filter(newText);
        return true;
    }

    private void setListAdapter() {
        fileAdapter = new FileAdapter(getActivity());
        fileListview.setAdapter(fileAdapter);
    }

    private void setupOnScrollListener() {
        endLessListener = new EndlessListViewScrollListener() {
            @Override
            public void onLoadMore(int limit) {
                // Pages by querying again from the start with a larger LIMIT. If the listener
                // passes 20, the query asks for 40 rows and the list is then positioned at row 20.
                fetchMediaMessagesFromDB(limit + MAX_LIMIT);
                fileListview.setSelection(limit);
            }
        };

        fileListview.setOnScrollListener(endLessListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked row's Message comes from the adapter; a null item opens nothing and logs
        // nothing.
        Message message = (Message) parent.getAdapter().getItem(position);
        if (message != null) {
            MessageAdapter.launchFullMediaView(getActivity(), message);
            LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + message.getMessageId());
        }
    }

    public static FileFragment pushFragment(Context activityContext, boolean addToBackStack) {
        FileFragment fileFragment = new FileFragment();
        SynomexHelper.fragmentTransaction(TAG, R.id.container, fileFragment, activityContext, addToBackStack);
        return fileFragment;
    }

    /**
     * Only the target is stored. loadBundleData later fills in the current user as sender when the
     * target is not a group.
     */
    public static FileFragment newFragment(int pagerTabIndex, String userRowId, boolean isGroup) {
        FileFragment fragment = new FileFragment();
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_PAGER_TAB_INDEX, pagerTabIndex);
        extras.putString(FileFragment.EXTRA_TARGET, userRowId);
        extras.putBoolean(EXTRA_IS_GROUP, isGroup);

        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Returns an empty list, never null, for null or empty input. An exception partway through
     * returns the list as built so far, which stays empty because the pair is added last.
     */
    private ArrayList<Pair<String, List<Message>>> getMediaMessageList(Context context,
            ArrayList<ContentValues> messages) {
        HashMap<String, Message> messageMap = new HashMap<String, Message>();
        ArrayList<Pair<String, List<Message>>> allMessageList = null;
        try {
            allMessageList = new ArrayList<Pair<String, List<Message>>>();
            List<Message> messageList = new ArrayList<Message>();

            if (messages == null || messages.isEmpty()) {
                return allMessageList;
            }

            Message message;

            for (ContentValues messageValue : messages) {
                message = Message.getMessageFromContentValues(context, messageValue);

                // The map keeps only the first row seen for each message id. With the rows ordered
                // by newest creation date, the newest copy is the one kept.
                if (message != null && !messageMap.keySet().contains(message.getMessageId())) {
                    message.setSenderUsername(getSenderName(message));
                    message.setDisplayName(getTargetName(message));

                    messageList.add(message);

                    messageMap.put(message.getMessageId(), message);
                }
            }

            // All messages go into a single pair whose key is an empty string.
            Pair<String, List<Message>> messagePair = new Pair<String, List<Message>>("", messageList);
            allMessageList.add(messagePair);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return allMessageList;
    }

    /**
     * Shows the "you" label when the current user sent the message, otherwise the sender's display
     * name.
     */
    private String getSenderName(Message message) {
        if (AuthenticatedUser.currentUser().isAuthenticatedUser(message.getSender())) {
            return getString(R.string.label_you);
        } else {
            return User.getDisplayName(getAppContext(), message.getSender());
        }
    }

    private String getTargetName(Message message) {
        // chat type 2 is a group chat
        if (message.getChatType() == Message.CHAT_TYPE_GROUP) {
            return Group.getGroupNameFromDB(getAppContext(), message.getTarget());
        } else {
            // For one-to-one chats the target gets the same "you" or display-name treatment as the
            // sender.
            if (AuthenticatedUser.currentUser().isAuthenticatedUser(message.getTarget())) {
                return getString(R.string.label_you);
            } else {
                return User.getDisplayName(getAppContext(), message.getTarget());
            }
        }
    }

    /**
     * Hides the list and the empty text and shows the wheel. LoadFileTask's onPostExecute reverses
     * this once the rows arrive.
     */
    private void loadAllMediaMessages(int limit) {
        fileListview.setVisibility(View.GONE);
        txtEmpty.setVisibility(View.GONE);
        showProgressBar(true);
        fetchMediaMessagesFromDB(limit);
    }

    private void fetchMediaMessagesFromDB(int limit) {
        try {
            String selection;
            String[] args;
            AuthenticatedUser currentUser = AuthenticatedUser.currentUser();

            // LIMIT is carried inside the sort order string, since the query call takes no
            // separate row-limit argument.
            String sortOrder = "creationDate Desc"
                    + " LIMIT " + limit;

            // Default selection: media in the user's organisation that the current user sent, or
            // that was sent to the current user with chatMessageType 1, or that has
            // chatMessageType 2. It has three placeholders, filled by the org id and the user id
            // twice.
            selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL"
                    + " AND ("
                    + "sender =? OR "
                    + "(target =? "
                    + "AND chatMessageType = 1)"
                    + " OR chatMessageType = 2)";

            args = new String[]{
                    Utility.getValidString(currentUser.getOrgID()).toString(),
                    currentUser.getUserId(),
                    currentUser.getUserId()};

            if (senderId != null) {
                // A group filter with a non-empty target matches what this sender posted to that
                // group. An empty target leaves the default selection in place.
                if (isGroup) {
                    if (!TextUtils.isEmpty(targetId)) {
                        selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL"
                                + " AND sender =?"
                                + " AND target =?";

                        args = new String[]{
                                currentUser.getOrgID(),
                                senderId,
                                targetId};
                    }
                } else {
                    if (!TextUtils.isEmpty(targetId)) {
                        // When the target is the current user, only messages from the sender to
                        // the current user are matched.
                        if (AuthenticatedUser.currentUser().isAuthenticatedUser(targetId)) {
                            selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL"
                                    + " AND sender =?"
                                    + " AND target =?"
                                    + " AND chatMessageType = 1";
                            args = new String[]{
                                    currentUser.getOrgID(),
                                    senderId,
                                    targetId};
                        } else {
                            // Matches both directions of a one-to-one conversation. For sender A
                            // and target B the arguments are org, A, B, B, A.
                            selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL"
                                    + " AND ((sender =? AND target =?)"
                                    + " OR (sender =? AND target =?))"
                                    + " AND chatMessageType = 1";

                            args = new String[]{
                                    currentUser.getOrgID(),
                                    senderId,
                                    targetId,
                                    targetId,
                                    senderId};
                        }
                    } else {
                        // A sender with no target matches everything that sender sent.
                        selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL"
                                + " AND sender =?";

                        args = new String[]{
                                currentUser.getOrgID(),
                                senderId};
                    }
                }
            } else {
                // With no sender, the just-you tab shows the current user's sent media. A group
                // with a target shows all media sent to that group. Any other case keeps the
                // default selection.
                if (pagerTabIndex == FileTabFragment.PAGER_TAB_INDEX_JUST_YOU) {
                    selection = "ChatMessage.orgID =? AND "
                            + "mediaId IS NOT NULL AND "
                            + "sender =?";
                    args = new String[]{
                            currentUser.getOrgID(),
                            currentUser.getUserId()};
                } else {
                    if (isGroup) {
                        if (!TextUtils.isEmpty(targetId)) {
                            selection = "ChatMessage.orgID =? AND "
                                    + "mediaId IS NOT NULL AND "
                                    + "target =?";
                            args = new String[]{currentUser.getOrgID(), targetId};
                        }
                    }
                }
            }

            if (messageType > -1) {
                // The type clause is appended after the branches, so it narrows whichever
                // selection was chosen.
                selection = buildExtraWhereClauseByFileType(selection, messageType);
            }

            LoadFileTask loadFiles = new LoadFileTask();
            // From Honeycomb on, tasks run one at a time unless given an executor, so the thread
            // pool lets several loads run side by side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection, args, sortOrder);
            } else {
                loadFiles.execute(selection, args, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects exactly three parameters in this order: the selection string, its argument array and
     * the sort order with the limit.
     */
    public class LoadFileTask extends AsyncTask<Object, Void, ArrayList<Pair<String, List<Message>>>> {

        @Override
        protected ArrayList<Pair<String, List<Message>>> doInBackground(Object... params) {

            String selection = (String) params[0];
            String[] args = (String[]) params[1];
            String sortOrder = (String) params[2];

            return loadMediaMessagesBySelection(selection, args, sortOrder);
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, List<Message>>> result) {
            super.onPostExecute(result);
            // A result that arrives while the fragment is not visible is dropped, and the list and
            // progress wheel keep their loading state.
            if (isVisible()) {
                showProgressBar(false);
                fileListview.setVisibility(View.VISIBLE);
                fileList = result;
                // onPostExecute already runs on the main thread, so this runnable executes
                // immediately.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (fileList != null) {
                            fileAdapter.addListItem(fileList);
                        }
                        // The empty view is attached only when the adapter holds no rows after the
                        // add, so it shows the text that fits the current filters.
                        if (fileAdapter.isEmpty()) {
                            txtEmpty.setText(getEmptyMessage());
                            fileListview.setEmptyView(txtEmpty);
                        }
                    }
                });
            }
        }
    }

    private void showProgressBar(boolean show) {
        if (progressWheel != null) {
            progressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null projection returns every column. The cursor is closed in every case, and a null
     * cursor or an exception yields an empty list.
     */
    private ArrayList<Pair<String, List<Message>>> loadMediaMessagesBySelection(String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Pair<String, List<Message>>> messageList = null;
        Cursor cursor = null;
        try {
            messageList = new ArrayList<Pair<String, List<Message>>>();

            cursor = getAppContext().getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null, selection, selectionArgs, sortOrder);

            if (cursor != null) {

                ArrayList<ContentValues> messageCvList = SynomexHelper.getContentValueFromCursor(cursor, false);

                messageList = getMediaMessageList(getAppContext(), messageCvList);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Replaces the user filters and reloads the first page; the file-type filter is kept.
     */
    public void filterFilesByUser(String senderId, String targetId, boolean isGroup) {
        this.senderId = senderId;
        this.targetId = targetId;
        this.isGroup = isGroup;

        loadAllMediaMessages(MAX_LIMIT);
    }

    /**
     * Replaces the file-type filter and reloads the first page; the user filters are kept.
     */
    public void sortFilesByType(int fileType) {
        messageType = fileType;
        loadAllMediaMessages(MAX_LIMIT);
    }

    /**
     * On the everyone tab the text names whoever the filters point at. With no sender, or the
     * current user as sender, it names the group or user given as target. For another sender with
     * a target, it names that sender and then the target, shown as a user name if the target is
     * the current user and as a group name otherwise. Any other tab gets the fixed "you have no
     * file" text.
     */
    private String getEmptyMessage() {
        String message = "";

        if (pagerTabIndex == FileTabFragment.PAGER_TAB_INDEX_EVERYONE) {
            if (TextUtils.isEmpty(senderId) || Utility.isCurrentUser(senderId)) {
                message = String.format(getString(R.string.label_no_file_with_xx),
                        isGroup ? Group.getGroupNameFromDB(getActivity(), targetId)
                                : User.getDisplayName(getActivity(), targetId));
            } else {
                if (!TextUtils.isEmpty(targetId)) {
                    message = String.format(getString(R.string.label_no_file_from_xx_with_xx),
                            User.getDisplayName(getActivity(), senderId),
                            Utility.isCurrentUser(targetId) ? User.getDisplayName(getActivity(), targetId)
                                    : Group.getGroupNameFromDB(getActivity(), targetId));
                } else {
                    message = String.format(getString(R.string.label_no_file_with_xx), User.getDisplayName(getActivity(), senderId));
                }
            }
        } else {
            message = getString(R.string.label_you_have_no_file);
        }

        return message;
    }

    /**
     * Values outside the cases below return the clause unchanged. Cases 1 and 2 compare the type
     * column with the messageType field, which matches filterType in the only call here.
     */
    private String buildExtraWhereClauseByFileType(String whereClause, int filterType) {
        StringBuilder selectionBuilder = new StringBuilder(whereClause);
        switch (filterType) {
            // 1 and 2 filter on the message type column, 11 to 17 on the file extension
            case 1:
            case 2: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("type = " + messageType);
            }
            break;

            case 11: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("fileName Like ");
                // Each extension is matched with a leading wildcard, so only names ending in that
                // text match. For example, "notes.txt" matches case 11.
                selectionBuilder.append("'%txt'");
            }
            break;

            case 12: {
                selectionBuilder.append(" AND ");
                // Both alternatives are wrapped in parentheses so the OR cannot escape the AND
                // chain before it.
                selectionBuilder.append("(");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%doc'");

                selectionBuilder.append(" OR ");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%docx' )");
            }
            break;

            case 16: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("(");

                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%xls'");

                selectionBuilder.append(" OR ");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%xlsx' )");
            }
            break;
            case 13: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%csv'");
            }
            break;
            case 14: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%pdf'");
            }
            break;
            case 15: {
                selectionBuilder.append(" AND ");
                selectionBuilder.append("(");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%ppt'");

                selectionBuilder.append(" OR ");
                selectionBuilder.append("fileName Like ");
                selectionBuilder.append("'%pptx' )");
            }
            break;
            case 17: {
                selectionBuilder.append(" AND ");
                // Case 17 keeps everything that is neither type 1 nor 2 and whose file name ends
                // in none of the extensions handled by cases 11 to 16.
                selectionBuilder.append("type != " + 1);
                selectionBuilder.append(" AND ");
                selectionBuilder.append("type != " + 2);
                selectionBuilder.append(" AND ");
                selectionBuilder.append(
                        "(" + "fileName" + " NOT Like '%txt'" +
                                " AND " + "fileName" + " NOT Like '%doc'" +
                                " AND " + "fileName" + " NOT Like '%docx'" +
                                " AND " + "fileName" + " NOT Like '%xls'" +
                                " AND " + "fileName" + " NOT Like '%xlsx'" +
                                " AND " + "fileName" + " NOT Like '%csv'" +
                                " AND " + "fileName" + " NOT Like '%pdf'" +
                                " AND " + "fileName" + " NOT Like '%ppt'" +
                                " AND " + "fileName" + " NOT Like '%pptx')");
            }
            break;
        }

        return selectionBuilder.toString();
    }

}

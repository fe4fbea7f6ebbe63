/*
 * Shows the posts exchanged with one contact or group as a list, with a swipe-to-refresh control
 * that pulls earlier posts from the server. Posts are read from the local database on
 * ChatManager.dbQueue into messageArrayList, and then setRecyclerViewAdapter pushes them to the
 * adapter on the UI thread. postMessagesMap indexes the shown posts by message id. ChatManager
 * callbacks and a broadcast receiver keep the list and that map current after adds, edits and
 * deletes. onCreate reads the arguments and registers the receiver, the views and adapter are
 * built before any load, and onDestroy drops both the ChatManager listener and the receiver.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.PostNoteRecyclerViewAdapter;
import com.synomex.backgroundtask.LoadEarlierMessageAsyncTask;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Serves as the click handler for both "new post" controls, as ChatManager's post-change listener
 * and as the swipe-refresh listener.
 */
public class PostFragment extends BaseFragment implements View.OnClickListener, ChatManager.IDidNotePostChangedListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "PostFragment";
	/**
	 * Step size for paging: each loadData call raises limit by this amount, so the first load asks
	 * for 10 rows and the second for 20.
	 */
	private static final int POST_MESSAGE_LIMIT = 10;
	private String userId;
	private String groupId;
	private String targetPhoneNumber;
	private UserInfo contact;

	private FrameLayout frameLayout;
	private SwipeRefreshLayout swipeLayout;
	RecyclerView mRecyclerView;
	LinearLayoutManager linearLayoutManager;
	PostNoteRecyclerViewAdapter mAdapter;
	private	CardView cardViewNoPostOrNote;

	private MenuItem emailPostMenuItem;
	private MenuItem clearPostMenuItem;

	private ArrayList<Message> messageArrayList = new ArrayList<Message>();
	/**
	 * Maps message id to the post already shown, so updateOrAddMessage can tell an edit from a new
	 * post.
	 */
	private HashMap<String, Message> postMessagesMap = new HashMap<String, Message>();
	/**
	 * Cumulative row window for local queries; it starts at 0 and is only ever increased, by
	 * loadData.
	 */
	private int limit;
	/**
	 * Null while no server fetch is in progress; isRunningTask and cancelLoadMoreTask rely on
	 * this.
	 */
	private LoadEarlierMessageAsyncTask loadTask = null;
	private FloatingActionButton fabCreateNewPostOrNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the list, map and limit across configuration changes, and
		// onCreate with its receiver registration is not repeated for them.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// args is dereferenced directly, so the fragment must be created with an arguments bundle.
		loadBundleData(args);
		// Registered on the application context here and unregistered in onDestroy; the two calls
		// must stay paired.
		getAppContext().registerReceiver(postUpdateReceiver, new IntentFilter("${applicationId}.POST_COMMENT_LIKE_ADDED"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_or_note_list, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupRecycleView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The listener is set each time the menu is built and cleared again in onDestroy.
		ChatManager.getInstance(getAppContext()).setDidPostChangedListener(this);
		// Removes any existing items so that only this fragment's overflow submenu appears.
		menu.clear();
		SubMenu moreMenu = menu.addSubMenu(Menu.NONE, R.id.menu_overflow, Menu.NONE, "More Option");
		moreMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreMenu.getItem().setIcon(R.drawable.ic_more_vert_white_24dp);
		moreMenu.clear();
		moreMenu.add(Menu.NONE, R.id.menu_clear_chat, Menu.NONE, R.string.menu_clear_post);
		moreMenu.add(Menu.NONE, R.id.menu_email_chat, Menu.NONE, R.string.menu_email_post);
		// The references are kept so enableOrDisableMenuItem can toggle them later; they stay null
		// until the menu is built, hence its null checks.
		emailPostMenuItem = moreMenu.findItem(R.id.menu_email_chat);
		clearPostMenuItem = moreMenu.findItem(R.id.menu_clear_chat);
		enableOrDisableMenuItem();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		enableOrDisableMenuItem();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.menu_email_chat:
				((UserCommunicationActivity) getActivity()).processEmailChat(getActivity(), 8);
				return true;
			case R.id.menu_clear_chat:
				((UserCommunicationActivity) getActivity()).setTargetFragment(this);
				((UserCommunicationActivity) getActivity()).processClearPost(getActivity());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Email and clear are enabled only when at least one real post is loaded; the empty-state
	 * placeholder lives only in the adapter, not in messageArrayList.
	 */
	private void enableOrDisableMenuItem() {
		try {
			boolean enable = messageArrayList != null && !messageArrayList.isEmpty();
			if (emailPostMenuItem != null) {
				emailPostMenuItem.setEnabled(enable);
			}
			if (clearPostMenuItem != null) {
				clearPostMenuItem.setEnabled(enable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initView(View view) {
		frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.post_note_recyclerView);
		cardViewNoPostOrNote = (CardView) view.findViewById(R.id.cardViewNoPostOrNote);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		setupSwipeRefresh();
		fabCreateNewPostOrNote = (FloatingActionButton) view.findViewById(R.id.fabButtonNew);
		fabCreateNewPostOrNote.setOnClickListener(this);
		ThemeUtils.changedFloatingBgColorByTheme(getActivity(),fabCreateNewPostOrNote, AuthenticatedUser.currentUser());
		TextView btnNew=((TextView)view.findViewById(R.id.buttonNew));
        String postNew= getResources().getString(R.string.title_new_post);
		// Both this underlined label and the floating button are handled by the same case in
		// onClick.
		btnNew.setText(Utility.getUnderlineSpanString(postNew));
		view.findViewById(R.id.buttonNew).setOnClickListener(this);
	}

	private void setupSwipeRefresh() {
		// Resets any indicator left running before attaching the listener.
		stopSwipeRefreshing();
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	private void stopSwipeRefreshing() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}

	}

	private void setListScrollListener() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Pull-to-refresh is allowed only while the first row is fully visible and the
				// list is scrolling upward (dy < 0); at the top with dy = 5 it is disabled.
				swipeLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dy < 0);
			}
		});
	}

	private void setupRecycleView() {
		mRecyclerView.setHasFixedSize(true);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Created here, after onCreateView has bound mRecyclerView; setRecyclerViewAdapter uses
		// mAdapter without a null check, so no load may reach it earlier.
		mAdapter = new PostNoteRecyclerViewAdapter(getActivity(), true);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new PostNoteRecyclerViewAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				Message post = mAdapter.getItem(position);
				UserCommunicationActivity.openPostOrNoteWindow(getActivity(), post);
			}
		});
		setListScrollListener();
	}

	private void setRecyclerViewAdapter() {
		// Empty list: the adapter is emptied and given one placeholder message that carries the
		// contact. Otherwise the ids are indexed before the whole list is pushed, so later updates
		// can find them.
		if (messageArrayList.isEmpty()) {
			cardViewNoPostOrNote.setVisibility(View.GONE);
			// Placeholder item shown by the adapter when there are no posts
			Message noPostOrNote = new Message();
			noPostOrNote.type = AppConstant.MessageType.TYPE_POST;
			noPostOrNote.userInfo = contact;
			mAdapter.deleteAllItem();
			mAdapter.addItem(noPostOrNote, 0);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			cardViewNoPostOrNote.setVisibility(View.GONE);
			addMessagesToMap();
			mAdapter.addListItem(messageArrayList);
		}

		enableOrDisableMenuItem();
	}

	private void addMessagesToMap() {
		for (Message postMessage : messageArrayList) {
			// For duplicate ids the first Message stored is kept.
			if (!postMessagesMap.containsKey(postMessage.getMessageId())) {
				postMessagesMap.put(postMessage.getMessageId(), postMessage);
			}
		}
	}

	private void loadBundleData(Bundle args) {
		// If the parcelable is absent, contact stays null and so do all three ids.
		contact = args.getParcelable("extra_user_details");
		if (contact != null) {
			targetPhoneNumber = contact.getPhoneNumber();
			groupId = contact.getGroupId();
			userId = contact.getUserId();
		}

		assignGroupIdToUserId();
	}

	private void assignGroupIdToUserId() {
		// For a group, userId is replaced by the group id, so the message target and the
		// unread-count reset both use the group.
		if (isGroup()) {
			userId = groupId;
		}
	}

	public boolean isGroup() {
		return !TextUtils.isEmpty(groupId);
	}

	private String getMessageTarget() {
		// Fallback order is userId, then targetPhoneNumber, then contact.phoneNumber; the last
		// step dereferences contact, so it must be non-null when both ids are empty.
		String messageTarget = !TextUtils.isEmpty(userId) ? userId : targetPhoneNumber;
		return TextUtils.isEmpty(messageTarget) ? contact.phoneNumber : messageTarget;
	}

	private void loadData() {
		// Incremented before the query, so each call re-reads a larger window and replaces
		// messageArrayList rather than appending to it.
		limit += POST_MESSAGE_LIMIT;
		messageArrayList = UserCommunicationActivity.loadNoteOrPostFromLocalDB(getActivity(), getMessageTarget(),
				isGroup(), AppConstant.MessageType.TYPE_POST, limit);
	}

	public void refreshList() {
		// Loads only when nothing is loaded yet, so repeated calls do not keep growing limit.
		if (messageArrayList == null || messageArrayList.isEmpty()) {
			ChatManager.dbQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					final Activity activity = getActivity();
					// The fragment may have detached before the queued runnable runs.
					if (activity == null)
						return;
					loadData();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setRecyclerViewAdapter();
						}
					});

				}
			}, 80L);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.buttonNew:
			case R.id.fabButtonNew:
				LogUtility.saveEventClickInfo(TAG + ", onClick(), New post");
				Utility.launchPostOrNoteWindow(getActivity(), contact, NewPostOrNoteMessageFragment.NEW_POST);
				break;
		}
	}

	@Override
	public void onDidAddNewMessage(Message message) {
		// The menu is rebuilt after the first post arrives, so that email and clear become
		// enabled.
		onDidUpdateMessage(message);
		if (isVisible()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().invalidateOptionsMenu();
				}
			});
		}

	}

	@Override
	public void onDidUpdateMessage(final Message message) {
		// Updates that arrive while the fragment is not visible are not applied to the list; a
		// visible update also resets the unread count for userId to 0.
		if (isVisible()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateOrAddMessage(message);
					RecentChatMessage.updateMessageUnreadCountV2(getAppContext(), 0, userId);
				}
			});
		}
	}

	@Override
	public void onDidDeleteMessage(Message message) {
		try {
			// Only post-type messages affect this list; the map entry is removed together with the
			// list entry.
			if (message == null || !message.isPostType())
				return;
			messageArrayList.remove(message);
			postMessagesMap.remove(message.getMessageId());
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDidDeleteAllMessages() {
		try {
			messageArrayList.clear();
			postMessagesMap.clear();
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Exceptions are swallowed so that super.onDestroy always runs.
			ChatManager.getInstance(getAppContext()).setDidPostChangedListener(null);
			if (postUpdateReceiver != null)
				getAppContext().unregisterReceiver(postUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver postUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast widens the window by another 10 rows before the list is redrawn.
			loadData();
			refreshAdapter();
		}
	};

	private void updateOrAddMessage(final Message message) {
		if (message != null && message.isPostType()) {
			// For a known id, the adapter position of the stored copy decides the outcome: -1
			// appends the message, any other position replaces the entry in messageArrayList.
			if (postMessagesMap.containsKey(message.getMessageId())) {
				Message postMessage = postMessagesMap.get(message.getMessageId());
				if (postMessage != null && postMessage.isPostType()) {
					int position = (int) mAdapter.getPositionForMessage(postMessage);
					if (position == -1) {
						messageArrayList.add(message);
					} else if (messageArrayList.size() > 0) {
						messageArrayList.set(position - 1, message);
					}
				}
			} else {
				// For a new post, the sender's display name and thumbnail are filled in when the
				// sender is found, and the post is put at the front and indexed.
				UserInfo userInfo = UserInfo.getUserInfoByTarget(message.getSender());
				if (userInfo != null) {
					message.setDisplayName(userInfo.name);
					message.setProfileThumbUrl(userInfo.profileThumbURL);
				}
				messageArrayList.add(0, message);
				postMessagesMap.put(message.getMessageId(), message);
			}
		}
		// Runs even for null or non-post messages.
		refreshAdapter();
	}

	public void refreshAdapter() {
		if (!isVisible())
			return;
		// Two or more posts are sorted and pushed directly; zero or one post goes through
		// setRecyclerViewAdapter, which shows the placeholder or indexes the single post.
		if (mAdapter != null && !messageArrayList.isEmpty() && messageArrayList.size() != 1) {
			reOrderPostMessage();
			mAdapter.addListItem(messageArrayList);
		} else {
			setRecyclerViewAdapter();
		}

		mAdapter.notifyItemInserted(0);
	}

	public void clearAllPostOrNoteMessages() {
		// The database is cleared first; the in-memory list and the view are reset only if that
		// delete succeeds.
		boolean isPostDeleted = Message.deleteAllMessages(getMessageTarget(), isGroup(), AppConstant.MessageType.TYPE_POST);
		if (isPostDeleted) {
			// Points the recent-chat entry at the last remaining message now that the posts are
			// gone.
			Message.assignLastMessageToRecentMessage(getMessageTarget(), isGroup());
			messageArrayList.clear();
			setRecyclerViewAdapter();
			UserCommunicationActivity.broadcastIntentPostOrNoteDeleted(getActivity(), AppConstant.MessageType.TYPE_POST);
		}
	}

	private void reOrderPostMessage() {
		Collections.sort(messageArrayList, new Comparator<Message>() {
			@Override
			public int compare(Message o1, Message o2) {
				// Sorts newest first by sortDate, so 100, 300, 200 becomes 300, 200, 100; ties
				// keep their order because Collections.sort is stable.
				if (o1.sortDate > o2.sortDate)
					return -1;
				else if (o1.sortDate < o2.sortDate)
					return 1;
				return 0;
			}
		});
	}

	@Override
	public void onRefresh() {
		ChatManager.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// With nothing loaded locally, this goes straight to the server; otherwise it
				// first re-reads a wider local window.
				if (messageArrayList == null || messageArrayList.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getMessagesFromServer();
						}
					});
					return;
				}
				loadData();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setRecyclerViewAdapter();
						// Fewer rows than limit means the local store is exhausted, so older posts
						// are fetched; for example, limit 20 with 14 rows triggers a fetch, while
						// exactly 20 just stops the spinner.
						if (messageArrayList.size() != limit) {
							getMessagesFromServer();
						} else {
							stopSwipeRefreshing();
						}

					}
				});
			}
		});
	}

	@Override
	public void onPause() {
		// Cancelling in onPause keeps task callbacks from running against a paused fragment;
		// loadTask is nulled so a later refresh can start again.
		cancelLoadMoreTask();
		super.onPause();
	}

	private void cancelLoadMoreTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private boolean isRunningTask() {
		// A cancelled task counts as not running.
		return loadTask != null && !loadTask.isCancelled();
	}

	private void getMessagesFromServer() {
		// When offline, the user is told, the spinner is stopped, and no task is created.
		if (!Utility.isNetworkAvailable(getAppContext())) {
			String message = getAppContext().getString(R.string.network_connection_unavailable);
			Utility.showMessage(getAppContext(), message);
			stopSwipeRefreshing();
			return;
		}
		// Only one server fetch runs at a time.
		if (isRunningTask())
			return;
		// The task receives the local message count for this target, and 2 for a group or 1
		// otherwise.
		int totalMessagesForUser = Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup());
		loadTask = new LoadEarlierMessageAsyncTask(getActivity(), totalMessagesForUser, isGroup() ? 2 : 1, new ChatManager.ILoadMoreMessageListener() {
			@Override
			public void onDidLoadSuccess(ArrayList<Message> listMessages) {
				// Cleared first so a later refresh can start even when the result is dropped
				// because the fragment is hidden.
				loadTask = null;
				if (!isVisible())
					return;
				// A non-null result triggers a local reload, which picks up whatever the task
				// stored; null shows the no-more-posts message.
				if (listMessages != null) {
					ChatManager.dbQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							loadData();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setRecyclerViewAdapter();
									stopSwipeRefreshing();
								}
							});
						}
					});
				} else {
					Utility.showMessage(getAppContext(), R.string.no_more_posts_to_load);
					stopSwipeRefreshing();
				}
			}

			@Override
			public void onDidLoadError(com.synomex.model.Error error) {
				loadTask = null;
				if (isVisible()) {
					Utility.showMessage(getAppContext(), R.string.err_occurred_msg);
					stopSwipeRefreshing();
				}
			}
		});
		// From Honeycomb on, the thread pool is used so this fetch does not queue behind other
		// AsyncTasks; the message target is the task's single parameter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getMessageTarget());
		} else {
			loadTask.execute(getMessageTarget());
		}

	}

}

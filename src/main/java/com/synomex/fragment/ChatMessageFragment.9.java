package com.synomex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.clans.fab.FloatingActionButton;
import com.koushikdutta.ion.Ion;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UploadFileActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.WebActivity;
import com.synomex.backgroundtask.LoadEarlierMessageAsyncTask;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.constant.AppConstant;
import com.synomex.dao.ChatBGDAO;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.ChatBG;
import com.synomex.model.dto.Integration;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.LogUtility;
import com.synomex.widgets.MentionsPanelView;
import com.synomex.widgets.NonSwipableViewPager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatMessageFragment extends BaseFragment
		implements View.OnClickListener, SocketIOFactory.SocketIOListener, IDrawerCallBack, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent, IRotationChangeCallback, ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener,
		IMessageResendDelegate {

	private ImageButton buttonEmoji;
	private ImageButton buttonSend;
	private ChatManager chatManager;
	private LinearLayout childLayout;
	private UserInfo contact;
	private Group group;
	private String groupId;
	private EditText messageEditText;
	private int selFileBucketType;
	private String userId;

	private FrameLayout chatAttachView;

	private Chronometer mChronometer;
	private ImageView buttonMicroPhone;
	private ImageButton buttonMessageSendNow;
	private LinearLayout slideTextLayout;
	private LinearLayout slidingCancelLayout;


	private SwipeRefreshLayout swipeLayout;
	
	
	private boolean isMentionsOpen;
	private HashMap<String, String> mentionsMap = new LinkedHashMap<String, String>();
	private MentionsPanelView mentionsPanelView;

	private List<String> integrationsList;

	private ImageButton microphoneBlinkIv;

	private TextView errHoldToRelease;
	private LoadEarlierMessageAsyncTask loadTask = null;

	/**
	 * Runs when the expand animation ends. It brings back childLayout, which showChatAttachView
	 * hid. It needs integrationsList to be non-null. Each call replaces the click and touch
	 * listeners set by the previous one.
	 */
	private void inflateChatAttachView() {
		if (chatAttachView != null) {
			childLayout.setVisibility(LinearLayout.VISIBLE);
			FloatingActionButton attachButton = (FloatingActionButton) chatAttachView.findViewById(R.id.attachButton);
			FloatingActionButton googleDriveButton = (FloatingActionButton) chatAttachView.findViewById(R.id.googleDriveButton);
			FloatingActionButton oneDriveButton = (FloatingActionButton) chatAttachView.findViewById(R.id.oneDriveButton);
			FloatingActionButton dropBoxButton = (FloatingActionButton) chatAttachView.findViewById(R.id.dropBoxButton);

			LinearLayout attachLayout = (LinearLayout) chatAttachView.findViewById(R.id.attachLayout);
			LinearLayout googleDriveLayout = (LinearLayout) chatAttachView.findViewById(R.id.googleDriveLayout);
			LinearLayout oneDriveLayout = (LinearLayout) chatAttachView.findViewById(R.id.oneDriveLayout);
			LinearLayout dropboxLayout = (LinearLayout) chatAttachView.findViewById(R.id.dropboxLayout);


			// Check if integrationsList contains the following
			// 55a68a08a83f80f6b6d5c925 -  dropbox
			// 5593e50dbf730202e5aaf4eb - googleDrive
			// 5593e83cbf730202e5aaf4fb - oneDrive
			// If not then hide the button and its layout

			if (!integrationsList.contains("55a68a08a83f80f6b6d5c925")) {
				dropBoxButton.setVisibility(View.GONE);
				dropboxLayout.setVisibility(View.GONE);
			}
			if (!integrationsList.contains("5593e50dbf730202e5aaf4eb")) {
				googleDriveButton.setVisibility(View.GONE);
				googleDriveLayout.setVisibility(View.GONE);
			}
			if (!integrationsList.contains("5593e83cbf730202e5aaf4fb")) {
				oneDriveButton.setVisibility(View.GONE);
				oneDriveLayout.setVisibility(View.GONE);
			}

			// The start offsets grow by 30 ms per row (50, 80, 110, 140), so the rows fade in one
			// after another, top to bottom.
			Animation attachMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			attachMenu.setStartOffset(50);
			attachLayout.startAnimation(attachMenu);
			Animation googleDriveMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			googleDriveMenu.setStartOffset(80);
			googleDriveLayout.startAnimation(googleDriveMenu);
			Animation oneDriveMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			oneDriveMenu.setStartOffset(110);
			oneDriveLayout.startAnimation(oneDriveMenu);
			Animation dropboxMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			dropboxMenu.setStartOffset(140);
			dropboxLayout.startAnimation(dropboxMenu);

			attachButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Attach button");
					// Bucket type 0 comes from the plain attach button. The cloud buttons pass 1
					// to 3 through checkConfigOrUploadFileToServer.
					selFileBucketType = 0;
					hideChatAttachView();
					showAttachmentPopupMenuDialog();
				}
			});

			googleDriveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Google Drive button");
					final String integrationId = "5593e50dbf730202e5aaf4eb";
					checkConfigOrUploadFileToServer(integrationId, 1);
				}
			});

			oneDriveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), One Drive button");
					final String integrationId = "5593e83cbf730202e5aaf4fb";
					checkConfigOrUploadFileToServer(integrationId, 2);
				}
			});

			dropBoxButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Drop box button");
					final String integrationId = "55a68a08a83f80f6b6d5c925";
					checkConfigOrUploadFileToServer(integrationId, 3);
				}
			});

			chatAttachView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch on the backdrop closes the panel. Returning true consumes the touch
					// so it does not reach the views underneath.
					hideChatAttachView();
					LogUtility.saveEventClickInfo("ChatMessageFragment, onTouch(), chat attach view");
					return true;
				}
			});
		}
	}

	private void checkConfigOrUploadFileToServer(String integrationId, int type) {
		Integration integration = Integration.getIntegrationObj(getAppContext(), integrationId);
		// No stored integration means the account is not linked yet, so the page for linking it
		// opens instead of the picker. selFileBucketType is set only once the integration exists.
		if (integration == null) {
			String url = "";
			String title = "";
			switch (type) {
				case 1://Google Drive
					url = Integration.constructIntegrationURL(getAppContext(), "googledrive");
					title = "Google Drive";
					break;
				case 2://One Drive
					url = Integration.constructIntegrationURL(getAppContext(), "onedrive");
					title = "One Drive";
					break;
				case 3://Drop Box
					url = Integration.constructIntegrationURL(getAppContext(), "dropbox");
					title = "Dropbox";
					break;
			}
			WebActivity.loadWebPageForURL(url, title, getActivity());
			hideChatAttachView();
		} else {
			hideChatAttachView();
			selFileBucketType = type;
			showAttachmentPopupMenuDialog();
		}
	}

	private void showChatAttachView() {
		if (chatAttachView != null) {
			chatAttachView.setVisibility(FrameLayout.VISIBLE);
			childLayout.setVisibility(LinearLayout.GONE);
			TimeInterpolator sDecelerator = new DecelerateInterpolator();
			// The send button's position is taken now, before the panel is laid out. The panel's
			// own position and size are read in onPreDraw, once layout has given them values.
			final int[] screenLocation = new int[2];
			buttonSend.getLocationOnScreen(screenLocation);

			chatAttachView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removing the listener makes this run only for the first frame.
					chatAttachView.getViewTreeObserver().removeOnPreDrawListener(this);

					final int[] viewLocation = new int[2];
					chatAttachView.getLocationInWindow(viewLocation);
					final float deltaX = screenLocation[0] - viewLocation[0];
					final float deltaY = screenLocation[1] - viewLocation[1];
					// The panel starts at the button's size. For example, a 48 px button and a 960
					// px panel give a start scale of 0.05, which grows to 1.
					final float deltaScaleX = (float) buttonSend.getWidth() / chatAttachView.getWidth();
					final float deltaScaleY = (float) buttonSend.getHeight() / chatAttachView.getHeight();

					// A pivot of (0,0) scales from the top-left corner. That keeps the corner on
					// the translated point while the size grows.
					chatAttachView.setPivotX(0);
					chatAttachView.setPivotY(0);
					chatAttachView.setScaleX(deltaScaleX);
					chatAttachView.setScaleY(deltaScaleY);
					chatAttachView.setTranslationX(deltaX);
					chatAttachView.setTranslationY(deltaY);

					PropertyValuesHolder oax = PropertyValuesHolder.ofFloat(
							View.SCALE_X, 1f);
					PropertyValuesHolder oay = PropertyValuesHolder.ofFloat(
							View.SCALE_Y, 1f);
					ObjectAnimator originalView = ObjectAnimator
							.ofPropertyValuesHolder(chatAttachView, oax, oay);
					originalView.setInterpolator(sDecelerator);
					originalView.setDuration(300L);

					PropertyValuesHolder oatx = PropertyValuesHolder.ofFloat(
							View.TRANSLATION_X, 0f);
					PropertyValuesHolder oaty = PropertyValuesHolder.ofFloat(
							View.TRANSLATION_Y, 0f);
					ObjectAnimator originalTranslation = ObjectAnimator
							.ofPropertyValuesHolder(chatAttachView, oatx, oaty);
					originalTranslation.setDuration(300L);

					originalView.start();
					originalTranslation.start();
					// The listener is added after start() but still fires, because the animation
					// ends on a later frame.
					originalTranslation.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							inflateChatAttachView();
						}
					});
					// Returning true lets this frame draw with the starting scale and offset
					// already applied, so the full-size panel never flashes first.
					return true;
				}
			});
		}
	}

	public void hideChatAttachView() {
		if (chatAttachView != null) {
			chatAttachView.setVisibility(FrameLayout.GONE);
		}
	}

	public boolean isChatAttachViewOpen() {
		return chatAttachView != null && chatAttachView.getVisibility() == FrameLayout.VISIBLE;
	}
	
	
	/**
	 * Set the chat background for user to display
	 */
	private void setChatBackground(Bitmap bitmap){
		
		// A large background can fail to allocate. OutOfMemoryError is an Error, not an Exception,
		// so it needs its own catch.
		try{
			if(getActivity() != null){
		       BitmapDrawable d = new BitmapDrawable(getActivity().getResources(), bitmap);
		       // The drawable goes on the host window, so it shows behind every view of the
		       // activity, not just this fragment.
		       getActivity().getWindow().setBackgroundDrawable(d);
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Retrieve the image bitmap from database
	 */
	private void setChatBackground(){
		ChatBGDAO chatBGDAO = new ChatBGDAO(getAppContext());
		ChatBG chatBG = chatBGDAO.getChatBGInfo(AuthenticatedUser.currentUser().getUserId());
		
		// The default background is used when there is no stored row, no image bytes, or bytes
		// that BitmapFactory cannot decode (it returns null).
		if(chatBG != null && chatBG.getChatBGImageData() != null){
			ByteArrayInputStream bytesBitmap = new ByteArrayInputStream(chatBG.getChatBGImageData());
			Bitmap bitmap = BitmapFactory.decodeStream(bytesBitmap);
			if(bitmap != null){
				setChatBackground(bitmap);
			}else{
				setDefaultChatBackground();
			}
		}else{
			setDefaultChatBackground();
		}
	}
	
	/**
	 * Set the default background to chat fragment
	 */
	private void setDefaultChatBackground(){
		if(getActivity() != null){
			getActivity().getWindow().setBackgroundDrawableResource(R.drawable.chat_background);
		}
	}

	
	/**
	 * Check if mentions data is ready for display
	 */
	private boolean canShowMentions(final CharSequence text, final int start, final int before, final int count){
		// Mentions are offered in group chats only.
		if (!isGroup()){
			return false;
		}

		boolean shouldShowMentions = false;
		// Text should not be null
		if (text!=null && text.toString().length() > 0){

			int len = text.toString().length();

			// The panel can open only when the last character typed is '@'. The return value
			// reports that, not whether the panel is visible.
			shouldShowMentions = len-1 != -1 && text.charAt(len-1) =='@';

			boolean isMentionInProgress = false;
			if(shouldShowMentions && len-1 != -1){
				// An '@' right after a letter or digit, as in "mail@x", is not a mention. This
				// check needs at least two characters before the '@'. It returns without touching
				// the panel.
				if(len - 1 > 1 && Character.isLetterOrDigit(text.charAt(len - 2))){
					return false;
				}
				boolean space = len-1 > 1 && (text.charAt(len-2) ==' ');
				boolean prevat = len-1 > 0 && (text.charAt(len-2) =='@');
				boolean isnew = len-1 > 1 && text.charAt(len-2) =='\n';
				int count1 = 0;
				int j=0;
				// Scans up to the first '@'. If the '@' just typed follows a space or newline, the
				// scan stops and the mention counts as new. A second '@' not preceded by a space
				// or '@', or any ',' or ';' reached before the scan stops, marks the text as
				// mid-mention and closes the panel.
				while ( j <= len-1){
					if (text.charAt(j) == '@'){
						if (space||isnew){
							// Mentions started after space or new line
							isMentionInProgress = false;
							break;
						}
						count1 ++;

					}
					if((count1> 1 && !space && !prevat) || text.charAt(j) ==',' || text.charAt(j) == ';'){ // checking whether mention is in progress between words when also '@' comes
						isMentionInProgress = true;
						break;
					}
					j++;
				}
			}



			if(shouldShowMentions && isMentionInProgress){
				isMentionsOpen = false;
				showOrHideMentionsPanelView(false);
			}
			else{
				if(!isMentionsOpen){
					isMentionsOpen = shouldShowMentions;
					showOrHideMentionsPanelView(isMentionsOpen);
				}
				else{
					searchUserName(text);
				}
			}
		}
		else{
			isMentionsOpen = false;
			showOrHideMentionsPanelView(false);
		}
		return shouldShowMentions;
	}

	
	/**
	 * Filter the mentions panel by the text after the last '@'
	 */
	private void searchUserName(CharSequence text) {
		if(text!=null && text.toString().trim().length() > 0){
			// The filter is everything after the last '@': "hi @jo" gives "jo". With no '@',
			// lastIndexOf returns -1 and the whole text is used.
			int index = text.toString().lastIndexOf("@");		
			final String filterName = text.toString().substring(index+1);
			mentionsPanelView.filterByName(filterName);
		}
	}
	
	private void setupMentionsPanelView(View view){
		mentionsPanelView = (MentionsPanelView)view.findViewById(R.id.mentionsPanelView);
		mentionsPanelView.onBindData(groupId);
		mentionsPanelView.setOnTapListner(new MentionsPanelView.OnTapListener() {
			
			@Override
			public void onTap(UserInfo contact) {
				
				final StringBuilder sb = new StringBuilder();
				if(contact != null){
					String oldText = messageEditText.getText().toString();
					sb.append(oldText);
					
					// The name always goes at the end of the text, not at the cursor. If the
					// character before the cursor is '@', the name is appended. Otherwise the text
					// after the last '@' is replaced: "hi @jo" becomes "hi @John: ".
					int index = messageEditText.getSelectionEnd()-1 ;
					int mPos = sb.lastIndexOf("@");
					
					String lastChar = messageEditText.getText().toString().charAt(index) + "";
					if(lastChar.equalsIgnoreCase("@")){	
						sb.append(contact.name);
						sb.append(": ");
					}
					else if(mPos != -1){
						sb.delete(mPos+1, oldText.length());
						sb.append(contact.name);
						sb.append(": ");
					}
					
					// Keyed by display name, so picking the same name again overwrites the stored
					// id. LinkedHashMap keeps the order of the picks.
					mentionsMap.put(contact.name, contact.userId);
					getActivity().runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							isMentionsOpen = false;
							messageEditText.setText(sb.toString());
							messageEditText.setSelection(sb.length());
							mentionsPanelView.resetFilter(groupId);
							showOrHideMentionsPanelView(false);
						}
					});
				}
			}
		});
		
		mentionsPanelView.setOnFilterListener(new MentionsPanelView.OnFilterListener() {
			@Override
			public void onFilterResult(ArrayList<UserInfo> displayList) {
				// With no matches the panel closes and the filter resets, so the next '@' shows
				// the full member list.
				if(displayList == null || displayList.isEmpty()){
					isMentionsOpen = false;
					mentionsPanelView.resetFilter(groupId);
					showOrHideMentionsPanelView(false);
				}
			}
		});
	}
	
	private void showOrHideMentionsPanelView(boolean toShow){
		if(mentionsPanelView != null){
			mentionsPanelView.show(toShow);
		}
	}
	
	
	public boolean isMentionPanelShowing(){
		if(mentionsPanelView != null){
			return mentionsPanelView.getVisibility() == View.VISIBLE;	
		}
		return false;
	}
	
	/**
	 * Removes only the first member with a matching userId. The break right after remove() is what
	 * keeps the for-each loop from throwing ConcurrentModificationException.
	 */
	private void removeGroupMemberFromList(Member groupMember){
		int index = 0;
		for(Member member : group.groupMembers){
			if(TextUtils.equals(member.userId, groupMember.userId)){
				group.groupMembers.remove(index);
				break;
			}
			++index;
		}
	}
	
	
	/**
	 * Download the large recipient thumb and cache it
	 */
	private void downloadProfileThumbIfNeeded(Context context, String recipientId){
		try {
			String profileURL = AppConstant.IMAGE_RELATIVE_URL+AuthenticatedUser.currentUser().getOrgID()+"/large/"+recipientId;
			// get() blocks the calling thread until the image loads or fails. A failure lands in
			// the catch and leaves the cache unchanged.
			Bitmap bmp = Ion.with(context).load(profileURL).asBitmap().get();
			if(bmp !=null){
				App.getInstance().addBitmapToMemoryCache(recipientId, bmp);
				showUserProfileIcon();
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
	
	
	private boolean isUpdateActionBarTitle(String Id){
		// For a group the contact's groupId is compared, otherwise its userId.
		String oId = isGroup()?contact.groupId:contact.userId;
		return TextUtils.equals(oId, Id);
	}
	
	private void stopSwipeRefreshing(){
		if(swipeLayout !=null){
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}
	}

	@Override
	public void onRefresh() {
		loadMoreMessagesData();
	}
	
	private boolean isRunningTask(){
		// A task that was created but then cancelled does not count as running.
		return loadTask !=null && !loadTask.isCancelled();
	}
	
	private void cancelLoadMoreTask(){
		if(loadTask !=null){
			loadTask =null;
		}
	}
	
	
	public void launchUploadFileActivity(int fileType, Bundle argsBundle){
		try{
			Intent intent = new Intent(getActivity(),UploadFileActivity.class);
			intent.putExtras(argsBundle);
			// fileType doubles as the request code, so the result is matched by the same number.
			startActivityForResult(intent, fileType);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Reset the group's unread count through the REST client
	 */
	private void resetGroupUnreadCount() {
		if(isGroup()){
			chatManager.resetGroupUnreadCountRESTClient(getMessageTarget());
		}
	}

	private void setEditTextFocus(boolean enable){
		if(enable){
			// An empty filter array lifts all limits. LengthFilter(0) rejects every new character
			// but keeps the text already there.
			messageEditText.setFilters(new InputFilter[]{});
		} else {
			messageEditText.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(0)
			});
		}
	}

	private float getX(MotionEvent event) {
		// The pointer index is packed into the action. For ACTION_POINTER_DOWN on the second
		// finger, the action is 0x0105, and (0x0105 & 0xff00) >> 8 = 1.
		return event.getX((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private float getY(MotionEvent event) {
		return event.getY((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private boolean isSlideToCancel(float x, float x2) {
		// True once x2 exceeds x by more than a third of the screen width, with both sides passed
		// through dp. Integer division applies: a 1080 px screen gives 360.
		return dp(x2 - x) > dp(getResources().getDisplayMetrics().widthPixels / 3);
	}

	private void enableOrDisabledViewpagerSwipe(boolean enable){
		// Does nothing when the host is not UserCommunicationActivity.
		if(getActivity() != null && getActivity() instanceof UserCommunicationActivity){
			NonSwipableViewPager viewPager = ((UserCommunicationActivity)getActivity()).getViewPager();
			if(viewPager != null)
				viewPager.setEnabledSwipe(enable);
		}
	}

	/**
	 * buttonSend and buttonEmoji must already be bound, since their visibility is set here. With
	 * attachments enabled, the microphone, attach and emoji buttons show and send-now hides;
	 * otherwise the reverse.
	 */
	private void initMicrophoneUI(View view){
		slidingCancelLayout = (LinearLayout)view.findViewById(R.id.sliding_cancel_layout);
		mChronometer = (Chronometer)view.findViewById(R.id.chronometer);
		buttonMicroPhone = (ImageView)view.findViewById(R.id.buttonMicroPhone);
		buttonMessageSendNow  = (ImageButton)view.findViewById(R.id.buttonSendMessageNow);
		buttonMicroPhone.setOnTouchListener(onTouchMicroPhoneButtonListener);
		slideTextLayout = (LinearLayout)view.findViewById(R.id.slideTextLayout);
		microphoneBlinkIv = (ImageButton)view.findViewById(R.id.microphone_animated);
		errHoldToRelease = (TextView)view.findViewById(R.id.errHoldToRelease);
		buttonMessageSendNow.setOnClickListener(this);
		buttonMicroPhone.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
		buttonSend.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
		buttonMessageSendNow.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.GONE:View.VISIBLE);
		buttonEmoji.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
	}
}

package com.synomex.fragment;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.delegate.IDidDataChangedListener;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.emoji.EmojiconGridView;
import com.synomex.emoji.EmojiconsPopup;
import com.synomex.emoji.model.Emojicon;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.CameraManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageFileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.UriUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.ProgressDialogManager;

import io.socket.client.Ack;
import java.io.File;
import java.util.ArrayList;

/**
 * Chat screen for one contact or one group. It receives socket events, chat callbacks, search
 * queries, refresh gestures and resend requests, and turns picked or captured media into outgoing
 * messages.
 */
public class ChatMessageFragment extends BaseFragment implements View.OnClickListener, SocketIOFactory.SocketIOListener, IDrawerCallBack,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent, IRotationChangeCallback, ChatManager.OnChatListener
        , NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

    private ChatManager chatManager;
    private UserInfo contact;
    private MessageAdapterRv messageAdapter;
    private EditText messageEditText;

    // Group
    private String groupId;
    private String userId;
    /**
     * Cleared on every configuration change so that rotating the device does not move the list on
     * its own.
     */
    private boolean isAutoScrollOn;

    // Phone Camera, Video etc
    private CameraManager cameraManager;
    /**
     * Holds the URI from the most recent upload screen result. Every call to
     * loadTitleCommentAndImageUri overwrites it, together with title and comment.
     */
    private Uri mImageUri;
    private String title, comment;

    private ImageButton buttonEmoji;
    private EmojiconsPopup popup;

    /**
     * Copied into every outgoing file message, whichever path builds it.
     */
    private int selFileBucketType;

    private IDidDataChangedListener didDataChangedListener;
    /**
     * Set back to true on every activity result, whatever the result code.
     */
    private boolean isActivityResumed = true;
    private View messageEditTextBar;
    private Window window;

    /**
     * Does nothing when view is null, so popup stays unset in that case.
     */
    private void initEmojiIconsPopup(View view) {
        if (view == null) {
            return;
        }
        popup = new EmojiconsPopup(view, getActivity(), true);
        popup.setSizeForSoftKeyboard(getActivity());

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_insert_emoji_icon_gyay_24dp);
            }
        });

        //If the text keyboard closes, also dismiss the popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                hideEmojiPopup();
            }
        });

        //Set on emoji click listener
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (messageEditText == null || emojicon == null) {
                    return;
                }

                // When nothing is focused the selection is -1. In that case the emoji is appended
                // at the end of the text.
                int start = messageEditText.getSelectionStart();
                int end = messageEditText.getSelectionEnd();
                if (start < 0) {
                    messageEditText.append(emojicon.getEmoji());
                } else {
                    // The selection can run backwards, for example start 7 and end 3. Min and max
                    // put it in order, so the selected range 3..7 is replaced by the emoji.
                    messageEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        //Set on backspace button listener
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Makes the emoji backspace act like a soft keyboard delete. Only a key-down event
                // is built and sent.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                messageEditText.dispatchKeyEvent(event);
            }
        });
    }


    @Override
    public void onHandleEvent(String event, Ack ack, Object... args) {
        // Passes socket events to chatManager unchanged, including the ack.
        chatManager.handleEvent(event, ack, args);
    }

    /**
     * The in-memory list is cleared, and the listener told, only when the database delete reports
     * success. The adapter is refreshed either way.
     */
    public void clearChatHistoryFromLocalDB() {
        if (Message.deleteAllMessages(getMessageTarget(), isGroup())) {
            messageAdapter.getAllMessages().clear();
            if (didDataChangedListener != null)
                didDataChangedListener.onDidDeleteAllMessages();
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the attachment menu dialog (gallery, camera, video, file, audio).
     */
    public void showAttachmentPopupMenuDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.attachment_menu_layout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageButton imageButtonGallery = (ImageButton) contentView.findViewById(R.id.ib_gallery);
        ImageButton imageButtonCamera = (ImageButton) contentView.findViewById(R.id.ib_camera);

        ImageButton galleryVideoButton = (ImageButton) contentView.findViewById(R.id.ib_video);
        ImageButton galleryFileButton = (ImageButton) contentView.findViewById(R.id.ib_file);
        ImageButton galleryAudioButton = (ImageButton) contentView.findViewById(R.id.ib_audio);

        ImageButton imageButtonBack = (ImageButton) contentView.findViewById(R.id.ib_back);

        // On this device check only gallery and camera stay visible. The video, file and audio
        // buttons and their labels are removed.
        if (Utility.isMilestone()) {
            galleryVideoButton.setVisibility(View.GONE);
            galleryFileButton.setVisibility(View.GONE);
            galleryAudioButton.setVisibility(View.GONE);

            contentView.findViewById(R.id.tv_video).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_audio).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_file).setVisibility(View.GONE);

        }

        ((TextView) contentView.findViewById(R.id.tv_gallery)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_camera)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_video)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_audio)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_file)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_back)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));

        Animation animationRotate = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate1 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate2 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate4 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate5 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate6 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);

        // Start offsets rise in 30 ms steps from 50 to 200, so the buttons pop in one after
        // another.
        animationRotate.setStartOffset(50);
        animationRotate1.setStartOffset(80);
        animationRotate2.setStartOffset(110);
        animationRotate4.setStartOffset(140);
        animationRotate5.setStartOffset(170);
        animationRotate6.setStartOffset(200);
        galleryVideoButton.setAnimation(animationRotate);
        imageButtonBack.setAnimation(animationRotate1);
        imageButtonCamera.setAnimation(animationRotate2);
        galleryFileButton.setAnimation(animationRotate4);
        imageButtonGallery.startAnimation(animationRotate5);
        galleryAudioButton.startAnimation(animationRotate6);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Back Image button");

                dialog.dismiss();
            }
        });

        galleryAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Audio Image button");

                dialog.dismiss();
                cameraManager.launchAudioIntent();
            }
        });

        imageButtonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Gallery Image button");

                cameraManager.launchGalleryIntent();
                dialog.dismiss();
            }
        });
        imageButtonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Camera Image button");

                dialog.dismiss();
                // The dialog is closed before the permission check. If any permission is denied
                // nothing happens.
                new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Request code 100 must match the camera case in onActivityResult.
                        cameraManager.launchCameraFromFragment(1, 100);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                }).setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });

        galleryVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), video Image button");

                dialog.dismiss();
                new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Request code 105 must match the recorded video case in onActivityResult.
                        cameraManager.launchVideoFromFragment(2, 105);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                }).setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });


        galleryFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), File Image button");

                dialog.dismiss();
                new TedPermission(getActivity())
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                cameraManager.launchFileBrowserIntent();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        })
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });

        // Places the dialog at the bottom of the screen, full width, with no dimming behind it.
        window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.getDecorView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Reads the same keys that were put into the bundle for the upload screen. If the result
     * intent has no extras this throws, and every caller catches the exception.
     */
    private void loadTitleCommentAndImageUri(Intent intent) {
        Bundle bundle = intent.getExtras();
        mImageUri = bundle.getParcelable("imageUri");
        title = bundle.getString("title");
        comment = bundle.getString("comment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isActivityResumed = true;

        Bundle bundle = new Bundle();
        // Cancelled or failed results are ignored apart from the flag reset above.
        if (resultCode == Activity.RESULT_OK) {
            // Flows: camera 100 goes to upload 110 and is then sent as type 1. Video 105 goes to
            // upload 112 and is then sent as type 2. Picks 103 and 107 send images and videos to
            // upload 111 and handle other files at once. Upload 111 copies the file and adds the
            // message once the copy finishes.
            switch (requestCode) {
                case 103: {
                    // Images and videos go to the title/comment screen first, other files are sent directly.
                    try {
                        Uri uri = data.getData();
                        String mimeType = FileUtility.getMimeType(uri);

                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        bundle.putBoolean("isVideo", FileUtility.isVideoFile(mimeType));
                        if (FileUtility.isImageFile(mimeType) || FileUtility.isVideoFile(mimeType)) {

                            launchUploadFileActivity(111, bundle);
                        } else {
                            sendMedia(uri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns instead of breaking. Nothing follows the switch, so the effect is
                    // the same.
                    return;
                }
                case 110: {
                    try {
                        loadTitleCommentAndImageUri(data);
                        File file = new File(UriUtility.getPath(App.getInstance().getApplicationContext(), mImageUri));
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        sendMediaData(filePath, fileName, 1, title, comment);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 111: {

                    try {
                        loadTitleCommentAndImageUri(data);
                        ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading_media), false);
                        File file = new File(UriUtility.getPath(getAppContext(), mImageUri));
                        MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), mImageUri);
                        // The target is the group id for groups and the user id otherwise. Title
                        // and comment come from the upload screen.
                        final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, file.getName(),
                                isGroup() ? groupId : userId, isGroup(), selFileBucketType, title, comment);
                        // The message is attached before processing starts, so the processing step
                        // works on this message.
                        messageFileUtility.setMessage(message);
                        messageFileUtility.processMediaFile();
                        messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
                            @Override
                            public void onCompletedCopy(boolean isSuccess) {
                                // The loading dialog is closed only here. The message is shown
                                // even when isSuccess is false.
                                ProgressDialogManager.getInstance().dismissProgressDialog();
                                addMessageToList(message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 112: {

                    try {
                        loadTitleCommentAndImageUri(data);
                        File file = new File(UriUtility.getPath(getAppContext(), mImageUri));
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        sendMediaData(filePath, fileName, 2, title, comment);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 100: {
                    // Captured image from the camera

                    try {
                        // The output URI of the camera manager is preferred. The host activity's
                        // captured URI is the fallback. The cast requires the host to be
                        // UserCommunicationActivity, and a ClassCastException is caught below.
                        Uri uri = cameraManager.getOutputUri();
                        if (uri == null) {
                            uri = ((UserCommunicationActivity) getActivity()).getCapturedImageURI();
                        }
                        if (uri == null) {
                            // With no URI from either source the result is dropped.
                            return;
                        }

                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        launchUploadFileActivity(110, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 105:
                    try {
                        // Unlike the camera case, there is no fallback URI for video.
                        Uri uri = cameraManager.getOutputUri();
                        if (uri == null) {
                            return;
                        }
                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        bundle.putBoolean("isVideo", true);
                        launchUploadFileActivity(112, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same routing as 103, except that non-media files are copied inline here with no
                // title or comment.
                case 107:
                    try {
                        Uri uri = data.getData();
                        String mimeType = FileUtility.getMimeType(uri);
                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        bundle.putBoolean("isVideo", FileUtility.isVideoFile(mimeType));
                        if (FileUtility.isImageFile(mimeType) || FileUtility.isVideoFile(mimeType)) {
                            launchUploadFileActivity(111, bundle);
                        } else {
                            ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading_media), false);
                            File file = new File(UriUtility.getPath(getAppContext(), uri));
                            MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), uri);
                            final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, file.getName(),
                                    isGroup() ? groupId : userId, isGroup(), selFileBucketType, null, null);
                            messageFileUtility.setMessage(message);
                            messageFileUtility.processMediaFile();
                            messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
                                @Override
                                public void onCompletedCopy(boolean isSuccess) {
                                    ProgressDialogManager.getInstance().dismissProgressDialog();
                                    addMessageToList(message);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sends a non-media file straight away, with no title or comment. The file name comes from the
     * copied file of the utility.
     */
    private void sendMedia(Uri fileUri) {
        ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading), false);
        MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), fileUri);
        final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, messageFileUtility.getFile().getName(),
                isGroup() ? groupId : userId, isGroup(), selFileBucketType, null, null);
        messageFileUtility.setMessage(message);
        messageFileUtility.processMediaFile();
        messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
            @Override
            public void onCompletedCopy(boolean isSuccess) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
                addMessageToList(message);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isAutoScrollOn = false;
        // The orientation field is inherited. It records the new orientation for later checks.
        orientation = newConfig.orientation;
    }

    /**
     * Builds, saves and lists a message for an already captured file. It returns silently when the
     * path or the current user id is empty or no thumbnail can be made. Any exception is only
     * printed.
     */
    private void sendMediaData(String filePath, String fileName, int itemType, String title, String comment) {
        try {
            String senderId = SynomexHelper.getCurrentUserID();

            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(senderId)) {
                return;
            }
            // use thumbnail here
            Bitmap bitMapThumbnail = Utility.getBitmapThumbnailFromFilePath(filePath, itemType, 128);
            if (bitMapThumbnail == null) {
                return;
            }
            byte[] decodeByte = Utility.convertBitmapToByteArray(bitMapThumbnail);
            // Base64.DEFAULT inserts line breaks in long output, so the stored thumbnail string
            // holds newlines.
            String base64Thumbnail = Base64.encodeToString(decodeByte, Base64.DEFAULT);
            long fileSizeInBytes = FileUtility.getFileSize(filePath);
            long duration = SynomexHelper.getVideoOrAudioDuration(getActivity(), filePath, itemType);

            MessageFile messageFile = MessageFile.createMessageFileObject("", filePath);
            messageFile.setThumbnail(base64Thumbnail);
            // The size is narrowed to int. Sizes above 2,147,483,647 bytes wrap, so 3,000,000,000
            // becomes -1,294,967,296.
            messageFile.setContentSize((int) fileSizeInBytes);
            messageFile.setFileName(fileName);
            messageFile.setDuration(duration);
            // Marks the file for upload and stamps the attempt time as now.
            messageFile.setNeedToUpload(true);
            messageFile.setLastUploadAttemptsDate(SynomexHelper.getCurrentDateTimeInMS());
            // Each send gets a new media id and, further down, a new message id, so sending the
            // same file twice gives two distinct messages.
            messageFile.setMediaId(Utility.getRandomUUID());

            messageFile.setTitle(title);
            messageFile.setComment(comment);

            Message message;
            if (isGroup())
                message = Message.createMessageObject(senderId, groupId, itemType, null, messageFile);
            else {
                String opponentId = userId;
                message = Message.createMessageObject(senderId, opponentId, itemType, null, messageFile);
            }

            message.setGroupId(isGroup() ? groupId : null);
            message.setGroup(isGroup());
            // Chat type 2 means group and 1 means one-to-one. The group id is set only for groups.
            message.setChatType(isGroup() ? 2 : 1);
            message.setMessageId(Utility.getRandomUUID());
            message.setFileBucketType(selFileBucketType);
            // The message is saved first, so the item added to the list carries its database id.
            message.setId(message.save(getAppContext()));

            addMessageToList(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle getData() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", contact);
        return bundle;
    }


    /**
     * Hides the input bar while the search action mode is open. The bar comes back and the filter
     * is reset when the mode ends.
     */
    private void initActionSearchContextMenu() {
        if (messageEditTextBar != null) {
            messageEditTextBar.setVisibility(View.GONE);
        }

        getActivity().startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.chat_message_search_context_menu, menu);

                prepareAndInitSearchWidget(menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu did not change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                // Item clicks are not handled here. Searching is driven by the search widget set
                // up in onCreateActionMode.
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                // An empty query is sent to the filter when search ends.
                messageAdapter.getFilter().filter("");
                if (messageEditTextBar != null) {
                    messageEditTextBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

/*
 * Shows a search-result row for a shared media item. The constructor inflates the row layout and
 * caches its views. bindData then fills the file size, timestamp, file name and the sender or
 * group name from a SearchResult. It picks a thumbnail by file name and fetches the item's own
 * thumbnail in the background only when that lookup gives the generic default.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.constant.AppConstant;
import com.synomex.model.SearchResult;
import com.synomex.utils.FileUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;

public class ChatMediaView extends ItemView {
    private RelativeLayout relativeLayout;
    private TextView displayNameView;
    private ImageView icon;
    private TextView fileNameView,fileSize,timestamp;
    private ImageView fileImage;
    private AsyncImageLoader asyncImageLoader;
    private SearchResult searchResult;
    public ChatMediaView(Context context) {
        super(context);
        inflate(context);
    }
    @Override
    public void bindData(Object data) {
        // The data must be a SearchResult, or the cast throws.
        searchResult = (SearchResult) data;
        // The listener is registered again on each bind and replaces the earlier one.
        setOnClickListener();
        SearchResult.MediaMetadata mediaMetaData=searchResult.getSource().getMediaMetadata();
        fileSize.setText(String.format("%s", FileUtility.readableFileSize(mediaMetaData.getSize())));
        timestamp.setText(SynomexHelper.convertSimpleDayFormatForRecentActivity(searchResult.getSource().getCreatedDate()));
        fileNameView.setText(String.format("%s", mediaMetaData.getFileName()));
        displayNameView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getContext()));
        fileNameView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
        timestamp.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
        fileSize.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
        displayNameView.setAlpha(0.5f);
        timestamp.setAlpha(0.5f);
        // This replaces the Roboto face set on the timestamp above, so the timestamp ends up in
        // the default typeface.
        timestamp.setTypeface(Typeface.DEFAULT);
        // The user's name takes precedence over the group name. When the source has neither, the
        // name view keeps its earlier text.
        if(searchResult.getSource().getUserInfo()!= null) {
            displayNameView.setText(String.format("%s",searchResult.getSource().getUserInfo().getName()));
        }else if(searchResult.getSource().getGroup() != null){
            displayNameView.setText(String.format("%s",searchResult.getSource().getGroup().name));
        }
        int imageResId=MessageThumbUtility.getThumResIDForFileName(searchResult.getSource().getMediaMetadata().getFileName());
        fileImage.setImageResource(imageResId);
        // The file-name-based thumbnail is shown first. Only when it resolves to the generic
        // default thumb is the item's own thumbnail loaded asynchronously into the same ImageView,
        // passing the result id along.
        if(imageResId==R.drawable.default_thumb){
            asyncImageLoader.loadFileImages(searchResult.getId(),searchResult.getSource().getMediaMetadata().getThumbnail(),fileImage);
        }
    }
    @Override
    public void initView(View view) {
        relativeLayout = (RelativeLayout)view.findViewById(R.id.chatMediaView);
        displayNameView = (TextView)view.findViewById(R.id.displayName);
        fileNameView = (TextView)view.findViewById(R.id.fileName);
        fileSize=(TextView)view.findViewById(R.id.fileSize);
        timestamp=(TextView)view.findViewById(R.id.timestamp);
        fileImage=(ImageView)view.findViewById(R.id.fileIcon);
    }
    /**
     * Inflates the row layout and then caches its views. The constructor runs this, so the views
     * exist before bindData is called.
     */
    private void inflate(Context context) {
        View view = inflate(context, R.layout.list_item_search_chat_media);
        initView(view);
        asyncImageLoader=new AsyncImageLoader(context);
    }

    // Message kinds: 1 image, 2 video, 5 audio, 7 file
    private void setMessageTypeIcon(int messageType) {
        // Message types other than these four leave the icon unchanged.
        switch (messageType) {
            case AppConstant.MessageType.TYPE_IMAGE:
                icon.setImageResource(R.drawable.ic_image);
                break;
            case AppConstant.MessageType.TYPE_VIDEO:
                icon.setImageResource(R.drawable.ic_chat_video);
                break;
            case AppConstant.MessageType.TYPE_AUDIO:
                icon.setImageResource(R.drawable.ic_chat_audio);
                break;
            case AppConstant.MessageType.TYPE_FILE:
                icon.setImageResource(R.drawable.ic_chat_file);
                break;
        }
    }
    private void setOnClickListener() {
        // Even with an empty body, registering a listener makes the layout clickable, so it takes
        // the taps on the row.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No action on click
            }
        });
    }

}

/*
 * Shows file messages grouped into titled sections as one flat list, with a pinned header for each
 * section. Data arrives through addListItem as (header, messages) pairs. getCount, getItem,
 * getSectionForPosition and getPositionForSection each map flat positions onto those sections by
 * adding up section sizes in order. Each row shows a name, size, time and a coloured
 * sender/recipient line. Tapping a row opens the file or starts a download, and the download
 * listener copies its result back into the shown message. The filter narrows each section to
 * messages whose shown name contains the typed text, working from the unfiltered copy in
 * mOriginalValues.
 */
package com.synomex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImagePresenter;
import com.synomex.backgroundtask.Downloader;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends PinnedSectionAdapter implements Filterable{

	private static final int VIEW_ITEM = 1;
	private static final int VIEW_PRGS = 2;

	/**
	 * Sections now shown, each a header text and its messages. publishResults may swap this
	 * reference for the filter's result list or for mOriginalValues.
	 */
	private List<Pair<String, List<Message>>> fileMessageList;
	private Context mContext;

	/**
	 * Pixel size read once in the constructor and passed to every thumbnail load.
	 */
	private int imageSize;
	private AsyncImagePresenter presenter;
	/**
	 * Holds the downloader picked by the last click that started a download; startDownload acts on
	 * whatever is stored here.
	 */
	private Downloader downloader;
	private Filter mFilter;
	/**
	 * Guards the copying between fileMessageList and mOriginalValues in addListItem and in
	 * filtering.
	 */
	private final Object lock = new Object();
	/**
	 * Unfiltered sections, used as the source of every filter and restored when a filter returns
	 * no sections.
	 */
	private ArrayList<Pair<String, List<Message>>> mOriginalValues;
	
	public FileAdapter(Context context) {
		mContext = context;
		fileMessageList = new ArrayList<Pair<String, List<Message>>>();
		imageSize  = mContext.getResources().getDimensionPixelSize(R.dimen.image_size);
	}

	/**
	 * Only messages count as rows, not headers; sections of 3 and 2 messages give 5.
	 */
	public int getCount() {
		int size = 0;
		for (int i = 0; i < fileMessageList.size(); i++) {
			size = size + fileMessageList.get(i).second.size();
		}
		return size;
	}

	/**
	 * Walks the sections keeping a running start index. With sizes 3 and 2, position 4 lies in
	 * section 1 (start 3) and returns its message at index 1. Positions past the end return null.
	 */
	public Message getItem(int position) {
		int listCount = 0;
		for (int i = 0; i < fileMessageList.size(); i++) {
			if (position >= listCount && position < listCount + fileMessageList.get(i).second.size()) {
				return fileMessageList.get(i).second.get(position - listCount);
			}
			listCount += fileMessageList.get(i).second.size();
		}
		return null;
	}

	@Override
	protected void bindSectionHeader(View view , int position, boolean displaySectionHeader) {
		// The title comes from getSections at getSectionForPosition, so the position must be in
		// range; otherwise the index is -1 and the array access throws.
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView headerView = (TextView) view.findViewById(R.id.header);
			headerView.setText(getSections()[getSectionForPosition(position)]);

		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	/**
	 * Caches the row's child views in the row tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView fileName;
		TextView fileSize;
		TextView msgTimeStamp;
		ImageView fileIcon;
		ProgressBar progressBar;
		TextView displayName;
	}

	/**
	 * The flat position doubles as the id, so ids move when filtering changes which rows are
	 * shown.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getRowView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.file_list_item, null, false);
			viewHolder = new ViewHolder();
			viewHolder.fileName = (TextView) rowView.findViewById(R.id.fileName);
			viewHolder.fileSize = (TextView) rowView.findViewById(R.id.fileSize);
			viewHolder.msgTimeStamp = (TextView) rowView.findViewById(R.id.msgTimeStamp);
			viewHolder.fileIcon = (ImageView) rowView.findViewById(R.id.fileIcon);
			viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBarView);
			viewHolder.displayName = (TextView) rowView.findViewById(R.id.displayName);
			viewHolder.fileName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// The message is used below without a null check, so position must be below getCount.
		final Message message = getItem(position);

		MessageFile messageFile = message.getMessageFile();

		viewHolder.fileName.setText(getFileNameWithoutExtension(messageFile));
		// Prepending "" turns the formatted result into a String for setText.
		viewHolder.msgTimeStamp.setText(""+ SynomexHelper.convertSimpleDayFormat(message.getCreationDateTime()));	
		viewHolder.displayName.setText(getSpannedString(message));
		viewHolder.fileSize.setText(FileUtility.readableFileSize(getFileSize(messageFile)));

		// A final copy is needed because the click listener captures the holder.
		final ViewHolder finalViewHolder  = viewHolder;

		// Also sets the download listener and loads the file icon for this row.
		handleProgressBarVisibility(viewHolder, message);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performActionOnItemClick(finalViewHolder, message);
				LogUtility.saveEventClickInfo(TAG + ", onClick(), " +
						(message == null ? "message object is null": message.getMessageId()));
			}
		});

		return rowView;
	}

	/**
	 * Any positive download finish date counts as downloaded.
	 */
	private void setProgressBarVisibility(ViewHolder _holder, Message _message) {
		boolean isMediaDownloaded = _message.getMessageFile().getDownloadFinishDate() > 0;	
		_holder.progressBar.setVisibility(isMediaDownloaded ? View.GONE : View.VISIBLE);
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView headerView = (TextView) header;
		headerView.setText(getSections()[getSectionForPosition(position)]);
		// Shifting alpha into the top byte makes an ARGB colour; alpha 255 gives background
		// 0xFFBBFFBB and opaque black text. Alpha must stay within 0–255.
		headerView.setBackgroundColor(alpha << 24 | (0xbbffbb));
		headerView.setTextColor(alpha << 24 | (0x000000));
	}

	/**
	 * Clamps section into range, then returns the flat index of its first message. With sizes 3
	 * and 2, section 1 gives 3, and section 5 is clamped to 1 and also gives 3. With no sections,
	 * the clamp gives -1, the loop never matches, and 0 is returned.
	 */
	public int getPositionForSection(int section) {
		if (section < 0)
			section = 0;
		if (section >= fileMessageList.size())
			section = fileMessageList.size() - 1;
		int c = 0;
		for (int i = 0; i < fileMessageList.size(); i++) {
			if (section == i) {
				return c;
			}
			c = c + fileMessageList.get(i).second.size();
		}
		return 0;
	}

	/**
	 * Returns -1 when the position lies past every section.
	 */
	public int getSectionForPosition(int position) {
		int listCount = 0;
		for (int i = 0; i < fileMessageList.size(); i++) {
			if (position >= listCount && position < listCount + fileMessageList.get(i).second.size()) {
				return i;
			}
			listCount += fileMessageList.get(i).second.size();
		}
		return -1;
	}

	/**
	 * Builds a new array of header titles on each call, indexed like the sections.
	 */
	public String[] getSections() {
		String[] dateStrings = new String[fileMessageList.size()];
		for (int i = 0; i < fileMessageList.size(); i++) {
			dateStrings[i] = fileMessageList.get(i).first;
		}
		return dateStrings;
	}


	/**
	 * Replaces the contents instead of appending. Refreshing mOriginalValues here makes the next
	 * filter start from the new data.
	 */
	public void addListItem(ArrayList<Pair<String, List<Message>>> newList) {
		synchronized (lock) {
			fileMessageList.clear();
			fileMessageList.addAll(newList);
			mOriginalValues = new ArrayList<Pair<String, List<Message>>>(newList);
		}
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}



	private void loadImages(ViewHolder viewHolder, Message message, int imageSize){

		// A new presenter is made on every row bind and kept in the field.
		presenter = new AsyncImagePresenter(viewHolder.fileIcon, imageSize);

		// Types 7 and 5 show a thumbnail picked by file name
		if(message.type != AppConstant.MessageType.TYPE_FILE && message.type != AppConstant.MessageType.TYPE_AUDIO){
			presenter.loadChatImages(viewHolder.fileIcon, message, imageSize);
		}else{
			viewHolder.fileIcon.setImageDrawable(mContext.getResources().getDrawable(MessageThumbUtility.getThumResIDForFileName(message.getMessageFile().getFileName())));
		}

	}

	/**
	 * Prefers the name taken from the stored path, then the message file's own name, then the
	 * label_none string.
	 */
	private String getFileName(MessageFile messageFile){
		String fileName = FileUtility.getFileName(messageFile.getPath());
		return TextUtils.isEmpty(fileName)?(TextUtils.isEmpty(messageFile.getFileName())?mContext.getResources().getString(R.string.label_none) :
			messageFile.getFileName()):fileName;
	}

	/**
	 * A non-empty title wins. Otherwise the text after the last dot is cut off, so "a.b.pdf"
	 * becomes "a.b", a name with no dot is returned whole, and ".cfg" becomes an empty string.
	 */
	private String getFileNameWithoutExtension(MessageFile messageFile){

		if(messageFile==null){
			return "";
		}
		if(!TextUtils.isEmpty(messageFile.getTitle())){
			return messageFile.getTitle();
		}
		String fileName = getFileName(messageFile);

		if(fileName.lastIndexOf(".") == -1){
			return fileName;
		}
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * Uses the size of the file on disk and falls back to the declared content size when that
	 * reads 0.
	 */
	private long getFileSize(MessageFile messageFile){

		if(messageFile==null){
			return 0;
		}

		long fileSize = FileUtility.getFileSize(messageFile.getPath());
		return fileSize==0?messageFile.getContentSize():fileSize;
	}

	private void performActionOnItemClick(ViewHolder viewHolder, Message message){

		boolean isMediaDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;	


		// Opens the file if a finish date is set or the path exists. In the else branch
		// isMediaDownloaded is always false, so downloadMedia shows the progress bar.
		if(isMediaDownloaded || FileUtility.isFileExist(message.getMessageFile().getPath())){
			//launch media
			MessageAdapter.launchFullMediaView(mContext, message);

		}else{
			//Download
			downloadMedia(viewHolder, message, isMediaDownloaded);
		}


	}

	private void downloadMedia(ViewHolder viewHolder, Message message, boolean isMediaDownloaded){

		// Shows a message and stops when there is no network.
		if(!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())){
			Utility.showMessage(App.getInstance().getApplicationContext(), R.string.network_connection_not_available);
			return;
		}

		downloader  = Downloader.getInstance(message);
		// A download starts only if a downloader exists for the message and is idle, so repeated
		// taps do not start a second one.
		if(downloader!=null && !downloader.isRunningTask()){
			Utility.showMessage(mContext, R.string.downloading_media);
			viewHolder.progressBar.setVisibility(isMediaDownloaded ?View.GONE :View.VISIBLE);
			startDownload();

		}
	}

	private void handleProgressBarVisibility(final ViewHolder viewHolder, final Message message){

		boolean isMediaDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;	

		boolean isDownloadAborted = (message.getMessageFile().getDownloadAbortAttempt() > 0 ? true:false);

		long downloadStartDate = message.getMessageFile().getDownloadStartDate();

		boolean isDownloadStarted = downloadStartDate < 0 ?(false):(downloadStartDate == 0 ?(false):(true));

		Downloader messageDownloader  = Downloader.getInstance(message);

		// The bar is visible only for a file that is not yet downloaded and has a running
		// downloader.
		if(isMediaDownloaded){
			viewHolder.progressBar.setVisibility(View.GONE);
		}else if(messageDownloader != null && messageDownloader.isRunningTask()){
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			viewHolder.progressBar.setVisibility(View.GONE);
		}

		if(messageDownloader!=null){
			// Each bind replaces the downloader's listener, so the row bound most recently gets
			// the progress and finish callbacks.
			messageDownloader.setListener(new IFileProgressUpdateDelegate() {

				@Override
				public void progressUpdate(int progress) {
					LogUtility.printDebugMessage("DownloadTask:: Progress : "+progress);
				}

				@Override
				public void finish(Message _message, com.synomex.model.Error _error) {
					try {
						if(_error == null){
							// On success the path, attempt count, finish date and last error are
							// copied into the shown message, so the next bind or tap treats it as
							// downloaded.
							message.getMessageFile().setPath(_message.getMessageFile().getPath());
							message.getMessageFile().setDownloadAbortAttempt(_message.getMessageFile().getDownloadAbortAttempt());
							message.getMessageFile().setDownloadFinishDate(_message.getMessageFile().getDownloadFinishDate());
							message.getMessageFile().setLastDownloadError(_message.getMessageFile().getLastDownloadError());

						}else{
							// On failure the attempt count goes up by one from the returned
							// message's value, and its error is kept.
							message.getMessageFile().setDownloadAbortAttempt(_message.getMessageFile().getDownloadAbortAttempt()+1);
							message.getMessageFile().setLastDownloadError(_message.getMessageFile().getLastDownloadError());
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					// Runs after the try block, so the bar is hidden even when copying throws.
					viewHolder.progressBar.setVisibility(View.GONE);

				}
			});

		}

		loadImages(viewHolder, message, imageSize);
	}

	/**
	 * Uses the downloader stored by downloadMedia; any exception is printed and swallowed.
	 */
	private void startDownload(){
		try {
			downloader.startDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Filter getFilter() {
		// Created lazily, so every call returns the same filter.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {


		@SuppressWarnings({ "unchecked", "deprecation" })
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The unfiltered list is copied on the first filtering and refreshed by addListItem;
			// later filters, including an empty prefix, work from that copy.
			if (mOriginalValues == null) {
				synchronized (lock) {
					mOriginalValues = new ArrayList<Pair<String,List<Message>>>(fileMessageList);
				}
			}
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<Pair<String,List<Message>>> list = new ArrayList<Pair<String,List<Message>>>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				final ArrayList<Pair<String,List<Message>>> values = mOriginalValues;

				final int countValue = values.size();

				final ArrayList<Pair<String,List<Message>>> newValues = new ArrayList<Pair<String,List<Message>>>(countValue);

				for (int i=0 ; i < values.size(); i++) {

					ArrayList<Message> resultList = new ArrayList<Message>();	
					for(int j=0;j<values.get(i).second.size();j++ ){
						Message message = values.get(i).second.get(j);
						if(message!=null){

							String messageFileName = getFileNameWithoutExtension(message.getMessageFile());
							String messageContent = messageFileName==null?"":messageFileName;

							if (messageContent.toLowerCase().contains(prefixString)){
								resultList.add(message);
							}  
						}
					}
					// Every original section yields a section, even an empty one, and its header
					// becomes an empty string.
					newValues.add(new Pair<String, List<Message>>("", resultList));
				}

				results.values = newValues;
				// The count is the number of sections, not the number of matching messages.
				results.count = newValues.size();
			}

			return results;


		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {	


			if (results.count > 0) {
				fileMessageList = (ArrayList<Pair<String, List<Message>>>) results.values;
				notifyDataSetChanged();		
			} else {
				fileMessageList = mOriginalValues;
				notifyDataSetChanged();	
				notifyDataSetInvalidated();
			}

		}
	}

	/**
	 * Builds "By sender to recipient", or "in" for a group. The first occurrence of each name gets
	 * the secondary colour.
	 */
	private SpannableString getSpannedString(Message message){
		String senderName = Utility.getValidString(message.getSenderUsername()).toString();
		String formatString = "By %s %s %s";

		String destinationName = Utility.getValidString(message.getDisplayName()).toString();

		String labelByLower = "to";
		if(message.isGroup()){
			labelByLower = "in";
		}

		String finalString = String.format(formatString, senderName, labelByLower, destinationName);
		SpannableString  spannableString = new SpannableString(finalString);

		// indexOf finds the earliest match, so a name that also appears earlier in the string,
		// such as a recipient "y" inside "By", colours that earlier text instead.
		int start = finalString.indexOf(senderName);
		ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser());
		if(start!=-1){
			spannableString.setSpan(new  ForegroundColorSpan(mContext.getResources().getColor(R.color.color_secondary_primary_300)), start, start+senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		start = finalString.indexOf(destinationName);
		if(start!=-1){
			spannableString.setSpan(new  ForegroundColorSpan(mContext.getResources().getColor(R.color.color_secondary_primary_300)), start, start+destinationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


		return spannableString;
	}
}

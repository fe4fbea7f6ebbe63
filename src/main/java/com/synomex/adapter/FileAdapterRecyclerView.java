/*
 * A RecyclerView adapter shows file messages, held as groups of (label, message list) pairs, as
 * one flat list by walking the groups in order for each position. Binding fills in the name, time,
 * sender line and size, sets the progress bar from the download state, attaches a download
 * listener and loads an icon. A click asks for storage permissions, then opens the media or starts
 * a download through the message's Downloader. A Filter narrows rows by case-insensitive file-name
 * substring, working from a snapshot of the unfiltered groups that is shared under a lock and
 * dropped when new data arrives.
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

import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FileAdapterRecyclerView extends RecyclerView.Adapter<FileAdapterRecyclerView.FileViewHolder> implements Filterable {
    public static final String TAG = FileAdapterRecyclerView.class.getSimpleName();
    private Context mContext;
    private AsyncImagePresenter presenter;
    /**
     * Current groups shown by the adapter; the row count is the sum of the group sizes, and the
     * filter swaps this reference for its result list.
     */
    private List<Pair<String, List<Message>>> fileMessageList;
    /**
     * Guards the copy of the groups into mOriginalValues and the snapshot taken from it during
     * filtering, as well as the replacement done in addListItem.
     */
    private final Object lock = new Object();
    private Filter mFilter;
    /**
     * Unfiltered groups captured by the first filtering after a data load; null means no filter
     * has run since the last addListItem.
     */
    private ArrayList<Pair<String, List<Message>>> mOriginalValues;
    private int imageSize;
    /**
     * Set on each click that reaches a download; startDownload acts on this field, so it must be
     * assigned before that call.
     */
    private Downloader downloader;
    /**
     * Notified only when a published result has exactly one group, with that group's message
     * count.
     */
    private Filter.FilterListener filterListener;

    public FileAdapterRecyclerView(Context context) {
        this.mContext = context;
        fileMessageList = new ArrayList<>();
        imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_size);
    }

    public Filter.FilterListener getFilterListener() {
        return filterListener;
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView
                msgTimeStamp,
                fileName,
                fileSize,
                displayName;

        ImageView fileIcon;
        ProgressBar progressBar;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            fileSize = (TextView) itemView.findViewById(R.id.fileSize);
            msgTimeStamp = (TextView) itemView.findViewById(R.id.msgTimeStamp);
            fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarView);
            displayName = (TextView) itemView.findViewById(R.id.displayName);
            fileName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.file_list_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileViewHolder viewHolder, final int i) {
        final Message message = getItem(i);
        MessageFile messageFile = message.getMessageFile();

        // Shows the file's title when one is set, otherwise its name without the extension.
        viewHolder.fileName.setText(getFileNameWithoutExtension(messageFile));
        viewHolder.msgTimeStamp.setText(String.valueOf(SynomexHelper.convertSimpleDayFormat(message.getCreationDateTime())));
        viewHolder.displayName.setText(getSpannedString(message));
        viewHolder.fileSize.setText(FileUtility.readableFileSize(getFileSize(messageFile)));
        // Besides the bar, this also registers the download listener and loads the row icon.
        handleProgressBarVisibility(viewHolder, message);

        viewHolder.itemView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The permission check runs on every click; the item action runs only once
                        // both storage permissions are granted, and a denial does nothing.
                        new TedPermission(mContext).setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                performActionOnItemClick(viewHolder, message);
                                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + (message == null
                                        ? "message object is null" : message.getMessageId()));
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        }).setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                .check();
                    }
                });
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    // Maps a flat adapter position onto the grouped message lists.
    public Message getItem(int position) {
        // Walks the groups, adding up their sizes. Example: with group sizes [3, 2], position 4 is
        // past group 0 (0..2), so count becomes 3 and group 1 returns element 4 - 3 = 1. Positions
        // of 5 or more return null.
        int count = 0;
        for (int i = 0; i < fileMessageList.size(); i++) {
            if (position >= count &&
                    position < (fileMessageList.get(i).second.size() + count)) {
                return fileMessageList.get(i).second.get(position - count);
            } else {
                count += fileMessageList.get(i).second.size();
            }
        }
        return null;
    }

    /**
     * Replaces the content and clears the filter snapshot so the next filter starts from the new
     * data; the notify runs outside the lock.
     */
    public void addListItem(ArrayList<Pair<String, List<Message>>> messageList) {
        synchronized (lock) {
            fileMessageList.clear();
            fileMessageList.addAll(messageList);
            mOriginalValues = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Group labels get no rows of their own, so sizes [3, 2] give 5 rows.
        int count = 0;
        for (int i = 0; i < fileMessageList.size(); i++) {
            count += fileMessageList.get(i).second.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position itself, so they change when filtering reorders rows.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused for every filter request.
        if (mFilter == null) {
            mFilter = new FileAdapterRecyclerView.ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            ArrayList<Pair<String, List<Message>>> snapshot;
            // The snapshot is taken once, so every later query filters the full data rather than
            // the previously narrowed list.
            synchronized (lock) {
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(fileMessageList);
                }
                snapshot = new ArrayList<>(mOriginalValues);
            }

            // An empty or null query returns a copy of every original group.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Pair<String, List<Message>>> list;
                synchronized (lock) {
                    list = new ArrayList<>(snapshot);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both query and file name are lowercased, so "Rep" matches "Annual report".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<Pair<String, List<Message>>> values = snapshot;
                int count = values.size();
                ArrayList<Pair<String, List<Message>>> newValues = new ArrayList<>(count);
                for (int i = 0; i < values.size(); i++) {
                    List<Message> filteredList = new ArrayList<>();
                    for (int j = 0; j < values.get(i).second.size(); j++) {
                        final Message value = values.get(i).second.get(j);
                        if (value == null) {
                            continue;
                        }
                        if (getFileNameWithoutExtension(value.getMessageFile()).toLowerCase().contains(prefixString)) {
                            filteredList.add(value);
                        }
                    }
                    // Every group is kept, even one with no matches, and its label becomes "", so
                    // the result has as many groups as the snapshot.
                    newValues.add(new Pair<>("", filteredList));
                }

                results.values = newValues;
                // The count is of groups, not messages, so it is above zero whenever the snapshot
                // held any group, even if no message matched.
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            fileMessageList = (ArrayList<Pair<String, List<Message>>>) results.values;

            if (filterListener != null) {
                // With a single group the listener receives the number of matched messages in it;
                // with several groups it is not called.
                if (fileMessageList.size() == 1)
                    filterListener.onFilterComplete(fileMessageList.get(0).second.size());
            }

            // A zero count occurs only when the snapshot had no groups, and the adapter then falls
            // back to the stored original groups.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                fileMessageList = mOriginalValues;
                notifyDataSetChanged();
            }
        }
    }

    private void loadImages(final FileViewHolder holder, Message message, int size) {
        // A new presenter is built for each bind and kept in the field, replacing the previous
        // one.
        presenter = new AsyncImagePresenter(holder.fileIcon, size);

        try {
            // File and audio messages get a static thumbnail resource picked from the file name,
            // loaded through Picasso; other types go through the presenter.
            if (message.type == AppConstant.MessageType.TYPE_FILE || message.type == AppConstant.MessageType.TYPE_AUDIO) {
                String fileName = message.getMessageFile().getFileName();
                int resID = MessageThumbUtility.getThumResIDForFileName(fileName);
                Picasso.with(mContext)
                        .load(resID)
                        .into(holder.fileIcon);
            } else {
                presenter.loadChatImages(holder.fileIcon, message, size);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The name derived from the local path wins, then the stored file name, and if both are empty
     * the label_none string.
     */
    private String getFileName(MessageFile messageFile) {
        String fileName = FileUtility.getFileName(messageFile.getPath());
        if (TextUtils.isEmpty(fileName)) {
            if (TextUtils.isEmpty(messageFile.getFileName()))
                fileName = mContext.getResources().getString(R.string.label_none);
            else
                fileName = messageFile.getFileName();
        }
        return fileName;
    }

    /**
     * A null file gives "" and a set title is returned as is. Otherwise the text after the last
     * dot is removed: "report.final.pdf" gives "report.final", "README" stays, ".bashrc" gives "".
     */
    private String getFileNameWithoutExtension(MessageFile messageFile) {
        if (messageFile == null)
            return "";

        if (!TextUtils.isEmpty(messageFile.getTitle()))
            return messageFile.getTitle();

        String fileName = getFileName(messageFile);
        int pos = fileName.lastIndexOf(".");
        if (pos == -1) {
            return fileName;
        }
        return fileName.substring(0, pos);
    }

    /**
     * The size on disk is used, falling back to the stored content size when that reads zero; a
     * null file gives 0.
     */
    private long getFileSize(MessageFile messageFile) {

        if (messageFile == null) {
            return 0L;
        }

        long size = FileUtility.getFileSize(messageFile.getPath());

        if (size == 0) {
            size = messageFile.getContentSize();
        }

        return size;
    }

    private void performActionOnItemClick(FileViewHolder viewHolder, Message message) {
        // A positive finish date or an existing file at the path opens the viewer; otherwise a
        // download is tried.
        boolean isMediaDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;

        if (isMediaDownloaded || FileUtility.isFileExist(message.getMessageFile().getPath())) {
            MessageAdapter.launchFullMediaView(mContext, message);
        } else {
            downloadMedia(viewHolder, message, isMediaDownloaded);
        }
    }

    private void downloadMedia(FileViewHolder viewHolder, Message message, boolean isMediaDownloaded) {
        // Without a network, a message is shown and nothing else happens.
        if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) {
            Utility.showMessage(App.getInstance().getApplicationContext(), R.string.network_connection_not_available);
            return;
        }

        // A null downloader or one already running leaves the click with no effect.
        downloader = Downloader.getInstance(message);
        if (downloader != null) {
            if (!downloader.isRunningTask()) {
                Utility.showMessage(mContext, R.string.downloading_media);
                // This path is reached only when isMediaDownloaded is false, so the bar becomes
                // visible.
                viewHolder.progressBar.setVisibility(isMediaDownloaded ? View.GONE : View.VISIBLE);
                startDownload();
            }
        }
    }

    private void handleProgressBarVisibility(final FileViewHolder viewHolder, final Message message) {
        boolean isMediaDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;
        boolean isMediaDownloadAborted = message.getMessageFile().getDownloadAbortAttempt() > 0;
        boolean isDownloadStarted = message.getMessageFile().getDownloadStartDate() != -1;

        final Downloader downloader = Downloader.getInstance(message);
        // The bar shows only for media not yet downloaded whose downloader is running.
        if (isMediaDownloaded) {
            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (downloader != null && downloader.isRunningTask()) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        if (downloader != null) {
            // Each bind replaces the downloader's listener with one bound to this holder and
            // message; progress updates are only logged.
            downloader.setListener(new IFileProgressUpdateDelegate() {
                @Override
                public void progressUpdate(int progress) {
                    LogUtility.printDebugMessage("DownloadTask:: Progress : " + progress);
                }

                @Override
                public void finish(Message responseMessage, com.synomex.model.Error err) {
                    try {
                        // Success copies the path, abort count, finish date and last error from
                        // the response; failure stores the response's abort count plus one and its
                        // error.
                        if (err == null) {
                            message.getMessageFile().setPath(responseMessage.getMessageFile().getPath());
                            message.getMessageFile().setDownloadAbortAttempt(responseMessage.getMessageFile().getDownloadAbortAttempt());
                            message.getMessageFile().setDownloadFinishDate(responseMessage.getMessageFile().getDownloadFinishDate());
                            message.getMessageFile().setLastDownloadError(responseMessage.getMessageFile().getLastDownloadError());
                        } else {
                            message.getMessageFile().setDownloadAbortAttempt(responseMessage.getMessageFile().getDownloadAbortAttempt() + 1);
                            message.getMessageFile().setLastDownloadError(responseMessage.getMessageFile().getLastDownloadError());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bar is hidden once the download ends, whether it succeeded or not, if the
                    // row still shows this message.
                    int pos = viewHolder.getAdapterPosition();
                    // Identity comparison matters because a recycled holder may now show another
                    // message; NO_POSITION means the holder is no longer bound.
                    if (pos != RecyclerView.NO_POSITION && getItem(pos) == message) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The icon is loaded after the bar and listener are set up, on every bind.
        loadImages(viewHolder, message, imageSize);
    }

    private void startDownload() {
        // A failure to start is printed and swallowed, so the bar shown by downloadMedia stays
        // visible.
        try {
            downloader.startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableString getSpannedString(Message message) {
        String userName = Utility.getValidString(message.getSenderUsername()).toString();
        String groupName = Utility.getValidString(message.getDisplayName()).toString();
        String inText = message.isGroup() ? "in" : "to";
        // Produces for example "By ann in Design" for a group and "By ann to Design" otherwise.
        String nameText = String.format("By %s %s %s", userName, inText, groupName);

        SpannableString sb = new SpannableString(nameText);
        // Only the first occurrence is coloured: for "By ann in Design" the user span is 3..6 and
        // the group span 10..16. A user named "B" would colour the "B" of "By", and equal names
        // colour the same range twice.
        int start = nameText.indexOf(userName);
        ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser());

        if (start != -1) {
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_secondary_primary_300)), start, start + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        start = nameText.indexOf(groupName);

        if (start != -1) {
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_secondary_primary_300)), start, start + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}

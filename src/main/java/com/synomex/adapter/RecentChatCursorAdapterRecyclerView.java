package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

/**
 * The recent-chat list over the recent-messages cursor: one row per conversation with the
 * person's or group's picture and name, the last message, its time, the unread count and, for the
 * user's own last message, its delivery state. Filtering keeps the rows whose person or group name
 * contains the query (the adapter is its own FilterQueryProvider); an empty query shows the whole
 * cursor again. Taps, long presses and taps on the picture go to the item click listener.
 */
public class RecentChatCursorAdapterRecyclerView extends RecyclerView.Adapter<RecentChatCursorAdapterRecyclerView.ViewHolder>
        implements Filterable, FilterQueryProvider {

    private final Context mContext;
    private final AsyncImageLoader asyncImageLoader;
    /**
     * The cursor handed in by the loader; it belongs to the loader and is never closed here.
     */
    private Cursor mOriginalCursor;
    /**
     * The cursor shown: the loader's cursor, or a filtered copy of it.
     */
    private Cursor mCursor;
    private FilterQueryProvider filterQueryProvider;
    private RecyclerItemClickListener.OnItemClickListener itemClickListener;
    private Filter mFilter;

    public RecentChatCursorAdapterRecyclerView(Context context, Cursor cursor) {
        mContext = context;
        mOriginalCursor = cursor;
        mCursor = cursor;
        asyncImageLoader = new AsyncImageLoader(context);
    }

    public void setItemClickListener(RecyclerItemClickListener.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    /**
     * Shows a new cursor from the loader.
     */
    public void changeCursor(Cursor cursor) {
        closeFilteredCursor(cursor);
        mOriginalCursor = cursor;
        mCursor = cursor;
        notifyDataSetChanged();
    }

    private void showFilteredCursor(Cursor cursor) {
        closeFilteredCursor(cursor);
        mCursor = cursor;
        notifyDataSetChanged();
    }

    private void closeFilteredCursor(Cursor next) {
        if (mCursor != null && mCursor != mOriginalCursor && mCursor != next) {
            mCursor.close();
        }
    }

    /**
     * The cursor moved to the row at position, or null when there is none.
     */
    public Cursor getItem(int position) {
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recent_chat_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mCursor == null) {
            return;
        }
        // runQuery walks the loader's cursor on the filter thread; both hold its lock.
        synchronized (mCursor) {
            Cursor cursor = getItem(position);
            if (cursor != null) {
                bindRow(holder, cursor);
            }
        }
    }

    private void bindRow(ViewHolder holder, Cursor cursor) {
        boolean isGroup = TextUtils.equals(getString(cursor, "chatType"), "group");
        String name;
        String thumbUrl;
        if (isGroup) {
            name = getString(cursor, "groupName");
            thumbUrl = getString(cursor, "groupProfileThumbURL");
        } else {
            UserInfo userInfo = UserInfo.getUserInfoFromCursor(cursor);
            name = userInfo != null ? userInfo.getName() : getString(cursor, "name");
            thumbUrl = getString(cursor, "profileThumbURL");
        }
        holder.nameText.setText(Utility.getValidString(name));
        String messageContent = getString(cursor, "message_content");
        holder.lastMessageText.setText(TextUtils.isEmpty(messageContent) ? "" : Utility.fromHtml(messageContent).toString());
        long sortDate = getLong(cursor, "sortDate");
        holder.timestampText.setText(sortDate > 0 ? SynomexHelper.convertSimpleDayFormatForRecentActivity(sortDate) : "");

        int unreadCount = (int) getLong(cursor, "unreadCount");
        holder.unreadCountText.setText(String.valueOf(unreadCount));
        holder.unreadCountText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

        AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
        boolean sentByMe = currentUser != null && TextUtils.equals(getString(cursor, "sender"), currentUser.getUserId());
        if (sentByMe && !TextUtils.isEmpty(getString(cursor, "messageId"))) {
            holder.deliveryIndicator.setImageResource(SynomexHelper.getMessageStatusResId(getLong(cursor, "syncDate"),
                    getLong(cursor, "deliveryDate"), getLong(cursor, "readDate"), isGroup));
            holder.deliveryIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.deliveryIndicator.setVisibility(View.GONE);
        }
        asyncImageLoader.displayImage(thumbUrl, name, holder.profilePic);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    Cursor cursor = filterQueryProvider != null ? filterQueryProvider.runQuery(constraint) : mOriginalCursor;
                    results.values = cursor;
                    results.count = cursor == null ? 0 : cursor.getCount();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    showFilteredCursor((Cursor) results.values);
                }
            };
        }
        return mFilter;
    }

    /**
     * The rows of the loader's cursor whose person or group name contains the constraint,
     * ignoring case; the loader's cursor itself for an empty constraint.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        Cursor source = mOriginalCursor;
        if (source == null || source.isClosed() || TextUtils.isEmpty(constraint)) {
            return source;
        }
        String query = constraint.toString().toLowerCase();
        String[] columns = source.getColumnNames();
        MatrixCursor filtered = new MatrixCursor(columns);
        synchronized (source) {
            int savedPosition = source.getPosition();
            if (source.moveToFirst()) {
                do {
                    boolean isGroup = TextUtils.equals(getString(source, "chatType"), "group");
                    String name = getString(source, isGroup ? "groupName" : "name");
                    if (name != null && name.toLowerCase().contains(query)) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            switch (source.getType(i)) {
                                case Cursor.FIELD_TYPE_INTEGER:
                                    row[i] = source.getLong(i);
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    row[i] = source.getDouble(i);
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    row[i] = source.getBlob(i);
                                    break;
                                case Cursor.FIELD_TYPE_NULL:
                                    row[i] = null;
                                    break;
                                default:
                                    row[i] = source.getString(i);
                                    break;
                            }
                        }
                        filtered.addRow(row);
                    }
                } while (source.moveToNext());
            }
            source.moveToPosition(savedPosition);
        }
        return filtered;
    }

    /**
     * One recent-chat row; tapping the picture is reported apart from tapping the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profilePic;
        private final TextView unreadCountText;
        private final ImageView deliveryIndicator;
        private final TextView nameText;
        private final TextView lastMessageText;
        private final TextView timestampText;

        ViewHolder(final View itemView) {
            super(itemView);
            profilePic = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            unreadCountText = (TextView) itemView.findViewById(R.id.msg_count_textview);
            deliveryIndicator = (ImageView) itemView.findViewById(R.id.msg_deliver_indicator);
            nameText = (TextView) itemView.findViewById(R.id.profile_name_textview);
            lastMessageText = (TextView) itemView.findViewById(R.id.last_chat_message_textview);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp_textview);
            View starIcon = itemView.findViewById(R.id.delivery_icon);
            starIcon.setVisibility(View.GONE);

            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onOtherViewClick(v, getLayoutPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongPress(itemView, getLayoutPosition());
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}

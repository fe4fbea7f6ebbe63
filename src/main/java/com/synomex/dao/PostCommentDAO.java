package com.synomex.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.PostComment;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access for post comments. It holds one current PostComment, and save(), update() and
 * remove() act on that object. updateItem replaces it with the stored or newly built comment.
 */
public class PostCommentDAO extends BaseDAO {
    PostComment postComment;

    public PostCommentDAO(Context context) {
        super(context);
        postComment = new PostComment();
    }

    public PostCommentDAO(Context context, PostComment postComment) {
        super(context);
        this.postComment = postComment;
    }

    /**
     * get local post comment object
     *
     * @return post comment object
     */
    public PostComment getPostComment() {
        return postComment;
    }

    /**
     * Uses the keyed JSON form. The positional form is selected with isArray = true.
     */
    public void updateItem(JSONObject messageCommentJSON, String messageId) throws JSONException {
        updateItem(messageCommentJSON, messageId, false);
    }

    /**
     * parse json represent post comment object
     *
     * @param messageCommentJSON comment json object
     * @param messageId          message id
     */
    public void updateItem(JSONObject messageCommentJSON, String messageId, boolean isArray) throws JSONException {
        String comment = (String) Utility.getJsonObjectValue(messageCommentJSON,isArray?"2":"commentText");
        String userId = (String) Utility.getJsonObjectValue(messageCommentJSON, isArray?"1":"userId");
        String commentId = (String) Utility.getJsonObjectValue(messageCommentJSON, isArray?"0":"commentID");
        long creationTime = Utility.convertUTCDateToLocalDate((String) Utility.getJsonObjectValue(messageCommentJSON, isArray?"3":"createdOn"));

        // Reuses the stored row for this message and comment id, so the object keeps its row id.
        // An empty message or comment id throws NullPointerException here, before anything is
        // written.
        postComment = getStoredPostComment(getContext(), messageId, commentId);

        if (postComment == null) {
            postComment = new PostComment();
        }

        postComment.setCommentId(commentId);
        postComment.setComment(comment);
        postComment.setSenderId(userId);
        postComment.setMessageId(messageId);

        // A converted time of zero or less leaves the current value unchanged. A stored time
        // survives a payload without a usable date.
        if (creationTime > 0) {
            postComment.setCreationTime(creationTime);
        }
        postComment.save(getContext());
    }

    /**
     * save post comment item to storage
     *
     * @return row id of the saved item, -1 if unable to save
     */
    @Override
    public int save() throws Exception {
        if (postComment == null) {
            return -1;
        }

        Uri result = getContext().getContentResolver().insert(Tables.PostCommentTable.CONTENT_URI, getContentValue());

        // parseId returns a long, and the cast narrows it to int.
        return result != null ? (int) ContentUris.parseId(result) : -1;
    }

    /**
     * update existing post comment item
     */
    @Override
    public void update() throws Exception {
        if (postComment == null) {
            return;
        }

        // Matches by row id alone. The object must carry a row id read from a stored row, as set
        // in getPostCommentFromCursor.
        getContext().getContentResolver().update(Tables.PostCommentTable.CONTENT_URI, getContentValue(),
                "_id =?", new String[]{String.valueOf(postComment.getRowId())});
    }

    /**
     * remove existing post comment item
     *
     * @return true if removed, otherwise cannot remove item
     */
    @Override
    public boolean remove() throws Exception {
        if (postComment == null) {
            return false;
        }

        return getContext().getContentResolver().delete(Tables.PostCommentTable.CONTENT_URI,
                "_id =?", new String[]{String.valueOf(postComment.getRowId())}) > 0;
    }

    /**
     * get content values for post comment object
     *
     * @return contents values for post comment object
     */
    private ContentValues getContentValue() {
        // Keys must match the columns read back in getPostCommentFromCursor. _id is never written,
        // so insert lets the provider assign it and update keeps it.
        ContentValues cV = new ContentValues();
        cV.put("commentID", postComment.getCommentId());
        cV.put("comment", postComment.getComment());
        cV.put("messageID", postComment.getMessageId());
        cV.put("userID", postComment.getSenderId());
        cV.put("creationTime", postComment.getCreationTime());
        return cV;
    }

    /**
     * get a list of existing post comments for a given message id
     *
     * @param context   activity context
     * @param messageId target message id which post comments are required
     * @return a list of post comments for a given message id
     */
    public static ArrayList<PostComment> getAllStoredPostCommentListForMessageID(Context context, String messageId) {
        // Empty ids are rejected with NullPointerException rather than IllegalArgumentException.
        if (TextUtils.isEmpty(messageId)) {
            throw new NullPointerException("message id is null or empty");
        }
        // loadInBackground runs the query synchronously on the calling thread. Results are oldest
        // first.
        CursorLoader loader = new CursorLoader(context, Tables.PostCommentTable.CONTENT_URI, null,
                "messageID =?", new String[]{messageId}, "creationTime asc");

        return buildPostCommentListFromCursor(loader.loadInBackground());
    }

    /**
     * create post comment list from the data provided by cursor
     *
     * @param cursor cursor which contains comments related records
     * @return post comment list from cursor data
     */
    private static ArrayList<PostComment> buildPostCommentListFromCursor(Cursor cursor) {
        // Never returns null. A null cursor, no rows, or a read error give an empty or partial
        // list, because rows added before the error are kept.
        ArrayList<PostComment> postCommentList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PostComment postComment = getPostCommentFromCursor(cursor);
                    UserInfo info = new UserInfo();
                    // name and profileThumbURL are not written by getContentValue, so this URI's
                    // query must supply them. If either is missing, getColumnIndex returns -1, the
                    // read throws, and that row and all later ones are dropped.
                    info.name = cursor.getString(cursor.getColumnIndex("name"));
                    info.profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));
                    postComment.setUserInfo(info);
                    postCommentList.add(postComment);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is always closed here, so callers must not use it afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }
        return postCommentList;
    }


    /**
     * get a post comment for a given message id
     *
     * @param context   activity context
     * @param messageId target message id which post comment is required
     * @param commentId comment id
     * @return a post comment for the given id
     */
     public PostComment  getStoredPostComment(Context context, String messageId, String commentId) {
        if (TextUtils.isEmpty(messageId)) {
            throw new NullPointerException("message id is null or empty");
        }

        if (TextUtils.isEmpty(commentId)) {
            throw new NullPointerException("comment id is null or empty");
        }

        // If several rows match, only the first is used.
        Cursor cursor = context.getContentResolver().query(Tables.PostCommentTable.CONTENT_URI, null,
                "messageID =? AND commentID =?", new String[]{messageId, commentId}, null);

        return buildPostCommentFromCursor(cursor);
    }

    /**
     * create post comment from the data provided by cursor
     *
     * @param cursor cursor which contains comments related records
     * @return post comment from cursor data
     */
    private  PostComment buildPostCommentFromCursor(Cursor cursor) {
        // Null means no match, a null cursor or a read error. updateItem treats all three as
        // "create a new comment".
        PostComment postComment = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                postComment = getPostCommentFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return postComment;
    }

    /**
     * get post comment data from cursor
     *
     * @param cursor cursor which contains data
     * @return post comment object from cursor data
     */
    public static PostComment getPostCommentFromCursor(Cursor cursor) {
        // Reads the row the cursor is on and never moves it. A missing column makes the read
        // throw.
        PostComment postComment = new PostComment();
        postComment.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        postComment.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        postComment.setMessageId(cursor.getString(cursor.getColumnIndex("messageID")));
        postComment.setSenderId(cursor.getString(cursor.getColumnIndex("userID")));
        postComment.setCreationTime(cursor.getLong(cursor.getColumnIndex("creationTime")));
        postComment.setCommentId(cursor.getString(cursor.getColumnIndex("commentID")));
        return postComment;
    }

    /**
     * Uses the application context, so no caller context is needed. Any failure returns 0, the
     * same as a message with no comments.
     */
    public static int getTotalCountOfComment(String messageID) {
        ContentResolver aContentResolver = App.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = null;
        int count = 0;
        try {

            if (TextUtils.isEmpty(messageID)) {
                return 0;
            }

            // The aggregate is aliased COUNT so it can be read by name below.
            cursor = aContentResolver.query(Tables.PostCommentTable.CONTENT_URI,
                    new String[]{"count(messageID) AS COUNT"}, "messageID =?", new String[]{messageID}, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}

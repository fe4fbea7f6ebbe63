/*
 * Supplies list-view rows for the comments stored under one parent message. The constructor loads
 * those comments through PostCommentDAO into an ordered list and then builds a map from comment id
 * to comment from that list. addItem appends to both structures and asks the list to refresh.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, then fills the sender
 * name, formatted creation time, comment text and a profile thumbnail.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.dao.PostCommentDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.PostComment;
import com.synomex.model.UserInfo;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class PostCommentAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<PostComment> mCommentArrayList;
    /**
     * Mirrors mCommentArrayList keyed by comment id; when two comments share an id the later put
     * wins, so the map can hold fewer entries than the list.
     */
    HashMap<String, PostComment> mPostCommentMap;
    private AsyncImageLoader asyncImageLoader;

    public PostCommentAdapter(Context context, String parentMessageId) {
        mContext = context;
        // The list must be loaded before loadPostCommentMap runs, because the map is built only
        // from it.
        mCommentArrayList = getAllPostCommentsList(mContext, parentMessageId);
        asyncImageLoader = new AsyncImageLoader(mContext);
        loadPostCommentMap();
    }

    private void loadPostCommentMap() {
        mPostCommentMap = new HashMap<>();
        // A null list leaves the map empty instead of throwing here.
        if (mCommentArrayList != null) {
            for (PostComment postComment : mCommentArrayList) {
                mPostCommentMap.put(postComment.getCommentId(), postComment);
            }
        }
    }

    private ArrayList<PostComment> getAllPostCommentsList(Context context, String parentMessageId) {
        ArrayList<PostComment> commentList = new ArrayList<>();
        // Any exception from the DAO is printed and the empty list created above is returned, so
        // construction still succeeds with zero rows.
        try {
            commentList = PostCommentDAO.getAllStoredPostCommentListForMessageID(context, parentMessageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentList;

    }

    public ArrayList<PostComment> getPostCommentList() {
        return mCommentArrayList;
    }

    public HashMap<String, PostComment> getPostCommentMap() {
        return mPostCommentMap;
    }


    @Override
    public PostComment getItem(int position) {
        return mCommentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when rows shift and is not tied to a
        // comment.
        return position;
    }

    @Override
    public int getCount() {
        return mCommentArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootview;
        ViewHolder mViewHolder;
        // A null convertView means there is no recycled row: inflate one, look up its children
        // once and store them in a ViewHolder tag, so reused rows skip findViewById and typeface
        // setup.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the parent is used only for layout parameters; the
            // list view attaches the row itself.
            rootview = inflater.inflate(R.layout.post_comment_item, parent, false);
            mViewHolder.profile_pic_img_view = (ImageView) rootview.findViewById(R.id.profile_pic_img_view);
            mViewHolder.comment_sender_text_view = (TextView) rootview.findViewById(R.id.comment_sender_text_view);
            mViewHolder.comment_date_time_text_view = (TextView) rootview.findViewById(R.id.comment_date_time_text_view);
            mViewHolder.comment_text_view = (TextView) rootview.findViewById(R.id.comment_text_view);
            mViewHolder.comment_sender_text_view.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
            mViewHolder.comment_date_time_text_view.setTypeface(TypefaceUtils.getRobotoRegularTypeface(mContext));
            mViewHolder.comment_text_view.setTypeface(TypefaceUtils.getRobotoRegularTypeface(mContext));

            rootview.setTag(mViewHolder);
        } else {
            rootview = convertView;
            mViewHolder = (ViewHolder) rootview.getTag();
        }

        PostComment comment = mCommentArrayList.get(position);

        UserInfo userInfo = comment.getUserInfo();
        mViewHolder.comment_sender_text_view.setText(Utility.getValidString(userInfo.name));
        mViewHolder.comment_date_time_text_view.setText(SynomexHelper.convertSimpleDayFormat(comment.getCreationTime()));
        mViewHolder.comment_text_view.setText(comment.getComment());
        String profileURL = null;
        // For the signed-in user's own comments the thumbnail comes from AuthenticatedUser rather
        // than from the user info stored with the comment.
        if (Utility.isCurrentUser(comment.getSenderId())) {
            profileURL = AuthenticatedUser.currentUser().getProfileThumbURL();
        } else {
            profileURL = userInfo.profileThumbURL;
        }
        asyncImageLoader.displayImage(profileURL, userInfo.name, mViewHolder.profile_pic_img_view);
        return rootview;
    }

    public static class ViewHolder {
        ImageView profile_pic_img_view;
        TextView comment_sender_text_view;
        TextView comment_date_time_text_view;
        TextView comment_text_view;
    }

    /**
     * Appends at the end of the list and also indexes by id, keeping the map in step;
     * notifyDataSetChanged then redraws the visible rows.
     */
    public void addItem(PostComment comment) {
        mCommentArrayList.add(comment);
        mPostCommentMap.put(comment.getCommentId(), comment);
        notifyDataSetChanged();
    }
}

/*
 * Lists groups from a cursor, filters them by name, and lets the current user join public ones.
 * runQuery builds the cursor for the list kind chosen with setType. newView inflates a row and
 * caches its widgets in a ViewHolder, and bindView fills that row from the cursor's current
 * position. A tap on a row's join button goes through joinBroadcastGroup, whose success callback
 * moves to the main thread before refreshing the list and telling the OnBroadcastListener. The
 * context given to the constructor is kept for messages and content queries.
 */
package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.service.GroupManager;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;

public class ShowListDataAdapter extends CursorAdapter implements FilterQueryProvider {

    /**
     * Bound to the main looper, so success callbacks from GroupManager run their UI work on the
     * main thread.
     */
    private Handler handler;
    private Context context;
    /**
     * Selects the query in runQuery. LIST_TYPE_DATA.BROADCAST picks public groups; any other value
     * picks private ones, including the default 0 before setType is called.
     */
    private int type;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Handed to each ViewHolder when it is created. bindView then sets its own listener on the
     * same button, so this one stays in place only until the row is first bound.
     */
    private View.OnClickListener joinClickListener;

    public OnBroadcastListener getListener() {
        return listener;
    }

    public void setListener(OnBroadcastListener listener) {
        this.listener = listener;
    }

    /**
     * Told about a successful join after the success message and list refresh; it may be null.
     */
    private OnBroadcastListener listener;


    public interface OnBroadcastListener {
        void onJoined(Group group);
    }

    public ShowListDataAdapter(Context context, Cursor c, boolean autoRequery) {

        super(context, c, autoRequery);

        this.context = context;
        asyncImageLoader = new AsyncImageLoader(context);
        handler = new Handler(Looper.getMainLooper());

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder was attached by newView, so every recycled row already carries one.
        ViewHolder holder = (ViewHolder) view.getTag();
        final Group group = Group.getGroup(cursor, 10);
        holder.textView1.setText(group.name);
        // Public groups show only the name plus a join button, which is hidden when the user is
        // already an admin or a member. Private groups show their member names instead and never
        // show a join button.
        if (group.isPublic) {
            holder.textView2.setVisibility(View.GONE);
            holder.joinButton.setVisibility(group.isGroupAdmin() || group.hasJoined() ? View.GONE : View.VISIBLE);
        } else {
            holder.textView2.setText(group.getGroupMemberNameList());
            holder.joinButton.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so the click joins the group at the row's current
        // cursor position and not whichever group the recycled view showed before.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinBroadcastGroup(group);
            }
        });
        // Reset on every bind, which also replaces the medium typeface that newView gave this
        // field with the default one.
        holder.textView2.setAlpha(0.5f);
        holder.textView2.setTypeface(Typeface.DEFAULT);
        asyncImageLoader.displayImage(group.groupProfileThumbURL, group.name, holder.imageView);

    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_list_row_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.textView1.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        holder.textView2.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        view.setTag(holder);
        return view;
    }

    /**
     * Moves the shared cursor to pos and returns the cursor itself, not a copy of the row, so the
     * caller must read it before anything else moves it. Positions past the end give null.
     */
    public Object getItem(int pos) {
        Cursor cursor = getCursor();
        if (cursor != null && pos <= cursor.getCount() - 1) {
            cursor.moveToPosition(pos);
            return cursor;
        } else
            return null;
    }

    class ViewHolder {

        TextView textView1;
        TextView textView2;
        ImageView imageView;
        Button joinButton;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.profileImage);
            textView1 = (TextView) view.findViewById(android.R.id.text1);
            textView2 = (TextView) view.findViewById(android.R.id.text2);
            joinButton = (Button) view.findViewById(R.id.joinButton);
            // Reads the adapter field at construction time, so setJoinClickListener only affects
            // holders made afterwards.
            joinButton.setOnClickListener(joinClickListener);


        }
    }

    public void setJoinClickListener(View.OnClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;

    }

    /**
     * Sends a membership request whose member list holds just the current user, replacing any
     * members already on the group object.
     */
    private void joinBroadcastGroup(final Group group) {
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();

        Member member = Member.createMemberObject(authenticatedUser.getUserId(), group.groupId);
        member.name = authenticatedUser.getName();
        group.groupMembers = new ArrayList<Member>();
        group.groupMembers.add(member);
        GroupManager.getInstance().addGroupMember(group, new GroupManager.IGroupOprCallback() {
            @Override
            public void onRequestResponseSuccess(GroupManager.GroupOperations operations) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // notifyDataSetChanged and then notifyDataSetInvalidated make attached
                        // views redraw from the adapter before the listener hears of the join.
                        Utility.showMessage(context, R.string.you_join_public_group_successfully);
                        notifyDataSetChanged();
                        notifyDataSetInvalidated();

                        if (listener != null) {
                            listener.onJoined(group);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(GroupManager.GroupOperations operations) {
                // Unlike the success path, this is not posted through handler, so it runs on
                // whatever thread GroupManager calls back on.
                Utility.showMessage(context, R.string.error_msg_failed_to_join_public_group);

            }
        });
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    /**
     * Row ids are positions, not database ids, so an id changes when its row moves.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        // Returns 0 when the adapter is asked before any cursor has been set.
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Filter query provider for cursor adapter
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {


        String sel = "";
        String[] args = null;
        // Every query is scoped to the signed-in user's organization.
        String orgID = AuthenticatedUser.currentUser().getOrgID();
        // Boolean.toString yields the strings "true" or "false". Example: for BROADCAST with
        // constraint "ab", the args are "true", the org id and "%ab%". Without a constraint, the
        // name clause and its argument are left out.
        if (type == LIST_TYPE_DATA.BROADCAST) {
            sel = "isPublic =? AND orgID =?";
            args = new String[]{Boolean.toString(true), orgID};
            if (!TextUtils.isEmpty(constraint)) {
                sel += " AND groupName like ?";
                args = new String[]{Boolean.toString(true), orgID, '%' + constraint.toString() + "%"};
            }
        } else {
            // Private groups are further limited, through a GroupMember subquery, to those that
            // list the current user as a member. The args must keep the same order as the
            // placeholders.
            sel = "isPublic =? AND orgID =?";
            args = new String[]{Boolean.toString(false), orgID};

            if (!TextUtils.isEmpty(constraint)) {
                sel += " AND groupName like ?"
                        + " AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
                args = new String[]{Boolean.toString(false), orgID, '%' + constraint.toString() + "%", AuthenticatedUser.currentUser().getUserId()};
            } else {
                sel += " AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
                args = new String[]{Boolean.toString(false), orgID, AuthenticatedUser.currentUser().getUserId()};
            }

        }

        // A null projection returns all columns, and LOWER makes the name sort case-insensitive.
        return context.getContentResolver().query(Tables.GroupTableModel.CONTENT_URI, null, sel, args, "LOWER(groupName) Asc");


    }

    /**
     * Values accepted by setType.
     */
    public interface LIST_TYPE_DATA {
        int GROUP = 1;
        int BROADCAST = 2;
    }

}

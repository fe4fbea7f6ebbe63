/*
 * Drop-down panel that lists users who can be mentioned and reports the one tapped. The panel
 * holds a RecyclerView whose adapter is built from all users, from a group's members or from a
 * given list. onBindData or resetFilter must run before filterByName or getFilterResultCount,
 * since both use the current adapter. Typing narrows the list through the adapter's Filter, which
 * matches names by case-insensitive substring and reports each result to an OnFilterListener. Item
 * taps reach onItemClick and go on to the OnTapListener, and a touch-down outside the panel hides
 * it.
 */
package com.synomex.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.Member;
import com.synomex.model.User;
import com.synomex.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionsPanelView extends FrameLayout implements RecyclerItemClickListener.OnItemClickListener {

    /**
     * Adapter over the list held in items. mOriginalData keeps a copy of the list given at
     * construction, for resetFilter.
     */
    private class MentionsAdapter extends RecyclerView.Adapter<MentionsViewHolder> implements Filterable {
        private Context context;
        private ArrayList<UserInfo> items;
        private ArrayList<UserInfo> mOriginalData;
        private AsyncImageLoader asyncImageLoader;
        private Filter filter;
        /**
         * -1 until the first filter result is published, then the size of the last result.
         */
        private int filterResultCount = -1;

        private class ArrayFilter<T> extends Filter {
            /**
             * The filter works on its own copy of the list passed in, so later changes to the
             * adapter's items do not change what is searched.
             */
            private ArrayList<T> sourceObjects = new ArrayList<>();

            public ArrayFilter(List<T> source) {
                synchronized (this) {
                    this.sourceObjects.addAll(source);
                }
            }

            /**
             * Runs on the Filter's worker thread. An empty prefix returns the whole source list.
             * Otherwise each entry, cast to UserInfo, is kept when its lower-cased name contains
             * the prefix, so "ann" matches "Joanna" and "ANNE".
             */
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults filterResults = new FilterResults();
                String sourceString = prefix.toString().toLowerCase();
                if (sourceString == null || sourceString.length() <= 0) {
                    synchronized (this) {
                        filterResults.values = this.sourceObjects;
                        filterResults.count = this.sourceObjects.size();
                    }
                } else {
                    ArrayList<T> newValues = new ArrayList();
                    Iterator<T> it = this.sourceObjects.iterator();
                    while (it.hasNext()) {
                        T value = it.next();
                        UserInfo user = (UserInfo) value;
                        if (user.name.toString().toLowerCase().contains(sourceString)) {
                            newValues.add(value);
                        }
                    }
                    filterResults.values = newValues;
                    filterResults.count = newValues.size();
                }
                return filterResults;
            }

            /**
             * Runs on the main thread and replaces items with the result list, so the adapter
             * shows only matches until it is reset or replaced. The filter listener receives the
             * same list.
             */
            protected void publishResults(CharSequence prefix, FilterResults results) {

                ArrayList<UserInfo> users = (ArrayList) results.values;
                MentionsAdapter.this.items = users;
                MentionsAdapter.this.filterResultCount = results.count;
                if (results.count > 0) {
                    MentionsAdapter.this.notifyDataSetChanged();
                } else {
                    MentionsAdapter.this.notifyDataSetChanged();
                }
                if (filterListener != null) {
                    filterListener.onFilterResult(users);
                }
            }
        }

        public MentionsAdapter(Context context) {
            this.context = context;
            // Loads every known user; the copy taken next is what resetFilter restores.
            this.items = UserInfo.getAllUserDetails();
            this.mOriginalData = new ArrayList(this.items);
            this.asyncImageLoader = new AsyncImageLoader(context);
        }

        public MentionsAdapter(Context context, String groupId) {
            this.context = context;
            // An empty group id gives an empty list instead of a member lookup.
            if (TextUtils.isEmpty(groupId)) {
                this.items = new ArrayList();
            } else {
                this.items = Member.getGroupMemberUserInfoFromGroupId(groupId, true);
            }
            this.mOriginalData = new ArrayList(this.items);
            this.asyncImageLoader = new AsyncImageLoader(context);
        }

        public MentionsAdapter(Context context, ArrayList<UserInfo> items) {
            this.context = context;
            this.items = items;
            this.mOriginalData = new ArrayList(this.items);
            this.asyncImageLoader = new AsyncImageLoader(context);
        }

        public MentionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MentionsViewHolder(LayoutInflater.from(this.context).inflate(R.layout.mentions_list_item, parent, false));
        }

        public void onBindViewHolder(MentionsViewHolder holder, int position) {
            UserInfo user = this.items.get(position);
            holder.tvProfileName.setText(user.getDisplayName(user.addressBookPhoneId));
            // The profile thumbnail URL is passed only when the user's privacy setting allows it;
            // otherwise an empty URL is passed. The name, or an empty string, is passed alongside
            // it.
            this.asyncImageLoader.displayImage(User.canShow(user.getPrivacy_profile(), user.isWhiteListed()) ? user.getProfileThumbURL() : "", !TextUtils.isEmpty(user.name) ? user.name : "", holder.ivAvatar);
        }

        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public int getItemCount() {
            return this.items.size();
        }

        public UserInfo getItem(int position) {
            // Position -1 or a missing list yields null, which onItemClick passes on to the tap
            // listener.
            return (this.items == null || position == -1) ? null : this.items.get(position);
        }

        public Filter getFilter() {
            // Built once, from items as they are at the first call; the copy inside the filter is
            // not refreshed afterwards.
            if (this.filter == null) {
                this.filter = new ArrayFilter(this.items);
            }
            return this.filter;
        }

        public int getFilterResultCount() {
            return this.filterResultCount;
        }

        /**
         * Restores the list saved at construction, in place, and redraws.
         */
        public void resetFilter() {
            this.items.clear();
            this.items.addAll(this.mOriginalData);
            notifyDataSetChanged();
        }
    }

    private class MentionsViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvProfileName;

        public MentionsViewHolder(View itemView) {
            super(itemView);
            this.tvProfileName = (TextView) itemView.findViewById(R.id.profile_name);
            this.ivAvatar = (ImageView) itemView.findViewById(R.id.profile_pic);
        }
    }

    public interface OnFilterListener {
        void onFilterResult(ArrayList<UserInfo> arrayList);
    }

    public interface OnTapListener {
        void onTap(UserInfo userInfo);
    }

    OnFilterListener filterListener;
    private boolean mShowing = false;
    MentionsAdapter adapter;
    Context context;

    RecyclerView recyclerView;

    OnTapListener listener;

    public MentionsPanelView(Context context) {
        this(context, null);
    }

    public MentionsPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MentionsPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // The RecyclerView is taken out of a layout inflated without a parent and is then added to
        // this frame.
        this.recyclerView = (RecyclerView) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.mention_recycler_view, null, false).findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This panel is registered as the list's item click callback.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, this));
        addView(this.recyclerView);
    }

    public void onBindData() {
        this.adapter = new MentionsAdapter(this.context);
        this.recyclerView.setAdapter(this.adapter);
    }

    public void onBindData(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            this.adapter = new MentionsAdapter(this.context, new ArrayList());
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        // Group members are read off the main thread. The result is then set as the adapter from
        // the RecyclerView's message queue one second later.
        AsyncTask<String, Void, ArrayList<UserInfo>> asyncTask = new AsyncTask<String, Void, ArrayList<UserInfo>>() {
            protected ArrayList<UserInfo> doInBackground(String... strings) {
                return Member.getGroupMemberUserInfoFromGroupId(strings[0], true);
            }

            protected void onPostExecute(final ArrayList<UserInfo> userInfos) {
                super.onPostExecute(userInfos);
                // Because of this delay, filtering during that second still works on the previous
                // adapter.
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            adapter = new MentionsAdapter(context, userInfos);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 1000);
            }
        };
        asyncTask.execute(new String[]{groupId});
    }

    public void setOnTapListner(OnTapListener listener) {
        this.listener = listener;
    }

    public void setOnFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Only a touch-down outside the panel while it is showing closes it, and that touch is
        // consumed; all other touches get the default handling.
        if (!shouldCloseOnTouch(getContext(), ev)) {
            return super.onTouchEvent(ev);
        }
        show(false);
        return true;
    }

    public boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return this.mShowing && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(context, event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Bounds are widened by the window touch slop. With slop 8 and width 300, x = -5 and x =
        // 305 count as inside, while x = -9 and x = 309 count as outside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        return x < -slop || y < -slop || x > getWidth() + slop || y > getHeight() + slop;
    }

    public void show(boolean show) {
        this.mShowing = show;
        if (show) {
            // 0 is VISIBLE and 8 is GONE; mShowing follows the requested state.
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Unlike show(false), this does nothing when the panel is already hidden.
     */
    public void dismiss() {
        if (this.mShowing) {
            this.mShowing = false;
            setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return this.mShowing;
    }

    /**
     * The listener can receive null when the position is -1.
     */
    public void onItemClick(View view, int position) {
        if (this.adapter != null) {
            UserInfo user = this.adapter.getItem(position);
            if (this.listener != null) {
                this.listener.onTap(user);
            }
        }
    }

    public void onOtherViewClick(View view, int position) {
    }

    public void onItemLongPress(View view, int position) {
    }

    public void filterByName(String filterString) {
        // Null is ignored, and an empty string brings back the whole list the filter was built
        // from. Filtering is asynchronous, so results arrive later through publishResults.
        if (filterString != null) {
            this.adapter.getFilter().filter(filterString);
        }
    }

    /**
     * Replaces the adapter with a fresh one over all users. This also drops the old filter and
     * sets the result count back to -1.
     */
    public void resetFilter() {
        this.adapter = new MentionsAdapter(getContext());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.invalidate();
    }

    /**
     * Same as resetFilter() but over the group's members. Unlike onBindData(groupId), they are
     * loaded on the calling thread.
     */
    public void resetFilter(String groupId) {
        this.adapter = new MentionsAdapter(getContext(), groupId);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.invalidate();
    }

    /**
     * Returns -1 if no filter has yet published a result on the current adapter.
     */
    public int getFilterResultCount() {
        return this.adapter.getFilterResultCount();
    }
}

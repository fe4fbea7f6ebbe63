/*
 * Shows, in a frameless full-screen dialog, which users reacted to one message, grouped by
 * reaction. The message id comes from the "messageId" argument in onCreate, the list view is bound
 * in onCreateView, and setupAdapter runs in onActivityCreated, after both exist. setupAdapter
 * fetches a map from each reaction to its users and passes it to the inner ReactionAdapter. The
 * adapter turns each map key into a section with a text header and each user into a row showing an
 * avatar and a name. The close icon dismisses the dialog.
 */
package com.synomex.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.adapter.SectionAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.emoji.EmojiconTextView;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Reaction;
import com.synomex.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReactionDialogFragment extends DialogFragment {

    private ListView listView;
    private String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a Holo Light theme gives the dialog no frame, so the inflated layout
        // supplies its own toolbar and close icon.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        // messageId is read before any view exists, so it is ready when setupAdapter runs in
        // onActivityCreated.
        loadBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_reaction, container, false);
        // Kept in a field because the adapter is attached later, in onActivityCreated, not here.
        listView = (ListView) view.findViewById(R.id.list);

        // close button
        view.findViewById(R.id.navigationIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because the adapter needs getActivity() and the
        // listView set in onCreateView.
        setupAdapter();
    }

    private void loadBundle() {
        if (getArguments() != null) {
            messageId = getArguments().getString("messageId");
        }
    }

    private void setupAdapter() {
        ReactionAdapter adapter = new ReactionAdapter(getActivity());
        listView.setAdapter(adapter);
        // The adapter is attached before this check, so even a dialog that dismisses itself has an
        // empty adapter; a null or empty id dismisses without querying reactions.
        if (TextUtils.isEmpty(messageId)) {
            dismiss();
            return;
        }
        HashMap<Reaction, ArrayList<UserInfo>> reactionHashMap =
                Reaction.getAllReactionForMessageId(getActivity(), messageId);

        // A null result leaves the adapter empty, with zero sections and nothing but the close
        // icon on screen.
        if (reactionHashMap != null) {
            adapter.addListItems(reactionHashMap);
        }
    }

    public class ReactionAdapter extends SectionAdapter {

        /**
         * LinkedHashMap keeps the order in which addListItems inserted the keys, which is the
         * iteration order of the map passed in; section indexes depend on that order staying fixed
         * between calls.
         */
        HashMap<Reaction, ArrayList<UserInfo>> reactionMap = new LinkedHashMap<>();
        private AsyncImageLoader asyncImageLoader;
        private Context mContext;

        public ReactionAdapter(Context context) {
            this.mContext = context;
            this.asyncImageLoader = new AsyncImageLoader(context);
        }

        @Override
        public int numberOfSections() {
            // getSections builds a fresh list from the key set on every call, so this and every
            // per-section lookup below costs time proportional to the number of reactions.
            return getSections().size();
        }

        @Override
        public int numberOfRows(int section) {
            Reaction reaction = getSections().get(section);
            // The row count for a section is the size of the user list stored under that reaction
            // key.
            return reactionMap.get(reaction).size();
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            PeopleViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mentions_list_item, parent, false);
                viewHolder = new PeopleViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PeopleViewHolder) convertView.getTag();
            }

            // The user is fetched through the inherited getItem, which is given only the row
            // index.
            UserInfo userInfo = (UserInfo) getItem(row);
            viewHolder.tvProfileName.setText(userInfo.getDisplayName(userInfo.addressBookPhoneId));
            // The display name is passed to the image loader along with the thumbnail URL, so the
            // name is available when it loads the avatar for the same row.
            asyncImageLoader.displayImage(userInfo.getProfileThumbURL(),
                    userInfo.getDisplayName(userInfo.addressBookPhoneId), viewHolder.ivAvatar);

            return convertView;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            // A header is drawn only for a non-null reaction key.
            return getSections().get(section) != null;
        }

        /**
         * Index i of the returned list is the i-th key of reactionMap in insertion order.
         */
        public ArrayList<Reaction> getSections() {
            ArrayList<Reaction> reactions = new ArrayList<Reaction>();
            for (Reaction reaction : reactionMap.keySet()) {
                reactions.add(reaction);
            }
            return reactions;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                EmojiconTextView v = new EmojiconTextView(mContext);
                convertView = v;
                v.setGravity(Gravity.LEFT);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                v.setTypeface(TypefaceUtils.getRobotoRegularTypeface(mContext));
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                v.setBackgroundResource(R.color.likes_section_bg);
                // Converts 8dp to pixels; for example, a display density of 2.0 gives 16 px of
                // padding on every side.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                v.setPadding(padding, padding, padding, padding);
            }

            Reaction reaction = getSections().get(section);
            // The string resource is filled with the reaction value and its count; a null key sets
            // empty text, because a recycled header view may still hold text from another section.
            if (reaction != null) {
                ((TextView) convertView).setText(String.format(getResources().getString(R.string.xx_xx_people), reaction
                        .getReaction(), reaction.getCount()));
            } else {
                ((TextView) convertView).setText("");
            }
            return convertView;
        }

        @Override
        public Object getRowItem(int section, int row) {
            Reaction reaction = getSections().get(section);
            return reactionMap.get(reaction).get(row);
        }

        public void addListItems(HashMap<Reaction, ArrayList<UserInfo>> list) {
            // Clearing before putAll replaces the previous content instead of merging with it, and
            // notifyDataSetChanged makes the list redraw its sections.
            reactionMap.clear();
            reactionMap.putAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the two child views so that recycled rows skip findViewById in getRowView.
         */
        private class PeopleViewHolder {
            ImageView ivAvatar;
            TextView tvProfileName;

            public PeopleViewHolder(View view) {
                tvProfileName = (TextView) view.findViewById(R.id.profile_name);
                ivAvatar = (ImageView) view.findViewById(R.id.profile_pic);
            }
        }
    }
}

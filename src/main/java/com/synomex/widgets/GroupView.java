package com.synomex.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.Group;
import com.synomex.model.SearchResult;
import com.synomex.utils.Utility;

/**
 * Search row for a group: picture, name and the names of its first members. Binds a Group, or a
 * SearchResult that carries one.
 */
public class GroupView extends ItemView {

    private ImageView profileImage;
    private TextView nameView;
    private TextView membersView;
    private AsyncImageLoader asyncImageLoader;

    public GroupView(Context context) {
        super(context);
        View view = inflate(context, R.layout.group_list_row_layout);
        initView(view);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public void initView(View view) {
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        nameView = (TextView) view.findViewById(R.id.txtTitle);
        membersView = (TextView) view.findViewById(R.id.txtSubTitle);
        Button joinButton = (Button) view.findViewById(R.id.joinButton);
        joinButton.setVisibility(GONE);
    }

    @Override
    public void bindData(Object data) {
        Group group = data instanceof SearchResult
                ? ((SearchResult) data).getSource().getGroup() : (Group) data;
        if (group == null) {
            return;
        }
        nameView.setText(Utility.getValidString(group.name));
        String members = group.getGroupMemberNameList();
        membersView.setText(Utility.getValidString(members));
        membersView.setVisibility(Utility.isEmpty(members) ? GONE : VISIBLE);
        asyncImageLoader.displayImage(group.groupProfileThumbURL, group.name, profileImage);
    }
}

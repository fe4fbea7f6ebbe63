package com.synomex.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.SearchResult;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

/**
 * Search row for a person: picture, name and status. Binds a UserInfo, or a SearchResult that
 * carries one.
 */
public class ContactView extends ItemView {

    private ImageView profileImage;
    private TextView nameView;
    private TextView statusView;
    private AsyncImageLoader asyncImageLoader;

    public ContactView(Context context) {
        super(context);
        View view = inflate(context, R.layout.group_list_row_layout);
        initView(view);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public void initView(View view) {
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        nameView = (TextView) view.findViewById(R.id.txtTitle);
        statusView = (TextView) view.findViewById(R.id.txtSubTitle);
        Button joinButton = (Button) view.findViewById(R.id.joinButton);
        joinButton.setVisibility(GONE);
    }

    @Override
    public void bindData(Object data) {
        UserInfo userInfo = data instanceof SearchResult
                ? ((SearchResult) data).getSource().getUserInfo() : (UserInfo) data;
        if (userInfo == null) {
            return;
        }
        nameView.setText(Utility.getValidString(userInfo.getName()));
        String status = userInfo.getStatus();
        statusView.setText(Utility.getValidString(status));
        statusView.setVisibility(Utility.isEmpty(status) ? GONE : VISIBLE);
        asyncImageLoader.displayImage(userInfo.getProfileThumbURL(), userInfo.getName(), profileImage);
    }
}

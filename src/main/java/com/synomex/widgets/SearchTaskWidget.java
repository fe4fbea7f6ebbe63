/*
 * A compound RelativeLayout in which every constructor inflates the search task widget layout
 * directly into itself and caches references to its spinner, switch and image view.
 */
package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.synomex.R;

public class SearchTaskWidget extends RelativeLayout {

    private Spinner spinner;
    private Switch switchStatus;
    private ImageView imageView;

    public SearchTaskWidget(Context context) {
        super(context);
        initView();
    }

    public SearchTaskWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchTaskWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this view, so the lookups search the children
        // that were just attached to it.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_task_widget_layout, this,true);
        spinner = (Spinner) convertView.findViewById(R.id.spinner1);
        switchStatus = (Switch) convertView.findViewById(R.id.switch1);
        imageView = (ImageView) convertView.findViewById(R.id.imageView1);
    }
}

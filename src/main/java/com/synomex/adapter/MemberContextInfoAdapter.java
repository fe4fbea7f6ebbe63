/*
 * Adapts a list of group-info entries into single-line text rows for a list view. The list is held
 * by reference and read through getCount, getItem and getView. Each row's TextView is kept as the
 * view's tag, so recycled rows skip the lookup and the typeface setup.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.utils.TypefaceUtils;

import java.util.ArrayList;

public class MemberContextInfoAdapter extends BaseAdapter {

    private ArrayList<GroupInfoFragment.MemberContextInfo> contextInfoList;
    private Context context;

    public MemberContextInfoAdapter(Context context, ArrayList<GroupInfoFragment.MemberContextInfo> memberContextInfoList) {
        this.context = context;
        contextInfoList = memberContextInfoList;
    }

    @Override
    public int getCount() {
        return contextInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return contextInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grp_info_list_item, parent, false);
            textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            // The tag is the TextView itself rather than a holder object.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        // The entry's text is converted with toString, so any CharSequence value is shown as plain
        // text.
        String str = contextInfoList.get(position).text.toString();
        textView.setText(str);
        return convertView;
    }
}

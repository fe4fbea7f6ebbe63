/*
 * Supplies navigation drawer rows from a list of NavigationDrawerItem using two row kinds. Items
 * of type Connection become a ConnectionStatusRow, and all other items become an inflated row with
 * an icon and a title. A new view is built on every getView call; convertView is not reused.
 * Separator items are reported as disabled so they cannot be selected. toggleList swaps in a whole
 * new item list and refreshes.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.BaseActivity;
import com.synomex.R;
import com.synomex.model.NavigationDrawerItem;
import com.synomex.widgets.ConnectionStatusRow;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_CONNECTION = 1;
    private Context context;
    private ArrayList<NavigationDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context,
                                ArrayList<NavigationDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not called for it.
        return navDrawerItems == null ? 0 : navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems == null ? null : navDrawerItems
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The Connection type selects the status widget, and any other type uses the normal
        // layout.
        if (((NavigationDrawerItem) getItem(position)).type == BaseActivity.DrawerItem.Connection) {
            return ITEM_TYPE_CONNECTION;
        } else return ITEM_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        // Connection rows are built directly as a widget, with no layout inflation.
        if (getItemViewType(position) == ITEM_TYPE_CONNECTION) {
            mView = new ConnectionStatusRow(context);
        } else {
            // The holder is stored as the tag and read back at once to fill in the title and icon.
            mView = mInflater.inflate(R.layout.drawer_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imgIcon = (ImageView) mView.findViewById(R.id.icon);
            holder.txtTitle = (TextView) mView.findViewById(R.id.title);
            holder.seprator = (TextView) mView.findViewById(R.id.seprator);
            mView.setTag(holder);
            ViewHolder holder1 = (ViewHolder) mView.getTag();
            holder1.txtTitle.setText(navDrawerItems.get(position).title);

            // An icon value of -1 means no icon, so any image is cleared. Other icons are drawn at
            // 0.54 alpha.
            if (navDrawerItems.get(position).icon != -1) {
                holder1.imgIcon.setImageResource(navDrawerItems.get(position).icon);
                holder1.imgIcon.setAlpha(0.54F);
            } else {
                holder1.imgIcon.setImageDrawable(null);
            }
        }
        return mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The null check keeps items with no type enabled.
        if (navDrawerItems.get(position).type != null && navDrawerItems.get(position).type == BaseActivity.DrawerItem.Separator) {
            return false;
        }
        return super.isEnabled(position);
    }

    public void toggleList(ArrayList<NavigationDrawerItem> navDrawerItems) {
        this.navDrawerItems = navDrawerItems;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView seprator;
    }
}

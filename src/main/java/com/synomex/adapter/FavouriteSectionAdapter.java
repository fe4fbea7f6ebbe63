/*
 * Shows a mixed list of section headers and favourite entries, both held as IFavouriteItem, in an
 * ArrayAdapter. getView inflates a new view on each call, choosing the layout by the item's type,
 * and fills name, status and picture from the UserInfo or Group that the entry wraps. addAllItem
 * replaces the contents of the same list instance that was given to the superclass.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.IFavouriteItem;
import com.synomex.model.FavouriteItem;
import com.synomex.model.Group;
import com.synomex.model.SectionItem;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;

import java.util.ArrayList;

public class FavouriteSectionAdapter extends ArrayAdapter<IFavouriteItem> {

    /**
     * The same list given to the superclass and, by reference, shared with the caller, so any
     * change to it is seen by all three.
     */
    private ArrayList<IFavouriteItem> items;
    public Context context;
    private LayoutInflater vi;
    private AsyncImageLoader asyncImageLoader;
    private TextDrawable.IBuilder mDrawableBuilder;

    public FavouriteSectionAdapter(Context context, ArrayList<IFavouriteItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        asyncImageLoader = new AsyncImageLoader(context);
        mDrawableBuilder = TextDrawable.builder().round();
    }

    public void addAllItem(ArrayList<IFavouriteItem> items) {
        // Clears before copying, so passing this same list empties it and it ends up empty.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public int getCount() {
        return items.size();
    }


    public IFavouriteItem getItem(int position) {
        return items.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final IFavouriteItem i = items.get(position);
        // A null entry returns convertView as it was passed in.
        if (i != null) {
            if (i.isSection()) {
                SectionItem si = (SectionItem) i;
                // Inflates a fresh view every time, so a reused view of the other row type is
                // never filled with the wrong layout.
                convertView = vi.inflate(R.layout.favourite_section_layout, parent, false);

                // Clears click and long-click handling so header rows do not react to taps.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                TextView sectionView = (TextView) convertView
                        .findViewById(R.id.section_text);
                sectionView.setText(si.getTitle());

            } else {
                FavouriteItem ei = (FavouriteItem) i;
                convertView = vi.inflate(R.layout.favourite_item_layout,
                        parent, false);

                TextView name = (TextView) convertView
                        .findViewById(R.id.profile_name_text_view);
                TextView status = (TextView) convertView
                        .findViewById(R.id.profile_status_text_view);
                ImageView iconView = (ImageView) convertView
                        .findViewById(R.id.profile_pic_img_view);

                // An entry that wraps neither a UserInfo nor a Group keeps the layout's default
                // text and picture.
                if(ei.getObject() instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) ei.getObject();

                    name.setText(Utility.getValidString(userInfo.name));
                    status.setText(Utility.getValidString(userInfo.status));
                    asyncImageLoader.displayImage(
                            userInfo.getProfileThumbURL(), userInfo.name, iconView);

                } else if (ei.getObject() instanceof Group) {
                    Group group = (Group) ei.getObject();

                    name.setText(Utility.getValidString(group.name));
                    // Public groups show the "public group" label; other groups list their
                    // members' names.
                    status.setText(group.isPublic ? getContext().getResources().getString(R.string.public_group) : group.getGroupMemberNameList());
                    asyncImageLoader.displayImage(group.groupProfileThumbURL, group.name, iconView);
                }
            }
        }
        return convertView;
    }

    /**
     * Uses the position as the id, so ids shift when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

}

/*
 * Binds a cursor of contact-group rows to a list, inflating a row layout and tagging it with a
 * holder type taken from MailAddressListAdpater. getCount and getItem both cope with a null
 * cursor, and getItem returns the shared cursor moved to the requested row, so a caller must read
 * its columns before the next move.
 */
package com.synomex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.synomex.R;

public class ContactGroupsAdapter extends CursorAdapter {

    private Context context;

    public ContactGroupsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
    }

    public int getCount() {
        Cursor cursor = getCursor();
        if (cursor == null)
            return 0;
        return cursor.getCount();
    }

    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null)
            return null;
        // Positions past the last row return null instead of moving the cursor; with 3 rows,
        // position 3 gives null.
        if (position > cursor.getCount() - 1) {
            return null;
        }
        cursor.moveToPosition(position);
        return cursor;
    }

    /**
     * Reports 0 as the id of every row.
     */
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_contact_list_item, parent,
                false);
        initView(view);
        return view;
    }

    /**
     * Creates the holder and stores it as the row's tag so its views are looked up only once.
     */
    private void initView(View rowView) {
        MailAddressListAdpater.ContactViewHolder holder = new MailAddressListAdpater.ContactViewHolder();
        holder.icon = (ImageView) rowView
                .findViewById(R.id.profile_pic_img_view);
        holder.userText = (TextView) rowView
                .findViewById(R.id.profile_name_text_view);
        holder.userStatus = (TextView) rowView
                .findViewById(R.id.profile_status_text_view);
        rowView.setTag(holder);
    }

    @Override
    public void bindView(View rowView, Context arg1, Cursor cursor) {
    }

}

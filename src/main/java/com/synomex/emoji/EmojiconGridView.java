package com.synomex.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.synomex.emoji.model.Emojicon;

/**
 * One page of the emoji keyboard: a grid of the emoji of one category. A tap hands the emoji to
 * the popup's OnEmojiconClickedListener.
 */
public class EmojiconGridView extends GridView {

    /**
     * Told of the emoji tapped in the keyboard.
     */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    EmojiconGridView(Context context, final Emojicon[] emojicons, final EmojiconsPopup popup) {
        super(context);
        final int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        setColumnWidth(cell);
        setNumColumns(AUTO_FIT);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EmojiconTextView view = (EmojiconTextView) convertView;
                if (view == null) {
                    view = new EmojiconTextView(getContext());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cell));
                    if (!popup.useSystemDefault) {
                        view.setEmojiconSize(cell * 3 / 4);
                    }
                }
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup.onEmojiconClickedListener != null) {
                    popup.onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }
}

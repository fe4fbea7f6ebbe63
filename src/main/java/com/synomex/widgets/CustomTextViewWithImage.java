package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A profile value with an edit button beside it: the text on the left, a pencil button on the
 * right that calls the edit listener.
 */
public class CustomTextViewWithImage extends LinearLayout {

    private final TextView textView;
    private final ImageButton editButton;

    public CustomTextViewWithImage(Context context) {
        this(context, null);
    }

    public CustomTextViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        editButton = new ImageButton(context);
        editButton.setImageResource(android.R.drawable.ic_menu_edit);
        editButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        editButton.setContentDescription(context.getString(com.synomex.R.string.edit));
        addView(editButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditImageButtonListener(OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}

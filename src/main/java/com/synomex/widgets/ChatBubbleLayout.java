/*
 * Measures a chat bubble whose first child must be a TextView with the message and whose second
 * child is a time label. After the normal FrameLayout pass, it either narrows the bubble so the
 * text and the time sit side by side, or adds the time label's height when the last text line
 * leaves no room for it. Otherwise the normal measurement stands.
 */
package com.synomex.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatBubbleLayout extends FrameLayout {
    public ChatBubbleLayout(Context context) {
        super(context);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        TextView textView = (TextView)getChildAt(0);

        View timeView = getChildAt(1);

        // The text layout is read only after this call, so it matches the width the TextView was
        // given in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 最大の親ビューの幅
        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);

        Layout layout = textView.getLayout();
        int startIndex = layout.getLineStart(layout.getLineCount() - 1);
        int endIndex = layout.getLineEnd(layout.getLineCount() - 1);

        // 最終行のテキストだけを抽出して幅を算出
        CharSequence lastLineText = textView.getText().subSequence(startIndex, endIndex);
        int lastLineTextWidth = (int) Layout.getDesiredWidth(lastLineText, textView.getPaint());

        // textViewの最大の幅
        int maxTextWidth = (int) Math.ceil(Layout.getDesiredWidth(textView.getText(), textView.getPaint()));
        int textViewMaxWidth = textView.getPaddingRight() + textView.getPaddingLeft();
        // The text's natural one-line width plus the TextView's horizontal padding, capped at its
        // measured width. For example, text 180, padding 16+16 and measured 300 give 212.
        textViewMaxWidth = Math.min(textView.getMeasuredWidth(), maxTextWidth + textViewMaxWidth);
        // Side-by-side case. For example, a 400 spec width with 10 px padding on each side leaves
        // 380, which holds a 60 px time plus 212, so the bubble becomes 60+212+20 = 292 wide at
        // the measured height.
        if ((layoutWidth - this.getPaddingLeft() - this.getPaddingRight()) >= timeView.getMeasuredWidth() + textViewMaxWidth) {

            this.setMeasuredDimension(
                    timeView.getMeasuredWidth() + textViewMaxWidth + this.getPaddingLeft() + this.getPaddingRight(),
                    this.getMeasuredHeight()
            );
        } else if (textViewMaxWidth - textView.getPaddingLeft() - textView.getPaddingRight() < lastLineTextWidth + timeView.getMeasuredWidth()) {

            // Reached when the last line plus the time is wider than the text's inner width. The
            // time then gets a row of its own below the text, and the width is kept.
            this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight() + timeView.getMeasuredHeight());
        }
    }
}

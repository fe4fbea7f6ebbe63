package com.synomex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Auto-complete field whose completed entries become tokens: each token is an object shown as the
 * view getViewForObject makes for it, drawn over the token's place-holder text ",," (so the free
 * text between tokens splits out on ",,"). Choosing a suggestion, or finishing typed text with
 * performCompletion or by leaving the field, adds a token (the first suggestion when best-guess
 * is on, else defaultObject of the text); deleting into a token removes it whole. The
 * TokenListener hears of each token added and removed.
 */
public abstract class TokenCompleteView extends MultiAutoCompleteTextView {

    /**
     * Told of the tokens added to and removed from the field.
     */
    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    private static final String TOKEN_TEXT = ",,";

    private TokenListener listener;
    private boolean performBestGuess = true;
    private Object selectedObject;
    private final List<TokenImageSpan> spansToRemove = new ArrayList<>();
    private boolean removingTokens;

    public TokenCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TokenTextWatcher());
    }

    /**
     * The view drawn for a token.
     */
    protected abstract View getViewForObject(Object object);

    /**
     * The token made from typed text that matches no suggestion.
     */
    protected abstract Object defaultObject(String completionText);

    public void setTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    /**
     * With best-guess on, finishing typed text takes the first suggestion instead of
     * defaultObject of the text.
     */
    public void performBestGuess(boolean guess) {
        performBestGuess = guess;
    }

    protected TokenImageSpan buildSpanForObject(Object obj) {
        if (obj == null) {
            return null;
        }
        return new TokenImageSpan(getViewForObject(obj), obj);
    }

    /**
     * The tokens in the field, in text order.
     */
    public List<Object> getObjects() {
        final Editable editable = getText();
        TokenImageSpan[] spans = editable.getSpans(0, editable.length(), TokenImageSpan.class);
        Arrays.sort(spans, new Comparator<TokenImageSpan>() {
            @Override
            public int compare(TokenImageSpan a, TokenImageSpan b) {
                return editable.getSpanStart(a) - editable.getSpanStart(b);
            }
        });
        List<Object> objects = new ArrayList<>();
        for (TokenImageSpan span : spans) {
            objects.add(span.getToken());
        }
        return objects;
    }

    private String currentCompletionText() {
        Editable text = getText();
        int end = getSelectionEnd();
        if (end < 0) {
            end = text.length();
        }
        int start = findTokenizerStart(text, end);
        return text.subSequence(start, end).toString().trim();
    }

    private int findTokenizerStart(Editable text, int end) {
        int start = end;
        while (start > 0 && text.charAt(start - 1) != ',') {
            start--;
        }
        while (start < end && text.charAt(start) == ' ') {
            start++;
        }
        return start;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * Replaces the text being completed with a token for the chosen suggestion.
     */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Object object = selectedObject != null ? selectedObject : defaultObject(text.toString());
        selectedObject = null;
        addToken(object);
    }

    /**
     * Turns the text being typed into a token: the first suggestion with best-guess on, else
     * defaultObject of the text.
     */
    @Override
    public void performCompletion() {
        if (getListSelection() != ListView.INVALID_POSITION) {
            super.performCompletion();
            return;
        }
        String typed = currentCompletionText();
        if (typed.length() == 0) {
            return;
        }
        Object object;
        ListAdapter adapter = getAdapter();
        if (performBestGuess && adapter != null && adapter.getCount() > 0 && isPopupShowing()) {
            object = adapter.getItem(0);
        } else {
            object = defaultObject(typed);
        }
        addToken(object);
        dismissDropDown();
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        // Completed before super, which dismisses the suggestions when the focus goes.
        if (!hasFocus) {
            performCompletion();
        }
        super.onFocusChanged(hasFocus, direction, previous);
    }

    private void addToken(Object object) {
        TokenImageSpan span = buildSpanForObject(object);
        if (span == null) {
            return;
        }
        Editable text = getText();
        int end = getSelectionEnd();
        if (end < 0) {
            end = text.length();
        }
        int start = findTokenizerStart(text, end);
        SpannableStringBuilder token = new SpannableStringBuilder(TOKEN_TEXT);
        token.setSpan(span, 0, TOKEN_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.replace(start, end, token);
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    /**
     * Removes the whole token when part of its text is deleted, and reports it.
     */
    private class TokenTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (removingTokens || count == 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned spanned = (Spanned) s;
            for (TokenImageSpan span : spanned.getSpans(start, start + count, TokenImageSpan.class)) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                if (spanStart < start + count && spanEnd > start) {
                    spansToRemove.add(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Tokens are removed once the change is complete, in afterTextChanged.
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (removingTokens || spansToRemove.isEmpty()) {
                return;
            }
            removingTokens = true;
            List<TokenImageSpan> removed = new ArrayList<>(spansToRemove);
            spansToRemove.clear();
            for (TokenImageSpan span : removed) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                if (spanStart != -1) {
                    text.removeSpan(span);
                    text.delete(spanStart, spanEnd);
                }
                if (listener != null) {
                    listener.onTokenRemoved(span.getToken());
                }
            }
            removingTokens = false;
        }
    }

    /**
     * Draws a token's view in place of its text.
     */
    public class TokenImageSpan extends ReplacementSpan {
        public final View view;
        private final Object token;

        private TokenImageSpan(View view, Object token) {
            this.view = view;
            this.token = token;
        }

        public Object getToken() {
            return token;
        }

        private void prepareView() {
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            if (maxWidth <= 0) {
                maxWidth = getResources().getDisplayMetrics().widthPixels;
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepareView();
            if (fm != null) {
                int height = view.getMeasuredHeight();
                int need = height - (fm.descent - fm.ascent);
                if (need > 0) {
                    int ascent = need / 2;
                    fm.descent += need - ascent;
                    fm.ascent -= ascent;
                    fm.bottom += need - ascent;
                    fm.top -= need / 2;
                }
            }
            return view.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, bottom - view.getBottom());
            view.draw(canvas);
            canvas.restore();
        }
    }
}

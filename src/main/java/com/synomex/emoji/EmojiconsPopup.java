package com.synomex.emoji;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synomex.emoji.model.Emojicon;
import com.synomex.emoji.model.Flags;
import com.synomex.emoji.model.FoodDrink;
import com.synomex.emoji.model.Nature;
import com.synomex.emoji.model.Objects;

/**
 * The emoji keyboard: a popup window laid over the soft keyboard, with one page of emoji per
 * category, a tab per category and a backspace key. It watches the root view's visible frame to
 * know whether the soft keyboard is open and how tall it is, takes that height, and reports the
 * keyboard opening and closing. showAtBottomPending shows it as soon as the keyboard opens.
 */
public class EmojiconsPopup extends PopupWindow {

    /**
     * Told when the popup's backspace key is tapped.
     */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Told when the soft keyboard opens (with its height in pixels) or closes.
     */
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    private static final int TAB_SELECTED_COLOR = 0xFFDDDDDD;

    private final View rootView;
    private final Activity mContext;
    final boolean useSystemDefault;
    private final TextView[] tabs;
    private final ViewPager emojisPager;

    EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

    private int keyBoardHeight = 0;
    private boolean pendingOpen = false;
    private boolean isOpened = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * @param rootView         the view the popup is shown over; its window's visible frame tells
     *                         the keyboard height
     * @param useSystemDefault true to draw the emoji in the text size of the keyboard's cells;
     *                         false draws them in the larger emoji size
     */
    public EmojiconsPopup(View rootView, Activity context, boolean useSystemDefault) {
        super(context);
        this.rootView = rootView;
        this.mContext = context;
        this.useSystemDefault = useSystemDefault;

        final Emojicon[][] pages = {Nature.getData(), FoodDrink.getData(),
                com.synomex.emoji.model.Activity.getData(), Objects.getData(), Flags.getData()};

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        emojisPager = new ViewPager(context);
        emojisPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                EmojiconGridView page = new EmojiconGridView(mContext, pages[position], EmojiconsPopup.this);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        emojisPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        content.addView(emojisPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundColor(0xFFF2F2F2);
        int tabHeight = dp(44);
        tabs = new TextView[pages.length];
        for (int i = 0; i < pages.length; i++) {
            final int index = i;
            EmojiconTextView tab = new EmojiconTextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tab.setText(pages[i].length > 0 ? pages[i][0].getEmoji() : "");
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojisPager.setCurrentItem(index);
                }
            });
            tabs[i] = tab;
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, tabHeight, 1));
        }
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setBackgroundColor(Color.TRANSPARENT);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        tabBar.addView(backspace, new LinearLayout.LayoutParams(0, tabHeight, 1));
        content.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));

        setContentView(content);
        setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setSize(LinearLayout.LayoutParams.MATCH_PARENT, dp(250));
        selectTab(0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Sets the icon of the button that toggles between the emoji keyboard and the soft keyboard.
     */
    public static void changeEmojiKeyboardIcon(ImageButton iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    /**
     * Shows the popup at the bottom of the root view's window, over the soft keyboard.
     */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the soft keyboard is open, else as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    /**
     * Watches the root view's window to follow the soft keyboard's height.
     */
    public void setSizeForSoftKeyboard() {
        watchKeyboard(rootView);
    }

    /**
     * Like setSizeForSoftKeyboard, reading the visible frame of the activity's window.
     */
    public void setSizeForSoftKeyboard(Activity activity) {
        watchKeyboard(activity.getWindow().getDecorView());
    }

    private void watchKeyboard(final View frameView) {
        if (layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                frameView.getWindowVisibleDisplayFrame(r);
                int screenHeight = frameView.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > dp(100)) {
                    keyBoardHeight = heightDifference;
                    setSize(LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeight);
                    if (!isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                    }
                    isOpened = true;
                    if (pendingOpen) {
                        showAtBottom();
                        pendingOpen = false;
                    }
                } else {
                    if (isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                    isOpened = false;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == position ? TAB_SELECTED_COLOR : Color.TRANSPARENT);
        }
    }
}

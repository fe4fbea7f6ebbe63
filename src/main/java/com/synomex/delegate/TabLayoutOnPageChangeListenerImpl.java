package com.synomex.delegate;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps a TabLayout in step with its ViewPager and passes every page event on to the screen's
 * own listener.
 */
public class TabLayoutOnPageChangeListenerImpl extends TabLayout.TabLayoutOnPageChangeListener {

    private final OnPageChangeListener onPageChangeListener;

    public TabLayoutOnPageChangeListenerImpl(TabLayout tabLayout, OnPageChangeListener onPageChangeListener) {
        super(tabLayout);
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}

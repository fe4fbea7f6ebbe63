package com.synomex.delegate;

/**
 * Page events of a ViewPager, handed on by TabLayoutOnPageChangeListenerImpl after the tabs follow
 * the pager.
 */
public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

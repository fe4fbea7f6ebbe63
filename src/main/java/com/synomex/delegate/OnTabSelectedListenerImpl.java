package com.synomex.delegate;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener for a TabLayout over a ViewPager: selecting a tab shows its page.
 */
public class OnTabSelectedListenerImpl extends TabLayout.ViewPagerOnTabSelectedListener {

    public OnTabSelectedListenerImpl(ViewPager viewPager) {
        super(viewPager);
    }
}

package com.synomex.widgets;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Tab selection for a tab bar inside a collapsing app bar: selecting a tab shows its page and
 * snaps the app bar fully open, so the new page starts with its header in view.
 */
public final class AppBarLayoutSnapBehavior {

    private AppBarLayoutSnapBehavior() {
    }

    public static TabLayout.OnTabSelectedListener getTabSelectedListener(final ViewPager viewPager,
                                                                         final AppBarLayout appBarLayout) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the newly selected tab changes anything.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true, true);
                }
            }
        };
    }
}

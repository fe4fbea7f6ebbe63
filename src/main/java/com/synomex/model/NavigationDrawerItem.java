/*
 * Plain data holder for one navigation drawer entry: its title, icon resource id and drawer item
 * type.
 */
package com.synomex.model;

import com.synomex.BaseActivity;

public class NavigationDrawerItem {
    public String title;
    public int icon;
    public BaseActivity.DrawerItem type;

    public NavigationDrawerItem() {

    }

    public NavigationDrawerItem(String title, int icon, BaseActivity.DrawerItem type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    /**
     * For entries without a label or icon: the title is empty and the icon is -1 instead of a
     * resource id.
     */
    public NavigationDrawerItem(BaseActivity.DrawerItem type) {
        this.title = "";
        this.icon = -1;
        this.type = type;
    }
}

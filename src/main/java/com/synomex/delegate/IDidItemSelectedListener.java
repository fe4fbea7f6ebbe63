package com.synomex.delegate;

import com.synomex.model.UserInfo;

/**
 * Told when a contact or group is checked or unchecked in a selection list.
 */
public interface IDidItemSelectedListener {
    void onDidItemSelected(UserInfo userInfo, boolean isSelected, int position);
}

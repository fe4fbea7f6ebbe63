/*
 * Returns the emojicons for the "flags" category from the EmojiIconManager obtained with the
 * application context.
 */
package com.synomex.emoji.model;

import com.synomex.App;
import com.synomex.emoji.EmojiIconManager;

public class Flags {

    public static Emojicon[] getData() {
        return EmojiIconManager.getInstance(App.getInstance().getApplicationContext())
                .getEmojiIconByCategory("flags");
    }
}

/*
 * Returns the emojicons stored under the "activity" category, fetched through the shared
 * EmojiIconManager with the application context.
 */
package com.synomex.emoji.model;

import com.synomex.App;
import com.synomex.emoji.EmojiIconManager;

public class Activity {

    public static Emojicon[] getData() {
        return EmojiIconManager.getInstance(App.getInstance().getApplicationContext())
                .getEmojiIconByCategory("activity");
    }
}

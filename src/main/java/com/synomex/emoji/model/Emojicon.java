/*
 * Represents one emoji string with an optional category and moves it between forms. It can be
 * built from a code point, a char or a string, written to and read from an Android Parcel, and
 * inserted into or loaded from the emoji table through a ContentResolver. Identity rests on the
 * emoji text alone. The "shortcode" and "category" columns that save writes are the ones
 * getAllEmojiIconList reads back, where rows are grouped into one list per category.
 */
package com.synomex.emoji.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Emojicon implements Serializable, Parcelable {

    /**
     * Writes category before emoji, and the Parcel constructor reads them in that same order;
     * changing either side alone would swap the two fields on the way back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.emoji);
    }

    public Emojicon(Parcel source) {
        this.category = source.readString();
        this.emoji = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Emojicon> CREATOR = new Parcelable.Creator<Emojicon>() {
        public Emojicon createFromParcel(Parcel source) {
            return new Emojicon(source);
        }

        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };

    private static final long serialVersionUID = 1L;
    private String emoji;
    private String category;

    /**
     * Leaves category null; only the static factories call it, so their results carry no category.
     */
    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon e = new Emojicon();
        e.emoji = newString(codePoint);
        return e;
    }

    /**
     * A single char holds only code points up to U+FFFF; larger ones need fromCodePoint.
     */
    public static Emojicon fromChar(char ch) {
        Emojicon e = new Emojicon();
        e.emoji = Character.toString(ch);
        return e;
    }

    public static Emojicon fromChars(String chars) {
        Emojicon e = new Emojicon();
        e.emoji = chars;
        return e;
    }

    public Emojicon(String emoji, String category) {
        this.emoji = emoji;
        this.category = category;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the emoji text, so instances with different categories are equal; emoji
        // must be non-null here or this throws NullPointerException.
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).getEmoji());
    }

    @Override
    public int hashCode() {
        return this.emoji.hashCode();
    }

    /**
     * Code points below 0x10000 fit one char and are cast directly; larger ones become a surrogate
     * pair, so 0x1F436 gives a two-char string while 0x2600 gives a one-char string.
     */
    public static final String newString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    /**
     * Inserts this emojicon into the emoji table and returns its row id, or -1 on failure.
     */
    public int save(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = cr.insert(Tables.EmojiTable.CONTENT_URI, getContentValue());

        if (uri != null) {
            // parseId reads the numeric last path segment of the returned URI, and the long is
            // narrowed to int.
            return (int) ContentUris.parseId(uri);
        }
        return -1;
    }

    /**
     * Removes all the emojicons in the emoji table.
     */
    public static void removeAll(Context context) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(Tables.EmojiTable.CONTENT_URI, null, null);
    }

    private ContentValues getContentValue() {
        ContentValues cv = new ContentValues();
        // These column names must match the ones getAllEmojiIconList reads, or saved rows will not
        // load back.
        cv.put("shortcode", getEmoji());
        cv.put("category", getCategory());
        return cv;
    }

    /**
     * Loads all stored emojicons, grouped by category.
     */
    public static HashMap<String, ArrayList<Emojicon>> getAllEmojiIconList(Context context) {

        HashMap<String, ArrayList<Emojicon>> mHmEmojicon = new HashMap<>();
        Cursor cursor = null;
        try {

            // loadInBackground runs the query on the calling thread, so this method blocks until
            // the query returns; the null projection asks for all columns.
            CursorLoader cl = new CursorLoader(context, Tables.EmojiTable.CONTENT_URI, null, null, null, null);
            cursor = cl.loadInBackground();

            // A null or empty cursor skips the loop and yields an empty map.
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // If a column is absent, getColumnIndex gives -1 and getString fails; the
                    // catch below then returns the categories grouped so far.
                    String emoji = cursor.getString(cursor.getColumnIndex("shortcode"));
                    String emojiCategory = cursor
                            .getString(cursor.getColumnIndex("category"));

                    Emojicon emojicon = new Emojicon(emoji, emojiCategory);
                    // An existing list gets the row appended and is put back under the same key,
                    // otherwise a new one-element list starts; within each list rows keep cursor
                    // order, and a null category is a valid HashMap key.
                    if (mHmEmojicon.containsKey(emojicon.getCategory())) {
                        ArrayList<Emojicon> emojiList = mHmEmojicon.get(emojicon.getCategory());
                        if (emojiList == null) {
                            emojiList = new ArrayList<>();
                            emojiList.add(emojicon);
                        } else {
                            emojiList.add(emojicon);
                        }
                        mHmEmojicon.remove(emojicon.getCategory());
                        mHmEmojicon.put(emojicon.getCategory(), emojiList);
                    } else {
                        ArrayList<Emojicon> emojiList = new ArrayList<>();
                        emojiList.add(emojicon);
                        mHmEmojicon.put(emojicon.getCategory(), emojiList);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Failures are only printed, so callers cannot tell a failed query from an empty
            // table.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return mHmEmojicon;
    }
}

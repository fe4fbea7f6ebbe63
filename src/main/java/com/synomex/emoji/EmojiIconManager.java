package com.synomex.emoji;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.synomex.emoji.model.Emojicon;
import com.synomex.emoji.model.Nature;
import com.synomex.emoji.model.Objects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the emoji of the emoji keyboard, by category ("animal_nature", "food_drink", "activity",
 * "objects", "flags"). loadEmojiIcon reads them from the emoji table off the main thread; on the
 * first run the table is empty and is filled from the built-in lists below first.
 */
public class EmojiIconManager {

    private static EmojiIconManager instance;

    private final Context context;
    private volatile HashMap<String, ArrayList<Emojicon>> emojiByCategory;

    private static final int[] FOOD_DRINK = {
            0x1F34F, 0x1F34E, 0x1F350, 0x1F34A, 0x1F34B, 0x1F34C, 0x1F349, 0x1F347, 0x1F353, 0x1F348,
            0x1F352, 0x1F351, 0x1F34D, 0x1F345, 0x1F346, 0x1F33D, 0x1F360, 0x1F35E, 0x1F9C0, 0x1F373,
            0x1F354, 0x1F35F, 0x1F355, 0x1F32D, 0x1F32E, 0x1F32F, 0x1F35D, 0x1F35C, 0x1F372, 0x1F363,
            0x1F371, 0x1F35B, 0x1F359, 0x1F35A, 0x1F358, 0x1F362, 0x1F361, 0x1F367, 0x1F368, 0x1F366,
            0x1F370, 0x1F382, 0x1F36E, 0x1F36D, 0x1F36C, 0x1F36B, 0x1F37F, 0x1F369, 0x1F36A, 0x1F37C,
            0x2615, 0x1F375, 0x1F376, 0x1F37A, 0x1F37B, 0x1F377, 0x1F378, 0x1F379, 0x1F37E, 0x1F374
    };

    private static final int[] ACTIVITY = {
            0x26BD, 0x1F3C0, 0x1F3C8, 0x26BE, 0x1F3BE, 0x1F3D0, 0x1F3C9, 0x1F3B1, 0x1F3D3, 0x1F3F8,
            0x1F3D2, 0x1F3D1, 0x1F3CF, 0x26F3, 0x1F3F9, 0x1F3A3, 0x1F3BD, 0x1F3BF, 0x26F7, 0x1F3C2,
            0x1F3CB, 0x1F3C4, 0x1F3CA, 0x1F6A3, 0x1F3C7, 0x1F6B4, 0x1F6B5, 0x1F3C6, 0x1F3C5, 0x1F396,
            0x1F397, 0x1F3AB, 0x1F39F, 0x1F3AA, 0x1F3AD, 0x1F3A8, 0x1F3AC, 0x1F3A4, 0x1F3A7, 0x1F3BC,
            0x1F3B9, 0x1F941, 0x1F3B7, 0x1F3BA, 0x1F3B8, 0x1F3BB, 0x1F3B2, 0x1F3AF, 0x1F3B3, 0x1F3AE,
            0x1F3B0
    };

    /**
     * Flags are pairs of regional indicator letters: the two letters of a country code.
     */
    private static final String[] FLAGS = {
            "US", "GB", "CA", "AU", "IN", "DE", "FR", "IT", "ES", "PT", "NL", "BE", "CH", "AT", "SE",
            "NO", "DK", "FI", "IE", "PL", "RU", "UA", "TR", "GR", "IL", "AE", "SA", "EG", "ZA", "NG",
            "KE", "BR", "AR", "MX", "CL", "CO", "PE", "JP", "KR", "CN", "HK", "TW", "SG", "MY", "TH",
            "VN", "ID", "PH", "PK", "BD", "LK", "NP", "NZ"
    };

    private EmojiIconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EmojiIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiIconManager(context);
        }
        return instance;
    }

    /**
     * Loads the emoji table in the background; the table is seeded first when it is empty.
     */
    public void loadEmojiIcon() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Emojicon reads the table through a CursorLoader, whose content observer needs a
                // Looper on the calling thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                load();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void load() {
        if (emojiByCategory != null) {
            return;
        }
        HashMap<String, ArrayList<Emojicon>> map = Emojicon.getAllEmojiIconList(context);
        if (map.isEmpty()) {
            map = seedTable();
        }
        emojiByCategory = map;
    }

    /**
     * The emoji of the category, in table order; empty for an unknown category. Loads the table on
     * the calling thread if loadEmojiIcon has not finished yet.
     */
    public Emojicon[] getEmojiIconByCategory(String category) {
        if (emojiByCategory == null) {
            load();
        }
        ArrayList<Emojicon> list = emojiByCategory.get(category);
        if (list == null) {
            return new Emojicon[0];
        }
        return list.toArray(new Emojicon[list.size()]);
    }

    private HashMap<String, ArrayList<Emojicon>> seedTable() {
        HashMap<String, ArrayList<Emojicon>> map = new HashMap<>();
        ArrayList<Emojicon> nature = new ArrayList<>();
        for (Emojicon e : Nature.DATA) {
            nature.add(new Emojicon(e.getEmoji(), "animal_nature"));
        }
        map.put("animal_nature", nature);

        map.put("food_drink", fromCodePoints(FOOD_DRINK, "food_drink"));
        map.put("activity", fromCodePoints(ACTIVITY, "activity"));

        ArrayList<Emojicon> objects = new ArrayList<>();
        for (Emojicon e : Objects.DATA) {
            objects.add(new Emojicon(e.getEmoji(), "objects"));
        }
        map.put("objects", objects);

        ArrayList<Emojicon> flags = new ArrayList<>();
        for (String code : FLAGS) {
            String flag = Emojicon.newString(0x1F1E6 + code.charAt(0) - 'A')
                    + Emojicon.newString(0x1F1E6 + code.charAt(1) - 'A');
            flags.add(new Emojicon(flag, "flags"));
        }
        map.put("flags", flags);

        for (ArrayList<Emojicon> list : map.values()) {
            for (Emojicon e : list) {
                e.save(context);
            }
        }
        return map;
    }

    private static ArrayList<Emojicon> fromCodePoints(int[] codePoints, String category) {
        ArrayList<Emojicon> list = new ArrayList<>();
        for (int codePoint : codePoints) {
            list.add(new Emojicon(Emojicon.newString(codePoint), category));
        }
        return list;
    }
}

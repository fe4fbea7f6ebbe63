/*
 * Part of the device stand-in (stubs/device): the phone's address book, the provider of com.android.contacts. It
 * holds the people a script's `contacts` step adds and answers queries on contacts, data/phones, data/emails and data.
 */
package com.synomex.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** The address book: one contact a person, a data row for each email and phone number; read only. */
public class DeviceContacts extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "contact_id", "display_name", "photo_uri", "has_phone_number",
            "mimetype", "data1", "data2"};
    /** The rows: contact id, name, then mimetype and value of each data row (a null mimetype is the contact itself). */
    static final List<Object[]> rows = new ArrayList<>();

    /** Adds a person ("Name|email|phone", each part may be empty). */
    static void add(String person) {
        String[] parts = (person + "||").split("\\|", -1);
        long id = rows.size() + 1;
        rows.add(new Object[]{id, id, parts[0], null, parts[2].isEmpty() ? 0 : 1, null, null, null});
        if (!parts[1].isEmpty()) {
            rows.add(new Object[]{rows.size() + 1, id, parts[0], null, 0, Email.CONTENT_ITEM_TYPE, parts[1], Email.TYPE_HOME});
        }
        if (!parts[2].isEmpty()) {
            rows.add(new Object[]{rows.size() + 1, id, parts[0], null, 1, Phone.CONTENT_ITEM_TYPE, parts[2], Phone.TYPE_MOBILE});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath(), kind = path.startsWith("/contacts") ? null : path.startsWith("/data/phones")
                ? Phone.CONTENT_ITEM_TYPE : path.startsWith("/data/emails") ? Email.CONTENT_ITEM_TYPE : "";
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        List<String> columns = java.util.Arrays.asList(COLUMNS);
        for (Object[] row : rows) {
            if (kind == null ? row[5] == null : row[5] != null && (kind.isEmpty() || kind.equals(row[5]))) {
                MatrixCursor.RowBuilder out = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    int i = columns.indexOf(column);
                    out.add(i < 0 ? null : row[i]);
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Abstract base for the DAOs: it holds the Context they use to reach the content resolver and
 * declares save, update and remove, which each subclass implements for its own record.
 */
package com.synomex.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class BaseDAO {
    private Context context;

    public abstract int save() throws Exception;

    public abstract void update() throws Exception;

    public abstract boolean remove() throws Exception;

    public BaseDAO(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A null context fails here with IllegalArgumentException before any resolver call is made.
     */
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        return getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

}

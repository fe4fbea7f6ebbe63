package com.synomex.backgroundtask;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.lang.ref.WeakReference;

/**
 * AsyncQueryHandler that hands each finished query to an AsyncQueryListener. The listener is
 * held weakly, so a screen that goes away is not kept alive by a pending query; a result that
 * arrives after that is closed.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    private final WeakReference<AsyncQueryListener> listener;

    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        this.listener = new WeakReference<AsyncQueryListener>(listener);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        AsyncQueryListener queryListener = listener.get();
        if (queryListener != null) {
            queryListener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}

package com.synomex.delegate;

import android.content.Context;

/**
 * A model object that stores itself in the local database.
 */
public interface ICacheable {
    /**
     * Saves the object and returns the number of rows written (or the row id, as the model does).
     */
    int save(Context context);
}

package com.synomex.delegate;

import android.os.Bundle;

/**
 * Gives the host activity's drawer the data of the screen shown beside it.
 */
public interface IDrawerCallBack {
    Bundle getData();
}

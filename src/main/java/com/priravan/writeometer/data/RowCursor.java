/*
 * Cursor interface typed by a row type T, adding no methods.
 */
package com.priravan.writeometer.data;

import android.database.Cursor;

public interface RowCursor<T> extends Cursor {
}

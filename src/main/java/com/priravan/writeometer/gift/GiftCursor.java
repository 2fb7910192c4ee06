/*
 * Wraps a cursor over gift rows and turns the current row into a Gift, reading columns by name.
 */
package com.priravan.writeometer.gift;

import android.database.Cursor;
import android.database.CursorWrapper;

public class GiftCursor extends CursorWrapper {
    public GiftCursor(Cursor cursor){
        super(cursor);
    }
    public Gift getGift(){
        // Returns null when the cursor is not on a row, for example before the first moveToNext.
        if (isBeforeFirst() || isAfterLast())
            return null;
        return Gift.create(
                getLong(getColumnIndex("_id")),
                getString(getColumnIndex("gift_name")),
                getInt(getColumnIndex("cost")),
                getInt(getColumnIndex("bought"))!=0
        );
    }
}

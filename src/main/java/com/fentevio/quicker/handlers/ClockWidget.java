/*
 * Stores whether a clock cell opens the date settings (0) or the alarm clock (1), in the DATA1
 * column after the base fields.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

public class ClockWidget extends Widget {
    public static final int ACTION_SETTINGS = 0;
    public static final int ACTION_CLOCK = 1;

    public int action;
    
    public ClockWidget() {
        super(WidgetsManager.TYPE_CLOCK);
    }

    @Override
    public void readFields(Cursor cursor) {
        super.readFields(cursor);
        action = cursor.getInt(INDEX_DATA1);
    }

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put(NAME_DATA1, action);
    }
}

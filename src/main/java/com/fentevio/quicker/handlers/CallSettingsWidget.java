/*
 * Stores which call settings screen a cell opens, as action (0, 1 or 2), in the DATA1 column. It
 * reads and writes that column after the base fields.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

public class CallSettingsWidget extends Widget {
    public static final int ACTION_CALL_SETTINGS = 0;
    public static final int ACTION_CALL_FORWARDING = 1;
    public static final int ACTION_ADDITIONAL_SETTINGS = 2;

    public int action;
    
    public CallSettingsWidget() {
        super(WidgetsManager.TYPE_CALL);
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

package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

/**
 * flashlightType, TYPE_LED or TYPE_SCREEN, is stored in data1 and read back from column 6. Its type
 * must match the handler's.
 */
public class FlashlightWidget extends Widget {
    public static final int TYPE_LED = 1;
    public static final int TYPE_SCREEN = 2;

    public int flashlightType;
    
    public FlashlightWidget() {
        super(WidgetsManager.TYPE_FLASHLIGHT);
    }

    @Override
    public void readFields(Cursor cursor) {
        super.readFields(cursor);
        flashlightType = cursor.getInt(INDEX_DATA1);
    }

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put(NAME_DATA1, flashlightType);
    }
}

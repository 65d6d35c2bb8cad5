package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.db.Widget;

/**
 * flashlightType, TYPE_LED or TYPE_SCREEN, is stored in data1 and read back from column 6. 14 must
 * match the handler's type.
 */
public class FlashlightWidget extends Widget {
    public static final int TYPE_LED = 1;
    public static final int TYPE_SCREEN = 2;

    public int flashlightType;
    
    public FlashlightWidget() {
        super(14);
    }

    @Override
    public void readFields(Cursor cursor) {
        super.readFields(cursor);
        // 6: data1
        flashlightType = cursor.getInt(6);
    }

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("data1", flashlightType);
    }
}

package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.db.Widget;

/**
 * Stores the activity an apps widget launches: package in data1, activity class in data2 and the
 * label shown in the cell in data3, read back from columns 6 to 8.
 */
public class AppsWidget extends Widget {
    public String packageName;
    public String activityName;
    public String label;

    public AppsWidget() {
        super(18);
    }

    @Override
    public void readFields(Cursor cursor) {
        super.readFields(cursor);
        // Columns 6 to 8 must stay in the same order as data1 to data3 in writeFields.
        packageName = cursor.getString(6);
        activityName = cursor.getString(7);
        label = cursor.getString(8);
    }

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("data1", packageName);
        values.put("data2", activityName);
        values.put("data3", label);
    }
}

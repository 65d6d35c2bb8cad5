/*
 * Persists an apps widget row by adding three fields to the columns Widget already handles:
 * package, activity class and label go into data1 to data3 on write and come back from the
 * matching cursor indexes on read. Both overrides call Widget first, so the shared columns and the
 * type fixed in the constructor are handled before these three.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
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
        super(WidgetsManager.TYPE_APPS);
    }

    @Override
    public void readFields(Cursor cursor) {
        super.readFields(cursor);
        // Columns 6 to 8 must stay in the same order as data1 to data3 in writeFields.
        packageName = cursor.getString(INDEX_DATA1);
        activityName = cursor.getString(INDEX_DATA2);
        label = cursor.getString(INDEX_DATA3);
    }

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put(NAME_DATA1, packageName);
        values.put(NAME_DATA2, activityName);
        values.put(NAME_DATA3, label);
    }
}

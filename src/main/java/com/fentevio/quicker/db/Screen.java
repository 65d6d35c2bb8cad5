/*
 * Maps a row of the screens table to a screen that belongs to a workspace. Its grid size packs the
 * columns into bits 8–15 and the rows into bits 0–7 of one int.
 */
package com.fentevio.quicker.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.db.DbObject;
import com.fentevio.db.Table;

@Table(name = "screens", columns = {
        "_id",
        "type",
        "workspace_id",
        "size" })
public class Screen extends DbObject {

    // constants
    public static final int SIZE_3x4 = 3 << 8 | 4;
    public static final int SIZE_4x4 = 4 << 8 | 4;
    public static final int SIZE_3x5 = 3 << 8 | 5;
    public static final int SIZE_4x5 = 4 << 8 | 5;

    // fields
    public long workspaceId;
    public int size;

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("workspace_id", workspaceId);
        values.put("size", size);
    }

    @Override
    public void readFields(Cursor c) {
        workspaceId = c.getLong(2);
        size = c.getInt(3);
    }

    // For SIZE_4x5, size is 4 << 8 | 5 = 1029, so getRows gives 1029 & 0xFF = 5, and getColumns
    // gives (1029 & 0xFF00) >> 8 = 4.
    public int getRows() {
        return size & 0xFF;
    }
    
    public int getColumns() {
        return (size & 0xFF00) >> 8;
    }

}

/*
 * Maps a row of the widgets table to a widget placed on a screen, holding its screen id, location,
 * horizontal span and accessor type. The type is set by the constructor, writeFields puts the base
 * fields first, and readFields reads cursor columns 2 to 5 in @Table order.
 */
package com.fentevio.quicker.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.db.DbObject;
import com.fentevio.db.Table;

@Table(name = "widgets", columns = {
        "_id",
        "type",
        "screen_id",
        "location",
        "hspan",
        "accessor_type",
        Widget.NAME_DATA1,
        Widget.NAME_DATA2,
        Widget.NAME_DATA3,
        Widget.NAME_DATA4,
        Widget.NAME_DATA5,
        "data6" })
public class Widget extends DbObject {

    // data fields
    protected static final int INDEX_DATA1 = 6;
    // Each INDEX_DATA constant, starting with 6 above, is the position of the matching NAME_DATA
    // column in the @Table list, so data2 is column 7 and data5 is column 10.
    protected static final int INDEX_DATA2 = 7;
    protected static final int INDEX_DATA3 = 8;
    protected static final int INDEX_DATA4 = 9;
    protected static final int INDEX_DATA5 = 10;
    protected static final String NAME_DATA1 = "data1";
    protected static final String NAME_DATA2 = "data2";
    protected static final String NAME_DATA3 = "data3";
    protected static final String NAME_DATA4 = "data4";
    protected static final String NAME_DATA5 = "data5";

    // fields
    public long screenId;
    public int location;
    public int cellHSpan;
    public int accessorType;

    public Widget(int type) {
        super();
        this.type = type;
    }
    
    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("screen_id", screenId);
        values.put("location", location);
        values.put("hspan", cellHSpan);
        values.put("accessor_type", accessorType);
    }

    // The id and type at columns 0 and 1 are not read here, only the fixed fields that follow
    // them.
    @Override
    public void readFields(Cursor c) {
        screenId = c.getLong(2);
        location = c.getInt(3);
        cellHSpan = c.getInt(4);
        accessorType = c.getInt(5);
    }

    // Starts with the runtime class name, so a subclass shows its own name, followed by hashCode
    // and the placement fields.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(this.getClass().getSimpleName()).append('@').append(this.hashCode())
                .append(": id=").append(id)
                .append(", screenId=").append(screenId)
                .append(", location=").append(location)
                .append(", cellHSpan=").append(cellHSpan);
        return sb.toString();
    }
}

/*
 * Maps one row of the properties table to a name and a text value, and converts that text on
 * request to an int, a long, a boolean or a bit test. readFields fills name and value from cursor
 * columns 2 and 3, so the caller sets id from column 0 itself.
 */
package com.fentevio.quicker.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.db.DbObject;
import com.fentevio.db.Table;

@Table(name = "properties", columns = {
        "_id",
        "type",
        "name",
        "value" })
public class Property extends DbObject {
    // Same order as the @Table column list, so index 2 is name and index 3 is value, as readFields
    // expects.
    public static final String[] COLUMNS = new String[] { "_id", "type", "name", "value" };

    // fields
    public String name;
    public String value;
    
    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("name", name);
        values.put("value", value);
    }

    @Override
    public void readFields(Cursor c) {
        name = c.getString(2);
        value = c.getString(3);
    }    

    // A null value reads as 0. Text that is not a number makes parseInt throw
    // NumberFormatException.
    public int getIntValue() {
        return value == null ? 0 : Integer.parseInt(value);
    }
    
    public long getLongValue() {
        return value == null ? 0L : Long.parseLong(value);
    }
    
    public boolean getBooleanValue() {
        return value == null ? false : Boolean.parseBoolean(value);
    }
    
    public boolean getFlagValue(int flag) {
        // True when any bit of flag is set in the stored integer. For example, value "5" with flag
        // 4 gives 5 & 4 = 4, which is > 0.
        return value == null ? false : (Integer.parseInt(value) & flag) > 0;
    }
    
    public String getStringValue() {
        return value;
    }
    
    @Override
    public String toString() {
        return "Property name=" + name + ", value=" + value;
    }
}

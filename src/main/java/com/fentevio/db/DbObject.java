package com.fentevio.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DbObject {
    
    /**
     * Column index of the first subclass-specific field, after _id (0) and type (1).
     */
    public static final int FIRST_CUSTOM_COLUMN = 2;
    
    /**
     * -1 means not stored yet. store() inserts such objects and updates all others.
     */
    public long id = -1;
    public int type;
    
    /**
     * Read object fields from the Cursor.
     * Must be implemented in each derived object.
     * @param cursor
     */
    public abstract void  readFields(Cursor cursor);
    
    /**
     * Write fields to the Values
     * @param values
     */
    public void writeFields(ContentValues values) {
        // _id is left out while the id is -1, so an insert lets SQLite assign it.
        if (id > -1)
            values.put("_id", id);
        values.put("type", type);
    }

    public static Table getTable(Class<?> cls) {
        Table t = cls.getAnnotation(Table.class);
        Class<?> start = cls;
        while (t == null && start != null) {
            start = start.getSuperclass();
            t = start.getAnnotation(Table.class);
        }
        return t;
    }


}

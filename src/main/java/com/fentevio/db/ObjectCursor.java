package com.fentevio.db;

import android.database.Cursor;

/**
 * Turns cursor rows into DbObjects. Column 0 must be _id and column 1 type.
 */
public class ObjectCursor<T extends DbObject>  {

    //A Cursor instance to be used for data iteration
    private final Cursor mCursor;
    private final ObjectFactory<T> mObjectFactory;
    private final Class<T> mClass;
    
    /**
     * A constructor for the factory mode, when 2nd column determinates an instance class;
     */
    public ObjectCursor(Cursor cursor, ObjectFactory<T> factory) {
        mCursor = cursor;
        mObjectFactory = factory;
        mClass = null;
    }

    /**
     * A constructor for the mode when all objects are of the same class;
     */
    public ObjectCursor(Cursor cursor, Class<T> cls) {
        mCursor = cursor;
        mClass  = cls;
        mObjectFactory = null;
    }

    /**
     * Returns an itemId for (<code>position</code>)
     * @param position The position of the item in the cursor
     * @return The id of the item
     */
    public long getItemId(int position) {
        // Returns 0 when the position is outside the cursor.
        return mCursor.moveToPosition(position)? mCursor.getLong(0) : 0;
    }

    public T getItem(int position) {
        // The result of the move is not checked; getItem() reads whatever row is current.
        mCursor.moveToPosition(position);
        return getItem();
    }

    /**
     * @return the mCursor
     */
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Reads the current row. Any failure in creating or filling the item becomes
     * IllegalArgumentException.
     */
    public T getItem() {
        try {
            Cursor c = mCursor;
            ObjectFactory<T> f = mObjectFactory;
            T item = f == null? mClass.newInstance() : f.createObject(c.getInt(1));
            item.id = c.getLong(0);
            item.readFields(c);
            return item;
        }
        catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}

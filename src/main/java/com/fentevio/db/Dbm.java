package com.fentevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public abstract class Dbm extends SQLiteOpenHelper {
    
    protected final Context context;
    
    public Dbm(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAssetScript("create.sql", db);
    }

    /**
     * Executes SQL script from assets
     */
    public void executeAssetScript(String name, SQLiteDatabase db) {
        try (InputStream is = context.getAssets().open(name)) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    if (!line.startsWith("--")) {
                        sb.append(' ').append(line);
                        if (line.endsWith(";;")) {
                            // Turns the ";;" terminator into a single ';'.
                            sb.setLength(sb.length() - 1);
                            String sql = sb.toString().trim();
                            db.execSQL(sql);
                            sb.setLength(0);
                        }
                    }
                }
                line = reader.readLine();
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Insert or update a list of DbObject-descendants in a the database
     * @param list A list of DbObjects 
     * @param values A ContentVales instance to be used as a buffer
     * @param db A writable database instance
     * @throws IllegalArgumentException
     */
    protected void store(List<DbObject> list, ContentValues values, SQLiteDatabase db) {
        // Stores each object in list order, clearing the shared buffer between objects.
        for (int i = 0, count = list.size(); i < count; i++) {
            store(list.get(i), values, db);
            values.clear();
        }
    }

    /**
     * Insert or update of the DbObject in the database
     * @param obj A DbObject to store
     * @param values A ContentVales instance to be used as a buffer
     * @param db A writable database instance
     * @throws IllegalArgumentException
     */
    public void store(DbObject obj, ContentValues values, SQLiteDatabase db) {
        // An id of -1 means insert and fill obj.id with the new row id; any other id updates that
        // row. If the insert fails, SQLite returns -1, so obj.id stays -1. Any exception,
        // including a missing @Table, comes out as IllegalArgumentException.
        obj.writeFields(values);
        try {
            Table t = DbObject.getTable(obj.getClass());
            long id = obj.id;
            if (id == -1) {
                id = db.insert(t.name(), null, values);
                obj.id = id;   
            }
            else db.update(t.name(), values, "_id = ?", new String[] { String.valueOf(id) });
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
        finally {
            // The buffer is always emptied, even on failure, so the caller can reuse it.
            values.clear();
        }
    }

    public long delete(DbObject object, SQLiteDatabase db) {
        // A null db means the helper's writable database is used.
        if (db == null) db = getWritableDatabase();
        long oldId = object.id;
        db.delete(DbObject.getTable(object.getClass()).name(), "_id=?", new String[] { String.valueOf(object.id) });
        // Marks the object as unsaved, so a later store() inserts it again. The old id is returned
        // to the caller.
        object.id = -1;
        return oldId;
    }

    /**
     * Returns ObjectCursor that provides convenient to getting DbObjects from the Cursor
     * @param cls A DbObject class annotated with the table
     * @param factory A factory creating objects by type, or null
     * @param extraCondition SQL condition of a WHERE clause, with one parameter for foreignId
     * @param foreignId The value of the foreign key
     * @param orderBy SQL ORDER BY clause
     * @param db A database adapter used for the query, if null - a readable one is retrieved
     * @return An ObjectCursor instance
     */
    public ObjectCursor<? extends DbObject> query(Class<? extends DbObject> cls, ObjectFactory<? extends DbObject> factory,
                                                 String extraCondition, long foreignId,
                                                 String orderBy, SQLiteDatabase db) {
        // extraCondition must contain exactly one '?', bound to foreignId as text.
        return query(cls, factory, extraCondition, new String[] { String.valueOf(foreignId) }, orderBy, db);
    }

    public ObjectCursor<? extends DbObject> query(Class<? extends DbObject> cls, ObjectFactory<? extends DbObject> factory,
                                      String extraCondition, String[] conditionParams,
                                      String orderBy, SQLiteDatabase db) {
        // A null db means the helper's readable database is used.
        if (db == null) db = getReadableDatabase();

        Table table = DbObject.getTable(cls);
        Cursor cursor = db.query(table.name(), table.columns(), extraCondition, conditionParams,
                null, null, orderBy);
        // Factory mode: column 1 (type) picks the class of each item; without a factory every
        // item is a cls.
        return factory != null ? new ObjectCursor<>(cursor, factory) : new ObjectCursor<>(cursor, cls);
    }

    public Object queryById(Class<? extends DbObject> cls, long id, ObjectFactory<? extends DbObject> factory,
                            SQLiteDatabase db) {
        DbObject result = null;
        if (db == null) db = getReadableDatabase();

        Table table = DbObject.getTable(cls);
        Cursor c = null;
        try {
            c = db.query(table.name(), table.columns(), "_id=?",
                    new String[] { String.valueOf(id) }, null, null, null);
            if (c.moveToFirst()) {
                if (factory == null)
                    try {
                        result = cls.newInstance();
                    }
                    catch (Exception e) {
                        throw new IllegalArgumentException(e);
                    }
                else
                    result = factory.createObject(c.getInt(1));
                result.id = c.getLong(0);
                result.readFields(c);
            }
        }
        finally { 
            // The cursor is closed on every path, including when instantiation throws.
            if (c != null) c.close();
        }
        return result;
    }


    //test: just checks database access
    public void test() {
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }
    
    /**
     * Each call goes through getWritableDatabase(). The helper keeps the opened database, so
     * begin, success and end act on the same instance.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }
    
    public void setTransactionSuccessfull() {
        getWritableDatabase().setTransactionSuccessful();
    }
    
    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
    
}

/*
 * Opens quicker.db through the Dbm base class and gives typed reads and writes for workspaces,
 * screens, widgets and properties. On first creation it fills the database from the workspaces XML
 * resource in one transaction and sets firstStart. On upgrade it runs one asset SQL script per
 * version step, and before the version 5 script it merges several older setting properties into a
 * single flags property. The single-object store and delete methods wrap base-class calls in their
 * own transaction, and the array and property readers close their cursors in finally blocks.
 */
package com.fentevio.quicker.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentevio.bequick.R;
import com.fentevio.db.DbObject;
import com.fentevio.db.Dbm;
import com.fentevio.db.ObjectCursor;
import com.fentevio.db.Table;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.handlers.MemoryWidget;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class QuickerDbm extends Dbm {
    public static final String NAME = "quicker.db";
    public static final int VERSION = 5;

    // state
    public boolean firstStart;

    public QuickerDbm(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        writeInitialWorkspaces(db);
        firstStart = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies every step after oldVersion in order. For example, 3 to 5 runs update4.sql, then
        // the flag merge, then update5.sql.
        for (int i = oldVersion+1; i <= newVersion; i++) {
            if (i == 5)
                onUpdatePropsToFlags(db);
            executeAssetScript("update" + i + ".sql", db);
        }
    }

    /**
     * Reads all current properties and builds an int starting from 0, setting one bit for each
     * known setting that is on. It stores the result as a new PROP_FLAGS property, so a missing
     * setting leaves its bit at 0.
     */
    private void onUpdatePropsToFlags(SQLiteDatabase db) {
        HashMap<String, Property> props = new HashMap<String, Property>();
        propertyReadAll(props, db);
        int value = 0;
        // dialog_mode is read as an integer, so only "1" counts as on. The other settings are
        // parsed with Boolean.parseBoolean, so only "true", ignoring case, counts as on.
        value = setAsFlag(props.get("dialog_mode"), true, value, Constants.FLAG_DIALOG_MODE);
        value = setAsFlag(props.get("show_labels"), false, value, Constants.FLAG_SHOW_LABELS);
        value = setAsFlag(props.get("quick_shortcuts"), false, value, Constants.FLAG_QUICK_SHORTCUTS);
        value = setAsFlag(props.get("close_on_switch"), false, value, Constants.FLAG_CLOSE_ON_SWITCH);
        value = setAsFlag(props.get("vibrate_on_switch"), false, value, Constants.FLAG_VIBRATE_ON_SWITCH);
        value = setAsFlag(props.get("direct_switch"), false, value, Constants.FLAG_DIRECT_SWITCH);
        Property propFlags = new Property();
        propFlags.name = Constants.PROP_FLAGS;
        propFlags.value = String.valueOf(value);
        store(propFlags, new ContentValues(), db);
    }

    /**
     * Returns value with flag set when prop is on and cleared when it is off, and returns value
     * unchanged for a null prop. For example, value 0 with flag 2 and prop "true" gives 2.
     */
    private static final int setAsFlag(Property prop, boolean readAsInt, int value, int flag) {
        if (prop == null)
            return value;
        boolean flagValue = readAsInt ? prop.getIntValue() == 1 : prop.getBooleanValue();
        if (flagValue)
            value |= flag;
        else
            value &= ~flag;
        return value;
    }

    /**
     * Walks the XML pull parser event by event and inserts each workspace, screen and widget as
     * its start tag appears, so a screen attaches to the last workspace seen and a widget to the
     * last screen seen. Attributes are read by position, not by name. Any exception is logged, and
     * the transaction ends unmarked, so every insert made here is rolled back.
     */
    private void writeInitialWorkspaces(SQLiteDatabase db) {
        // Stays -1 unless a workspace tag has a true fourth attribute; if several do, the last one
        // wins.
        long defaultWorkspaceId = -1;
        ContentValues values = new ContentValues();
        WidgetsManager wm = WidgetsManager.getInstance();
        XmlResourceParser c = context.getResources().getXml(R.xml.workspaces);
        try {
            db.beginTransaction();
            Workspace ws = null;
            Screen s = null;
            while (true) {
                // Reaching the end of the document is the only normal exit. Only here is the
                // transaction marked successful, after the current-workspace property has been
                // written.
                if (c.getEventType() == XmlPullParser.END_DOCUMENT) {
                    if (defaultWorkspaceId > -1)
                        trxPropertiesPutValue(Constants.PROP_CURRENT_WORKSPACE_ID, defaultWorkspaceId, values, db);
                    db.setTransactionSuccessful();
                    break;
                }
                // Skips text, end tags and all other events, so only start tags are examined.
                if (c.getEventType() != XmlPullParser.START_TAG) {
                    c.next();
                    continue;
                }
                String name = c.getName();
                boolean isWorkspace = "workspace".equals(name);
                boolean isScreen = "screen".equals(name);
                boolean isWidget = "widget".equals(name);
                if (isWorkspace) {
                    ws = new Workspace();
                    ws.name = c.getAttributeValue(0);
                    ws.totalScreens = c.getAttributeIntValue(1, 1);
                    ws.currentScreen = c.getAttributeIntValue(2, Workspace.SCREEN_AUTOMATIC);
                    // ws.id is read only after store, and both the default-workspace id and the
                    // screens that follow depend on it.
                    store(ws, values, db);
                    boolean isDefaultWorkspace = c.getAttributeBooleanValue(3, false);
                    if (isDefaultWorkspace)
                        defaultWorkspaceId = ws.id;
                } else if (isScreen) {
                    int size = c.getAttributeIntValue(0, 0);
                    s = new Screen();
                    // Needs an earlier workspace tag; otherwise ws is null, the exception is
                    // caught, and the whole import rolls back.
                    s.workspaceId = ws.id;
                    s.size = size;
                    store(s, values, db);
                } else if (isWidget) {
                    // Attribute positions 0, 2 and 3 give the type, location and span, and each
                    // defaults to 1 when absent.
                    int type = c.getAttributeIntValue(0, 1);
                    int location = c.getAttributeIntValue(2, 1);
                    int hspan = c.getAttributeIntValue(3, 1);
                    Widget w = wm.createWidget(type, location, hspan, s.id);
                    // memory widgets carry their storage type in attribute 5
                    if (type == WidgetsManager.TYPE_MEMORY) {
                        int data1 = c.getAttributeIntValue(5, 1);
                        MemoryWidget memoryWidget = (MemoryWidget) w;
                        memoryWidget.storageType = data1;
                    }
                    store(w, values, db);
                }
                // Advancing here, after a start tag is handled, moves the loop on; without it the
                // same tag would be handled forever.
                c.next();
            }
        } catch (Exception ex) {
            Log.e("bwx.dbm", "", ex);
        } finally {
            if (c != null)
                c.close();
            // Runs even after an exception. Without setTransactionSuccessful, this rolls back the
            // inserts.
            db.endTransaction();
        }
    }

    /**
     * Reuses the caller's ContentValues and clears it afterwards, so the next store starts empty.
     * The long is inserted into the value column and is later read back as text by Property.
     */
    private void trxPropertiesPutValue(String name, long value, ContentValues values, SQLiteDatabase db) {
        values.put("name", name);
        values.put("value", value);
        db.insert("properties", null, values);
        values.clear();
    }

    /**
     * Commits only if store returns normally. An exception leaves the transaction unmarked, and
     * endTransaction then rolls it back.
     */
    public void storeSingleObject(DbObject o) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            store(o, new ContentValues(), db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns whatever the base delete returns, inside a transaction of its own.
     */
    public long deleteSingleObject(DbObject o) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long r = delete(o, db);
            db.setTransactionSuccessful();
            return r;
        } finally {
            db.endTransaction();
        }
    }

    public Widget widgetGetById(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Widget w = (Widget) queryById(Widget.class, id, WidgetsManager.getInstance(), db);
        return w;
    }

    /**
     * Each array slot is set from the cursor position, so the result holds one entry per matching
     * row, in query order. The cursor taken from the ObjectCursor is closed here.
     */
    public Widget[] widgetGetWidgets(long screenId) {
        ObjectCursor<Widget> oc = (ObjectCursor<Widget>) query(Widget.class, WidgetsManager.getInstance(),
                "screen_id=?", screenId, null, null);
        Cursor c = oc.getCursor();
        Widget[] wa = new Widget[c.getCount()];
        Widget w = null;
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                w = oc.getItem();
                wa[c.getPosition()] = w;
                c.moveToNext();
            }
        } finally {
            if (c != null)
                c.close();
        }
        return wa;
    }

    public Workspace workspaceGetById(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Workspace ws = (Workspace) queryById(Workspace.class, id, null, db);
        return ws;
    }

    /**
     * Builds each Screen by setting id from column 0 before calling readFields, because readFields
     * reads only from column 2 onward.
     */
    public Screen[] screenGetScreens(long workspaceId) {
        SQLiteDatabase db = getReadableDatabase();
        String table = DbObject.getTable(Screen.class).name();
        String[] columns = DbObject.getTable(Screen.class).columns();
        Cursor c = db.query(table, columns, "workspace_id=?",
                new String[] { String.valueOf(workspaceId) }, null, null, null);
        try {
            Screen s;
            Screen[] screens = new Screen[c.getCount()];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                s = new Screen();
                s.id = c.getLong(0);
                s.readFields(c);
                screens[c.getPosition()] = s;
                c.moveToNext();
            }
            return screens;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Fills the caller's map keyed by name, and a later row with the same name replaces an earlier
     * one. A null db opens a readable database; otherwise the given one is used, as onUpgrade
     * does.
     */
    public void propertyReadAll(HashMap<String, Property> properties, SQLiteDatabase db) {
        if (db == null)
            db = getReadableDatabase();
        String table = "properties";
        String[] cols = Property.COLUMNS;
        Cursor c = db.query(table, cols, null, null, null, null, null);
        try {
            Property p;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                p = new Property();
                p.id = c.getLong(0);
                p.readFields(c);
                properties.put(p.name, p);
                c.moveToNext();
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns the first row with that name, or null when there is none. The cursor is closed in
     * both cases.
     */
    public Property propertyGetByName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String table = "properties";
        String[] cols = Property.COLUMNS;
        String where = "name=?";
        String[] whereArgs = { name };
        Cursor c = db.query(table, cols, where, whereArgs, null, null, null);
        Property p = null;
        try {
            c.moveToFirst();
            if (c.isAfterLast())
                return null;
            p = new Property();
            p.id = c.getLong(0);
            p.readFields(c);
        } finally {
            if (c != null)
                c.close();
        }
        return p;
    }

    /**
     * Returns the size of the first row the query yields for the workspace, with no ordering
     * applied. A workspace with no screens throws IllegalArgumentException.
     */
    public int screenGetFirstScreenSize(long workspaceId) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select size from screens where workspace_id = ?";
        String[] args = { String.valueOf(workspaceId) };
        Cursor c = db.rawQuery(sql, args);
        int size = 0;
        try {
            if (c.moveToFirst()) {
                size = c.getInt(0);
            } else {
                throw new IllegalArgumentException();
            }
        } finally {
            if (c != null)
                c.close();
        }
        return size;
    }
}

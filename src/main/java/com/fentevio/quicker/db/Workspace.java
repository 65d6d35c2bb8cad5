/*
 * Maps a row of the workspaces table to a named workspace with its screen count and current
 * screen. The fields are written after the base fields and read back from cursor columns 2 to 4.
 */
package com.fentevio.quicker.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.db.DbObject;
import com.fentevio.db.Table;

@Table(name = "workspaces", columns = {
        "_id",
        "type",
        "name",
        "total_screens",
        "current_screen" })
public class Workspace extends DbObject {

    // constants
    public static final int SCREEN_AUTOMATIC = -1;

    // fields
    public String name;
    public int totalScreens;
    // Set to SCREEN_AUTOMATIC (-1) when the workspaces XML gives no third attribute.
    public int currentScreen;

    @Override
    public void writeFields(ContentValues values) {
        super.writeFields(values);
        values.put("name", name);
        values.put("total_screens", totalScreens);
        values.put("current_screen", currentScreen);
    }

    @Override
    public void readFields(Cursor c) {
        name = c.getString(2);
        totalScreens = c.getInt(3);
        currentScreen = c.getInt(4);
    }

    @Override
    public String toString() {
        // An unset name prints as "null".
        StringBuffer sb = new StringBuffer("Workspace: ");
        sb.append("name=").append(name)
                .append(", totalScreens=").append(totalScreens)
                .append(", currentScreen=").append(currentScreen);
        return sb.toString();
    }
}

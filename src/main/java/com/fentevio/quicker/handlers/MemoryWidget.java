/*
 * Memory widget record that adds storageType to the base widget fields and stores it in the DATA1
 * column, read and written after the base fields.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

/**
 * Internal/external memory usage widget.
 */
public class MemoryWidget extends Widget
{
  public static final int TYPE_INTERNAL = 0;
  public static final int TYPE_EXTERNAL = 1;

  /**
   * 0 selects internal storage. MemoryHandler treats every other value, including 1, as external.
   */
  public int storageType;

  public MemoryWidget()
  {
    super(WidgetsManager.TYPE_MEMORY);
  }

  @Override
  public void readFields(Cursor c)
  {
    super.readFields(c);

    storageType = c.getInt(INDEX_DATA1);
  }

  @Override
  public void writeFields(ContentValues values)
  {
    super.writeFields(values);

    values.put(NAME_DATA1, storageType);
  }
}

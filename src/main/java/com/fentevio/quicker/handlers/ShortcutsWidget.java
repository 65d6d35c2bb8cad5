/*
 * Persists a shortcut's name, intent URI, icon package, icon resource name and icon image bytes in
 * data columns one to five of the generic widget row. setPixels stores the image as PNG bytes, and
 * transformPixelsToDrawable turns those bytes back into a filtered drawable.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.utils.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ShortcutsWidget extends Widget {

	public String name;
	public String uri;
	public String iconPackage;
	public String iconResource;
	public byte[] pixels;
	
	// Runtime member
	public boolean storePixels = true;
	
	public ShortcutsWidget() {
		super(WidgetsManager.TYPE_SHORTCUTS);
	}
	
	@Override
	public void readFields(Cursor c) {
		super.readFields(c);
		name = c.getString(INDEX_DATA1);
		uri = c.getString(INDEX_DATA2);
		iconPackage = c.getString(INDEX_DATA3);
		iconResource = c.getString(INDEX_DATA4);
		pixels = c.getBlob(INDEX_DATA5);
	}
	
	@Override
	public void writeFields(ContentValues values) {
		super.writeFields(values);
		values.put(NAME_DATA1, name);
		values.put(NAME_DATA2, uri);
		values.put(NAME_DATA3, iconPackage);
		values.put(NAME_DATA4, iconResource);
		
		// When storePixels is false, data column five is left out of the values, so the image
		// bytes are not written.
		if (storePixels) {
			values.put(NAME_DATA5, pixels);
		}
	}
	
	public void setPixels(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	// PNG keeps the alpha channel, so transparent icon areas stay transparent.
    	bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
    	pixels = bos.toByteArray();
	}
	
	public Drawable transformPixelsToDrawable(Context context) {
		// Requires pixels to be non-null, because ByteArrayInputStream throws on a null array.
		ByteArrayInputStream bis = new ByteArrayInputStream(pixels);
    	Bitmap bitmap = BitmapFactory.decodeStream(bis);
    	BitmapDrawable drawable = ResourceUtils.createFilteredDrawable(bitmap,
    			context);
    	storePixels = false; // No need to serialize the pixels anymore
    	return drawable;
	}
	
}

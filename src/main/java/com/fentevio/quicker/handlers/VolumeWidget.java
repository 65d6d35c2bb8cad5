/*
 * Stores which audio streams a volume widget controls as a bit mask in data column one. The
 * default is ring, notification and music (1|2|4 = 7). getPrimaryStream picks one stream from the
 * mask.
 */
package com.fentevio.quicker.handlers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

public class VolumeWidget extends Widget {

	/**
	 * Each stream is a distinct bit, so several can be combined in streams.
	 */
	public static final int STREAM_RING = 1;
	public static final int STREAM_NOTIFICATION = 2;
	public static final int STREAM_MUSIC = 4;
	public static final int STREAM_ALARM = 8;
	public static final int STREAM_VOICE_CALL = 16;
	public static final int STREAM_SYSTEM = 32;
	
	public int streams;
	
	public VolumeWidget() {
		super(WidgetsManager.TYPE_VOLUME);
		streams = STREAM_RING | STREAM_NOTIFICATION | STREAM_MUSIC;
	}
	
	@Override
	public void readFields(Cursor c) {
		super.readFields(c);
		streams = c.getInt(INDEX_DATA1);
	}
	
	@Override
	public void writeFields(ContentValues values) {
		super.writeFields(values);
		values.put(NAME_DATA1, streams);
	}
	
	public int getPrimaryStream() {
		// A mask holding exactly one listed bit returns that bit. Any other mask returns its
		// lowest set bit among 1 to 16, or 0 if none is set. For example, 6 gives
		// STREAM_NOTIFICATION and 48 gives STREAM_VOICE_CALL.
		switch (streams) {
		case STREAM_RING:
		case STREAM_NOTIFICATION:
		case STREAM_MUSIC:
		case STREAM_ALARM:
		case STREAM_VOICE_CALL:
		case STREAM_SYSTEM:
			return streams;
		}
		
		return getFirstEnabledAfterStream(STREAM_RING);
	}
	
	private int getFirstEnabledAfterStream(int stream) {
		while (stream < STREAM_SYSTEM) {
			if ((streams & stream) > 0) {
				return stream;
			} else {
				stream <<= 1;
			}
		}
		
		return 0;
	}
	
	public boolean isStreamEnabled(int stream) {
		return isStreamEnabled(stream, streams);
	}
	
	public static boolean isStreamEnabled(int stream, int streams) {
		// Any overlap counts, so passing a combined mask checks whether at least one of its
		// streams is enabled.
		return (streams & stream) > 0;
	}

}

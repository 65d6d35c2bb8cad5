/*
 * Resizes every screen of one workspace inside a single database transaction on the worker thread.
 * It renumbers widgets, or drops them when they no longer fit, then tells the preferences screen
 * on the callback thread.
 */
package com.fentevio.quicker.jobs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.PreferencesActivity;

public class ChangeScreenSizeJob extends AsyncWorker.Job {
	private final long mWorkspaceId;
	private final int mNewSize;
	private PreferencesActivity mCallback;

	public ChangeScreenSizeJob(long workspaceId, int oldSize, int newSize, PreferencesActivity callback) {
		mWorkspaceId = workspaceId;
		mNewSize = newSize;
		mCallback = callback;
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		QuickerDbm db = quicker.getDbm();
		ContentValues values = new ContentValues();
		SQLiteDatabase sqlitedb = db.getWritableDatabase();
		// Every store and delete below shares this transaction. If anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back all screens.
		sqlitedb.beginTransaction();

		try {
			for (Screen screen : db.screenGetScreens(mWorkspaceId)) {
				Widget[] widgets = db.widgetGetWidgets(screen.id);

				// Growing to SIZE_3x5 moves widgets past location 2 up by three; for example, 3
				// becomes 6.
				if (mNewSize == Screen.SIZE_3x5) {
					for (Widget w : widgets) {
						if (w.location > 2) {
							w.location = w.location + 3;
							db.store(w, values, sqlitedb);
						}
					}
				} else {
					// Shrinking deletes widgets at locations 3 to 5 and moves locations 6 and up
					// down by three, so 7 becomes 4. Locations 0 to 2 stay as they are.
					for (Widget w : widgets) {
						if (w.location > 2 && w.location < 6) {
							db.delete(w, sqlitedb);
						} else if (w.location > 5) {
							w.location = w.location - 3;
							db.store(w, values, sqlitedb);
						}
					}
				}

				// The screen's new size is stored after its widgets, within the same transaction.
				screen.size = mNewSize;
				db.store(screen, values, sqlitedb);
			}

			sqlitedb.setTransactionSuccessful();
		} finally {
			sqlitedb.endTransaction();
		}
	}

	@Override
	public void onPostExecute() {
		// Runs even if onExecuteJob threw, because AsyncWorker posts the job back regardless.
		mCallback.onScreenSizeUpdated();
	}
}

/*
 * Loads every widget of a ScreenView's screen from the database in onExecuteJob, then gives the
 * view and the array to the listener's onScreenLoaded in onPostExecute.
 */
package com.fentevio.quicker.jobs;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.ScreenView;

/**
 * Job for reading Widgets from database belonging to one screen.
 * */
public class ReadWidgetsOnScreenJob extends AsyncWorker.Job {

	public final ScreenView screenView;
	public final AsyncWorker.WidgetsReaderListener callback;

	public Widget[] resultWidgets;

	public ReadWidgetsOnScreenJob(ScreenView screen, AsyncWorker.WidgetsReaderListener listener) {
		screenView = screen;
		callback = listener;
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		// The screen id is read when the job runs, not when it is created.
		resultWidgets = quicker.getDbm().widgetGetWidgets(screenView.getScreen().id);
	}

	@Override
	public void onPostExecute() {
		callback.onScreenLoaded(screenView, resultWidgets);
		resultWidgets = null;
	}
}

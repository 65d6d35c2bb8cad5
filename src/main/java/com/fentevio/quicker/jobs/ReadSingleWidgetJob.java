/*
 * Looks up one widget by id through the database manager in onExecuteJob and passes the result to
 * the listener's onWidgetLoaded in onPostExecute.
 */
package com.fentevio.quicker.jobs;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Widget;

/**
 * Job for reading a single Widget by Id. 
 */
public class ReadSingleWidgetJob extends AsyncWorker.Job {
	
	private final long widgetId;
	private final AsyncWorker.WidgetsReaderListener callback;
	private Widget resultWidget;

	public ReadSingleWidgetJob(long id, AsyncWorker.WidgetsReaderListener listener) {
		widgetId = id;
		callback = listener;
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		resultWidget = quicker.getDbm().widgetGetById(widgetId);
	}
	
	@Override
	public void onPostExecute() {
		// Hands over whatever widgetGetById returned, unchecked.
		callback.onWidgetLoaded(resultWidget);
	}
}

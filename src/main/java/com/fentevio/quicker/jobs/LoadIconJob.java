/*
 * Loads the icon of an apps or shortcuts widget with ResourceUtils.getDrawable in onExecuteJob,
 * then passes it and the caller's unchanged tag to the listener in onPostExecute.
 */
package com.fentevio.quicker.jobs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.AppsWidget;
import com.fentevio.quicker.handlers.ShortcutsWidget;
import com.fentevio.quicker.utils.ResourceUtils;

/**
 * Job for loading the icon of an apps or shortcuts widget.
 */
public class LoadIconJob extends AsyncWorker.Job {
	
	public static interface OnDrawableLoadedListener {
		void onDrawableLoaded(Drawable d, Object tag);
	}
	
	private final Widget widget;
	private final Object tag;
	private final OnDrawableLoadedListener callback;
	private Drawable resultIcon;

	public LoadIconJob(Widget w, Object t, OnDrawableLoadedListener c) {
		this.widget = w;
		this.tag = t;
		this.callback = c;
	}
	
	@Override
	public void onExecuteJob(Quicker quicker) {
		Context context = quicker.getApplicationContext();
		// Any other Widget type leaves resultIcon null, so the listener is not called.
		if (widget instanceof AppsWidget) {
			AppsWidget r = (AppsWidget)widget;
			resultIcon = ResourceUtils.getDrawable(r, context);
		} else if (widget instanceof ShortcutsWidget) {
			ShortcutsWidget r = (ShortcutsWidget)widget;
			resultIcon = ResourceUtils.getDrawable(r, context);
		}
	}
	
	@Override
	public void onPostExecute() {
		// A null drawable is not delivered. Clearing the field afterwards stops a repeated
		// onPostExecute from sending the same icon again and drops the reference.
		if (resultIcon != null) {
			callback.onDrawableLoaded(resultIcon, tag);
			resultIcon = null;
		}
	}

}

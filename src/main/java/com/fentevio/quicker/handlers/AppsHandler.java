/*
 * Drives a button cell that launches the activity named by its AppsWidget. initializeView sets the
 * stored label and a default icon, then queues a LoadIconJob. That job's result arrives in
 * onDrawableLoaded together with the same accessor, where the app's icon replaces the default.
 * onClick builds a launcher intent from the stored package and activity names. No receivers are
 * registered, so activate and deactivate do nothing.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.jobs.LoadIconJob;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;

/**
 * Button cell that launches the activity stored in its AppsWidget, showing the app's label and
 * icon.
 */
public class AppsHandler extends WidgetHandler implements
		CellButtonWidgetAccessor.CellButtonWidgetAdapter,
		LoadIconJob.OnDrawableLoadedListener {

	public AppsHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_APPS);
	}

	/*
	 * ------------
	 * Registration
	 * ------------
	 */

	@Override
	public void activate(Context context) {
	}

	@Override
	public void deactivate(Context context) {
	}

	/*
	 * ---------------------------------
	 * CellButtonWidgetAdapter interface
	 * ---------------------------------
	 */

	@Override
	public void initializeView(CellButtonWidgetAccessor widgetAccessor) {
		// App cells may have no shortcut view. When one is present, it is hidden.
		if (widgetAccessor.shortcut != null) {
			widgetAccessor.shortcut.setVisibility(View.GONE);
		}

		// The cast requires the accessor's widget to be an AppsWidget, which carries the label and
		// the package and activity names.
		final AppsWidget widget = (AppsWidget) widgetAccessor.widget;

		TextView text = widgetAccessor.text;
		// The stored label is shown as it is; getLabelId returns -1, so nothing replaces it.
		text.setText(widget.label);
		text.setVisibility(View.VISIBLE);

		// The default icon, shown until the app's icon has been loaded and kept if it cannot be.
		widgetAccessor.image.setImageResource(R.drawable.ic_apps);
		// The icon loads through the async worker. The accessor is passed along and comes back as
		// obj in onDrawableLoaded.
		app.getAsyncWorker().executeJob(
				new LoadIconJob(widget, widgetAccessor, this));
	}

	@Override
	public void updateView(CellButtonWidgetAccessor widgetAccessor) {
	}

	@Override
	public void onClick(CellButtonWidgetAccessor widgetAccessor, View v) {
		final AppsWidget widget = (AppsWidget) widgetAccessor.widget;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(widget.packageName, widget.activityName));
		// The launched app always gets its own task, as it would from a home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			// Fails when the app has been uninstalled since the widget was added. The failure is
			// only logged.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called even when the launch failed.
		onPostSwitched();
	}

	@Override
	public void onDrawableLoaded(Drawable icon, Object obj) {
		// obj is the accessor passed to LoadIconJob in initializeView, so the icon lands on the
		// cell that asked for it.
		CellButtonWidgetAccessor accessor = (CellButtonWidgetAccessor) obj;

		// Without an icon the default one set in initializeView stays.
		if (icon != null) {
			accessor.image.setImageDrawable(icon);
		}
	}

	@Override
	public int getLabelId(WidgetAccessor widgetAccessor) {
		// -1 keeps the app's label, which initializeView has set, instead of a label resource.
		return -1;
	}
}

/*
 * Drives the auto-rotation toggle cell and its status row from the system accelerometer rotation
 * setting. activate registers a content observer for that setting and seeds the cached flag. Every
 * later change, and every toggle the user makes, goes through requery, which re-reads the setting
 * into mAutoRotationEnabled and asks for a view update. The updateView methods then only show that
 * cached flag. deactivate removes the same observer, so activate and deactivate are expected to
 * alternate.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

/**
 * Toggle cell and status row for the accelerometer rotation setting, which is observed while
 * active.
 */
public class AutoRotationHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, RowToggleWidgetAccessor.RowToggleWidgetAdapter,
		SystemSettingsControl.SettingsPageIntentProvider {

	/**
	 * Re-reads the setting whenever it changes.
	 */
	private class ValueContentObserver extends ContentObserver {
		public ValueContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Uses the handler's activity rather than a context passed in, since onChange receives
			// none.
			requery(activity);
		}
	}

	/**
	 * Field initializers run after the WidgetHandler constructor, so this relies on app being set
	 * there.
	 */
	private ValueContentObserver mObserver = new ValueContentObserver(app.getHandler());
	private boolean mAutoRotationEnabled;

	public AutoRotationHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_AUTOROTATION);
	}

	@Override
	public void activate(Context context) {
		// With notifyForDescendants false, only changes to this exact setting URI call onChange.
		context.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mObserver);
		// Read once here, because the observer reports only later changes.
		mAutoRotationEnabled = isAutoRotationEnabled(context);
	}

	@Override
	public void deactivate(Context context) {
		// Removes the one observer instance registered in activate; the cached flag keeps its last
		// value while inactive.
		context.getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * The single refresh path shared by the observer and onCheck: cache first, then redraw, so
	 * updateView sees the new value.
	 */
	private void requery(Context context) {
		mAutoRotationEnabled = isAutoRotationEnabled(context);
		requestViewUpdate();
	}

	private static boolean isAutoRotationEnabled(Context context) {
		// A missing setting reads as 0, so it shows as off. Any non-zero value counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isChecked ? 1 : 0);
		// Reads the setting back so the views show what was actually stored.
		requery(activity);
		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		// Shows only the cached flag; it does not read the setting here.
		accessor.checkable.setChecked(mAutoRotationEnabled);
	}

	@Override
	public void onClicked(CellToggleWidgetAccessor accessor, View view) {
		// A plain click opens the display settings page through getNextIntent instead of toggling.
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public void updateView(RowToggleWidgetAccessor accessor) {
		accessor.statusText.setText(mAutoRotationEnabled ? R.string.on : R.string.off);
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		switch (index) {
			case 0:
				intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public void initializeView(CellToggleWidgetAccessor accessor) {
		accessor.image.setImageResource(R.drawable.ic_autorotation);
	}

	@Override
	public void initializeView(RowToggleWidgetAccessor accessor) {
		accessor.titleText.setText(R.string.w_autorotation);
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_autorotation;
	}
}

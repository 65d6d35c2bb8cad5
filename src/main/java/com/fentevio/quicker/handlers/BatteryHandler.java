/*
 * Shows the battery level and charging state in a cell. activate registers for the sticky
 * battery-changed broadcast. Each broadcast is handed to GetBatteryLevelJob, which reports back
 * through onBatteryLevelChanged. That callback caches level and charging flag and requests a view
 * update, and updateView draws from the cache. A click opens a battery settings screen through
 * getNextIntent.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.jobs.GetBatteryLevelJob;
import com.fentevio.quicker.widgets.CellBatteryWidgetAccessor;

/**
 * Battery cell. While active, each battery-changed broadcast is passed to GetBatteryLevelJob, with
 * this handler as the result callback.
 */
public class BatteryHandler extends WidgetHandler
		implements CellBatteryWidgetAccessor.CellBatteryWidgetAdapter, GetBatteryLevelJob.GetBatteryLevelJobResult,
		SystemSettingsControl.SettingsPageIntentProvider {
	/**
	 * Stays -1 until the first reading arrives; updateView leaves the cell as it is until then.
	 */
	private int mLevel = -1;
	private boolean mCharging;

	public BatteryHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_BATTERY);
	}

	@Override
	public void activate(Context context) {
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest reading at once and
		// triggers the first update.
		context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void deactivate(Context context) {
		// Pairs with activate; unregistering a receiver that was never registered throws, so calls
		// must alternate.
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onBatteryLevelChanged(int newLevel, boolean charging) {
		// Cached here and read only in updateView, so the job's result and the drawing stay
		// decoupled.
		mLevel = newLevel;
		// The job reports true while a charger is connected and the level is below 100%.
		mCharging = charging;
		requestViewUpdate();
	}

	@Override
	public void initializeView(CellBatteryWidgetAccessor accessor) {
		accessor.container.getBackground().setLevel(5);
	}

	@Override
	public void updateView(CellBatteryWidgetAccessor accessor) {
		// Before the first reading, the cell keeps whatever initializeView set up.
		if (mLevel < 0) {
			return;
		}

		// For example, a level of 57 shows as "57%".
		accessor.text1.setText(mLevel + "%");
		// Both images are level lists, so the level picks the low, middle or high variant.
		accessor.image.setImageResource(mCharging ? R.drawable.ic_battery_charging : R.drawable.ic_battery);
		accessor.image.setImageLevel(mLevel);
	}

	@Override
	public void onClick(CellBatteryWidgetAccessor accessor, View view) {
		// A click does not change anything itself; it opens the first available battery screen.
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		// Candidate battery screens by index, 0 through 1. Any other index returns null.
		switch (index) {
			case 0:
				intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				break;

			case 1:
				intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_battery;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards against any other action, though the filter registers only this one.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// The handler itself is the result callback, so the job's answer arrives in
				// onBatteryLevelChanged.
				GetBatteryLevelJob.getBatteryLevelJob(intent, app, BatteryHandler.this);
			}
		}
	};
}

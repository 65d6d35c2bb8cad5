/*
 * Drives an airplane-mode toggle cell. activate reads the current setting into mAirplaneModeOn and
 * registers a receiver that refreshes it and asks for a redraw on each airplane-mode broadcast;
 * deactivate unregisters that receiver, so the two calls must pair. updateView only copies the
 * cached flag into the checkbox. A check either writes the setting directly, when
 * FLAG_DIRECT_SWITCH is set and the platform allows it, or opens the first airplane-mode settings
 * screen that this handler offers as a SettingsPageIntentProvider.
 */
package com.fentevio.quicker.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

/**
 * Toggle cell for airplane mode. The state is read from the system setting and read again when
 * the airplane-mode broadcast arrives.
 */
public class AirplaneModeHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, SystemSettingsControl.SettingsPageIntentProvider {
	/**
	 * The cached state that updateView shows; only activate and mReceiver write it.
	 */
	private boolean mAirplaneModeOn;

	public AirplaneModeHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_AIRPLANEMODE);
	}

	@Override
	public void activate(Context context) {
		context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// Read once here, because the receiver reports only later changes.
		mAirplaneModeOn = isAirplaneModeOn(context);
	}

	@Override
	public void deactivate(Context context) {
		// Must follow a matching activate, because unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		// The direct switch is tried only with FLAG_DIRECT_SWITCH. Without it, or when the platform
		// refuses the write, the airplane-mode settings page opens instead.
		boolean canSwitchDirectly = app.getFlag(Constants.PROP_FLAGS, Constants.FLAG_DIRECT_SWITCH, false);

		// Short-circuit: setAirplaneModeOn runs only when the flag is set, and a false result from
		// it opens the settings page.
		if (!canSwitchDirectly || !setAirplaneModeOn(isChecked, activity)) {
			SystemSettingsControl.showSettingsPage(activity, this);
		}

		// Runs whether the state was switched directly or a settings page was opened.
		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		// Shows the cached value, which changes only when the broadcast arrives, so a direct
		// switch appears once the receiver has read the setting back.
		accessor.checkable.setChecked(mAirplaneModeOn);
	}

	@Override
	public void onClicked(CellToggleWidgetAccessor accessor, View view) {
		// A plain click never switches directly; it always goes through the settings candidates.
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		// Candidate settings screens by index, 0 through 2. Any other index returns null.
		switch (index) {
			case 0:
				intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				break;

			case 1:
				intent = SystemSettingsControl.createSettingsIntent("WirelessSettingsActivity");
				break;

			case 2:
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public void initializeView(CellToggleWidgetAccessor accessor) {
		accessor.image.setImageResource(R.drawable.ic_airplane_mode);
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_airplane_mode;
	}

	/**
	 * From API 17 the setting lives in Settings.Global, on older releases in Settings.System.
	 */
	@SuppressLint("NewApi")
	private static boolean isAirplaneModeOn(Context context) {
		ContentResolver resolver = context.getContentResolver();

		// SDK_INT above JELLY_BEAN means API 17 or later, where the setting lives in
		// Settings.Global.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	/**
	 * Writes the setting and sends the airplane-mode broadcast, which old platforms need to switch
	 * the radios. Returns false when the platform refuses either (it throws or reports the write
	 * as failed), as it does for ordinary apps from API 17 on.
	 */
	@SuppressLint("NewApi")
	private static boolean setAirplaneModeOn(boolean on, Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			boolean written;

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				written = Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
			} else {
				written = Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
			}

			// When the write did not go through, no broadcast is sent and the caller falls back.
			if (!written) {
				return false;
			}

			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// The "state" extra carries the new value for the broadcast's receivers.
			intent.putExtra("state", on);
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			// The failure is logged and reported as false, which makes onCheck open the settings
			// page.
			Log.e("bwx.quicker", "", e);
			return false;
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
				// Reads the stored setting again instead of the broadcast's extra, so the cell
				// shows what the platform actually kept.
				mAirplaneModeOn = isAirplaneModeOn(context);
				requestViewUpdate();
			}
		}
	};
}

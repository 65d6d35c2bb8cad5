/*
 * Drives a portable-hotspot toggle cell. A receiver registered in activate caches the normalized
 * access-point state and requests redraws, and updateView turns that state into checked and
 * waiting flags. Checking the cell switches the hotspot directly when the direct-switch flag
 * allows it; otherwise, and on a plain click, it opens a tethering settings page picked through
 * getNextIntent. On a direct switch it saves whether Wi-Fi was on when the hotspot started, and
 * turns Wi-Fi back on when the hotspot is checked off.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.controls.WirelessControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

public class WiFiHotspotHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, SystemSettingsControl.SettingsPageIntentProvider {
	/**
	 * Holds the access-point state as returned by WirelessControl.getNormalizedApState. Only
	 * updateView reads it.
	 */
	private int mLastHotspotState;

	public WiFiHotspotHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_WIFIHOTSPOT);
	}

	@Override
	public void activate(Context context) {
		// Resets to WIFI_AP_STATE_DISABLED on every activation, so the cell shows unchecked with no
		// animation until a broadcast arrives.
		mLastHotspotState = WirelessControl.WIFI_AP_STATE_DISABLED;
		context.registerReceiver(mReceiver, new IntentFilter(WirelessControl.WIFI_AP_STATE_CHANGED_ACTION));
	}

	@Override
	public void deactivate(Context context) {
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		switch (index) {
			case 0:
				intent = SystemSettingsControl.createSettingsIntent("TetherSettingsActivity");
				break;

			case 1:
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiApSettings");
				break;

			case 2:
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.htc.WifiRouter", "com.htc.WifiRouter.WifiRouter");
				break;

			case 3:
				intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public void initializeView(CellToggleWidgetAccessor accessor) {
		accessor.image.setImageResource(R.drawable.ic_hotspot);
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		// Sampled before the hotspot call, so the saved value reflects Wi-Fi as it was before the
		// switch.
		boolean isWifiOn = WirelessControl.getWiFiState(activity) == WifiManager.WIFI_STATE_ENABLED;
		boolean canSwitchDirectly = app.getFlag(Constants.PROP_FLAGS, Constants.FLAG_DIRECT_SWITCH, false);

		// Falls back to the settings page when the flag is off or setWiFiHotspotEnabled returns
		// false. Because of short-circuit evaluation, the switch is not attempted at all when the
		// flag is off, and nothing is saved or restored on this path.
		if (!canSwitchDirectly || !WirelessControl.setWiFiHotspotEnabled(isChecked, activity)) {
			SystemSettingsControl.showSettingsPage(activity, this);
			onPostSwitched();
			return;
		}

		// Example: with Wi-Fi on, checking the hotspot saves true, and a later uncheck calls
		// setWiFiEnabled(true). If Wi-Fi was off when the hotspot was checked, an uncheck restores
		// nothing.
		if (isChecked) {
			app.putBoolean(Constants.PROP_WIFI_WAS_ON, isWifiOn);
		} else if (app.getBoolean(Constants.PROP_WIFI_WAS_ON, false)) {
			WirelessControl.setWiFiEnabled(true, activity);
		}

		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		boolean isChecked = false;
		boolean isWaiting = false;

		// Enabling shows checked and waiting, disabling shows unchecked and waiting, and enabled
		// shows checked. Disabled and any other value show neither.
		switch (mLastHotspotState) {
			case WirelessControl.WIFI_AP_STATE_ENABLING:
				isWaiting = true;
				isChecked = true;
				break;

			case WirelessControl.WIFI_AP_STATE_DISABLING:
				isWaiting = true;
				break;

			case WirelessControl.WIFI_AP_STATE_ENABLED:
				isChecked = true;
				break;
		}

		// The enabled state is never touched here, so unlike the Wi-Fi cell this cell stays
		// tappable during transitions.
		accessor.checkable.setChecked(isChecked);
		accessor.enableWaitingAnimation(isWaiting);
	}

	@Override
	public void onClicked(CellToggleWidgetAccessor accessor, View view) {
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_hotspot;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WirelessControl.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
				// A missing extra defaults to WIFI_AP_STATE_DISABLED, the same value activate resets
				// to.
				mLastHotspotState = WirelessControl.getNormalizedApState(intent.getIntExtra(
						WirelessControl.EXTRA_WIFI_AP_STATE, WirelessControl.WIFI_AP_STATE_DISABLED));
				requestViewUpdate();
			}
		}
	};
}

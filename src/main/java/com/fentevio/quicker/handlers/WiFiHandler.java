/*
 * Drives a Wi-Fi toggle for both a cell widget and a row widget. A broadcast receiver registered
 * in activate caches the radio state and the detailed connection state, and requests a view
 * refresh after each broadcast. The updateView overloads then turn those cached values into
 * checked, enabled and waiting flags for the cell, or into status text for the row. Checking the
 * cell switches the radio directly, while clicking it opens a settings page chosen through
 * getNextIntent. deactivate unregisters the same receiver, so it must follow a matching activate.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.controls.WirelessControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.views.CheckableRelativeLayout;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

public class WiFiHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, RowToggleWidgetAccessor.RowToggleWidgetAdapter,
		SystemSettingsControl.SettingsPageIntentProvider {
	/**
	 * Detailed connection state from the last network broadcast. It is null until such a broadcast
	 * arrives and after each toggle, and the row view then shows plain "on".
	 */
	private NetworkInfo.DetailedState mLastDetailedWifiState;
	/**
	 * Holds the last WifiManager.WIFI_STATE_* value. activate seeds it from the system, and each
	 * state broadcast then replaces it.
	 */
	private int mLastWifiState = WifiManager.WIFI_STATE_DISABLED;

	public WiFiHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_WIFI);
	}

	@Override
	public void activate(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(mBroadcastReceiver, filter);
		// Read after registering so that the first updateView reflects the radio even before any
		// broadcast has arrived.
		mLastWifiState = WirelessControl.getWiFiState(context);
	}

	@Override
	public void deactivate(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		// Drops the old connection detail so the row falls back to its simple on/off text until a
		// new network broadcast arrives.
		mLastDetailedWifiState = null;
		WirelessControl.setWiFiEnabled(isChecked, activity);
		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		// Disabling sets waiting only, disabled sets enabled only, enabling sets checked and
		// waiting, and enabled sets checked and enabled. Any other value, such as unknown, leaves
		// all three false. The cell is therefore disabled while the radio is changing.
		boolean isWaiting = false;
		boolean isChecked = false;
		boolean isEnabled = false;

		switch (mLastWifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				isWaiting = true;
				break;

			case WifiManager.WIFI_STATE_DISABLED:
				isEnabled = true;
				break;

			case WifiManager.WIFI_STATE_ENABLING:
				isChecked = true;
				isWaiting = true;
				break;

			case WifiManager.WIFI_STATE_ENABLED:
				isChecked = true;
				isEnabled = true;
				break;
		}

		CheckableRelativeLayout checkableLayout = accessor.checkable;
		checkableLayout.setChecked(isChecked);
		checkableLayout.setEnabled(isEnabled);
		accessor.enableWaitingAnimation(isWaiting);

	}

	@Override
	public void onClicked(CellToggleWidgetAccessor accessor, View view) {
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public void updateView(RowToggleWidgetAccessor accessor) {
		// str stays null for the unknown radio state and for the scanning, idle, connecting and
		// disconnecting details. In those cases the status text keeps whatever it showed before.
		String str = null;

		switch (mLastWifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				str = activity.getString(R.string.disabling);
				break;

			case WifiManager.WIFI_STATE_ENABLING:
				str = activity.getString(R.string.enabling);
				break;

			case WifiManager.WIFI_STATE_ENABLED:
				if (mLastDetailedWifiState == null) {
					str = activity.getString(R.string.on);
					break;
				}

				switch (mLastDetailedWifiState) {
					case SCANNING:
						break;

					case CONNECTED:
						// Falls back to plain "on" when no network name is available.
						String ssid = WirelessControl.getConnectedNetworkName(activity);
						str = ssid == null ? activity.getString(R.string.on) : activity.getString(R.string.w_wifi_connected_to, ssid);
						break;

					case DISCONNECTED:
					case SUSPENDED:
						str = activity.getString(R.string.on);
						break;

					case OBTAINING_IPADDR:
						str = activity.getString(R.string.w_wifi_obtaining_ip);
						break;

					case FAILED:
						str = activity.getString(R.string.w_wifi_failed);
						break;

					case IDLE:
						break;

					case CONNECTING:
						break;

					case DISCONNECTING:
						break;
				}

				break;

			case WifiManager.WIFI_STATE_DISABLED:
				str = activity.getString(R.string.off);
				break;

			case WifiManager.WIFI_STATE_UNKNOWN:
				break;
		}

		if (str != null) {
			accessor.statusText.setText(str);
		}
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		switch (index) {
			case 0:
				intent = SystemSettingsControl.createSettingsIntent("WifiSettingsActivity");
				break;

			case 1:
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				break;

			case 2:
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				break;

			case 3:
				intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public void initializeView(CellToggleWidgetAccessor accessor) {
		accessor.image.setImageResource(R.drawable.ic_wifi);
	}

	@Override
	public void initializeView(RowToggleWidgetAccessor accessor) {
		accessor.titleText.setText(R.string.w_wifi);
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_wifi;
	}

	/**
	 * Handles both actions registered in activate. A state change stores the new radio state, or
	 * WIFI_STATE_UNKNOWN when the extra is missing. A network change stores the detailed state.
	 * Each case then requests a redraw.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				mLastWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				requestViewUpdate();
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				mLastDetailedWifiState = networkInfo.getDetailedState();
				requestViewUpdate();
			}
		}
	};
}

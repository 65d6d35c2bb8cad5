/*
 * Drives the Bluetooth toggle cell and its status row from the adapter state. activate registers
 * for state-change broadcasts and seeds mLastState from the adapter. The receiver stores each
 * reported state and asks for a view update, and both updateView methods map that one cached state
 * to checked, enabled, waiting or status text. onCheck only asks the adapter to turn on or off.
 * The views change when the resulting broadcasts arrive, not when the user taps.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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
import com.fentevio.quicker.views.CheckableRelativeLayout;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

/**
 * Toggle cell and status row for Bluetooth. The adapter state is cached from its state broadcast
 * and only read back in the updateView methods.
 */
public class BluetoothHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, RowToggleWidgetAccessor.RowToggleWidgetAdapter,
		SystemSettingsControl.SettingsPageIntentProvider {
	/**
	 * Null on devices without Bluetooth. The state then stays BluetoothAdapter.ERROR, which shows
	 * the cell unchecked and disabled.
	 */
	private final BluetoothAdapter mAdapter;
	/**
	 * Starts as ERROR, so a view drawn before activate shows unchecked and disabled.
	 */
	private int mLastState = BluetoothAdapter.ERROR;

	public BluetoothHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_BLUETOOTH);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void activate(Context context) {
		context.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// Seeds the cached state on activation, because the receiver only updates it when a
		// broadcast arrives.
		mLastState = mAdapter == null ? BluetoothAdapter.ERROR : mAdapter.getState();
	}

	@Override
	public void deactivate(Context context) {
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		// Without an adapter nothing is switched, and the cell keeps its ERROR look.
		if (mAdapter != null) {
			if (isChecked) {
				mAdapter.enable();
			} else {
				mAdapter.disable();
			}
		}
		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		// Example after checking an OFF adapter: enable leads to a TURNING_ON broadcast, so the
		// cell shows checked, disabled and waiting. The ON broadcast then keeps it checked,
		// enables it and stops the animation.
		boolean isWaiting = false;
		boolean isChecked = false;
		boolean isEnabled = false;

		// Only TURNING_ON and ON show as checked. The control is enabled only in the two settled
		// states, so it cannot be toggled mid-transition. ERROR leaves all three flags false.
		switch (mLastState) {
			case BluetoothAdapter.STATE_TURNING_OFF:
				isWaiting = true;
				break;

			case BluetoothAdapter.STATE_OFF:
				isEnabled = true;
				break;

			case BluetoothAdapter.STATE_TURNING_ON:
				isChecked = true;
				isWaiting = true;
				break;

			case BluetoothAdapter.STATE_ON:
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
		// A plain click opens the Bluetooth settings page through getNextIntent instead of
		// toggling.
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public void updateView(RowToggleWidgetAccessor accessor) {
		int statusTextId;

		// Maps each settled and transitional state to its text. 0 marks every other state,
		// including ERROR.
		switch (mLastState) {
			case BluetoothAdapter.STATE_TURNING_OFF:
				statusTextId = R.string.disabling;
				break;

			case BluetoothAdapter.STATE_TURNING_ON:
				statusTextId = R.string.enabling;
				break;

			case BluetoothAdapter.STATE_ON:
				statusTextId = R.string.on;
				break;

			case BluetoothAdapter.STATE_OFF:
				statusTextId = R.string.off;
				break;

			default:
				statusTextId = 0;
				break;
		}

		// Any other state leaves the previous status text in place.
		if (statusTextId != 0) {
			accessor.statusText.setText(statusTextId);
		}
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		switch (index) {
			case 0:
				intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				break;

			case 1:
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
		accessor.image.setImageResource(R.drawable.ic_bluetooth);
	}

	@Override
	public void initializeView(RowToggleWidgetAccessor accessor) {
		accessor.titleText.setText(R.string.w_bluetooth);
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_bluetooth;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// A missing extra becomes ERROR. The cell then shows unchecked and disabled, and
				// the row keeps its text.
				mLastState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// Redraws on every state broadcast, including the transitional ones, so the
				// waiting animation follows the adapter.
				requestViewUpdate();
			}
		}
	};
}

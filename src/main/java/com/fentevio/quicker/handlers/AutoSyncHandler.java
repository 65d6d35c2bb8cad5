/*
 * Drives the auto-sync toggle cell and its status row from the master sync-automatically flag.
 * activate adds a sync status listener for settings changes and seeds the cached flag. The
 * listener posts each callback to the UI thread, where requery re-reads the flag and asks for a
 * view update. onCheck writes the flag and goes through the same requery. deactivate removes the
 * listener by the handle activate stored, so the two must alternate.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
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
 * Toggle cell and status row for the master auto-sync setting, followed through a sync status
 * listener while active.
 */
public class AutoSyncHandler extends WidgetHandler
		implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, RowToggleWidgetAccessor.RowToggleWidgetAdapter,
		SystemSettingsControl.SettingsPageIntentProvider {
	private boolean mAutoSyncEnabled;
	/**
	 * Handle returned by addStatusChangeListener; set in activate and released in deactivate.
	 */
	private Object mStatusChangeListenerHandle;

	public AutoSyncHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_AUTOSYNC);
	}

	@Override
	public void activate(Context context) {
		// SYNC_OBSERVER_TYPE_SETTINGS limits callbacks to changes of sync settings, not to sync
		// progress.
		mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, mSyncStatusObserver);
		// Read once here, because the listener reports only later changes.
		mAutoSyncEnabled = ContentResolver.getMasterSyncAutomatically();
	}

	@Override
	public void deactivate(Context context) {
		// Needs the handle from the matching activate. Clearing it afterwards drops the reference
		// to the released listener.
		ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
		mStatusChangeListenerHandle = null;
	}

	/**
	 * Called on the UI thread only, from onCheck or from the posted runnable, so the cached flag
	 * and the views are touched from one thread.
	 */
	private void requery() {
		mAutoSyncEnabled = ContentResolver.getMasterSyncAutomatically();
		requestViewUpdate();
	}

	@Override
	public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean isChecked) {
		ContentResolver.setMasterSyncAutomatically(isChecked);
		// Reads the setting back so the views show what was actually stored.
		requery();
		onPostSwitched();
	}

	@Override
	public void updateView(CellToggleWidgetAccessor accessor) {
		accessor.checkable.setChecked(mAutoSyncEnabled);
	}

	@Override
	public void onClicked(CellToggleWidgetAccessor accessor, View view) {
		// A plain click opens the sync settings page through getNextIntent instead of toggling.
		SystemSettingsControl.showSettingsPage(activity, this);
		onPostSwitched();
	}

	@Override
	public void updateView(RowToggleWidgetAccessor accessor) {
		accessor.statusText.setText(mAutoSyncEnabled ? R.string.on : R.string.off);
	}

	@Override
	public Intent getNextIntent(int index) {
		Intent intent;

		switch (index) {
			case 0:
				intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
				break;

			default:
				intent = null;
				break;
		}

		return intent;
	}

	@Override
	public void initializeView(CellToggleWidgetAccessor accessor) {
		accessor.image.setImageResource(R.drawable.ic_autosync);
	}

	@Override
	public void initializeView(RowToggleWidgetAccessor accessor) {
		accessor.titleText.setText(R.string.w_autosync);
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_autosync;
	}

	/**
	 * A single final instance, so the listener added in activate is the one onStatusChanged
	 * belongs to.
	 */
	private final SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
		@Override
		public void onStatusChanged(int which) {
			// Called on a binder thread, so the update is posted to the UI thread.
			app.getHandler().post(new Runnable() {
				@Override
				public void run() {
					requery();
				}
			});
		}
	};
}

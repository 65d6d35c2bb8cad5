/*
 * Checks on the worker thread whether the backup file exists, and calls the activity on the
 * callback thread only when it does.
 */
package com.fentevio.quicker.jobs;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.utils.ResourceUtils;

public class CheckBackupJob extends AsyncWorker.Job {
	private final SwitchesActivity activity;
	/**
	 * Set on the worker thread. It stays false if onExecuteJob threw, since the job is posted back
	 * either way.
	 */
	private boolean found;

	public CheckBackupJob(SwitchesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		found = ResourceUtils.getBackupFile(quicker).exists();
	}

	@Override
	public void onPostExecute() {
		if (found) {
			activity.onBackupFound();
		}
	}
}

/*
 * Runs ResourceUtils.backupDatabase on the worker thread and reports the outcome on the callback
 * thread. onExecuteJob stores any exception, and onPostExecute reads it to call either onSuccess
 * or onError.
 */
package com.fentevio.quicker.jobs;

import android.util.Log;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.utils.ResourceUtils;

public abstract class BackupJob extends AsyncWorker.Job {
	private final boolean backup;
	/**
	 * Written on the worker thread and read in onPostExecute once the job has been posted back.
	 * Null means the call completed without throwing.
	 */
	private Exception resultExecption;

	public BackupJob(boolean backup) {
		this.backup = backup;
	}

	@Override
	public void onPostExecute() {
		if (resultExecption == null) {
			onSuccess();
		} else {
			Log.e("bwx.quicker", "", resultExecption);
			onError(resultExecption);
		}
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		try {
			ResourceUtils.backupDatabase(quicker, backup);
		} catch (Exception e) {
			resultExecption = e;
		}
	}

	public abstract void onError(Exception e);

	public abstract void onSuccess();

}

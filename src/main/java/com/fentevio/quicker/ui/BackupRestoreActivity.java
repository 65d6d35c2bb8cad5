/*
 * Runs backup or restore through dialogs only. onCreate shows a choice dialog, and onPrepareDialog
 * enables or hides its buttons by storage state, backup presence and mode. A choice swaps in a
 * progress dialog, shuts down the database manager and queues a BackupJob. The job's callbacks
 * remove the progress dialog and return a message id and a restart flag as RESULT_OK. Cancelling
 * returns RESULT_CANCELED.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.jobs.BackupJob;
import com.fentevio.quicker.utils.ResourceUtils;

public class BackupRestoreActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	public static final String EXT_MESSAGE = "message";
	public static final String EXT_RESTART_REQUIRED = "restart";
	public static final String EXT_RESTORE_MODE = "restore_mode";
	public static final String EXT_TITLE_TEXT = "title_text";

	/**
	 * Resource ids are nonzero, so 0 serves as the cancel marker in finish(int, boolean).
	 */
	private static final int CANCEL_MESSAGE = 0;

	private static final int DIALOG_BACKUP = 1;
	private static final int DIALOG_BACKUPING = 2;
	private static final int DIALOG_RESTORING = 3;

	/**
	 * Chosen by the EXT_RESTORE_MODE extra, which defaults to offering both actions.
	 */
	public static final int RESTORE_MODE_RESTORE_BACKUP = 0;
	public static final int RESTORE_MODE_RESTORE_ONLY = 1;
	public static final int RESTORE_MODE_BACKUP_ONLY = 2;

	private int mRestoreMode;
	private int mTitleTextId;

	private Button mBackupButton;
	private Button mRestoreButton;
	private TextView mTitleText;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRestoreMode = getIntent().getIntExtra(EXT_RESTORE_MODE, RESTORE_MODE_RESTORE_BACKUP);
		mTitleTextId = getIntent().getIntExtra(EXT_TITLE_TEXT, 0);

		showDialog(DIALOG_BACKUP);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		if (id == DIALOG_BACKUP) {
			// The views are kept in fields because onPrepareDialog updates them each time the
			// dialog is shown.
			View layout = getLayoutInflater().inflate(R.layout.activity_backup, null);
			mBackupButton = (Button) layout.findViewById(R.id.button1);
			mRestoreButton = (Button) layout.findViewById(R.id.button2);
			mTitleText = (TextView) layout.findViewById(R.id.text1);

			mBackupButton.setOnClickListener(this);
			mRestoreButton.setOnClickListener(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The cancel label sits on the positive button, and onClick(DialogInterface, int)
			// handles it as a cancel.
			builder.setView(layout).setPositiveButton(R.string.cancel, this);
			dialog = builder.create();
			dialog.setOnCancelListener(this);
		} else if (id == DIALOG_BACKUPING || id == DIALOG_RESTORING) {
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getText(id == DIALOG_BACKUPING ? R.string.backuping : R.string.restoring));
			progress.setCancelable(false);
			dialog = progress;
		}

		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_BACKUP) {
			final ResourceUtils.BackupState backupState = new ResourceUtils.BackupState();
			ResourceUtils.updateBackupState(backupState, this);

			// Both buttons are re-enabled first because a cached dialog keeps the previous show's
			// state.
			mBackupButton.setEnabled(true);
			mRestoreButton.setEnabled(true);

			// With no storage, both buttons are off. With no backup, restore is off. With
			// read-only storage, backup is off and a toast is shown.
			if (backupState.isSdCardMounted()) {
				if (backupState.hasBackup()) {
					mTitleText.setText(getString(R.string.backup_from, backupState.getTimeString(this)));
				} else {
					mRestoreButton.setEnabled(false);
					mTitleText.setText(R.string.backup_no_backup);
				}

				if (backupState.isSdCardReadOnly()) {
					mBackupButton.setEnabled(false);
					Toast.makeText(this, R.string.backup_readonly_sdcard, Toast.LENGTH_LONG).show();
				}
			} else {
				mBackupButton.setEnabled(false);
				mRestoreButton.setEnabled(false);
				mTitleText.setText(R.string.backup_no_sdcard);
			}
			
			if (mRestoreMode == RESTORE_MODE_RESTORE_ONLY) {
				mBackupButton.setVisibility(View.GONE);
				dialog.findViewById(R.id.view1).setVisibility(View.GONE);
			}
			
			else if (mRestoreMode == RESTORE_MODE_BACKUP_ONLY) {
				mRestoreButton.setVisibility(View.GONE);
				dialog.findViewById(R.id.view1).setVisibility(View.GONE);				
			}
			
			// A title passed in the intent overrides any status text set above, including the
			// no-storage message.
			if (mTitleTextId > 0) {
				mTitleText.setText(mTitleTextId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// button1 means backup. Any other view means restore.
		final boolean backup = v.getId() == R.id.button1;
		final int shownDialogId = backup ? DIALOG_BACKUPING : DIALOG_RESTORING;

		// The choice dialog is removed, not just dismissed, so a later showDialog rebuilds it and
		// onPrepareDialog runs again.
		removeDialog(DIALOG_BACKUP);

		// Restore goes ahead only when requestedFullVersion returns false. Otherwise the activity
		// finishes with no result set, which leaves RESULT_CANCELED.
		if (!backup && Quicker.requestedFullVersion(this)) {
			finish();
		} else {
			showDialog(shownDialogId);

			final boolean isBackup = backup;
            BackupJob r = new BackupJob(backup) {
				@Override
				public void onSuccess() {
					BackupRestoreActivity.this.removeDialog(shownDialogId);
					if (isBackup) {
						BackupRestoreActivity.this.finish(R.string.backed_up, false);
					} else {
						// A finished restore tells the caller a restart is required, while a
						// finished backup does not.
						BackupRestoreActivity.this.finish(R.string.to_restore, true);
					}
				}

				@Override
				public void onError(Exception e) {
					BackupRestoreActivity.this.removeDialog(shownDialogId);
					BackupRestoreActivity.this.finish(R.string.backup_failed, false);
				}
			};
			
			final Quicker quicker = (Quicker) getApplication();
			// The database manager is shut down before the job is queued.
			quicker.shutdownDbm();
			quicker.getAsyncWorker().executeJob(r);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		removeDialog(DIALOG_BACKUP);
		finish(CANCEL_MESSAGE, false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish(CANCEL_MESSAGE, false);
	}

	/**
	 * Separate from Activity.finish(). CANCEL_MESSAGE ends with RESULT_CANCELED, and any other id
	 * is returned in EXT_MESSAGE with EXT_RESTART_REQUIRED.
	 */
	public void finish(int messageId, boolean restartRequired) {
		if (messageId == CANCEL_MESSAGE) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra(EXT_MESSAGE, messageId);
			intent.putExtra(EXT_RESTART_REQUIRED, restartRequired);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}

/*
 * Reports battery level and charging state to a GetBatteryLevelJobResult. getBatteryLevelJob
 * either answers at once from the battery-changed intent, or, when the device check in
 * SystemSettingsControl passes and the sysfs file exists, queues a job that reads the file in
 * onExecuteJob and delivers the result in onPostExecute. The file value is used only if it parses
 * to 1..100; any other value falls back to the intent's level.
 */
package com.fentevio.quicker.jobs;

import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.controls.SystemSettingsControl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Job to read the battery level.  
 */
public class GetBatteryLevelJob extends AsyncWorker.Job {
	
	/**
	 * Callback.
	 */
	public static interface GetBatteryLevelJobResult {
		void onBatteryLevelChanged(int newLevel, boolean charging);
	}

	private final File mFile;
	private final Intent mIntent;
	private final GetBatteryLevelJobResult mResult;
	
	/**
	 * Written by onExecuteJob and read by onPostExecute; these fields carry the result between the
	 * two steps.
	 */
	private int mLevel;
	private boolean mChargerConnected;

	public GetBatteryLevelJob(File f, Intent i, GetBatteryLevelJobResult r) {
		mFile = f;
		mIntent = i;
		mResult = r;
	}
	
	@Override
	public void onExecuteJob(Quicker quicker) {
		RandomAccessFile bat = null;
		try {
			bat = new RandomAccessFile(mFile, "r");
			final String p = bat.readLine();
			// An empty file (null line) or non-numeric text throws here and lands in the catch,
			// which sets the level to 0.
			mLevel = Integer.parseInt(p.trim());
			if (mLevel > 100 || mLevel < 0) {
				mLevel = getBatteryLevel(mIntent);
			}
		} catch (Exception e1) {
			mLevel = 0;
			Log.e("bwx.quicker", "", e1);
		} finally {
			if (bat != null) {
				try {
					bat.close();
				} catch (IOException ioe) {
				}
			}
		}
		// Zero, whether from a read failure or read from the file, is replaced by the intent's
		// level.
		if (mLevel == 0) {
			mLevel = getBatteryLevel(mIntent);
		}
		// A full battery (100) is reported as not charging even when plugged in.
		mChargerConnected = mIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0 && mLevel < 100;
	}

	@Override
	public void onPostExecute() {
		mResult.onBatteryLevelChanged(mLevel, mChargerConnected);
	}

	public static void getBatteryLevelJob(Intent intent, Quicker quicker, GetBatteryLevelJobResult r) {
		if (SystemSettingsControl.isMotorolaDevice()) {
			final File file = new File("/sys/class/power_supply/battery/charge_counter");
			if (file.exists()) {
				// Here the callback fires later, from onPostExecute; on the fallback path below it
				// fires before this method returns.
				quicker.getAsyncWorker().executeJob(new GetBatteryLevelJob(file, intent, r));
				return;
			}
		}
		final int level = getBatteryLevel(intent);
		final boolean ac = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0 && level < 100;
		r.onBatteryLevelChanged(level, ac);
	}

	/**
	 * Gets battery level (as 0-100 percent) from the intent.
	 */
	public static int getBatteryLevel(Intent batteryChangedIntent) {
		final int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Scales the raw level to a percent: level 45 with scale 50 gives 90. A missing extra (-1)
		// or a zero scale gives 0.
		return (level < 0 || scale <= 0) ? 0 : ((level * 100) / scale);
	}
}

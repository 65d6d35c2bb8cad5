/*
 * Shows the total app cache size and its share of the data partition in an indicator cell, and
 * opens AppCacheCleanerActivity on click. activate queues GetAppsWithCacheJob on the app's async
 * worker. The result comes back through onGetAppsWithCacheResult, which stores both totals and
 * requests a redraw. updateView reads only those two fields and shows placeholders until the first
 * result has arrived.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.jobs.GetAppsWithCacheJob;
import com.fentevio.quicker.ui.AppCacheCleanerActivity;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.widgets.CellIndicatorWidgetAccessor;

import java.util.ArrayList;

/**
 * Indicator cell for the total cache size of the installed apps and its share of the data
 * partition. The sizes are gathered by GetAppsWithCacheJob on every activation.
 */
public class AppCacheHandler extends WidgetHandler implements
		CellIndicatorWidgetAccessor.CellIndicatorWidgetAdapter,
		GetAppsWithCacheJob.GetAppsWithCacheResult {
	/**
	 * Stays -1 until the first result arrives; the cell shows placeholders until then.
	 */
	private long mTotalCacheSize = -1;
	/**
	 * The partition size from the last result, used as the divisor of the percentage.
	 */
	private long mTotalMemorySize;

	public AppCacheHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_APP_CACHE);
	}

	@Override
	public void activate(Context context) {
		// No app list is needed here, only the total.
		app.getAsyncWorker().executeJob(GetAppsWithCacheJob.create(this, false));
	}

	@Override
	public void deactivate(Context context) {
		// do nothing, since this handler doesn't register any receiver.
	}

	@Override
	public void onGetAppsWithCacheResult(ArrayList<GetAppsWithCacheJob.AppStatsWidget> apps, long totalCacheSize,
			long totalMemorySize) {
		mTotalCacheSize = totalCacheSize;
		mTotalMemorySize = totalMemorySize;
		// The view is not touched here; requestViewUpdate leads to updateView, which reads the
		// stored totals.
		requestViewUpdate();
	}

	@Override
	public void initializeView(CellIndicatorWidgetAccessor accessor) {
		Typeface clockiaTypeface = ResourceUtils.getClockiaTypeface(accessor.text3.getContext());
		accessor.text3.setTypeface(clockiaTypeface);

		accessor.container.getBackground().setLevel(3);
		accessor.text1.setText(R.string.w_app_cache);
	}

	@Override
	public void updateView(CellIndicatorWidgetAccessor accessor) {
		if (mTotalCacheSize < 0) {
			accessor.text3.setText("--");
			accessor.text2.setText("--");
			return;
		}

		// Formats the byte count in the short, locale-aware form that Formatter produces, such as
		// "12 MB".
		accessor.text2.setText(Formatter.formatShortFileSize(activity, mTotalCacheSize));

		// The job reports a partition size of 0 when it cannot be read; a placeholder is shown
		// instead of dividing by zero.
		if (mTotalMemorySize == 0) {
			accessor.text3.setText("--");
		} else {
			// Multiplying before dividing keeps integer precision.
			long percCache = 100 * mTotalCacheSize / mTotalMemorySize;
			// With 512 MB of cache on an 8192 MB partition, 100 * 512 / 8192 = 6; the fraction is
			// truncated and the number is shown without a sign.
			accessor.text3.setText("" + percCache);
		}
	}

	@Override
	public void onClick(CellIndicatorWidgetAccessor accessor, View view) {
		// Started from the hosting activity, so no new-task flag is added.
		activity.startActivity(new Intent(activity, AppCacheCleanerActivity.class));
		onPostSwitched();
	}

	@Override
	public int getLabelId(WidgetAccessor accessor) {
		return R.string.w_app_cache;
	}
}

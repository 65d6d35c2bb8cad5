/*
 * Configures a clock widget whose click action is either the settings page or the clock, chosen
 * with a radio group whose third option is hidden and whose first starts checked. createWidget
 * builds the widget through WidgetPickerActivity and records the choice. The static helpers find
 * and launch the desk clock activity by trying two packages that share one activity class name.
 */
package com.fentevio.quicker.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;

import com.fentevio.bequick.R;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.ClockWidget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.activity_w_single_choice)
public class ClockWidgetActivity extends AbstractWidgetActivity {
	
	private static final String ACTIVITY_PACKAGE = "com.google.android.deskclock";
	private static final String ACTIVITY_CLASS = "com.android.deskclock.DeskClock";
	private static final String ACTIVITY_PACKAGE2 = "com.android.deskclock";
	
	private RadioGroup mRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setText(R.id.button3, R.string.w_clock_open_settings);
		setText(R.id.button4, R.string.w_clock_open_alarm);
		setVisible(R.id.button5, false);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.container);
		mRadioGroup.check(R.id.button3);
	}
	
	@Override
	protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
		ClockWidget w = (ClockWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
		// Any checked button other than button3 maps to ACTION_CLOCK.
		w.action = (mRadioGroup.getCheckedRadioButtonId() == R.id.button3)
				? ClockWidget.ACTION_SETTINGS : ClockWidget.ACTION_CLOCK;
		return w;
	}
	
	public static void startAlarmClockActivity(Context context) {
		// Any exception from the launch is logged and swallowed, so callers get no sign of
		// failure.
		try {
			context.startActivity(getAlarmClockIntent(context));
		} catch (Exception e) {
			Log.e("bwx.quicker", "", e);
		}
	}
	
	public static Intent getAlarmClockIntent(Context context) {
		// Try the alarm clock from Google
		Intent i = new Intent();
		i.setClassName(ACTIVITY_PACKAGE, ACTIVITY_CLASS);
		PackageManager pm = context.getPackageManager();
		// resolveActivity returns null when no installed activity matches this explicit component,
		// which triggers the second package attempt.
		ResolveInfo ri = pm.resolveActivity(i, 0);
		if (ri == null) {
			// Try the alarm clock with a different package
			i.setClassName(ACTIVITY_PACKAGE2, ACTIVITY_CLASS);
			ri = pm.resolveActivity(i, 0);
			if (ri == null) {
				// Failed, revert to null
				i = null;
			}
		}
		
		// Null when neither package resolves; callers must check before using it.
		return i;
	}
}

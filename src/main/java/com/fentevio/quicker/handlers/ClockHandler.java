/*
 * Shows the current time in a clock cell and refreshes it from system time broadcasts. activate
 * must run before any view update: it registers the receiver and creates mCalendar, which
 * updateTime and updateView both use. Each tick, time change or time zone change calls updateTime,
 * which refreshes the calendar, the 24-hour flag and the AM/PM index, and then requests a redraw.
 * deactivate unregisters the receiver, so it must pair with an earlier activate. A click either
 * opens the date and time settings, by trying intents from getNextIntent, or starts the alarm
 * clock.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.ui.ClockWidgetActivity;
import com.fentevio.quicker.widgets.CellClockWidgetAccessor;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class ClockHandler extends WidgetHandler implements
        CellClockWidgetAccessor.CellClockWidgetAdapter,
        SystemSettingsControl.SettingsPageIntentProvider {
    private static final String H24 = "kk:mm";
    private static final String AMPM = "h:mm";
    private static final String DATE = "MMMM d";
    
    private boolean mIs24H;
    private Calendar mCalendar;
    private String[] mAmPmStrings;
    private int mAmPmIndex;

    public ClockHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_CLOCK);
    }

    @Override
    public void activate(Context context) {
        // Register for Intent broadcasts for the clock and date change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK is sent once a minute, which keeps the minutes current without a timer.
        context.registerReceiver(mIntentReceiver, filter);

        mCalendar = Calendar.getInstance();
        // Refresh time
        updateTime();
        requestViewUpdate();
    }

    @Override
    public void deactivate(Context context) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on activate having run first.
        context.unregisterReceiver(mIntentReceiver);
    }

    @Override
    public void initializeView(CellClockWidgetAccessor accessor) {
        accessor.container.getBackground().setLevel(4);
        // The date is written only when the view is initialized; the time broadcasts do not redraw
        // it.
        accessor.text3.setText(DateFormat.format(DATE, new Date()));
    }

    @Override
    public void onClick(CellClockWidgetAccessor accessor, View v) {
        ClockWidget widget = (ClockWidget)accessor.widget;
        if (widget.action == ClockWidget.ACTION_SETTINGS) {
            SystemSettingsControl.showSettingsPage(activity, this);
        } else {
            ClockWidgetActivity.startAlarmClockActivity(activity);
        }
        onPostSwitched();
    }
    
    @Override
    public void updateView(CellClockWidgetAccessor accessor) {
        if (mIs24H) {
            accessor.text2.setVisibility(View.GONE);
            accessor.text1.setText(DateFormat.format(H24, mCalendar));
        } else {
            accessor.text2.setVisibility(View.VISIBLE);
            // mAmPmStrings and mAmPmIndex are set by updateTime only when the 12-hour format is in
            // use, and this branch is reached only in that case.
            accessor.text2.setText(mAmPmStrings[mAmPmIndex]);
            accessor.text1.setText(DateFormat.format(AMPM, mCalendar));
        }
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                // A new Calendar instance picks up the new default time zone; the old instance
                // would keep the previous zone.
                mCalendar = Calendar.getInstance();
            }

            updateTime();
            requestViewUpdate();
        }
    };

    void updateTime() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The 24-hour preference is read again on each update, so a change to it shows up on the
        // next tick.
        mIs24H = is24HourMode(activity);
        if (!mIs24H) {
            if (mAmPmStrings == null) {
                // The locale's AM/PM strings are loaded once and kept. Calendar.AM_PM gives 0 for
                // AM and 1 for PM, which indexes this array.
                mAmPmStrings = new DateFormatSymbols().getAmPmStrings();
            }
            mAmPmIndex = mCalendar.get(Calendar.AM_PM);
        }
    }

    public static boolean is24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    @Override
    public Intent getNextIntent(int index) {
        Intent next;
        
        // Index 0 gives the first intent to try, index 1 a fallback to the settings app's
        // DateTimeSettings class, and null ends the list.
        switch (index) {
            case 0:
                next =  SystemSettingsControl.createSettingsIntent("DateTimeSettingsActivity");
                break;
            case 1:
                next =  new Intent(Intent.ACTION_MAIN);
                next.setClassName("com.android.settings",
                        "com.android.settings.DateTimeSettings");
                break;
            default:
                next = null;
        }
        return next;
    }

    @Override
    public int getLabelId(WidgetAccessor accessor) {
        return R.string.w_clock;
    }
}

/*
 * Robolectric tests for the clock widget: the time text in 12- and 24-hour form, and what a tap
 * opens for each stored action. The helper places a clock widget, stores the chosen action,
 * launches the screen and returns the widget view. Because the real clock keeps running, time
 * assertions accept either the formatted start time or the current time. A time-changed broadcast
 * makes the view re-read the 12/24 setting.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClockHandlerTest {

    /**
     * The action is written to the widget and stored before launch, because the handler reads the
     * stored row when the screen starts.
     */
    private static View placeAndLaunch(int action) {
        ClockWidget w = (ClockWidget) Harness.placeWidget(21, 0, 1);
        w.action = action;
        Harness.app().getDbm().storeSingleObject(w);
        return Harness.widgetView(Harness.launch(), w.id);
    }

    /** The shown time must be the time at the start or at the end of the step. */
    private static void assertShowsTime(String pattern, long before, TextView time) {
        String shown = time.getText().toString();
        // Two candidates cover a minute rolling over between taking before and reading the text.
        // The shown text is the failure message.
        assertTrue(shown, shown.equals(DateFormat.format(pattern, before).toString())
                || shown.equals(DateFormat.format(pattern, System.currentTimeMillis()).toString()));
    }

    @Test
    public void showsTimeIn12Or24HourForm() {
        // The 12-hour setting is written before launch so the first render uses it.
        Settings.System.putString(Harness.app().getContentResolver(), Settings.System.TIME_12_24, "12");
        long before = System.currentTimeMillis();
        View cell = placeAndLaunch(ClockWidget.ACTION_SETTINGS);
        TextView time = (TextView) cell.findViewById(R.id.text1);
        TextView amPm = (TextView) cell.findViewById(R.id.text2);
        assertShowsTime("h:mm", before, time);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        // The AM/PM label must be one of the locale's own markers, whichever half of the day the
        // test runs in.
        assertTrue(Arrays.asList(new DateFormatSymbols().getAmPmStrings()).contains(amPm.getText().toString()));

        Settings.System.putString(Harness.app().getContentResolver(), Settings.System.TIME_12_24, "24");
        before = System.currentTimeMillis();
        // Changing the setting alone does not redraw. The time-changed broadcast makes the handler
        // re-read the format, and after that the AM/PM label is hidden.
        Harness.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Harness.idle();
        assertShowsTime("kk:mm", before, time);
        assertEquals(View.GONE, amPm.getVisibility());
    }

    @Test
    public void settingsActionOpensDateTimeSettings() throws Exception {
        // Registers the date/time settings activity so the tap resolves, and SettingsPages.next
        // can then report it.
        SettingsPages.add("com.android.settings", "com.android.settings.Settings$DateTimeSettingsActivity");
        View cell = placeAndLaunch(ClockWidget.ACTION_SETTINGS);

        cell.findViewById(R.id.item_container).performClick();
        assertEquals("com.android.settings.Settings$DateTimeSettingsActivity",
                SettingsPages.next((SwitchesActivity) cell.getContext()).getComponent().getClassName());
    }

    @Test
    public void alarmActionOpensClockApp() throws Exception {
        SettingsPages.add("com.android.deskclock", "com.android.deskclock.DeskClock");
        View cell = placeAndLaunch(ClockWidget.ACTION_CLOCK);

        cell.findViewById(R.id.item_container).performClick();
        assertEquals("com.android.deskclock",
                SettingsPages.next((SwitchesActivity) cell.getContext()).getComponent().getPackageName());
    }
}

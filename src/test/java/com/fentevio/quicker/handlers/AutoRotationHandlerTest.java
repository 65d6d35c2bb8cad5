/*
 * Checks the type 3 widget against the accelerometer rotation setting. As a one-span cell, its
 * toggle writes the setting and also follows writes made elsewhere. As a three-span row, it shows
 * On or Off and opens the display settings page from view2.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoRotationHandlerTest {

    private static final String ROTATION = Settings.System.ACCELEROMETER_ROTATION;

    @Test
    public void cellSwitchesAndFollowsTheSetting() {
        ContentResolver resolver = Harness.app().getContentResolver();
        Settings.System.putInt(resolver, ROTATION, 0);
        Widget w = Harness.placeWidget(3, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());

        toggle.performClick();
        // A click writes 1 and updates the toggle straight away, without idle.
        assertEquals(1, Settings.System.getInt(resolver, ROTATION, 0));
        assertTrue(((Checkable) toggle).isChecked());

        // A write made outside the widget reaches the toggle only after idle runs the queued
        // change notification.
        Settings.System.putInt(resolver, ROTATION, 0);
        Harness.idle();
        assertFalse(((Checkable) toggle).isChecked());
    }

    @Test
    public void rowShowsStateAndOpensDisplaySettings() throws Exception {
        SettingsPages.addAction(Settings.ACTION_DISPLAY_SETTINGS);
        Settings.System.putInt(Harness.app().getContentResolver(), ROTATION, 1);
        // A span of 3 places the widget as a row instead of a cell.
        Widget w = Harness.placeWidget(3, 0, 3);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        TextView status = (TextView) row.findViewById(R.id.text1);
        assertEquals("On", status.getText().toString());

        row.findViewById(R.id.toggle1).performClick();
        // The status text follows the click at once.
        assertEquals("Off", status.getText().toString());

        row.findViewById(R.id.view2).performClick();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, SettingsPages.next(activity).getAction());
    }
}

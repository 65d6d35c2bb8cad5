/*
 * Robolectric tests for the 4G widget when no 4G service is available. The cell's tap falls back
 * to the wireless settings page. The row turns to an unknown, disabled state once the
 * enabled-changed broadcast arrives and the handler finds no service to ask.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
public class FourGHandlerTest {

    /**
     * Action name of the broadcast the handler listens for. It is sent with no extras here.
     */
    private static final String WIMAX_CHANGED = "com.htc.net.wimax.WIMAX_ENABLED_CHANGED";

    @Test
    public void cellWithoutServiceOpensSettingsPage() throws Exception {
        SettingsPages.addAction(Settings.ACTION_WIRELESS_SETTINGS);
        Widget w = Harness.placeWidget(19, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());
        assertTrue(toggle.isEnabled());

        // With no service to switch, a tap opens the wireless settings page instead.
        toggle.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, SettingsPages.next(activity).getAction());
    }

    @Test
    public void rowWithoutServiceTurnsUnknownOnBroadcast() {
        Widget w = Harness.placeWidget(19, 0, 3);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        TextView status = (TextView) row.findViewById(R.id.text1);
        assertEquals("Off", status.getText().toString());

        // Before any broadcast the row shows "Off". The bare broadcast makes the handler re-check,
        // and finding no service it shows "Unknown" and disables the toggle.
        Harness.app().sendBroadcast(new Intent(WIMAX_CHANGED));
        Harness.idle();
        assertEquals("Unknown", status.getText().toString());
        assertFalse(row.findViewById(R.id.toggle1).isEnabled());
    }
}

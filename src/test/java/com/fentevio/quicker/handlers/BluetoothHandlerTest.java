/*
 * Robolectric tests for the Bluetooth widget as a toggle cell and as a status row. The default
 * adapter is shadowed and forced off before each test. The helper sends adapter state-change
 * broadcasts, with or without the state extra, so the view can be checked to follow broadcasts
 * rather than its own clicks. The row test also checks that the row opens the Bluetooth settings
 * page.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHandlerTest {

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Starts every test with the adapter off, so the first tap is an enable and the initial
        // views read unchecked and "Off".
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
    }

    /**
     * A null state sends the broadcast with no EXTRA_STATE at all, which stands for a malformed
     * broadcast.
     */
    private static void sendState(Integer state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (state != null) {
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        }
        Harness.app().sendBroadcast(intent);
        Harness.idle();
    }

    @Test
    public void cellSwitchesAdapterAndFollowsBroadcast() {
        Widget w = Harness.placeWidget(4, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());
        assertTrue(toggle.isEnabled());

        // The tap changes the shadow adapter directly. The toggle's checked state is only asserted
        // after the state broadcast below.
        toggle.performClick();
        assertTrue(adapter.isEnabled());

        // The toggle becomes checked only once the STATE_ON broadcast is delivered, and it stays
        // enabled.
        sendState(BluetoothAdapter.STATE_ON);
        assertTrue(((Checkable) toggle).isChecked());
        assertTrue(toggle.isEnabled());
    }

    @Test
    public void rowShowsStateKeepsItOnBadBroadcastAndOpensSettings() throws Exception {
        SettingsPages.addAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        Widget w = Harness.placeWidget(4, 0, 3);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        TextView status = (TextView) row.findViewById(R.id.text1);
        assertEquals("Off", status.getText().toString());

        sendState(BluetoothAdapter.STATE_ON);
        assertEquals("On", status.getText().toString());
        // A broadcast missing the state extra must leave the last shown status in place instead of
        // resetting it.
        sendState(null);
        assertEquals("On", status.getText().toString());

        row.findViewById(R.id.view2).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, SettingsPages.next(activity).getAction());
    }
}

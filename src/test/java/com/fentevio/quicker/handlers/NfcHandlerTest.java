/*
 * Robolectric test of the NFC toggle when the device has no NFC hardware. It starts unchecked and
 * disabled, follows an adapter-state broadcast to checked and enabled, and a tap opens the
 * wireless settings page.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcHandlerTest {

    @Test
    public void withoutAdapterShowsDisabledFollowsBroadcastAndOpensSettings() throws Exception {
        // With no hardware the handler has no adapter, so its only state source is the broadcast
        // sent below.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        SettingsPages.addAction(Settings.ACTION_WIRELESS_SETTINGS);
        Widget w = Harness.placeWidget(24, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());
        assertFalse(toggle.isEnabled());

        // The handler's own action and extra constants are used, so the broadcast matches what it
        // registered for.
        Harness.app().sendBroadcast(new Intent(NfcHandler.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcHandler.EXTRA_ADAPTER_STATE, NfcHandler.STATE_ON));
        Harness.idle();
        assertTrue(((Checkable) toggle).isChecked());
        assertTrue(toggle.isEnabled());

        // With no adapter to switch, the tap opens wireless settings even though the toggle shows
        // on.
        toggle.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, SettingsPages.next(activity).getAction());
    }
}

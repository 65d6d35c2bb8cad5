/*
 * Checks the Wi-Fi hotspot widget. Its toggle's checked state follows WirelessControl's
 * access-point broadcast. With the app flag set by putFlag, a click opens the tether settings
 * activity and leaves Wi-Fi as it was.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Checkable;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.controls.WirelessControl;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WiFiHotspotHandlerTest {

    @Test
    public void followsBroadcastAndFallsBackToTetherSettingsWhenPlatformRefuses() throws Exception {
        WifiManager wifi = (WifiManager) Harness.app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on so the last assertion can show the click did not turn it off.
        wifi.setWifiEnabled(true);
        SettingsPages.add("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity");
        Harness.app().putFlag("flags", 32, true);
        Widget w = Harness.placeWidget(15, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());

        // AP state 13 in the broadcast makes the toggle checked once the looper has idled.
        Harness.app().sendBroadcast(new Intent(WirelessControl.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WirelessControl.EXTRA_WIFI_AP_STATE, 13));
        Harness.idle();
        assertTrue(((Checkable) toggle).isChecked());

        // The click starts the tether settings component registered above.
        toggle.performClick();
        assertEquals("com.android.settings.Settings$TetherSettingsActivity",
                SettingsPages.next(activity).getComponent().getClassName());
        assertTrue(wifi.isWifiEnabled());
    }
}

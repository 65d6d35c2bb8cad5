/*
 * Tests the Wi-Fi widget through WifiManager and the broadcasts it follows. The cell toggle turns
 * Wi-Fi on, but its checked state follows WIFI_STATE_CHANGED_ACTION. The row's status text follows
 * the network-state broadcast and the SSID from the connection info, and its settings view opens
 * one page even when several resolve. send delivers a broadcast and idles the looper so receivers
 * have run before the assertions.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WiFiHandlerTest {

    private static WifiManager wifi() {
        return (WifiManager) Harness.app().getSystemService(Context.WIFI_SERVICE);
    }

    private static void send(Intent intent) {
        Harness.app().sendBroadcast(intent);
        Harness.idle();
    }

    @Test
    public void cellSwitchesWifiAndFollowsBroadcast() {
        // Wi-Fi is off before launch, so the toggle starts unchecked and is enabled.
        wifi().setWifiEnabled(false);
        Widget w = Harness.placeWidget(8, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());
        assertTrue(toggle.isEnabled());

        toggle.performClick();
        // Right after the click only the manager is checked; the toggle becomes checked only after
        // the broadcast below.
        assertTrue(wifi().isWifiEnabled());

        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(((Checkable) toggle).isChecked());
    }

    @Test
    public void rowShowsConnectedNetworkAndOpensFirstResolvingPage() throws Exception {
        wifi().setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID set here is the name shown once a connected network is reported.
        shadowOf(info).setSSID("Home");
        shadowOf(wifi()).setConnectionInfo(info);
        // Both the explicit WifiSettings component and the ACTION_WIFI_SETTINGS action resolve, so
        // the one started intent shows which is tried first.
        SettingsPages.add("com.android.settings", "com.android.settings.wifi.WifiSettings");
        SettingsPages.addAction(Settings.ACTION_WIFI_SETTINGS);
        Widget w = Harness.placeWidget(8, 0, 3);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        TextView status = (TextView) row.findViewById(R.id.text1);
        // With Wi-Fi enabled but no network broadcast yet, the status reads On.
        assertEquals("On", status.getText().toString());

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The SSID from the connection info is shown inside quotes.
        assertEquals("Connected to \"Home\"", status.getText().toString());

        row.findViewById(R.id.view2).performClick();
        assertEquals("com.android.settings.wifi.WifiSettings",
                SettingsPages.next(activity).getComponent().getClassName());
        // No second page is started, even though the action page would also resolve.
        assertNull(SettingsPages.next(activity));
    }
}

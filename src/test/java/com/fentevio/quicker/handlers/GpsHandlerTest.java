/*
 * Robolectric test of the GPS toggle's two paths. Without the stored flag a tap opens location
 * settings and leaves the provider untouched. With the flag set a tap switches the GPS provider
 * itself. The test ends by writing the secure provider list and idling, to check that the toggle
 * follows that setting.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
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

@RunWith(RobolectricTestRunner.class)
public class GpsHandlerTest {

    @Test
    public void opensLocationSettingsUnlessDirectSwitchIsAllowed() throws Exception {
        ContentResolver resolver = Harness.app().getContentResolver();
        // Location off at start, so the toggle opens unchecked.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        SettingsPages.addAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        LocationManager lm = (LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE);
        Widget w = Harness.placeWidget(6, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());

        // By default the tap only opens the location source settings page, and GPS stays disabled.
        toggle.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, SettingsPages.next(activity).getAction());
        assertFalse(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));

        // Setting this stored flag makes the next tap enable the GPS provider directly, with no
        // settings page started.
        Harness.app().putFlag("flags", 32, true);
        toggle.performClick();
        assertTrue(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        assertNull(SettingsPages.next(activity));

        // The toggle is updated from the secure setting, not from the click, so the provider list
        // is written and the looper drained before checking it.
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        Harness.idle();
        assertTrue(((Checkable) toggle).isChecked());
    }
}

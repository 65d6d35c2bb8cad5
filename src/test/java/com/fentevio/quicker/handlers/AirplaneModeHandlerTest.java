/*
 * Checks both paths of the type 10 widget's toggle. Without bit 32 in flags, a click only leads to
 * the airplane mode settings page and leaves the setting at 0. With the bit set, a click writes
 * the setting and checks the toggle.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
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
public class AirplaneModeHandlerTest {

    @Test
    public void opensSettingsPageUnlessDirectSwitchIsAllowed() throws Exception {
        ContentResolver resolver = Harness.app().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        // Registers the settings action so the first click has a page to open.
        SettingsPages.addAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        Widget w = Harness.placeWidget(10, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);

        toggle.performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, SettingsPages.next(activity).getAction());
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));

        // Sets bit 32 of flags, after which the same toggle changes the setting itself.
        Harness.app().putFlag("flags", 32, true);
        toggle.performClick();
        // The write happens in queued work, so the setting is read only after idle.
        Harness.idle();
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));
        assertTrue(((Checkable) toggle).isChecked());
        assertNull(SettingsPages.next(activity));
    }
}

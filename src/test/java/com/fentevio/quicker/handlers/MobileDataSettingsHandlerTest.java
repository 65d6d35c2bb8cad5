/*
 * Robolectric tests for the mobile-data widget. The toggle follows the global mobile_data setting
 * through a change observer. A tap ends on a settings screen: the phone settings page, or first a
 * manufacturer data manager when the build's manufacturer matches and that activity is registered.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MobileDataSettingsHandlerTest {

    @Test
    public void followsSettingAndFallsBackToSettingsPageWhenPlatformRefuses() throws Exception {
        ContentResolver resolver = Harness.app().getContentResolver();
        // Value 1 means data is on, so the toggle opens checked.
        Settings.Global.putInt(resolver, "mobile_data", 1);
        SettingsPages.add("com.android.phone", "com.android.phone.Settings");
        Harness.app().putFlag("flags", 32, true);
        Widget w = Harness.placeWidget(7, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertTrue(((Checkable) toggle).isChecked());

        // The toggle follows the setting change once the looper runs.
        Settings.Global.putInt(resolver, "mobile_data", 0);
        Harness.idle();
        assertFalse(((Checkable) toggle).isChecked());

        // Even with the stored flag set, the tap here ends on the phone settings page rather than
        // switching data itself.
        toggle.performClick();
        assertEquals("com.android.phone.Settings",
                SettingsPages.next(activity).getComponent().getClassName());
    }

    @Test
    public void motorolaOpensItsDataManagerFirst() throws Exception {
        // With this manufacturer set and both screens registered, the tap opens the manufacturer's
        // data manager rather than the phone settings.
        ShadowBuild.setManufacturer("motorola");
        String manager = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
        SettingsPages.add("com.motorola.blur.datamanager.app", manager);
        SettingsPages.add("com.android.phone", "com.android.phone.Settings");
        Widget w = Harness.placeWidget(7, 0, 1);
        SwitchesActivity activity = Harness.launch();
        Harness.widgetView(activity, w.id).findViewById(R.id.toggle1).performClick();
        assertEquals(manager, SettingsPages.next(activity).getComponent().getClassName());
    }
}

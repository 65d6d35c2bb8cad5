/*
 * Robolectric test that the call-settings widget opens the phone screen chosen in its stored
 * action, and that nothing breaks when that screen is not installed.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsHandlerTest {

    @Test
    public void opensChosenPhoneScreenAndSurvivesItsAbsence() throws Exception {
        // With activity checking on, starting an unresolvable activity throws, so the first tap
        // proves the handler copes with the missing screen.
        shadowOf(Harness.app()).checkActivities(true);
        CallSettingsWidget w = (CallSettingsWidget) Harness.placeWidget(22, 0, 1);
        // The action is changed on the placed object and stored again, so the launched screen
        // reads the forwarding choice from the database.
        w.action = CallSettingsWidget.ACTION_CALL_FORWARDING;
        Harness.app().getDbm().storeSingleObject(w);
        SwitchesActivity activity = Harness.launch();
        View container = Harness.widgetView(activity, w.id).findViewById(R.id.item_container);

        container.performClick();
        // No activity started and no exception escaped the click.
        assertNull(SettingsPages.next(activity));

        // Once the component resolves, the same tap opens it.
        SettingsPages.add(CallSettingsHandler.CALL_PACKAGE, CallSettingsHandler.CALL_FORWARDING_NAME);
        container.performClick();
        assertEquals(CallSettingsHandler.CALL_FORWARDING_NAME,
                SettingsPages.next(activity).getComponent().getClassName());
    }
}

/*
 * Robolectric tests for the auto-sync widget, in both the toggle cell and the settings row. The
 * nested shadow replaces the platform's sync-listener registration and captures the callback, so a
 * test can change the master sync flag and then fire the listener by hand. Each test places the
 * widget, launches the switches screen, and checks the view against ContentResolver's master sync
 * setting.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoSyncHandlerTest.ShadowSyncListener.class)
public class AutoSyncHandlerTest {

    /** Keeps the one sync status listener the platform would call back. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncListener extends ShadowContentResolver {
        /**
         * Static slot holding the captured callback. A second registration overwrites it, and
         * unregistering nulls it, so it is non-null only while some listener is registered.
         */
        static SyncStatusObserver sListener;

        /**
         * Returns the callback itself as the handle, so a later removeStatusChangeListener call
         * gets back what it registered.
         */
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            sListener = callback;
            return callback;
        }

        /**
         * Clears the slot no matter which handle is passed, since only one listener is ever kept.
         */
        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
            sListener = null;
        }
    }

    @Test
    public void cellSwitchesAndFollowsTheListener() {
        // Sync starts off so the cell opens unchecked, and the click below must turn it on.
        ContentResolver.setMasterSyncAutomatically(false);
        Widget w = Harness.placeWidget(17, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View toggle = Harness.widgetView(activity, w.id).findViewById(R.id.toggle1);
        assertFalse(((Checkable) toggle).isChecked());

        toggle.performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(((Checkable) toggle).isChecked());

        // Turning sync off directly does not notify anyone, so the toggle stays checked until the
        // captured listener is called on the next line.
        ContentResolver.setMasterSyncAutomatically(false);
        // Fires the settings-type change the handler would get from the platform. This relies on
        // the handler having registered while the activity is running.
        ShadowSyncListener.sListener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        // Runs queued main-looper work so any update the listener posted reaches the toggle before
        // the assertion.
        Harness.idle();
        assertFalse(((Checkable) toggle).isChecked());
    }

    @Test
    public void rowShowsStateAndOpensSyncSettings() throws Exception {
        SettingsPages.addAction(Settings.ACTION_SYNC_SETTINGS);
        ContentResolver.setMasterSyncAutomatically(true);
        Widget w = Harness.placeWidget(17, 0, 3);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        assertEquals("On", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        row.findViewById(R.id.view2).performClick();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, SettingsPages.next(activity).getAction());
    }
}

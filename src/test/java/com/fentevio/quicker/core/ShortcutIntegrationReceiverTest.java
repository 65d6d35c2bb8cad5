/*
 * Exercises the shortcut modes stored under "shortcut". Each launch applies the current mode, and
 * the tests read the outcome from the posted notifications and from the services the app started
 * or stopped. The hidden and visible icon modes post one ongoing notification that opens
 * SwitchesActivity and stop the battery service. No shortcut removes the notification. A boot
 * broadcast brings back the battery mode without any notification.
 */
package com.fentevio.quicker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutIntegrationReceiverTest {

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) Harness.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static void assertBatteryService(Intent intent) {
        assertEquals(BatteryService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void noShortcutCancelsNotificationAndStopsBatteryService() {
        Harness.app().putInt("shortcut", ShortcutIntegrationReceiver.HIDDEN_ICON);
        Harness.launch();
        // The hidden icon mode leaves exactly one notification, so the empty list afterwards
        // proves it was cancelled.
        assertEquals(1, notifications().size());

        Harness.app().putInt("shortcut", ShortcutIntegrationReceiver.NO_SHORTCUT);
        Harness.launch();
        assertTrue(notifications().isEmpty());
        assertBatteryService(shadowOf(Harness.app()).getNextStoppedService());
    }

    @Test
    public void hiddenAndVisibleIconsPostOngoingLaunchNotification() {
        int[] modes = { ShortcutIntegrationReceiver.HIDDEN_ICON,
                ShortcutIntegrationReceiver.VISIBLE_ICON };
        // Paired by index with modes: hidden posts at minimum priority, visible at high.
        int[] priorities = { Notification.PRIORITY_MIN, Notification.PRIORITY_HIGH };
        for (int m = 0; m < modes.length; m++) {
            Harness.app().putInt("shortcut", modes[m]);
            Harness.launch();

            List<Notification> all = notifications();
            assertEquals(1, all.size());
            Notification n = all.get(0);
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            assertEquals(priorities[m], n.priority);
            assertEquals(R.drawable.ic_status_logo, n.getSmallIcon().getResId());
            assertEquals(Harness.app().getString(R.string.app_name),
                    n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(Harness.app().getString(R.string.tap_to_launch),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The pending intent's saved intent names the activity that a tap opens.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SwitchesActivity.class.getName(), open.getComponent().getClassName());
            // Each launch into an icon mode stops BatteryService, so one stop is queued per pass.
            assertBatteryService(shadowOf(Harness.app()).getNextStoppedService());
        }
    }

    @Test
    public void bootRestoresSavedModeFromDatabase() {
        Harness.app().putInt("shortcut", ShortcutIntegrationReceiver.BATTERY_ICON);
        // Runs queued worker jobs so the stored mode is in place before the boot broadcast is
        // handled.
        Harness.idle();

        Harness.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Harness.idle();
        assertBatteryService(shadowOf(Harness.app()).getNextStartedService());
        // Battery mode starts the service on boot and posts no launch notification.
        assertTrue(notifications().isEmpty());
    }
}

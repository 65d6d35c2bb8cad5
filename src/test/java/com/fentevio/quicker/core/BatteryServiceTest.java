/*
 * Follows the battery shortcut mode. A launch in that mode starts BatteryService, which goes to
 * the foreground with a placeholder icon and then swaps in an icon for each reported level. Levels
 * arrive as sticky battery broadcasts and screen state as screen on/off broadcasts. Each broadcast
 * is followed by Harness.idle, so receivers and worker jobs have run before the notification is
 * read. The second test checks the level-to-icon mapping, including the ends of the range.
 */
package com.fentevio.quicker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.utils.Utils40;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private static void sendBattery(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level the percentage directly.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        Harness.app().sendStickyBroadcast(battery);
        Harness.idle();
    }

    private static int shownIcon() {
        NotificationManager nm = (NotificationManager) Harness.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under the battery notification id. This fails with a null
        // pointer if none was posted.
        Notification n = shadowOf(nm).getNotification(R.id.battery_notification);
        return n.getSmallIcon().getResId();
    }

    private static void sendScreen(String action) {
        Harness.app().sendBroadcast(new Intent(action));
        Harness.idle();
    }

    @Test
    public void batteryModeShowsLevelIconWhileScreenOn() {
        Harness.app().putInt("shortcut", ShortcutIntegrationReceiver.BATTERY_ICON);
        Harness.launch();
        Intent started = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());

        // The launch only records the start request, so the service is built here from that intent
        // and driven through create and one start command.
        BatteryService service = Robolectric.buildService(BatteryService.class, started)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(R.id.battery_notification, shadow.getLastForegroundNotificationId());
        assertEquals(R.drawable.ic_bat_xx, shadow.getLastForegroundNotification().getSmallIcon().getResId());
        assertFalse(shadow.isForegroundStopped());

        sendBattery(57);
        assertEquals(R.drawable.battery_57, shownIcon());
        sendBattery(100);
        assertEquals(R.drawable.battery__00, shownIcon());

        // While the screen is off, a new level leaves the icon at its last value. Turning the
        // screen on shows the level that arrived in the meantime, 30.
        sendScreen(Intent.ACTION_SCREEN_OFF);
        sendBattery(30);
        assertEquals(R.drawable.battery__00, shownIcon());
        sendScreen(Intent.ACTION_SCREEN_ON);
        assertEquals(R.drawable.battery_30, shownIcon());

        // Switching to no shortcut and launching again must stop the service.
        Harness.app().putInt("shortcut", ShortcutIntegrationReceiver.NO_SHORTCUT);
        Harness.launch();
        Intent stopped = shadowOf(Harness.app()).getNextStoppedService();
        assertEquals(BatteryService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void batteryIconIdCoversLevelsAndFallsBackOutOfRange() {
        assertEquals(R.drawable.battery_00, Utils40.getBatteryIconId(0));
        assertEquals(R.drawable.battery_57, Utils40.getBatteryIconId(57));
        assertEquals(R.drawable.battery_99, Utils40.getBatteryIconId(99));
        // 100 has its own icon, while 101 and -1 fall back to the level-0 icon.
        assertEquals(R.drawable.battery__00, Utils40.getBatteryIconId(100));
        assertEquals(R.drawable.battery_00, Utils40.getBatteryIconId(101));
        assertEquals(R.drawable.battery_00, Utils40.getBatteryIconId(-1));
    }
}

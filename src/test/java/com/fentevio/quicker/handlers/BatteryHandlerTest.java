/*
 * Robolectric test for the battery cell, which is driven only by battery-changed broadcasts. The
 * helper builds a broadcast carrying level, scale and plug state, sends it through the application
 * and drains the looper. The test then checks the percentage text, the chosen icon and the
 * drawable level.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryHandlerTest {

    /**
     * Sends a sticky-style battery broadcast and idles, so the receiver has already run and
     * redrawn the cell when this returns.
     */
    private static void batteryChanged(int level, int scale, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        Harness.app().sendBroadcast(intent);
        Harness.idle();
    }

    @Test
    public void cellShowsLevelAndChargingFromBatteryBroadcast() {
        Widget w = Harness.placeWidget(13, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);
        TextView text = (TextView) cell.findViewById(R.id.text1);
        ImageView image = (ImageView) cell.findViewById(R.id.image);

        // The level is scaled before display: 45 out of a scale of 50 is 45*100/50 = 90, so the
        // text reads 90% and the drawable level is 90. Plugged in below full shows the charging
        // icon.
        batteryChanged(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("90%", text.getText().toString());
        assertEquals(R.drawable.ic_battery_charging, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(90, image.getDrawable().getLevel());

        // At 100 of 100 the plain battery icon is shown even though AC is still plugged, so full
        // charge overrides the charging icon.
        batteryChanged(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("100%", text.getText().toString());
        assertEquals(R.drawable.ic_battery, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

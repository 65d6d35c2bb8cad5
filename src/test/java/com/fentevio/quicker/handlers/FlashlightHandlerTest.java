/*
 * Robolectric test that the flashlight widget picks its icon and its target activity from the
 * stored flashlight type. Two widgets of the same kind are placed on one screen, one set to the
 * screen type and one to the LED type. Each is stored before launch, then each cell's icon is
 * checked and each cell is tapped to see which activity starts.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.ui.LedFlashlightActivity;
import com.fentevio.quicker.ui.ScreenFlashlightActivity;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashlightHandlerTest {

    /**
     * Taps the cell and returns the class of the activity started. getNextStartedActivity removes
     * the intent it returns, so consecutive taps each read their own start.
     */
    private static String tap(SwitchesActivity activity, View cell) {
        cell.findViewById(R.id.item_container).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void screenTypeOpensScreenLightAndLedTypeLedLight() {
        FlashlightWidget screen = (FlashlightWidget) Harness.placeWidget(14, 0, 1);
        screen.flashlightType = FlashlightWidget.TYPE_SCREEN;
        Harness.app().getDbm().storeSingleObject(screen);
        // The second widget is created directly with the manager on the first one's screen, so
        // both appear in the same launched activity.
        FlashlightWidget led = (FlashlightWidget) WidgetsManager.getInstance()
                .createWidget(14, 1, 1, screen.screenId);
        led.flashlightType = FlashlightWidget.TYPE_LED;
        // Stored after the type is set. Launch reads the widget from the database, so an unstored
        // change would not take effect.
        Harness.app().getDbm().storeSingleObject(led);
        SwitchesActivity activity = Harness.launch();

        View screenCell = Harness.widgetView(activity, screen.id);
        View ledCell = Harness.widgetView(activity, led.id);
        assertEquals(R.drawable.ic_flashlight_scr, shadowOf(((ImageView) screenCell.findViewById(R.id.icon1))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_flashlight_led, shadowOf(((ImageView) ledCell.findViewById(R.id.icon1))
                .getDrawable()).getCreatedFromResId());
        assertEquals(ScreenFlashlightActivity.class.getName(), tap(activity, screenCell));
        assertEquals(LedFlashlightActivity.class.getName(), tap(activity, ledCell));
    }
}

/*
 * Checks that a flashlight widget set to the screen type starts ScreenFlashlightActivity when its
 * cell is clicked. The activity fills its content with a white view and asks the window for full
 * brightness and to keep the screen on. A tap on that view finishes it.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.handlers.FlashlightWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenFlashlightActivityTest {

    @Test
    public void screenCellShowsWhiteLightUntilTapped() {
        FlashlightWidget w = (FlashlightWidget) Harness.placeWidget(WidgetsManager.TYPE_FLASHLIGHT, 0, 1);
        w.flashlightType = FlashlightWidget.TYPE_SCREEN;
        Harness.app().getDbm().storeSingleObject(w);
        SwitchesActivity switches = Harness.launch();
        Harness.widgetView(switches, w.id).findViewById(R.id.item_container).performClick();
        ScreenFlashlightActivity activity = Robolectric.buildActivity(ScreenFlashlightActivity.class,
                shadowOf(switches).getNextStartedActivity()).setup().get();

        // The light is the first child of the content frame; its background must be a plain
        // ColorDrawable for the cast and the white check to hold.
        View light = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());
        // A screenBrightness of 1 is the window's maximum, and FLAG_KEEP_SCREEN_ON stops the
        // display timing out while the light shows.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(1f, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        light.performClick();
        assertTrue(activity.isFinishing());
    }
}

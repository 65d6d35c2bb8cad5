package com.fentevio.quicker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetHandlerTest {

    @Test
    public void switchClosesPanelAndVibratesWhenFlagsAreSet() {
        Widget w = Harness.placeWidget(WidgetsManager.TYPE_SCREENTIMEOUT, 0, 3);
        Harness.app().putFlag("flags", 8, true);
        Harness.app().putFlag("flags", 16, true);
        SwitchesActivity activity = Harness.launch();

        Harness.widgetView(activity, w.id).findViewById(R.id.toggle1).performClick();
        assertEquals(HapticFeedbackConstants.LONG_PRESS,
                shadowOf((View) activity.findViewById(R.id.container)).lastHapticFeedbackPerformed());
        assertFalse(activity.isFinishing());
        Harness.idle();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks how ScreenDimmerActivity's static calls control the dimming layer. setDimmed and
 * toggleDimmed start the layer activity or close the one showing, and they set sDimmTarget to
 * match. The layer's window alpha comes from the stored dimmer level. The last pair of calls shows
 * that turning dimming off before the layer has been created still makes that layer finish when it
 * starts.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.prefs.ScreenDimmerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenDimmerActivityTest {

    /**
     * Builds and sets up the activity that the application was last asked to start, which is how
     * each layer is created here.
     */
    private static ActivityController<ScreenDimmerActivity> started() {
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        return Robolectric.buildActivity(ScreenDimmerActivity.class, intent).setup();
    }

    @Test
    public void dimmingShowsLayerAndUndoingClosesIt() {
        // Static state is reset first, so a target or instance left by an earlier test cannot
        // change which layer is open or finished.
        ScreenDimmerActivity.sDimmTarget = false;
        ReflectionHelpers.setStaticField(ScreenDimmerActivity.class, "sInstance", null);
        Quicker app = Harness.app();
        // A stored level of 80 with the dimmer bit set; the layer's alpha is that level over 255,
        // so 80 / 255 ≈ 0.314.
        app.putInt(Constants.PROP_SCREEN_DIMMER, ScreenDimmerPreference.MASK_DIMMER | 80);
        Harness.idle();

        ScreenDimmerActivity.setDimmed(true, app);
        ActivityController<ScreenDimmerActivity> layer = started();
        assertTrue(ScreenDimmerActivity.sDimmTarget);
        assertEquals(80 / 255f, layer.get().getWindow().getAttributes().alpha, 0f);
        ScreenDimmerActivity.setDimmed(false, app);
        assertTrue(layer.get().isFinishing());
        layer.destroy();

        ScreenDimmerActivity.toggleDimmed(app);
        layer = started();
        ScreenDimmerActivity.toggleDimmed(app);
        assertTrue(layer.get().isFinishing());
        assertFalse(ScreenDimmerActivity.sDimmTarget);
        layer.destroy();

        // The layer is only built after both calls, so it must see that the target is already off
        // and finish at once.
        ScreenDimmerActivity.setDimmed(true, app);
        ScreenDimmerActivity.setDimmed(false, app);
        assertTrue(started().get().isFinishing());
    }
}

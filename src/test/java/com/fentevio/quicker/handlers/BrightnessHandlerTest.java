/*
 * Robolectric tests for the brightness widget: the cell's icon and its dialog, the row's preset
 * buttons and slider, and the screen-dimmer shortcut. Brightness mode and level are written to
 * Settings.System, then read back after each click to check what the handler wrote. Two static
 * flags, ScreenDimmerActivity.sDimmTarget and Quicker.QPREF_USE_DIMMER, are shared process-wide,
 * so they are reset in setUp or in a finally block to keep tests independent.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.ScreenDimmerActivity;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrightnessHandlerTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = Harness.app().getContentResolver();
        // The dimmer flag is static and outlives a test, so it is cleared before each one.
        ScreenDimmerActivity.sDimmTarget = false;
    }

    private void setSystem(int mode, int value) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Returns the resource id the ImageView's drawable was inflated from, so icons are compared by
     * resource rather than by pixels.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cellShowsLevelAndItsDialogSwitchesToAuto() throws Exception {
        Widget w = Harness.placeWidget(1, 0, 1);
        // Mode 0 is manual and 1 is automatic (the platform's SCREEN_BRIGHTNESS_MODE constants).
        // Manual at 255 makes the icon the high one.
        setSystem(0, 255);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);
        assertEquals(R.drawable.ic_brightness_high, icon(cell, R.id.icon1));

        cell.findViewById(R.id.item_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's slider maps level 255 to position 20.
        assertEquals(20, ((SeekBar) dialog.findViewById(R.id.slider1)).getProgress());
        dialog.findViewById(R.id.button2).performClick();

        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // After the auto button the dialog is no longer held by the activity, and the cell icon
        // switches to auto.
        assertNull(shadowOf(activity).getDialogById(1));
        assertEquals(R.drawable.ic_brightness_auto, icon(cell, R.id.icon1));
    }

    @Test
    public void rowButtonsAndSliderWriteLevelAndMode() throws Exception {
        Widget w = Harness.placeWidget(1, 0, 3);
        setSystem(1, 100);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        SeekBar slider = (SeekBar) row.findViewById(R.id.slider1);

        // This button forces manual mode at level 255 and moves the slider to 20, even though the
        // widget started in auto mode at 100.
        row.findViewById(R.id.button3).performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(20, slider.getProgress());

        // Only onStopTrackingTouch writes the level, so setProgress alone changes nothing until
        // the listener is called by hand. Position 10 is expected to write 143.
        slider.setProgress(10);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(143, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

        row.findViewById(R.id.button2).performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void lowAtLevelZeroTogglesDimmerWhenEnabled() throws Exception {
        Widget w = Harness.placeWidget(1, 0, 3);
        setSystem(0, 30);
        SwitchesActivity activity = Harness.launch();
        // Set after launch, because the flag is read when button1 is clicked.
        Quicker.QPREF_USE_DIMMER = true;
        try {
            View row = Harness.widgetView(activity, w.id);
            View button1 = row.findViewById(R.id.button1);
            button1.performClick();
            assertTrue(ScreenDimmerActivity.sDimmTarget);
            assertEquals(ScreenDimmerActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(R.drawable.ic_brightness_dim, icon(row, R.id.button1));

            // A second tap clears the dimmer target and starts no new activity, so the button
            // toggles the dimmer.
            button1.performClick();
            assertFalse(ScreenDimmerActivity.sDimmTarget);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restored in finally so a failed assertion cannot leave the dimmer enabled for later
            // tests.
            Quicker.QPREF_USE_DIMMER = false;
        }
    }
}

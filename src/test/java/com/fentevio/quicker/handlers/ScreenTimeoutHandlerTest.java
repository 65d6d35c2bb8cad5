/*
 * Tests the screen-timeout widget against Settings.System.SCREEN_OFF_TIMEOUT, in milliseconds,
 * through a cell whose dialog offers fixed choices and a row toggle that flips to -1 and back.
 * timeout reads the live setting. The app's own screen_timeout integer holds the value the row
 * restores after -1.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTimeoutHandlerTest {

    private final ContentResolver resolver = Harness.app().getContentResolver();

    /**
     * Settings.System.getInt without a default throws SettingNotFoundException for an unwritten
     * setting, so both tests write it before reading.
     */
    private int timeout() throws Exception {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
    }

    @Test
    public void cellDialogSetsTheChosenTimeout() throws Exception {
        Widget w = Harness.placeWidget(5, 0, 1);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);
        View container = cell.findViewById(R.id.item_container);
        ImageView icon = (ImageView) cell.findViewById(R.id.icon1);

        container.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The radio button for the current 30000 is checked when the dialog opens.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.button2)).isChecked());
        // Picking another value closes the dialog and writes 300000; the first button is no longer
        // checked afterwards.
        dialog.findViewById(R.id.button5).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300000, timeout());
        assertFalse(((CompoundButton) dialog.findViewById(R.id.button2)).isChecked());

        container.performClick();
        // Picking -1 keeps the last chosen 300000 in screen_timeout and sets the cell icon's alpha
        // to 96.
        dialog.findViewById(R.id.button7).performClick();
        assertEquals(-1, timeout());
        assertEquals(96, icon.getImageAlpha());
        assertEquals(300000, Harness.app().getInt("screen_timeout", 0));
    }

    @Test
    public void rowTogglesBetweenNeverAndLastChosenTimeout() throws Exception {
        Widget w = Harness.placeWidget(5, 0, 3);
        // The remembered 60000 differs from the live 120000, so the value restored later shows
        // which one is used.
        Harness.app().putInt("screen_timeout", 60000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        View toggle = row.findViewById(R.id.toggle1);
        TextView status = (TextView) row.findViewById(R.id.text1);
        // 120000 ms is shown as 2 minutes.
        assertEquals(activity.getString(R.string.w_screentimeout_mins, 2), status.getText().toString());

        toggle.performClick();
        assertEquals(-1, timeout());
        assertFalse(((Checkable) toggle).isChecked());
        assertEquals(activity.getString(R.string.w_screentimeout_never_tout), status.getText().toString());

        // Restoring uses the remembered 60000, not the 120000 that was in force before the first
        // press, shown as 1 minute.
        toggle.performClick();
        assertEquals(60000, timeout());
        assertEquals(activity.getString(R.string.w_screentimeout_min, 1), status.getText().toString());
    }
}

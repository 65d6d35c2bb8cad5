/*
 * Drives the ringer-mode widget under Robolectric through its visible controls: a row toggle with
 * status text, and a cell whose dialog lists modes. Each test places a widget through Harness and
 * sets an AudioManager mode before launching SwitchesActivity. It then clicks views and checks
 * both the mode AudioManager reports and what the views show. View state is asserted only after
 * ringerChanged, because that helper is the step that delivers the change broadcast to the views.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
public class RingerModeHandlerTest {

    private final AudioManager am =
            (AudioManager) Harness.app().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Sets the mode, sends RINGER_MODE_CHANGED_ACTION and runs pending main-looper work, so
     * receivers have updated the views before the caller asserts.
     */
    private void ringerChanged(int mode) {
        am.setRingerMode(mode);
        Harness.app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        Harness.idle();
    }

    @Test
    public void rowTogglesSilentAndRestoresRememberedMode() {
        Widget w = Harness.placeWidget(2, 0, 3);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        View toggle = row.findViewById(R.id.toggle1);
        TextView status = (TextView) row.findViewById(R.id.text1);
        // Switching to vibrate after launch makes vibrate the mode in force at the first press,
        // which the second press must bring back instead of the normal mode set before launch.
        ringerChanged(AudioManager.RINGER_MODE_VIBRATE);

        // A press while not silent switches to silent.
        toggle.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        ringerChanged(AudioManager.RINGER_MODE_SILENT);
        assertFalse(((Checkable) toggle).isChecked());
        assertEquals(activity.getString(R.string.w_ringer_silent), status.getText().toString());

        // A press from silent restores the mode held before silencing, here vibrate rather than
        // normal.
        toggle.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        ringerChanged(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(((Checkable) toggle).isChecked());
        assertEquals(activity.getString(R.string.w_ringer_vibro), status.getText().toString());
    }

    @Test
    public void cellDialogListsFourModesAndSetsTheChosenOne() throws Exception {
        Widget w = Harness.placeWidget(2, 0, 1);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);
        ImageView icon = (ImageView) cell.findViewById(R.id.icon1);
        // Started in silent mode, the cell icon must be created from ic_silent.
        assertEquals(R.drawable.ic_silent, shadowOf(icon.getDrawable()).getCreatedFromResId());

        cell.findViewById(R.id.item_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        // In the mode dialog the first entry's icon has alpha 255 and the fourth entry's has 128.
        assertEquals(255, ((ImageView) adapter.getView(0, null, list).findViewById(R.id.icon1)).getImageAlpha());
        assertEquals(128, ((ImageView) adapter.getView(3, null, list).findViewById(R.id.icon1)).getImageAlpha());

        // Choosing the fourth entry closes the dialog, sets normal mode and writes
        // vibrate_when_ringing as 1, so after the broadcast the icon becomes ic_vibro_sound.
        list.performItemClick(adapter.getView(3, null, list), 3, 3);
        assertFalse(dialog.isShowing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "vibrate_when_ringing"));
        ringerChanged(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(R.drawable.ic_vibro_sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

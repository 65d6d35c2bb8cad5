/*
 * Robolectric tests of VolumesActivity, which shows one slider row per stream group and writes
 * slider changes to AudioManager. The first test opens it by clicking a placed volume widget and
 * building it from the intent that click started. The second turns off the shared ring and
 * notification volume and checks the link and unlink buttons.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumesActivityTest {

    @Test
    public void rowsFollowAndSetStreamVolumes() {
        AudioManager am = (AudioManager) Harness.app().getSystemService(Context.AUDIO_SERVICE);
        // Ring and notification start apart, at 5 and 3, so the later check that notification
        // reads 5 shows that opening the activity copied the ringer's level onto it.
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        Widget w = Harness.placeWidget(WidgetsManager.TYPE_VOLUME, 0, 1);
        SwitchesActivity switches = Harness.launch();
        Harness.widgetView(switches, w.id).findViewById(R.id.item_container).performClick();
        Intent intent = shadowOf(switches).getNextStartedActivity();
        VolumesActivity activity = Robolectric.buildActivity(VolumesActivity.class, intent).setup().get();

        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.container);
        // Row 0 holds ringer and notification together and row 1 is media; the third row's stream
        // is not checked.
        assertEquals(3, rows.getChildCount());
        int max = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        assertEquals(activity.getString(R.string.w_volume_ringer_and_notif),
                ((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        // The second text reads current over maximum, so a ring volume of 5 gives "5/" followed by
        // the stream maximum.
        assertEquals("5/" + max, ((TextView) rows.getChildAt(0).findViewById(R.id.text2)).getText().toString());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        SeekBar ring = (SeekBar) rows.getChildAt(0).findViewById(R.id.slider1);
        ring.setProgress(2);
        // No real touch ends here, so onStopTrackingTouch is called by hand; the volume is written
        // at that point, and both linked streams move to 2.
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Music is changed outside the activity, so only this broadcast can bring row 1 up to
        // date; idle lets the receiver run first.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        Harness.idle();
        ViewGroup media = (ViewGroup) rows.getChildAt(1);
        assertEquals(4, ((SeekBar) media.findViewById(R.id.slider1)).getProgress());
        assertEquals("4/" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                ((TextView) media.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void separateNotificationVolumeLinksToTheRinger() {
        // With this setting at 0 the notification stream is separate, so the first row shows its
        // second slider.
        Settings.System.putInt(Harness.app().getContentResolver(), "notifications_use_ring_volume", 0);
        AudioManager am = (AudioManager) Harness.app().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        VolumesActivity activity = Robolectric.buildActivity(VolumesActivity.class).setup().get();
        View pair = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.slider2).getVisibility());

        // button1 stores the flag, hides the second slider and copies the ringer's 5 over the
        // notification's 3.
        pair.findViewById(R.id.button1).performClick();
        assertEquals(true, Harness.app().getFlag(Constants.PROP_FLAGS, Constants.FLAG_VOLUMES_LINKED, false));
        assertEquals(View.GONE, pair.findViewById(R.id.slider2).getVisibility());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        SeekBar ring = (SeekBar) pair.findViewById(R.id.slider1);
        ring.setProgress(2);
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // button2 stores the flag as false and shows the notification slider again.
        pair.findViewById(R.id.button2).performClick();
        assertEquals(false, Harness.app().getFlag(Constants.PROP_FLAGS, Constants.FLAG_VOLUMES_LINKED, false));
        assertEquals(View.VISIBLE, pair.findViewById(R.id.slider2).getVisibility());
    }
}

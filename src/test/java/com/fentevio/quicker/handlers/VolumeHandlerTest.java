/*
 * Checks the volume widget. A row drives every stream selected in the widget's streams mask on a
 * seven-step slider, with two buttons that take those streams to zero and to their maximum. A cell
 * opens VolumesActivity.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.ui.VolumesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeHandlerTest {

    private final AudioManager am =
            (AudioManager) Harness.app().getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void rowSetsTheWidgetsStreamsOnTheSevenStepScale() {
        VolumeWidget w = (VolumeWidget) Harness.placeWidget(9, 0, 3);
        // The mask is stored before launch so the row is built for music and alarm only.
        w.streams = VolumeWidget.STREAM_MUSIC | VolumeWidget.STREAM_ALARM;
        Harness.app().getDbm().storeSingleObject(w);
        // Ring is set to 5 to show at the end that a stream outside the mask is left alone.
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        SeekBar slider = (SeekBar) row.findViewById(R.id.slider1);

        row.findViewById(R.id.button1).performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0, slider.getProgress());

        slider.setProgress(3);
        // The volumes are checked after the listener's onStopTrackingTouch, which the test calls
        // itself since no real touch happens.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Step 3 of 7 gives 6 on music, whose top is 15, and 3 on alarm, whose top is 7: 3 × 15 /
        // 7 is about 6.4.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_ALARM));

        // button3 sets both streams to their tops, 15 and 7, and moves the slider to step 7.
        row.findViewById(R.id.button3).performClick();
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(7, slider.getProgress());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void cellOpensVolumesScreen() {
        long id = Harness.placeWidget(9, 0, 1).id;
        SwitchesActivity activity = Harness.launch();
        Harness.widgetView(activity, id).findViewById(R.id.item_container).performClick();
        assertEquals(VolumesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

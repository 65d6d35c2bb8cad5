/*
 * Checks AudioControl's static helpers. The first test covers how an aliasing bit mask decides
 * which streams are aliased, which can still be controlled on their own and which stream is the
 * master. The second checks that a volume step set through setMasterVolume reads back unchanged
 * from each selected stream.
 */
package com.fentevio.quicker.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.fentevio.quicker.Harness;
import com.fentevio.quicker.handlers.VolumeWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioControlTest {

    @Test
    public void aliasingBitsNameMasterAndControllableStreams() {
        // With mask 2, system is the aliased stream. System loses its own control while
        // notification and alarm keep theirs, and ring is the master.
        int systemAliased = 2;
        assertFalse(AudioControl.isNotificationVolumeAliased(systemAliased));
        assertTrue(AudioControl.isSystemVolumeAliased(systemAliased));
        assertTrue(AudioControl.isStreamControllable(systemAliased, AudioManager.STREAM_NOTIFICATION));
        assertFalse(AudioControl.isStreamControllable(systemAliased, AudioManager.STREAM_SYSTEM));
        assertTrue(AudioControl.isStreamControllable(systemAliased, AudioManager.STREAM_ALARM));
        assertEquals(AudioManager.STREAM_RING, AudioControl.getMasterStreamType(systemAliased));

        // With 4|1 the picture changes: notification is aliased and not controllable, system is
        // controllable, and music becomes the master.
        int musicMasterNotificationAliased = 4 | 1;
        assertTrue(AudioControl.isNotificationVolumeAliased(musicMasterNotificationAliased));
        assertFalse(AudioControl.isSystemVolumeAliased(musicMasterNotificationAliased));
        assertFalse(AudioControl.isStreamControllable(musicMasterNotificationAliased, AudioManager.STREAM_NOTIFICATION));
        assertTrue(AudioControl.isStreamControllable(musicMasterNotificationAliased, AudioManager.STREAM_SYSTEM));
        assertEquals(AudioManager.STREAM_MUSIC, AudioControl.getMasterStreamType(musicMasterNotificationAliased));
    }

    @Test
    public void everyStepSurvivesSetAndReadOnSevenAndFifteenLevelStreams() {
        Context context = Harness.app();
        // One call sets both streams through VolumeWidget's stream bits, while each stream is read
        // back with its AudioManager stream constant.
        int streams = VolumeWidget.STREAM_RING | VolumeWidget.STREAM_MUSIC;
        for (int steps = 0; steps <= 7; steps++) {
            AudioControl.setMasterVolume(context, steps, streams);
            // Every step from 0 to 7 must come back exactly, so any rounding loss in the
            // conversion on either stream fails at that step.
            assertEquals(steps, AudioControl.getVolumeSteps(context, AudioManager.STREAM_RING));
            assertEquals(steps, AudioControl.getVolumeSteps(context, AudioManager.STREAM_MUSIC));
        }
    }
}

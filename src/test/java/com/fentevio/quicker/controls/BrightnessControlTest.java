/*
 * Checks that each of the 21 slider positions survives a round trip through BrightnessControl's
 * set and get.
 */
package com.fentevio.quicker.controls;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentevio.quicker.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessControlTest {

    @Test
    public void everySliderPositionSurvivesSetAndRead() {
        Context context = Harness.app();
        for (int position = 0; position <= 20; position++) {
            BrightnessControl.setBrightnessValue(context, position * 5, null);
            int value = BrightnessControl.getBrightnessValue(context);
            // The values 0, 5, ..., 100 are written, and the read value is mapped back as (value -
            // minimum) * 20 / range. For position 7, the value 35 is written and the mapping must
            // yield 7 despite the integer division.
            assertEquals(position, (value - BrightnessControl.getMinimum()) * 20 / BrightnessControl.getRange());
        }
    }
}

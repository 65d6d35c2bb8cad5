/*
 * Robolectric test for the memory widget on internal and external storage. Shadowed StatFs figures
 * are registered for the data and external directories. Each cell must show its label, the share
 * of available blocks out of all blocks as a percentage, and the available size formatted in
 * bytes. Tapping the internal cell opens the application manager.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryHandlerTest {

    @Test
    public void cellsShowFreeShareAndSizeOfDataAndExternalStorage() {
        MemoryWidget internal = (MemoryWidget) Harness.placeWidget(12, 0, 1);
        MemoryWidget external = (MemoryWidget) WidgetsManager.getInstance()
                .createWidget(12, 1, 1, internal.screenId);
        external.storageType = MemoryWidget.TYPE_EXTERNAL;
        Harness.app().getDbm().storeSingleObject(external);
        // Arguments are total, free and available block counts. The widget uses available (250),
        // not free (300).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1500);
        ComponentName manage = new ComponentName("com.android.settings",
                "com.android.settings.applications.ManageApplications");
        shadowOf(Harness.app().getPackageManager()).addActivityIfNotPresent(manage);
        SwitchesActivity activity = Harness.launch();

        View cell = Harness.widgetView(activity, internal.id);
        assertEquals(activity.getString(R.string.w_memory_phone), Harness.text(cell, R.id.text1));
        // 250 available of 1000 total is 250*100/1000 = 25.
        assertEquals("25", Harness.text(cell, R.id.text3));
        // The size shown is available blocks times the shadow block size, run through the
        // platform's file-size formatter.
        assertEquals(Formatter.formatFileSize(activity, 250L * ShadowStatFs.BLOCK_SIZE), Harness.text(cell, R.id.text2));
        View card = Harness.widgetView(activity, external.id);
        assertEquals(activity.getString(R.string.w_memory_external), Harness.text(card, R.id.text1));
        // External: 1500 of 2000 is 75.
        assertEquals("75", Harness.text(card, R.id.text3));
        assertEquals(Formatter.formatFileSize(activity, 1500L * ShadowStatFs.BLOCK_SIZE), Harness.text(card, R.id.text2));

        cell.findViewById(R.id.item_container).performClick();
        assertEquals(manage, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}

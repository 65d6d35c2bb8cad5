/*
 * A cell of widget type 23 shows the summed cache size of the installed packages and the value
 * "25" for the registered data directory stats. Clicking its item container opens
 * AppCacheCleanerActivity.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.AppCacheCleanerActivity;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppCacheHandlerTest {

    @Test
    public void cellShowsTotalCacheAndOpensCleaner() {
        Widget w = Harness.placeWidget(23, 0, 1);
        // 409600 + 614400 = 1024000 bytes, which is the total the cell must format.
        Harness.installWithCache("com.example.one", 409600);
        Harness.installWithCache("com.example.two", 614400);
        // Stats for the data directory: 1000 blocks, 500 free and 500 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);

        // The expected text comes from the same Formatter call, so it follows the test locale.
        assertEquals(Formatter.formatShortFileSize(activity, 1024000),
                ((TextView) cell.findViewById(R.id.text2)).getText().toString());
        assertEquals("25", ((TextView) cell.findViewById(R.id.text3)).getText().toString());

        cell.findViewById(R.id.item_container).performClick();
        assertEquals(AppCacheCleanerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

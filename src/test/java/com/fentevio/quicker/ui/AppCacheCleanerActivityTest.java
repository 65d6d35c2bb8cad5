/*
 * Tests AppCacheCleanerActivity as reached from a cache cell. It lists packages that hold cache,
 * largest first, and shows their summed size. A row tap opens that app's details page, and a
 * button opens storage settings. When nothing is cached it hides the list and shows a message.
 * openFromCacheCell builds the activity from the intent the cell started and idles, so the listing
 * is complete before any assertion.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppCacheCleanerActivityTest {

    private static AppCacheCleanerActivity openFromCacheCell() {
        Widget w = Harness.placeWidget(WidgetsManager.TYPE_APP_CACHE, 0, 1);
        SwitchesActivity switches = Harness.launch();
        Harness.widgetView(switches, w.id).findViewById(R.id.item_container).performClick();
        AppCacheCleanerActivity activity = Robolectric.buildActivity(AppCacheCleanerActivity.class,
                shadowOf(switches).getNextStartedActivity()).setup().get();
        Harness.idle();
        return activity;
    }

    @Test
    public void listsAppsWithCacheLargestFirstAndOpensThem() {
        Harness.installWithCache("com.example.small", 1000);
        // 3000000000 bytes exceeds Integer.MAX_VALUE, so sizes and their sum must be handled as
        // long; the header shows 1000 + 3000000000 = 3000001000, formatted.
        Harness.installWithCache("com.example.big", 3000000000L);
        AppCacheCleanerActivity activity = openFromCacheCell();

        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.big", Harness.text(list.getAdapter().getView(0, null, list), R.id.text1));
        assertEquals("com.example.small", Harness.text(list.getAdapter().getView(1, null, list), R.id.text1));
        assertEquals(Formatter.formatFileSize(activity, 3000001000L), Harness.text(activity.getWindow().getDecorView(), R.id.text1));

        // Activity checking is still off, so the details intent is recorded without having to
        // resolve; its data is the bare package name.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.big", details.getDataString());
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        // From here an unresolvable intent makes startActivity throw, and a tap on the second row
        // must end in the error toast.
        shadowOf(Harness.app()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.w_cache_details_error), ShadowToast.getTextOfLatestToast());

        // Registering a page for ACTION_MEMORY_CARD_SETTINGS with CATEGORY_DEFAULT lets action1
        // start it.
        ComponentName storage = new ComponentName("com.android.settings", "com.android.settings.StorageSettings");
        ShadowPackageManager pm = shadowOf(Harness.app().getPackageManager());
        pm.addActivityIfNotPresent(storage);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MEMORY_CARD_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(storage, filter);
        activity.findViewById(R.id.action1).performClick();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noCacheShowsNoCacheText() {
        AppCacheCleanerActivity activity = openFromCacheCell();
        // With no package holding cache, the list is gone and text2 carries the no-cache message.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals(activity.getString(R.string.w_cache_nocache), Harness.text(activity.getWindow().getDecorView(), R.id.text2));
    }
}

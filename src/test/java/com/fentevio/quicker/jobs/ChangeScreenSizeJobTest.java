package com.fentevio.quicker.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The growing rule, which the settings screen reaches only in the full version. */
@RunWith(RobolectricTestRunner.class)
public class ChangeScreenSizeJobTest {

    @Test
    public void growingMovesWidgetsPastTheFirstRowOneRowDownOnEveryScreen() {
        Widget kept = Harness.placeWidget(1, 2, 1);
        QuickerDbm dbm = Harness.app().getDbm();
        Widget moved = WidgetsManager.getInstance().createWidget(9, 3, 3, kept.screenId);
        dbm.storeSingleObject(moved);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        Harness.app().getAsyncWorker().executeJob(new ChangeScreenSizeJob(
                prefs.getWorkspace().id, Screen.SIZE_3x4, Screen.SIZE_3x5, prefs));
        Harness.idle();

        assertEquals(2, dbm.widgetGetById(kept.id).location);
        assertEquals(6, dbm.widgetGetById(moved.id).location);
        for (Screen s : dbm.screenGetScreens(prefs.getWorkspace().id)) {
            assertEquals(Screen.SIZE_3x5, s.size);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
    }
}

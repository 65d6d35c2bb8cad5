/*
 * Holds two handler checks. The first checks that settings kept as separate properties in a
 * version-4 database are folded into the flags property on upgrade, and that they then make a
 * switch vibrate and close the activity. The second checks that a handler's accessor list stays
 * consistent when an entry from the middle is removed, added and removed again.
 */
package com.fentevio.quicker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetHandlerTest {

    /** A version-4 database keeps its separate settings as flags; a switch then vibrates and closes. */
    @Test
    public void switchVibratesAndClosesWithSettingsCarriedOverFromVersionFour() {
        Widget w = Harness.placeWidget(WidgetsManager.TYPE_SCREENTIMEOUT, 0, 3);
        // The app's database handle is closed first, so this raw connection edits the file alone
        // and the next open starts fresh.
        Harness.app().shutdownDbm();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                Harness.app().getDatabasePath(QuickerDbm.NAME).getPath(), null, 0);
        db.execSQL("DELETE FROM properties WHERE name = 'flags'");
        for (String name : new String[] {"show_labels", "close_on_switch", "vibrate_on_switch"}) {
            db.execSQL("INSERT INTO properties (name, value) VALUES (?, 'true')", new Object[] {name});
        }
        // Setting version 4 makes the app's next open run its upgrade from that version over these
        // rows.
        db.setVersion(4);
        db.close();

        SwitchesActivity activity = Harness.launch();
        // The three old properties end up as the flags value 26, the old row is gone, and show
        // labels also reaches the static preference.
        assertEquals("26", Harness.app().getDbm().propertyGetByName("flags").value);
        assertNull(Harness.app().getDbm().propertyGetByName("close_on_switch"));
        assertTrue(Quicker.QPREF_SHOW_LABELS);

        Harness.widgetView(activity, w.id).findViewById(R.id.toggle1).performClick();
        assertEquals(HapticFeedbackConstants.LONG_PRESS,
                shadowOf((View) activity.findViewById(R.id.container)).lastHapticFeedbackPerformed());
        // Closing is not immediate: the activity only finishes once the looper work queued by the
        // click has run.
        assertFalse(activity.isFinishing());
        Harness.idle();
        assertTrue(activity.isFinishing());
    }

    /** An accessor taken from the middle of the list and added again can be taken out once more. */
    @Test
    public void accessorRemovedFromTheMiddleCanBeAddedAndRemovedAgain() {
        WidgetHandler handler = WidgetsManager.createWidgetHandler(WidgetsManager.TYPE_SCREENTIMEOUT,
                Harness.launch());
        WidgetAccessor[] accessors = new WidgetAccessor[3];
        for (int i = 0; i < 3; i++) {
            // The widgets get ids 1 to 3 by hand because they are never stored, and the lookups
            // below use these ids.
            Widget w = WidgetsManager.getInstance().createWidget(WidgetsManager.TYPE_SCREENTIMEOUT, i, 1, 0);
            w.id = i + 1;
            accessors[i] = WidgetsManager.createWidgetAccessor(w, false);
            handler.addAccessor(accessors[i]);
        }
        handler.removeAccessor(accessors[1]);
        handler.addAccessor(accessors[1]);
        handler.removeAccessor(accessors[1]);
        // Only the twice-removed accessor is missing, and its neighbours are still the same
        // instances.
        assertNull(handler.getAccessorWithWidget(2));
        assertSame(accessors[0], handler.getAccessorWithWidget(1));
        assertSame(accessors[2], handler.getAccessorWithWidget(3));
    }
}

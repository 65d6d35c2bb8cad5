/*
 * Robolectric tests for the how-to widget, which pages through tips whose position is kept in the
 * stored int howto_index. The row shows a counter, a title and a description, and each tap moves
 * to the next tip and saves the new index. The cell opens a dialog showing the tip at the saved
 * index.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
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
public class HowToHandlerTest {

    @Test
    public void rowStepsThroughTipsAndRemembersIndex() {
        Widget w = Harness.placeWidget(16, 0, 3);
        // Saved index 6 is the last of 7 tips, since the index is zero-based and the counter shows
        // index + 1.
        Harness.app().putInt("howto_index", 6);
        SwitchesActivity activity = Harness.launch();
        View row = Harness.widgetView(activity, w.id);
        // The counter format gets position then total, here 7 and 7.
        assertEquals(activity.getString(R.string.w_howto_count, 7, 7), Harness.text(row, R.id.text1));
        assertEquals(activity.getString(R.string.w_howto_title6), Harness.text(row, R.id.text2));

        // A tap past the last tip wraps to index 0, so the counter reads 1 of 7 and the first
        // description shows.
        row.findViewById(R.id.item_container).performClick();
        assertEquals(activity.getString(R.string.w_howto_count, 1, 7), Harness.text(row, R.id.text1));
        assertEquals(activity.getString(R.string.w_howto_descr0), Harness.text(row, R.id.text3));
        row.findViewById(R.id.item_container).performClick();
        assertEquals(activity.getString(R.string.w_howto_title1), Harness.text(row, R.id.text2));
        // The new index is saved on each tap: after wrapping to 0 and tapping once more, the
        // stored value is 1.
        assertEquals(1, Harness.app().getInt("howto_index", -1));
    }

    @Test
    public void cellOpensHowToDialog() {
        Widget w = Harness.placeWidget(16, 0, 1);
        // Saved index 2 picks which title the dialog shows.
        Harness.app().putInt("howto_index", 2);
        SwitchesActivity activity = Harness.launch();
        Harness.widgetView(activity, w.id).findViewById(R.id.item_container).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.w_howto_title2),
                ((TextView) dialog.findViewById(R.id.text2)).getText().toString());
    }
}

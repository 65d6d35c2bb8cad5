/*
 * A widget of type 18, stored with a package, activity and label, shows that label and the
 * activity's own icon, and a click starts that activity. The icon is a 200 by 96 shape drawable
 * registered on an xhdpi display, and the test asserts the size of the bitmap shown.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppsHandlerTest {

    /** A wide icon on a density-2 display is shown 48dp (96 px) wide, in its own proportions. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void cellShowsAppAndLaunchesIt() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers the activity and its icon with the package manager so the widget can resolve
        // both.
        shadowOf(Harness.app().getPackageManager()).addActivityIfNotPresent(notes);
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(200);
        wide.setIntrinsicHeight(96);
        shadowOf(Harness.app().getPackageManager()).addActivityIcon(notes, wide);
        AppsWidget w = (AppsWidget) Harness.placeWidget(18, 0, 1);
        w.packageName = notes.getPackageName();
        w.activityName = notes.getClassName();
        w.label = "Notes";
        // The widget is stored again so the launch reads the package, activity and label set
        // above.
        Harness.app().getDbm().storeSingleObject(w);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);

        assertEquals("Notes", ((TextView) cell.findViewById(R.id.text1)).getText().toString());
        ImageView icon = (ImageView) cell.findViewById(R.id.icon1);
        // The default ic_apps resource must have been replaced by the registered icon.
        assertNotEquals(R.drawable.ic_apps, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The 200 by 96 source comes out as a 96 by 72 bitmap.
        assertEquals(96, shown.getWidth());
        assertEquals(72, shown.getHeight());

        cell.findViewById(R.id.item_container).performClick();
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}

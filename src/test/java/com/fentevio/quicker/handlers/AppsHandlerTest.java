package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsHandlerTest {

    @Test
    public void cellShowsAppAndLaunchesIt() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(Harness.app().getPackageManager()).addActivityIfNotPresent(notes);
        AppsWidget w = (AppsWidget) Harness.placeWidget(18, 0, 1);
        w.packageName = notes.getPackageName();
        w.activityName = notes.getClassName();
        w.label = "Notes";
        Harness.app().getDbm().storeSingleObject(w);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);

        assertEquals("Notes", ((TextView) cell.findViewById(R.id.text1)).getText().toString());
        ImageView icon = (ImageView) cell.findViewById(R.id.icon1);
        assertNotEquals(R.drawable.ic_apps, shadowOf(icon.getDrawable()).getCreatedFromResId());

        cell.findViewById(R.id.item_container).performClick();
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}

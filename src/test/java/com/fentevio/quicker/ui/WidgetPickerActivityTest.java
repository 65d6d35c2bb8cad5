/*
 * Robolectric tests of WidgetPickerActivity as SwitchesActivity's add-widget menu opens it. The
 * picker lists widget types in expandable groups. Picking a type either stores a widget at once,
 * asks in a dialog for a cell or a row, starts a configuration activity, or refuses. The static
 * helpers chain the steps. openPicker builds the picker from the intent the menu started, pick
 * taps a type's row, and shown hands the picker's result back to SwitchesActivity and returns the
 * widget it then displays. openPicker only peeks at that intent, so it stays queued for handBack
 * to take.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.utils.ResourceUtils.ObjectType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetPickerActivityTest {

    private SwitchesActivity switches;

    @Before
    public void setUp() {
        // One widget is stored before launch, so the database starts with one row; the last test
        // relies on this count.
        Harness.placeWidget(WidgetsManager.TYPE_LOCKPATTERN, 0, 1);
        switches = Harness.launch();
    }

    static ShadowPackageManager packages() {
        return shadowOf(Harness.app().getPackageManager());
    }

    /**
     * With a non-null action the activity also gets a filter with CATEGORY_DEFAULT, which Android
     * requires for an implicit intent to match. With null it can only be reached by its component
     * name.
     */
    static void addActivity(String pkg, String cls, String action) {
        ComponentName cn = new ComponentName(pkg, cls);
        packages().addActivityIfNotPresent(cn);
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages().addIntentFilterForActivity(cn, filter);
        }
    }

    /** The picker, started with the intent SwitchesActivity's 'add widget' sent. */
    static WidgetPickerActivity openPicker(SwitchesActivity switches) {
        shadowOf(switches).clickMenuItem(R.id.menu_add_widget);
        Intent sent = shadowOf(switches).peekNextStartedActivityForResult().intent;
        // setup runs the picker through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(WidgetPickerActivity.class, sent).setup().get();
    }

    /** Touches the picker's row of the type. */
    static void pick(WidgetPickerActivity picker, int type) {
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((ObjectType) a.getChild(g, c)).type == type) {
                    // The group must be expanded, or its child has no flat list position to tap.
                    // The first child whose type matches is used.
                    list.expandGroup(g);
                    int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    tap(list, pos);
                    return;
                }
            }
        }
        // Reached only when no group holds the type, so a test fails loudly rather than tapping
        // nothing.
        throw new AssertionError("type " + type + " not listed");
    }

    static void tap(ListView list, int pos) {
        // setSelection scrolls the row into view. getChildAt takes an index among the laid-out
        // rows, so position 12 with 9 first visible is child 3. Idling before lays the list out,
        // and idling after runs work the click posted.
        list.setSelection(pos);
        Harness.idle();
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
                list.getAdapter().getItemId(pos));
        Harness.idle();
    }

    /** The activity `from` has asked `to` to start, built with the intent it sent. */
    static <T extends Activity> T openStarted(Activity from, Class<T> cls) {
        // Peeks rather than takes, so the intent is still queued for a later handBack from the
        // started activity.
        Intent sent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, sent).setup().get();
    }

    /** Hands the result of `from` back to `to`, which started it. */
    static void handBack(Activity from, Activity to) {
        // Takes the queued intent that started `from`, so that receiveResult reaches `to`'s
        // onActivityResult with the matching request. A second handBack would find the queue
        // empty.
        Intent sent = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(sent, shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        Harness.idle();
    }

    /** The widget the picker returned, as SwitchesActivity shows it after the result. */
    static Widget shown(SwitchesActivity switches, WidgetPickerActivity picker) {
        handBack(picker, switches);
        // The new widget's id travels in the object_id extra. A missing extra gives 0, and
        // assertNotNull then fails if no view has that id.
        long id = shadowOf(picker).getResultIntent().getLongExtra("object_id", 0);
        View v = Harness.widgetView(switches, id);
        assertNotNull(v);
        return (Widget) v.getTag();
    }

    static long storedWidgets() {
        return DatabaseUtils.queryNumEntries(Harness.app().getDbm().getReadableDatabase(), "widgets");
    }

    /** The picker's groups and the types in them; each row shows its type's icon and texts. */
    private String listed() {
        // A fresh picker is opened on each call, so features set since the last call change what
        // it lists.
        WidgetPickerActivity picker = openPicker(switches);
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // The output reads like "|Tools 14 16": a bar and the group title, then a space and
            // the type number of each child.
            out.append('|').append(Harness.text(a.getGroupView(g, true, null, list), R.id.text1));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                ObjectType t = (ObjectType) a.getChild(g, c);
                View row = a.getChildView(g, c, false, null, list);
                assertEquals(picker.getString(t.title), Harness.text(row, R.id.text1));
                assertEquals(picker.getString(t.descr), Harness.text(row, R.id.text2));
                // The icon is compared by the resource id its drawable was created from, which the
                // shadow records.
                assertEquals(t.icon, shadowOf(((ImageView) row.findViewById(R.id.icon1))
                        .getDrawable()).getCreatedFromResId());
                out.append(' ').append(t.type);
            }
        }
        return out.toString();
    }

    @Test
    public void listsTypesInGroupsWithDeviceDependentOnes() {
        assertEquals("|Connections 4 6 7 8 10 15 17|Sound and display 1 2 3 5 9"
                + "|System 11 12 13 23|Tools 14 16 18 20 21", listed());

        // The four device conditions below together add types 19 and 24 to Connections and 22 to
        // Tools; the test does not tell which condition brings which type.
        packages().setSystemFeature(PackageManager.FEATURE_NFC, true);
        packages().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        addActivity("com.android.phone", "com.android.phone.CallFeaturesSetting", null);
        ShadowBuild.setModel("PC36100");
        assertEquals("|Connections 4 6 7 8 10 15 17 19 24|Sound and display 1 2 3 5 9"
                + "|System 11 12 13 23|Tools 14 16 18 20 21 22", listed());
    }

    @Test
    public void typeWithoutConfigurationIsStoredAtTouchedCellAndWorksAtOnce() {
        // GPS is reported on, so the new toggle must start checked.
        shadowOf((LocationManager) switches.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registers a handler for the location settings action, so the toggle's click has an
        // activity to resolve to.
        addActivity("com.android.settings", "com.android.settings.Location",
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        WidgetPickerActivity picker = openPicker(switches);
        // The intent that opened the picker holds the touched cell and screen that the stored
        // widget must use.
        Intent sent = picker.getIntent();
        pick(picker, WidgetsManager.TYPE_GPS);
        // A type with no configuration finishes the picker as soon as it is touched.
        assertTrue(picker.isFinishing());

        Widget w = shown(switches, picker);
        assertEquals(WidgetsManager.TYPE_GPS, w.type);
        assertEquals(sent.getIntExtra("touch_location", -1), w.location);
        assertEquals(sent.getLongExtra("screen_id", -1), w.screenId);
        assertEquals(1, w.cellHSpan);
        assertEquals(WidgetsManager.TYPE_CELL_TOGGLE, w.accessorType);

        View toggle = Harness.widgetView(switches, w.id).findViewById(R.id.toggle1);
        assertTrue(((Checkable) toggle).isChecked());
        // Clicking the toggle opens location settings rather than changing GPS itself.
        toggle.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(switches).getNextStartedActivity().getAction());
    }

    @Test
    public void rowCapableTypeAsksForCellOrRow() {
        // Manual mode with a stored brightness of 143 is what the row slider must show as progress
        // 10.
        Settings.System.putInt(switches.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(switches.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 143);
        WidgetPickerActivity picker = openPicker(switches);
        pick(picker, WidgetsManager.TYPE_BRIGHTNESS);
        // The cell-or-row dialog lists two choices. Index 0 is a single cell and index 1 a row.
        ListView kinds = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, kinds.getCount());
        tap(kinds, 1);
        Widget row = shown(switches, picker);
        // A row is placed at left_location, not at the touched cell, and spans three cells.
        assertEquals(picker.getIntent().getIntExtra("left_location", -1), row.location);
        assertEquals(3, row.cellHSpan);
        assertEquals(WidgetsManager.TYPE_ROW_SLIDER, row.accessorType);
        SeekBar slider = (SeekBar) Harness.widgetView(switches, row.id).findViewById(R.id.slider1);
        assertEquals(10, slider.getProgress());

        picker = openPicker(switches);
        pick(picker, WidgetsManager.TYPE_BRIGHTNESS);
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
        Widget cell = shown(switches, picker);
        assertEquals(picker.getIntent().getIntExtra("touch_location", -1), cell.location);
        assertEquals(1, cell.cellHSpan);
        assertEquals(WidgetsManager.TYPE_CELL_BUTTON, cell.accessorType);

        // a row chosen, its configuration cancelled, then a type that is never a row
        picker = openPicker(switches);
        pick(picker, WidgetsManager.TYPE_VOLUME);
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        // Choosing a row for the volume type starts VolumeWidgetActivity for a result instead of
        // finishing.
        Intent config = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(VolumeWidgetActivity.class.getName(), config.getComponent().getClassName());
        shadowOf(picker).receiveResult(config, Activity.RESULT_CANCELED, null);
        // After the cancelled configuration the picker stays open. Airplane mode, which is never a
        // row, must then land in one cell at the touched location and not inherit the earlier row
        // choice.
        pick(picker, WidgetsManager.TYPE_AIRPLANEMODE);
        cell = shown(switches, picker);
        assertEquals(picker.getIntent().getIntExtra("touch_location", -1), cell.location);
        assertEquals(1, cell.cellHSpan);
    }

    @Test
    public void shortcutsNeedTheFullVersion() {
        WidgetPickerActivity picker = openPicker(switches);
        pick(picker, WidgetsManager.TYPE_SHORTCUTS);
        // The picker refuses the type with a toast and finishes without storing anything.
        assertEquals(picker.getString(R.string.full_version_required), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        handBack(picker, switches);
        // Nothing was started from the picker, and the cancelled result leaves only setUp's widget
        // in the table.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(1, storedWidgets());
    }
}

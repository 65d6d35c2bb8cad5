/*
 * Runs widget configuration screens end to end. The picker is opened from SwitchesActivity and a
 * type is picked, then the started configuration activity is built and its buttons clicked. Its
 * result is handed back to the picker, and the widget then shown in SwitchesActivity is read back.
 * The WidgetPickerActivityTest helpers carry each hop; configure and confirm chain them and keep
 * picker in a field, because handBack and shown need the picker that started the configuration.
 * Each case sets up packages, features or the camera before configuring, since what a screen
 * offers and stores depends on them.
 */
package com.fentevio.quicker.ui;

import static com.fentevio.quicker.ui.WidgetPickerActivityTest.addActivity;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.handBack;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.openPicker;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.openStarted;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.packages;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.pick;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.shown;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.storedWidgets;
import static com.fentevio.quicker.ui.WidgetPickerActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.AppsWidget;
import com.fentevio.quicker.handlers.CallSettingsWidget;
import com.fentevio.quicker.handlers.ClockWidget;
import com.fentevio.quicker.handlers.FlashlightWidget;
import com.fentevio.quicker.handlers.MemoryWidget;
import com.fentevio.quicker.handlers.VolumeWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AbstractWidgetActivityTest {

    private SwitchesActivity switches;
    private WidgetPickerActivity picker;

    @Before
    public void setUp() {
        // One widget exists before every test, so storedWidgets starts at 1.
        Harness.placeWidget(WidgetsManager.TYPE_LOCKPATTERN, 0, 1);
        switches = Harness.launch();
    }

    /**
     * Opens a fresh picker, replacing the field, and returns the configuration activity of class
     * cls that picking type started.
     */
    private <T extends Activity> T configure(int type, Class<T> cls) {
        picker = openPicker(switches);
        pick(picker, type);
        return openStarted(picker, cls);
    }

    /**
     * A choice of 0 keeps the screen's default; otherwise that view is clicked first. button1
     * confirms, and the result goes back to the picker before the new widget is read from the
     * switches screen.
     */
    private Widget confirm(Activity cfg, int choice) {
        if (choice != 0) {
            cfg.findViewById(choice).performClick();
        }
        cfg.findViewById(R.id.button1).performClick();
        handBack(cfg, picker);
        return shown(switches, picker);
    }

    @Test
    public void confirmStoresTheChosenOption() {
        // Without a camera flash the flashlight screen finishes by itself, and the stored widget
        // uses the screen type.
        Activity noLed = configure(WidgetsManager.TYPE_FLASHLIGHT, FlashlightWidgetActivity.class);
        assertTrue(noLed.isFinishing());
        handBack(noLed, picker);
        assertEquals(FlashlightWidget.TYPE_SCREEN,
                ((FlashlightWidget) shown(switches, picker)).flashlightType);

        // With the flash feature declared and the camera reporting a torch mode, button4 stores
        // the LED type.
        packages().setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
        assertEquals(FlashlightWidget.TYPE_LED, ((FlashlightWidget) confirm(configure(
                WidgetsManager.TYPE_FLASHLIGHT, FlashlightWidgetActivity.class), R.id.button4))
                .flashlightType);

        assertEquals(MemoryWidget.TYPE_EXTERNAL, ((MemoryWidget) confirm(configure(
                WidgetsManager.TYPE_MEMORY, MemoryWidgetActivity.class), R.id.button4)).storageType);

        // The desk clock activity is registered before button4 stores ACTION_CLOCK.
        addActivity("com.android.deskclock", "com.android.deskclock.DeskClock", null);
        assertEquals(ClockWidget.ACTION_CLOCK, ((ClockWidget) confirm(configure(
                WidgetsManager.TYPE_CLOCK, ClockWidgetActivity.class), R.id.button4)).action);

        // Telephony and the three phone screens are registered before configuring; button5 then
        // stores ACTION_ADDITIONAL_SETTINGS.
        packages().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        addActivity("com.android.phone", "com.android.phone.CallFeaturesSetting", null);
        addActivity("com.android.phone", "com.android.phone.GsmUmtsCallForwardOptions", null);
        addActivity("com.android.phone", "com.android.phone.GsmUmtsAdditionalCallOptions", null);
        assertEquals(CallSettingsWidget.ACTION_ADDITIONAL_SETTINGS, ((CallSettingsWidget) confirm(
                configure(WidgetsManager.TYPE_CALL, CallSettingsWidgetActivity.class), R.id.button5))
                .action);

        addActivity("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity", null);
        Activity hotspot = configure(WidgetsManager.TYPE_WIFIHOTSPOT, HotspotWidgetActivity.class);
        // view1 starts tether settings for a result; confirming with no choice still stores a
        // hotspot widget.
        hotspot.findViewById(R.id.view1).performClick();
        assertEquals("com.android.settings.Settings$TetherSettingsActivity",
                shadowOf(hotspot).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(WidgetsManager.TYPE_WIFIHOTSPOT, confirm(hotspot, 0).type);
    }

    @Test
    public void cancelStoresNothing() {
        Activity cfg = configure(WidgetsManager.TYPE_MEMORY, MemoryWidgetActivity.class);
        // button2 cancels: the configuration finishes, the picker stays open, and only the setUp
        // widget remains stored.
        cfg.findViewById(R.id.button2).performClick();
        assertTrue(cfg.isFinishing());
        handBack(cfg, picker);
        assertFalse(picker.isFinishing());
        assertEquals(1, storedWidgets());
    }

    @Test
    public void volumeKeepsOneControllableStreamChecked() {
        picker = openPicker(switches);
        pick(picker, WidgetsManager.TYPE_VOLUME);
        // Picking volume first shows a list dialog; tapping index 1 leads to the configuration
        // screen, and the stored widget ends up with the row-slider accessor type.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        Activity cfg = openStarted(picker, VolumeWidgetActivity.class);
        CheckBox ring = (CheckBox) cfg.findViewById(R.id.slider1);
        CheckBox music = (CheckBox) cfg.findViewById(R.id.slider3);
        // Two stream boxes are hidden, and ring and music start checked.
        assertEquals(View.GONE, cfg.findViewById(R.id.slider2).getVisibility());
        assertEquals(View.GONE, cfg.findViewById(R.id.slider6).getVisibility());
        assertTrue(ring.isChecked() && music.isChecked());

        // Unchecking ring leaves music as the only checked box, so music is disabled; checking
        // slider4 adds a second checked box and enables music again. The saved mask is music plus
        // alarm.
        ring.performClick();
        assertFalse(music.isEnabled());
        cfg.findViewById(R.id.slider4).performClick();
        assertTrue(music.isEnabled());

        VolumeWidget w = (VolumeWidget) confirm(cfg, 0);
        assertEquals(VolumeWidget.STREAM_MUSIC | VolumeWidget.STREAM_ALARM, w.streams);
        assertEquals(WidgetsManager.TYPE_ROW_SLIDER, w.accessorType);
    }

    @Test
    public void appsStoresTheTappedLauncherApp() {
        // Async tasks run inline so the app list is loaded during configure; idle then delivers
        // any posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One launcher activity besides the app's own gives the list its 2 rows.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Notes");
        packages().addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(notes, filter);

        Activity cfg = configure(WidgetsManager.TYPE_APPS, AppsWidgetActivity.class);
        Harness.idle();
        ListView list = (ListView) cfg.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The second row is the app itself; tapping it stores its launcher component and the label
        // shown in the row.
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString();
        assertEquals(Harness.app().getString(R.string.app_name), second);
        tap(list, 1);
        handBack(cfg, picker);
        AppsWidget w = (AppsWidget) shown(switches, picker);
        assertEquals(Harness.launcherIntent().getComponent(),
                new ComponentName(w.packageName, w.activityName));
        assertEquals(second, w.label);
    }
}

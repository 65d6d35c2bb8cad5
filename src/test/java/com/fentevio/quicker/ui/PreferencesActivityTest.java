/*
 * Drives PreferencesActivity the way a user does, by opening it from the SwitchesActivity menu,
 * tapping or choosing list entries, and handing its result back. Each test then reads what landed
 * in the database through QuickerDbm: the flags, dimmer, shortcut and background properties and
 * the workspace row. Where a setting only shows after a restart, close delivers the settings'
 * result so SwitchesActivity finishes and returns its restart intent, and start builds the new
 * SwitchesActivity from it. open and close share the two fields, so close must follow an open in
 * the same test.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.db.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Set by open and read by close: the activity that started the settings and the exact intent
     * it started them with, which receiveResult needs in order to match the pending request.
     */
    private SwitchesActivity mSwitches;
    private Intent mPrefsIntent;

    /** Opens the settings from the running SwitchesActivity's menu. */
    private PreferencesActivity open() {
        return open(Harness.launch());
    }

    /**
     * clickMenuItem fires the menu item directly, and the settings are expected to be started for
     * a result, so getNextStartedActivityForResult holds the request that close answers later.
     */
    private PreferencesActivity open(SwitchesActivity switches) {
        mSwitches = switches;
        shadowOf(mSwitches).clickMenuItem(R.id.menu_prefs);
        ShadowActivity.IntentForResult started = shadowOf(mSwitches).getNextStartedActivityForResult();
        mPrefsIntent = started.intent;
        PreferencesActivity prefs =
                Robolectric.buildActivity(PreferencesActivity.class, mPrefsIntent).setup().get();
        Harness.idle();
        return prefs;
    }

    /** Hands the settings' result back to SwitchesActivity and returns the restart it starts. */
    private Intent close(PreferencesActivity prefs) {
        // The result code and intent are whatever the settings set before finishing.
        // SwitchesActivity is expected to finish on them, and the intent it started last is
        // returned as the restart; the tests then check what the new activity shows.
        prefs.finish();
        shadowOf(mSwitches).receiveResult(mPrefsIntent, shadowOf(prefs).getResultCode(),
                shadowOf(prefs).getResultIntent());
        assertTrue(mSwitches.isFinishing());
        return shadowOf(mSwitches).getNextStartedActivity();
    }

    private static SwitchesActivity start(Intent intent) {
        SwitchesActivity activity = Robolectric.buildActivity(SwitchesActivity.class, intent).setup().get();
        Harness.idle();
        return activity;
    }

    /**
     * Finds the preference's row by identity in the root adapter and clicks that position with no
     * view. A key whose preference is not among the root adapter's items clicks nothing, and the
     * test then sees no change. The idle lets posted work such as database writes finish before
     * the caller asserts.
     */
    private static void tap(PreferencesActivity prefs, String key) {
        Preference p = prefs.findPreference(key);
        ListAdapter adapter = prefs.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                prefs.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
        Harness.idle();
    }

    /**
     * The tap opens the ListPreference dialog, and the entry at index is clicked with the index
     * doubling as its id, so index counts from the first entry shown.
     */
    private static void choose(PreferencesActivity prefs, String key, int index) {
        tap(prefs, key);
        AlertDialog dialog = (AlertDialog) ((ListPreference) prefs.findPreference(key)).getDialog();
        dialog.getListView().performItemClick(null, index, index);
        Harness.idle();
    }

    private static QuickerDbm dbm() {
        return Harness.app().getDbm();
    }

    /**
     * Reads a property as an int. A property that was never written makes propertyGetByName return
     * null here, and this then throws a NullPointerException, so the dimmer test checks absence
     * with assertNull instead.
     */
    private static int stored(String name) {
        return dbm().propertyGetByName(name).getIntValue();
    }

    /**
     * The current workspace id is kept in the app's long setting "workspace", with 0 read when it
     * is missing.
     */
    private static Workspace workspace() {
        return dbm().workspaceGetById(Harness.app().getLong("workspace", 0));
    }

    private static ViewGroup screens(SwitchesActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.container);
    }

    @Test
    public void flagBoxesStoreTheirBitsAndTakeEffectAfterRestart() {
        Widget wifi = Harness.placeWidget(8, 0, 1);
        PreferencesActivity prefs = open();
        for (String key : new String[] {"show_labels", "quick_shortcuts", "show_back_button",
                "vibrate_on_switch", "direct_switch"}) {
            tap(prefs, key);
        }
        // Five boxes turned on in turn give the OR of their bits: 2|4|16|32|64 = 118. Tapping
        // direct_switch again leaves 86, which shows that box owns bit 32 and that each tap
        // toggles just its own bit.
        assertEquals(2 | 4 | 16 | 32 | 64, stored("flags"));
        tap(prefs, "direct_switch");
        assertEquals(2 | 4 | 16 | 64, stored("flags"));

        // This box is refused without the full version: the toast appears, the box stays unchecked
        // and flags keep 86.
        tap(prefs, "close_on_switch");
        assertEquals(prefs.getString(R.string.full_version_required), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBoxPreference) prefs.findPreference("close_on_switch")).isChecked());
        assertEquals(2 | 4 | 16 | 64, stored("flags"));

        // The chosen flags only show in a new SwitchesActivity: the home view and the extra text3
        // and icon2 views of the widget are expected to be visible after the restart.
        SwitchesActivity restarted = start(close(prefs));
        assertTrue(restarted.findViewById(R.id.home).isShown());
        assertTrue(Harness.widgetView(restarted, wifi.id).findViewById(R.id.text3).isShown());
        assertTrue(Harness.widgetView(restarted, wifi.id).findViewById(R.id.icon2).isShown());
    }

    @Test
    public void screenCountAndRememberedScreenGoToTheWorkspaceRow() {
        PreferencesActivity prefs = open();
        // Turning on remember_screen stores the screen shown now, index 1, in the workspace row.
        // Changing the screen count to the second entry then gives 2 screens and resets the
        // remembered index to 0.
        tap(prefs, "remember_screen");
        assertEquals(1, workspace().currentScreen);
        choose(prefs, "screens", 1);
        assertEquals(2, workspace().totalScreens);
        assertEquals(0, workspace().currentScreen);
        // Turning it off again stores -1, the same value a fresh workspace holds when no screen is
        // remembered.
        tap(prefs, "remember_screen");
        assertEquals(-1, workspace().currentScreen);

        // The new count only takes effect in a new SwitchesActivity, which then holds two screen
        // views.
        assertEquals(2, screens(start(close(prefs))).getChildCount());
    }

    @Test
    public void biggerGridNeedsTheFullVersion() {
        // Location 3 on the first screen; after the refused change it must still be there, so
        // nothing was moved for a grid that never came.
        Widget moved = Harness.placeWidget(3, 3, 1);
        PreferencesActivity prefs = open();

        // The second grid size is refused without the full version: after the toast, every screen
        // of the workspace is still SIZE_3x4.
        choose(prefs, "grid_size", 1);
        assertEquals(prefs.getString(R.string.full_version_required), ShadowToast.getTextOfLatestToast());
        Harness.idle();
        for (Screen s : dbm().screenGetScreens(workspace().id)) {
            assertEquals(Screen.SIZE_3x4, s.size);
        }
        assertEquals(3, dbm().widgetGetById(moved.id).location);
    }

    @Test
    public void dimmerLevelDialogStoresItsChoiceOnOkAndUncheckingUndims() {
        PreferencesActivity prefs = open();
        CheckBoxPreference dimmer = (CheckBoxPreference) prefs.findPreference("dimmer");
        tap(prefs, "dimmer");
        // Checking the box opens the level dialog, and Cancel leaves the box unchecked and writes
        // no dimmer property at all.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dimmer.isChecked());
        assertNull(dbm().propertyGetByName("dimmer"));

        tap(prefs, "dimmer");
        ((SeekBar) dialog.findViewById(R.id.slider1)).setProgress(40);
        dialog.findViewById(R.id.checkbox1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertTrue(dimmer.isChecked());
        // The stored value packs the level in the low bits with two flag bits: 0x100 | 0x200 | 100
        // = 868.
        assertEquals(0x100 | 0x200 | 100, stored("dimmer"));
        assertTrue(Quicker.QPREF_USE_DIMMER);

        // Set by hand so the next assertion shows that unchecking clears a pending dim as well as
        // the stored 0x100 bit. The 0x200 bit and level 100 stay, giving 612.
        ScreenDimmerActivity.sDimmTarget = true;
        tap(prefs, "dimmer");
        assertFalse(ScreenDimmerActivity.sDimmTarget);
        assertFalse(dimmer.isChecked());
        assertEquals(0x200 | 100, stored("dimmer"));
        assertFalse(Quicker.QPREF_USE_DIMMER);
    }

    @Test
    public void statusBarShortcutAndInvertedColourUpdateTheNotificationAtOnce() {
        PreferencesActivity prefs = open();
        NotificationManager nm = (NotificationManager) prefs.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fourth shortcut entry stores 3 and posts the battery_notification with
        // ic_status_logo as its small icon.
        choose(prefs, "shortcut", 3);
        assertEquals(3, stored("shortcut"));
        assertEquals(R.drawable.ic_status_logo,
                shadowOf(nm).getNotification(R.id.battery_notification).getSmallIcon().getResId());

        // All notifications are cleared first, so the single one counted after the invert_color
        // tap can only have been posted by that tap.
        nm.cancelAll();
        tap(prefs, "invert_color");
        assertTrue(dbm().propertyGetByName("invert_color").getBooleanValue());
        assertEquals(1, shadowOf(nm).size());

        // Entry 0 stores 0 and removes the notification, leaving none.
        choose(prefs, "shortcut", 0);
        assertEquals(0, stored("shortcut"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void chosenBackgroundIsStoredAndShownByBothSwitchScreens() {
        PreferencesActivity prefs = open();
        tap(prefs, "background");
        ShadowActivity.IntentForResult request = shadowOf(prefs).getNextStartedActivityForResult();
        ChangeBackgroundActivity picker =
                Robolectric.buildActivity(ChangeBackgroundActivity.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        // The picker lists 13 backgrounds, with the first one's radio button checked while nothing
        // else is stored. Clicking the selector of the third row finishes the picker with its
        // choice.
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.button1)).isChecked());
        list.getChildAt(2).findViewById(R.id.selector).performClick();
        Harness.idle();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the settings by hand, and the settings store the index,
        // here 2.
        shadowOf(prefs).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Harness.idle();
        assertEquals(2, stored("background"));

        SwitchesActivity restarted = start(close(prefs));
        // The restarted SwitchesActivity shows the stored background, bg_carbon_black, as its
        // window background.
        assertEquals(R.drawable.bg_carbon_black,
                shadowOf(shadowOf(restarted.getWindow()).getBackgroundDrawable()).getCreatedFromResId());

        prefs = open(restarted);
        // With flags at 0, tapping dialog_mode leaves 1, the bit that hands the switches over to
        // DialogSwitchesActivity.
        tap(prefs, "dialog_mode");
        assertEquals(1, stored("flags"));
        // Only create is run: with the dialog bit set, SwitchesActivity finishes during onCreate
        // and starts the dialog activity, whose drag_layer shows the same chosen background.
        SwitchesActivity again =
                Robolectric.buildActivity(SwitchesActivity.class, close(prefs)).create().get();
        assertTrue(again.isFinishing());
        Intent dialogMode = shadowOf(again).getNextStartedActivity();
        DialogSwitchesActivity dialog =
                Robolectric.buildActivity(DialogSwitchesActivity.class, dialogMode).setup().get();
        assertEquals(R.drawable.bg_carbon_black, shadowOf(
                dialog.findViewById(R.id.drag_layer).getBackground()).getCreatedFromResId());
    }
}

/*
 * Tests BackupRestoreActivity, started for a result from the preferences backup entry or by
 * SwitchesActivity when a backup file exists. The activity shows one dialog whose title describes
 * the state and reports back through EXT_MESSAGE in the result intent. The class-level shadow
 * makes showDialog and removeDialog run the real Activity code, so the dialog's views exist when
 * the activity fills them. Backup work completes only after Harness.idle, so files and results are
 * read after it.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupRestoreActivityTest.ShadowManagedDialogs.class)
public class BackupRestoreActivityTest {

    /**
     * Robolectric's showDialog skips the dialog's onCreate that the platform runs before
     * onPrepareDialog, so the dialog has no views there; this runs the platform's managed dialogs.
     */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * The Activity instance this shadow wraps, whose real methods are reached through the
         * reflector.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The @Direct call reaches the platform method rather than this shadow, so it does not
            // loop back here.
            return reflector(ManagedDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            // Removal also runs the platform code, so it acts on the same dialog records that
            // showDialog filled.
            reflector(ManagedDialogs.class, activity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }

    private static BackupRestoreActivity open(Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void backupFromPreferencesCopiesDatabase() throws Exception {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference pref = prefs.findPreference("backup");
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        // The same intent opens the activity in each state below.
        Intent intent = shadowOf(prefs).getNextStartedActivityForResult().intent;
        // With storage removed, the title says there is no card and both buttons are disabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(prefs.getString(R.string.backup_no_sdcard), title(dialog));
        assertFalse(dialog.findViewById(R.id.button1).isEnabled());
        assertFalse(dialog.findViewById(R.id.button2).isEnabled());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackupRestoreActivity activity = open(intent);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(prefs.getString(R.string.backup_no_backup), title(dialog));
        // button1 backs up; idling lets the copy finish before the file is compared byte for byte
        // with the database.
        dialog.findViewById(R.id.button1).performClick();
        Harness.idle();
        File backup = ResourceUtils.getBackupFile(activity);
        assertArrayEquals(Files.readAllBytes(Harness.app().getDatabasePath(QuickerDbm.NAME).toPath()),
                Files.readAllBytes(backup.toPath()));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(R.string.backed_up, result.getIntExtra(BackupRestoreActivity.EXT_MESSAGE, 0));
        // Handing the result to the preferences screen makes it toast the message id the result
        // carries.
        shadowOf(prefs).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(prefs.getString(R.string.backed_up), ShadowToast.getTextOfLatestToast());

        open(intent);
        // Once a backup exists, the title gives its modification time as the date format, a space,
        // then the time format.
        Date date = new Date(backup.lastModified());
        assertEquals(prefs.getString(R.string.backup_from, DateFormat.getDateFormat(prefs).format(date) + " "
                + DateFormat.getTimeFormat(prefs).format(date)), title(ShadowDialog.getLatestDialog()));

        // a backup that cannot be written reports the failure
        assertTrue(backup.delete() && backup.mkdir());
        activity = open(intent);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Harness.idle();
        assertEquals(R.string.backup_failed,
                shadowOf(activity).getResultIntent().getIntExtra(BackupRestoreActivity.EXT_MESSAGE, 0));
    }

    @Test
    public void restoreOfFoundBackupNeedsFullVersion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backup = ResourceUtils.getBackupFile(Harness.app());
        backup.getParentFile().mkdirs();
        // The content only has to exist; this case detects the backup and never restores it.
        Files.write(backup.toPath(), new byte[] { 1, 2, 3 });
        SwitchesActivity switches = Harness.launch();
        // SwitchesActivity starts the backup screen for a result by itself once the file is found.
        BackupRestoreActivity activity = open(shadowOf(switches).getNextStartedActivityForResult().intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.backup_restore_found), title(dialog));

        File db = Harness.app().getDatabasePath(QuickerDbm.NAME);
        byte[] before = Files.readAllBytes(db.toPath());
        // button2 asks to restore; the request is refused with a toast, the activity finishes with
        // RESULT_CANCELED and the database bytes stay unchanged.
        dialog.findViewById(R.id.button2).performClick();
        Harness.idle();
        assertEquals(activity.getString(R.string.full_version_required), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(db.toPath()));
    }
}

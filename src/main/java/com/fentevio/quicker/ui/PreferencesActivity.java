/*
 * Settings screen. onCreate loads the current workspace and its first screen size, then inflates
 * the preferences, which read them back through getWorkspace and getScreenSize and report through
 * onPreferenceChanged or setScreenSize. Background and backup entries open their own activities
 * and are answered in onActivityResult. Every change ends in onWorkspaceChanged. That sets the
 * "workspace_changed" result and a flag kept across recreation, so the change is still reported
 * after a rotation. The screen dimmer preference owns the one managed dialog and saves and
 * restores its own state through this activity.
 */
package com.fentevio.quicker.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Workspace;
import com.fentevio.quicker.jobs.ChangeScreenSizeJob;
import com.fentevio.quicker.prefs.ScreenDimmerPreference;

/**
 * The settings screen, hosting the preference classes of the prefs package from R.xml.preferences.
 * Every change is reported to SwitchesActivity through the "workspace_changed" result extra.
 */
public class PreferencesActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    /**
     * Request codes that onActivityResult tells apart; any other code goes to super.
     */
    private static final int REQ_CHANGE_BACKGROUND = 1;
    private static final int REQ_BACKUP = 2;

    /**
     * The only dialog id, shown and dismissed by ScreenDimmerPreference.
     */
    private static final int DIALOG_SCREEN_DIMMER = 0;

    /**
     * Used both as the result extra for SwitchesActivity and as the saved-state key for
     * mWorkspaceChanged.
     */
    private static final String EXTRA_WORKSPACE_CHANGED = "workspace_changed";

    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_BACKUP = "backup";

    private Quicker mQuicker;

    private Workspace mWorkspace;

    /**
     * Screen size of the workspace, columns << 8 | rows (772 or 773).
     */
    private int mScreenSize;

    private ScreenDimmerPreference mScreenDimmerPreference;

    private boolean mWorkspaceChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Quicker quicker = (Quicker) getApplication();
        mQuicker = quicker;

        // The preferences read the workspace and its screen size while they are inflated, so both
        // are loaded first.
        QuickerDbm dbm = quicker.getDbm();
        // With no stored property the id is 0.
        long id = quicker.getLong(Constants.PROP_CURRENT_WORKSPACE_ID, 0);
        mWorkspace = dbm.workspaceGetById(id);
        mScreenSize = dbm.screenGetFirstScreenSize(id);

        addPreferencesFromResource(R.xml.preferences);

        // The cast assumes the XML declares a ScreenDimmerPreference under this key; another type
        // would throw here.
        mScreenDimmerPreference = (ScreenDimmerPreference) findPreference(Constants.PROP_SCREEN_DIMMER);
        findPreference(KEY_BACKGROUND).setOnPreferenceClickListener(this);
        findPreference(KEY_BACKUP).setOnPreferenceClickListener(this);

        // A change made before recreation is still reported.
        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_WORKSPACE_CHANGED)) {
            onWorkspaceChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets onCreate re-send the result after recreation.
        outState.putBoolean(EXTRA_WORKSPACE_CHANGED, mWorkspaceChanged);
        mScreenDimmerPreference.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // The dimmer value comes back before super re-creates the open dialog through
        // onCreateDialog.
        mScreenDimmerPreference.onRestoreInstanceState(state);
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Only DIALOG_SCREEN_DIMMER is built here; other ids get the default behaviour of super.
        if (id == DIALOG_SCREEN_DIMMER) {
            dlg = mScreenDimmerPreference.onCreateDialog();
        } else {
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_BACKGROUND.equals(key)) {
            Intent intent = new Intent(this, ChangeBackgroundActivity.class);
            startActivityForResult(intent, REQ_CHANGE_BACKGROUND);
        } else if (KEY_BACKUP.equals(key)) {
            Intent intent = new Intent(this, BackupRestoreActivity.class);
            intent.putExtra(BackupRestoreActivity.EXT_RESTORE_MODE,
                    BackupRestoreActivity.RESTORE_MODE_BACKUP_ONLY);
            startActivityForResult(intent, REQ_BACKUP);
        }
        // True marks the click as handled, for both keys and for any other preference that reaches
        // here.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CHANGE_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                // A missing extra selects background 0.
                int index = data.getIntExtra(ChangeBackgroundActivity.EXT_BACKGROUND_INDEX, 0);
                mQuicker.putInt(Constants.PROP_BACKGROUND, index);
                // Stores the index in preferences and in the static copy, so code reading the
                // static sees the change without re-reading the preference.
                Quicker.QPREF_BACKGROUND_INDEX = index;
                onWorkspaceChanged();
            }
        } else if (requestCode == REQ_BACKUP) {
            if (resultCode == RESULT_OK) {
                // The extra is a string resource id; 0 or less means there is no message to show.
                int message = data.getIntExtra(BackupRestoreActivity.EXT_MESSAGE, 0);
                if (message > 0) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Requests this class did not start are left to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Quicker getQuicker() {
        return mQuicker;
    }

    /**
     * Returns the workspace named by the "workspace" property.
     */
    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public int getScreenSize() {
        return mScreenSize;
    }

    /**
     * Resizes every screen of the workspace in the background; onScreenSizeUpdated follows.
     */
    public void setScreenSize(int screenSize) {
        // The job is built before mScreenSize changes, so it receives both the old and the new
        // size. getScreenSize reports the new size at once, before the job has finished.
        ChangeScreenSizeJob job = new ChangeScreenSizeJob(mWorkspace.id, mScreenSize, screenSize, this);
        mScreenSize = screenSize;
        mQuicker.getAsyncWorker().executeJob(job);
    }

    public void onScreenSizeUpdated() {
        onWorkspaceChanged();
    }

    /**
     * Called by the preferences after they stored a new value.
     */
    public void onPreferenceChanged(Preference preference, Object newValue) {
        // Reported for every key first, so any stored change reaches SwitchesActivity.
        onWorkspaceChanged();
        String key = preference.getKey();
        // The status-bar shortcut is re-applied with the values just stored.
        if (Constants.PROP_STATUSBAR_SHORTCUT.equals(key) || Constants.PROP_INVERT_COLOR.equals(key)) {
            mQuicker.getAsyncWorker().updateShortcut();
        }
    }

    /**
     * Tells SwitchesActivity to restart and show the change.
     */
    private void onWorkspaceChanged() {
        mWorkspaceChanged = true;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_WORKSPACE_CHANGED, true);
        // Setting the same result again on later changes is harmless; the last call is what the
        // caller receives.
        setResult(RESULT_OK, intent);
    }
}

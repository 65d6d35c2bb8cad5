/*
 * Exposes the workspace's screen count as a list preference whose value lives in the Workspace
 * object held by the hosting PreferencesActivity. Reads come from that object through
 * getPersistedString. A write updates the count, resets the current screen unless it is
 * SCREEN_AUTOMATIC, stores the workspace with an async job, refreshes the summary and notifies the
 * activity.
 */
package com.fentevio.quicker.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.fentevio.quicker.db.Workspace;
import com.fentevio.quicker.jobs.StoreDbObjectJob;
import com.fentevio.quicker.ui.PreferencesActivity;

public class WorkspaceScreensPreference extends ListPreference {
    private final PreferencesActivity mPreferences;
    
    public WorkspaceScreensPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a PreferencesActivity or this cast throws ClassCastException.
        mPreferences = (PreferencesActivity) context;
        updateSummary();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Passes true whatever restoreValue is, so the initial value always comes from
        // getPersistedString, that is, from the workspace.
        super.onSetInitialValue(true, defaultValue);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.valueOf(mPreferences.getWorkspace().totalScreens);  
    }
    
    @Override
    protected boolean persistString(String value) {
        Workspace ws = mPreferences.getWorkspace();
        ws.totalScreens = Integer.parseInt(value);
        // A current screen of SCREEN_AUTOMATIC is kept as is. Any other value is reset for the new
        // screen count.
        if (ws.currentScreen != Workspace.SCREEN_AUTOMATIC) {
            ws.currentScreen = detectCurrentScreen(ws.totalScreens);
        }
        mPreferences.getQuicker().getAsyncWorker().executeJob(new StoreDbObjectJob(ws));
        updateSummary();
        mPreferences.onPreferenceChanged(this, value);
        return true;
    }
    
    @Override
    public int findIndexOfValue(String value) {
        if (value == null) {
            int currentScreens = mPreferences.getWorkspace().totalScreens;
            value = String.valueOf(currentScreens);
        }

        // Entries are taken to list counts from 1 upward, so the count "3" maps to index 2. A null
        // value falls back to the workspace's current count.
        return Integer.parseInt(value) - 1;
    }

    private void updateSummary() {
        setSummary(getEntry());
    }
    
    /**
     * Three screens give screen index 1. Every other count gives index 0.
     */
    public static int detectCurrentScreen(int totalScreens) {
        int currentScreen = 0;
        switch (totalScreens) {
            case 3:
                currentScreen = 1;
                break;
        }
        
        return currentScreen;
    }
}

package com.fentevio.quicker.prefs;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.fentevio.quicker.db.Workspace;
import com.fentevio.quicker.ui.PreferencesActivity;

/**
 * Preference UI element to remember current screen on the workspace.
 */
public class RememberScreenPreference extends CheckBoxPreference {
	
	private final PreferencesActivity mPreferences;

	public RememberScreenPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = (PreferencesActivity)context;
	}

	/**
	 * Always restores the value from the workspace, see {@link #getPersistedBoolean(boolean)}.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		final Workspace w = mPreferences.getWorkspace();
		// SCREEN_AUTOMATIC means no screen is remembered. Any other value shows as checked.
		return (w.currentScreen != Workspace.SCREEN_AUTOMATIC);
	}

	@Override
	protected boolean persistBoolean(boolean value) {
		final Workspace w = mPreferences.getWorkspace();
		// Checking records the screen detected right now, and unchecking stores -1. The workspace
		// is saved only when the value changes.
		final int currentScreen = (value ? WorkspaceScreensPreference.detectCurrentScreen(w.totalScreens)
				: Workspace.SCREEN_AUTOMATIC);
		if (currentScreen != w.currentScreen) {
			w.currentScreen = currentScreen;
			mPreferences.getQuicker().getDbm().storeSingleObject(w);
			mPreferences.onPreferenceChanged(this, value);
		}
		return true;
	}
}

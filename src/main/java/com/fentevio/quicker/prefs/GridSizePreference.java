/*
 * List preference for the workspace screen size. The value is read and written through
 * PreferencesActivity.getScreenSize and setScreenSize, not through storage. findIndexOfValue maps
 * a size to its list entry, and the summary shows the chosen entry.
 */
package com.fentevio.quicker.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.ui.PreferencesActivity;

/**
 * ListPreference class to generate a list of Workspace "screen sizes" to choose from.
 * */
public class GridSizePreference extends ListPreference {
	
	private final PreferencesActivity mPreferences;

	public GridSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = (PreferencesActivity)context;
		updateSummary();
	}

	/**
	 * Always restores the value from the workspace.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(mPreferences.getScreenSize());
	}

	@Override
	protected boolean persistString(String value) {
		// A value that is not a number throws NumberFormatException here.
		int newValue = Integer.parseInt(value);
		if (newValue != mPreferences.getScreenSize()) {
			mPreferences.setScreenSize(newValue);
			updateSummary();
		}
		return true;
	}

	@Override
	public int findIndexOfValue(String value) {
		if (value == null) {
			int index = mPreferences.getScreenSize();
			value = String.valueOf(index);
		}
		int screenSize = Integer.parseInt(value);
		int index = 0;
		// Only size 773 maps to entry 1; every other size, listed or not, maps to entry 0, so the
		// XML entry order must follow this mapping.
		switch (screenSize) {
			case 773: 
				index = 1; 
				break; 
		}
		return index;
	}
	
	private void updateSummary() {
		setSummary(getEntry());
	}

	@Override
	public void setValue(String value) {
		// size 773 cannot be chosen once the full version was requested
		if (!"773".equals(value) || !Quicker.requestedFullVersion(getContext())) {
			super.setValue(value);
		}
	}

}

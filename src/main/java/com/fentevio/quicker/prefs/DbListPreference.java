package com.fentevio.quicker.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Property;
import com.fentevio.quicker.ui.PreferencesActivity;

/**
 * Preference to be stored in one of the properties tables, for use with {@link PreferencesActivity}.
 * <p>The list entries and corresponding values should be defined in XML, with the proper conversion 
 * logic performed in this class. 
 */
public class DbListPreference extends ListPreference {
	
	private final PreferencesActivity mPreferences;
	private final Property mProperty;

	public DbListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = (PreferencesActivity)context;
		mProperty = mPreferences.getQuicker().getProperty(getKey(), true);
		// The value is still null at construction, so getEntry reaches findIndexOfValue(null) and
		// the summary comes from the stored property.
		updateSummary();
	}

	/**
	 * Always restores the value from the database.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return mProperty.getStringValue();
	}

	@Override
	protected boolean persistString(String value) {
		// List values must be integer strings. A non-numeric value throws NumberFormatException.
		int newValue = Integer.parseInt(value);
		int oldValue = mProperty.getIntValue();
		if (newValue != oldValue) {
			final Quicker q = mPreferences.getQuicker();
			final String key = getKey();
			q.putInt(key, newValue);
			updateSummary();
			mPreferences.onPreferenceChanged(this, value);
		}
		return true;
	}

	@Override
	public int findIndexOfValue(String value) {
		// The stored integer itself is used as the entry index. The XML values must therefore be
		// 0, 1, 2... in entry order. A null value falls back to the property.
		if (value == null) {
			int index = mProperty.getIntValue();
			value = String.valueOf(index);
		}
		return Integer.parseInt(value);
	}
	
	private void updateSummary() {
		setSummary(getEntry());
	}

}

/*
 * Checkbox preference backed by the database Property named by the preference key, not by
 * SharedPreferences. Depending on the storeAsInt XML attribute it stores a boolean or the integer
 * 1 or 0. It tells PreferencesActivity of each real change.
 */
package com.fentevio.quicker.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Property;
import com.fentevio.quicker.ui.PreferencesActivity;

/**
 * Preference for simple Boolean value, stored as a boolean or an integer property.
 */
public class DbCheckBoxPreference extends CheckBoxPreference {

	private final PreferencesActivity mPreferences;
	private final Property mProperty;
	private final boolean mUseInteger;

	public DbCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be a PreferencesActivity; any other context fails this cast.
		mPreferences = (PreferencesActivity)context;
		mProperty = mPreferences.getQuicker().getProperty(getKey(), true);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DbPreference);
		mUseInteger = a.getBoolean(R.styleable.DbPreference_storeAsInt, false);
		a.recycle();
	}

	/**
	 * Always restores the value from the database.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Passing true makes the checked state come from getPersistedBoolean, that is, from the
		// database.
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		if (mUseInteger) {
			// In integer mode any positive value counts as checked: 2 is checked, while 0 or -1 is
			// not.
			return mProperty.getIntValue() > 0;
		} else {
			return mProperty.getBooleanValue();
		}
	}

	@Override
	protected boolean persistBoolean(boolean value) {
		final Quicker q = mPreferences.getQuicker();
		final String key = getKey();
		if (mUseInteger) {
			int newValue = (value ? 1 : 0);
			int oldValue = mProperty.getIntValue();
			// An unchanged value is not written and sends no change notice; true is returned
			// either way.
			if (newValue != oldValue) {
				q.putInt(key, newValue);
				mPreferences.onPreferenceChanged(this, value);
			}
		} else {
			boolean oldValue = mProperty.getBooleanValue();
			if (oldValue != value) {
				q.putBoolean(getKey(), value);
				mPreferences.onPreferenceChanged(this, value);
			}
		}
		return true;
	}
}

/*
 * Checkbox preference bound to one bit of the flags property. The bit mask and the key passed to
 * Quicker.putFlag come from the flag and flagKey XML attributes. Reads go through
 * Property.getFlagValue. A write happens only when the bit actually changes, and
 * PreferencesActivity is then told.
 */
package com.fentevio.quicker.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.Property;
import com.fentevio.quicker.ui.PreferencesActivity;

/**
 * Checkbox preference associated with a bit of the "flags" property.
 */
public class DbFlagCheckBoxPreference extends CheckBoxPreference {
	
	/**
	 * Taken from the flag attribute; 0 when the attribute is absent.
	 */
	private final int mFlagMask;
	private final String mFlagKey;
	private final PreferencesActivity mPreferences;
	private final Property mProperty;
	
	public DbFlagCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = (PreferencesActivity)context;
		mProperty = mPreferences.getQuicker().getProperty(Constants.PROP_FLAGS, true);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DbPreference);
		mFlagMask = a.getInteger(R.styleable.DbPreference_flag, 0);
		mFlagKey = a.getString(R.styleable.DbPreference_flagKey);
		a.recycle();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Re-syncs the box from the stored bit each time the row's view is bound, so the list
		// shows the database state.
		super.setChecked(mProperty.getFlagValue(mFlagMask));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Forces the initial state to be read from the flag rather than taken from a default.
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		return mProperty.getFlagValue(mFlagMask);
	}

	@Override
	protected boolean persistBoolean(boolean value) {
		final Quicker q = mPreferences.getQuicker();
		final boolean oldValue = mProperty.getFlagValue(mFlagMask);
		// Only a real change is written and reported; true is returned either way.
		if (oldValue != value) {
			q.putFlag(mFlagKey, mFlagMask, value);
			// These three masks are also mirrored into static Quicker fields so they take effect
			// without re-reading the property. Other masks are only stored.
			if (mFlagMask == Constants.FLAG_QUICK_SHORTCUTS) {
				Quicker.QPREF_USE_QUICK_SHORTCUTS = value;
			} else if (mFlagMask == Constants.FLAG_SHOW_LABELS) {
				Quicker.QPREF_SHOW_LABELS = value;
			} else if (mFlagMask == Constants.FLAG_SHOW_BACK_BUTTON) {
				Quicker.QPREF_SHOW_BACK_BUTTON = value;
			}
			mPreferences.onPreferenceChanged(this, value);
		}
		return true;
	}
	
	public int getFlagMask() {
		return mFlagMask;
	}

	@Override
	public void setChecked(boolean checked) {
		// close_on_switch cannot be checked once the full version was requested
		if (!(checked && "close_on_switch".equals(getKey()) && Quicker.requestedFullVersion(getContext()))) {
			super.setChecked(checked);
		}
	}

}

/*
 * Preference whose summary is the R.string.version text formatted with a fixed label, set once in
 * the constructor.
 */
package com.fentevio.quicker.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fentevio.bequick.R;

public class AboutPreference extends Preference {
	
	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSummary(context.getString(R.string.version, "1.9.10-free"));
	}

}

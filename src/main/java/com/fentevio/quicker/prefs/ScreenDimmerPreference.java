/*
 * Checkbox preference for the screen dimmer. One integer property packs the dim alpha in its low
 * byte, with the MASK_DIMMER and MASK_KEYS bits above it. Checking the box does not toggle it:
 * callChangeListener calls showDialog(0), and only the OK handler of the dialog built by
 * onCreateDialog checks the box, which then persists through persistBoolean. mCurrentValue is the
 * working copy that the slider and the key checkbox edit; it is kept across recreation through the
 * Bundle.
 */
package com.fentevio.quicker.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.ui.PreferencesActivity;
import com.fentevio.quicker.ui.ScreenDimmerActivity;

/**
 * Preference option for the screen dimmer; enabling it pops up a dialog to choose the dim level,
 * which is stored together with the enable flags in one integer property.
 */
public class ScreenDimmerPreference extends CheckBoxPreference {

	/**
	 * The alpha runs from DIM_MIN to DIM_MAX (DIM_MIN + DIM_RANGE). DIM_DEFAULT has no enable
	 * bits, so a missing property reads as disabled with alpha 125.
	 */
	public final static int DIM_MIN = 50;
	public final static int DIM_DEFAULT = 125;
	public final static int DIM_MAX = 175;
	public final static int DIM_RANGE = 125;
	public final static String EXTRA_DIMM_ALFA = "level";
	public final static int MASK_DIMMER = 0x100;
	public final static int MASK_KEYS = 0x200;

	public static boolean isEnabled(int value, int mask) {
		return (value & mask) > 0;
	}

	public static int setEnabled(int value, int mask, boolean on) {
		return on ? (value | mask) : (value & ~mask);
	}

	public static int getAlpha(int value) {
		return value & 0xff;
	}

	public static int setAlpha(int value, int alpha) {
		// Keeps the flag bits in 0xff00 and replaces the low byte: setAlpha(0x17D, 100) gives
		// 0x164.
		final int a = 0xff00 & value;
		return a | alpha;
	}

	private final PreferencesActivity mPreferences;
	private int mCurrentValue;

	public ScreenDimmerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = (PreferencesActivity) context;
		mCurrentValue = mPreferences.getQuicker().getInt(getKey(), DIM_DEFAULT);
	}

	/**
	 * This override should never be replaced.  Stick to the proper CheckBoxPreference 
	 * event-override methods.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(true, defaultValue);
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		final Quicker q = mPreferences.getQuicker();
		final int currentValue = q.getInt(getKey(), DIM_DEFAULT);
		return isEnabled(currentValue, MASK_DIMMER);
	}

	@Override
	protected boolean persistBoolean(boolean value) {
		final Quicker q = mPreferences.getQuicker();
		final String key = getKey();
		final int oldValue = q.getInt(key, DIM_DEFAULT);
		mCurrentValue = setEnabled(mCurrentValue, MASK_DIMMER, value);

		if (mCurrentValue != oldValue) {
			q.putInt(getKey(), mCurrentValue);
			Quicker.QPREF_USE_DIMMER = isEnabled(mCurrentValue, ScreenDimmerPreference.MASK_DIMMER);
			mPreferences.onPreferenceChanged(this, value);
		}

		return value;
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		// CheckBoxPreference applies the new state only when this returns true, and no
		// OnPreferenceChangeListener is consulted here. Checking returns false, so the box stays
		// clear until OK calls setChecked(true). Unchecking turns dimming off at once and returns
		// true.
		boolean value = (Boolean) newValue;
		if (value) {
			// the dialog checks the preference when confirmed
			mPreferences.showDialog(0);
			value = false;
		} else {
			ScreenDimmerActivity.setDimmed(false, mPreferences);
			value = true;
		}
		return value;
	}

	private static int getAlfaFromPercent(int precent) {
		// Maps slider percent 0..100 onto DIM_MIN..DIM_MAX: 60 gives 125 * 60 / 100 + 50 = 125.
		return ((DIM_RANGE * precent) / 100) + DIM_MIN;
	}

	private static int getPercentFromAlfa(int alfa) {
		// Inverse of getAlfaFromPercent, truncated: alpha 125 gives 75 / 125 * 100 = 60.
		return (int) ((alfa - DIM_MIN) / (float) DIM_RANGE * 100f);
	}

	private void updateTextAlfa(TextView text1, TextView text2, int progress) {
		final int alpha = getAlfaFromPercent(progress);
		// The new alpha goes only into mCurrentValue; it reaches the database at the next write in
		// persistBoolean.
		mCurrentValue = setAlpha(mCurrentValue, alpha);
		ColorDrawable color = (ColorDrawable) text2.getBackground();
		color.setAlpha(alpha);
		text2.setBackgroundDrawable(color);
		// Preview: text2's background and text1's white text both take the chosen alpha.
		text1.setTextColor((alpha << 24) | 0x00ffffff);
	}

	public Dialog onCreateDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(mPreferences);
		LayoutInflater li = mPreferences.getLayoutInflater();
		View layout = li.inflate(R.layout.activity_w_screen_dimmer, null);
		final TextView text1 = (TextView) layout.findViewById(R.id.text1);
		final TextView text2 = (TextView) layout.findViewById(R.id.text2);
		SeekBar slider = (SeekBar) layout.findViewById(R.id.slider1);
		int alfa = getAlpha(mCurrentValue);
		int progress = getPercentFromAlfa(alfa);
		// Runs before the slider listener is attached, so the preview is set once here and
		// setProgress below does not repeat it.
		updateTextAlfa(text1, text2, progress);
		slider.setMax(100);
		slider.setProgress(progress);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateTextAlfa(text1, text2, progress);
			}
		});
		CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox1);
		// The key checkbox is hidden before Android 2.2, so MASK_KEYS keeps its stored state
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			checkbox.setVisibility(View.GONE);
		} else {
			checkbox.setChecked(isEnabled(mCurrentValue, MASK_KEYS));
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mCurrentValue = setEnabled(mCurrentValue, MASK_KEYS, isChecked);
				}
			});
		}
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					ScreenDimmerPreference.this.setChecked(true);
				}
				mPreferences.dismissDialog(0);
			}
		};
		b.setView(layout).setPositiveButton(R.string.ok, handler).setNegativeButton(R.string.cancel,
				handler);
		return b.create();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_DIMM_ALFA, mCurrentValue);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Bundle.getInt gives 0 for a missing key, meaning alpha 0 with both bits cleared.
		mCurrentValue = savedInstanceState.getInt(EXTRA_DIMM_ALFA);
	}
}

/*
 * Lets the user read and change the system screen timeout from a cell button, a cell toggle and a
 * row toggle. The live value is read and written through SystemSettingsControl.
 * mLastReportedTimeout caches it for the cell button's enabled look; it is set in activate and
 * after each change made here. Picking a value goes through a seven-button dialog: showDialog asks
 * the activity for dialog DIALOG_ID, and onCreateDialog builds it with a
 * ScreenTimeoutSelectorHolder. A checked button calls onTimeoutSelected, which writes the setting,
 * saves positive values in app preferences and requests a view update.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

import java.util.Arrays;

public class ScreenTimeoutHandler extends WidgetHandler implements
	CellButtonWidgetAccessor.CellButtonWidgetAdapter,
	RowToggleWidgetAccessor.RowToggleWidgetAdapter {
	
	private static final int DIALOG_ID = 5;
	
	/**
	 * Timeouts in milliseconds offered by the dialog, from 15 seconds to 10 minutes, one per
	 * button index. They must stay sorted ascending because selectButtonByTimeout uses
	 * Arrays.binarySearch on this array. The dialog has one button more than there are entries;
	 * that index maps to -1.
	 */
	private static int[] TIMEOUTS = {
		15000, 30000, 60000, 120000, 300000, 600000
	};
	
	private ScreenTimeoutSelectorHolder mSelectorHolder;
	/**
	 * Last timeout read or written by this handler. A value of zero or less makes the cell button
	 * image draw as disabled.
	 */
	private int mLastReportedTimeout;
	
	public ScreenTimeoutHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_SCREENTIMEOUT);
	}
	
	/*
     * ------------
     * Registration
     * ------------
     */

    @Override
    public void activate(Context context) {
    	// Caches the current system value so the cell button can be drawn correctly before any
    	// change is made here.
    	mLastReportedTimeout = SystemSettingsControl.getScreenTimeout(
    			context);
    }
    
    @Override
    public void deactivate(Context context) {
    }

    /*
     * ---------------------------------
     * CellButtonWidgetAdapter interface
     * ---------------------------------
     */
    
    @Override
    public void initializeView(CellButtonWidgetAccessor widgetAccessor) {
    	widgetAccessor.image.setImageResource(R.drawable.ic_screen_timeout);
    }
    
    @Override
	public void updateView(CellButtonWidgetAccessor widgetAccessor) {
		// Uses the cached value instead of reading the setting again. For example, after the last
		// dialog button is chosen the cache holds -1 and the image is disabled.
		WidgetAccessor.setImageEnabled(mLastReportedTimeout > 0,
				widgetAccessor.image);
	}
    
    @Override
    public void onClick(CellButtonWidgetAccessor widgetAccessor, View v) {
    	// The shortcut view opens the stock display settings; any other view of the cell opens the
    	// timeout dialog.
    	if (v == widgetAccessor.shortcut) {
    		SystemSettingsControl.showDisplayStockSettings(activity);
    		onPostSwitched();
    	} else {
    		showDialog();
    	}
    }
	
	/*
     * ---------------------------------
     * RowToggleWidgetAdapter interface
     * ---------------------------------
     */
	
	@Override
    public void initializeView(RowToggleWidgetAccessor widgetAccessor) {
		widgetAccessor.titleText.setText(R.string.w_screentimeout);
    }
	
	@Override
    public void initializeView(CellToggleWidgetAccessor widgetAccessor) {
		widgetAccessor.image.setImageResource(R.drawable.ic_screen_timeout);
    }
	
	@Override
    public void updateView(RowToggleWidgetAccessor widgetAccessor) {
		int timeout = SystemSettingsControl.getScreenTimeout(activity);
		boolean enabled = true;
		String text;
		
		// The live setting is formatted on every update. Zero or below shows the "never" text and
		// unchecks the toggle. Under a minute shows whole seconds (30000 gives 30). Otherwise it
		// shows whole minutes by integer division, with the singular text for exactly one: 120000
		// gives 2, and 90000 gives 1.
		if (timeout <= 0) {
			enabled = false;
			text = activity.getString(R.string.w_screentimeout_never_tout);
		} else if (timeout < 60000) {
			text = activity.getString(R.string.w_screentimeout_secs,
					timeout / 1000);
		} else {
			int mins = timeout / 60000;
			if (mins == 1) {
				text = activity.getString(R.string.w_screentimeout_min,
						mins);
			} else {
				text = activity.getString(R.string.w_screentimeout_mins,
						mins);
			}
		}

		widgetAccessor.statusText.setText(text);
		widgetAccessor.checkable.setChecked(enabled);
    }
	
	@Override
    public void onClicked(CellToggleWidgetAccessor widgetAccessor, View v) {
		showDialog();
    }
	
	@Override
    public void onCheck(CellToggleWidgetAccessor widgetAccessor, View v,
    		boolean checked) {
		// Unchecking writes -1. Checking restores the last positive timeout saved by
		// onTimeoutSelected, or 15000 ms if none has been saved yet.
		int timeout = -1;
		
		if (checked) {
			timeout = app.getInt(Constants.PROP_SCREEN_TIMEOUT,
        			TIMEOUTS[0]);
		}
		
		SystemSettingsControl.setScreenTimeout(activity, timeout);
		// The cache is updated before requestViewUpdate so the cell button redraws with the new
		// value.
		mLastReportedTimeout = timeout;
		requestViewUpdate();
		
		onPostSwitched();
    }
	
	@Override
    public void updateView(CellToggleWidgetAccessor widgetAccessor) {
    }
    
    /*
     * -----------------
     * Dialog management
     * -----------------
     */
    
    private void showDialog() {
    	// The holder exists only after the dialog was first built. Later showings reuse that
    	// dialog without calling onCreateDialog, so its selection is synced to the live setting
    	// here.
    	if (mSelectorHolder != null) {
    		mSelectorHolder.selectButtonByTimeout(SystemSettingsControl
    				.getScreenTimeout(activity));
    	}
        
        activity.showDialog(DIALOG_ID);
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog d = new Dialog(activity, R.style.GrayTheme_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);
    	d.setContentView(R.layout.activity_w_screen_timeout);
    	
    	// Wires this dialog's buttons to a new holder, replacing any earlier one, and preselects
    	// the button matching the current setting.
    	mSelectorHolder = new ScreenTimeoutSelectorHolder(d);
    	mSelectorHolder.selectButtonByTimeout(
    			SystemSettingsControl.getScreenTimeout(activity));
    	
    	return d;
    }
    
    /**
     * Called by the holder after a click leaves a button checked. An index past the TIMEOUTS
     * entries (index 6, the seventh button) maps to -1. Only positive values are saved to
     * preferences, so onCheck can always restore a real timeout.
     */
    void onTimeoutSelected(int buttonIndex) {
        activity.dismissDialog(DIALOG_ID);
        
        int newTimeout;
        
        if (buttonIndex >= TIMEOUTS.length) {
        	newTimeout = -1;
        } else {
        	newTimeout = TIMEOUTS[buttonIndex];
        }
        
        SystemSettingsControl.setScreenTimeout(activity, newTimeout);
        
        if (newTimeout > 0) {
        	app.putInt(Constants.PROP_SCREEN_TIMEOUT, newTimeout);
        }
        
        mLastReportedTimeout = newTimeout;
        requestViewUpdate();
        onPostSwitched();
    }
    
    /**
     * Handles click events for the screen timeout dialog.
     *
     */
    private class ScreenTimeoutSelectorHolder implements View.OnClickListener {
    	/**
    	 * Buttons in layout order. Index i matches TIMEOUTS[i], and the last index stands for -1.
    	 */
    	private CompoundButton[] mButtons;
    	/**
    	 * Index of the button this holder last checked; -1 until the first selection.
    	 */
    	private int mLastSelectedIndex;
    	
    	private ScreenTimeoutSelectorHolder(Dialog d) {
    		// The array size must equal the number of ids below, which is one more than the length
    		// of TIMEOUTS.
    		mButtons = new CompoundButton[7];
    		mLastSelectedIndex = -1;
    		
    		final int[] buttonIds = {
    				R.id.button1,
    				R.id.button2,
    				R.id.button3,
    				R.id.button4,
    				R.id.button5,
    				R.id.button6,
    				R.id.button7
    		};
    		
    		final int length = buttonIds.length;
    		int buttonId;
    		CompoundButton button;
    		
    		for (int i = 0; i < length; ++i) {
    			buttonId = buttonIds[i];
    			button = (CompoundButton) d.findViewById(buttonId);
    			// The tag stores the index so onClick can map the clicked view back to its button
    			// and timeout.
    			button.setTag(i);
    			button.setOnClickListener(this);
    			mButtons[i] = button;
    		}
    	}
    	
    	/**
    	 * Unchecks the previously recorded button and checks the new one. Calling it again with
    	 * the same index changes nothing.
    	 */
    	public void selectButton(int index) {
    		final int lastIndex = mLastSelectedIndex;
    		
	    	if (lastIndex != index) {
	    		if (lastIndex > -1) {
	    			mButtons[lastIndex].setChecked(false);
	    		}
	    		
	    		mButtons[index].setChecked(true);
	    		mLastSelectedIndex = index;
	    	}
    	}
    	
    	public void selectButtonByTimeout(int timeout) {
    		// A negative timeout selects the last button. Otherwise binarySearch gives an index
    		// only for an exact match (60000 gives 2). Any other value, including 0, gives a
    		// negative result and leaves the selection unchanged.
    		if (timeout < 0) {
    			selectButton(mButtons.length - 1);
    		} else {
    			int index = Arrays.binarySearch(TIMEOUTS, timeout);
    	    	if (index > -1) {
    	    		selectButton(index);
    	    	}
    		}
    	}
    	
    	@Override
        public void onClick(View v) {
    		// Acts only when the click left the button checked. The holder's selection is updated
    		// first, then onTimeoutSelected dismisses the dialog and applies the value.
    		int index = (Integer) v.getTag();
    		
    		if (mButtons[index].isChecked()) {
    			selectButton(index);
    			onTimeoutSelected(index);
    		}
    	}
    }

	@Override
    public int getLabelId(WidgetAccessor widgetAccessor) {
	    return R.string.w_screentimeout;
    }

}

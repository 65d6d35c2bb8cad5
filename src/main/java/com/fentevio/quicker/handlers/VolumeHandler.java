/*
 * Lets the user change audio volumes from a cell button and from a row slider that has min, dialog
 * and max buttons. Volume changes go through AudioControl for the streams stored in each
 * VolumeWidget. One receiver listens for volume-change broadcasts and one for ringer-mode changes;
 * both are registered in activate, removed in deactivate, and trigger view updates. Each
 * requestViewUpdate first recomputes the largest step count across AudioControl.STREAM_TYPES,
 * which the slider shows as its secondary progress. From Ice Cream Sandwich onward the volume
 * controls open as VolumesActivity; on older versions they open as a managed dialog built by
 * VolumeDialogHolder.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.AudioControl;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.ui.VolumesActivity;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.RowSliderWidgetAccessor;

public class VolumeHandler extends WidgetHandler implements
		CellButtonWidgetAccessor.CellButtonWidgetAdapter,
		RowSliderWidgetAccessor.RowSliderWidgetAdapter {
	
	private static final int DIALOG_ID = 9;
	
	/**
	 * Matches volume-change broadcasts by their raw action string.
	 */
	private static final IntentFilter FILTER = new IntentFilter(
			"android.media.VOLUME_CHANGED_ACTION");
	
	private VolumeDialogHolder mDialogHolder;
	/**
	 * Largest volume step count among STREAM_TYPES, refreshed by updateMaxVolume on every view
	 * update request.
	 */
	private int mMaxVolumeSteps;
	
	public VolumeHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_VOLUME);
	}
	
	/*
     * ------------
     * Registration
     * ------------
     */
	
	private VolumeBroadcastReceiver mReceiver = new VolumeBroadcastReceiver();
	
	private BroadcastReceiver mRingerModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestViewUpdate();
		}
	};
	
    @Override
    public void activate(Context context) {
    	// Both receivers are registered together, so deactivate must be called to remove them.
    	mReceiver.register();
    	
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
    	context.registerReceiver(mRingerModeReceiver, filter);
    }
    
    @Override
    public void deactivate(Context context) {
    	mReceiver.unregister();
    	context.unregisterReceiver(mRingerModeReceiver);
    }
    
    /*
     * ---------------------------------
     * CellButtonWidgetAdapter interface
     * ---------------------------------
     */
    
    @Override
    public void initializeView(CellButtonWidgetAccessor widgetAccessor) {
    	widgetAccessor.image.setImageResource(R.drawable.ic_volume_control);
    }
    
    @Override
	public void updateView(CellButtonWidgetAccessor widgetAccessor) {
    	// Nothing to do
	}
    
    @Override
    public void onClick(CellButtonWidgetAccessor widgetAccessor, View v) {
    	if (v == widgetAccessor.shortcut) {
    		SystemSettingsControl.showSoundStockSettings(activity);
    		onPostSwitched();
    	} else {
    		showDialog();
    	}
    }
    
    /*
     * -----------------
     * Dialog management
     * -----------------
     */
    
    @Override
    public Dialog onCreateDialog(int id) {
		// The holder is built once and reused; each call returns its dialog.
		if (mDialogHolder == null) {
			mDialogHolder = new VolumeDialogHolder(this);
			mDialogHolder.initialize();
		}
		
		return mDialogHolder.getDialog();
    }
    
    
    /*
     * ---------------------------------
     * RowSliderWidgetAdapter interface
     * ---------------------------------
     */
    
    @Override
	public void initializeView(RowSliderWidgetAccessor widgetAccessor) {
		VolumeWidget widget = (VolumeWidget)widgetAccessor.widget;
		// Ring or notification among the widget's streams gives silent and sound icons; otherwise
		// the min and max volume icons are used. For example, streams = 4 (music only) gives the
		// min and max icons.
		boolean canSilent = widget.isStreamEnabled(
				VolumeWidget.STREAM_RING) ||
				widget.isStreamEnabled(
						VolumeWidget.STREAM_NOTIFICATION);
		
		if (canSilent) {
			widgetAccessor.button1.setImageResource(R.drawable.ic_silent);
			widgetAccessor.button3.setImageResource(R.drawable.ic_sound);
		} else {
			widgetAccessor.button1.setImageResource(R.drawable.ic_volume_min);
			widgetAccessor.button3.setImageResource(R.drawable.ic_volume_max);
		}
		
		widgetAccessor.button2.setImageResource(R.drawable.ic_volume_control);
		
		// The slider range is 0 to 7 steps, the same scale the min button (0) and max button (7)
		// pass to setMasterVolume.
		widgetAccessor.slider.setMax(7);
	}
    
    @Override
	public void onClicked(RowSliderWidgetAccessor widgetAccessor, View v) {
		switch (v.getId()) {
		case R.id.button1:
			setMasterVolume(0, widgetAccessor);
			requestViewUpdate();
			onPostSwitched();
			break;
			
		case R.id.button2:
			showDialog();
			break;
			
		case R.id.button3:
			setMasterVolume(7, widgetAccessor);
			requestViewUpdate();
			onPostSwitched();
			break;
		}
	}
    
    @Override
	public void onSliderValueChanged(RowSliderWidgetAccessor widgetAccessor,
            int value, View v) {
		// Slider moves apply the volume at once, while onPostSwitched is left to onSliderClicked.
		setMasterVolume(value, widgetAccessor);
		requestViewUpdate();
	}
    
    @Override
	public void onSliderClicked(RowSliderWidgetAccessor widgetAccessor,
            View v) {
		onPostSwitched();
	}
	
	@Override
	public void updateView(RowSliderWidgetAccessor widgetAccessor) {
		VolumeWidget widget = (VolumeWidget)widgetAccessor.widget;
		SeekBar slider = widgetAccessor.slider;
		
		int primaryStream = widget.getPrimaryStream();
		// Progress shows only the primary stream's current step, and the secondary progress shows
		// mMaxVolumeSteps.
		int progress = AudioControl.getVolumeSteps(activity,
				AudioControl.getAudioManagerStream(primaryStream));
		
		slider.setProgress(progress);
		slider.setSecondaryProgress(mMaxVolumeSteps);
	}
	
	private void showDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.startActivity(new Intent(activity,
					VolumesActivity.class));
		} else {
			// Re-initialises the existing holder so a reused dialog shows current values. The
			// first showing is initialised in onCreateDialog.
			if (mDialogHolder != null) {
				mDialogHolder.initialize();
			}
			
			activity.showDialog(DIALOG_ID);
		}
	}
	
	private void setMasterVolume(int steps, RowSliderWidgetAccessor w) {
		VolumeWidget widget = (VolumeWidget)w.widget;
		
		// Stops listening for volume broadcasts for 1.5 seconds so the change made here does not
		// cause extra redraws through the receiver. The receiver then re-registers itself.
		mReceiver.unregisterTemporarily();
		AudioControl.setMasterVolume(activity, steps, widget.streams);
	}
	
	/**
	 * Walks through the different stream types and determines
	 * which one has the highest number of possible volume steps.
	 */
	private void updateMaxVolume() {
		AudioManager am = (AudioManager)activity.getSystemService(
				Context.AUDIO_SERVICE);
		int foundMax = 0;
		int l = AudioControl.STREAM_TYPES.length;
		
		// Counts down from the last entry; the order does not matter because only the maximum is
		// kept.
		while (--l >= 0) {
			int steps = AudioControl.getVolumeSteps(am,
					AudioControl.STREAM_TYPES[l]);
			
			if (steps > foundMax) {
				foundMax = steps;
			}
		}
		
		mMaxVolumeSteps = foundMax;
	}
	
	@Override
	public void requestViewUpdate() {
		// Recomputed first so the slider's secondary progress uses the current maximum.
		updateMaxVolume();
		super.requestViewUpdate();
	}
	
	/*
	 * Handling of changes to volumes as they can be changed by external factors.
	 */
	
	private class VolumeBroadcastReceiver extends BroadcastReceiver
			implements Runnable {
		
		/**
		 * Created on the constructing thread's looper; it runs the delayed re-registration posted
		 * by unregisterTemporarily.
		 */
		private Handler handler = new Handler();
		/**
		 * Tracks registration so unregister calls unregisterReceiver only while the receiver is
		 * registered.
		 */
		private boolean registered;
		
		@Override
        public void onReceive(Context context, Intent intent) {
	        requestViewUpdate();
        }
		
		@Override
        public void run() {
	        register();
        }
		
		public void register() {
			registered = true;
			activity.registerReceiver(this, VolumeHandler.FILTER);
		}
		
		public void unregister() {
			// Removes any pending delayed re-registration first, so a deactivate during the
			// 1.5-second window keeps the receiver off.
			handler.removeCallbacks(this);
			
			if (registered) {
				registered = false;
				activity.unregisterReceiver(this);
			}
		}
		
		public void unregisterTemporarily() {
			unregister();
			// After 1500 ms, run() calls register again.
			handler.postDelayed(this, 1500);
		}
		
	}

	@Override
    public int getLabelId(WidgetAccessor widgetAccessor) {
	    return R.string.w_volume;
    }
}

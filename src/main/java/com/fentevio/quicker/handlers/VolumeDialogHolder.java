/*
 * Builds, once in the constructor, a dialog with one inflated slider row per stream in
 * AudioControl.STREAM_TYPES, each labeled by getStreamLabelId and scaled to that stream's maximum
 * volume. initialize copies the current volumes in before each showing. onProgressChanged then
 * updates the level text on every change and writes the volume only when the user moved the
 * slider. The arrays share their index with STREAM_TYPES, so slider i, text i and stream i always
 * belong together.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.AudioControl;

/**
 * Volume dialog of VolumeHandler below API 14: one slider for each stream of
 * AudioControl.STREAM_TYPES, each setting that stream's volume. The views are built once;
 * initialize reads the current volumes into them again before the dialog is shown.
 */
public class VolumeDialogHolder implements SeekBar.OnSeekBarChangeListener {
	private final AudioManager mAudioManager;
	private final Dialog mDialog;
	/**
	 * Indexed like AudioControl.STREAM_TYPES.
	 */
	private final SeekBar[] mSliders;
	/**
	 * The "volume/max" text beside each slider, indexed like mSliders.
	 */
	private final TextView[] mLevelTexts;

	public VolumeDialogHolder(VolumeHandler handler) {
		Activity activity = handler.activity;
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		final int[] streams = AudioControl.STREAM_TYPES;
		mSliders = new SeekBar[streams.length];
		mLevelTexts = new TextView[streams.length];

		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = activity.getLayoutInflater();

		for (int i = 0; i < streams.length; i++) {
			// Inflated against the container for its layout parameters but not attached, because
			// addView attaches it below.
			View sliderView = inflater.inflate(R.layout.view_volume_slider, container, false);
			((TextView) sliderView.findViewById(R.id.text1)).setText(getStreamLabelId(streams[i]));

			SeekBar slider = (SeekBar) sliderView.findViewById(R.id.slider1);
			// The tag is the slider's index in STREAM_TYPES, which onProgressChanged reads back.
			slider.setTag(Integer.valueOf(i));
			// The slider range is 0 to the stream's maximum volume. With a maximum of 7, progress
			// runs from 0 to 7.
			slider.setMax(mAudioManager.getStreamMaxVolume(streams[i]));
			slider.setOnSeekBarChangeListener(this);

			mSliders[i] = slider;
			mLevelTexts[i] = (TextView) sliderView.findViewById(R.id.text2);
			container.addView(sliderView);
		}

		// A titleless dialog that closes on an outside touch; getDialog hands it to the caller to
		// show.
		mDialog = new Dialog(activity, R.style.GrayTheme_Dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(container);
	}

	/**
	 * Reads the current volume of every stream into its slider.
	 */
	public void initialize() {
		final int[] streams = AudioControl.STREAM_TYPES;

		for (int i = 0; i < streams.length; i++) {
			int volume = mAudioManager.getStreamVolume(streams[i]);
			mSliders[i].setProgress(volume);
			// For example, volume 5 of 7 shows as "5/7".
			mLevelTexts[i].setText(volume + "/" + mSliders[i].getMax());
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int index = ((Integer) seekBar.getTag()).intValue();
		mLevelTexts[index].setText(progress + "/" + seekBar.getMax());

		// Progress set by initialize only shows the current volume and writes nothing.
		if (fromUser) {
			// Flags 0 set the volume without the system volume panel or a feedback sound.
			mAudioManager.setStreamVolume(AudioControl.STREAM_TYPES[index], progress, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private static int getStreamLabelId(int stream) {
		switch (stream) {
			case AudioManager.STREAM_RING:
				return R.string.w_volume_ringer;

			case AudioManager.STREAM_NOTIFICATION:
				return R.string.w_volume_notification;

			case AudioManager.STREAM_MUSIC:
				return R.string.w_volume_media;

			case AudioManager.STREAM_ALARM:
				return R.string.w_volume_alarm;

			case AudioManager.STREAM_SYSTEM:
				return R.string.w_volume_system;

			case AudioManager.STREAM_VOICE_CALL:
				return R.string.w_volume_voice_call;

			default:
				// Streams not listed here fall back to the generic volume label.
				return R.string.w_volume;
		}
	}
}

/*
 * Shows a screen of volume sliders for the ring/notification, media, alarm and system streams,
 * building the controls from the stream-aliasing masks held by the application object. onCreate
 * picks one control for ring and notification and stores it under both stream keys, then inflates
 * each control in VOLUMES order. While the activity is resumed, a broadcast receiver passes each
 * volume-change broadcast through onVolumeChanged to the control stored for that stream. That
 * control refreshes its slider unless the user is dragging it. Finishing a drag writes the
 * slider's value to AudioManager.
 */
package com.fentevio.quicker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.controls.AudioControl;
import com.fentevio.quicker.utils.Utils41;

public class VolumesActivity extends Activity {

	private Quicker mProps;

	private AudioManager mAudioManager;

	private int mMasterStreamType;

	/**
	 * Fixes the top-to-bottom order of the sliders. STREAM_NOTIFICATION is left out because its
	 * control is the same object as STREAM_RING's, so listing it would add that view twice.
	 */
	private static final int[] VOLUMES = { AudioManager.STREAM_RING,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
			AudioManager.STREAM_SYSTEM };

	/**
	 * Keyed by stream type. One control can sit under two keys, and a key with no entry means that
	 * stream has no slider.
	 */
	private final SparseArray<VolumeControl> mVolumeControls = new SparseArray<VolumeControl>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mProps = (Quicker) getApplication();

		int aliasingMasks = mProps.getStreamsAliasing();

		mMasterStreamType = AudioControl.getMasterStreamType(aliasingMasks);
		VolumeControl notifAndRingerControl = null;
		// Three layouts are possible. If ring is the master stream and notification is aliased to
		// it, one ring slider is labelled ringer-and-notification. If ring is the master stream
		// and notification is not aliased, a pair of sliders that can be linked is used. Otherwise
		// notification gets its own slider.
		if (mMasterStreamType == AudioManager.STREAM_RING) {
			if (AudioControl.isNotificationVolumeAliased(aliasingMasks)) {
				notifAndRingerControl = new SingleVolumeControl(
						AudioManager.STREAM_RING, R.drawable.ic_item_ringer_volume,
						R.string.w_volume_ringer_and_notif);
			} else {
				notifAndRingerControl = new LinkedVolumeControl();
			}
		} else {
			notifAndRingerControl = new SingleVolumeControl(
					AudioManager.STREAM_NOTIFICATION, R.drawable.ic_item_notification,
					R.string.w_volume_notification);
		}
		// Storing the control under both keys lets a broadcast for either stream reach it.
		mVolumeControls.put(AudioManager.STREAM_RING, notifAndRingerControl);
		mVolumeControls.put(AudioManager.STREAM_NOTIFICATION,
				notifAndRingerControl);

		mVolumeControls.put(AudioManager.STREAM_MUSIC, new SingleVolumeControl(AudioManager.STREAM_MUSIC, R.drawable.ic_item_ringer_sound, R.string.w_volume_media));
		mVolumeControls.put(AudioManager.STREAM_ALARM, new SingleVolumeControl(AudioManager.STREAM_ALARM, R.drawable.ic_alarm_volume, R.string.w_volume_alarm));

		// When system volume is aliased there is no entry, so the loop below finds null and shows
		// no system slider.
		if (!AudioControl.isSystemVolumeAliased(aliasingMasks)) {
			mVolumeControls.put(AudioManager.STREAM_SYSTEM,
					new SingleVolumeControl(AudioManager.STREAM_SYSTEM,
							R.drawable.ic_system_volume, R.string.w_volume_system));
		}

		setContentView(R.layout.activity_volumes);

		ViewGroup outerContainer = (ViewGroup) findViewById(R.id.container);

		ViewGroup container = (ViewGroup) outerContainer
				.findViewById(R.id.container);
		// Layout transitions need API 16, so the Utils41 helper is only called on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			container.setLayoutTransition(Utils41.createLayoutTransition());
		}
		LayoutInflater inflater = getLayoutInflater();
		Resources resouces = getResources();

		SparseArray<VolumeControl> volumeControls = mVolumeControls;
		final int len = VOLUMES.length;

		for (int i = 0; i < len; i++) {
			int type = VOLUMES[i];
			VolumeControl control = volumeControls.get(type);
			if (control != null) {
				View view = control.attach(inflater, container, resouces);
				container.addView(view);
			}
		}
	}

	/**
	 * Looks up the control for the broadcast stream. Streams with no slider, such as an aliased
	 * system stream, find null and are ignored.
	 */
	protected void onVolumeChanged(int streamType) {
		VolumesActivity.VolumeControl control = mVolumeControls.get(streamType);
		if (control != null) {
			control.onVolumeChangeBroadcasted(streamType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so broadcasts reach the controls only while
		// the screen is in front. The two calls must stay paired, because unregistering a receiver
		// that is not registered throws.
		IntentFilter filter = new IntentFilter(
				"android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Two sliders, one for ring and one for notification, with link and unlink buttons. When
	 * linked, the notification slider is hidden and every ring change is also written to
	 * notification.
	 */
	private final class LinkedVolumeControl implements VolumeControl,
			View.OnClickListener, SeekBar.OnSeekBarChangeListener {
		private ViewGroup sliderView;

		private SeekBar seekbar1;

		private SeekBar seekbar2;

		private TextView volumeLevelText1;

		private TextView volumeLevelText2;

		private int maxVolume1;

		private int maxVolume2;

		/**
		 * Stream whose slider is being dragged, or -1. Broadcasts for that stream are ignored so
		 * they cannot move the thumb under the finger.
		 */
		private int changingId = -1;

		/**
		 * Starts false, and setLinked only changes visibility when the value differs. A first
		 * attach with linking off therefore leaves the layout's own visibilities.
		 */
		private boolean linked = false;

		@Override
		public View attach(LayoutInflater inflater, ViewGroup container,
				Resources resouces) {

			AudioManager am = mAudioManager;

			boolean linked = mProps.isVolumesLinked();
			int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
			int notificationVolume = am
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			// The stored link setting wins over the current volumes. For example, ring 5 and
			// notification 3 become 5 and 5 before the sliders are filled. Flag 0 sets the volume
			// with no sound and no system UI.
			if (linked && ringVolume != notificationVolume) {
				notificationVolume = ringVolume;
				am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						notificationVolume, 0);
			}

			ViewGroup sliderView = (ViewGroup) inflater.inflate(R.layout.view_volume_slider2,
					container, false);

			this.volumeLevelText1 = (TextView) sliderView
					.findViewById(R.id.text3);
			this.volumeLevelText2 = (TextView) sliderView
					.findViewById(R.id.text4);

			SeekBar seekbar1 = this.seekbar1 = (SeekBar) sliderView
					.findViewById(R.id.slider1);
			seekbar1.setOnSeekBarChangeListener(this);
			// The max is kept for the "volume/max" labels.
			seekbar1.setMax(maxVolume1 = am
					.getStreamMaxVolume(AudioManager.STREAM_RING));
			seekbar1.setProgress(ringVolume);

			SeekBar seekbar2 = this.seekbar2 = (SeekBar) sliderView
					.findViewById(R.id.slider2);
			seekbar2.setOnSeekBarChangeListener(this);
			seekbar2.setMax(maxVolume2 = am
					.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
			seekbar2.setProgress(notificationVolume);

			sliderView.findViewById(R.id.button1).setOnClickListener(this);
			sliderView.findViewById(R.id.button2).setOnClickListener(this);

			this.sliderView = sliderView;
			// setLinked reads sliderView and the text fields, so it has to run after they are
			// assigned.
			setLinked(linked);

			return sliderView;
		}

		@Override
		public void onMasterStreamVolumeChanged() {
		}

		@Override
		public void onVolumeChangeBroadcasted(int streamType) {
			// Only the stream being dragged is skipped; the other stream still updates.
			if (changingId != streamType) {
				AudioManager am = mAudioManager;
				int volume = am.getStreamVolume(streamType);

				if (streamType == AudioManager.STREAM_RING) {
					if (seekbar1.getProgress() != volume) {
						seekbar1.setProgress(volume);
					}
					// The label is set explicitly because setProgress with an unchanged value does
					// not call onProgressChanged.
					volumeLevelText1.setText(volume + "/" + maxVolume1);
				} else if (streamType == AudioManager.STREAM_NOTIFICATION) {
					if (seekbar2.getProgress() != volume) {
						seekbar2.setProgress(volume);
					}
					volumeLevelText2.setText(volume + "/" + maxVolume2);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// button1 links and button2 unlinks. The choice is saved before the layout changes. On
			// linking, notification is set to the ring slider's current value right away.
			boolean linked = v.getId() == R.id.button1;

			mProps.setVolumesLinked(linked);

			setLinked(linked);

			if (linked) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						seekbar1.getProgress(), 0);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {

			// Any seek bar other than seekbar1 is treated as the notification slider.
			if (seekBar == seekbar1) {
				volumeLevelText1.setText(progress + "/" + maxVolume1);
			} else {
				volumeLevelText2.setText(progress + "/" + maxVolume2);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			changingId = (seekBar.getId() == R.id.slider1) ? AudioManager.STREAM_RING
					: AudioManager.STREAM_NOTIFICATION;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			changingId = -1;

			final int streamType;
			if (seekBar.getId() == R.id.slider1) {
				streamType = AudioManager.STREAM_RING;
			} else {
				streamType = AudioManager.STREAM_NOTIFICATION;
			}

			// FLAG_PLAY_SOUND plays one sample at the new level when the drag ends, not at every
			// step.
			mAudioManager.setStreamVolume(streamType, seekBar.getProgress(),
					AudioManager.FLAG_PLAY_SOUND);

			// Keeps notification equal to whatever slider was released while linked.
			if (linked) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						seekBar.getProgress(), 0);
			}
		}

		private void setLinked(boolean linked) {
			// The label's right margin is 8 dp when linked and 58 dp when unlinked, converted to
			// pixels with the density. At density 2.0 that gives 16 px or 116 px.
			if (linked) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.volumeLevelText1
						.getLayoutParams();
				params.rightMargin = (int) (getResources()
						.getDisplayMetrics().density * 8);
				this.volumeLevelText1.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.volumeLevelText1
						.getLayoutParams();
				params.rightMargin = (int) (getResources()
						.getDisplayMetrics().density * 58);
				this.volumeLevelText1.setLayoutParams(params);
			}

			// Visibility and title change only on a real state change; the margin above is applied
			// on every call.
			if (this.linked != linked) {
				this.linked = linked;

				if (linked) {
					this.seekbar2.setVisibility(View.GONE);
					this.sliderView.findViewById(R.id.text2).setVisibility(
							View.GONE);
					this.sliderView.findViewById(R.id.view1).setVisibility(
							View.GONE);
					this.sliderView.findViewById(R.id.button1).setVisibility(
							View.GONE);
					this.sliderView.findViewById(R.id.view2).setVisibility(
							View.GONE);
					this.sliderView.findViewById(R.id.button2).setVisibility(
							View.VISIBLE);
					((TextView) sliderView.findViewById(R.id.text1))
							.setText(R.string.w_volume_ringer_and_notif);
					volumeLevelText2.setVisibility(View.GONE);
				} else {
					this.seekbar2.setVisibility(View.VISIBLE);
					this.sliderView.findViewById(R.id.text2).setVisibility(
							View.VISIBLE);
					this.sliderView.findViewById(R.id.view1).setVisibility(
							View.VISIBLE);
					this.sliderView.findViewById(R.id.button1).setVisibility(
							View.VISIBLE);
					this.sliderView.findViewById(R.id.view2).setVisibility(
							View.VISIBLE);
					this.sliderView.findViewById(R.id.button2).setVisibility(
							View.GONE);
					((TextView) sliderView.findViewById(R.id.text1))
							.setText(R.string.w_volume_ringer);
					volumeLevelText2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * One slider with an icon and title for a single stream.
	 */
	private final class SingleVolumeControl implements VolumeControl,
			SeekBar.OnSeekBarChangeListener {

		private final int streamType;

		private SeekBar seekbar;

		/**
		 * True between the start and end of a drag, so broadcasts do not overwrite the value being
		 * chosen.
		 */
		private boolean changing = false;

		private int maxVolume;

		private TextView volumeLevelText;

		private final int iconId;

		private final int textId;

		private SingleVolumeControl(int streamType, int iconId, int textId) {
			this.streamType = streamType;
			this.iconId = iconId;
			this.textId = textId;
		}

		@Override
		public View attach(LayoutInflater inflater, ViewGroup container,
				Resources resouces) {

			AudioManager am = mAudioManager;

			int streamType = this.streamType;
			maxVolume = am.getStreamMaxVolume(streamType);
			int volume = am.getStreamVolume(streamType);

			View sliderView = inflater.inflate(R.layout.view_volume_slider,
					container, false);

			Drawable icon = resouces.getDrawable(iconId);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());

			TextView titleView = (TextView) sliderView.findViewById(R.id.text1);
			titleView.setCompoundDrawables(icon, null, null, null);
			titleView.setText(textId);

			SeekBar seekbar = this.seekbar = (SeekBar) sliderView
					.findViewById(R.id.slider1);
			seekbar.setMax(maxVolume);

			this.volumeLevelText = ((TextView) sliderView
					.findViewById(R.id.text2));
			volumeLevelText.setText(volume + "/" + maxVolume);

			// A ring slider here stands for notification as well, so notification is made to match
			// on attach. For example, ring 4 and notification 2 become 4 and 4.
			if (streamType == AudioManager.STREAM_RING) {
				int notificationVolume = am
						.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				if (volume != notificationVolume) {
					am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
							volume, 0);
				}
			}

			// The progress is set before the listener is attached, so this initial value causes no
			// callback.
			seekbar.setProgress(volume);
			seekbar.setOnSeekBarChangeListener(this);

			if (streamType == AudioManager.STREAM_NOTIFICATION) {
				updateNotificationSlider();
			}

			return sliderView;
		}

		@Override
		public void onVolumeChangeBroadcasted(int streamType) {
			// When the broadcast stream is the master stream, the notification control is also
			// told to refresh its enabled state and value.
			if (!changing) {
				AudioManager am = mAudioManager;
				int volume = am.getStreamVolume(streamType);
				if (seekbar.getProgress() != volume) {
					seekbar.setProgress(volume);
				}

				if (mMasterStreamType == streamType) {
					VolumesActivity.VolumeControl control = mVolumeControls
							.get(AudioManager.STREAM_NOTIFICATION);
					if (control != null) {
						control.onMasterStreamVolumeChanged();
					}
				}
				volumeLevelText.setText(volume + "/" + maxVolume);
			}
		}

		@Override
		public void onMasterStreamVolumeChanged() {
			// Only a notification slider reacts; every other control ignores this.
			if (streamType == AudioManager.STREAM_NOTIFICATION) {
				updateNotificationSlider();
				onVolumeChangeBroadcasted(streamType);
			}
		}

		private void updateNotificationSlider() {
			if (streamType != AudioManager.STREAM_NOTIFICATION) {
				throw new IllegalStateException();
			}

			// The slider is disabled only when the ringer is silent and the master stream is
			// music; every other combination leaves it enabled.
			boolean enabled = AudioControl.getRingerMode(seekbar.getContext()) != AudioManager.RINGER_MODE_SILENT
					|| mMasterStreamType != AudioManager.STREAM_MUSIC;
			this.seekbar.setEnabled(enabled);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			volumeLevelText.setText(progress + "/" + maxVolume);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			changing = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			changing = false;
			mAudioManager.setStreamVolume(streamType, seekBar.getProgress(),
					AudioManager.FLAG_PLAY_SOUND);

			// A ring slider also carries notification, so notification gets the same value
			// silently.
			if (streamType == AudioManager.STREAM_RING) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						seekBar.getProgress(), 0);
			}
		}
	}

	// Forwards system volume change broadcasts to the matching control
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the stream-type extra return the -1 default and are dropped.
			if (intent != null) {
				final String extraName = "android.media.EXTRA_VOLUME_STREAM_TYPE";
				final int streamType = intent.getIntExtra(extraName, -1);
				if (streamType > -1) {
					VolumesActivity.this.onVolumeChanged(streamType);
				}
			}
		}
	};

	/**
	 * attach is called once per control from onCreate and returns the view to add. The other two
	 * methods use fields set in attach, so they must only run after it.
	 */
	private interface VolumeControl {
		void onVolumeChangeBroadcasted(int streamType);

		void onMasterStreamVolumeChanged();

		View attach(LayoutInflater inflater, ViewGroup container,
				Resources resouces);
	}
}

/*
 * Configures which audio streams a new volume widget controls. Each of six checkboxes maps both to
 * an AudioManager stream, used to hide streams that cannot be controlled, and to a VolumeWidget
 * bit. createWidget builds the widget through WidgetPickerActivity and stores the bitmask of
 * checked streams in it. onCheckedChanged keeps at least one stream selected by disabling the only
 * checked box until another one is checked.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.controls.AudioControl;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.VolumeWidget;
import com.fentevio.quicker.views.LayoutId;

/**
 * configurator activity for volume widgets.
 */
@LayoutId(id = R.layout.activity_w_volume_config)
public class VolumeWidgetActivity extends AbstractWidgetActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The box that is locked because it is the only one checked, or null while two or more are
     * checked.
     */
    private CheckBox disabledCheckbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Quicker quicker = (Quicker) getApplication();
        // Ring, notification and music start checked; the other three start unchecked.
        int aliasing = quicker.getStreamsAliasing();
        initializeCheckbox(R.id.slider1, true, aliasing);
        initializeCheckbox(R.id.slider2, true, aliasing);
        initializeCheckbox(R.id.slider3, true, aliasing);
        initializeCheckbox(R.id.slider4, false, aliasing);
        initializeCheckbox(R.id.slider5, false, aliasing);
        initializeCheckbox(R.id.slider6, false, aliasing);
    }

    /**
     * The two lookups must list the same slider ids; any other id throws IllegalArgumentException.
     */
    private static int getWidgetStreamTypeFromId(int rid) {
        switch (rid) {
        case R.id.slider1:
            return VolumeWidget.STREAM_RING;
        case R.id.slider2:
            return VolumeWidget.STREAM_NOTIFICATION;
        case R.id.slider3:
            return VolumeWidget.STREAM_MUSIC;
        case R.id.slider4:
            return VolumeWidget.STREAM_ALARM;
        case R.id.slider5:
            return VolumeWidget.STREAM_VOICE_CALL;
        case R.id.slider6:
            return VolumeWidget.STREAM_SYSTEM;
        }
        throw new IllegalArgumentException();
    }

    private static int getManagerStreamTypeFromId(int rid) {
        switch (rid) {
        case R.id.slider1:
            return AudioManager.STREAM_RING;
        case R.id.slider2:
            return AudioManager.STREAM_NOTIFICATION;
        case R.id.slider3:
            return AudioManager.STREAM_MUSIC;
        case R.id.slider4:
            return AudioManager.STREAM_ALARM;
        case R.id.slider5:
            return AudioManager.STREAM_VOICE_CALL;
        case R.id.slider6:
            return AudioManager.STREAM_SYSTEM;
        }
        throw new IllegalArgumentException();
    }

    /**
     * initializes stream checkbox. checkbox may be hidden if stream is not controllable.
     */
    private void initializeCheckbox(int sliderRid, boolean checked, int aliasing) {
        // An uncontrollable stream's box is unchecked and hidden, so it adds no bit to the mask.
        // The listener is attached after setChecked, so the initial state does not trigger
        // onCheckedChanged.
        boolean exists = AudioControl.isStreamControllable(aliasing, getManagerStreamTypeFromId(sliderRid));
        CheckBox checkbox = (CheckBox) findViewById(sliderRid);
        if (exists) {
            checkbox.setChecked(checked);
            checkbox.setOnCheckedChangeListener(this);
            // When notification volume is aliased to the ringer, the first box is relabeled to
            // cover both streams.
            if (sliderRid == R.id.slider1 && AudioControl.isNotificationVolumeAliased(aliasing)) {
                checkbox.setText(R.string.w_volume_ringer_and_notif);
            }
        } else {
            checkbox.setChecked(false);
            checkbox.setVisibility(View.GONE);
        }
    }

    /**
     * extract configuration from layout.
     * 
     * @return stream configuration as a bit mask.
     */
    private int getConfiguredStreams() {
        // Starts from an empty mask and sets or clears one bit per slider, e.g. only sliders 1 and
        // 3 checked gives STREAM_RING | STREAM_MUSIC.
        int c = collectStreamConfiguration(R.id.slider1, 0);
        c = collectStreamConfiguration(R.id.slider2, c);
        c = collectStreamConfiguration(R.id.slider3, c);
        c = collectStreamConfiguration(R.id.slider4, c);
        c = collectStreamConfiguration(R.id.slider5, c);
        c = collectStreamConfiguration(R.id.slider6, c);
        return c;
    }

    /**
     * sets the slider's stream bit in the given configuration if the slider is checked, clears it otherwise.
     */
    private int collectStreamConfiguration(int resid, int source) {
        CheckBox cb = (CheckBox) findViewById(resid);
        // A box that is not in the layout leaves the mask unchanged.
        if (cb != null) {
            if (cb.isChecked()) {
                source |= getWidgetStreamTypeFromId(resid);
            } else {
                source &= ~getWidgetStreamTypeFromId(resid);
            }
        }
        return source;
    }

    @Override
    protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
        // The cast assumes that the given widget type produces a VolumeWidget.
        VolumeWidget w = (VolumeWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
        w.streams = getConfiguredStreams();
        return w;
    }

    public void onCheckedChanged(CompoundButton thisCb, boolean isChecked) {
        int[] resids = new int[] { R.id.slider1, R.id.slider2, R.id.slider3, R.id.slider4, R.id.slider5, R.id.slider6 };
        CheckBox checkedCheckbox = null;

        // count how many streams are checked
        for (int i = 0; i < resids.length; ++i) {
            CheckBox cb = (CheckBox) findViewById(resids[i]);
            if (cb == null) {
                continue;
            }
            boolean checked = cb.isChecked();
            if (checked) {
                if (checkedCheckbox != null) {
                    // unlock last disabled
                    if (disabledCheckbox != null) {
                        disabledCheckbox.setEnabled(true);
                        disabledCheckbox = null;
                    }
                    return;
                }
                checkedCheckbox = cb;
            }
        }
        // only one checkbox is checked: disable it
        if (checkedCheckbox != null) {
            disabledCheckbox = checkedCheckbox;
            checkedCheckbox.setEnabled(false);
        }
    }
}

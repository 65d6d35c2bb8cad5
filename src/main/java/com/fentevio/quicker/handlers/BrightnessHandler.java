/*
 * Keeps a cached brightness mode and slider level in step with the system brightness setting, and
 * shows them on three kinds of view: a row slider with low, auto and high buttons, a small cell
 * button, and a dialog that wraps a second row slider. activate reads the system mode and value
 * into the cached fields, and every view is drawn from those fields. Button presses and slider
 * moves go through adjustBrightness or toggleBrightnessMode. These update the fields, write the
 * new value and mode through BrightnessControl, and call requestViewUpdate so each view is
 * redrawn. When the user asks for a level of 0, the screen dimmer can also be switched on or off.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.controls.BrightnessControl;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.ScreenDimmerActivity;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.RowSliderWidgetAccessor;

/**
 * Drives the brightness row slider, its dialog and the cell button; the slider uses positions
 * 0..STEPS, and the dialog's Widget has this handler's type.
 */
public class BrightnessHandler extends WidgetHandler
    implements RowSliderWidgetAccessor.RowSliderWidgetAdapter,
        CellButtonWidgetAccessor.CellButtonWidgetAdapter
{
    /**
     * Raw brightness units per slider step when a level is written back, so the top level STEPS
     * (20) is sent as 100.
     */
    private static final int STEP_SIZE = 5;
    private static final int STEPS = 20;
    private static final int DIALOG_ID = 1;
    
    // brightness mode: -1 unavailable, 0 manual, 1 automatic
    private int mBrightnessMode;
    /**
     * Slider position in the range 0..STEPS; a cached copy, not read again from the system after
     * activate.
     */
    private int mBrightnessValueSetting;
    
    public BrightnessHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_BRIGHTNESS);
    }
    
    @Override
    public void activate(Context context) {
        mBrightnessMode = BrightnessControl.getBrightnessMode(context);
        // Maps the system value onto 0..STEPS using integer division, which rounds down. For
        // example, if getMinimum returned 10 and getRange 100, a value of 57 gives (57 - 10) * 20
        // / 100 = 940 / 100 = 9.
        mBrightnessValueSetting = 
                (BrightnessControl.getBrightnessValue(context)
                        - BrightnessControl.getMinimum()) * STEPS
                        / BrightnessControl.getRange();
    }
    
    @Override
    public void deactivate(Context context) {
    }

    @Override
    public void initializeView(RowSliderWidgetAccessor accessor) {
        accessor.button1.setImageResource(R.drawable.ic_brightness_low);
        accessor.button2.setImageResource(R.drawable.ic_brightness_auto);
        accessor.button3.setImageResource(R.drawable.ic_brightness_high);

        // With the maximum set to STEPS, a progress value from the slider is a level that can be
        // passed straight to adjustBrightness.
        accessor.slider.setMax(STEPS);
    }

    @Override
    public void updateView(RowSliderWidgetAccessor accessor) {
        SeekBar slider = accessor.slider;
        // Progress is set for every mode, including automatic, where the slider is then hidden.
        slider.setProgress(mBrightnessValueSetting);

        switch (mBrightnessMode) {
            case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                WidgetAccessor.setImageEnabled(false, accessor.button2);
                WidgetAccessor.setImageEnabled(true, accessor.button1);
                WidgetAccessor.setImageEnabled(true, accessor.button3);
                accessor.setSliderVisible(activity, true);
                break;

            case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                WidgetAccessor.setImageEnabled(true, accessor.button2);
                WidgetAccessor.setImageEnabled(false, accessor.button1);
                WidgetAccessor.setImageEnabled(false, accessor.button3);
                accessor.setSliderVisible(activity, false);
                break;
                
            // Only button2 is hidden here; the buttons and the slider keep whatever state they had
            // before.
            case -1: // UNAVAILABLE
                accessor.button2.setVisibility(View.INVISIBLE);
                break;
        }

        // updateDimmerButton may swap button1 to the dim icon, so the other branch puts the low
        // icon back.
        if (Quicker.QPREF_USE_DIMMER) {
            updateDimmerButton(accessor);
        } else {
            accessor.button1.setImageResource(R.drawable.ic_brightness_low);
        }
    }
    
    @Override
    public void onClicked(RowSliderWidgetAccessor accessor, View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Level 0 stands for the lowest step; when the level is already 0, this can toggle
                // the dimmer (see adjustBrightness).
                adjustBrightness(0, accessor);
                onPostSwitched();
                break;
            case R.id.button2:
                accessor.useAnimation = true;
                // After the toggle, mBrightnessMode holds the new mode, so the check below sees
                // the result. onPostSwitched runs only when the switch was to automatic; switching
                // to manual leaves the slider shown.
                toggleBrightnessMode();
                requestViewUpdate();
                if (mBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    onPostSwitched();
                }
                break;
            case R.id.button3:
                adjustBrightness(STEPS, accessor);
                onPostSwitched();
                break;
        }
    }

    @Override
    public void onSliderValueChanged(RowSliderWidgetAccessor accessor, 
            int progress, View v) {
        // A null accessor means no animation flag is set. Each progress change is written to the
        // system at once.
        adjustBrightness(progress, null);
    }

    @Override
    public void onSliderClicked(
            RowSliderWidgetAccessor accessor, View view) {
        // The system value was already written during the drag, so releasing the slider only
        // signals completion.
        onPostSwitched();
    }

    @Override
    public void initializeView(CellButtonWidgetAccessor accessor) {
    }

    @Override
    public void updateView(CellButtonWidgetAccessor accessor) {
        int imageId;
        // The checks run in priority order: automatic, then dimmed, then level. For example, level
        // 11 shows the high icon and level 10 the low one, because STEPS / 2 is 10.
        if (mBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            imageId = R.drawable.ic_brightness_auto;
        } else if (ScreenDimmerActivity.sDimmTarget) {
            imageId = R.drawable.ic_brightness_dim;
        } else if (mBrightnessValueSetting > STEPS / 2) {
            imageId = R.drawable.ic_brightness_high;
        } else {
            imageId = R.drawable.ic_brightness_low;
        }
        accessor.image.setImageResource(imageId);
    }

    @Override
    public void onClick(CellButtonWidgetAccessor accessor, View v) {
        // The shortcut area opens the system display settings; a tap anywhere else opens the
        // brightness dialog.
        if (v == accessor.shortcut) {
            SystemSettingsControl.showDisplayStockSettings(activity);
            onPostSwitched();
        } else {
            activity.showDialog(DIALOG_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(activity, R.style.GrayTheme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activity_w_brightness);
        // The dialog is removed, not just dismissed, so the next showDialog(DIALOG_ID) builds it
        // again through onCreateDialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.removeDialog(DIALOG_ID);
            }
        });
        // The activity must be a SwitchesActivity, or this cast throws ClassCastException.
        if (((SwitchesActivity)activity).isDisplayRotated()) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int width = (int)activity.getResources().getDimension(R.dimen.max_dialog_width);
            lp.width = width;
            dialog.getWindow().setAttributes(lp);
        }
        
        RowSliderWidgetAccessor dialogAccessor = 
            new RowSliderWidgetAccessor(new Widget(WidgetsManager.TYPE_BRIGHTNESS)) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // The mode is read after super.onClick returns, so a button2 press closes the
                    // dialog only if the mode is automatic at that point.
                    if (v == button1
                            || v == button3
                            || (v == button2 && BrightnessHandler.this.mBrightnessMode
                                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)) {
                        BrightnessHandler.this.activity.removeDialog(DIALOG_ID);
                    }
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Lifting a finger from the dialog's slider closes the dialog, since the value
                    // has already been written.
                    BrightnessHandler.this.activity.removeDialog(DIALOG_ID);
                    BrightnessHandler.this.onPostSwitched();
                }
            };
        dialogAccessor.setWidgetHandler(this);
        dialogAccessor.initWithDialog(dialog);
        // Registering the accessor and requesting an update makes the new dialog show the current
        // mode and level.
        addAccessor(dialogAccessor);
        requestViewUpdate();
        return dialog;
    }
    
    private void updateDimmerButton(RowSliderWidgetAccessor accessor) {
        // The dim icon appears only at level 0 in a mode other than automatic. It is drawn enabled
        // only while the dimmer is active.
        if (mBrightnessValueSetting == 0
                && mBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            accessor.button1.setImageResource(R.drawable.ic_brightness_dim);
            WidgetAccessor.setImageEnabled(ScreenDimmerActivity.sDimmTarget,
                    accessor.button1);
        } else {
            accessor.button1.setImageResource(R.drawable.ic_brightness_low);
        }
    }

    private void toggleBrightnessMode() {
        if (mBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            mBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            // if user has selected auto, no need to dim
            ScreenDimmerActivity.setDimmed(false, activity);
        } else {
            // Any mode other than manual, including -1, switches to manual. The cached level is
            // written first, so the screen returns to the slider's level.
            mBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            BrightnessControl.setBrightnessValue(activity, 
                    mBrightnessValueSetting * STEP_SIZE, activity.getWindow());
        }
        // The mode is written after the value in both branches.
        BrightnessControl.setBrightnessMode(activity, mBrightnessMode, activity.getWindow());
    }

    private void adjustBrightness(int level, RowSliderWidgetAccessor accessor) {
        // These checks run before mBrightnessValueSetting is overwritten, so they compare against
        // the previous level. Asking for any level above 0 while dimmed turns the dimmer off.
        // Asking for 0 again at 0 in manual mode, with the dimmer preference on, toggles it.
        if (ScreenDimmerActivity.sDimmTarget && level > 0) {
            ScreenDimmerActivity.setDimmed(false, activity);
        } else if (Quicker.QPREF_USE_DIMMER
                && mBrightnessValueSetting == 0
                && level == 0
                && mBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenDimmerActivity.toggleDimmed(activity);
        }
        mBrightnessValueSetting = level;
        // Choosing a level while in automatic mode switches to manual. toggleBrightnessMode then
        // writes the new level, which is already stored.
        if (mBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            if (accessor != null) {
                accessor.useAnimation = true;
            }
            toggleBrightnessMode();
        }
        requestViewUpdate();
        // For example, level 7 is written as 35 raw units.
        BrightnessControl.setBrightnessValue(activity, 
                level * STEP_SIZE, activity.getWindow());
    }

    @Override
    public int getLabelId(WidgetAccessor accessor) {
        return R.string.w_brightness;
    }
}

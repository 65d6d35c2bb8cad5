/*
 * Static helpers for the screen brightness and its automatic mode, both stored as system settings.
 * Values stay on the platform's 0..255 scale but never below MINIMUM_BACKLIGHT, and callers work
 * with the 0..getRange() span above it or with a 0..100 percentage of that span. Each setter
 * writes the setting first; when a window is given, it then copies the same value into the
 * window's layout params so the change shows at once.
 */
package com.fentevio.quicker.controls;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Static helpers for the screen brightness: the system setting, also applied to a window so a
 * change shows at once.
 */
public class BrightnessControl {
    /**
     * The lowest backlight value that is set, on the platform's 0..255 scale; darker screens are
     * hard to read.
     */
    public static final int MINIMUM_BACKLIGHT = 30;
    /**
     * The top of the platform's backlight scale, which makes getRange() 255 - 30 = 225.
     */
    private static final int MAXIMUM_BACKLIGHT = 255;
    /**
     * The platform's brightness when the setting is missing.
     */
    private static final int DEFAULT_BACKLIGHT = 102;

    public static int getMinimum() {
        return MINIMUM_BACKLIGHT;
    }

    public static int getRange() {
        return MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT;
    }

    /**
     * Returns the system brightness on the 0..255 scale, raised to MINIMUM_BACKLIGHT when it is
     * lower, so (value - getMinimum()) stays within 0..getRange().
     */
    public static int getBrightnessValue(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BACKLIGHT);
        // Clamps both ends, so a stored value outside 30..255 never reaches callers; a stored 10
        // reads as 30.
        if (value < MINIMUM_BACKLIGHT) {
            value = MINIMUM_BACKLIGHT;
        } else if (value > MAXIMUM_BACKLIGHT) {
            value = MAXIMUM_BACKLIGHT;
        }
        return value;
    }

    /**
     * Sets the brightness to the given percentage (0..100) of the range above the minimum. The
     * percentage is rounded up, so reading the value back and scaling it down to any coarser
     * step count (the brightness slider's 20 steps) gives the same step again: percent 5 becomes
     * 30 + ceil(11.25) = 42, and (42 - 30) * 20 / 225 = 1.
     */
    public static void setBrightnessValue(Context context, int percent, Window window) {
        // Percent 100 gives 30 + (22500 + 99) / 100 = 255 and percent 0 gives 30, so percentages
        // 0..100 always land within 30..255.
        int value = MINIMUM_BACKLIGHT + (percent * getRange() + 99) / 100;
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, value);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Window brightness is a 0..1 fraction, so a value of 42 becomes about 0.165.
            params.screenBrightness = value / 255f;
            window.setAttributes(params);
        }
    }

    /**
     * Returns -1 when automatic brightness is unavailable, 0 for manual and 1 for automatic.
     */
    public static int getBrightnessMode(Context context) {
        // The mode setting exists from API 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return -1;
        }
        // A missing setting also reads as -1, the same as a platform without the mode.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
    }

    /**
     * Writes the mode (0 manual, 1 automatic). The window then follows the system in automatic
     * mode and shows the manual value otherwise.
     */
    public static void setBrightnessMode(Context context, int mode, Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // BRIGHTNESS_OVERRIDE_NONE drops the window's own value, so the system's automatic
                // level applies to it.
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                // Restores the stored manual value, already clamped by getBrightnessValue, as the
                // window's override.
                params.screenBrightness = getBrightnessValue(context) / 255f;
            }
            window.setAttributes(params);
        }
    }
}

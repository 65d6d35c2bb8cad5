/*
 * Static helpers around Android system settings and services. showSettingsPage is the shared way
 * to open a settings screen: a SettingsPageIntentProvider offers candidate intents by index, and
 * the first one that resolves and starts wins, while createSettingsIntent and the stock-settings
 * methods build such candidates. Each remaining method reads or writes one setting or service
 * directly, choosing Settings.System, Secure or Global and the matching API by platform level, and
 * none keeps state between calls.
 */
package com.fentevio.quicker.controls;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Static helpers for the system settings: opening settings screens, the screen timeout, GPS,
 * mobile data, the screen lock and a few device checks.
 */
public class SystemSettingsControl {
    /**
     * Hands out the candidate settings screens of a widget, in order of preference: index 0 is
     * the first candidate, and null ends the list.
     */
    public static interface SettingsPageIntentProvider {
        /**
         * The search ends only on null or on an activity that starts, so a provider must return
         * null after its last candidate.
         */
        Intent getNextIntent(int index);
    }

    /**
     * The package of the platform's settings app, used in createSettingsIntent both as the package
     * and as the class prefix.
     */
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * The platform's timeout when the setting is missing (15 s).
     */
    private static final int DEFAULT_SCREEN_TIMEOUT = 15000;

    /**
     * Starts the first candidate of the provider that an installed activity handles, trying
     * index 0, 1, 2, ... A candidate that nothing resolves, or whose start throws, is passed
     * over; a null candidate ends the search, so nothing may be started at all.
     */
    public static void showSettingsPage(Context context, SettingsPageIntentProvider provider) {
        PackageManager pm = context.getPackageManager();
        Intent intent;

        // With AirplaneModeHandler as the provider, index 0 tries the airplane-mode screen, 1 the
        // wireless activity and 2 the wireless screen, and index 3 returns null and stops the
        // loop.
        for (int index = 0; (intent = provider.getNextIntent(index)) != null; ++index) {
            // For a named activity this looks the activity up itself, whatever its intent filters.
            if (intent.resolveActivityInfo(pm, 0) == null) {
                continue;
            }
            // Only an activity can start another activity in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // Not exported or refused: the next candidate is tried.
            }
        }
    }

    /**
     * Returns the intent for the inner activity of com.android.settings.Settings with the given
     * name, for example "WifiSettingsActivity".
     */
    public static Intent createSettingsIntent(String name) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // For "WifiSettingsActivity" the class becomes
        // com.android.settings.Settings$WifiSettingsActivity, where $ marks an inner class in its
        // binary name.
        intent.setClassName(SETTINGS_PACKAGE, SETTINGS_PACKAGE + ".Settings$" + name);
        return intent;
    }

    public static void showDisplayStockSettings(Context context) {
        showStockSettings(context, Settings.ACTION_DISPLAY_SETTINGS);
    }

    public static void showSoundStockSettings(Context context) {
        showStockSettings(context, Settings.ACTION_SOUND_SETTINGS);
    }

    private static void showStockSettings(Context context, final String action) {
        showSettingsPage(context, new SettingsPageIntentProvider() {
            @Override
            public Intent getNextIntent(int index) {
                // A single candidate: index 1 returns null, so nothing opens when the action does
                // not resolve.
                return index == 0 ? new Intent(action) : null;
            }
        });
    }

    /**
     * Returns the screen-off timeout in milliseconds. A value of 0 or less means never.
     */
    public static int getScreenTimeout(Context context) {
        // A missing setting reads as 15000 ms.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_TIMEOUT);
    }

    /**
     * Writes the screen-off timeout in milliseconds as it is given; callers pass -1 for never.
     */
    public static void setScreenTimeout(Context context, int timeout) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is switched on in the location settings, not whether a
        // fix is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Switches the GPS provider. Returns false when the platform does not let the app do it
     * (writing the location settings needs a permission that only system apps get on most
     * devices) or when the state did not follow; the caller then opens the settings page.
     */
    @SuppressWarnings("deprecation")
    public static boolean setGpsEnabled(boolean enabled, Context context) {
        // Below API 8 nothing is attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat the providers follow the location mode.
                Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, enabled
                        ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                        : Settings.Secure.LOCATION_MODE_OFF);
            } else {
                // Below KitKat only the GPS provider is switched, and the other providers keep
                // their state.
                Settings.Secure.setLocationProviderEnabled(resolver,
                        LocationManager.GPS_PROVIDER, enabled);
            }
        } catch (Exception e) {
            return false;
        }
        // Reads the provider back, so a write that the platform accepted but did not act on still
        // returns false and the caller falls back to the settings page.
        return isGpsEnabled(context) == enabled;
    }

    /**
     * Returns the "mobile_data" setting: Settings.Global from API 17, Settings.Secure before. A
     * missing setting counts as on, as it does for the platform.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMobileDataEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both tables use the same key; only the table changes with the API level.
            return Settings.Global.getInt(resolver, "mobile_data", 1) == 1;
        }
        return Settings.Secure.getInt(resolver, "mobile_data", 1) == 1;
    }

    /**
     * Returns the state of the mobile network, or UNKNOWN when the device has none.
     */
    @SuppressWarnings("deprecation")
    public static NetworkInfo.State getMobileNetworkInfoState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null) {
            return NetworkInfo.State.UNKNOWN;
        }
        return info.getState();
    }

    /**
     * Returns whether a secure screen lock (pattern, PIN or password) is set. Before API 16 only
     * the lock pattern setting can be read.
     */
    @SuppressWarnings("deprecation")
    public static boolean getScreenLockEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(
                    Context.KEYGUARD_SERVICE);
            return km.isKeyguardSecure();
        }
        // A missing setting counts as no lock, and PIN or password locks are not seen on this
        // path.
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCK_PATTERN_ENABLED, 0) == 1;
    }

    /**
     * Returns true on HTC devices running HTC Sense, whose settings screens differ from the stock
     * ones. The Google-branded HTC phones run the stock interface.
     */
    public static boolean hasSenseUI() {
        return "htc".equalsIgnoreCase(Build.MANUFACTURER)
                && !"google".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMotorolaDevice() {
        // Matches on the manufacturer alone, ignoring case.
        return "motorola".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

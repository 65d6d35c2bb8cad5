/*
 * Shared constants for the app: names of stored property rows, bit flags packed into one of those
 * rows, change and view modes, intent extra keys, API level numbers and build switches.
 */
package com.fentevio.quicker;

public interface Constants {

    // begin preferences constants
    public static final String PROP_INVERT_COLOR = "invert_color";
    public static final String PROP_STATUSBAR_SHORTCUT = "shortcut";
    public static final String PROP_CURRENT_WORKSPACE_ID = "workspace";
    /**
     * This row holds an int bitmask built from the FLAG_ values below rather than a single
     * setting.
     */
    public static final String PROP_FLAGS = "flags";
    public static final String PROP_BACKGROUND = "background";
    public static final String PROP_SCREEN_TIMEOUT = "screen_timeout";
    public static final String PROP_SCREEN_DIMMER = "dimmer";
    public static final String PROP_VOLUMES_ALIASING = "vol_aliasing";
    public static final String PROP_HOWTO_INDEX = "howto_index";
    public static final String PROP_RINGER_MODE = "ringer_mode";
    public static final String PROP_WIFI_WAS_ON = "wifi_was_on";
    // end preferences constants

    public static final String TAG = "bwx.quicker";
    public static final String TAG_BRS = "bwx.brightness";
    public static final String TAG_DBM = "bwx.dbm";
    public static final String TAG_GRD = "bwx.grid";

    public static final String ACTION_RELOAD_RULE = "com.fentevio.quicker.ACTION_RELOAD_RULE";

    public static final String EXTRA_OBJECT_ID = "object_id";

    public static final String GROUP_LOCATION = "location";
    public static final String GROUP_COND_TIME = "time";
    public static final String GROUP_COND_PHONE = "phone";

    /**
     * Four distinct codes; a change is in exactly one of these modes.
     */
    public static final int CHANGE_MODE_NOT_CHANGED = 0;
    public static final int CHANGE_MODE_ADDED = 1;
    public static final int CHANGE_MODE_UPDATED = 2;
    public static final int CHANGE_MODE_DELETED = 3;

    /**
     * Each flag is a distinct power of two, so several fit in the one int under PROP_FLAGS; for
     * example, labels plus back button is 2 | 64 = 66, and Quicker.putFlag sets or clears one bit
     * without touching the others.
     */
    public static final int FLAG_DIALOG_MODE = 1;
    public static final int FLAG_SHOW_LABELS = 2;
    public static final int FLAG_QUICK_SHORTCUTS = 4;
    public static final int FLAG_CLOSE_ON_SWITCH = 8;
    public static final int FLAG_VIBRATE_ON_SWITCH = 16;
    public static final int FLAG_DIRECT_SWITCH = 32;
    public static final int FLAG_SHOW_BACK_BUTTON = 64;
    public static final int FLAG_VOLUMES_LINKED = 128;

    public static final int MODE_VIEW = 0;
    public static final int MODE_SELECT = 1;
    
    public static final String EXTRA_WIDGETTYPE = "widgetType";
    
    /**
     * Android API level numbers for the platform release named by the suffix, such as 7 for 2.1
     * and 21 for 5.0.
     */
    public static final int SDK_21 = 7;
    public static final int SDK_22 = 8;
    public static final int SDK_23 = 9;
    public static final int SDK_30 = 11;
    public static final int SDK_40 = 14;
    public static final int SDK_41 = 16;
    public static final int SDK_50 = 21;
    
    public static final boolean SIMULATE_NOT_ALIASED_NOTIFICATION = false;
    public static final boolean DEBUG = false;
    /**
     * Evaluates to true, so Quicker.requestedFullVersion shows its toast and returns true.
     */
    public static final boolean FREE_VERSION = "free".equals("free");
    public static final boolean WSDEBUG = false;
    public static final boolean LAYOUTDEBUG = false;
}

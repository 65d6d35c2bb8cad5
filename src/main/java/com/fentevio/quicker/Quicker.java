/*
 * Application-wide holder for the database manager, a background job worker and a cache of named
 * Property rows. Typed getters read through getProperty and fall back to a default when a row is
 * missing. Putters change the cached Property at once and hand it to the worker to be written
 * later. The first cache load also fills the static QPREF_ fields. shutdownDbm closes the database
 * and drops the cache, so the next read reloads everything.
 */
package com.fentevio.quicker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.AudioControl;
import com.fentevio.quicker.db.Property;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.jobs.AsyncWorker;
import com.fentevio.quicker.jobs.StoreDbObjectJob;
import com.fentevio.quicker.prefs.ScreenDimmerPreference;

import java.util.HashMap;

public class Quicker extends Application {

    /**
     * Created with the Application, so it is bound to the looper of the thread that constructs it.
     */
    private Handler mHandler = new Handler();

    /**
     * Name-to-Property cache; null until the first getProperty call and again after shutdownDbm.
     */
    private HashMap<String, Property> mProperties;

    /**
     * Snapshot taken from the stored flags when the cache is loaded; not refreshed by later
     * putFlag calls.
     */
    public static boolean QPREF_SHOW_LABELS;
    public static boolean QPREF_USE_QUICK_SHORTCUTS;
    public static boolean QPREF_SHOW_BACK_BUTTON;
    public static boolean QPREF_USE_DIMMER;
    public static int QPREF_BACKGROUND_INDEX;

    /**
     * An AsyncWorker instance
     */
    private AsyncWorker mAsyncWorker;

    /**
     * Lazily created once; synchronized so concurrent callers share one worker.
     */
    public synchronized AsyncWorker getAsyncWorker() {
        if (mAsyncWorker == null)
            mAsyncWorker = new AsyncWorker(this);
        return mAsyncWorker;
    }

    /**
     * A QuickerDbm instance
     */
    private QuickerDbm mDbm;

    /**
     * @return the Dbm instance
     */
    public synchronized QuickerDbm getDbm() {
        if (mDbm == null) mDbm = new QuickerDbm(this);
        return mDbm;
    }

    /**
     * Release database to be used in a new instance
     */
    public synchronized void shutdownDbm() {
        // Clearing the cache along with closing the database makes the next getProperty reload
        // from a fresh QuickerDbm.
        if (mDbm != null) {
            mDbm.close();
            mDbm = null;
        }
        if (mProperties != null) {
            mProperties.clear();
            mProperties = null;
        }
    }

    /**
     * Reads never create a row; an unknown name yields defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        Property property = getProperty(name, false);
        return property != null ? property.getIntValue() : defaultValue;
    }

    public long getLong(String name, long defaultValue) {
        Property property = getProperty(name, false);
        return property != null ? property.getLongValue() : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        Property property = getProperty(name, false);
        return property != null ? property.getStringValue() : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        Property property = getProperty(name, false);
        return property != null ? property.getBooleanValue() : defaultValue;
    }

    public boolean getFlag(String name, int flag, boolean defaultValue) {
        Property property = getProperty(name, false);
        return property != null ? property.getFlagValue(flag) : defaultValue;
    }

    public void putInt(String name, int value) {
        Property property = getProperty(name, true);
        // The cache holds the new value immediately, while the database write runs later on the
        // worker using this same Property object.
        property.value = String.valueOf(value);
        getAsyncWorker().executeJob(new StoreDbObjectJob(property));
    }

    public void putLong(String name, long value) {
        Property property = getProperty(name, true);
        property.value = String.valueOf(value);
        getAsyncWorker().executeJob(new StoreDbObjectJob(property));
    }

    public void putString(String name, String value) {
        Property property = getProperty(name, true);
        property.value = String.valueOf(value);
        getAsyncWorker().executeJob(new StoreDbObjectJob(property));
    }

    public void putBoolean(String name, boolean value) {
        Property property = getProperty(name, true);
        property.value = String.valueOf(value);
        getAsyncWorker().executeJob(new StoreDbObjectJob(property));
    }

    public void putFlag(String name, int flag, boolean value) {
        Property property = getProperty(name, true);
        // A row with no value counts as 0. For example, "66" with flag 64 and value false gives 66
        // & ~64 = 2, stored as "2".
        int v = property.value == null ? 0 : Integer.parseInt(property.value);
        v = value ? v | flag : v & ~flag;
        property.value = String.valueOf(v);
        getAsyncWorker().executeJob(new StoreDbObjectJob(property));
    }

    public synchronized Property getProperty(String name, boolean force) {
        HashMap<String, Property> properties = mProperties;

        // mProperties is assigned before the load, so the nested getInt call below finds the map
        // and does not start a second load; the lock is reentrant.
        if (properties == null) {
            properties = new HashMap<>();
            mProperties = properties;

            getDbm().propertyReadAll(properties, null);

            // The QPREF_ fields are derived here only, once per cache load.
            Property prop = properties.get(Constants.PROP_FLAGS);
            QPREF_SHOW_LABELS = prop.getFlagValue(Constants.FLAG_SHOW_LABELS);
            QPREF_USE_QUICK_SHORTCUTS = prop
                    .getFlagValue(Constants.FLAG_QUICK_SHORTCUTS);
            QPREF_SHOW_BACK_BUTTON = prop.getFlagValue(Constants.FLAG_SHOW_BACK_BUTTON);
            QPREF_USE_DIMMER = ScreenDimmerPreference.isEnabled(
                    getInt(Constants.PROP_SCREEN_DIMMER, 0), ScreenDimmerPreference.MASK_DIMMER);
            prop = properties.get(Constants.PROP_BACKGROUND);
            QPREF_BACKGROUND_INDEX = prop != null ? prop.getIntValue() : 0;
        }
        Property result = properties.get(name);
        // With force, a missing name gets a new Property with only its name set; it stays unsaved
        // until a put method stores it.
        if (result == null && force) {
            result = new Property();
            result.name = name;
            properties.put(name, result);
        }
        return result;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isVolumesLinked() {
        return getFlag(Constants.PROP_FLAGS, Constants.FLAG_VOLUMES_LINKED, false);
    }

    public void setVolumesLinked(boolean linked) {
        putFlag(Constants.PROP_FLAGS, Constants.FLAG_VOLUMES_LINKED, linked);
    }

    public int getStreamsAliasing() {
        // The stored aliasing is reconciled with the device, and the corrected value is saved only
        // when it differs.
        int aliasing = getInt(Constants.PROP_VOLUMES_ALIASING, 0);
        int actual = AudioControl.actualizeAudioStreamsAliasing(this, aliasing);
        if (aliasing != actual) {
            putInt(Constants.PROP_VOLUMES_ALIASING, actual);
        }
        return actual;
    }

    /**
     * Returns true, after showing a toast, when the action must be blocked because this is the
     * free build.
     */
    public static boolean requestedFullVersion(Context context) {
        if (Constants.FREE_VERSION) {
            Toast.makeText(context, R.string.full_version_required, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}

/*
 * Drives a mobile-data toggle cell from the "mobile_data" system setting rather than from
 * connectivity broadcasts. activate registers a content observer on that setting and reads the
 * current value into mMobileDataEnabled. The observer re-reads the value on each change and
 * requests a refresh, and updateView only copies the flag into the checkable. A check switches
 * data directly when the direct-switch flag is set and WirelessControl reports success; otherwise
 * it falls back to the settings page picked from the intent list shared with
 * MobileDataConnectionHandler.
 */
package com.fentevio.quicker.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.controls.WirelessControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

public class MobileDataSettingsHandler extends WidgetHandler
        implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, SystemSettingsControl.SettingsPageIntentProvider {
    /**
     * Cached setting value: activate and the observer write it, and updateView reads it.
     */
    boolean mMobileDataEnabled;
    /**
     * Observer callbacks are delivered through the app's handler.
     */
    private ValueContentObserver mObserver = new ValueContentObserver(app.getHandler());

    private class ValueContentObserver extends ContentObserver {
        public ValueContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mMobileDataEnabled = SystemSettingsControl.isMobileDataEnabled(activity);
            requestViewUpdate();
        }
    }

    public MobileDataSettingsHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_MOBILEDATA);
    }

    @SuppressLint("NewApi")
    @Override
    public void activate(Context context) {
        final ContentResolver resolver = context
                .getContentResolver();
        // Above JELLY_BEAN (API 17 and later) the setting is watched under Settings.Global; older
        // versions watch it under Settings.Secure.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            resolver.registerContentObserver(
                    Settings.Global.getUriFor("mobile_data"), false, mObserver);
        } else {
            resolver.registerContentObserver(
                    Settings.Secure.getUriFor("mobile_data"),
                    false, mObserver);
        }
        // Seeds the cache, because the observer only fires on later changes.
        mMobileDataEnabled = SystemSettingsControl.isMobileDataEnabled(activity);
    }

    @Override
    public void deactivate(Context context) {
        context.getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public Intent getNextIntent(int index) {
        return MobileDataConnectionHandler.getMobileDataNextIntent(index);
    }

    @Override
    public int getLabelId(WidgetAccessor accessor) {
        return R.string.w_mobiledata;
    }

    @Override
    public void initializeView(CellToggleWidgetAccessor accessor) {
        accessor.image.setImageResource(R.drawable.ic_3g);
    }

    @Override
    public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean checked) {
        // Direct switching is opt-in. The flag defaults to false, so without it every check opens
        // settings.
        boolean allowReflection = app.getFlag(
                Constants.PROP_FLAGS,
                Constants.FLAG_DIRECT_SWITCH,
                false);
        boolean changed = false;
        if (allowReflection) {
            changed = WirelessControl.setMobileDataEnabled(checked, activity);
            if (changed) {
                onPostSwitched();
            }
        }
        // Reached when direct switching is off or setMobileDataEnabled returned false. For
        // example, with the flag on and a failed switch, changed stays false and the settings page
        // opens. onPostSwitched runs exactly once on either path.
        if (!changed) {
            SystemSettingsControl.showSettingsPage(activity, this);
            onPostSwitched();
        }
    }

    @Override
    public void updateView(CellToggleWidgetAccessor accessor) {
        accessor.checkable.setChecked(mMobileDataEnabled);
    }

    @Override
    public void onClicked(CellToggleWidgetAccessor accessor, View view) {
        SystemSettingsControl.showSettingsPage(activity, this);
        onPostSwitched();
    }
}

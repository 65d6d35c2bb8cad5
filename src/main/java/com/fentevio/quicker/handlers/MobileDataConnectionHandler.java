/*
 * Drives a mobile-data toggle cell that shows the mobile connection state but never switches data
 * itself. activate seeds mLastReportedState and registers a connectivity receiver. The receiver
 * refreshes that state on mobile-type broadcasts, and updateView turns it into the checked flag
 * and the waiting animation. A check and a click both open a system settings page through
 * SystemSettingsControl, which asks this handler for candidate intents by index through
 * getNextIntent. deactivate unregisters the receiver that activate registered, so activate must
 * run first.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

public class MobileDataConnectionHandler extends WidgetHandler
        implements CellToggleWidgetAccessor.CellToggleWidgetAdapter, SystemSettingsControl.SettingsPageIntentProvider {
    /**
     * Broadcasts about other network types are ignored, so a change on a non-mobile network never
     * alters the state shown.
     */
    private BroadcastReceiver mMobileDataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mLastReportedState = networkInfo.getState();
                requestViewUpdate();
            }
        }
    };
    /**
     * Last known mobile network state; activate sets it first, then only the receiver changes it,
     * and updateView reads it.
     */
    private NetworkInfo.State mLastReportedState;

    public MobileDataConnectionHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_MOBILEDATA);
    }

    @Override
    public void activate(Context context) {
        context.registerReceiver(mMobileDataReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Seeds the state at once, because the receiver only fires on the next connectivity
        // change.
        mLastReportedState = SystemSettingsControl.getMobileNetworkInfoState(context);
    }

    @Override
    public void deactivate(Context context) {
        context.unregisterReceiver(mMobileDataReceiver);
    }

    @Override
    public Intent getNextIntent(int index) {
        // Delegates to the static helper so MobileDataSettingsHandler can share the same intent
        // sequence.
        return getMobileDataNextIntent(index);
    }

    /**
     * Returns the candidate settings intent at position index, or null once index passes the last
     * candidate of the matching device branch. For example, on the default branch index 0 gives
     * the phone Settings activity, 1 gives the generic wireless settings action and 2 gives null.
     * hasSenseUI is tested before isMotorolaDevice, so a device matching both gets the first list.
     */
    public final static Intent getMobileDataNextIntent(int index) {
        Intent intent = null;
        if (SystemSettingsControl.hasSenseUI()) {
            switch (index) {
            case 0:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings",
                        "com.android.settings.WirelessSettings");
                break;
            case 1:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            }
        } else if (SystemSettingsControl.isMotorolaDevice()) {
            switch (index) {
            case 0:
                intent = new Intent(Intent.ACTION_MAIN).setClassName("com.motorola.blur.datamanager.app",
                        "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity");
                break;
            case 1:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.phone",
                        "com.android.phone.Settings");
                break;
            case 2:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            }

        } else {
            switch (index) {
            case 0:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.android.phone",
                        "com.android.phone.Settings");
                break;
            case 1:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            }
        }
        return intent;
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
        // Checking does not switch data here; it only opens a settings page and then calls
        // onPostSwitched, the same path as onClicked.
        SystemSettingsControl.showSettingsPage(activity, this);
        onPostSwitched();
    }

    @Override
    public void updateView(CellToggleWidgetAccessor accessor) {
        boolean isChecked = false;
        boolean animate = false;
        // CONNECTED shows checked without animation, CONNECTING shows checked with animation, and
        // DISCONNECTING shows unchecked with animation. Every other state leaves both flags false,
        // giving an unchecked, still toggle.
        switch (mLastReportedState) {
            case CONNECTED:
                isChecked = true;
                break;
            case CONNECTING:
                isChecked = true;
                animate = true;
                break;
            case DISCONNECTING:
                animate = true;
                break;
            case DISCONNECTED:
            case SUSPENDED:
            case UNKNOWN:
            default:
                // do nothing
        }
        accessor.checkable.setChecked(isChecked);
        accessor.enableWaitingAnimation(animate);
    }

    @Override
    public void onClicked(CellToggleWidgetAccessor accessor, View view) {
        SystemSettingsControl.showSettingsPage(activity, this);
        onPostSwitched();
    }
}

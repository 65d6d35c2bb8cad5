/*
 * Shows a cell button that opens one of three screens in the phone package: the main call
 * settings, call forwarding or additional call settings. The choice comes from the action stored
 * in the cell's CallSettingsWidget. The same action picks the icon in initializeView, the target
 * class in onClick and the label in getLabelId; any unknown action falls back to the main call
 * settings. The static checks report whether the device has telephony and the needed activities,
 * so callers can decide whether to offer the widget.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;

/**
 * Opens settings-related activities in the phone package.
 */
public class CallSettingsHandler extends WidgetHandler implements
        CellButtonWidgetAccessor.CellButtonWidgetAdapter {
    public static final String CALL_PACKAGE = "com.android.phone";

    public static final String CALL_SETTINGS_NAME = 
        "com.android.phone.CallFeaturesSetting";

    public static final String CALL_FORWARDING_NAME = 
        "com.android.phone.GsmUmtsCallForwardOptions";

    public static final String CALL_ADDITIONAL_SETTING_NAME = 
        "com.android.phone.GsmUmtsAdditionalCallOptions";

    public CallSettingsHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_CALL);
    }

    @Override
    public void activate(Context context) {
    }

    @Override
    public void deactivate(Context context) {
    }

    @Override
    public void initializeView(CellButtonWidgetAccessor accessor) {
        // The accessor's widget must be a CallSettingsWidget, or this cast throws
        // ClassCastException; the same holds in onClick and getLabelId.
        CallSettingsWidget widget = (CallSettingsWidget)accessor.widget;
        switch (widget.action) {
            case CallSettingsWidget.ACTION_ADDITIONAL_SETTINGS:
                accessor.image.setImageResource(R.drawable.ic_call_caller_id);
                break;
            case CallSettingsWidget.ACTION_CALL_FORWARDING:
                accessor.image.setImageResource(R.drawable.ic_call_forwarding);
                break;
            case CallSettingsWidget.ACTION_CALL_SETTINGS:
            default:
                accessor.image.setImageResource(R.drawable.ic_phone);
                break;
        }
    }

    @Override
    public void updateView(CellButtonWidgetAccessor accessor) {
    }

    public static boolean isSupported(Context context) {
        // Both parts must hold: the device declares the telephony feature, and the main call
        // settings activity exists in the phone package.
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && ResourceUtils.hasActivity(context, 
                        CALL_PACKAGE, CALL_SETTINGS_NAME);
    }
    
    public static boolean areOptionsSupported(Context context) {
        // True only when both the forwarding and the additional settings activities exist; the
        // main call settings activity is not checked here.
        return ResourceUtils.hasActivity(context, 
                CALL_PACKAGE, CALL_FORWARDING_NAME)
                && ResourceUtils.hasActivity(context, 
                        CALL_PACKAGE, CALL_ADDITIONAL_SETTING_NAME);
    }

    @Override
    public void onClick(CellButtonWidgetAccessor accessor, View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The shortcut always opens the main call settings, whatever the stored action.
        if (view == accessor.shortcut) {
            intent.setClassName(CALL_PACKAGE, CALL_SETTINGS_NAME);
        } else {
            CallSettingsWidget widget = (CallSettingsWidget)accessor.widget;
            switch (widget.action) {
                case CallSettingsWidget.ACTION_ADDITIONAL_SETTINGS:
                    intent.setClassName(CALL_PACKAGE, CALL_ADDITIONAL_SETTING_NAME);
                    break;
                case CallSettingsWidget.ACTION_CALL_FORWARDING:
                    intent.setClassName(CALL_PACKAGE, CALL_FORWARDING_NAME);
                    break;
                case CallSettingsWidget.ACTION_CALL_SETTINGS:
                default:
                    intent.setClassName(CALL_PACKAGE, CALL_SETTINGS_NAME);
                    break;
            }
        }

        // If starting the activity throws, for example because the class is missing, the error is
        // logged and onPostSwitched is skipped.
        try {
            activity.startActivity(intent);
            onPostSwitched();
        } catch (Exception e) {
            Log.e("bwx.quicker", "", e);
        }
    }

    @Override
    public int getLabelId(WidgetAccessor accessor) {
        CallSettingsWidget widget = (CallSettingsWidget)accessor.widget;
        int labelId;
        switch (widget.action) {
        case CallSettingsWidget.ACTION_ADDITIONAL_SETTINGS:
            labelId = R.string.w_call_additional;
            break;
        case CallSettingsWidget.ACTION_CALL_FORWARDING:
            labelId = R.string.w_call_forwarding;
            break;
        case CallSettingsWidget.ACTION_CALL_SETTINGS:
        default:
            labelId = R.string.w_call_settings;
            break;
        }
        return labelId;
    }
}

/*
 * Shows a cell button that starts a flashlight, either a full-screen light or an LED light,
 * depending on the flashlightType stored in the cell's FlashlightWidget. The cell has no shortcut
 * area, so initializeView hides it. For the LED type, onClick first looks for an external
 * flashlight activity and starts it if one resolves; otherwise it starts this app's own LED
 * activity. Every click ends with onPostSwitched, whichever activity was started.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.ui.LedFlashlightActivity;
import com.fentevio.quicker.ui.ScreenFlashlightActivity;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;

/**
 * Its type must match FlashlightWidget's.
 */
public class FlashlightHandler extends WidgetHandler implements
        CellButtonWidgetAccessor.CellButtonWidgetAdapter {
    
    public FlashlightHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_FLASHLIGHT);
    }

    @Override
    public void activate(Context context) {
    }

    @Override
    public void deactivate(Context context) {
    }

    @Override
    public void initializeView(CellButtonWidgetAccessor accessor) {
        // Some cell layouts may have no shortcut view, so it is checked for null before it is
        // hidden.
        if (accessor.shortcut != null) {
            accessor.shortcut.setVisibility(View.GONE);
        }
        FlashlightWidget widget = (FlashlightWidget)accessor.widget;
        int imageId;
        if (widget.flashlightType == FlashlightWidget.TYPE_LED) {
            imageId = R.drawable.ic_flashlight_led;
        } else {
            imageId = R.drawable.ic_flashlight_scr;
        }
        accessor.image.setImageResource(imageId);
    }

    @Override
    public void updateView(CellButtonWidgetAccessor accessor) {
    }

    @Override
    public void onClick(CellButtonWidgetAccessor accessor, View v) {
        FlashlightWidget widget = (FlashlightWidget)accessor.widget;
        // Only TYPE_SCREEN opens the screen light; any other stored value takes the LED branch.
        if (widget.flashlightType == FlashlightWidget.TYPE_SCREEN) {
            Intent intent = new Intent(activity, ScreenFlashlightActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.htc.flashlight",
                    "com.htc.flashlight.FlashlightActivity");

            boolean htcFlashlightAvailable;
            // resolveActivityInfo returns null when no installed activity matches the explicit
            // class name, so this checks whether the external flashlight is present before trying
            // to start it.
            htcFlashlightAvailable = intent.
                resolveActivityInfo(activity.getPackageManager(), 0) != null;

            if (htcFlashlightAvailable) {
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, LedFlashlightActivity.class));
            }
        }
        onPostSwitched();
    }

    @Override
    public int getLabelId(WidgetAccessor accessor) {
        FlashlightWidget widget = (FlashlightWidget)accessor.widget;
        return widget.flashlightType == FlashlightWidget.TYPE_LED
                ? R.string.w_flashlight_led : R.string.w_flashlight_screen;
    }
}

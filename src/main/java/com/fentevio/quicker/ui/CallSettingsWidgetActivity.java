/*
 * Configures a call settings widget with a single-choice radio group of three options. The first
 * option is preselected. createWidget maps the checked button to the widget's action constant.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.fentevio.bequick.R;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.CallSettingsWidget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.activity_w_single_choice)
public class CallSettingsWidgetActivity extends AbstractWidgetActivity {
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared single-choice layout gets its labels here.
        setText(R.id.button3, R.string.w_call_settings);
        setText(R.id.button4, R.string.w_call_forwarding);
        setText(R.id.button5, R.string.w_call_additional);

        mRadioGroup = (RadioGroup) findViewById(R.id.container);
        // An option is checked from the start, so a widget created without user input gets the
        // call settings action.
        mRadioGroup.check(R.id.button3);
    }

    @Override
    protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
        final CallSettingsWidget w = (CallSettingsWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
        // Any other id has no case, so the action stays as WidgetPickerActivity left it.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.button3:
                w.action = CallSettingsWidget.ACTION_CALL_SETTINGS;
                break;
            case R.id.button4:
                w.action = CallSettingsWidget.ACTION_CALL_FORWARDING;
                break;
            case R.id.button5:
                w.action = CallSettingsWidget.ACTION_ADDITIONAL_SETTINGS;
                break;
        }

        return w;
    }
}

/*
 * Configures a flashlight widget as a screen or LED torch, chosen with a radio group whose third
 * option is hidden and whose screen option starts checked. When the device has no LED torch,
 * onCreate calls createWidgetAndFinish without waiting for a choice. createWidget builds the
 * widget through WidgetPickerActivity and maps the checked button to a flashlight type.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.fentevio.bequick.R;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.FlashlightWidget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.activity_w_single_choice)
public class FlashlightWidgetActivity extends AbstractWidgetActivity {
	
	private RadioGroup mRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setText(R.id.text1, R.string.w_choose_widget);
		setText(R.id.button3, R.string.w_flashlight_screen);
		setText(R.id.button4, R.string.w_flashlight_led);
		setVisible(R.id.button5, false);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.container);
		mRadioGroup.check(R.id.button3);
		
		// If we don't have LED support, then no need to show the dialog
		if (!LedFlashlightActivity.isLedFlashlightSupported(this)) {
			createWidgetAndFinish();
		}
	}
	
	@Override
	protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
		FlashlightWidget w = (FlashlightWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
		// Any checked button other than button3 becomes TYPE_LED.
		w.flashlightType = (mRadioGroup.getCheckedRadioButtonId() == R.id.button3)
				? FlashlightWidget.TYPE_SCREEN : FlashlightWidget.TYPE_LED;
		return w;
	}
}

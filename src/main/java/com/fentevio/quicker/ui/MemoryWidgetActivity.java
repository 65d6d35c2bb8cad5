/*
 * Configures a storage widget to show either internal or external memory, chosen with a radio
 * group whose third option is hidden and whose internal option starts checked. createWidget builds
 * the widget through WidgetPickerActivity and maps the checked button to a storage type.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.fentevio.bequick.R;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.MemoryWidget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.activity_w_single_choice)
public class MemoryWidgetActivity extends AbstractWidgetActivity {
	
	private RadioGroup mRadioGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setText(R.id.text1, R.string.w_choose_widget);
		setText(R.id.button3, R.string.w_memory_phone);
		setText(R.id.button4, R.string.w_memory_external);
		setVisible(R.id.button5, false);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.container);
		mRadioGroup.check(R.id.button3);
	}
	
	@Override
	protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
		MemoryWidget w = (MemoryWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
		// Any checked button other than button3 becomes TYPE_EXTERNAL.
		w.storageType = (mRadioGroup.getCheckedRadioButtonId() == R.id.button3)
				? MemoryWidget.TYPE_INTERNAL : MemoryWidget.TYPE_EXTERNAL;
		return w;
	}
}

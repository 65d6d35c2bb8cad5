/*
 * Configures a WiFi hotspot widget whose layout has one extra view that opens the system hotspot
 * settings page. All other clicks go to the base class handler, and createWidget adds no options
 * of its own.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.WiFiHotspotHandler;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.activity_w_hotspot_config)
public class HotspotWidgetActivity extends AbstractWidgetActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity is the listener, so onClick must tell this view apart from the base class's
		// buttons by id.
		findViewById(R.id.view1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.view1) {
			// Show WiFi Hotspot configuration settings
			SystemSettingsControl.SettingsPageIntentProvider settingsPageIntentProvider = new WiFiHotspotHandler(this);
			SystemSettingsControl.showSettingsPage(this, settingsPageIntentProvider);
			
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
		return WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
	}
}

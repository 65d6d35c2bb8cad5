/*
 * Shows a white full-screen view with brightness forced to full and the screen kept on. It
 * finishes on a tap or as soon as it is paused, so it never lingers in the background.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lights the screen white at full brightness as a flashlight, until it is tapped or left.
 */
public class ScreenFlashlightActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View light = new View(this);
		light.setBackgroundColor(Color.WHITE);
		light.setOnClickListener(this);
		setContentView(light);

		// Full backlight, kept on while shown
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 1f is the maximum and overrides the system brightness for this window only.
		params.screenBrightness = 1f;
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window.setAttributes(params);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the flashlight turns it off.
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

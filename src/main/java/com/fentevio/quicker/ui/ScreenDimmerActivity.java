/*
 * Dims the screen by showing a translucent black window above other apps. setDimmed and
 * toggleDimmed record the wanted state in sDimmTarget and start or finish the single instance.
 * onCreate re-checks that state, registers itself, and sets the window's alpha from the stored
 * dimmer value. onDestroy clears the registration and, when the activity truly finishes, the
 * wanted state, so the static pair stays in step with what is shown.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.prefs.ScreenDimmerPreference;

/**
 * Lays a dark layer over the screen while dimming is on. The layer lets touches and focus pass
 * through, so the screen below stays usable.
 */
public class ScreenDimmerActivity extends Activity {

	/**
	 * Whether dimming is on, i.e. whether the layer is (or is about to be) shown.
	 */
	public static boolean sDimmTarget;

	/**
	 * The running instance, finished when dimming is turned off.
	 */
	private static ScreenDimmerActivity sInstance;

	public static void setDimmed(boolean dimmed, Context context) {
		sDimmTarget = dimmed;
		if (dimmed) {
			// Starts only one layer. If one is already running, setDimmed(true) changes nothing
			// and does not re-read the dimmer value.
			if (sInstance == null) {
				Intent intent = new Intent(context, ScreenDimmerActivity.class);
				// NEW_TASK is needed because the context may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else if (sInstance != null) {
			// finish leads to onDestroy, which clears sInstance and sDimmTarget.
			sInstance.finish();
		}
	}

	public static void toggleDimmed(Context context) {
		setDimmed(!sDimmTarget, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dimming may have been turned off again before this started.
		if (!sDimmTarget) {
			// Finishing here never sets sInstance, so onDestroy leaves the statics alone.
			finish();
			return;
		}
		sInstance = this;

		// Low byte: alpha of the layer; MASK_KEYS also darkens the keys' backlight.
		Quicker quicker = (Quicker) getApplication();
		int value = quicker.getInt(Constants.PROP_SCREEN_DIMMER, ScreenDimmerPreference.DIM_DEFAULT);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// params.alpha makes the whole window translucent, so the black layer darkens in
		// proportion. For example, 128 gives 128/255, about 0.5.
		params.alpha = ScreenDimmerPreference.getAlpha(value) / 255f;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && ScreenDimmerPreference.isEnabled(value, ScreenDimmerPreference.MASK_KEYS)) {
			params.buttonBrightness = 0;
		}
		window.setAttributes(params);

		View layer = new View(this);
		layer.setBackgroundColor(Color.BLACK);
		setContentView(layer);
	}

	@Override
	protected void onDestroy() {
		// Only the registered instance clears the statics. An instance that quit early in onCreate
		// never registered.
		if (sInstance == this) {
			sInstance = null;
			// A layer closed for good, not only recreated, leaves the screen undimmed.
			if (isFinishing()) {
				sDimmTarget = false;
			}
		}
		super.onDestroy();
	}
}

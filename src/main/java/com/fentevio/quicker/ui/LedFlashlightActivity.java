/*
 * Holds the camera flash in torch mode while the activity is in the foreground, with the screen
 * dimmed and shown over the lock screen. onResume creates one of two Torch implementations by API
 * level, once, and enables it; onPause disables it. Each implementation opens the camera when its
 * SurfaceView surface is created, starts the preview when the surface changes and releases the
 * camera when the surface is destroyed. The torch lights only once that surface exists.
 * isLedFlashlightSupported lets other screens check for torch support first.
 */
package com.fentevio.quicker.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.BrightnessControl;

import java.util.List;

/**
 * Keeps the camera LED lit as a torch while this activity is shown.
 * Clicking the button finishes the activity.
 */
public class LedFlashlightActivity extends Activity implements View.OnClickListener {
	
	// Camera flash mode for the torch
	static final String MODE_TORCH = "torch";
	
	private Torch mCameraTorch;
	
	@Override
	@TargetApi(8)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_led_flashlight);
		
		// Minimize screen and button backlight
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// buttonBrightness exists only from API 8, hence the version guard and the TargetApi
			// annotation.
			params.buttonBrightness = 0;
		}
		// screenBrightness is a 0 to 1 fraction, so the 0 to 255 backlight value is divided by
		// 255.
		params.screenBrightness = BrightnessControl.MINIMUM_BACKLIGHT / 255f;
        // Keeping the screen on and showing over or dismissing the keyguard keeps the torch screen
        // usable on a locked device.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.setAttributes(params);
		
        findViewById(R.id.button1).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mCameraTorch == null) {
			// API 14 uses the night scene mode torch
			boolean sceneMode = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			mCameraTorch = (sceneMode)? new IcsCameraTorch(this) : new OlderCameraTorch(this);
		}
		mCameraTorch.setEnabled(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This only switches the flash off; the camera itself is released in surfaceDestroyed.
		mCameraTorch.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		// Just finish activity (this will release flashlight)
		finish();
	}

	/**
	 * Returns whether the android device has led flashlight.
	 */
	public static boolean isLedFlashlightSupported(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// The camera is opened only to read its parameters and is released in finally,
					// also when the return inside the try is taken.
					Camera camera = Camera.open();
					if (camera != null) {
						try {
							// If supported flash modes contain flash torch, return true
							List<String> flashModes = camera.getParameters().getSupportedFlashModes();
							// A null list skips the probe result and falls through to the
							// device-name check below.
							if (flashModes != null) {
								return flashModes.contains(MODE_TORCH);
							}
						} finally {
							camera.release();
						}
					}
				}

				// Listed devices on API 7 and up count as supported without probing. This check is
				// reached below API 8, when no camera opened, or when no flash mode list came
				// back.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
						&& ("U20a".equals(Build.DEVICE)
								|| "E10a".equals(Build.DEVICE)
								|| "X10i".equals(Build.DEVICE))) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("bwx.quicker", "", e);
		}
		return false;
	}
	
	/**
	 * Hides the two API-specific ways of switching the flash behind one on/off call.
	 */
	private static interface Torch {
		
		/**
		 * Turns the torch on or off.
		 */
		void setEnabled(boolean enabled);

	}

	public static class OlderCameraTorch implements Torch, SurfaceHolder.Callback {
		
		private static final String MODE_OFF = "off";
		
		private Camera mCamera;
		/**
		 * Requested torch state. surfaceChanged applies it because the camera may not be open yet
		 * when setEnabled runs.
		 */
		private boolean mEnabled;
		
		public OlderCameraTorch(Activity activity) {
			SurfaceView sv = ((SurfaceView) activity.findViewById(R.id.surface));
			SurfaceHolder holder = sv.getHolder();
			holder.addCallback(this);
			// Older platforms need a push-buffer surface for camera preview.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			try {
				// start preview with new settings
				Camera.Parameters parameters = mCamera.getParameters();
				// Torch mode is only ever turned on here; an off request leaves the camera's
				// default flash mode.
				if (mEnabled) {
		        	parameters.setFlashMode(MODE_TORCH);
		        }
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			try {
				// Repeated requests for the current state make no camera calls.
				if (enabled != mEnabled) {
					mEnabled = enabled;
					// Without a camera, only mEnabled changes and surfaceChanged applies it later.
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(enabled? MODE_TORCH : MODE_OFF);
						mCamera.setParameters(parameters);
					}
				}
			} catch (Exception e) {
				Log.e("bwx.quicker", "", e);
			}
		}
	}

	public static class IcsCameraTorch implements Torch, SurfaceHolder.Callback {
		
		private static final String MODE_OFF = "off";
		
		private Camera mCamera;

		public IcsCameraTorch(Activity activity) {
			SurfaceView sv = ((SurfaceView) activity.findViewById(R.id.surface));
			SurfaceHolder holder = sv.getHolder();
			holder.addCallback(this);

			// This torch hides the close button, so on API 14 the activity has no on-screen way
			// out.
			activity.findViewById(R.id.button1).setVisibility(View.GONE);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			try {
				// start preview with new settings
				mCamera.startPreview();

				// Switch the flash off and on again to apply torch mode
				setEnabled(false);
				setEnabled(true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Before the surface exists this does nothing and the request is not remembered.
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				// Night scene mode is set on every change, whether turning on or off.
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
				parameters.setFlashMode(enabled? Camera.Parameters.FLASH_MODE_TORCH : MODE_OFF);
				mCamera.setParameters(parameters);
			}
		}
	}

}

package com.fentevio.quicker.ui;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;

/**
 * Switches activity shown with a dialog theme.
 * <p>
 * On API 14 and above, screens with a diagonal below 6.3 inches get a full screen window;
 * larger screens get a fixed size window in the bottom right corner with a forced vertical layout.
 */
public class DialogSwitchesActivity extends SwitchesActivity {
	
	@Override
	protected boolean initializeTheme(boolean dialogMode) {
		// The dialog theme is applied whatever dialogMode says.
		setTheme(R.style.GrayTheme_SwitchesDialog);
		return true;
	}
	
	@Override
	protected void initializeContentView() {
		setContentView(R.layout.activity_switches);
		// Index 1 picks a new random image each time the content view is built.
		findViewById(R.id.drag_layer).setBackgroundResource(
				ChangeBackgroundActivity.getBackgroundDrawableId(Quicker.QPREF_BACKGROUND_INDEX));
		
		// Calculate window size based on the device size
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			float width = metrics.widthPixels / metrics.xdpi;
			float height = metrics.heightPixels / metrics.ydpi;
			// Physical diagonal in inches. For example, 1080x1920 px at about 440 dpi gives 2.45 x
			// 4.36 in, about 5.0 in, so the window is full screen.
			double diagonal = Math.sqrt(width * width + height * height);
			
			Window window = getWindow();
			if (diagonal < 6.3d) {
				// This is a smartphone or a small tablet, so window should
				// be full-screen
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				
			} else {
				// We need to force portrait layout
				mForceVertical = true;
				
				// This is a normal tablet, so set explicit window size
				float windowWidth = 380 * metrics.density;
				// 380 x 520 dp scaled to pixels. At density 2.0 this is 760 x 1040 px.
				float windowHeight = Math.round(520 * metrics.density);
				window.setLayout(Math.round(windowWidth), Math.round(windowHeight));
				window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			}
		}
	}
}

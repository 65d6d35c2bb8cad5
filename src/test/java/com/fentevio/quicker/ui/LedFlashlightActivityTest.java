/*
 * Checks that a flashlight widget set to the LED type starts LedFlashlightActivity when its cell
 * is clicked. The activity is then driven through its surface callbacks and pause. The test shows
 * that the camera flash goes to torch while the preview surface exists, and back to off once the
 * activity pauses. It then shows that a click on button1 finishes the activity.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.handlers.FlashlightWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LedFlashlightActivityTest {

    /**
     * Reports the flash feature as present, opens the shadow camera and sets which flash modes its
     * parameters support, then releases the camera before the activity opens it. The assertions
     * read the flash mode from the returned Parameters, so it must be the object the activity
     * later changes.
     */
    private static Camera.Parameters cameraWithFlash(String... modes) {
        shadowOf(Harness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(modes);
        camera.release();
        return params;
    }

    @Test
    public void ledCellLightsTorchWhileShown() {
        Camera.Parameters params = cameraWithFlash("off", "torch");
        // Location 0 on the first screen; the type is switched to LED and stored before launch, so
        // the cell that gets built opens the LED activity.
        FlashlightWidget w = (FlashlightWidget) Harness.placeWidget(WidgetsManager.TYPE_FLASHLIGHT, 0, 1);
        w.flashlightType = FlashlightWidget.TYPE_LED;
        Harness.app().getDbm().storeSingleObject(w);
        SwitchesActivity switches = Harness.launch();
        Harness.widgetView(switches, w.id).findViewById(R.id.item_container).performClick();
        ActivityController<LedFlashlightActivity> controller = Robolectric.buildActivity(
                LedFlashlightActivity.class, shadowOf(switches).getNextStartedActivity()).setup();
        LedFlashlightActivity activity = controller.get();

        // The fake holder never creates a surface by itself, so each registered callback is told
        // by hand that one exists, and a change to a 1x1 size follows it; only after both does the
        // torch mode show.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1, 1);
        assertEquals("torch", params.getFlashMode());
        // Pausing must turn the light off before the button test, so the off assertion checks the
        // pause path and not the finish path.
        controller.pause();
        assertEquals("off", params.getFlashMode());
        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }
}

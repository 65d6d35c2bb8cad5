package com.fentevio.quicker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fentevio.quicker.ui.SwitchesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: the launcher's start and a wait for the app's background worker.
 */
public final class Harness {

    private Harness() {
    }

    /** The MAIN/LAUNCHER intent the launcher sends, resolved through the package manager. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    public static SwitchesActivity launch() {
        ActivityController<SwitchesActivity> controller =
                Robolectric.buildActivity(SwitchesActivity.class, launcherIntent()).setup();
        idle();
        return controller.get();
    }

    /** Runs the worker threads' queued jobs and then the main looper, until both are empty. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

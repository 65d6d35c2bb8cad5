/*
 * Helpers that drive the app under Robolectric. launch builds SwitchesActivity from the resolved
 * launcher intent and then drains queued work with idle. placeWidget and installWithCache prepare
 * database and package manager state, so tests call them before launch and the activity reads that
 * state when it builds its screens. Tests then look up views with widgetView and text.
 */
package com.fentevio.quicker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: the launcher's start, a wait for the app's background worker, and widgets placed
 * on the start screen through the app's own database code.
 */
public final class Harness {

    private Harness() {
    }

    public static Quicker app() {
        return (Quicker) RuntimeEnvironment.getApplication();
    }

    /** The MAIN/LAUNCHER intent the launcher sends, resolved through the package manager. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(app().getPackageName());
        // resolveActivity finds the app's own launcher entry, and copying its class name makes the
        // intent explicit for buildActivity. A manifest without a launcher activity leaves info
        // null.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    /** Started as on a device, where the window gets focus after resume. */
    public static SwitchesActivity launch() {
        // setup() takes the activity through create, start and resume before the window is given
        // focus.
        SwitchesActivity activity =
                Robolectric.buildActivity(SwitchesActivity.class, launcherIntent()).setup()
                        .windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /** Runs the worker threads' queued jobs and then the main looper, until both are empty. */
    public static void idle() {
        // There are five fixed passes because a job on one looper can post more work to another. A
        // chain of more than five hand-offs stays queued.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped because they can no longer run work.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Empties the default layout (creating the database first) and stores one widget on the start
     * screen, the middle one of the three, at the given location and span.
     */
    public static Widget placeWidget(int type, int location, int hspan) {
        QuickerDbm dbm = app().getDbm();
        // Getting the writable database runs its creation before the delete. Deleting every
        // widgets row leaves the chosen screen empty.
        dbm.getWritableDatabase().delete("widgets", null, null);
        // The workspace id stored under "workspace" (0 when unset) must have at least two screens,
        // or screens[1] throws.
        Screen[] screens = dbm.screenGetScreens(app().getLong("workspace", 0));
        Widget w = WidgetsManager.getInstance().createWidget(type, location, hspan, screens[1].id);
        dbm.storeSingleObject(w);
        return w;
    }

    /** The view that shows the widget with this id in the running activity, or null. */
    public static View widgetView(SwitchesActivity activity, long widgetId) {
        ViewGroup workspace = (ViewGroup) activity.findViewById(R.id.container);
        for (int s = 0; s < workspace.getChildCount(); s++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(s);
            for (int i = 0; i < screen.getChildCount(); i++) {
                View v = screen.getChildAt(i);
                // Every child of every screen must carry its Widget as its tag. A child without
                // one throws here.
                if (((Widget) v.getTag()).id == widgetId) {
                    return v;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Installs a package whose cache, as the package manager reports it, has the given size. */
    public static void installWithCache(String packageName, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The stats are registered together with the package, so the package manager reports this
        // cacheSize for it.
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(app().getPackageManager()).addPackage(info, stats);
    }
}

/*
 * Registers activities with Robolectric's ShadowPackageManager, either as an explicit component or
 * under a settings action. It also pops the intents an activity started, so a test can check which
 * page opened and that no second one followed.
 */
package com.fentevio.quicker.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs stand-in activities for the screens the handlers open, so that
 * SystemSettingsControl.showSettingsPage finds them resolvable.
 */
final class SettingsPages {

    private SettingsPages() {
    }

    /** The stand-in also gets a MAIN filter, without which Robolectric resolves no MAIN intent. */
    static ComponentName add(String packageName, String className) throws Exception {
        ComponentName component = new ComponentName(packageName, className);
        pm().addActivityIfNotPresent(component);
        pm().addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_MAIN));
        return component;
    }

    /**
     * Names the component after the action string and adds an action filter with CATEGORY_DEFAULT,
     * the category startActivity adds to implicit intents, so an action intent matches it.
     */
    static void addAction(String action) throws Exception {
        ComponentName component = add("com.android.settings", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm().addIntentFilterForActivity(component, filter);
    }

    /**
     * Removes the intent from the started queue; a further call returns null when nothing else was
     * started.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }
}

/*
 * Robolectric test that the lock-pattern widget shows a dimmed icon when the keyguard is not
 * secure, and that tapping it opens the security settings screen.
 */
package com.fentevio.quicker.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockPatternHandlerTest {

    @Test
    public void showsMissingLockDimmedAndOpensSecuritySettings() throws Exception {
        // No secure lock is set, so the handler sees no pattern.
        shadowOf((KeyguardManager) Harness.app().getSystemService(Context.KEYGUARD_SERVICE))
                .setIsKeyguardSecure(false);
        ComponentName security = SettingsPages.add("com.android.settings",
                "com.android.settings.SecuritySettings");
        Widget w = Harness.placeWidget(11, 0, 1);
        SwitchesActivity activity = Harness.launch();
        View cell = Harness.widgetView(activity, w.id);
        // Alpha 96 out of 255 is the dimmed look for a missing lock.
        assertEquals(96, ((ImageView) cell.findViewById(R.id.icon1)).getImageAlpha());

        cell.findViewById(R.id.item_container).performClick();
        assertEquals(security, SettingsPages.next(activity).getComponent());
    }
}

/*
 * Smoke run of a fresh start. It launches through Harness, then walks each screen of the container
 * and prints, for every widget, its location, its title from the widget type list, whether it is a
 * cell or a row, and the visible state gathered by describe. It then lays the decor view out at a
 * fixed 480 by 800 pixels, draws it into a bitmap with native graphics and saves it as a PNG. The
 * only assertion is that the drag layer exists.
 */
package com.fentevio.quicker;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.views.ScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, on a fresh install, prints what the window shows and writes
 * a screenshot to target/quicker-start.png. Run it with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SwitchesActivity activity = Harness.launch();
        View container = activity.findViewById(R.id.container);
        ViewGroup workspace = (ViewGroup) container;
        for (int s = 0; s < workspace.getChildCount(); s++) {
            ScreenView screen = (ScreenView) workspace.getChildAt(s);
            System.out.println("Screen " + (s + 1) + " (" + screen.getScreen().getColumns() + "x"
                    + screen.getScreen().getRows() + ")");
            for (int i = 0; i < screen.getChildCount(); i++) {
                View v = screen.getChildAt(i);
                Widget w = (Widget) v.getTag();
                StringBuilder state = new StringBuilder();
                describe(v, state);
                // The location and type come from the Widget stored as the view's tag. The
                // appended state is empty when nothing visible in the widget is checkable, a
                // progress bar or non-empty text.
                System.out.println("  " + w.location + ": " + typeTitle(activity, w.type)
                        + (WidgetsManager.isCellWidget(w) ? " cell" : " row") + state);
            }
        }
        int width = 480, height = 800;
        View decor = activity.getWindow().getDecorView();
        // Exact measure specs fix the size whatever the display configuration, so the screenshot
        // is always 480 by 800.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative, so the file lands under target in the working directory.
        // FileOutputStream throws if that directory does not exist.
        File out = new File("target/quicker-start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        assertNotNull(activity.findViewById(R.id.drag_layer));
    }

    /**
     * Falls back to "type N" when no entry in the widget type list has this type, so unknown types
     * still print.
     */
    private static String typeTitle(SwitchesActivity activity, int type) {
        for (ResourceUtils.ObjectType t : WidgetsManager.getWidgetTypes(activity)) {
            if (t.type == type) {
                return activity.getString(t.title);
            }
        }
        return "type " + type;
    }

    private static void describe(View v, StringBuilder out) {
        // A view that is not VISIBLE adds nothing, and neither does anything in its subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The checks are not exclusive. A view that is both Checkable and a TextView, for example,
        // adds both its state and its text.
        if (v instanceof Checkable) {
            out.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
        }
        if (v instanceof ProgressBar) {
            ProgressBar p = (ProgressBar) v;
            out.append(" [").append(p.getProgress()).append('/').append(p.getMax()).append(']');
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // The walk is depth-first, so text appears in the same order as the children in the
        // layout.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out);
            }
        }
    }
}

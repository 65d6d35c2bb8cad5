/*
 * Checks SwitchesActivity end to end under Robolectric. It covers the default layout written on
 * first start and reused after, the backup restore offer, the hand-over to DialogSwitchesActivity,
 * and adding widgets from the menu. It also covers the arrow buttons and page dots, remembering
 * the shown screen, dragging widgets between cells and onto the delete zone, and the layouts used
 * on a rotated display. Touches go through the window's decor view as MotionEvents, and the main
 * looper is idled past the long-press timeout to start drags. settle draws the view tree so the
 * workspace's scroll animation runs to its end.
 */
package com.fentevio.quicker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Harness;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.db.Workspace;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.views.HorizontalScreen3x4Layout270;
import com.fentevio.quicker.views.HorizontalScreen3x4Layout90;
import com.fentevio.quicker.views.VerticalScreenLayout;
import com.fentevio.quicker.views.WorkspaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchesActivityTest {

    /**
     * The tables counted by countRows, so a second start can be shown to add or remove no rows.
     */
    private static final String[] TABLES = { "properties", "workspaces", "screens", "widgets" };

    /** Started by a touch on the launcher, the window is in touch mode: no widget takes focus. */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void firstStartWritesDefaultLayoutAndSecondStartReusesIt() {
        // A first launch writes a workspace named "default" with no remembered screen (-1), flags
        // of "0", and the data1 column of type 12 widgets at 0.
        SwitchesActivity activity = Harness.launch();
        QuickerDbm dbm = Harness.app().getDbm();
        Workspace w = workspace();
        assertEquals("default", w.name);
        assertEquals(-1, w.currentScreen);
        assertEquals("0", dbm.propertyGetByName("flags").value);
        assertEquals(0, DatabaseUtils.longForQuery(dbm.getReadableDatabase(),
                "select data1 from widgets where type = 12", null));
        WorkspaceView wv = (WorkspaceView) activity.findViewById(R.id.container);
        // Three screens holding 4, 8 and 3 widget views. The middle one, index 1, is shown first,
        // so the workspace is scrolled right by one full width.
        assertScreens(wv, 4, 8, 3);
        assertEquals(w.id, ((Screen) dbm.query(Screen.class, null, "workspace_id=?", w.id, null, null)
                .getItem(2)).workspaceId);
        assertSame(wv.getChildAt(1), wv.getCurrentScreen());
        assertEquals(wv.getWidth(), wv.getScrollX());
        // With no backup file present, the first start opens no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The database is shut down and the activity launched again. That start must not be a
        // first start, must leave every table's row count as it was, and must rebuild the same
        // three screens.
        long[] rows = countRows();
        Harness.app().shutdownDbm();
        wv = (WorkspaceView) Harness.launch().findViewById(R.id.container);
        assertFalse(Harness.app().getDbm().firstStart);
        assertArrayEquals(rows, countRows());
        assertScreens(wv, 4, 8, 3);
    }

    @Test
    public void backupFileOnFirstStartOpensRestore() throws Exception {
        // Storage is reported mounted and an empty backup file is created where ResourceUtils
        // expects it. Its presence on a first start is enough to open BackupRestoreActivity in
        // restore mode 1, with the found-backup title.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backup = ResourceUtils.getBackupFile(Harness.app());
        backup.getParentFile().mkdirs();
        assertTrue(backup.createNewFile());

        SwitchesActivity activity = Harness.launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupRestoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("restore_mode", 0));
        assertEquals(R.string.backup_restore_found, intent.getIntExtra("title_text", 0));

        // Once the layout exists, a later start does not offer the restore again, even though the
        // file is still there.
        Harness.app().shutdownDbm();
        assertNull(shadowOf(Harness.launch()).getNextStartedActivity());
    }

    @Test
    public void dialogFlagHandsOverToDialogActivity() {
        // Setting flag bit 1 before launch makes SwitchesActivity finish during onCreate, so only
        // create is run. The intent it starts is then used to build DialogSwitchesActivity.
        Harness.app().putFlag("flags", 1, true);
        Harness.idle();
        SwitchesActivity activity = Robolectric.buildActivity(SwitchesActivity.class,
                Harness.launcherIntent()).create().get();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogSwitchesActivity.class.getName(), intent.getComponent().getClassName());

        DialogSwitchesActivity dialog =
                Robolectric.buildActivity(DialogSwitchesActivity.class, intent).setup().get();
        Harness.idle();
        assertFalse(dialog.isFinishing());
        // The dialog uses the dialog theme and, with no background chosen, the bg_stripes_blue
        // drawable, and it lays out the same 4, 8 and 3 widgets.
        assertEquals(R.style.GrayTheme_SwitchesDialog, dialog.getThemeResId());
        assertEquals(R.drawable.bg_stripes_blue,
                shadowOf(dialog.findViewById(R.id.drag_layer).getBackground()).getCreatedFromResId());
        assertScreens((WorkspaceView) dialog.findViewById(R.id.container), 4, 8, 3);
    }

    @Test
    public void addWidgetOpensPickerOnFreeCellOrToastsWhenFull() {
        SwitchesActivity activity = Harness.launch();
        // On the screen shown at start, index 1 with 8 widgets, adding a widget finds no free
        // cell: only the toast appears and nothing is started.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_widget));
        assertEquals(activity.getString(R.string.no_space_for_widget), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right arrow moves to screen index 2. A press held past the long-press timeout near
        // its bottom middle picks a free cell there, and the menu that follows now starts the
        // picker.
        activity.findViewById(R.id.right).performClick();
        View screen = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(2);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                screen.getWidth() / 2f, screen.getHeight() - 5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        clickMenu(activity, R.string.menu_add_widget);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetPickerActivity.class.getName(), intent.getComponent().getClassName());
        // The picker gets the id of screen index 2 and location 3 as both the left and the touched
        // cell, with a largest span of 3.
        assertEquals(Harness.app().getDbm().screenGetScreens(workspace().id)[2].id,
                intent.getLongExtra("screen_id", 0));
        assertEquals(3, intent.getIntExtra("left_location", -1));
        assertEquals(3, intent.getIntExtra("touch_location", -1));
        assertEquals(3, intent.getIntExtra("maxhspan", -1));
    }

    @Test
    public void preferencesResultWithWorkspaceChangedRestarts() {
        SwitchesActivity activity = Harness.launch();
        activity.openOptionsMenu();
        clickMenu(activity, R.string.menu_prefs);
        Intent prefs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), prefs.getComponent().getClassName());

        // A result without workspace_changed leaves the activity running; with it set true the
        // activity finishes and starts a new SwitchesActivity to rebuild.
        shadowOf(activity).receiveResult(prefs, Activity.RESULT_OK, new Intent());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(prefs, Activity.RESULT_OK,
                new Intent().putExtra("workspace_changed", true));
        assertTrue(activity.isFinishing());
        assertEquals(SwitchesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowsScrollBetweenScreensAndDotsFollow() {
        SwitchesActivity activity = Harness.launch();
        WorkspaceView wv = (WorkspaceView) activity.findViewById(R.id.container);
        ImageView left = (ImageView) activity.findViewById(R.id.left);
        ImageView right = (ImageView) activity.findViewById(R.id.right);
        // At the middle screen both arrows show one-dot images pointing their way.
        assertDots(left, R.drawable.ic_dot_1_left, right, R.drawable.ic_dot_1_right);

        right.performClick();
        settle(wv);
        // One right click from index 1 lands on index 2, scrolled by two widths. The right arrow
        // hides there because no screen lies beyond, and the left one shows two dots.
        assertEquals(2 * wv.getWidth(), wv.getScrollX());
        assertDots(left, R.drawable.ic_dot_2, right, 0);

        left.performClick();
        settle(wv);
        left.performClick();
        settle(wv);
        // Two left clicks reach index 0, scroll 0; the left arrow hides. With no screen
        // remembered, the workspace row stays at -1 after the moves.
        assertEquals(0, wv.getScrollX());
        assertDots(left, 0, right, R.drawable.ic_dot_2);
        assertEquals(-1, workspace().currentScreen);
    }

    @Test
    public void rememberedScreenStartsThereAndStoresNewPosition() {
        // Every workspace row is set to two screens with screen 0 remembered before launch, so the
        // start must open at index 0 instead of the middle.
        ContentValues values = new ContentValues();
        values.put("total_screens", 2);
        values.put("current_screen", 0);
        Harness.app().getDbm().getWritableDatabase().update("workspaces", values, null, null);

        SwitchesActivity activity = Harness.launch();
        WorkspaceView wv = (WorkspaceView) activity.findViewById(R.id.container);
        ImageView left = (ImageView) activity.findViewById(R.id.left);
        ImageView right = (ImageView) activity.findViewById(R.id.right);
        assertEquals(2, wv.getChildCount());
        assertEquals(0, wv.getScrollX());
        assertDots(left, 0, right, R.drawable.ic_dot_1_right);

        right.performClick();
        settle(wv);
        assertEquals(wv.getWidth(), wv.getScrollX());
        assertDots(left, R.drawable.ic_dot_1_left, right, 0);
        // Because a screen is remembered, moving to index 1 stores 1 in the workspace row.
        assertEquals(1, workspace().currentScreen);
    }

    @Test
    public void dragMovesAWidgetToAFreeCellAndTheDeleteZoneRemovesAnother() {
        // Two widgets on the first screen, at locations 0 and 1; the first is dragged and the
        // second deleted.
        Widget moved = Harness.placeWidget(8, 0, 1);
        Widget deleted = WidgetsManager.getInstance().createWidget(8, 1, 1, moved.screenId);
        Harness.app().getDbm().storeSingleObject(deleted);
        SwitchesActivity activity = Harness.launch();
        View deleteZone = activity.findViewById(R.id.delete_zone);
        View screen = ((WorkspaceView) activity.findViewById(R.id.container)).getCurrentScreen();
        View widget = Harness.widgetView(activity, moved.id);

        // location 5: the third cell of the second row of the 3x4 grid
        float cellX = screen.getWidth() * 5 / 6f;
        float cellY = screen.getHeight() * 3 / 8f;
        int[] at = new int[2];
        widget.getLocationInWindow(at);
        // a finger that moves past the touch slop before the long-press time drags nothing
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(activity, MotionEvent.ACTION_MOVE, at[0] + 1,
                at[1] + 1 + 2 * ViewConfiguration.get(activity).getScaledTouchSlop());
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The delete zone is shown only while a drag is under way, so GONE here means the moved
        // finger started no drag.
        assertEquals(View.GONE, deleteZone.getVisibility());
        // The cancel ends that gesture so the next down event starts a fresh one.
        touch(activity, MotionEvent.ACTION_CANCEL, at[0] + 1, at[1] + 1);

        screen.getLocationInWindow(at);
        // A held press picks the widget up. Its own view hides while it is dragged and the delete
        // zone appears; both return after the drop.
        pickUp(activity, widget);
        assertEquals(View.GONE, widget.getVisibility());
        assertEquals(View.VISIBLE, deleteZone.getVisibility());
        dropAt(activity, at[0] + cellX, at[1] + cellY);
        assertEquals(View.GONE, deleteZone.getVisibility());
        assertTrue(widget.isShown());
        Rect bounds = new Rect();
        widget.getHitRect(bounds);
        // The dropped widget's bounds must cover the target cell centre, and its row now stores
        // location 5.
        assertTrue(bounds.contains((int) cellX, (int) cellY));
        assertEquals(5, Harness.app().getDbm().widgetGetById(moved.id).location);

        pickUp(activity, Harness.widgetView(activity, deleted.id));
        deleteZone.getLocationInWindow(at);
        // Dropped on the delete zone's centre, the widget loses both its view and its database
        // row, leaving one widget view on the screen.
        dropAt(activity, at[0] + deleteZone.getWidth() / 2f, at[1] + deleteZone.getHeight() / 2f);
        assertNull(Harness.widgetView(activity, deleted.id));
        assertNull(Harness.app().getDbm().widgetGetById(deleted.id));
        assertEquals(1, ((ViewGroup) screen).getChildCount());

        // over its own cell and the delete zone, then lifted where nothing takes a drop: the
        // widget stays and keeps its cell
        int[] cell = new int[2];
        screen.getLocationInWindow(cell);
        pickUp(activity, widget);
        // The moves pass over the widget's own cell, then the delete zone, and the finger lifts
        // over the left arrow, where no drop is taken.
        for (int i = 0; i < 3; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, cell[0] + cellX, cell[1] + cellY);
        }
        touch(activity, MotionEvent.ACTION_MOVE, at[0] + deleteZone.getWidth() / 2f, at[1] + 1);
        activity.findViewById(R.id.left).getLocationInWindow(at);
        dropAt(activity, at[0] + 1, at[1] + 1);
        // The widget shows again and keeps location 5, and a fresh pick-up still shows the delete
        // zone, so the failed drop left the drag state reset.
        assertTrue(widget.isShown());
        assertEquals(5, Harness.app().getDbm().widgetGetById(moved.id).location);
        pickUp(activity, widget);
        assertEquals(View.VISIBLE, deleteZone.getVisibility());
    }

    @Test
    public void rotatedDisplayLaysScreensOutSideways() {
        // the last screen: a row of two at location 0 beside a cell at location 2
        QuickerDbm dbm = Harness.app().getDbm();
        // Widgets at locations 0 and 1 of the third screen are removed and a new one is stored at
        // location 0 with 2 as its third argument. This gives each rotation a mixed row to lay
        // out.
        long last = dbm.screenGetScreens(Harness.app().getLong("workspace", 0))[2].id;
        for (Widget w : dbm.widgetGetWidgets(last)) {
            if (w.location < 2) {
                dbm.deleteSingleObject(w);
            }
        }
        dbm.storeSingleObject(WidgetsManager.getInstance().createWidget(8, 0, 2, last));
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_270 };
        Class<?>[] layouts = { VerticalScreenLayout.class, HorizontalScreen3x4Layout90.class,
                HorizontalScreen3x4Layout270.class };
        for (int r = 0; r < rotations.length; r++) {
            // Each pass sets the display rotation before a new launch, so the activity reads it at
            // start: rotation 0 must report no rotation and use VerticalScreenLayout, while 90 and
            // 270 use the matching sideways layouts.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[r]);
            SwitchesActivity activity = Harness.launch();
            assertEquals(r > 0, activity.isDisplayRotated());
            ViewGroup wv = (ViewGroup) activity.findViewById(R.id.container);
            for (int s = 0; s < wv.getChildCount(); s++) {
                ViewGroup screen = (ViewGroup) wv.getChildAt(s);
                assertSame(layouts[r], ReflectionHelpers.getField(screen, "mScreenLayout").getClass());
                // Every widget view on every screen must lie inside the screen's bounds and
                // overlap none laid out before it; the messages print the rectangles that fail.
                Rect inside = new Rect(0, 0, screen.getWidth(), screen.getHeight());
                List<Rect> taken = new ArrayList<>();
                for (int i = 0; i < screen.getChildCount(); i++) {
                    Rect bounds = new Rect();
                    screen.getChildAt(i).getHitRect(bounds);
                    assertTrue(bounds + " in " + inside, inside.contains(bounds));
                    for (Rect other : taken) {
                        assertFalse(bounds + " over " + other, Rect.intersects(bounds, other));
                    }
                    taken.add(bounds);
                }
            }
        }
    }

    /**
     * Each event is given the same down and event time; sent to the decor view, it reaches
     * whichever view the window would route it to, including the drag layer.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A long press on the view's middle, as a finger holds it. */
    private static void pickUp(Activity activity, View view) {
        // The idle runs past the long-press timeout by 100 ms so the posted long-press check fires
        // while the finger is still down.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    /** Moves the held finger to the point in a few steps and lifts it there. */
    private static void dropAt(Activity activity, float x, float y) {
        // Three moves to the same point give the drag layer several moves before the lift; the
        // idle after the lift lets the drop's database write finish.
        for (int i = 0; i < 3; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(activity, MotionEvent.ACTION_UP, x, y);
        Harness.idle();
    }

    /**
     * Looks up the workspace whose id is stored in the app's "workspace" long setting, reading 0
     * when none is set.
     */
    private static Workspace workspace() {
        return Harness.app().getDbm().workspaceGetById(Harness.app().getLong("workspace", 0));
    }

    /**
     * Clicks the item with this title in the options menu panel, the last window opened. Under
     * Robolectric the panel does not open again once closed, so each test opens it once.
     */
    private static void clickMenu(Activity activity, int title) {
        Harness.idle();
        // The panel is taken to be the last view the window manager added; exactly one view in it
        // may carry the title text, and its click must be handled.
        List<View> windows =
                ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ArrayList<View> items = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(items, activity.getString(title),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, items.size());
        assertTrue(items.get(0).performClick());
        Harness.idle();
    }

    /** Runs the snap to its end: draw passes are what call WorkspaceView.computeScroll. */
    private static void settle(View view) {
        // The looper is idled for 500 ms first, then the whole tree is drawn twice on a bitmap the
        // size of the root. The second draw lets computeScroll run again after the first pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = view.getRootView();
        Canvas canvas = new Canvas(
                Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
        Harness.idle();
    }

    /** A dot image of 0 means the view is hidden. */
    private static void assertDots(ImageView left, int leftDots, ImageView right, int rightDots) {
        ImageView[] views = { left, right };
        int[] dots = { leftDots, rightDots };
        for (int i = 0; i < 2; i++) {
            // Each arrow's visibility follows its expected image: GONE for 0, VISIBLE otherwise,
            // and only a visible arrow has its drawable's resource id checked.
            assertEquals(dots[i] == 0 ? View.GONE : View.VISIBLE, views[i].getVisibility());
            if (dots[i] != 0) {
                assertEquals(dots[i], shadowOf(views[i].getDrawable()).getCreatedFromResId());
            }
        }
    }

    private static void assertScreens(WorkspaceView wv, int... widgets) {
        // One argument per screen view, in order, each giving the number of widget views that
        // screen holds.
        assertEquals(widgets.length, wv.getChildCount());
        for (int s = 0; s < widgets.length; s++) {
            assertEquals(widgets[s], ((ViewGroup) wv.getChildAt(s)).getChildCount());
        }
    }

    private static long[] countRows() {
        SQLiteDatabase db = Harness.app().getDbm().getReadableDatabase();
        long[] rows = new long[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            // queryNumEntries counts every row in each table, in TABLES order, so two calls give
            // arrays that compare position by position.
            rows[i] = DatabaseUtils.queryNumEntries(db, TABLES[i]);
        }
        return rows;
    }
}

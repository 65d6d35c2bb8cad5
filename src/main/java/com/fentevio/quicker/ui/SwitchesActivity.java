/*
 * Shows the current workspace as a row of swipeable screens of switches. On creation it reads the
 * stored workspace and its screens, inflates one ScreenView per screen and queues a background job
 * per screen to load its widgets. A long press on a screen starts dragging the touched widget, or
 * opens the options menu if no widget was touched; adding a widget goes through a picker activity,
 * and its result queues a job that loads the new widget. Screen changes update the dot indicators,
 * store the chosen screen and feed instance-state saving. mWidgetsHost is active only between
 * onResume and onPause.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.admob.AdMobHandler;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsHost;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.db.Workspace;
import com.fentevio.quicker.jobs.AsyncWorker;
import com.fentevio.quicker.jobs.CheckBackupJob;
import com.fentevio.quicker.jobs.ReadSingleWidgetJob;
import com.fentevio.quicker.jobs.ReadWidgetsOnScreenJob;
import com.fentevio.quicker.jobs.StoreDbObjectJob;
import com.fentevio.quicker.prefs.WorkspaceScreensPreference;
import com.fentevio.quicker.views.DeleteZone;
import com.fentevio.quicker.views.DragLayer;
import com.fentevio.quicker.views.ScreenView;
import com.fentevio.quicker.views.WorkspaceView;

/**
 * The main screen of Quicker, where switches are placed.
 */
public class SwitchesActivity extends Activity implements View.OnLongClickListener,
        WorkspaceView.OnScreenChangedListener, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell which
     * activity is answering.
     */
    private static final int REQ_ADD_WIDGET = 1;
    private static final int REQ_PREFERENCES = 2;
    private static final int REQ_RESTORE_BACKUP = 3;

    /**
     * Bundle key that carries mCurrentScreen across recreation of the activity.
     */
    private static final String EXTRA_SCREEN_NUMBER = "screen_number";

    /**
     * When true, screens are laid out as ROTATION_0 whatever the display reports, and
     * isDisplayRotated returns false.
     */
    protected boolean mForceVertical;

    private DragLayer mDragLayer;

    private WorkspaceView mWorkspaceView;

    private ImageView mLeftDots;

    private ImageView mRightDots;

    /**
     * Last screen reported by onScreenChanged; onSaveInstanceState stores it so a recreated
     * activity returns to it.
     */
    private int mCurrentScreen;

    /**
     * Created on the first long press and then reused; updateCellInfo refills it on each press.
     */
    private ScreenView.CellInfo mCellInfo;

    public Drawable widgetBackground;

    private AdMobHandler mAdMobHandler;

    private WidgetsHost mWidgetsHost;

    private Quicker mQuicker;

    /**
     * initializes the activity style based on dialogMode: set theme.
     * 
     * @param dialogMode
     *            if true, the activity is started in dialog mode.
     * @return true if activity mode is normal.
     */
    protected boolean initializeTheme(boolean dialogMode) {
        boolean result = true;
        // In dialog mode this activity closes itself and hands over to DialogSwitchesActivity;
        // returning false tells onCreate to skip building any views.
        if (dialogMode) {
            finish();
            Intent intent = new Intent(this, DialogSwitchesActivity.class);
            startActivity(intent);
            result = false;
        } else {
            setTheme(R.style.GrayTheme_Switches);
        }
        return result;
    }

    /**
     * initializes the activity view.
     */
    protected void initializeContentView() {
        // Index 0 keeps the theme's window background; any higher index replaces it with the
        // matching drawable.
        if (Quicker.QPREF_BACKGROUND_INDEX > 0) {
            int pictureId = ChangeBackgroundActivity.getBackgroundDrawableId(Quicker.QPREF_BACKGROUND_INDEX);
            getWindow().setBackgroundDrawableResource(pictureId);
        }
        setContentView(R.layout.activity_switches);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Quicker quicker = (Quicker) getApplication();
        mQuicker = quicker;
        boolean dialogMode = quicker.getFlag(Constants.PROP_FLAGS, Constants.FLAG_DIALOG_MODE, false);

        // The theme is applied before super.onCreate and before the content view is set, so the
        // layout is inflated with it.
        boolean isNormalMode = initializeTheme(dialogMode);
        super.onCreate(savedInstanceState);
        if (isNormalMode) {
            initializeContentView();

            WorkspaceView wv = (WorkspaceView) findViewById(R.id.container);
            mWorkspaceView = wv;
            wv.setOnScreenChangedListener(this);
            wv.setOnLongClickListener(this);
            // The workspace drives the wallpaper only when no custom background index is chosen.
            wv.setWallpaperManagerEnabled(!dialogMode && Quicker.QPREF_BACKGROUND_INDEX == 0);

            mAdMobHandler = new AdMobHandler(this);

            WidgetsHost whost = new WidgetsHost(this, wv);
            mWidgetsHost = whost;

            mLeftDots = (ImageView) findViewById(R.id.left);
            mLeftDots.setOnClickListener(this);
            mRightDots = (ImageView) findViewById(R.id.right);
            mRightDots.setOnClickListener(this);

            DragLayer dl = (DragLayer) findViewById(R.id.drag_layer);
            mDragLayer = dl;
            DeleteZone dz = (DeleteZone) findViewById(R.id.delete_zone);
            dl.setDeleteZone(dz);
            dl.setScrollable(wv);

            ImageView home = (ImageView) findViewById(R.id.home);
            home.setVisibility(Quicker.QPREF_SHOW_BACK_BUTTON ? View.VISIBLE : View.GONE);
            home.setOnClickListener(this);
            dl.setHomeImage(home);

            QuickerDbm dbm = quicker.getDbm();
            // Falls back to id 0 when no current workspace id has been stored.
            long id = quicker.getLong(Constants.PROP_CURRENT_WORKSPACE_ID, 0);
            Workspace w = dbm.workspaceGetById(id);
            Screen[] screens = dbm.screenGetScreens(id);
            // The model and host are set before screens are added, so each ScreenView can refer to
            // them.
            wv.setModel(w, screens, whost);
            AsyncWorker asyncWorker = quicker.getAsyncWorker();

            LayoutInflater inflater = getLayoutInflater();
            int totalScreens = w.totalScreens;
            int orientation;
            // The orientation is read once and passed to every screen; forced-vertical mode always
            // uses ROTATION_0.
            if (mForceVertical) {
                orientation = Surface.ROTATION_0;
            } else {
                orientation = getWindowManager().getDefaultDisplay().getOrientation();
            }
            // Runs w.totalScreens times, so the screens array must have at least that many
            // entries. Each screen's widgets are loaded asynchronously, which means a screen can
            // appear empty for a moment.
            for (int i = 0; i < totalScreens; ++i) {
                Screen s = screens[i];
                ScreenView sv = (ScreenView) inflater.inflate(R.layout.screen_layout, wv, false);
                wv.addView(sv);
                sv.setOnLongClickListener(this);
                sv.setWorkspaceContext(wv);
                sv.setScreen(s, orientation);
                asyncWorker.executeJob(new ReadWidgetsOnScreenJob(sv, whost));
            }

            // Saved instance state wins over the stored workspace value. If the resulting value is
            // -1, the screen is detected from the screen count, e.g. a stored -1 and no saved
            // state gives detectCurrentScreen(totalScreens).
            int currentScreen = w.currentScreen;
            if (savedInstanceState != null) {
                currentScreen = savedInstanceState.getInt(EXTRA_SCREEN_NUMBER, currentScreen);
            }
            if (currentScreen == -1) {
                currentScreen = WorkspaceScreensPreference.detectCurrentScreen(w.totalScreens);
            }
            wv.setCurrentScreen(currentScreen);

            asyncWorker.updateShortcut();
            // in any case, if this is the first time the database is created, check if a backup exists
            if (dbm.firstStart) {
                // The flag is cleared before the job is queued, so the backup check runs once for
                // that flag.
                dbm.firstStart = false;
                asyncWorker.executeJob(new CheckBackupJob(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The widgets host is active only while the activity is in the foreground; onPause
        // switches it off again.
        mWidgetsHost.setActive(true);
    }

    @Override
    public void onPause() {
        mWidgetsHost.setActive(false);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putInt(EXTRA_SCREEN_NUMBER, mCurrentScreen);
    }

    /**
     * starts the activity for adding widget.
     */
    private void openWidgetPickerActivity(long screenId, ScreenView.CellInfo cellInfo) {
        Intent intent = new Intent(this, WidgetPickerActivity.class);
        intent.putExtra(WidgetPickerActivity.EXTRA_SCREEN_ID, screenId);
        intent.putExtra(WidgetPickerActivity.EXTRA_LEFT_LOCATION, cellInfo.leftLocation);
        intent.putExtra(WidgetPickerActivity.EXTRA_TOUCH_LOCATION, cellInfo.touchLocation);
        // The maximum horizontal span is the row span only when the cell allows a whole row;
        // otherwise it is 1.
        intent.putExtra(WidgetPickerActivity.EXTRA_MAXHSPAN, cellInfo.canAddRow ? cellInfo.rowSpan : 1);
        startActivityForResult(intent, REQ_ADD_WIDGET);
    }

    /**
     * Always returns true, so every long press is consumed. Only a press on a ScreenView acts:
     * with no widget under the touch it opens the options menu, otherwise it starts dragging that
     * widget.
     */
    public boolean onLongClick(View v) {
        if (v instanceof ScreenView) {
            ScreenView.CellInfo cellInfo = mCellInfo;
            if (cellInfo == null) {
                cellInfo = new ScreenView.CellInfo();
                mCellInfo = cellInfo;
            }
            mWorkspaceView.updateCellInfo(cellInfo);
            View touchedView = cellInfo.touchedView;
            if (touchedView == null) {
                openOptionsMenu();
            } else {
                mDragLayer.startDrag(cellInfo.touchedView);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ADD_WIDGET) {
            if (resultCode == RESULT_OK) {
                // A missing id reads as 0, so only positive ids queue a job that loads the newly
                // stored widget into the host.
                long newWidgetId = data.getLongExtra(Constants.EXTRA_OBJECT_ID, 0);
                if (newWidgetId > 0) {
                    mQuicker.getAsyncWorker().executeJob(new ReadSingleWidgetJob(newWidgetId, mWidgetsHost));
                } else {
                    Log.e("bwx.quicker", "wrong widget id after creation, id=" + newWidgetId);
                }
            }
        } else if (requestCode == REQ_PREFERENCES) {
            if (resultCode == RESULT_OK) {
                // A restart is needed only when preferences report a workspace change; other
                // preference results are ignored here.
                boolean changed = data.getBooleanExtra("workspace_changed", false);
                if (changed) {
                    restartActivity();
                }
            }
        } else if (requestCode == REQ_RESTORE_BACKUP) {
            if (resultCode == RESULT_OK) {
                // A restore that needs a restart rebuilds the activity. Otherwise an optional
                // message, given as a string resource id greater than 0, is shown as a toast.
                boolean restartActivity = data.getBooleanExtra(BackupRestoreActivity.EXT_RESTART_REQUIRED, false);
                if (restartActivity) {
                    restartActivity();
                } else {
                    int message = data.getIntExtra(BackupRestoreActivity.EXT_MESSAGE, 0);
                    if (message > 0) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * restarts the current activity to reflect the new workspace.
     */
    private void restartActivity() {
        // Finishing and starting a fresh instance makes onCreate read the workspace and screens
        // from the database again.
        finish();
        Intent intent = new Intent(this, SwitchesActivity.class);
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Ids below 0xff00 carry the widget type in their low byte, e.g. 0x0305 goes to the
        // handler for type 5, which builds the dialog. Ids from 0xff00 upward get no dialog.
        if (id < 0xff00) {
            int widgetType = id & 255;
            WidgetHandler handler = mWidgetsHost.getOrCreateWidgetHandler(widgetType);
            dlg = handler.onCreateDialog(id);
        } else {
            dlg = null;
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.xml.switches_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // Adds a widget at the first empty space found in the workspace; preferences open for a
        // result so that a workspace change can restart this activity.
        case R.id.menu_add_widget:
            addWidget();
            break;
        case R.id.menu_prefs:
            Intent intent = new Intent(this, PreferencesActivity.class);
            startActivityForResult(intent, REQ_PREFERENCES);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    public void onScreenChanged(int screen) {
        updateDots(screen);
        Workspace w = mWorkspaceView.getWorkspace();
        // The screen is stored only when the workspace is not set to automatic and the value
        // actually differs, e.g. stored 0 and new 2 queues a store job, while stored 2 and new 2
        // does not. The write runs on the async worker.
        if (w.currentScreen != Workspace.SCREEN_AUTOMATIC && w.currentScreen != screen) {
            w.currentScreen = screen;
            mQuicker.getAsyncWorker().executeJob(new StoreDbObjectJob(w));
        }
        mCurrentScreen = screen;
        // New ads are requested on every screen change, including one that is not stored.
        mAdMobHandler.requestNewAds();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home:
            finish();
            break;
        case R.id.left:
            mWorkspaceView.scrollLeft();
            break;
        case R.id.right:
            mWorkspaceView.scrollRight();
            break;
        }
    }

    /**
     * a widget has been removed form the screen by drag and drop interface. The widget should be removed also from the
     * database.
     * 
     * @param widget
     *            the removed widget.
     */
    public void onWidgetRemoved(Widget widget) {
        // Called after drag-and-drop removes a widget; the delete runs directly on the database
        // manager, not through the async worker.
        mQuicker.getDbm().deleteSingleObject(widget);
    }

    public void onWidgetMoved(Widget widget) {
        // Stores the widget's new position directly through the database manager.
        mQuicker.getDbm().storeSingleObject(widget);
    }

    /**
     * updates dots after screen changed (swiped or scrolled to).
     * 
     * @param screen
     *            The current screen number that should turn to "selected" state.
     */
    private void updateDots(int screen) {
        ImageView leftDots = mLeftDots;
        ImageView rightDots = mRightDots;
        // One screen hides both indicators; two screens show a single dot toward the other screen.
        // With more screens only indices 0 to 2 are handled, e.g. screen 1 shows one dot on each
        // side, and any other index leaves the indicators unchanged.
        int count = mWorkspaceView.getWorkspace().totalScreens;
        if (count == 1) {
            leftDots.setVisibility(View.GONE);
            rightDots.setVisibility(View.GONE);
        } else if (count == 2) {
            if (screen == 0) {
                leftDots.setVisibility(View.GONE);
                rightDots.setImageResource(R.drawable.ic_dot_1_right);
                rightDots.setVisibility(View.VISIBLE);
            } else {
                leftDots.setImageResource(R.drawable.ic_dot_1_left);
                leftDots.setVisibility(View.VISIBLE);
                rightDots.setVisibility(View.GONE);
            }
        } else {
            switch (screen) {
            default:
                break;
            case 0:
                leftDots.setVisibility(View.GONE);
                rightDots.setImageResource(R.drawable.ic_dot_2);
                rightDots.setVisibility(View.VISIBLE);
                break;
            case 1:
                leftDots.setImageResource(R.drawable.ic_dot_1_left);
                leftDots.setVisibility(View.VISIBLE);
                rightDots.setImageResource(R.drawable.ic_dot_1_right);
                rightDots.setVisibility(View.VISIBLE);
                break;
            case 2:
                leftDots.setImageResource(R.drawable.ic_dot_2);
                leftDots.setVisibility(View.VISIBLE);
                rightDots.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * starts the Activity for adding new widget.
     */
    private void addWidget() {
        // A null cell means no screen has room, so the user gets a toast instead of the picker.
        ScreenView.CellInfo cell = mWorkspaceView.findEmptySpace();
        if (cell == null) {
            Toast.makeText(this, getString(R.string.no_space_for_widget), Toast.LENGTH_LONG).show();
        } else {
            openWidgetPickerActivity(mWorkspaceView.getCurrentScreenId(), cell);
        }
    }

    /**
     * returns whether display is currently forced to be rotated or not.
     * 
     * @return whether display is currently forced to be rotated or not.
     */

    public boolean isDisplayRotated() {
        // Reports rotation only for 90 or 270 degrees, and never while forced vertical.
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        switch (rotation) {
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
            return !mForceVertical;
        default:
            return false;
        }
    }

    public void vibrate() {
        // Uses the workspace view's long-press haptic feedback, so no separate vibrator is
        // involved.
        mWorkspaceView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * opens the 'restore backup' dialog to user, telling a backup file is available.
     */
    public void onBackupFound() {
        Intent intent = new Intent(this, BackupRestoreActivity.class);
        // Opens the restore screen in restore mode 1 and passes the title as a string resource id;
        // its result is handled under REQ_RESTORE_BACKUP.
        intent.putExtra("restore_mode", 1);
        intent.putExtra("title_text", R.string.backup_restore_found);
        startActivityForResult(intent, REQ_RESTORE_BACKUP);
    }
}

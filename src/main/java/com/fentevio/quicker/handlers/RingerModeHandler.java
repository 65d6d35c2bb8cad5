/*
 * Drives the ringer widget for row-toggle, cell-toggle and cell-button views, plus a mode-picker
 * dialog. mLastReportedMode holds the current ringer mode. activate seeds it and registers a
 * ringer-change receiver and, from JELLY_BEAN on, an observer on the "vibrate_when_ringing"
 * setting; both refresh the mode and request a view update only when it differs. updateStatus maps
 * the mode to an icon and status text for the row and button views. Each dialog row position
 * indexes MODES, so picking a row sets MODES[position] through AudioControl.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.AudioControl;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

public class RingerModeHandler extends WidgetHandler 
      implements RowToggleWidgetAccessor.RowToggleWidgetAdapter, CellButtonWidgetAccessor.CellButtonWidgetAdapter,
      AdapterView.OnItemClickListener  {
    /**
     * Id the activity uses to create, show and dismiss the mode picker.
     */
    private static final int DIALOG_ID = 2;
    /**
     * Ringer mode for each dialog row, in list order. Row i selects MODES[i], so this order must
     * match the w_ringer_texts and w_ringer_icons arrays. updateStatus shows the last value, 3,
     * with the vibro-sound icon and text.
     */
    private static final int[] MODES = {
            AudioManager.RINGER_MODE_SILENT,
            AudioManager.RINGER_MODE_VIBRATE,
            AudioManager.RINGER_MODE_NORMAL,
            3,
    };
    
    /**
     * Last ringer mode seen. Fresh reads are compared with it so views refresh only on a real
     * change, and it decides which dialog row is shown fully opaque.
     */
    private int mLastReportedMode;
    private RingerModesListAdapter mRingerModesAdapter;
    private RingerModeBroadcastReceiver mRingerModeBroadcastReceiver;
    private VibrationObserver mVibrationObserver;
    
    private class RingerModeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentMode = AudioControl.getRingerMode(context);
            if (mLastReportedMode != currentMode) {
                mLastReportedMode = currentMode;
                // Silent is never saved, so PROP_RINGER_MODE keeps the last non-silent mode for
                // onCheck to restore. For example, going from normal to silent leaves the saved
                // value at normal.
                if (currentMode != AudioManager.RINGER_MODE_SILENT) {
                    app.putInt(Constants.PROP_RINGER_MODE, currentMode);
                }
                requestViewUpdate();
            }
        }
    }
    
    private class VibrationObserver extends ContentObserver  {
        public VibrationObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            // Unlike the broadcast receiver, this path does not save the mode to PROP_RINGER_MODE.
            int currentMode = AudioControl.getRingerMode(activity);
            if (mLastReportedMode != currentMode) {
                mLastReportedMode = currentMode;
                requestViewUpdate();
            }
        }
    }
    
    public RingerModeHandler(Activity activity) {
        super(activity, WidgetsManager.TYPE_RINGER);
    }
    
    @Override
    public int getLabelId(WidgetAccessor accessor) {
        return R.string.w_ringer;
    }

    @Override
    public void activate(Context context) {
        // The receiver and the observer are created once and reused, so repeated activate and
        // deactivate cycles register the same objects.
        if (mRingerModeBroadcastReceiver == null) {
            mRingerModeBroadcastReceiver = new RingerModeBroadcastReceiver();
        }
        activity.registerReceiver(mRingerModeBroadcastReceiver, AudioControl.createIntentFilter());
        // The observer is registered and unregistered under the same API check, so deactivate only
        // removes it when activate added it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mVibrationObserver == null) {
                mVibrationObserver = new VibrationObserver(new Handler());
            }
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("vibrate_when_ringing"),
                    false, mVibrationObserver);
        }
        // Seeds the mode, because both listeners only react to later changes.
        mLastReportedMode = AudioControl.getRingerMode(activity);
    }

    @Override
    public void deactivate(Context context) {
        activity.unregisterReceiver(mRingerModeBroadcastReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.getContentResolver().unregisterContentObserver(mVibrationObserver);
        }
    }
    
    @Override
    public void onClicked(CellToggleWidgetAccessor accessor, View view) {
        showDialog();
    }

    /**
     * For the cell toggle form, initializeView and updateView leave the views untouched; only
     * onCheck and onClicked act.
     */
    @Override
    public void initializeView(CellToggleWidgetAccessor accessor) {
    }

    @Override
    public void updateView(RowToggleWidgetAccessor accessor) {
        updateStatus(accessor.image, accessor.statusText);
        // Checked means any mode other than silent, vibrate included.
        accessor.checkable.setChecked(mLastReportedMode != AudioManager.RINGER_MODE_SILENT);
    }

    @Override
    public void initializeView(RowToggleWidgetAccessor accessor) {
        accessor.titleText.setText(R.string.w_ringer);
    }

    @Override
    public void updateView(CellToggleWidgetAccessor accessor) {
    }

    @Override
    public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean checked) {
        if (!checked) {
            AudioControl.setRingerMode(activity, AudioManager.RINGER_MODE_SILENT);
        } else {
            // Turning on restores the remembered non-silent mode, defaulting to 3 when none was
            // saved.
            AudioControl.setRingerMode(activity, app.getInt(Constants.PROP_RINGER_MODE, 3));
        }
        onPostSwitched();
    }

    @Override
    public void initializeView(CellButtonWidgetAccessor accessor) {
    }

    @Override
    public void updateView(CellButtonWidgetAccessor accessor) {
        updateStatus(accessor.image, null);
    }

    @Override
    public void onClick(CellButtonWidgetAccessor accessor, View view) {
        // The shortcut view opens the sound settings; any other view of the button opens the mode
        // picker.
        if (view ==  accessor.shortcut) {
            SystemSettingsControl.showSoundStockSettings(activity);
            onPostSwitched();
        } else {
            showDialog();
        }
    }
    
    /**
     * Either view may be null. A mode missing from the switch leaves both ids at 0, so nothing is
     * set and the previous icon and text stay.
     */
    private void updateStatus(ImageView image, TextView statusText) {
        int iconRes = 0;
        int statusTextRes = 0;
        switch (mLastReportedMode) {
            case AudioManager.RINGER_MODE_SILENT:
                iconRes = R.drawable.ic_silent;
                statusTextRes = R.string.w_ringer_silent;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iconRes = R.drawable.ic_vibro;
                statusTextRes = R.string.w_ringer_vibro;
                break;
            case 3:
                iconRes = R.drawable.ic_vibro_sound;
                statusTextRes = R.string.w_ringer_vibrosound;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iconRes = R.drawable.ic_sound;
                statusTextRes = R.string.w_ringer_sound;
                break;
        }
        if (image != null && iconRes > 0) {
            image.setImageResource(iconRes);
        }
        if (statusText != null && statusTextRes > 0) {
            statusText.setText(statusTextRes);
        }
    }
    
    /**
     * Backs the dialog list; titles and icons come from parallel resource arrays indexed by row
     * position.
     */
    private class RingerModesListAdapter extends BaseAdapter {
        private String[] mTitles;
        private int[] mIcons;
        
        public RingerModesListAdapter(Context context) {
            final Resources resources = context.getResources();
            mTitles = resources.getStringArray(R.array.w_ringer_texts);
            mIcons = ResourceUtils.getResourceIdsAsIntArray(resources, R.array.w_ringer_icons);
        }
        
        @Override
        public int getCount() {
            return mTitles.length;
        }
        
        @Override
        public Object getItem(int position) {
            return mTitles[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_icon_text, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(mTitles[position]);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon1);
            icon.setImageResource(mIcons[position]);
            // mutate gives this drawable its own state, so the alpha set next does not spread to
            // other users of the same resource.
            icon.getDrawable().mutate();
            // The current mode's icon is fully opaque (255); the others are half transparent
            // (128).
            icon.setAlpha(MODES[position] == mLastReportedMode ? 255 : 128);
            return convertView;
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        // A new adapter is built each time the activity creates the dialog, and it is kept so that
        // showDialog can refresh it later.
        mRingerModesAdapter = new RingerModesListAdapter(activity);
        final Dialog dialog = new Dialog(activity, R.style.GrayTheme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activity_simple_list);
        final ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mRingerModesAdapter);
        return dialog;
    }
    
    private void showDialog() {
        // Redraws an already created dialog so the opaque row matches the current mode. Before the
        // first creation the adapter is null, and the newly built one reads the mode anyway.
        if (mRingerModesAdapter != null) {
            mRingerModesAdapter.notifyDataSetChanged();
        }
        activity.showDialog(DIALOG_ID);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first. Choosing the mode that is already current changes nothing
        // and skips onPostSwitched.
        activity.dismissDialog(DIALOG_ID);
        final int toSet = MODES[position];
        if (toSet != mLastReportedMode) {
            AudioControl.setRingerMode(activity, toSet);
            onPostSwitched();
        }
    }
    
}

/*
 * Runs as a foreground service that keeps a notification showing the battery charge level as one
 * of the icons ic_bat_00 to ic_bat_100. A screen receiver, registered for the whole service
 * lifetime, registers a second, battery receiver when the screen turns on and unregisters it when
 * the screen turns off, so battery broadcasts are only processed while the screen is on. Each
 * battery broadcast goes to GetBatteryLevelJob together with this service. The service receives
 * the result through onBatteryLevelChanged, which stores the level and plug state and reposts the
 * notification under the same id that startForeground used.
 */
package com.fentevio.quicker.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.jobs.GetBatteryLevelJob;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.utils.Utils40;
import com.fentevio.quicker.utils.Utils41;

public class BatteryService extends Service implements GetBatteryLevelJob.GetBatteryLevelJobResult {
    
    /**
     * Registered in onCreate and unregistered in onDestroy; it only toggles the battery receiver
     * and ignores any other action.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                updateBatteryReceiver(true);
            } else
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                updateBatteryReceiver(false);
            }
        }
    };

    /**
     * Only registered while the screen is on; it ignores actions other than ACTION_BATTERY_CHANGED
     * and forwards the battery intent with the application object and this service as the result
     * callback.
     */
    private BroadcastReceiver mBatteryStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The cast requires the application class to be Quicker; any other Application
                // type throws ClassCastException here.
                Quicker app = (Quicker) getApplication();
                GetBatteryLevelJob.getBatteryLevelJob(intent, app, BatteryService.this);
            }
        }
    };

    /**
     * Tracks whether mBatteryStateReceiver is registered, so updateBatteryReceiver can be called
     * repeatedly with the same value without registering twice or unregistering a receiver Android
     * does not hold, which would throw IllegalArgumentException.
     */
    private boolean mBatteryStateReceiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, SwitchesActivity.class), 0);
        // This first notification is built before any battery data arrives, so mBatteryChargeLevel
        // is still -1 and getIconId falls through to the ic_bat_xx icon.
        Notification notification = new NotificationCompat.Builder(this)
            .setContentTitle(getText(R.string.app_name))
            .setContentText(getText(R.string.tap_to_launch))
            .setContentIntent(pi)
            .setSmallIcon(getIconId(mBatteryChargeLevel))
            .build();
        // Running in the foreground ties the service to this notification; updateBatteryState
        // later replaces it by notifying with the same R.id.battery_notification id.
        startForeground(R.id.battery_notification, notification);
        
        // battery updates are only listened to while the screen is on
        IntentFilter filter  = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStateReceiver, filter);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen receiver only reports later changes, so the current state is checked once
        // here; if the screen is already off, battery updates wait for the next ACTION_SCREEN_ON.
        if (pm.isScreenOn()) {
            updateBatteryReceiver(true);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenStateReceiver);
        // Both receivers must be released here; the flag check in updateBatteryReceiver makes this
        // call do nothing when the screen was already off.
        updateBatteryReceiver(false);
    }

    void updateBatteryReceiver(boolean on) {
        if (on) {
            if (!mBatteryStateReceiverRegistered) {
                mBatteryStateReceiverRegistered = true;
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the latest battery state is
                // delivered right after registering and the icon catches up as soon as the screen
                // turns on.
                registerReceiver(mBatteryStateReceiver, 
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } else {
            if (mBatteryStateReceiverRegistered) {
                mBatteryStateReceiverRegistered = false;
                unregisterReceiver(mBatteryStateReceiver);
            }
        }
    }
    
    /**
     * Last reported charge level; it stays -1 until the first report, which selects the fallback
     * icon.
     */
    int mBatteryChargeLevel = -1;
    /**
     * Stored on each report alongside the level.
     */
    boolean mChargerConnected;
    
    /**
     * Rebuilds the notification for the current level and reposts it over the foreground one.
     * JELLY_BEAN and newer builds use Utils41, ICE_CREAM_SANDWICH builds use Utils40, both with
     * BATTERY_ICON and the level, and older builds assemble it here.
     */
    void updateBatteryState() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = Utils41.createNotification(this, 
                    ShortcutIntegrationReceiver.BATTERY_ICON, mBatteryChargeLevel);
        } else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notification = Utils40.createNotification(this, 
                  ShortcutIntegrationReceiver.BATTERY_ICON, mBatteryChargeLevel);
        } else {
            // On pre-ICE_CREAM_SANDWICH builds the content intent comes from ResourceUtils, not
            // from the fixed SwitchesActivity intent used in onCreate.
            Intent intent = ResourceUtils.getSwitchesLaunchIntent(this);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            notification = new NotificationCompat.Builder(this)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.tap_to_launch))
                .setContentIntent(pi)
                .setSmallIcon(getIconId(mBatteryChargeLevel))
                .build();
            // Stamped with the current time on every update.
            notification.when = System.currentTimeMillis();
        }
        
        NotificationManager nm = 
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(R.id.battery_notification, notification);
    }
    
    /**
     * Maps a percentage to its drawable with one case per value: 0 gives ic_bat_00, 57 gives
     * ic_bat_57 and 100 gives ic_bat_100.
     */
    private static int getIconId(int batteryLevel) {
        int icon;
        switch(batteryLevel) {
        case 0:
            icon = R.drawable.ic_bat_00;
            break;
        case 1:
            icon = R.drawable.ic_bat_01;
            break;
        case 2:
            icon = R.drawable.ic_bat_02;
            break;
        case 3:
            icon = R.drawable.ic_bat_03;
            break;
        case 4:
            icon = R.drawable.ic_bat_04;
            break;
        case 5:
            icon = R.drawable.ic_bat_05;
            break;
        case 6:
            icon = R.drawable.ic_bat_06;
            break;
        case 7:
            icon = R.drawable.ic_bat_07;
            break;
        case 8:
            icon = R.drawable.ic_bat_08;
            break;
        case 9:
            icon = R.drawable.ic_bat_09;
            break;
        case 10:
            icon = R.drawable.ic_bat_10;
            break;
        case 11:
            icon = R.drawable.ic_bat_11;
            break;
        case 12:
            icon = R.drawable.ic_bat_12;
            break;
        case 13:
            icon = R.drawable.ic_bat_13;
            break;
        case 14:
            icon = R.drawable.ic_bat_14;
            break;
        case 15:
            icon = R.drawable.ic_bat_15;
            break;
        case 16:
            icon = R.drawable.ic_bat_16;
            break;
        case 17:
            icon = R.drawable.ic_bat_17;
            break;
        case 18:
            icon = R.drawable.ic_bat_18;
            break;
        case 19:
            icon = R.drawable.ic_bat_19;
            break;
        case 20:
            icon = R.drawable.ic_bat_20;
            break;
        case 21:
            icon = R.drawable.ic_bat_21;
            break;
        case 22:
            icon = R.drawable.ic_bat_22;
            break;
        case 23:
            icon = R.drawable.ic_bat_23;
            break;
        case 24:
            icon = R.drawable.ic_bat_24;
            break;
        case 25:
            icon = R.drawable.ic_bat_25;
            break;
        case 26:
            icon = R.drawable.ic_bat_26;
            break;
        case 27:
            icon = R.drawable.ic_bat_27;
            break;
        case 28:
            icon = R.drawable.ic_bat_28;
            break;
        case 29:
            icon = R.drawable.ic_bat_29;
            break;
        case 30:
            icon = R.drawable.ic_bat_30;
            break;
        case 31:
            icon = R.drawable.ic_bat_31;
            break;
        case 32:
            icon = R.drawable.ic_bat_32;
            break;
        case 33:
            icon = R.drawable.ic_bat_33;
            break;
        case 34:
            icon = R.drawable.ic_bat_34;
            break;
        case 35:
            icon = R.drawable.ic_bat_35;
            break;
        case 36:
            icon = R.drawable.ic_bat_36;
            break;
        case 37:
            icon = R.drawable.ic_bat_37;
            break;
        case 38:
            icon = R.drawable.ic_bat_38;
            break;
        case 39:
            icon = R.drawable.ic_bat_39;
            break;
        case 40:
            icon = R.drawable.ic_bat_40;
            break;
        case 41:
            icon = R.drawable.ic_bat_41;
            break;
        case 42:
            icon = R.drawable.ic_bat_42;
            break;
        case 43:
            icon = R.drawable.ic_bat_43;
            break;
        case 44:
            icon = R.drawable.ic_bat_44;
            break;
        case 45:
            icon = R.drawable.ic_bat_45;
            break;
        case 46:
            icon = R.drawable.ic_bat_46;
            break;
        case 47:
            icon = R.drawable.ic_bat_47;
            break;
        case 48:
            icon = R.drawable.ic_bat_48;
            break;
        case 49:
            icon = R.drawable.ic_bat_49;
            break;
        case 50:
            icon = R.drawable.ic_bat_50;
            break;
        case 51:
            icon = R.drawable.ic_bat_51;
            break;
        case 52:
            icon = R.drawable.ic_bat_52;
            break;
        case 53:
            icon = R.drawable.ic_bat_53;
            break;
        case 54:
            icon = R.drawable.ic_bat_54;
            break;
        case 55:
            icon = R.drawable.ic_bat_55;
            break;
        case 56:
            icon = R.drawable.ic_bat_56;
            break;
        case 57:
            icon = R.drawable.ic_bat_57;
            break;
        case 58:
            icon = R.drawable.ic_bat_58;
            break;
        case 59:
            icon = R.drawable.ic_bat_59;
            break;
        case 60:
            icon = R.drawable.ic_bat_60;
            break;
        case 61:
            icon = R.drawable.ic_bat_61;
            break;
        case 62:
            icon = R.drawable.ic_bat_62;
            break;
        case 63:
            icon = R.drawable.ic_bat_63;
            break;
        case 64:
            icon = R.drawable.ic_bat_64;
            break;
        case 65:
            icon = R.drawable.ic_bat_65;
            break;
        case 66:
            icon = R.drawable.ic_bat_66;
            break;
        case 67:
            icon = R.drawable.ic_bat_67;
            break;
        case 68:
            icon = R.drawable.ic_bat_68;
            break;
        case 69:
            icon = R.drawable.ic_bat_69;
            break;
        case 70:
            icon = R.drawable.ic_bat_70;
            break;
        case 71:
            icon = R.drawable.ic_bat_71;
            break;
        case 72:
            icon = R.drawable.ic_bat_72;
            break;
        case 73:
            icon = R.drawable.ic_bat_73;
            break;
        case 74:
            icon = R.drawable.ic_bat_74;
            break;
        case 75:
            icon = R.drawable.ic_bat_75;
            break;
        case 76:
            icon = R.drawable.ic_bat_76;
            break;
        case 77:
            icon = R.drawable.ic_bat_77;
            break;
        case 78:
            icon = R.drawable.ic_bat_78;
            break;
        case 79:
            icon = R.drawable.ic_bat_79;
            break;
        case 80:
            icon = R.drawable.ic_bat_80;
            break;
        case 81:
            icon = R.drawable.ic_bat_81;
            break;
        case 82:
            icon = R.drawable.ic_bat_82;
            break;
        case 83:
            icon = R.drawable.ic_bat_83;
            break;
        case 84:
            icon = R.drawable.ic_bat_84;
            break;
        case 85:
            icon = R.drawable.ic_bat_85;
            break;
        case 86:
            icon = R.drawable.ic_bat_86;
            break;
        case 87:
            icon = R.drawable.ic_bat_87;
            break;
        case 88:
            icon = R.drawable.ic_bat_88;
            break;
        case 89:
            icon = R.drawable.ic_bat_89;
            break;
        case 90:
            icon = R.drawable.ic_bat_90;
            break;
        case 91:
            icon = R.drawable.ic_bat_91;
            break;
        case 92:
            icon = R.drawable.ic_bat_92;
            break;
        case 93:
            icon = R.drawable.ic_bat_93;
            break;
        case 94:
            icon = R.drawable.ic_bat_94;
            break;
        case 95:
            icon = R.drawable.ic_bat_95;
            break;
        case 96:
            icon = R.drawable.ic_bat_96;
            break;
        case 97:
            icon = R.drawable.ic_bat_97;
            break;
        case 98:
            icon = R.drawable.ic_bat_98;
            break;
        case 99:
            icon = R.drawable.ic_bat_99;
            break;
        case 100:
            icon = R.drawable.ic_bat_100;
            break;
            
        // Catches the initial -1 and any level below 0 or above 100, for example 101, which all
        // show ic_bat_xx.
        default:
            icon = R.drawable.ic_bat_xx;
            break;
        }
        return icon;
    }
    
    @Override
    public void onBatteryLevelChanged(int level, boolean isPlugged) {
        mBatteryChargeLevel = level;
        mChargerConnected = isPlugged;
        
        updateBatteryState();
    }
}

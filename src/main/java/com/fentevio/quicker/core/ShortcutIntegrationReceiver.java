/*
 * Restores the status bar shortcut after boot and applies shortcut changes. The shortcut mode read
 * from the database selects one of four cases. BATTERY_ICON starts BatteryService, which posts its
 * own notification. The other modes stop that service and then either post a static notification
 * (HIDDEN_ICON, VISIBLE_ICON) or cancel it (NO_SHORTCUT). Both paths use the
 * R.id.battery_notification id, so at most one shortcut notification is shown.
 */
package com.fentevio.quicker.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.db.Property;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.utils.Utils40;
import com.fentevio.quicker.utils.Utils41;

public class ShortcutIntegrationReceiver extends BroadcastReceiver {
    /**
     * Shortcut modes as stored in the PROP_STATUSBAR_SHORTCUT property and passed to
     * updateShortcut.
     */
    public static final int NO_SHORTCUT     = 0;
    public static final int HIDDEN_ICON     = 1;
    public static final int BATTERY_ICON	= 2;
    public static final int VISIBLE_ICON    = 3;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            QuickerDbm dbm = new QuickerDbm(context);
            
            // A missing property falls back to NO_SHORTCUT and no colour inversion, so with
            // neither property stored nothing is shown after boot.
            Property shortcut = dbm.propertyGetByName(Constants.PROP_STATUSBAR_SHORTCUT);
            Property invertColor = dbm.propertyGetByName(Constants.PROP_INVERT_COLOR);
            
            updateShortcut(context, 
                    shortcut == null ? NO_SHORTCUT : shortcut.getIntValue(), 
                    invertColor == null ? false : invertColor.getBooleanValue());
            
            // Closed once both properties are read, since nothing else here uses the database.
            dbm.close();
        }
    }
    
    /**
     * Values other than the four modes match no case and change nothing.
     */
    public static void updateShortcut(Context context, int shortcut, boolean invertColor) {
        switch(shortcut) {
        case NO_SHORTCUT:
            context.stopService(new Intent(context, BatteryService.class));
            updateNotification(context, shortcut, invertColor);
            break;
        case HIDDEN_ICON:
            context.stopService(new Intent(context, BatteryService.class));
            updateNotification(context, shortcut, invertColor);
            break;
        case BATTERY_ICON:
        	// For BATTERY_ICON, updateNotification cancels the static notification first; the
        	// service then posts its battery notification under the same id.
        	updateNotification(context, shortcut, invertColor);
        	context.startService(new Intent(context, BatteryService.class));
        	break;
        case VISIBLE_ICON:
            context.stopService(new Intent(context, BatteryService.class));
            updateNotification(context, shortcut, invertColor);
            break;
        }
    }
    
    @SuppressWarnings("deprecation")
	private static void updateNotification(Context context, int shortcut, boolean invertColor) {
        // Only HIDDEN_ICON and VISIBLE_ICON get a notification from this method; other modes
        // cancel it.
        boolean shouldShow = shortcut == HIDDEN_ICON || shortcut == VISIBLE_ICON;
        
        NotificationManager nm = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (shouldShow) {
        	Notification notification;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        		// Newer platforms delegate to Utils41 or Utils40, passing the mode and a level of
        		// 0.
        		notification = Utils41.createNotification(context, shortcut, 0);
        	} else
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	notification = Utils40.createNotification(context, shortcut, 0);
            } else {
	        	// Before GINGERBREAD the icon is set to -1; from GINGERBREAD on a placeholder
	        	// drawable is used, and VISIBLE_ICON replaces either with the logo.
	        	boolean useIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	
	            notification = new Notification();
	            notification.icon = useIcon ? R.drawable.ic_status_placeholder : -1;
	            if (shortcut == VISIBLE_ICON) {
	                notification.icon = R.drawable.ic_status_logo;
	            }
	            if (useIcon) {
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			            notification.when = Long.MAX_VALUE;
		            } else {
		            	notification.when = -Long.MAX_VALUE;
		            }
	            } else {
	            	notification.when = Long.MAX_VALUE;
	            }
	            // NO_CLEAR keeps the entry from being removed when the user clears notifications,
	            // and ONGOING_EVENT places it among ongoing items, so the shortcut stays until it
	            // is cancelled here.
	            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	            RemoteViews contentView = new RemoteViews(context.getPackageName(),
	                    R.layout.status_bar_event);
	            notification.contentView = contentView;
	            
	            Resources r = context.getResources();
	            int white = r.getColor(android.R.color.white);
	            int black = r.getColor(android.R.color.black);
	            int grey = r.getColor(R.color.status_bar_icon);
	            
	            // Example: with invertColor false on a GINGERBREAD build, text1 is black and text2
	            // grey; with invertColor true, both are white.
	            contentView.setTextColor(R.id.text1, invertColor ? white : black);
	            contentView.setTextColor(R.id.text2, invertColor ? white : (useIcon ? grey : black));
	            
	            Intent intent = ResourceUtils.getSwitchesLaunchIntent(context);
	            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }
            nm.notify(R.id.battery_notification, notification);
        } else {
            // Cancelling also runs when nothing is posted; it then has no effect.
            nm.cancel(R.id.battery_notification);
        }
    }
}

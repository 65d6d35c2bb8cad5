/*
 * Jelly Bean helpers: a layout transition that also animates size changes, and a variant of the
 * ongoing notification built with the v7 compat builder. Its battery type reuses the Utils40 icon
 * table and adds a media style.
 */
package com.fentevio.quicker.utils;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.fentevio.bequick.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Utils41 {

	/* Transitions */

	public static LayoutTransition createLayoutTransition() {

		LayoutTransition t = new LayoutTransition();
        // CHANGING is off by default in LayoutTransition; enabling it animates views whose bounds
        // change without being added or removed.
        t.enableTransitionType(LayoutTransition.CHANGING);
		// This single call sets 70 ms for every transition type.
		t.setDuration(70);
		return t;
	}

	/* Quicker Notifications */

	public static Notification createNotification(Context context, int type, int batteryLevel) {

		Intent i = ResourceUtils.getSwitchesLaunchIntent(context);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

		// The cast is needed because the chained setters return the base builder type.
		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context).setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.tap_to_launch)).setAutoCancel(false).setOngoing(true).setWhen(0L).setContentIntent(contentIntent);

		// different styles
		Notification n;
		if (type == 2) { // battery
			builder.setSmallIcon(Utils40.getBatteryIconId(batteryLevel));
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			builder.setStyle(new NotificationCompat.MediaStyle());

			n = builder.build();
		} else {
			if (type == 3) { // all
				builder.setSmallIcon(R.drawable.ic_status_logo);
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);

				n = builder.build();

			} else {
				if (type == 1) { // minimal
					// Unlike Utils40, minimal uses the logo icon at minimum priority.
					builder.setSmallIcon(R.drawable.ic_status_logo);
					builder.setPriority(NotificationCompat.PRIORITY_MIN);
					
					n = builder.build();

				} else {
					throw new IllegalStateException();
				}
			}
		}

		// The expanded view reuses the collapsed RemoteViews.
		n.bigContentView = n.contentView;

		return n;
	}
}

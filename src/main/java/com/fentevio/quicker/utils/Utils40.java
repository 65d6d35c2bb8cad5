/*
 * Builds the ongoing status-bar notification and picks a battery icon resource for a percentage.
 * createNotification sets the shared text, tap action and flags on one builder. It then branches
 * on the type code to choose the small icon, and for two of the codes a priority, before building.
 * getBatteryIconId supplies the icon for the battery code and is also called from the Jelly Bean
 * variant; no state is kept between calls.
 */
package com.fentevio.quicker.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fentevio.bequick.R;

/**
 * TargetApi only silences lint for calls newer than the minimum SDK, so the caller still has to
 * choose this class by platform version at runtime.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Utils40 {

	/**
	 * Accepts type 1, 2 or 3 and throws IllegalStateException for any other value; batteryLevel is
	 * read only when type is 2. The Notification is only built and returned here, not posted.
	 */
	public static final Notification createNotification(Context context, int type, int batteryLevel) {

		// Every notification built here opens the screen of this intent when tapped.
		Intent i = ResourceUtils.getSwitchesLaunchIntent(context);
		
		// With request code 0 and flags 0, the platform returns the existing PendingIntent while
		// an equal one is alive, so extras in i are not refreshed.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

		// Settings shared by every type: ongoing and not auto-cancelled, so neither a swipe nor a
		// tap removes it. Local-only, so it is not bridged to paired devices, and a fixed time of
		// 0 instead of the posting time.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(context.getText(R.string.app_name))
				.setContentText(context.getText(R.string.tap_to_launch)).setContentIntent(contentIntent).setOngoing(true).setAutoCancel(false).setLocalOnly(true).setWhen(0L);

		Notification n;
		// The icon is fixed when built, for example batteryLevel 57 gives battery_57, so showing a
		// new level needs a new call.
		if (type == 2) { // battery
			builder.setSmallIcon(getBatteryIconId(batteryLevel));
			builder.setPriority(128);
			n = builder.build();
		} else {
			if (type == 3) { // all
				builder.setSmallIcon(R.drawable.ic_status_logo);
				builder.setPriority(128);
				n = builder.build();
			} else {
				// Minimal type sets no priority, so the builder's default applies.
				if (type == 1) { // minimal
					builder.setSmallIcon(R.drawable.ic_status_placeholder);
					n = builder.build();
				} else {
					// Reached for any type other than 1, 2 or 3, such as 0.
					throw new IllegalStateException();
				}
			}
		}

		return n;
	}

	/**
	 * Maps a percentage to a drawable by direct lookup, with no arithmetic: 0 to 99 go to
	 * battery_NN with two digits, so 7 gives battery_07.
	 */
	public static int getBatteryIconId(int battery) {

		final int id;
		switch (battery) {
			case 0 :
				id = R.drawable.battery_00;
			break;
			case 1 :
				id = R.drawable.battery_01;
			break;
			case 2 :
				id = R.drawable.battery_02;
			break;
			case 3 :
				id = R.drawable.battery_03;
			break;
			case 4 :
				id = R.drawable.battery_04;
			break;
			case 5 :
				id = R.drawable.battery_05;
			break;
			case 6 :
				id = R.drawable.battery_06;
			break;
			case 7 :
				id = R.drawable.battery_07;
			break;
			case 8 :
				id = R.drawable.battery_08;
			break;
			case 9 :
				id = R.drawable.battery_09;
			break;
			case 10 :
				id = R.drawable.battery_10;
			break;
			case 11 :
				id = R.drawable.battery_11;
			break;
			case 12 :
				id = R.drawable.battery_12;
			break;
			case 13 :
				id = R.drawable.battery_13;
			break;
			case 14 :
				id = R.drawable.battery_14;
			break;
			case 15 :
				id = R.drawable.battery_15;
			break;
			case 16 :
				id = R.drawable.battery_16;
			break;
			case 17 :
				id = R.drawable.battery_17;
			break;
			case 18 :
				id = R.drawable.battery_18;
			break;
			case 19 :
				id = R.drawable.battery_19;
			break;
			case 20 :
				id = R.drawable.battery_20;
			break;
			case 21 :
				id = R.drawable.battery_21;
			break;
			case 22 :
				id = R.drawable.battery_22;
			break;
			case 23 :
				id = R.drawable.battery_23;
			break;
			case 24 :
				id = R.drawable.battery_24;
			break;
			case 25 :
				id = R.drawable.battery_25;
			break;
			case 26 :
				id = R.drawable.battery_26;
			break;
			case 27 :
				id = R.drawable.battery_27;
			break;
			case 28 :
				id = R.drawable.battery_28;
			break;
			case 29 :
				id = R.drawable.battery_29;
			break;
			case 30 :
				id = R.drawable.battery_30;
			break;
			case 31 :
				id = R.drawable.battery_31;
			break;
			case 32 :
				id = R.drawable.battery_32;
			break;
			case 33 :
				id = R.drawable.battery_33;
			break;
			case 34 :
				id = R.drawable.battery_34;
			break;
			case 35 :
				id = R.drawable.battery_35;
			break;
			case 36 :
				id = R.drawable.battery_36;
			break;
			case 37 :
				id = R.drawable.battery_37;
			break;
			case 38 :
				id = R.drawable.battery_38;
			break;
			case 39 :
				id = R.drawable.battery_39;
			break;
			case 40 :
				id = R.drawable.battery_40;
			break;
			case 41 :
				id = R.drawable.battery_41;
			break;
			case 42 :
				id = R.drawable.battery_42;
			break;
			case 43 :
				id = R.drawable.battery_43;
			break;
			case 44 :
				id = R.drawable.battery_44;
			break;
			case 45 :
				id = R.drawable.battery_45;
			break;
			case 46 :
				id = R.drawable.battery_46;
			break;
			case 47 :
				id = R.drawable.battery_47;
			break;
			case 48 :
				id = R.drawable.battery_48;
			break;
			case 49 :
				id = R.drawable.battery_49;
			break;
			case 50 :
				id = R.drawable.battery_50;
			break;
			case 51 :
				id = R.drawable.battery_51;
			break;
			case 52 :
				id = R.drawable.battery_52;
			break;
			case 53 :
				id = R.drawable.battery_53;
			break;
			case 54 :
				id = R.drawable.battery_54;
			break;
			case 55 :
				id = R.drawable.battery_55;
			break;
			case 56 :
				id = R.drawable.battery_56;
			break;
			case 57 :
				id = R.drawable.battery_57;
			break;
			case 58 :
				id = R.drawable.battery_58;
			break;
			case 59 :
				id = R.drawable.battery_59;
			break;
			case 60 :
				id = R.drawable.battery_60;
			break;
			case 61 :
				id = R.drawable.battery_61;
			break;
			case 62 :
				id = R.drawable.battery_62;
			break;
			case 63 :
				id = R.drawable.battery_63;
			break;
			case 64 :
				id = R.drawable.battery_64;
			break;
			case 65 :
				id = R.drawable.battery_65;
			break;
			case 66 :
				id = R.drawable.battery_66;
			break;
			case 67 :
				id = R.drawable.battery_67;
			break;
			case 68 :
				id = R.drawable.battery_68;
			break;
			case 69 :
				id = R.drawable.battery_69;
			break;
			case 70 :
				id = R.drawable.battery_70;
			break;
			case 71 :
				id = R.drawable.battery_71;
			break;
			case 72 :
				id = R.drawable.battery_72;
			break;
			case 73 :
				id = R.drawable.battery_73;
			break;
			case 74 :
				id = R.drawable.battery_74;
			break;
			case 75 :
				id = R.drawable.battery_75;
			break;
			case 76 :
				id = R.drawable.battery_76;
			break;
			case 77 :
				id = R.drawable.battery_77;
			break;
			case 78 :
				id = R.drawable.battery_78;
			break;
			case 79 :
				id = R.drawable.battery_79;
			break;
			case 80 :
				id = R.drawable.battery_80;
			break;
			case 81 :
				id = R.drawable.battery_81;
			break;
			case 82 :
				id = R.drawable.battery_82;
			break;
			case 83 :
				id = R.drawable.battery_83;
			break;
			case 84 :
				id = R.drawable.battery_84;
			break;
			case 85 :
				id = R.drawable.battery_85;
			break;
			case 86 :
				id = R.drawable.battery_86;
			break;
			case 87 :
				id = R.drawable.battery_87;
			break;
			case 88 :
				id = R.drawable.battery_88;
			break;
			case 89 :
				id = R.drawable.battery_89;
			break;
			case 90 :
				id = R.drawable.battery_90;
			break;
			case 91 :
				id = R.drawable.battery_91;
			break;
			case 92 :
				id = R.drawable.battery_92;
			break;
			case 93 :
				id = R.drawable.battery_93;
			break;
			case 94 :
				id = R.drawable.battery_94;
			break;
			case 95 :
				id = R.drawable.battery_95;
			break;
			case 96 :
				id = R.drawable.battery_96;
			break;
			case 97 :
				id = R.drawable.battery_97;
			break;
			case 98 :
				id = R.drawable.battery_98;
			break;
			case 99 :
				id = R.drawable.battery_99;
			break;
			// 100 has its own drawable, named battery__00 with a double underscore rather than
			// battery_100.
			case 100 :
				id = R.drawable.battery__00;
			break;
			// Any value outside 0 to 100, such as -1 or 101, falls back to the same drawable as 0
			// instead of throwing.
			default :
				id = R.drawable.battery_00;
		}

		return id;
	}

}

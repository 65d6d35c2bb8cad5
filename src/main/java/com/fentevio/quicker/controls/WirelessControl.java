package com.fentevio.quicker.controls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Static helpers for the Wi-Fi radio, the Wi-Fi hotspot and mobile data. The hidden platform calls
 * go through reflection.
 */
public class WirelessControl {
    /** Broadcast Action: Wi-fi AP has been enabled, disabled, enabling, disabling, or failed. */
    public static final String WIFI_AP_STATE_CHANGED_ACTION  = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /** Extra {@link #EXTRA_WIFI_AP_STATE} indicating new state */
    public static final String EXTRA_WIFI_AP_STATE           = "wifi_state";
    /**
     * Wi-Fi AP is currently being disabled. The state will change to
     * {@link #WIFI_AP_STATE_DISABLED} if it finishes successfully.
     */
    public static final int    WIFI_AP_STATE_DISABLING       = 0;
    /**
     * Wi-Fi AP is disabled.
     */
    public static final int    WIFI_AP_STATE_DISABLED        = 1;
    /**
     * Wi-Fi AP is currently being enabled. The state will change to
     * {@link #WIFI_AP_STATE_ENABLED} if it finishes successfully.
     */
    public static final int    WIFI_AP_STATE_ENABLING        = 2;
    /**
     * Wi-Fi AP is enabled.
     */
    public static final int    WIFI_AP_STATE_ENABLED         = 3;
    /**
     * Wi-Fi AP is in a failed state. This state will occur when an error occurs
     * during enabling or disabling
     */
    public static final int    WIFI_AP_STATE_FAILED          = 4;
    
    /**
     * Returns the "normalized" Wi-Fi AP state: raw values of 10 and above
     * are shifted down by 10 into the WIFI_AP_STATE_x range.
     */
    public static int getNormalizedApState(int rawState) {
        // Raw states of 10 and above are shifted down by 10, so 13 becomes 3
        // (WIFI_AP_STATE_ENABLED). Values below 10 are returned unchanged.
        if (rawState >= 10) {
            return rawState - 10;
        }
        return rawState;
    }

	/**
	 * Enables or disables the Wireless Wide Area Network.
	 * Returns true if the call succeeded.
	 */
	public static boolean setMobileDataEnabled(boolean enabled, Context context) {
		boolean ret = false;
		// Below API 8 nothing is attempted and the method returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			ConnectivityManager conMgr = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Class<?> conMgrClass = conMgr.getClass();
				// Any failure is caught below and reported as false, including a missing method,
				// an access error or an exception thrown by the call.
				Method setMobileDataEnabledMethod = conMgrClass.getMethod("setMobileDataEnabled", boolean.class);
				setMobileDataEnabledMethod.setAccessible(true);	
				
				setMobileDataEnabledMethod.invoke(conMgr, enabled);
				// This is only reached when invoke returned without throwing.
				ret = true;
			} catch (Exception e) {
			}
		}

		return ret;
	}

    public static void setWiFiEnabled(boolean enabled, Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wm.setWifiEnabled(enabled);
        }
    }
    
    /**
     * Returns the name of the connected Wi-Fi Network
     */
    public static String getConnectedNetworkName(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                return wi.getSSID();
            }
        }
        return null;
    }

    /**
     * Returns the Wi-Fi state.
     * In case of an error returns {@link WifiManager#WIFI_STATE_UNKNOWN}
     */
    public static int getWiFiState(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            return wm.getWifiState();
        }
        return WifiManager.WIFI_STATE_UNKNOWN;
    }
     
    public static boolean setWiFiHotspotEnabled(boolean enabled, Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager ends up as a NullPointerException in the catch block, so the
            // method returns false.
            Method method = wm.getClass().getMethod(
                    "setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // Wi-Fi is switched off only after the method lookup has succeeded, so a missing
            // method leaves Wi-Fi untouched. Turning the hotspot off does not turn Wi-Fi back on.
            if (enabled) {
                setWiFiEnabled(false, context);
            }
            method.invoke(wm, null, enabled);
            // True means the call returned. The hotspot's actual state is broadcast separately
            // with WIFI_AP_STATE_CHANGED_ACTION.
            return true;
        } catch (Exception ex) {
        }
        return false;
    }    
}

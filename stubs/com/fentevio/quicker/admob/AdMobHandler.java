/*
 * Stand-in for the ad service, which is not rebuilt: it shows no ad. Only the members
 * SwitchesActivity calls are here.
 */
package com.fentevio.quicker.admob;

import android.app.Activity;

public class AdMobHandler {

    public AdMobHandler(Activity activity) {
    }

    /**
     * Does nothing: there is no ad to request.
     */
    public void requestNewAds() {
    }
}

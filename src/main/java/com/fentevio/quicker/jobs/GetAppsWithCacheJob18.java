/*
 * Reads the data partition's block count and block size through the long-returning StatFs getters
 * available from API 18. GetAppsWithCacheJob.create selects it on those versions, and all other
 * behaviour comes from GetAppsWithCacheJob.
 */
package com.fentevio.quicker.jobs;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GetAppsWithCacheJob18 extends GetAppsWithCacheJob {

    protected GetAppsWithCacheJob18(GetAppsWithCacheResult callback, boolean fillAppsList) {
        super(callback, fillAppsList);
    }

    @Override
    protected long getBlockCount(StatFs stat) {
        return stat.getBlockCountLong();
    }

    @Override
    protected long getBlockSize(StatFs stat) {
        return stat.getBlockSizeLong();
    }
}

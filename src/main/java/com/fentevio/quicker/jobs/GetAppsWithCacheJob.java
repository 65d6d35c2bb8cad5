/*
 * Sums the cache size of every installed package and can also list the packages that have cache,
 * largest first. onExecuteJob calls getPackageSizeInfo through reflection once per package, with
 * one shared observer. The observer counts appsToCheck down, and at zero onJobDone sorts the list,
 * reads the data partition size and posts the result to the Quicker handler. create chooses the
 * subclass that uses long-returning StatFs getters on API 18 and later.
 */
package com.fentevio.quicker.jobs;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.ui.AppsWidgetActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetAppsWithCacheJob extends AsyncWorker.Job {
    private final GetAppsWithCacheResult callback;
    private final boolean fillAppsList;
    /**
     * Null when fillAppsList is false. Only the total is then gathered, and the callback receives
     * a null list.
     */
    public final ArrayList<AppStatsWidget> apps;
    /**
     * Number of packages still awaiting a stats reply. It starts at the installed-package count.
     */
    public int appsToCheck;
    public long totalCacheSize;

    protected GetAppsWithCacheJob(GetAppsWithCacheResult callback, boolean fillAppsList) {
        this.callback = callback;
        this.fillAppsList = fillAppsList;
        this.apps = fillAppsList ? new ArrayList<AppStatsWidget>() : null;
    }

    @Override
    public void onExecuteJob(final Quicker quicker) {
        final PackageManager packman = quicker.getApplicationContext().getPackageManager();

        final IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succ) throws RemoteException {
                // Only successful replies with a positive cache size are counted. Every reply,
                // counted or not, still decrements appsToCheck.
                if (succ && pStats != null && pStats.cacheSize > 0) {
                    totalCacheSize += pStats.cacheSize;
                    if (fillAppsList) {
                        try {
                            PackageInfo pack = packman.getPackageInfo(pStats.packageName, PackageManager.GET_META_DATA);
                            AppStatsWidget app = new AppStatsWidget();
                            app.cacheSize = pStats.cacheSize;
                            app.packageName = pStats.packageName;
                            app.label = packman.getApplicationLabel(pack.applicationInfo).toString();
                            app.icon = packman.getApplicationIcon(pack.applicationInfo);
                            apps.add(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("bwx.quicker", "", e);
                        }
                    }
                }

                appsToCheck--;

                if (appsToCheck == 0) {
                    // post callback
                    onJobDone(quicker.getHandler());
                }
            }
        };

        List<PackageInfo> packs = packman.getInstalledPackages(PackageManager.GET_META_DATA);
        // Set before the first request is sent, so no reply can decrement it before it holds the
        // full count.
        appsToCheck = packs.size();

        try {
            for (PackageInfo pack : packs) {
                // If lookup or invocation throws for any package, the loop stops and the totals
                // gathered so far are reported.
                Method getPackageSizeInfoMethod = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfoMethod.invoke(packman, pack.packageName, observer);
            }
        } catch (Exception e) {
            Log.d("bwx.quicker", "cannot get package info");

            // post callback
            onJobDone(quicker.getHandler());
        }

    }

    @Override
    public void onPostExecute() {
    }

    private void onJobDone(Handler handler) {
        if (apps != null) {
            Collections.sort(apps, new Comparator<AppStatsWidget>() {
                @Override
                public int compare(AppStatsWidget lhs, AppStatsWidget rhs) {
                    // Sorts by cacheSize in descending order. For lhs 10 and rhs 20, 20 < 10 is
                    // false and the values differ, so it returns 1 and 20 comes first.
                    return rhs.cacheSize < lhs.cacheSize ? -1 : (rhs.cacheSize == lhs.cacheSize ? 0 : 1);
                }
            });
        }
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().toString());
            // Total data partition size in bytes, taken from the two overridable getters.
            final long totalMemorySize = getBlockCount(stat) * getBlockSize(stat);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetAppsWithCacheResult(apps, totalCacheSize, totalMemorySize);
                }
            });

        } catch (Exception e) {
            // If reading the partition size throws, the result is still delivered, with 0 as the
            // memory size.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetAppsWithCacheResult(apps, totalCacheSize, 0);
                }
            });
        }
    }

    /**
     * Widens the int results of the older StatFs getters to long. GetAppsWithCacheJob18 overrides
     * this getter and getBlockSize.
     */
    protected long getBlockCount(StatFs stat) {
        return stat.getBlockCount();
    }

    protected long getBlockSize(StatFs stat) {
        return stat.getBlockSize();
    }

    public interface GetAppsWithCacheResult {
        void onGetAppsWithCacheResult(ArrayList<AppStatsWidget> apps, long totalCacheSize, long totalMemorySize);
    }

    public static class AppStatsWidget extends AppsWidgetActivity.AppShortcutWidgetWithIcon {
        public long cacheSize;
    }

    /**
     * JELLY_BEAN_MR2 is API 18, the level at which StatFs gained getBlockCountLong and
     * getBlockSizeLong.
     */
    public static GetAppsWithCacheJob create(GetAppsWithCacheResult result, boolean fillAppsList) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new GetAppsWithCacheJob18(result, fillAppsList) : new GetAppsWithCacheJob(result, fillAppsList);
    }
}

/*
 * Asks the package manager to free cache by calling its freeStorageAndNotify method through
 * reflection, then reports through CleanAppsCacheJobResult. onPostExecute does nothing. The
 * callback fires instead from the observer when removal completes, or directly from onExecuteJob
 * when the call throws.
 */
package com.fentevio.quicker.jobs;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import com.fentevio.quicker.Quicker;

import java.lang.reflect.Method;

public class CleanAppsCacheJob extends AsyncWorker.Job {
    public CleanAppsCacheJobResult callback;
    /**
     * Set just before the callback fires.
     */
    public boolean done;

    public CleanAppsCacheJob(CleanAppsCacheJobResult callback) {
        this.callback = callback;
    }

    @Override
    public void onExecuteJob(Quicker quicker) {
        try {
            clearAllCache(quicker);
        } catch (Exception e) {
            Log.e("bwx.quicker", "", e);
            e.printStackTrace();

            onJobDone();
        }
    }

    @Override
    public void onPostExecute() {
    }

    private void clearAllCache(final Quicker quicker) throws Exception {
        final IPackageDataObserver.Stub pDataObserver = new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packName, boolean succ) throws RemoteException {
                // Binder observer methods run on a binder thread, not on the AsyncWorker callback
                // handler.
                onJobDone();
            }
        };

        StatFs stat = new StatFs(Environment.getDataDirectory().toString());
        // Requests the whole data partition size, computed as block count times block size. The
        // cast to long keeps the product from overflowing int: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000 bytes.
        long totalMemorySize = (long) stat.getBlockCount() * stat.getBlockSize();

        PackageManager packman = quicker.getApplicationContext().getPackageManager();
        // Looked up by name through reflection. If lookup or invocation fails, the exception
        // reaches onExecuteJob, which still fires the callback.
        Method freeStorageAndNotifyMethod = PackageManager.class.getDeclaredMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
        freeStorageAndNotifyMethod.invoke(packman, totalMemorySize, pDataObserver);
    }

    private void onJobDone() {
        done = true;
        callback.onRemoveAppsCacheJobDone();
    }

    public interface CleanAppsCacheJobResult {
        void onRemoveAppsCacheJobDone();
    }
}

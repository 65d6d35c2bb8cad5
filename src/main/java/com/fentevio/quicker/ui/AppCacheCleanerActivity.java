/*
 * Lists apps that hold cache with their sizes and a total. A tap opens an app's details page, and
 * the action button clears all caches. Stats come from GetAppsWithCacheJob on the async worker,
 * and onGetAppsWithCacheResult fills the adapter. Below Lollipop, clearing asks for confirmation,
 * shows a progress dialog and runs CleanAppsCacheJob. That job's callback refreshes the stats and
 * removes the dialog. From Lollipop on, the button opens the memory settings page instead.
 * mIndicator and mListView are always shown alternately.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.handlers.MemoryHandler;
import com.fentevio.quicker.handlers.MemoryWidget;
import com.fentevio.quicker.jobs.CleanAppsCacheJob;
import com.fentevio.quicker.jobs.GetAppsWithCacheJob;
import com.fentevio.quicker.utils.ResourceUtils;

import java.util.ArrayList;

public class AppCacheCleanerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        GetAppsWithCacheJob.GetAppsWithCacheResult, CleanAppsCacheJob.CleanAppsCacheJobResult {
    /**
     * Ids for managed dialogs passed to showDialog, built in onCreateDialog.
     */
    public static final int DIALOG_CLEAR_CACHE = 0;
    public static final int DIALOG_CLEARING_CACHE = 1;

    private TextView mCacheSizeText;
    private TextView mIndicator;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.GrayTheme_WithActionBar);
        setContentView(R.layout.activity_w_cache_cleaner);
        ResourceUtils.updateActionBarTitle(this);

        // The clear-cache button and its separator are shown on every API level except exactly 14.
        // On API 14 they keep their layout visibility.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ImageView img = (ImageView) findViewById(R.id.action1);
            img.setOnClickListener(this);
            img.setVisibility(View.VISIBLE);
            findViewById(R.id.separator1).setVisibility(View.VISIBLE);
        }

        mCacheSizeText = (TextView) findViewById(R.id.text1);
        mIndicator = ((TextView) findViewById(R.id.text2));
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        // The indicator covers the list until the first stats result arrives.
        setIndicatorVisible(true);

        // onResume follows onCreate, so a fresh start queues this job twice.
        refreshAppsCacheStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAppsCacheStats();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppsArrayListAdapter adapter = (AppsArrayListAdapter) parent.getAdapter();
        // getItem returns null, so the row is read from the adapter's list by position.
        GetAppsWithCacheJob.AppStatsWidget item = adapter.widgets.get(position);
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse(item.packageName));
            // Targets the system settings details screen by explicit class. If it can't be
            // resolved, the exception is logged and a toast is shown instead.
            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("bwx.quicker", "", e);
            Toast.makeText(this, R.string.w_cache_details_error, Toast.LENGTH_SHORT).show();
        }

    }

    public void setIndicatorVisible(boolean visible) {
        if (visible) {
            mIndicator.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // On Lollipop and later, the button opens the memory settings page for the external type
        // rather than clearing caches here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MemoryHandler.showMemorySettingsPage(v.getContext(), MemoryWidget.TYPE_EXTERNAL);
        } else {
            showDialog(DIALOG_CLEAR_CACHE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_CLEAR_CACHE) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.w_cache_long_title)
                    .setIcon(R.drawable.ic_btn_cache).setMessage(R.string.w_cache_delete_all)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing starts only when requestedFullVersion returns false. When
                            // it returns true, nothing is started from this button.
                            if (!Quicker.requestedFullVersion(AppCacheCleanerActivity.this)) {
                                showDialog(DIALOG_CLEARING_CACHE);
                                Quicker app = (Quicker) getApplication();
                                app.getAsyncWorker().executeJob(new CleanAppsCacheJob(AppCacheCleanerActivity.this));
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
        } else if (id == DIALOG_CLEARING_CACHE) {
            // This progress dialog is indeterminate and can't be cancelled. It stays up until
            // onRemoveAppsCacheJobDone removes it.
            dialog = ProgressDialog.show(this, "", getString(R.string.w_cache_deleting), true, false);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    
    @Override
    public void onGetAppsWithCacheResult(ArrayList<GetAppsWithCacheJob.AppStatsWidget> widgets, long totalCacheSize,
            long totalMemorySize) {
        mCacheSizeText.setText(Formatter.formatFileSize(this, totalCacheSize));

        // The adapter is created on the first result and reused afterwards, so each later result
        // replaces its contents.
        AppsArrayListAdapter adapter = (AppsArrayListAdapter) mListView.getAdapter();
        if (adapter == null) {
            adapter = new AppsArrayListAdapter(getLayoutInflater());
            mListView.setAdapter(adapter);
        } else {
            adapter.widgets.clear();
        }

        adapter.widgets.addAll(widgets);
        adapter.notifyDataSetChanged();

        // A zero total shows the no-cache message in place of the list, even when widgets is not
        // empty.
        if (totalCacheSize == 0L) {
            mIndicator.setText(R.string.w_cache_nocache);
            setIndicatorVisible(true);
        } else {
            setIndicatorVisible(false);
        }
    }

    @Override
    public void onRemoveAppsCacheJobDone() {
        refreshAppsCacheStats();
        // removeDialog, unlike dismiss, drops the cached dialog, so the next clear builds a new
        // one.
        removeDialog(DIALOG_CLEARING_CACHE);
    }

    /**
     * Row data sits in the public widgets list, which the activity fills and reads directly.
     */
    private static class AppsArrayListAdapter extends BaseAdapter {
        public ArrayList<GetAppsWithCacheJob.AppStatsWidget> widgets = new ArrayList<GetAppsWithCacheJob.AppStatsWidget>();
        private LayoutInflater mInflater;

        public AppsArrayListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and all three fields are rewritten each time, so no stale
            // data shows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_app_cache, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text1);
            TextView value = (TextView) convertView.findViewById(R.id.text2);
            ImageView iconLeft = (ImageView) convertView.findViewById(R.id.icon1);

            GetAppsWithCacheJob.AppStatsWidget w = widgets.get(position);

            iconLeft.setImageDrawable(w.icon);
            title.setText(w.label);
            value.setText(Formatter.formatFileSize(value.getContext(), w.cacheSize));

            return convertView;
        }
    }

    private void refreshAppsCacheStats() {
        Quicker app = (Quicker) getApplication();
        app.getAsyncWorker().executeJob(GetAppsWithCacheJob.create(this, true));
    }
}

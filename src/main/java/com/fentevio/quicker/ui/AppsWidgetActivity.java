/*
 * Configures an app shortcut widget. A background task lists launchable activities, and one tap
 * both selects an app and finishes. GetApplicationsTask queries MAIN/LAUNCHER activities, sorts
 * them by display name and loads each label, package, activity and icon into an adapter.
 * onPostExecute sets that adapter on the list and hides the loading text. createWidget copies the
 * chosen item's fields into the widget built by WidgetPickerActivity.
 */
package com.fentevio.quicker.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.AppsWidget;
import com.fentevio.quicker.views.LayoutId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@LayoutId(id = R.layout.activity_w_app_shortcut_config)
public class AppsWidgetActivity extends AbstractWidgetActivity implements AdapterView.OnItemClickListener {
    /**
     * Index into the adapter's items. onItemClick sets it just before createWidgetAndFinish reads
     * it, and it stays 0 until a tap.
     */
    private int mSelectedItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The list stays empty until the task delivers its adapter.
        new GetApplicationsTask().execute();
    }

    class GetApplicationsTask extends AsyncTask<Void, Void, AppsArrayListAdapter> {
        @Override
        protected AppsArrayListAdapter doInBackground(Void... params) {
            PackageManager pm = getApplication().getApplicationContext().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
                // Sorts the returned list in place by each activity's display label.
                Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(pm));
                final AppsArrayListAdapter adapter = new AppsArrayListAdapter(getLayoutInflater());
                final ArrayList<AppShortcutWidgetWithIcon> items = adapter.items;
                final int count = resolveInfoList.size();
                for (int i=0; i<count; i++) {
                    final ResolveInfo info = resolveInfoList.get(i);
                    final AppShortcutWidgetWithIcon w = new AppShortcutWidgetWithIcon();
                    w.label = info.loadLabel(pm).toString();
                    w.packageName = info.activityInfo.packageName;
                    w.activityName = info.activityInfo.name;
                    // Icons are loaded here on the background thread, so getView only sets the
                    // drawable.
                    w.icon = info.loadIcon(pm);
                    items.add(w);
                }
                return adapter;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AppsArrayListAdapter result) {
            // After the toast, execution still falls through, so the list gets a null adapter and
            // the loading text is hidden anyway.
            if (result == null) {
                Toast.makeText(getApplication(), "Too many items or too slow device. Please try again later.", Toast.LENGTH_SHORT).show();
            }

            ListView listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(result);
            findViewById(R.id.text2).setVisibility(View.GONE);
        }
    }

    static class AppsArrayListAdapter extends BaseAdapter {
        public ArrayList<AppShortcutWidgetWithIcon> items = new ArrayList<AppShortcutWidgetWithIcon>();
        private LayoutInflater mInflater;

        public AppsArrayListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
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
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text_tiny, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            ImageView iconLeft = (ImageView) convertView.findViewById(R.id.icon1);

            AppShortcutWidgetWithIcon i = items.get(position);

            iconLeft.setImageDrawable(i.icon);
            title.setText(i.label);

            return convertView;
        }
    }

    /**
     * Adds a drawable for display only. createWidget copies just activity, package and label from
     * it.
     */
    public static class AppShortcutWidgetWithIcon extends AppsWidget {
        public Drawable icon;
    }
    
    @Override
    protected Widget createWidget(int widgetType, boolean takeRow, Intent intent) {
        // The cast requires widgetType to make WidgetPickerActivity return an AppsWidget.
        final AppsWidget w = (AppsWidget) WidgetPickerActivity.createWidget(widgetType, takeRow, intent);
        final ListView listView = (ListView) findViewById(R.id.list);
        final AppsArrayListAdapter adapter = (AppsArrayListAdapter) listView.getAdapter();
        AppShortcutWidgetWithIcon item = adapter.items.get(mSelectedItemIndex);

        w.activityName = item.activityName;
        w.packageName = item.packageName;
        w.label = item.label;

        return w;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        mSelectedItemIndex = pos;
        createWidgetAndFinish();
    }
}

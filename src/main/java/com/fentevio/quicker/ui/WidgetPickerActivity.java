/*
 * Lets the user pick a widget type from an expandable list grouped by category, then creates the
 * widget or hands off to a follow-up activity, and returns the new widget's id to the caller.
 * onChildClick records the chosen type and, when a whole row fits, shows a cell-or-row dialog
 * whose onItemClick feeds the same finishMe step. finishMe either stores a plain widget, opens the
 * type's configuration activity, or for shortcuts runs a two-step system shortcut picker whose
 * results arrive in onActivityResult. The chosen type and row flag live in two fields that survive
 * recreation through the saved-instance bundle.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.ShortcutsWidget;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.utils.ResourceUtils.ObjectType;
import com.fentevio.quicker.views.IconTextListAdapter;

import java.util.ArrayList;

public class WidgetPickerActivity extends Activity
        implements OnItemClickListener, OnChildClickListener {
    /**
     * Dialog id passed to showDialog and dismissDialog; the request codes below are a separate
     * numbering, so sharing the value 1 is harmless.
     */
    private static final int DIALOG_WIDGET_LOCATION = 1;
    private static final int REQ_CONFIGURE_WIDGET = 1;
    private static final int REQ_PICKUP_SHORTCUT = 2;
    private static final int REQ_CREATE_SHORTCUT = 3;

    public static final String EXTRA_LEFT_LOCATION = "left_location";
    public static final String EXTRA_MAXHSPAN = "maxhspan";
    public static final String EXTRA_SCREEN_ID = "screen_id";
    public static final String EXTRA_TAKEROW = "takeRow";
    public static final String EXTRA_TOUCH_LOCATION = "touch_location";

    /**
     * Set by onChildClick before any dialog or follow-up activity starts, and read again in
     * finishMe and after recreation.
     */
    private int mResultWidgetType;
    /**
     * True only when the user picked the whole-row entry in the location dialog; every new child
     * click resets it to false.
     */
    private boolean mResultTakeRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.GrayTheme_WithActionBar);

        // The keys read here must match those written in onSaveInstanceState, or the choice is
        // lost when the activity is recreated while a dialog or sub-activity is showing.
        if (savedInstanceState != null) {
            mResultWidgetType = savedInstanceState.getInt("widgetType");
            mResultTakeRow = savedInstanceState.getBoolean("takeRow");
        }

        setContentView(R.layout.activity_widget_picker);
        // Must run after setContentView, because the helper looks up the title view inside the
        // inflated layout.
        ResourceUtils.updateActionBarTitle(this);

        WidgetTypeListAdapter adapter =
                new WidgetTypeListAdapter(getLayoutInflater());
        // The adapter splits this flat list into groups, so the list order within each group
        // follows the order returned here.
        ObjectType[] types = WidgetsManager.getWidgetTypes(this);
        adapter.populateGroups(types);

        ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnChildClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("widgetType", mResultWidgetType);
        b.putBoolean("takeRow", mResultTakeRow);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Any id other than DIALOG_WIDGET_LOCATION returns null.
        Dialog d = null;
        switch (id) {
            case DIALOG_WIDGET_LOCATION:
                IconTextListAdapter a = new IconTextListAdapter(this,
                        R.array.core_widget_kind_icon, R.array.core_widget_kind_text);

                d = new Dialog(this, R.style.GrayTheme_Dialog);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCanceledOnTouchOutside(true);
                d.setContentView(R.layout.activity_simple_list);

                ListView list = (ListView) d.findViewById(R.id.list);
                // The activity itself handles the row click, so onItemClick is where the dialog's
                // choice is read.
                list.setOnItemClickListener(this);
                list.setAdapter(a);
        }

        return d;
    }

    /**
     * Runs once the type and row flag are known; the branches end by finishing with a result, by
     * finishing with no result set, or by starting an activity whose result returns through
     * onActivityResult.
     */
    private void finishMe() {
        // 20 is the shortcuts widget type
        if (mResultWidgetType == 20) {
            if (Quicker.requestedFullVersion(this)) {
                finish();
            } else {
                // The shortcut widget is not created here; createShortcut builds it after the
                // second picker step returns.
                pickShortcut(REQ_PICKUP_SHORTCUT, R.string.w_shortcuts);
            }
        } else {
            int accessorType =
                    WidgetsManager
                            .getAccessorType(mResultWidgetType, mResultTakeRow);
            Class<? extends Activity> cfgActivityClass =
                    WidgetsManager.getConfigurationActivityClass(
                            mResultWidgetType, accessorType, this);
            // A null class means the type needs no setup, so the widget is created from this
            // activity's own placement extras and stored at once.
            if (cfgActivityClass == null) {
                Widget w =
                        createWidget(mResultWidgetType, mResultTakeRow,
                                getIntent());
                storeWidgetAndFinish(w);
            } else {
                Intent startW = new Intent(this, cfgActivityClass);
                // Passes on the caller's screen and location extras so the configuration activity
                // can place the widget the same way createWidget would.
                startW.putExtras(getIntent());
                startW.putExtra(Constants.EXTRA_WIDGETTYPE, mResultWidgetType);
                startW.putExtra(EXTRA_TAKEROW, mResultTakeRow);
                startActivityForResult(startW, REQ_CONFIGURE_WIDGET);
            }
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // A cancelled or failed sub-activity does nothing, leaving the picker open so the user can
        // choose again.
        if (res == RESULT_OK) {
            switch (req) {
                case REQ_CONFIGURE_WIDGET:
                    // Only the id comes back from configuration; unlike storeWidgetAndFinish, no
                    // widget type is added to this result, and a missing id gives 0.
                    long wId = data.getLongExtra(Constants.EXTRA_OBJECT_ID, 0);
                    Intent result = new Intent();
                    result.putExtra(Constants.EXTRA_OBJECT_ID, wId);
                    setResult(RESULT_OK, result);
                    finish();
                    break;

                case REQ_PICKUP_SHORTCUT:
                    // The picked data is itself the intent of the chosen app's shortcut creator;
                    // launching it produces the REQ_CREATE_SHORTCUT result.
                    startActivityForResult(data, REQ_CREATE_SHORTCUT);
                    break;

                case REQ_CREATE_SHORTCUT:
                    createShortcut(data);
                    break;
            }
        }
    }

    private void storeWidgetAndFinish(Widget w) {
        Quicker app = (Quicker) getApplication();
        QuickerDbm dbm = app.getDbm();
        dbm.storeSingleObject(w);

        // tell the host that a widget was created
        Intent result = new Intent();
        // Read after storeSingleObject, so the caller receives whatever id the store left on the
        // object.
        result.putExtra(Constants.EXTRA_OBJECT_ID, w.id);
        result.putExtra(Constants.EXTRA_WIDGETTYPE, w.type);
        setResult(RESULT_OK, result);

        finish();
    }

    /**
     * Reads placement from the caller's extras; a row uses the left edge and the allowed span, a
     * single cell uses the touch position and span 1. For example, takeRow with maxhspan 4 gives
     * span 4 at left_location, while a cell gives span 1 at touch_location; absent extras give
     * screen -1 and x -1.
     */
    public static Widget createWidget(int widgetType, boolean takeRow,
            Intent intent) {
        long screenId = intent.getLongExtra(EXTRA_SCREEN_ID, -1);
        int xLoc =
                intent.getIntExtra(takeRow ? EXTRA_LEFT_LOCATION
                        : EXTRA_TOUCH_LOCATION, -1);
        int maxHSpan = takeRow ? intent.getIntExtra(EXTRA_MAXHSPAN, 1) : 1;

        return WidgetsManager.getInstance().createWidget(widgetType, xLoc,
                maxHSpan, screenId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 of the location list means the whole row; any other row keeps a single cell.
        mResultTakeRow = position == 1;
        // The dialog is dismissed before finishMe, which may finish the activity or start another
        // one.
        dismissDialog(DIALOG_WIDGET_LOCATION);
        finishMe();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // The adapter is fetched from the list rather than kept as a field, since onCreate holds
        // it only in a local.
        WidgetTypeListAdapter adapter =
                (WidgetTypeListAdapter) parent.getExpandableListAdapter();
        ObjectType ot =
                (ObjectType) adapter.getChild(groupPosition, childPosition);
        mResultWidgetType = ot.type;
        // Reset so a row choice from an earlier selection cannot carry over to this type.
        mResultTakeRow = false;

        int maxHSpan = getIntent().getIntExtra(EXTRA_MAXHSPAN, 1);

        // let the user choose between a single cell and a whole row
        // when there is room for a row
        if (maxHSpan > 1 && WidgetsManager.canBeRow(ot.type)) {
            showDialog(DIALOG_WIDGET_LOCATION);
        } else {
            finishMe();
        }

        // Returning true marks the click as handled by this listener.
        return true;
    }

    /**
     * Lets the user pick an activity that creates a shortcut.
     * 
     * @param requestCode request code for the picker result
     * @param title string resource used as the picker title
     */
    private void pickShortcut(int requestCode, int title) {
        Bundle bundle = new Bundle();

        // ACTION_PICK_ACTIVITY shows every activity that answers ACTION_CREATE_SHORTCUT; the
        // chosen one comes back as an intent rather than being launched.
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(
                Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, getText(title));
        pickIntent.putExtras(bundle);

        startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Builds a shortcuts widget from the data a shortcut creator returned: the target intent, a
     * label and either a bitmap icon or a package resource reference.
     */
    private void createShortcut(Intent data) {
        // Handle case where user selected a shortcut
        Intent intent =
                data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap bmp = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

        // The cast assumes WidgetsManager creates a ShortcutsWidget for TYPE_SHORTCUTS.
        // Shortcuts are always placed as a single cell.
        ShortcutsWidget w =
                (ShortcutsWidget) createWidget(WidgetsManager.TYPE_SHORTCUTS, false,
                        getIntent());
        w.name = name;
        // The target is kept as a URI string in the widget.
        w.uri = intent.toURI();

        if (bmp == null) {
            // No icon yet. This is the case for drawable resources, try to get
            // it
            Parcelable extra =
                    data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof ShortcutIconResource) {
                ShortcutIconResource iconResource = (ShortcutIconResource) extra;
                // Only the package and resource names are kept; the icon is resolved later from
                // them when the widget is drawn.
                w.iconPackage = iconResource.packageName;
                w.iconResource = iconResource.resourceName;
            }
        } else {
            // A bitmap icon is downscaled and grayed before its pixels are stored, so the stored
            // form is already the gray version.
            BitmapDrawable d =
                    ResourceUtils.createFilteredDrawable(bmp, this);
            w.setPixels(d.getBitmap());
        }

        storeWidgetAndFinish(w);
    }

    /**
     * Groups are kept in a SparseArray keyed by the group's title resource id, and every method
     * indexes them with valueAt, so groups appear in ascending key order rather than the order the
     * types arrive in.
     */
    static class WidgetTypeListAdapter extends BaseExpandableListAdapter {
        private final SparseArray<Group> groups = new SparseArray<Group>();
        private final LayoutInflater mInflater;

        public WidgetTypeListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        void populateGroups(ObjectType[] widgets) {
            SparseArray<Group> groups = this.groups;
            // Cleared first so calling this again rebuilds the groups instead of appending
            // duplicate children.
            groups.clear();

            for (int i = 0, j = widgets.length; i < j; i++) {
                ObjectType object = widgets[i];
                Group group = groups.get(object.group);
                // A type whose group key was never set falls into the group keyed 0, like any
                // other key value.
                if (group == null) {
                    group = new Group(object.group);
                    groups.put(object.group, group);
                }
                group.children.add(object);
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.valueAt(groupPosition).children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which stay stable because the data does not change after
            // populateGroups.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            WidgetTypeViewHolder view;
            // Holders are created only for freshly inflated rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView =
                        mInflater.inflate(R.layout.list_item, parent, false);
                view = new WidgetTypeViewHolder();
                view.initView(convertView);
                convertView.setTag(view);
            } else {
                view = (WidgetTypeViewHolder) convertView.getTag();
            }

            view.bindView((ObjectType) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.valueAt(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.valueAt(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ObjectTypeGroupHolder view;
            if (convertView == null) {
                convertView =
                        mInflater.inflate(R.layout.list_item_group, parent, false);
                view = new ObjectTypeGroupHolder();
                view.initView(convertView);
                convertView.setTag(view);
            } else {
                view = (ObjectTypeGroupHolder) convertView.getTag();
            }

            view.bindView(groups.valueAt(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Valid only while the groups are not changed after the list is shown, since both id
            // kinds are positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the group row's title view so recycled group rows skip the view lookup.
     */
    static class ObjectTypeGroupHolder {
        TextView title;

        public void initView(View v) {
            title = (TextView) v.findViewById(R.id.text1);
        }

        public void bindView(Group group) {
            title.setText(group.titleTextId);
        }
    }

    /**
     * Caches the three child row views; bindView sets them from resource ids held in the
     * ObjectType.
     */
    static class WidgetTypeViewHolder {
        public TextView title;
        public TextView descr;
        public ImageView icon;

        public void initView(View v) {
            title = (TextView) v.findViewById(R.id.text1);
            descr = (TextView) v.findViewById(R.id.text2);
            icon = (ImageView) v.findViewById(R.id.icon1);
        }

        public void bindView(ObjectType widgetType) {
            icon.setImageResource(widgetType.icon);
            title.setText(widgetType.title);
            descr.setText(widgetType.descr);
        }
    }

    /**
     * One category in the list; its title is the same resource id used as its SparseArray key.
     */
    static class Group {
        ArrayList<ObjectType> children = new ArrayList<ObjectType>();
        int titleTextId;

        public Group(int titleTextId) {
            this.titleTextId = titleTextId;
        }
    }
}

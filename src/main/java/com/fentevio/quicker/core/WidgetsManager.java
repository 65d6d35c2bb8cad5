/*
 * Maps integer widget type codes to concrete classes: Widget models (as the db layer's
 * ObjectFactory), WidgetHandler instances, accessor type codes and accessor instances, and
 * optional configuration activities. createWidget stores an accessor type on a new widget, picking
 * a row form when it spans more than one cell. createWidgetAccessor later turns that code into an
 * object and can force the cell form. getWidgetTypes filters the type list from resources by
 * device support. Widget types (1 to 24) and accessor types (0 to 7) are separate code spaces
 * whose values overlap; for example, 1 is both TYPE_BRIGHTNESS and TYPE_CELL_BUTTON, so the two
 * must not be mixed.
 */
package com.fentevio.quicker.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentevio.bequick.R;
import com.fentevio.db.ObjectFactory;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.handlers.AirplaneModeHandler;
import com.fentevio.quicker.handlers.AppCacheHandler;
import com.fentevio.quicker.handlers.AppCacheWidget;
import com.fentevio.quicker.handlers.AppsHandler;
import com.fentevio.quicker.handlers.AppsWidget;
import com.fentevio.quicker.handlers.AutoRotationHandler;
import com.fentevio.quicker.handlers.AutoSyncHandler;
import com.fentevio.quicker.handlers.BatteryHandler;
import com.fentevio.quicker.handlers.BluetoothHandler;
import com.fentevio.quicker.handlers.BrightnessHandler;
import com.fentevio.quicker.handlers.CallSettingsHandler;
import com.fentevio.quicker.handlers.CallSettingsWidget;
import com.fentevio.quicker.handlers.ClockHandler;
import com.fentevio.quicker.handlers.ClockWidget;
import com.fentevio.quicker.handlers.FlashlightHandler;
import com.fentevio.quicker.handlers.FlashlightWidget;
import com.fentevio.quicker.handlers.FourGHandler;
import com.fentevio.quicker.handlers.GpsHandler;
import com.fentevio.quicker.handlers.HowToHandler;
import com.fentevio.quicker.handlers.LockPatternHandler;
import com.fentevio.quicker.handlers.MemoryHandler;
import com.fentevio.quicker.handlers.MemoryWidget;
import com.fentevio.quicker.handlers.MobileDataConnectionHandler;
import com.fentevio.quicker.handlers.MobileDataSettingsHandler;
import com.fentevio.quicker.handlers.NfcHandler;
import com.fentevio.quicker.handlers.RingerModeHandler;
import com.fentevio.quicker.handlers.ScreenTimeoutHandler;
import com.fentevio.quicker.handlers.ShortcutsHandler;
import com.fentevio.quicker.handlers.ShortcutsWidget;
import com.fentevio.quicker.handlers.VolumeHandler;
import com.fentevio.quicker.handlers.VolumeWidget;
import com.fentevio.quicker.handlers.WiFiHandler;
import com.fentevio.quicker.handlers.WiFiHotspotHandler;
import com.fentevio.quicker.ui.AppsWidgetActivity;
import com.fentevio.quicker.ui.CallSettingsWidgetActivity;
import com.fentevio.quicker.ui.ClockWidgetActivity;
import com.fentevio.quicker.ui.FlashlightWidgetActivity;
import com.fentevio.quicker.ui.HotspotWidgetActivity;
import com.fentevio.quicker.ui.MemoryWidgetActivity;
import com.fentevio.quicker.ui.VolumeWidgetActivity;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.utils.ResourceUtils.ObjectType;
import com.fentevio.quicker.widgets.CellBatteryWidgetAccessor;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.CellClockWidgetAccessor;
import com.fentevio.quicker.widgets.CellIndicatorWidgetAccessor;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowHowToWidgetAccessor;
import com.fentevio.quicker.widgets.RowSliderWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

import java.util.ArrayList;
import java.util.Iterator;

public class WidgetsManager implements ObjectFactory<Widget> {

    /**
     * Widget type codes stored in Widget.type. A new code needs a case in createWidgetHandler and
     * getAccessorType, since both throw on unknown types, and a case in createObject only if it
     * has its own Widget subclass.
     */
    public static final int TYPE_BRIGHTNESS = 1;

    public static final int TYPE_RINGER = 2;

    public static final int TYPE_AUTOROTATION = 3;

    public static final int TYPE_BLUETOOTH = 4;

    public static final int TYPE_SCREENTIMEOUT = 5;

    public static final int TYPE_GPS = 6;

    public static final int TYPE_MOBILEDATA = 7;

    public static final int TYPE_WIFI = 8;

    public static final int TYPE_VOLUME = 9;

    public static final int TYPE_AIRPLANEMODE = 10;

    public static final int TYPE_LOCKPATTERN = 11;

    public static final int TYPE_MEMORY = 12;

    public static final int TYPE_BATTERY = 13;

    public static final int TYPE_FLASHLIGHT = 14;

    public static final int TYPE_WIFIHOTSPOT = 15;

    public static final int TYPE_HOWTO = 16;

    public static final int TYPE_AUTOSYNC = 17;

    public static final int TYPE_APPS = 18;

    public static final int TYPE_4G = 19;

    public static final int TYPE_SHORTCUTS = 20;

    public static final int TYPE_CLOCK = 21;

    public static final int TYPE_CALL = 22;

    public static final int TYPE_APP_CACHE = 23;

    public static final int TYPE_NFC = 24;

    /**
     * Marks Cell Toggle Widget Accessor
     */
    public static final int TYPE_CELL_TOGGLE = 0;

    /**
     * Marks Cell Button Widget Accessor
     */
    public static final int TYPE_CELL_BUTTON = 1;

    /**
     * Marks Row Toggle Widget Accessor
     */
    public static final int TYPE_ROW_TOGGLE = 2;

    /**
     * Marks Row Slider Widget Accessor
     */
    public static final int TYPE_ROW_SLIDER = 3;

    /**
     * Marks Cell Indicator Widget Accessor
     */
    public static final int TYPE_CELL_INDICATOR = 4;

    /**
     * Marks Row How To Widget Accessor
     */
    public static final int TYPE_ROW_HOWTO = 5;

    /**
     * Marks Cell Battery Widget Accessor
     */
    public static final int TYPE_CELL_BATTERY = 6;

    /**
     * Marks Cell Clock Widget Accessor
     */
    public static final int TYPE_CELL_CLOCK = 7;

    /**
     * Eager singleton used as the ObjectFactory instance; the static methods do not depend on it.
     */
    private static final WidgetsManager INSTANCE = new WidgetsManager();

    public static final WidgetsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The span decides row versus cell. Example: TYPE_BRIGHTNESS with cellHSpan 2 passes true and
     * gets TYPE_ROW_SLIDER (3); with span 1 it gets TYPE_CELL_BUTTON (1). An unknown type passes
     * createObject but throws in getAccessorType.
     */
    public Widget createWidget(int type, int location, int cellHSpan, long screenId) {
        Widget widget = createObject(type);
        widget.location = location;
        widget.cellHSpan = cellHSpan;
        widget.screenId = screenId;
        widget.accessorType = getAccessorType(type, cellHSpan > 1);
        return widget;
    }

    /**
     * Only types with their own Widget subclass are listed. Every other id, including unknown
     * ones, yields a plain Widget carrying that id, so this method itself never rejects a type.
     */
    @Override
    public Widget createObject(final int typeId) {
        switch (typeId) {
            case TYPE_VOLUME:
                return new VolumeWidget();

            case TYPE_MEMORY:
                return new MemoryWidget();

            case TYPE_FLASHLIGHT:
                return new FlashlightWidget();

            case TYPE_APPS:
                return new AppsWidget();

            case TYPE_SHORTCUTS:
                return new ShortcutsWidget();

            case TYPE_CLOCK:
                return new ClockWidget();

            case TYPE_CALL:
                return new CallSettingsWidget();

            case TYPE_APP_CACHE:
                return new AppCacheWidget();

            default:
                return new Widget(typeId);
        }
    }

    /**
     * Creates a WidgetHandler of the specified type.
     * <p/>
     * throws IllegalArgumentException if the specified type is not supported.
     */
    public static WidgetHandler createWidgetHandler(final int widgetType, Activity activity) {
        // Builds a new handler on each call; WidgetsHost caches one per type so this runs once per
        // type per host.
        final WidgetHandler handler;
        switch (widgetType) {
            case TYPE_BRIGHTNESS:
                handler = new BrightnessHandler(activity);
                break;
            case TYPE_RINGER:
                handler = new RingerModeHandler(activity);
                break;
            case TYPE_AUTOROTATION:
                handler = new AutoRotationHandler(activity);
                break;
            case TYPE_BLUETOOTH:
                handler = new BluetoothHandler(activity);
                break;
            case TYPE_GPS:
                handler = new GpsHandler(activity);
                break;
            case TYPE_MOBILEDATA:
                // On API 8 (FROYO) and later, a different mobile data handler class is used than
                // on older releases.
                handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                        ? new MobileDataSettingsHandler(activity)
                        : new MobileDataConnectionHandler(activity);
                break;
            case TYPE_WIFI:
                handler = new WiFiHandler(activity);
                break;
            case TYPE_VOLUME:
                handler = new VolumeHandler(activity);
                break;
            case TYPE_AIRPLANEMODE:
                handler = new AirplaneModeHandler(activity);
                break;
            case TYPE_LOCKPATTERN:
                handler = new LockPatternHandler(activity);
                break;
            case TYPE_SCREENTIMEOUT:
                handler = new ScreenTimeoutHandler(activity);
                break;
            case TYPE_MEMORY:
                handler = new MemoryHandler(activity);
                break;
            case TYPE_BATTERY:
                handler = new BatteryHandler(activity);
                break;
            case TYPE_FLASHLIGHT:
                handler = new FlashlightHandler(activity);
                break;
            case TYPE_WIFIHOTSPOT:
                handler = new WiFiHotspotHandler(activity);
                break;
            case TYPE_HOWTO:
                handler = new HowToHandler(activity);
                break;
            case TYPE_AUTOSYNC:
                handler = new AutoSyncHandler(activity);
                break;
            case TYPE_APPS:
                handler = new AppsHandler(activity);
                break;
            case TYPE_4G:
                handler = new FourGHandler(activity);
                break;
            case TYPE_SHORTCUTS:
                handler = new ShortcutsHandler(activity);
                break;
            case TYPE_CLOCK:
                handler = new ClockHandler(activity);
                break;
            case TYPE_CALL:
                handler = new CallSettingsHandler(activity);
                break;
            case TYPE_APP_CACHE:
                handler = new AppCacheHandler(activity);
                break;
            case TYPE_NFC:
                handler = new NfcHandler(activity);
                break;

            default:
                throw new IllegalArgumentException("unsupported handler: " + widgetType);
        }
        return handler;
    }

    /**
     * Lists the same ten types for which getAccessorType has a row branch; the two lists must be
     * kept in step when types are added.
     */
    public static boolean canBeRow(final int widgetType) {
        // returns true for those widgets, which provide row widget accessors
        boolean value = false;
        switch (widgetType) {
            case TYPE_BRIGHTNESS:
            case TYPE_RINGER:
            case TYPE_AUTOROTATION:
            case TYPE_BLUETOOTH:
            case TYPE_SCREENTIMEOUT:
            case TYPE_WIFI:
            case TYPE_VOLUME:
            case TYPE_HOWTO:
            case TYPE_AUTOSYNC:
            case TYPE_4G:
                value = true;
                break;
        }
        return value;
    }

    /**
     * Provides accessor type for the specified widget type.
     * <p/>
     * throws IllegalArgumentException if the specified type is not supported.
     */
    public static int getAccessorType(final int widgetType, boolean canBeRow) {
        // For types with no row form, the flag is ignored. Example: TYPE_GPS yields
        // TYPE_CELL_TOGGLE whether it is true or false.
        final int type;
        switch (widgetType) {
            case TYPE_BRIGHTNESS:
                type = canBeRow ? TYPE_ROW_SLIDER : TYPE_CELL_BUTTON;
                break;
            case TYPE_RINGER:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_BUTTON;
                break;
            case TYPE_AUTOROTATION:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_TOGGLE;
                break;
            case TYPE_BLUETOOTH:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_TOGGLE;
                break;
            case TYPE_SCREENTIMEOUT:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_BUTTON;
                break;
            case TYPE_GPS:
                type = TYPE_CELL_TOGGLE;
                break;
            case TYPE_MOBILEDATA:
                type = TYPE_CELL_TOGGLE;
                break;
            case TYPE_WIFI:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_TOGGLE;
                break;
            case TYPE_VOLUME:
                type = canBeRow ? TYPE_ROW_SLIDER : TYPE_CELL_BUTTON;
                break;
            case TYPE_AIRPLANEMODE:
                type = TYPE_CELL_TOGGLE;
                break;
            case TYPE_LOCKPATTERN:
                type = TYPE_CELL_BUTTON;
                break;
            case TYPE_MEMORY:
                type = TYPE_CELL_INDICATOR;
                break;
            case TYPE_BATTERY:
                type = TYPE_CELL_BATTERY;
                break;
            case TYPE_FLASHLIGHT:
                type = TYPE_CELL_BUTTON;
                break;
            case TYPE_WIFIHOTSPOT:
                type = TYPE_CELL_TOGGLE;
                break;
            case TYPE_HOWTO:
                type = canBeRow ? TYPE_ROW_HOWTO : TYPE_CELL_BUTTON;
                break;
            case TYPE_AUTOSYNC:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_TOGGLE;
                break;
            case TYPE_APPS:
                type = TYPE_CELL_BUTTON;
                break;
            case TYPE_4G:
                type = canBeRow ? TYPE_ROW_TOGGLE : TYPE_CELL_TOGGLE;
                break;
            case TYPE_SHORTCUTS:
                type = TYPE_CELL_BUTTON;
                break;
            case TYPE_CLOCK:
                type = TYPE_CELL_CLOCK;
                break;
            case TYPE_CALL:
                type = TYPE_CELL_BUTTON;
                break;
            case TYPE_APP_CACHE:
                type = TYPE_CELL_INDICATOR;
                break;
            case TYPE_NFC:
                type = TYPE_CELL_TOGGLE;
                break;

            default:
                throw new IllegalArgumentException("unsupported widget, type: " + widgetType);
        }
        return type;
    }

    /**
     * Creates a widget accessor based on accessor type of the specified widget.
     * <p/>
     * throws IllegalArgumentException if the accessorType of the specified widget is not supported.
     */
    public static WidgetAccessor createWidgetAccessor(final Widget w, boolean forceCellWidget) {
        // Forcing recomputes the cell variant from the widget type and ignores the stored value.
        // Example: a brightness widget stored as TYPE_ROW_SLIDER becomes TYPE_CELL_BUTTON.
        final int accessorType = forceCellWidget ? getAccessorType(w.type, false) : w.accessorType;

        final WidgetAccessor accessor;
        // Each accessor type code maps to exactly one accessor class, built around the same
        // Widget.
        switch (accessorType) {
            case TYPE_ROW_TOGGLE:
                accessor = new RowToggleWidgetAccessor(w);
                break;
            case TYPE_ROW_SLIDER:
                accessor = new RowSliderWidgetAccessor(w);
                break;
            case TYPE_ROW_HOWTO:
                accessor = new RowHowToWidgetAccessor(w);
                break;

            case TYPE_CELL_TOGGLE:
                accessor = new CellToggleWidgetAccessor(w);
                break;
            case TYPE_CELL_BUTTON:
                accessor = new CellButtonWidgetAccessor(w);
                break;
            case TYPE_CELL_INDICATOR:
                accessor = new CellIndicatorWidgetAccessor(w);
                break;
            case TYPE_CELL_BATTERY:
                accessor = new CellBatteryWidgetAccessor(w);
                break;
            case TYPE_CELL_CLOCK:
                accessor = new CellClockWidgetAccessor(w);
                break;
            default:
                throw new IllegalArgumentException("unsupported accessor: " + w.accessorType);
        }
        return accessor;
    }

    /**
     * Decided from the stored accessorType only, so a row widget that a screen forces into a cell
     * still reports false here.
     */
    public static boolean isCellWidget(final Widget w) {
        // returns true if the specified widget may be placed in a cell
        boolean value = false;
        switch (w.accessorType) {
            case TYPE_CELL_TOGGLE:
            case TYPE_CELL_BUTTON:
            case TYPE_CELL_INDICATOR:
            case TYPE_CELL_BATTERY:
            case TYPE_CELL_CLOCK:
                value = true;
                break;
        }
        return value;
    }

    /**
     * Returns null when the type has no configuration screen. Volume has one only in its row
     * slider form, and clock and call settings depend on checks against the given context.
     */
    public static Class<? extends Activity> getConfigurationActivityClass(final int widgetType, final int accessorType, final Context context) {
        final Class<? extends Activity> actClass;
        switch (widgetType) {
            case TYPE_VOLUME:
                actClass = accessorType == WidgetsManager.TYPE_ROW_SLIDER ? VolumeWidgetActivity.class : null;
                break;
            case TYPE_MEMORY:
                actClass = MemoryWidgetActivity.class;
                break;
            case TYPE_FLASHLIGHT:
                actClass = FlashlightWidgetActivity.class;
                break;
            case TYPE_WIFIHOTSPOT:
                actClass = HotspotWidgetActivity.class;
                break;
            case TYPE_APPS:
                actClass = AppsWidgetActivity.class;
                break;
            case TYPE_CLOCK:
                // Clock configuration is offered only when an alarm clock intent can be obtained
                // for this context.
                actClass = ClockWidgetActivity.getAlarmClockIntent(context) != null
                        ? ClockWidgetActivity.class
                        : null;
                break;
            case TYPE_CALL:
                actClass = CallSettingsHandler.areOptionsSupported(context)
                        ? CallSettingsWidgetActivity.class
                        : null;
                break;
            default:
                actClass = null;
        }
        return actClass;
    }

    public static ObjectType[] getWidgetTypes(Context context) {
        // Starts from the types declared in the widget_types XML resource, then drops those this
        // device cannot support.
        ArrayList<ObjectType> types = ResourceUtils.getWidgetTypes(context.getResources(), R.xml.widget_types);
        Iterator<ObjectType> it = types.iterator();
        // Removal goes through the iterator so the list can be changed during the loop without
        // ConcurrentModificationException.
        while (it.hasNext()) {
            ObjectType t = it.next();
            // Only NFC, 4G and call settings are checked; every other declared type is kept.
            switch (t.type) {
                case WidgetsManager.TYPE_NFC:
                    // NFC is kept only if the package manager reports the NFC system feature.
                    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                        it.remove();
                    }
                    break;

                case WidgetsManager.TYPE_4G:
                    if (!FourGHandler.isSupported()) {
                        it.remove();
                    }
                    break;

                case WidgetsManager.TYPE_CALL:
                    if (!CallSettingsHandler.isSupported(context)) {
                        it.remove();
                    }
                    break;
            }
        }
        // Copies the filtered list into an array of exactly its size, keeping the resource order.
        return types.toArray(new ObjectType[types.size()]);
    }
}

/*
 * Static helpers used across the app for resources, icons and backups. It parses widget-type
 * definitions from XML and reads resource arrays; turns activity icons, shortcut icons and bitmaps
 * into gray drawables of bounded size; and reports and performs copying of the database file to
 * and from external storage. Smaller helpers check for an activity, build a launch intent and set
 * an activity's title view.
 */
package com.fentevio.quicker.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.handlers.AppsWidget;
import com.fentevio.quicker.handlers.ShortcutsWidget;
import com.fentevio.quicker.ui.SwitchesActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ResourceUtils {
    private static final String BACKUP_NAME = "backup.db";

    /**
     * Created on first use and kept for the life of the process.
     */
    private static Typeface sClockiaTypeface;

    /**
     * Reads each widget-type element's attributes by position, not by name: 0 is the type number,
     * 1 to 3 are title, description and icon resource ids, and an optional 4 is the group resource
     * id. Missing values become 0. A parse error is logged and the types read before it are still
     * returned.
     */
    public static ArrayList<ObjectType> getWidgetTypes(Resources resources,
            int resourceId) {
        ArrayList<ObjectType> widgets = new ArrayList<ObjectType>();

        XmlResourceParser xpp = resources.getXml(resourceId);
        try {
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    if ("widget-type".equals(xpp.getName())) {
                        ObjectType widgetType = new ObjectType();
                        widgetType.type = xpp.getAttributeIntValue(0, 0);
                        widgetType.title =
                                xpp.getAttributeResourceValue(1, 0);
                        widgetType.descr =
                                xpp.getAttributeResourceValue(2, 0);
                        widgetType.icon =
                                xpp.getAttributeResourceValue(3, 0);
                        if (xpp.getAttributeCount() > 4) {
                            widgetType.group =
                                    xpp.getAttributeResourceValue(4, 0);
                        }
                        widgets.add(widgetType);
                    }
                }

                // Advances on every event, so elements other than widget-type and non-start events
                // are just skipped.
                xpp.next();
            }
        } catch (Exception ex) {
            Log.e("bwx.quicker", "", ex);
        }
        xpp.close();

        return widgets;
    }

    /**
     * Entries that are not resource references become 0; the TypedArray is recycled before
     * returning.
     */
    public static int[] getResourceIdsAsIntArray(Resources resources,
            int resourceId) {
        TypedArray icons = resources.obtainTypedArray(resourceId);
        int size = icons.length();
        int[] iconsIds = new int[size];
        for (int i = 0; i < size; i++) {
            iconsIds[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
        return iconsIds;
    }

    public static String getStringFromStringArray(Resources resources, int arrayResourceId, int index) {
        String[] array =  resources.getStringArray(arrayResourceId);
        // An index out of range gives an empty string rather than an exception.
        if (index >= 0 && index < array.length) {
            return array[index];
        }
        return "";
    }

    /**
     * Limits the icon to 48dp wide, keeping its aspect ratio, and grays it. For example, at
     * density 2 a 144px bitmap is 72dp, so scale is 48/72 and it becomes 96px wide; bitmaps 48dp
     * or narrower are used as they are.
     */
    public static BitmapDrawable createFilteredDrawable(Bitmap bmp, Context context) {
        BitmapDrawable d;

        int wd = bmp.getWidth();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthInDp = wd / metrics.density;
        if (widthInDp > 48) {
            // Scale down to 48dp
            float scale = 48 / widthInDp;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            d = new BitmapDrawable(Bitmap.createBitmap(bmp, 0, 0, wd, bmp.getHeight(), m, true));
        } else {
            d = new BitmapDrawable(context.getResources(), bmp);
        }

        // set saturation to zero to show the icon in gray
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        d.setColorFilter(new ColorMatrixColorFilter(cm));
        return d;
    }

    public static Typeface getClockiaTypeface(Context context) {
        if (sClockiaTypeface == null) {
            // Loaded once from the assets of whichever context calls first, then shared by all
            // callers.
            sClockiaTypeface =
                    Typeface.createFromAsset(context.getAssets(),
                            "fonts/Clockopia.ttf");
        }
        return sClockiaTypeface;
    }

    /**
     * Returns null when the package or activity named by the widget cannot be found.
     */
    public static Drawable getDrawable(AppsWidget widget, Context context) {
        PackageManager pm = context.getPackageManager();

        Intent i = new Intent();
        i.setClassName(widget.packageName, widget.activityName);

        BitmapDrawable d = null;
        try {
            Drawable icon = pm.getActivityIcon(i);
            Bitmap bmp = createBitmap(icon, context);
            d = createFilteredDrawable(bmp, context);
        } catch (NameNotFoundException ex) {
            // activity not found, return null
        }

        return d;
    }

    /**
     * Prefers stored pixels, then a package resource reference; with neither, or if loading fails,
     * null is returned.
     */
    public static Drawable getDrawable(ShortcutsWidget widget, Context context) {
        Drawable d = null;
        if (widget.pixels != null) {
            d = widget.transformPixelsToDrawable(context);
        } else {
            if (widget.iconPackage != null && widget.iconResource != null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Resources resources = packageManager
                            .getResourcesForApplication(widget.iconPackage);
                    // With null type and package, getIdentifier expects a fully qualified name of
                    // the form package:type/name, which is how the stored resource name is looked
                    // up.
                    int id = resources.getIdentifier(widget.iconResource, null,
                            null);
                    Drawable icon = resources.getDrawable(id);
                    Bitmap bmp = createBitmap(icon, context);
                    d = createFilteredDrawable(bmp, context);
                } catch (Exception ex) {
                    Log.e("bwx.quicker", "cannot get icon", ex);
                }
            }
        }

        return d;
    }

    /**
     * Renders the drawable at its minimum size, clamped to 128px per side, so a 192x192 icon is
     * drawn scaled into a 128x128 bitmap.
     */
    public static Bitmap createBitmap(Drawable drawable, Context context) {
        int wd = drawable.getMinimumWidth();
        int hgt = drawable.getMinimumHeight();

        if (wd > 128)
            wd = 128;
        if (hgt > 128)
            hgt = 128;

        Bitmap bmp = Bitmap.createBitmap(wd, hgt, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        drawable.setBounds(0, 0, wd, hgt);
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Resets the state, then sets bit flags. For example, a read-only card with a backup file
     * gives 2|4|1 = 7; with no card mounted the state stays 0 and no file is checked.
     */
    public static void updateBackupState(BackupState backupState,
            Context context) {
        backupState.state = 0;
        backupState.timestamp = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            backupState.state |= BackupState.STATE_SDCARD_MOUNTED;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            backupState.state |=
                    BackupState.STATE_SDCARD_MOUNTED
                            | BackupState.STATE_SDCARD_READ_ONLY;
        }

        if (backupState.state > 0) {
            File backupFile = getBackupFile(context);
            if (backupFile.exists()) {
                backupState.state |= BackupState.STATE_HAS_BACKUP;
                backupState.timestamp = new Date(backupFile.lastModified());
            }
        }
    }

    /**
     * The backup always lives at a fixed path under the external storage root.
     */
    public static File getBackupFile(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                "backups/quicker/" + BACKUP_NAME);
    }

    /**
     * Depth-first search under rootFile for the first file named as the backup, returning null if
     * none is found.
     */
    private static File findBackupFileRecursive(File rootFile) {
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            for (File file : files) {
                if (BACKUP_NAME.equals(file.getName())) {
                    return file;
                } else if (file.isDirectory()) {
                    File child = findBackupFileRecursive(file);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True copies the app database to the backup file and false copies the backup over the
     * database. The database manager is shut down first so the file is not in use while it is
     * copied.
     */
    public static void backupDatabase(Quicker app, boolean backupOrRestore)
            throws Exception {
        app.shutdownDbm();

        File dbSrcFile = app.getDatabasePath(QuickerDbm.NAME);
        File dbDestFile = getBackupFile(app);

        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        if (!backupOrRestore) {
            // swap source and destination
            File tmp = dbSrcFile;
            dbSrcFile = dbDestFile;
            dbDestFile = tmp;
        }

        if (!dbDestFile.exists()) {
            // Creates missing parent folders, as the backups folder may not exist yet.
            dbDestFile.getParentFile().mkdirs();
        }

        byte[] buffer = new byte[4096];
        try {
            bis = new BufferedInputStream(new FileInputStream(dbSrcFile));
            fos = new FileOutputStream(dbDestFile);

            // Copies 4096-byte chunks until read returns -1, writing only the bytes actually read.
            for (int i = bis.read(buffer); i > -1; i = bis.read(buffer)) {
                fos.write(buffer, 0, i);
            }
            fos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error is printed and then rethrown so the caller learns the copy failed; the
            // finally block still closes both streams.
            throw ex;
        } finally {
            if (bis != null)
                bis.close();
            if (fos != null)
                fos.close();
        }
    }

    public static boolean hasActivity(Context context, String packageName,
            String className) {
        PackageManager pacman = context.getPackageManager();
        try {
            ComponentName cn = new ComponentName(packageName, className);
            // Any activity the package manager knows gives true; a missing package or class gives
            // false.
            ActivityInfo info = pacman.getActivityInfo(cn, 0);
            return info != null;
        } catch (NameNotFoundException ex) {
            return false;
        }
    }

    public static Intent getSwitchesLaunchIntent(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setClass(context, SwitchesActivity.class);
        return i;
    }

    public static void updateActionBarTitle(Activity act) {
        TextView title = (TextView) act.findViewById(R.id.title);
        title.setText(act.getTitle());
    }

    /**
     * Holds one widget type from the XML; type is the widget number and the other fields are
     * resource ids.
     */
    public static class ObjectType {
        public int type;
        public int title;
        public int descr;
        public int icon;
        public int group;
    }

    /**
     * Bit flags filled in by updateBackupState; the three checks below each test one bit.
     */
    public static final class BackupState {
        private static final int STATE_SDCARD_MOUNTED = 2;
        private static final int STATE_HAS_BACKUP = 1;
        private static final int STATE_SDCARD_READ_ONLY = 4;

        private int state;

        public Date timestamp;

        public boolean isSdCardMounted() {
            return (state & STATE_SDCARD_MOUNTED) > 0;
        }

        public boolean isSdCardReadOnly() {
            return (state & STATE_SDCARD_READ_ONLY) > 0;
        }

        public boolean hasBackup() {
            return (state & STATE_HAS_BACKUP) > 0;
        }

        /**
         * Needs timestamp, which is set only when hasBackup is true; the date is written before
         * the time.
         */
        public String getTimeString(Context context) {
            java.text.DateFormat tf =
                    android.text.format.DateFormat.getTimeFormat(context);
            java.text.DateFormat df =
                    android.text.format.DateFormat.getDateFormat(context);

            return df.format(timestamp) + " " + tf.format(timestamp);
        }
    }
}

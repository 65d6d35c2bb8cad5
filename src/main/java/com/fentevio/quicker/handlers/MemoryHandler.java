/*
 * Shows the free-space percentage and size of either the internal data directory or external
 * storage, chosen by each widget's stored storageType. Nothing is registered, so the numbers are
 * recomputed from StatFs each time updateView runs. A tap opens a storage settings page through
 * one of two nested intent providers, which list candidate pages by index.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.widgets.CellIndicatorWidgetAccessor;

/**
 * Handles memory usage widget, which reads the statistics of the filesystem
 * of either the internal data directory or the external storage.
 */
public class MemoryHandler extends WidgetHandler implements CellIndicatorWidgetAccessor.CellIndicatorWidgetAdapter
{
  /**
   * The settings package and two spellings of the application-management activity: one under an
   * applications subpackage and one at the package root.
   */
  static final String PACKAGE_NAME = "com.android.settings";
  static final String MANAGE_APPLICATIONS_CLASS = PACKAGE_NAME + ".applications.ManageApplications";
  static final String ROOT_MANAGE_APPLICATIONS_CLASS = PACKAGE_NAME + ".ManageApplications";

  /**
   * Candidates for external storage: 0 is the memory card settings, then 1 and 2 are the package
   * storage page under each activity name. Other indices yield null.
   */
  private static class ExternalMemoryPageIntentProvider implements SystemSettingsControl.SettingsPageIntentProvider
  {
    @Override
    public Intent getNextIntent(int index)
    {
      Intent intent = null;
  
      switch(index)
      {
        case 0:
          intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          break;
        case 1:
          intent = new Intent(Intent.ACTION_MANAGE_PACKAGE_STORAGE);
          intent.setClassName(PACKAGE_NAME, MANAGE_APPLICATIONS_CLASS);
          break;
        case 2:
          intent = new Intent(Intent.ACTION_MANAGE_PACKAGE_STORAGE);
          intent.setClassName(PACKAGE_NAME, ROOT_MANAGE_APPLICATIONS_CLASS);
          break;
      }
      return intent;
    }
  }

  /**
   * Candidates for internal storage: the application management page under the subpackage name
   * (0), then under the root name (1).
   */
  private static class InternalMemoryPageIntentProvider implements SystemSettingsControl.SettingsPageIntentProvider
  {
    @Override
    public Intent getNextIntent(int index)
    {
      Intent intent = null;

      switch(index)
      {
      case 0:
        intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        intent.setClassName(PACKAGE_NAME, MANAGE_APPLICATIONS_CLASS);
        break;
      case 1:
        intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        intent.setClassName(PACKAGE_NAME, ROOT_MANAGE_APPLICATIONS_CLASS);
        break;
      }
      return intent;
    }
  }

  public MemoryHandler(Activity owner)
  {
    super(owner, WidgetsManager.TYPE_MEMORY);
  }

  @Override
  public int getLabelId(WidgetAccessor accessor)
  {
    return R.string.w_memory;
  }

  @Override
  public void activate(Context context)
  {
    // do nothing, since this handler doesn't register any receiver.
  }

  @Override
  public void deactivate(Context context)
  {
    // do nothing, since this handler doesn't register any receiver.
  }

  @Override
  public void initializeView(CellIndicatorWidgetAccessor accessor)
  {
    // text3 holds the percentage and gets the custom typeface. text2 later receives the formatted
    // free size.
    Typeface clockiaTypeface = ResourceUtils.getClockiaTypeface(accessor.text3.getContext());
    accessor.text3.setTypeface(clockiaTypeface);

    MemoryWidget w = (MemoryWidget) accessor.widget;

    // Background level 1 marks internal and level 2 external. The label is set only here, not on
    // updates.
    if (w.storageType == MemoryWidget.TYPE_INTERNAL) {
      accessor.container.getBackground().setLevel(1);
      accessor.text1.setText(R.string.w_memory_phone);
    }
    else {
      accessor.container.getBackground().setLevel(2);
      accessor.text1.setText(R.string.w_memory_external);
    }
  }

  @Override
  public void updateView(CellIndicatorWidgetAccessor accessor)
  {
    MemoryWidget w = (MemoryWidget) accessor.widget;
    String path = w.storageType == MemoryWidget.TYPE_INTERNAL
        ? Environment.getDataDirectory().toString()
        : Environment.getExternalStorageDirectory().toString();

    updateMemoryStatus(path, accessor);
  }

  private void updateMemoryStatus(String path, CellIndicatorWidgetAccessor accessor)
  {
    try {
      StatFs stat = new StatFs(path);
      // Casting to long before multiplying avoids int overflow. For example, 2,000,000 blocks of
      // 4096 bytes is 8,192,000,000, beyond Integer.MAX_VALUE.
      long total = (long) stat.getBlockCount() * stat.getBlockSize();
      long avail = (long) stat.getAvailableBlocks() * stat.getBlockSize();

      // A zero total would divide by zero below, so both texts show placeholders instead.
      if (total == 0) {
        accessor.text3.setText("--");
        accessor.text2.setText("--");
      }
      else {
        // Integer division truncates: 1,500,000,000 free of 8,000,000,000 gives 18, not 18.75.
        long percAvail = 100 * avail / total;
        String strAvail = Formatter.formatFileSize(activity, avail);

        accessor.text3.setText("" + percAvail);
        accessor.text2.setText(strAvail);
      }
    }
    catch (IllegalArgumentException e) {
      // StatFs throws this for a path it cannot stat, and the same placeholders are shown.
      accessor.text3.setText("--");
      accessor.text2.setText("--");
    }
  }

  @Override
  public void onClick(CellIndicatorWidgetAccessor accessor, View view)
  {
    MemoryWidget w = (MemoryWidget) accessor.widget;
    showMemorySettingsPage(activity, w.storageType);
    onPostSwitched();
  }

  /**
   * Any storageType other than TYPE_INTERNAL opens the external storage pages.
   */
  public static void showMemorySettingsPage(Context context, int storageType)
  {
    SystemSettingsControl.showSettingsPage(context, storageType == MemoryWidget.TYPE_INTERNAL
        ? new InternalMemoryPageIntentProvider()
        : new ExternalMemoryPageIntentProvider());
  }
}

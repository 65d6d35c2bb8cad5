/*
 * Shows whether GPS is enabled and lets the user change it. While the handler is active, a content
 * observer on the secure LOCATION_PROVIDERS_ALLOWED setting re-reads the state into mGpsEnabled
 * and requests a view update. updateView only copies that cached flag onto the checkable. A check
 * either switches GPS directly or opens the location settings page.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

/**
 * Handles GPS widget.
 */
public class GpsHandler extends WidgetHandler implements
    CellToggleWidgetAccessor.CellToggleWidgetAdapter,
    SystemSettingsControl.SettingsPageIntentProvider
{
  private class ValueContentObserver extends ContentObserver
  {
    public ValueContentObserver(Handler handler)
    {
      super(handler);
    }

    /**
     * Always requeries with the owning activity, and runs on the Handler given at construction.
     */
    public void onChange(boolean selfChange) { requery(activity); }
  }

  private static final boolean LOGME = false;
  private static final String TAG = "hdl.gps";
  /**
   * Field initializers run right after the superclass constructor returns, so app must already be
   * set by then for getHandler to succeed.
   */
  private ValueContentObserver mObserver = new ValueContentObserver(app.getHandler());
  boolean mGpsEnabled;

  public GpsHandler(Activity owner)
  {
    super(owner, WidgetsManager.TYPE_GPS);
  }

  @Override
  public int getLabelId(WidgetAccessor accessor)
  {
    return R.string.w_gps;
  }

  @Override
  public void activate(Context context)
  {
    // false means only changes to this exact URI are reported, not changes to its descendants. The
    // current value is read right after, so the view is correct before any change arrives.
    context.getContentResolver().registerContentObserver(
        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
        false, mObserver);

    mGpsEnabled = SystemSettingsControl.isGpsEnabled(activity);
  }

  private void requery(Context context)
  {
    mGpsEnabled = SystemSettingsControl.isGpsEnabled(context);
    requestViewUpdate();
  }

  @Override
  public void deactivate(Context context)
  {
    context.getContentResolver().unregisterContentObserver(mObserver);
  }

  public Intent getNextIntent(int index)
  {
    Intent intent = null;

    // Only index 0, the location source settings, is offered. Every other index yields null.
    switch(index)
    {
      case 0:
        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        break;
    }

    return intent;
  }

  @Override
  public void initializeView(CellToggleWidgetAccessor accessor)
  {
    accessor.image.setImageResource(R.drawable.ic_gps);
  }

  @Override
  public void onCheck(CellToggleWidgetAccessor accessor, View btn,
      boolean isChecked)
  {
    // When FLAG_DIRECT_SWITCH is clear (the default), this always opens the settings page. When it
    // is set, a direct switch is tried first, and the settings page is the fallback if
    // setGpsEnabled returns false.
    boolean canSwitchDirectly = app.getFlag(Constants.PROP_FLAGS, Constants.FLAG_DIRECT_SWITCH, false);

    if (!canSwitchDirectly || !SystemSettingsControl.setGpsEnabled(isChecked, activity)) {
      SystemSettingsControl.showSettingsPage(activity, this);
    }

    onPostSwitched();
  }

  @Override
  public void updateView(CellToggleWidgetAccessor accessor)
  {
    accessor.checkable.setChecked(mGpsEnabled);
  }

  /**
   * Unlike onCheck, this ignores the direct-switch flag and always opens the settings page.
   */
  @Override
  public void onClicked(CellToggleWidgetAccessor accessor, View view)
  {
    SystemSettingsControl.showSettingsPage(activity, this);
    onPostSwitched();
  }
}

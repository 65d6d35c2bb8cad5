/*
 * Drives a 4G toggle tile and status row by reaching a platform WiMAX service through reflection.
 * If the constructor cannot build a WiMaxManager, the manager stays null and a check falls back to
 * opening a settings page. Between activate and deactivate, a broadcast receiver listens for the
 * WiMAX-changed action, re-reads the state into mLastWiMaxState and requests a view update. Both
 * updateView overloads render only that cached value.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.views.CheckableRelativeLayout;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;
import com.fentevio.quicker.widgets.RowToggleWidgetAccessor;

import java.lang.reflect.Method;

public class FourGHandler extends WidgetHandler implements RowToggleWidgetAccessor.RowToggleWidgetAdapter,
    SystemSettingsControl.SettingsPageIntentProvider
{
  /**
   * Raw state codes compared against getWimaxState's result. DISABLING is 0 and DISABLED is 1, so
   * the numbers don't follow the off-to-on order, and the switches below match on exact labels,
   * not ranges.
   */
  private static final int RAW_WIMAX_STATE_UNKNOWN = -1;

  private static final int RAW_WIMAX_STATE_DISABLED = 1;

  private static final int RAW_WIMAX_STATE_DISABLING = 0;

  private static final int RAW_WIMAX_STATE_ENABLING = 2;

  private static final int RAW_WIMAX_STATE_ENABLED = 3;

  private static final String ACTION_WIMAX_CHANGED = "com.htc.net.wimax.WIMAX_ENABLED_CHANGED";

  private WiMaxManager mWiMaxManager;

  /**
   * Starts as DISABLED, so until the first broadcast arrives the row shows off and the cell is
   * enabled but unchecked.
   */
  private int mLastWiMaxState = RAW_WIMAX_STATE_DISABLED;

  public FourGHandler(Activity owner)
  {
    super(owner, WidgetsManager.TYPE_4G);

    // Any failure here leaves the manager null and is logged. This covers a null service, which
    // fails on getClass, and a missing method.
    try {
      mWiMaxManager = new WiMaxManager(owner);
    }
    catch (Exception e) {
      mWiMaxManager = null;
      Log.w("bwx.quicker", "no 4g", e);
    }
  }

  @Override
  public int getLabelId(WidgetAccessor accessor)
  {
    return R.string.w_4g;
  }

  @Override
  public void activate(Context context)
  {
    IntentFilter filter = new IntentFilter(ACTION_WIMAX_CHANGED);
    context.registerReceiver(mReceiver, filter);
  }

  @Override
  public void deactivate(Context context)
  {
    context.unregisterReceiver(mReceiver);
  }

  @Override
  public void initializeView(RowToggleWidgetAccessor accessor)
  {
    accessor.titleText.setText(R.string.w_4g);
  }

  @Override
  public void onClicked(CellToggleWidgetAccessor accessor, View view)
  {
    SystemSettingsControl.showSettingsPage(activity, this);
    onPostSwitched();
  }

  @Override
  public void updateView(RowToggleWidgetAccessor accessor)
  {
    int statusTextId;

    switch(mLastWiMaxState)
    {
      case RAW_WIMAX_STATE_DISABLED:
        statusTextId = R.string.off;
        break;
      case RAW_WIMAX_STATE_ENABLING:
        statusTextId = R.string.enabling;
        break;
      case RAW_WIMAX_STATE_ENABLED:
        statusTextId = R.string.on;
        break;
      case RAW_WIMAX_STATE_DISABLING:
        statusTextId = R.string.disabling;
        break;
      default:
        statusTextId = R.string.unknown;
    }

    accessor.statusText.setText(statusTextId);
  }

  @Override
  public void initializeView(CellToggleWidgetAccessor accessor)
  {
    accessor.image.setImageResource(R.drawable.ic_4g);
  }

  @Override
  public void onCheck(CellToggleWidgetAccessor accessor, View button,
      boolean newState)
  {
    // newState is not used. With a manager, the switch flips from the currently reported state
    // instead of setting the requested one.
    if (mWiMaxManager == null) {
      // manager is not available
      SystemSettingsControl.showSettingsPage(activity, this);
    }
    else {
      mWiMaxManager.toggleState();
    }

    onPostSwitched();
  }

  @Override
  public void updateView(CellToggleWidgetAccessor accessor)
  {
    boolean waitingAnimation = false, checked = false, enabled = false;

    // The transitional states start the waiting animation and leave the control disabled, with
    // checked showing the target. For example, ENABLING (2) gives checked=true, enabled=false and
    // the animation on.
    switch(mLastWiMaxState)
    {
      case RAW_WIMAX_STATE_DISABLED:
        enabled = true;
        break;
      case RAW_WIMAX_STATE_ENABLING:
        waitingAnimation = true;
        checked = true;
        break;
      case RAW_WIMAX_STATE_ENABLED:
        checked = true;
        enabled = true;
        break;
      case RAW_WIMAX_STATE_DISABLING:
        waitingAnimation = true;
        break;
      default:
        // unknown state: unchecked and disabled
    }

    CheckableRelativeLayout checkable = accessor.checkable;
    checkable.setChecked(checked);
    checkable.setEnabled(enabled);

    accessor.enableWaitingAnimation(waitingAnimation);
  }

  @Override
  public Intent getNextIntent(int index)
  {
    Intent intent = null;

    // Candidate pages in index order: 0 is the explicit WiMAX settings activity and 1 the general
    // wireless settings. Any other index yields null.
    switch(index)
    {
      case 0:
        intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.wimax.WimaxSettings");
        break;
      case 1:
        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        break;
    }

    return intent;
  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // The state is queried from the manager, not taken from the broadcast's extras. With no
      // manager it becomes UNKNOWN, which shows the unknown text and an unchecked, disabled cell.
      mLastWiMaxState = mWiMaxManager == null ? RAW_WIMAX_STATE_UNKNOWN : mWiMaxManager.getState();
      requestViewUpdate();
    }
  };

  /**
   * Reflective wrapper around the object returned for the "wimax" system service. Both Method
   * handles are looked up once in the constructor and reused on every call.
   */
  private static class WiMaxManager
  {
    private final static String CONTEXT_WIMAX_SERVICE = "wimax";

    private Object mService;

    private Method mGetState;
    private Method mSetState;

    public WiMaxManager(Context context) throws Exception
    {
      mService = context.getSystemService(CONTEXT_WIMAX_SERVICE);

      mGetState = mService.getClass().getMethod("getWimaxState");
      mSetState = mService.getClass().getMethod("setWimaxEnabled", boolean.class);
    }

    public int getState()
    {
      int state;

      try {
        // The result is unboxed from Integer. A reflection failure, a null result or a non-Integer
        // result lands in the catch and yields UNKNOWN (-1).
        state = (Integer) mGetState.invoke(mService);
      }
      catch (Exception e) {
        Log.e("bwx.quicker", "could not get wimax state", e);
        state = RAW_WIMAX_STATE_UNKNOWN;
      }

      return state;
    }

    public void toggleState()
    {
      try {
        int state = getState();
        // Passes true unless the state is exactly ENABLED. ENABLED (3) asks to disable, while
        // DISABLED, DISABLING, ENABLING and UNKNOWN all ask to enable.
        mSetState.invoke(mService, state != RAW_WIMAX_STATE_ENABLED);
      }
      catch (Exception e) {
        Log.e("bwx.quicker", "could not toggle wimax state", e);
      }
    }
  }

  public static boolean isSupported()
  {
    // Requires Froyo or later and an exact match of Build.MODEL against four fixed model strings.
    // Any other device reports unsupported.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && (
        Build.MODEL.equals("PC36100") || Build.MODEL.equals("PG06100") || Build.MODEL.equals("PG86100") || Build.MODEL.equals("HTC_X515E")
    );
  }
}

/*
 * Drives an NFC toggle cell that shows the adapter state but leaves switching to the system
 * settings. The constructor obtains a shared NfcAdapterExt wrapper, and activate reads the current
 * state through it and registers for adapter-state broadcasts. The receiver stores each new state
 * and requests a refresh, and updateView maps that integer onto the checked, enabled and animation
 * flags. Checking or clicking opens a settings page picked from getNextIntent.
 */
package com.fentevio.quicker.handlers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.views.CheckableRelativeLayout;
import com.fentevio.quicker.widgets.CellToggleWidgetAccessor;

import java.lang.reflect.Method;

@TargetApi(10)
public class NfcHandler extends WidgetHandler implements CellToggleWidgetAccessor.CellToggleWidgetAdapter,
    SystemSettingsControl.SettingsPageIntentProvider {

  /**
   * Action, extra and state codes for NFC adapter-state broadcasts. The integers are compared
   * directly against the broadcast extra and against the value returned by getAdapterState.
   */
  public static final String ACTION_ADAPTER_STATE_CHANGED = "android.nfc.action.ADAPTER_STATE_CHANGED";
  public static final String EXTRA_ADAPTER_STATE = "android.nfc.extra.ADAPTER_STATE";
  public static final int STATE_UNKNOWN = -1;
  public static final int STATE_OFF = 1;
  public static final int STATE_TURNING_ON = 2;
  public static final int STATE_ON = 3;
  public static final int STATE_TURNING_OFF = 4;

  /**
   * Null when the device has no NFC adapter.
   */
  private final NfcAdapterExt mAdapter;
  private int mState;

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra reads as STATE_UNKNOWN. A broadcast that repeats the current state skips
      // the view refresh.
      final int state = intent.getIntExtra(EXTRA_ADAPTER_STATE, STATE_UNKNOWN);
      if (state != mState) {
        mState = state;
        requestViewUpdate();
      }
    }

  };

  /**
   * Constructor of widget handler.
   */
  public NfcHandler(Activity activity) {
    super(activity, WidgetsManager.TYPE_NFC);
    mAdapter = NfcAdapterExt.getDefaultAdapter(activity);
  }

  @Override
  public void activate(Context context) {
    // Without an adapter the state starts as STATE_UNKNOWN, which shows the toggle unchecked and
    // disabled.
    mState = mAdapter == null ? STATE_UNKNOWN : mAdapter.getAdapterState();
    final IntentFilter intentFilter = new IntentFilter(ACTION_ADAPTER_STATE_CHANGED);
    context.registerReceiver(mReceiver, intentFilter);
  }

  @Override
  public void deactivate(Context context) {
    context.unregisterReceiver(mReceiver);
  }

  @Override
  public int getLabelId(WidgetAccessor accessor) {
    return R.string.w_nfc;
  }

  @Override
  public void initializeView(CellToggleWidgetAccessor accessor) {
    accessor.image.setImageResource(R.drawable.ic_nfc);
  }

  @Override
  public void updateView(CellToggleWidgetAccessor accessor) {
    boolean animate = false;
    boolean checked = false;
    boolean enabled = false;
    // Only the stable OFF and ON states leave the toggle enabled. The transitional states disable
    // it and animate, and TURNING_ON is shown checked. Any value not listed, including
    // STATE_UNKNOWN, leaves all three flags false.
    switch (mState) {
    case STATE_OFF:
      enabled = true;
      break;
    case STATE_ON:
      checked = true;
      enabled = true;
      break;
    case STATE_TURNING_ON:
      checked = true;
      animate = true;
      break;
    case STATE_TURNING_OFF:
      animate = true;
      break;
    case STATE_UNKNOWN:
      break;
    }
    final CheckableRelativeLayout checkable = accessor.checkable;
    checkable.setChecked(checked);
    checkable.setEnabled(enabled);
    accessor.enableWaitingAnimation(animate);
  }

  @Override
  public void onCheck(CellToggleWidgetAccessor accessor, View view, boolean checked) {
    openStockSettings();
  }

  @Override
  public void onClicked(CellToggleWidgetAccessor accessor, View view) {
    openStockSettings();
  }

  /**
   * Shared by onCheck and onClicked, so the checked argument has no effect.
   */
  private void openStockSettings() {
    SystemSettingsControl.showSettingsPage(activity, this);
    onPostSwitched();
  }

  @Override
  public Intent getNextIntent(int index) {
    // Index 0 gives the WirelessSettingsActivity intent built by SystemSettingsControl, 1 gives
    // the generic wireless settings action, and any other index gives null.
    Intent intent = null;
    switch (index) {
    case 0:
      intent = SystemSettingsControl.createSettingsIntent("WirelessSettingsActivity");
      break;
    case 1:
      intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
      break;
    }
    return intent;
  }

  /**
   * Lazily created, process-wide wrapper around the platform NfcAdapter that reads the adapter
   * state by reflection.
   */
  public static class NfcAdapterExt {

    private static NfcAdapterExt INSTANCE;

    private final NfcAdapter adapter;

    /**
     * Synchronized so that concurrent first calls create a single instance. When the platform
     * returns no adapter, nothing is cached and the next call asks again.
     */
    public static synchronized NfcAdapterExt getDefaultAdapter(Context context) {
      if (INSTANCE == null) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null) {
          return null;
        }
        INSTANCE = new NfcAdapterExt(adapter);
      }
      return INSTANCE;
    }

    private NfcAdapterExt(NfcAdapter adapter) {
      this.adapter = adapter;
    }

    public int getAdapterState() {
      int res;
      try {
        // Looks up getAdapterState at runtime. Any failure in the lookup, the invocation or the
        // cast is logged and reported as STATE_UNKNOWN.
        final Method getAdapterState = NfcAdapter.class.getMethod("getAdapterState");
        res = (Integer) getAdapterState.invoke(adapter);
      } catch (Exception e) {
        Log.e(this.getClass().getSimpleName(), "", e);
        res = STATE_UNKNOWN;
      }
      return res;
    }

  }
}

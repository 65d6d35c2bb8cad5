/*
 * Shows a screen-lock button whose image is greyed out when no screen lock is set, and opens lock
 * settings when tapped. The lock state is read only in activate, so it reflects the moment of
 * activation.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fentevio.bequick.R;
import com.fentevio.quicker.controls.SystemSettingsControl;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;

/**
 * Lock pattern widget handler.
 */
public class LockPatternHandler extends WidgetHandler implements
    CellButtonWidgetAccessor.CellButtonWidgetAdapter,
    SystemSettingsControl.SettingsPageIntentProvider
{
  private boolean mEnabled;

  public LockPatternHandler(Activity owner)
  {
    super(owner, WidgetsManager.TYPE_LOCKPATTERN);
  }

  @Override
  public int getLabelId(WidgetAccessor accessor)
  {
    return R.string.w_lock;
  }

  @Override
  public void activate(Context context)
  {
    mEnabled = SystemSettingsControl.getScreenLockEnabled(activity);
  }

  @Override
  public void deactivate(Context context)
  { }

  @Override
  public void initializeView(CellButtonWidgetAccessor accessor)
  {
    accessor.image.setImageResource(R.drawable.ic_lock_pattern);
  }

  @Override
  public void onClick(CellButtonWidgetAccessor accessor, View button)
  {
    SystemSettingsControl.showSettingsPage(activity, this);

    // onPostSwitched runs only when the tap came from the container itself, not from any other
    // view handed in.
    if (accessor.container == button) {
      onPostSwitched();
    }
  }

  @Override
  public void updateView(CellButtonWidgetAccessor accessor)
  {
    // Applies the flag cached in activate to the image's enabled look.
    WidgetAccessor.setImageEnabled(mEnabled, accessor.image);
  }

  @Override
  public Intent getNextIntent(int index)
  {
    Intent intent = null;

    // Candidates in index order: 0 is the lock type chooser activity and 1 the security settings
    // page. Other indices yield null.
    switch(index)
    {
      case 0:
        intent = new Intent();
        intent.setClassName("com.android.settings",
            "com.android.settings.ChooseLockGeneric");
        break;
      case 1:
        intent = new Intent();
        intent.setClassName("com.android.settings",
            "com.android.settings.SecuritySettings");
        break;
    }

    return intent;
  }
}

/*
 * Cycles through a fixed set of how-to tips, each a title and description pair. The position is
 * loaded from app storage on activate, then advanced and saved on each row click. It is rendered
 * with a counter built from index + 1 and the tip count. The cell button opens a dialog holding a
 * row accessor bound to this same handler, so requestViewUpdate refreshes the dialog too.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.ui.SwitchesActivity;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;
import com.fentevio.quicker.widgets.RowHowToWidgetAccessor;

public class HowToHandler extends WidgetHandler implements RowHowToWidgetAccessor.RowHowToWidgetAdapter,
    CellButtonWidgetAccessor.CellButtonWidgetAdapter
{
  /**
   * TITLES and DESCRS are parallel and must stay the same length, since index is bounded by
   * TITLES.length alone.
   */
  private static final int[] TITLES = {
    R.string.w_howto_title0, R.string.w_howto_title1, R.string.w_howto_title2,
    R.string.w_howto_title3, R.string.w_howto_title4, R.string.w_howto_title5,
    R.string.w_howto_title6
  };

  private static final int[] DESCRS = {
    R.string.w_howto_descr0, R.string.w_howto_descr1, R.string.w_howto_descr2,
    R.string.w_howto_descr3, R.string.w_howto_descr4, R.string.w_howto_descr5,
    R.string.w_howto_descr6
  };

  private static final int DIALOG_ID = 16;

  private int index;

  public HowToHandler(Activity owner)
  {
    super(owner, WidgetsManager.TYPE_HOWTO);
  }

  @Override
  public int getLabelId(WidgetAccessor accessor)
  {
    return R.string.w_howto;
  }

  @Override
  public void activate(Context context)
  {
    // The stored value is used as-is, so it must lie between 0 and 6 for the array lookups in
    // updateView.
    index = app.getInt(Constants.PROP_HOWTO_INDEX, 0);
  }

  @Override
  public void deactivate(Context context)
  { }

  @Override
  public void initializeView(RowHowToWidgetAccessor accessor)
  {
    accessor.container.getBackground().setLevel(6);
  }

  @Override
  public void updateView(RowHowToWidgetAccessor accessor)
  {
    accessor.titleText.setText(TITLES[index]);
    accessor.descrText.setText(DESCRS[index]);
    // Shows a one-based position, so index 2 gives 3 out of 7.
    accessor.counterText.setText(activity.getString(R.string.w_howto_count, index + 1, TITLES.length));
  }

  @Override
  public void onClicked(RowHowToWidgetAccessor accessor, View view)
  {
    // Wraps around: from the last tip, index 6, the increment reaches 7 == TITLES.length and
    // resets to 0. The new position is saved before the redraw.
    if (++index == TITLES.length) {
      index = 0;
    }

    app.putInt(Constants.PROP_HOWTO_INDEX, index);
    requestViewUpdate();
  }

  @Override
  public void initializeView(CellButtonWidgetAccessor accessor)
  {
    accessor.image.setImageResource(R.drawable.ic_howto);
  }

  @Override
  public void onClick(CellButtonWidgetAccessor accessor, View button)
  {
    activity.showDialog(DIALOG_ID);
  }

  @Override
  public void updateView(CellButtonWidgetAccessor accessor)
  {
    // nothing to update
  }

  @Override
  public Dialog onCreateDialog(int id)
  {
    Dialog dlg = new Dialog(activity, R.style.GrayTheme_Dialog);
    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dlg.setCanceledOnTouchOutside(true);
    dlg.setContentView(R.layout.activity_w_howto);
    // The cast requires the owner to be a SwitchesActivity. When the display is rotated, the
    // dialog width is set from the max_dialog_width dimension.
    SwitchesActivity switchesActivity = (SwitchesActivity) activity;

    if (switchesActivity.isDisplayRotated()) {
      WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
      params.width = (int) activity.getResources().getDimension(R.dimen.max_dialog_width);
      dlg.getWindow().setAttributes(params);
    }

    // The id argument is not examined. Each call builds a fresh row accessor over a new how-to
    // widget and registers it with addAccessor, so the following requestViewUpdate fills in the
    // current tip.
    Widget widget = new Widget(WidgetsManager.TYPE_HOWTO);

    RowHowToWidgetAccessor acc = new RowHowToWidgetAccessor(widget);
    acc.setWidgetHandler(this);
    acc.initWithDialog(dlg);
    addAccessor(acc);

    requestViewUpdate();

    return dlg;
  }
}

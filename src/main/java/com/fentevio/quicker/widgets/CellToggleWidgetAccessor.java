/*
 * Binds the toggle cell layout to a widget: it fills a checkable container, an icon, a shortcut
 * icon and a label from either a View or a Dialog root, then runs a shared setup. Automatic
 * toggling is turned off, so a click on the checkable only reports the requested state to the
 * CellToggleWidgetAdapter, and the adapter decides the real state when it updates the view. The
 * label is shown with a themed background only when the adapter has not set appearAsCheckbox and
 * labels are enabled. Each update also enables the label only while the toggle is checked.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.CheckableRelativeLayout;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_cell_toggle)
public class CellToggleWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * onCheck receives the state the user asked for, the opposite of the current one, while
     * onClicked covers any other clicked view such as the shortcut.
     */
    public interface CellToggleWidgetAdapter {
        void initializeView(CellToggleWidgetAccessor viewHandler);
        void updateView(CellToggleWidgetAccessor viewHandler);
        void onCheck(CellToggleWidgetAccessor viewHandler, View v, boolean isChecked);
        void onClicked(CellToggleWidgetAccessor viewHandler, View v);
    }

    /**
     * Read in setup right after the adapter's initializeView, so an adapter must set it there for
     * it to suppress the label.
     */
    public boolean appearAsCheckbox;
    public CheckableRelativeLayout checkable;
    public ImageView image;
    public ImageView shortcut;
    public TextView text;

    public CellToggleWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        checkable = (CheckableRelativeLayout) root.findViewById(R.id.toggle1);
        image = (ImageView) root.findViewById(R.id.icon1);
        // Unlike the button cell, the shortcut is always looked up, so it is non-null even when
        // quick shortcuts are off.
        shortcut = (ImageView) root.findViewById(R.id.icon2);
        text = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        checkable = (CheckableRelativeLayout) root.findViewById(R.id.toggle1);
        image = (ImageView) root.findViewById(R.id.icon1);
        shortcut = (ImageView) root.findViewById(R.id.icon2);
        text = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    /**
     * The order matters: the adapter is notified before the label check so that appearAsCheckbox
     * can be set first, and the label is set up only after that.
     */
    private void initializeViews(WidgetHandler l) {
        // initialize shortcut
        if (Quicker.QPREF_USE_QUICK_SHORTCUTS) {
            shortcut.setVisibility(View.VISIBLE);
            shortcut.setOnClickListener(this);
        }

        // initialize toggle
        checkable.setToggleAutomatically(false);

        // set listeners
        checkable.setOnClickListener(this);

        // alert implementation
        if (l instanceof CellToggleWidgetAdapter)
            ((CellToggleWidgetAdapter) l).initializeView(this);

        // With labels on and no checkbox look, the label's parent gets the themed widget
        // background and a focus listener.
        if (!appearAsCheckbox && Quicker.QPREF_SHOW_LABELS) {
            // Reads the widgetBackground attribute from the handler activity's theme; the
            // TypedArray is recycled right after the drawable is taken, as the platform requires.
            TypedArray a = l.activity.getTheme().obtainStyledAttributes(new int[]{R.attr.widgetBackground});
            Drawable backgroundDrawable = a.getDrawable(0);
            a.recycle();

            // initialize text
            text.setVisibility(View.VISIBLE);
            // The label is set only for ids above 0; otherwise it stays at its layout text.
            int labelId = l.getLabelId(this);
            if (labelId > 0)
                text.setText(labelId);

            // The background and focus listener go on the label's parent, so focus on that parent
            // is what selects the label.
            View v = (View) text.getParent();
            v.setBackgroundDrawable(backgroundDrawable);
            v.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (widgetHandler instanceof CellToggleWidgetAdapter) {
            CellToggleWidgetAdapter adapter = (CellToggleWidgetAdapter) widgetHandler;
            // Automatic toggling is off, so the checkable is not yet flipped; for a checked toggle
            // the adapter receives false and must set the new state itself.
            if (v == checkable)
                adapter.onCheck(this, v, !checkable.isChecked());
            else
                adapter.onClicked(this, v);
        }
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        if (handler instanceof CellToggleWidgetAdapter)
            ((CellToggleWidgetAdapter) handler).updateView(this);

        // Runs after the adapter's update so the label follows the state the adapter just set:
        // checked gives an enabled label, unchecked a disabled one.
        text.setEnabled(checkable.isChecked());
    }

    public void enableWaitingAnimation(boolean enabled) {
        enableWaitingAnimation(enabled, image);
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_CELL_TOGGLE;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (text.getVisibility() == View.VISIBLE)
            text.setSelected(hasFocus);
    }
}

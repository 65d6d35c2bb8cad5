/*
 * Binds the button cell layout to a widget: it fills the container, icon, label and optional
 * shortcut fields from either a View or a Dialog root, then runs one shared setup. Two static
 * Quicker flags gate the optional parts: QPREF_USE_QUICK_SHORTCUTS decides whether the shortcut
 * icon is looked up, shown and made clickable, and QPREF_SHOW_LABELS decides whether the label is
 * shown and filled on each update. Clicks on the container or the shortcut are forwarded through
 * one onClick, and focus changes on the container mark the label as selected.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_cell_button)
public class CellButtonWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Adapter callbacks; onClick receives the clicked view, so the adapter can tell the container
     * apart from the shortcut icon.
     */
    public interface CellButtonWidgetAdapter {
        void initializeView(CellButtonWidgetAccessor viewHandler);
        void updateView(CellButtonWidgetAccessor viewHandler);
        void onClick(CellButtonWidgetAccessor viewHandler, View v);
    }

    public RelativeLayout container;
    public ImageView image;
    public ImageView shortcut;
    public TextView text;

    public CellButtonWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        container = (RelativeLayout) root.findViewById(R.id.item_container);
        text = (TextView) root.findViewById(R.id.text1);
        image = (ImageView) root.findViewById(R.id.icon1);

        // The shortcut field is left null when the flag is off, so any code that touches it must
        // check the same flag first.
        if (Quicker.QPREF_USE_QUICK_SHORTCUTS)
            shortcut = (ImageView) root.findViewById(R.id.icon2);

        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        container = (RelativeLayout) root.findViewById(R.id.item_container);
        text = (TextView) root.findViewById(R.id.text1);
        image = (ImageView) root.findViewById(R.id.icon1);

        if (Quicker.QPREF_USE_QUICK_SHORTCUTS)
            shortcut = (ImageView) root.findViewById(R.id.icon2);

        initializeViews(l);
    }

    /**
     * Shared setup for both roots. Labels and shortcuts are only ever made visible here and never
     * hidden, so the layout's default visibility holds whenever a flag is off.
     */
    private void initializeViews(WidgetHandler l) {
        // initialize shortcut
        if (Quicker.QPREF_USE_QUICK_SHORTCUTS) {
            shortcut.setVisibility(View.VISIBLE);
            // Both the shortcut and the container use this object as their click listener, so the
            // adapter's onClick must check which view it was given.
            shortcut.setOnClickListener(this);
        }
        // initialize text
        if (Quicker.QPREF_SHOW_LABELS)
            text.setVisibility(View.VISIBLE);
        // set listeners
        container.setOnFocusChangeListener(this);
        // The adapter is notified after the listeners are attached, so any listener it sets on
        // these views replaces the default one.
        container.setOnClickListener(this);
        // finally notify impl
        if (l instanceof CellButtonWidgetAdapter)
            ((CellButtonWidgetAdapter) l).initializeView(this);
    }

    @Override
    public void onClick(View v) {
        if (widgetHandler instanceof CellButtonWidgetAdapter) {
            ((CellButtonWidgetAdapter) widgetHandler).onClick(this, v);
        }
    }

    /**
     * The label resource comes from the handler; a returned id of 0 or below leaves the current
     * text unchanged, and the adapter's own updateView then runs after the label is set.
     */
    @Override
    protected void updateView(WidgetHandler handler) {
        if (Quicker.QPREF_SHOW_LABELS) {
            int labelId = handler.getLabelId(this);
            if (labelId > 0)
                text.setText(labelId);
        }

        if (handler instanceof CellButtonWidgetAdapter)
            ((CellButtonWidgetAdapter) handler).updateView(this);
    }

    /**
     * Applies the base class waiting animation to the icon image.
     */
    public void enableWaitingAnimation(boolean enabled) {
        enableWaitingAnimation(enabled, image);
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_CELL_BUTTON;
    }

    /**
     * The label is marked selected only while it is visible; when labels are off, focus leaves its
     * state untouched.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (text.getVisibility() == View.VISIBLE)
            text.setSelected(hasFocus);
    }
}

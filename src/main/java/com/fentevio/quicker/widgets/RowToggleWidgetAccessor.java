/*
 * Binds a row-style toggle widget's views, taken either from an inflated list view or from a
 * dialog, then lets the widget's handler set up, refresh and react to clicks on the row. Both view
 * sources lead into one private setup step. The handler hooks run only when the handler implements
 * RowToggleWidgetAdapter; otherwise the row keeps just the inherited cell-toggle behaviour.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_row_toggle)
public class RowToggleWidgetAccessor extends CellToggleWidgetAccessor implements
        View.OnClickListener {

    /**
     * Optional extension a handler can implement to receive this accessor after setup and after
     * each inherited refresh.
     */
    public interface RowToggleWidgetAdapter extends CellToggleWidgetAdapter {
        public void initializeView(RowToggleWidgetAccessor toggleRow);

        public void updateView(RowToggleWidgetAccessor toggleRow);
    }

    public LinearLayout button;

    public TextView statusText, titleText, toggleLable;

    public RowToggleWidgetAccessor(Widget wd) {
        super(wd);
        // Set after the superclass constructor runs, so this value stands whatever that
        // constructor assigned.
        appearAsCheckbox = true;
    }

    @Override
    protected void initializeViews(View convertView, WidgetHandler adapter) {
        super.initializeViews(convertView, adapter);
        button = (LinearLayout) convertView.findViewById(R.id.view2);
        statusText = (TextView) convertView.findViewById(R.id.text1);
        titleText = (TextView) convertView.findViewById(R.id.text2);
        toggleLable = (TextView) convertView.findViewById(R.id.text3);
        // Runs only after the four fields are bound, because the shared setup dereferences button
        // and toggleLable.
        initializeViews(adapter);
    }

    
    @Override
    protected void initializeViews(Dialog dialog, WidgetHandler adapter) {
        super.initializeViews(dialog, adapter);
        button = (LinearLayout) dialog.findViewById(R.id.view2);
        statusText = (TextView) dialog.findViewById(R.id.text1);
        titleText = (TextView) dialog.findViewById(R.id.text2);
        toggleLable = (TextView) dialog.findViewById(R.id.text3);
        initializeViews(adapter);
    }
    
    private void initializeViews(WidgetHandler adapter){
        // The inherited shortcut view is hidden, and the row takes its clicks through button
        // instead.
        shortcut.setVisibility(View.GONE);
        button.setOnClickListener(this);
        
        if(Quicker.QPREF_SHOW_LABELS){
            toggleLable.setVisibility(View.GONE);
        }

        if (adapter instanceof RowToggleWidgetAdapter) {
            final RowToggleWidgetAdapter tra = (RowToggleWidgetAdapter) adapter;
            tra.initializeView(this);
        }
        
    }

    @Override
    protected void updateView(WidgetHandler adapter) {
        // The superclass refresh runs first, so the adapter's updateView can override anything it
        // set.
        super.updateView(adapter);
        if (adapter instanceof RowToggleWidgetAdapter) {
            final RowToggleWidgetAdapter tra = (RowToggleWidgetAdapter) adapter;
            tra.updateView(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            // If the handler lacks the row interface, a click on button is ignored rather than
            // passed to super.
            if (widgetHandler instanceof RowToggleWidgetAdapter) {
                RowToggleWidgetAdapter tra = (RowToggleWidgetAdapter) widgetHandler;
                tra.onClicked(this, v);
            }
        } else
            super.onClick(v);
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_ROW_TOGGLE;
    }
}

/*
 * Binds the clock cell layout to a widget: it fills the container and three text fields from
 * either a View or a Dialog root, then runs a shared setup. That setup gives the first two texts
 * one shared typeface, makes this object the container's click listener and finally calls
 * initializeView on a handler that implements CellClockWidgetAdapter. Updates and clicks are
 * forwarded to that adapter, and a handler without the interface gets nothing.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_cell_clock)
public class CellClockWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener {

    /**
     * Callbacks a handler implements to fill the three text views and react to clicks on the cell.
     */
    public interface CellClockWidgetAdapter {
        void initializeView(CellClockWidgetAccessor viewHandler);
        void updateView(CellClockWidgetAccessor viewHandler);
        void onClick(CellClockWidgetAccessor viewHandler, View v);
    }

    public View container;
    public TextView text1;
    public TextView text2;
    public TextView text3;

    public CellClockWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        text1 = (TextView) root.findViewById(R.id.text1);
        text2 = (TextView) root.findViewById(R.id.text2);
        text3 = (TextView) root.findViewById(R.id.text3);

        initializeViews(widgetHandler);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        text1 = (TextView) root.findViewById(R.id.text1);
        text2 = (TextView) root.findViewById(R.id.text2);
        text3 = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    /**
     * Protected rather than private, so a subclass can replace the shared setup that both root
     * overloads end with.
     */
    protected void initializeViews(WidgetHandler l) {
        // One typeface object is loaded and then applied to text1 and text2; text3 keeps whatever
        // typeface its layout gives it.
        Typeface t = ResourceUtils.getClockiaTypeface(text1.getContext());
        text1.setTypeface(t);
        text2.setTypeface(t);

        // set listeners
        container.setOnClickListener(this);

        // finally notify impl
        if (l instanceof CellClockWidgetAdapter)
            ((CellClockWidgetAdapter) l).initializeView(this);
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        if (handler instanceof CellClockWidgetAdapter)
            ((CellClockWidgetAdapter) handler).updateView(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed through the inherited widgetHandler field, checked against the adapter
        // interface each time.
        if (widgetHandler instanceof CellClockWidgetAdapter) {
            ((CellClockWidgetAdapter) widgetHandler).onClick(this, v);
        }
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_CELL_CLOCK;
    }
}

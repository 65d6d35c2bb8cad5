/*
 * Binds the indicator cell layout to a widget: it fills the container, one image and three text
 * fields from either a View or a Dialog root, then runs a shared setup. The setup only makes this
 * object the container's click listener and then calls initializeView on a handler that implements
 * CellIndicatorWidgetAdapter. All content is filled by that adapter through updateView, and clicks
 * are forwarded to it; no view content is set here.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_cell_indicator)
public class CellIndicatorWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener {

    /**
     * Callbacks through which the handler alone decides the image and the three texts shown by
     * this cell.
     */
    public interface CellIndicatorWidgetAdapter {
        void initializeView(CellIndicatorWidgetAccessor viewHandler);
        void updateView(CellIndicatorWidgetAccessor viewHandler);
        void onClick(CellIndicatorWidgetAccessor viewHandler, View v);
    }

    /**
     * Public so the adapter can write to them directly; they are assigned only by the two
     * initializeViews overloads and stay null until one of them runs.
     */
    public View container;
    public ImageView image;
    public TextView text1;
    public TextView text2;
    public TextView text3;

    public CellIndicatorWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        image = (ImageView) root.findViewById(R.id.image);
        text1 = (TextView) root.findViewById(R.id.text1);
        text2 = (TextView) root.findViewById(R.id.text2);
        text3 = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        image = (ImageView) root.findViewById(R.id.image);
        text1 = (TextView) root.findViewById(R.id.text1);
        text2 = (TextView) root.findViewById(R.id.text2);
        text3 = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    /**
     * The listener is set before the adapter's initializeView, so the adapter can replace it if
     * needed.
     */
    private void initializeViews(WidgetHandler l) {
        // set listeners
        container.setOnClickListener(this);

        // finally notify impl
        if (l instanceof CellIndicatorWidgetAdapter)
            ((CellIndicatorWidgetAdapter) l).initializeView(this);
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        // Does nothing for a handler that does not implement the adapter interface, so the views
        // keep their layout defaults.
        if (handler instanceof CellIndicatorWidgetAdapter)
            ((CellIndicatorWidgetAdapter) handler).updateView(this);
    }

    @Override
    public void onClick(View v) {
        // Every click on the container is forwarded along with the clicked view.
        if (widgetHandler instanceof CellIndicatorWidgetAdapter) {
            ((CellIndicatorWidgetAdapter) widgetHandler).onClick(this, v);
        }
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_CELL_INDICATOR;
    }
}

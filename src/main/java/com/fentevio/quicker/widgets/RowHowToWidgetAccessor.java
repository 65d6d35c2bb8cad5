/*
 * Binds the how-to row layout to a widget: it fills a container and three text fields from either
 * a View or a Dialog root, then runs a shared setup. That setup makes this object the container's
 * click listener and then calls initializeView on a handler that implements RowHowToWidgetAdapter.
 * Updates are forwarded to that adapter, and clicks are passed on only when they come from the
 * container.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_row_howto)
public class RowHowToWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener {

    /**
     * Callbacks a handler implements to fill the counter, title and description texts and to react
     * to row clicks.
     */
    public interface RowHowToWidgetAdapter {
        void initializeView(RowHowToWidgetAccessor viewHandler);
        void updateView(RowHowToWidgetAccessor viewHandler);
        void onClicked(RowHowToWidgetAccessor viewHandler, View v);
    }

    public View container;
    /**
     * Mapped in order to text1, text2 and text3 of the layout.
     */
    public TextView counterText;
    public TextView titleText;
    public TextView descrText;

    public RowHowToWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        counterText = (TextView) root.findViewById(R.id.text1);
        titleText = (TextView) root.findViewById(R.id.text2);
        descrText = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        counterText = (TextView) root.findViewById(R.id.text1);
        titleText = (TextView) root.findViewById(R.id.text2);
        descrText = (TextView) root.findViewById(R.id.text3);

        initializeViews(l);
    }

    /**
     * The listener is set before the adapter is notified, so the adapter can replace it.
     */
    private void initializeViews(WidgetHandler l) {
        // set listeners
        container.setOnClickListener(this);
        // finally notify impl
        if (l instanceof RowHowToWidgetAdapter)
            ((RowHowToWidgetAdapter) l).initializeView(this);
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        if (handler instanceof RowHowToWidgetAdapter) {
            ((RowHowToWidgetAdapter) handler).updateView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only container clicks are passed on; a click from any other view that uses this listener
        // is dropped.
        if (v == container && widgetHandler instanceof RowHowToWidgetAdapter) {
            ((RowHowToWidgetAdapter) widgetHandler).onClicked(this, v);
        }
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_ROW_HOWTO;
    }
}

/*
 * Binds the battery cell layout to a widget: it fills the container, image and text fields from
 * either a View or a Dialog root, then runs one shared setup. That setup sets the text typeface,
 * registers this object as the container's click listener and, last of all, calls the handler's
 * initializeView if the handler implements CellBatteryWidgetAdapter. Later updates and clicks are
 * forwarded to the adapter the same way, and a handler without that interface gets no callbacks.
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
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_cell_battery)
public class CellBatteryWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener {

    /**
     * Callbacks a handler implements to fill and react to this cell; each one receives this
     * accessor so it can reach the public view fields directly.
     */
    public interface CellBatteryWidgetAdapter {
        void initializeView(CellBatteryWidgetAccessor viewHandler);
        void updateView(CellBatteryWidgetAccessor viewHandler);
        void onClick(CellBatteryWidgetAccessor viewHandler, View v);
    }

    public View container;
    public ImageView image;
    public TextView text1;

    public CellBatteryWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        image = (ImageView) root.findViewById(R.id.image);
        text1 = (TextView) root.findViewById(R.id.text1);

        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        container = root.findViewById(R.id.item_container);
        image = (ImageView) root.findViewById(R.id.image);
        text1 = (TextView) root.findViewById(R.id.text1);

        initializeViews(l);
    }

    /**
     * Runs only after the public fields are assigned, so the typeface call and the adapter never
     * see unset views; the adapter comes last and can override the typeface set here.
     */
    private void initializeViews(WidgetHandler l) {
        text1.setTypeface(ResourceUtils.getClockiaTypeface(text1.getContext()));

        // set listeners
        container.setOnClickListener(this);

        // finally notify impl
        if (l instanceof CellBatteryWidgetAdapter)
            ((CellBatteryWidgetAdapter) l).initializeView(this);
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        if (handler instanceof CellBatteryWidgetAdapter)
            ((CellBatteryWidgetAdapter) handler).updateView(this);
    }

    @Override
    public void onClick(View v) {
        // Reads the inherited widgetHandler field rather than a parameter, so the click goes to
        // whichever handler is held when the click happens.
        if (widgetHandler instanceof CellBatteryWidgetAdapter) {
            ((CellBatteryWidgetAdapter) widgetHandler).onClick(this, v);
        }
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_CELL_BATTERY;
    }
}

/*
 * Base for widget configuration screens. A subclass names its layout with @LayoutId, and onCreate
 * shows it and wires the optional buttons. createWidgetAndFinish reads the widget type and
 * take-row flag from the launching intent and has the subclass build the widget. It then stores
 * the widget on this thread and returns its id as RESULT_OK.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.db.QuickerDbm;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.utils.ResourceUtils;
import com.fentevio.quicker.views.LayoutId;

public abstract class AbstractWidgetActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.GrayTheme_WithActionBar);

        // the layout is declared by the subclass through its @LayoutId annotation
        LayoutId layoutId = getClass().getAnnotation(LayoutId.class);
        // The subclass must carry @LayoutId, otherwise layoutId is null and this line throws
        // NullPointerException.
        setContentView(layoutId.id());
        ResourceUtils.updateActionBarTitle(this);

        View button = findViewById(R.id.button1);
        // Each button is optional in the subclass layout, so a missing one is skipped.
        if (button != null) button.setOnClickListener(this);

        button = findViewById(R.id.button2);
        if (button != null) button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // button2 finishes without setting a result, so the caller sees RESULT_CANCELED.
        if (v.getId() == R.id.button1) createWidgetAndFinish();
        else if (v.getId() == R.id.button2) finish();
    }

    protected void createWidgetAndFinish() {
        Intent intent = getIntent();
        // This is -1 when the extra is absent.
        int widgetType = intent.getIntExtra(Constants.EXTRA_WIDGETTYPE, -1);
        boolean takeRow = intent.getBooleanExtra(WidgetPickerActivity.EXTRA_TAKEROW, false);

        Widget widget = createWidget(widgetType, takeRow, intent);

        final Quicker quicker = (Quicker) getApplication();
        final QuickerDbm dbm = quicker.getDbm();
        // The widget is stored before its id is read into the result intent.
        dbm.storeSingleObject(widget);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.EXTRA_OBJECT_ID, widget.id);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    protected abstract Widget createWidget(int widgetType, boolean takeRow, Intent intent);

    /**
     * The view must exist and be a TextView, or this throws.
     */
    protected void setText(int resId, int textId) {
        TextView text = (TextView) findViewById(resId);
        text.setText(textId);
    }

    protected void setVisible(int resId, boolean visible) {
        View v = findViewById(resId);
        // GONE, not INVISIBLE, so a hidden view takes no space in the layout.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Binds the slider row layout to a widget: it fills a SeekBar, three image buttons and their
 * container from either a View or a Dialog root, then forwards button clicks and slider changes to
 * a RowSliderWidgetAdapter. While the user drags, value notifications are debounced through a
 * lazily created Handler that reruns this object after 200 ms of quiet; releasing the slider
 * cancels any pending run and notifies at once. setSliderVisible shows or hides the slider,
 * animating once only when useAnimation is set and then clearing that flag.
 */
package com.fentevio.quicker.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

@LayoutId(id = R.layout.widget_row_slider)
public class RowSliderWidgetAccessor extends WidgetAccessor
        implements View.OnClickListener, Runnable, SeekBar.OnSeekBarChangeListener {

    /**
     * onSliderValueChanged receives the slider's progress at the moment of notifying, and
     * onSliderClicked fires only when a drag ends, right after that final value notification.
     */
    public interface RowSliderWidgetAdapter {
        void initializeView(RowSliderWidgetAccessor viewHandler);
        void updateView(RowSliderWidgetAccessor viewHandler);
        void onSliderClicked(RowSliderWidgetAccessor viewHandler, View v);
        void onSliderValueChanged(RowSliderWidgetAccessor viewHandler, int value, View v);
        void onClicked(RowSliderWidgetAccessor viewHandler, View v);
    }

    public SeekBar slider;
    public ImageButton button1;
    public ImageButton button2;
    public ImageButton button3;
    public LinearLayout buttonContainer;

    public RowSliderWidgetAccessor(Widget w) {
        super(w);
    }

    @Override
    protected void initializeViews(View root, WidgetHandler l) {
        slider = (SeekBar) root.findViewById(R.id.slider1);
        button1 = (ImageButton) root.findViewById(R.id.button1);
        button2 = (ImageButton) root.findViewById(R.id.button2);
        button3 = (ImageButton) root.findViewById(R.id.button3);
        buttonContainer = (LinearLayout) root.findViewById(R.id.view1);
        initializeViews(l);
    }

    @Override
    protected void initializeViews(Dialog root, WidgetHandler l) {
        slider = (SeekBar) root.findViewById(R.id.slider1);
        button1 = (ImageButton) root.findViewById(R.id.button1);
        button2 = (ImageButton) root.findViewById(R.id.button2);
        button3 = (ImageButton) root.findViewById(R.id.button3);
        buttonContainer = (LinearLayout) root.findViewById(R.id.view1);
        initializeViews(l);
    }

    /**
     * The adapter is initialized before the listeners are attached, so any progress it sets during
     * setup is not reported back as a value change.
     */
    private void initializeViews(WidgetHandler l) {
        if (l instanceof RowSliderWidgetAdapter) {
            ((RowSliderWidgetAdapter) l).initializeView(this);
        }

        // All three buttons share this listener, so the adapter's onClicked must check which view
        // it was given.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        slider.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void updateView(WidgetHandler handler) {
        if (handler instanceof RowSliderWidgetAdapter) {
            ((RowSliderWidgetAdapter) handler).updateView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Slider releases are not reported here; they go through onSliderClicked instead.
        if (widgetHandler instanceof RowSliderWidgetAdapter) {
            ((RowSliderWidgetAdapter) widgetHandler).onClicked(this, v);
        }
    }

    /**
     * Created on the first user drag, on the thread that delivers SeekBar events, and reused
     * afterwards; null until then.
     */
    private Handler mHandler;

    @Override
    public void run() {
        notifyOnValueChanged();
    }

    /**
     * Changes made by code, with fromUser false, never schedule a notification.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // debounce value notifications while the user drags
            Handler h = mHandler;
            if (h == null) {
                h = new Handler();
                mHandler = h;
            }

            // Each user change cancels the pending run and posts a new one 200 ms later; for moves
            // at 0, 50 and 100 ms, only one notification fires, at about 300 ms.
            h.removeCallbacks(this);
            h.postDelayed(this, 200);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The handler is null if the slider was touched without any user progress change, so it is
        // checked first.
        if (mHandler != null)
            mHandler.removeCallbacks(this);
        notifyOnValueChanged();

        // The release is reported after the value, so the adapter sees the final progress before
        // onSliderClicked.
        if (widgetHandler instanceof RowSliderWidgetAdapter) {
            ((RowSliderWidgetAdapter) widgetHandler).
                    onSliderClicked(this, slider);
        }
    }

    /**
     * Reads the progress at call time rather than the value passed to onProgressChanged, so a
     * debounced run reports where the slider is now.
     */
    protected void notifyOnValueChanged() {
        if (widgetHandler instanceof RowSliderWidgetAdapter) {
            ((RowSliderWidgetAdapter) widgetHandler).
                    onSliderValueChanged(this, slider.getProgress(), slider);
        }
    }

    /**
     * One-shot flag: setSliderVisible clears it after one animated change, so the caller must set
     * it again for the next animation.
     */
    public boolean useAnimation;

    /**
     * Shows or hides the slider; when useAnimation is set, the change is
     * animated once and the buttons are moved along with it.
     *
     * @param visible The new visibility of the slider
     */
    public void setSliderVisible(Context context, final boolean visible) {
        // With animation on, the slider fades using a loaded animation while the button container
        // slides, and visibility is only applied when the slide ends.
        if (useAnimation) {
            Animation alphaAnim = AnimationUtils.loadAnimation(context, visible ? R.anim.push_down_in : R.anim.push_up_out);

            // The buttons move half of the slider height plus 8; for a height of 40, height
            // becomes 48 and y is 24 when showing or -24 when hiding.
            int height = slider.getHeight() + 8;
            int y = (visible ? height : -height) / 2;

            Animation translateAnim = new TranslateAnimation(0, 0, 0, y);
            translateAnim.setDuration(300);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the finished translation from the button container before the
                    // visibility change, so the buttons land in their new layout position.
                    buttonContainer.setAnimation(null);
                    slider.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });

            slider.startAnimation(alphaAnim);
            buttonContainer.startAnimation(translateAnim);

            // Cleared right after starting, so the next call switches visibility at once unless
            // the flag is set again.
            useAnimation = false;
        } else {
            // Without animation the visibility changes at once, with GONE so the slider takes no
            // layout space when hidden.
            slider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getType() {
        return WidgetsManager.TYPE_ROW_SLIDER;
    }
}

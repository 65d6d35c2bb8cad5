package com.fentevio.quicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.fentevio.bequick.R;

/**
 * A radio button that notifies its listener again when clicked while already checked.
 */
public class RadioButton extends CompoundButton {

    /**
     * A copy is kept so toggle can call the listener itself.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public RadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyleRadio);
    }

    @Override
    public void toggle() {
        // we override to prevent toggle when the radio is already
        // checked (as opposed to check boxes widgets)
        if (isChecked())
        {
            // The button stays checked; only the listener is told, always with true. A click
            // therefore never unchecks it.
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, true);
            }
        }
        else
            super.toggle();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        // The superclass still gets the listener, so ordinary check changes are reported too.
        super.setOnCheckedChangeListener(listener);
    }
}

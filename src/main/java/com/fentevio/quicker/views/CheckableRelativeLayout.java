/*
 * Adds a checked state to RelativeLayout. setChecked stores the flag and refreshes the drawable
 * state only when the flag changes. onCreateDrawableState then adds state_checked while checked.
 * performClick flips the state first unless automatic toggling is off, so a click listener already
 * sees the new value.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a checked state, shown through the state_checked drawable state so a
 * selector background can tell on from off.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    /**
     * When false, a click does not flip the state; the owner sets it with setChecked.
     */
    private boolean mToggleAutomatically = true;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleAutomatically(boolean toggleAutomatically) {
        mToggleAutomatically = toggleAutomatically;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means the click listener reads the flipped state.
        if (mToggleAutomatically) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values avoids needless drawable refreshes.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}

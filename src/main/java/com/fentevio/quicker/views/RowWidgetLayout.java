/*
 * Arranges exactly two child views in one row, sizing them from the ScreenView.LayoutParams it
 * carries or obtains from an enclosing ScreenView. onMeasure fixes both children's sizes at the
 * full widget height, and onLayout then places them using the same lp.width, lp.hspan and
 * lp.margin. Any other child count makes measuring throw.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class RowWidgetLayout extends ViewGroup {
    public RowWidgetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public RowWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Children take focus first, and the row itself never takes focus.
     */
    public void initView() {
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(false);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first child fills the space left of the second, which is one cell wide on the right.
        final ScreenView.LayoutParams lp = (ScreenView.LayoutParams) getLayoutParams();
        View childView = getChildAt(0);
        int childHeight = childView.getMeasuredHeight();
        childView.layout(0, 0, childView.getMeasuredWidth(), childHeight);
        final int cellWidth = (lp.width / lp.hspan) - (lp.margin * 2);
        childView = getChildAt(1);
        // left equals the first child's measured width, (hspan - 1) * singleCellWidth + 2 *
        // margin, so the two children meet; with width 300, hspan 3 and margin 5 both are 210.
        int left = lp.width - cellWidth;
        childView.layout(left, 0, left + childView.getMeasuredWidth(), childView.getMeasuredHeight());
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super.onMeasure records a provisional measured size, so the early return below still
        // leaves one set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("2 views required");
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            // Can't do anything while either of these isn't specified.
            return;
        }

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        ScreenView.LayoutParams lp;
        final ViewGroup.LayoutParams viewGroupLp = getLayoutParams();
        // Once setLayoutParams has stored the chosen parameters, later passes take this branch.
        if (viewGroupLp instanceof ScreenView.LayoutParams) {
            lp = (ScreenView.LayoutParams) viewGroupLp;
        } else {
            // Relies on ScreenView to provide the appropriate default LayoutParams, else instantiates generic LayoutParams.
            lp = null;
            // Walks up the parent chain to the nearest ScreenView and uses its createLayoutParams.
            for (ViewParent p = getParent(); p != null; p = p.getParent()) {
                if (p instanceof ScreenView) {
                    final ScreenView screenView = (ScreenView) p;
                    lp = screenView.createLayoutParams();
                    break;
                }
            }
            if (lp == null) {
                // Give it some default dimensions in case it isn't used in a ScreenView.
                lp = new ScreenView.LayoutParams(0,3);
                lp.width = 100;
                lp.height = 100;
                lp.margin = 5;
            }
            if (viewGroupLp != lp) {
                setLayoutParams(lp);
            }
        }
        final int margin = lp.margin;
        final int doubleMargin = margin * 2;
        // lp.hspan must be non-zero and the division drops any remainder; with lp.width 300, hspan
        // 3 and margin 5, singleCellWidth is 100, cellWidth 90, and the first child gets 3 * 100 -
        // 100 + 10 = 210.
        final int singleCellWidth = lp.width / lp.hspan;
        final int cellWidth = (singleCellWidth) - (doubleMargin);
        // The second view (one cell wide, on the right).
        View childView = getChildAt(1);
        childView.measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        // The first view (on the left, spanning the remaining width).
        childView = getChildAt(0);
        childView.measure(
                MeasureSpec.makeMeasureSpec(lp.hspan * singleCellWidth - singleCellWidth + doubleMargin, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        // The row reports the full size its parent offered, regardless of the children's widths.
        setMeasuredDimension(widthSize, heightSize);
    }
}

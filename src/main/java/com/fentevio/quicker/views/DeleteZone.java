/*
 * A drop target that tints the dragged bitmap while it hovers and marks a drop as a deletion. The
 * drag layer calls onMoveIn and onMoveOut as the finger crosses it and onDrop on release. The
 * source reads resultAction afterwards in onDragFinished.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentevio.bequick.R;

public class DeleteZone extends ImageView implements DropTarget {

	private final Paint mDeletePaint = new Paint();

	public DeleteZone(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();
	}

	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		// SRC_ATOP recolours only the opaque pixels of the dragged bitmap.
		ColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.delete_color_filter), PorterDuff.Mode.SRC_ATOP);
		mDeletePaint.setColorFilter(filter);

	}

	@Override
	public void onDrop(Dragger dragger) {

		dragger.resultAction = Dragger.ACTION_DELETED;
	}

	@Override
	public void onMoveIn(Dragger dragger) {

		dragger.setPaint(mDeletePaint);
	}

	@Override
	public void onMoveOut(Dragger dragger) {

		// Null lets Dragger fall back to its own paint choice based on resultLocation.
		dragger.setPaint(null);
	}

	@Override
	public void onMove(int x, int y, Dragger dragger) {
	}
}

package com.fentevio.quicker.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.fentevio.bequick.R;

/**
 * State of a single drag. Created by DragLayer.startDrag and released by destroy when the finger
 * lifts or the drag is cancelled.
 */
public class Dragger {

	/**
	 * keeps track of DropTarget currently holding this
	 */
	public DropTarget dropTarget;
	public DragSource dragSource;

	/**
	 * delta touch location. relative X, Y position of the finger in this
	 * bitmap.
	 */
	public float touchOffsetY;
	public float touchOffsetX;

	/**
	 * offset between the scaled drag bitmap and the original view size
	 */
	public int bitmapOffsetX;
	public int bitmapOffsetY;
	public Bitmap dragBitmap;
	public View draggedView;

	/**
	 * If -1, location was invalid or the drag was cancelled.
	 * <p/>
	 * If -2 (initial value), no location was set.
	 *
	 */
	public int resultLocation = -2;
	public static final int ACTION_MOVED_WITHIN_A_SCREEN = 0;
	public static final int ACTION_MOVED_TO_ANOTHER_SCREEN = 1;
	public static final int ACTION_DELETED = 2;
	public int resultAction;
	public int screenIndex;
	private Paint mLocationTakenPaint;
	private Paint mDragPaint;
	/**
	 * Pixels added to the view width when scaling. For example, a 100 px wide view gives scale
	 * 1.16, a 116 px bitmap and bitmapOffsetX 8.
	 */
	private static final float DRAG_SCALE = 16.0f;

	public Dragger(View view, float touchOffsetX, float touchOffsetY) {

		this.touchOffsetX = touchOffsetX;
		this.touchOffsetY = touchOffsetY;

		// Cleared before the snapshot so the bitmap does not capture a focused or pressed look.
		view.clearFocus();
		view.setPressed(false);

		view.buildDrawingCache();
		final Bitmap cache = view.getDrawingCache();

		final int width = cache.getWidth();
		final int height = cache.getHeight();

		// Compute the scale for the scaled bitmap
		float scalex, scaley;
		final Matrix mat = new Matrix();
		scalex = ((view.getWidth() + DRAG_SCALE) / view.getWidth());
		// Height uses the same factor so the aspect ratio is kept.
		scaley = scalex;
		mat.setScale(scalex, scaley);

		dragBitmap = Bitmap.createBitmap(cache, 0, 0, width, height, mat, true);
		// Release the reference to the drawing cache
		view.destroyDrawingCache();

		// Hidden only after the snapshot; destroy makes it visible again.
		view.setVisibility(View.GONE);

		// Half the growth on each side, so the enlarged bitmap stays centred over where the view
		// was.
		bitmapOffsetX = (dragBitmap.getWidth() - width) / 2;
		bitmapOffsetY = (dragBitmap.getHeight() - height) / 2;

		draggedView = view;
	}

	/**
	 * Call at most once: a second call finds draggedView null. drawBitmap must not be called
	 * afterwards.
	 */
	public void destroy() {

		if (dragBitmap != null) {

			dragBitmap.recycle();
			dragBitmap = null;
		}

		final View view = draggedView;
		view.setVisibility(View.VISIBLE);
		draggedView = null;
	}

	public void drawBitmap(Canvas canvas, float x, float y) {

		// The top-left corner is the finger position minus the touch offset and half the scale
		// growth.
		canvas.drawBitmap(dragBitmap, x - touchOffsetX - bitmapOffsetX, y - touchOffsetY - bitmapOffsetY, getDragPaint());
	}

	/**
	 * Set paint externally, thus overriding default.
	 */
	public void setPaint(Paint p) {

		mDragPaint = p;
	}

	/**
	 * An externally set paint always wins. Without one, resultLocation -2 draws untinted, -1 or
	 * lower uses the lazily created location-taken tint, and 0 or above draws untinted.
	 */
	private Paint getDragPaint() {

		Paint p;

		// if resultLocation is > = 0
		// it still could not have a default paint
		if (resultLocation <= -1 && mDragPaint == null) {

			if (resultLocation == -2) {
				p = null; // no location set
			} else { // no? so the location is taken
				if (mLocationTakenPaint == null) {

					mLocationTakenPaint = new Paint();

					ColorFilter filter = new PorterDuffColorFilter(draggedView.getResources().getColor(R.color.location_taken_color_filter), PorterDuff.Mode.SRC_ATOP);
					mLocationTakenPaint.setColorFilter(filter);
				}
				p = mLocationTakenPaint;
			}
		} else {
			// if a user set a paint, use it
			p = mDragPaint;
		}
		return p;
	}

	// /////////////////////////////////////////////////////////////////////////
	// DEBUGGING
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append("Dragger, source: ").append(dragSource).append(", target:").append(dropTarget).append(", resultLocation:").append(resultLocation).append(", resultMoved:").append(actionToString());
		return builder.toString();
	}

	private String actionToString() {

		String s;
		switch (resultAction) {
			case ACTION_MOVED_WITHIN_A_SCREEN :
				s = "moved withing a screen";
				break;
			case ACTION_MOVED_TO_ANOTHER_SCREEN :
				s = "moved to another a screen";
				break;
			case ACTION_DELETED :
				s = "deleted";
				break;
			default :
				s = "?";
		}
		return s;
	}
}

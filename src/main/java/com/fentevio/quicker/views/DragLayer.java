package com.fentevio.quicker.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;

/**
 * Layer that takes over touch events once a drag has started. It draws the drag bitmap above its
 * children, routes moves to drop targets and scrolls at the edges. setDeleteZone and setScrollable
 * must be called before any drag, and setHomeImage too when QPREF_SHOW_BACK_BUTTON is set.
 */
public class DragLayer extends FrameLayout {

	/**
	 * temp rect used for invalidating the dragged region
	 */
	private final Rect mRect = new Rect();

	/**
	 * temp rect used for the drag offset and hit testing
	 */
	private final Rect mDragRect = new Rect();

	/**
	 * for {@link DeleteZone}
	 */
	private DeleteZone mDeleteZone;
	private ImageView mHomeZone;

	private Scrollable mScrollable;

	/**
	 * Holds data about this drag. Created when drag is started. Destroyed when
	 * drag is released.
	 */
	private Dragger mDragger;

	public DragLayer(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public DragLayer(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * Must be called while a finger is down, because the touch offset comes from the last
	 * ACTION_DOWN seen in onInterceptTouchEvent. v needs a DragSource ancestor, otherwise
	 * IllegalArgumentException is thrown.
	 */
	public void startDrag(View v) {

		final Rect r = mDragRect;
		// After offsetting, left/top hold v's origin in this layout's coordinates. For example, v
		// at left 40 touched at x 55 gives touchOffsetX 15.
		r.set(v.getScrollX(), v.getScrollY(), 0, 0);

		// calculate offset for correct drawing of the bitmap
		offsetDescendantRectToMyCoords(v, r);
		// The Dragger constructor snapshots v and sets it GONE, so it has to run before
		// onDragStarted, which expects the view to be hidden already.
		mDragger = new Dragger(v, mLastMotionX - r.left, mLastMotionY - r.top);

		// redraw everything
		invalidate();

		performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// notify the drag source
		DragSource source = getDragSource(v);
		source.onDragStarted(mDragger);

		// hide back button, show delete zone
		if (Quicker.QPREF_SHOW_BACK_BUTTON) {
			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.out);
			mHomeZone.setAnimation(a);
			mHomeZone.setVisibility(View.INVISIBLE);
		}
		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.in);
		mDeleteZone.setAnimation(a);
		mDeleteZone.setVisibility(View.VISIBLE);
	}

	/**
	 * Get first parent of a given view that implements {@link DragSource}
	 */
	private static DragSource getDragSource(View v) {

		// Walks up from the direct parent; the nearest DragSource ancestor wins.
		ViewParent parent = v.getParent();
		while (parent != null) {
			if (parent instanceof DragSource) {

				return (DragSource) parent;
			} else {
				parent = parent.getParent();
			}
		}
		throw new IllegalArgumentException("Parent must implement DragSource");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN :

				// save x and y position, needed to call start drag
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				releasingFinger(true);
				break;
		}

		// if mDragger is null
		// then onInterceptTouchEvent must return false
		// else
		// this should return true, because the user started dragging
		return mDragger != null;
	}

	/**
	 * Called when user lifted his finger (one way or another)
	 *
	 * @param dropped true if drag is ended, false if cancelled
	 */
	private void releasingFinger(boolean dropped) {

		// if null, then no drag in progress
		if (mDragger == null)
			return;

		Dragger dragger = mDragger;

		// The order is onDrop, then onDragFinished, then destroy. This lets the source read
		// resultAction and still see the bitmap and view before they are reset.
		if (dropped) {
			final DropTarget dropTarget = dragger.dropTarget;
			if (dropTarget != null) {
				dropTarget.onDrop(dragger);
			}
		} else {
			// A cancelled drag skips onDrop and marks the location as invalid.
			dragger.resultLocation = -1;
		}
		dragger.dragSource.onDragFinished(dragger);

		// hide delete zone
		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.out);
		mDeleteZone.setAnimation(a);
		mDeleteZone.setVisibility(View.GONE);

		// show back button
		if (Quicker.QPREF_SHOW_BACK_BUTTON) {
			a = AnimationUtils.loadAnimation(getContext(), R.anim.in);
			mHomeZone.setAnimation(a);
			mHomeZone.setVisibility(View.VISIBLE);
		}

		dragger.destroy();
		// Cleared before invalidate, so dispatchDraw stops drawing the bitmap.
		mDragger = null;

		/*
		 * if any action occured, there is no need for onScrollChecker, because
		 * either way the drag is finished
		 */
		cancelScrollChecker();

		// redraw everything (bitmap must be erased)
		invalidate();
	}

	private int mLeftScrollBorder;
	private int mRightScrollBorder;

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		if (mDragger != null) {
			// Drawn after the children so it stays on top. Adding the scroll converts the touch
			// point into content coordinates.
			mDragger.drawBitmap(canvas, mLastMotionX + getScrollX(), mLastMotionY + getScrollY());
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// borders for scroll, must be assigned
		final Resources resources = getResources();
		// Recomputed on every measure. Both borders are inset from this layout's left and right
		// edges by dimension resources.
		mLeftScrollBorder = getLeft() + (int) resources.getDimension(R.dimen.left_scroll_border);
		mRightScrollBorder = getRight() - (int) resources.getDimension(R.dimen.right_scroll_border);
	}

	private float mLastMotionX;
	private float mLastMotionY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// With no drag in progress the event is not consumed, so children keep receiving touches.
		if (mDragger == null) {
			return false;
		}

		int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {

			case MotionEvent.ACTION_DOWN :

				// save touch position
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE :

				final Dragger dragger = mDragger;
				final int scrollX = getScrollX();
				final int scrollY = getScrollY();
				final float touchOffsetX = dragger.touchOffsetX;
				final float touchOffsetY = dragger.touchOffsetY;
				final int bmpOffsetX = dragger.bitmapOffsetX;
				final int bmpOffsetY = dragger.bitmapOffsetY;

				// The dirty rect covers the old bitmap position plus 1 px, then is joined with the
				// new position. For example, a 100 px wide bitmap moving from left 10 to left 30
				// invalidates x 9 to 131.
				int senseBoxLeft = (int) (scrollX + mLastMotionX - touchOffsetX - bmpOffsetX);
				int senseBoxTop = (int) (scrollY + mLastMotionY - touchOffsetY - bmpOffsetY);
				Bitmap dragBitmap = dragger.dragBitmap;
				int bitmapWidth = dragBitmap.getWidth();
				int bitmapHeight = dragBitmap.getHeight();

				final Rect rect = mRect;
				rect.set(senseBoxLeft - 1, senseBoxTop - 1, senseBoxLeft + bitmapWidth + 1, senseBoxTop + bitmapHeight + 1);

				// Must be updated between the two rect computations: the first uses the old
				// position, the second uses the new one.
				mLastMotionX = x;
				mLastMotionY = y;

				senseBoxLeft = (int) (scrollX + mLastMotionX - touchOffsetX - bmpOffsetX);
				senseBoxTop = (int) (scrollY + mLastMotionY - touchOffsetY - bmpOffsetY);

				rect.union(senseBoxLeft - 1, senseBoxTop - 1, senseBoxLeft + bitmapWidth + 1, senseBoxTop + bitmapHeight + 1);

				updateDropTarget((int) mLastMotionX, (int) mLastMotionY);

				invalidate(rect);

				// No edge scrolling while hovering over the delete zone.
				if (dragger.dropTarget != mDeleteZone) {
					/*
					 * Scroll the workspace if our touch is at the edge
					 * of the screen
					 */
					if (x < mLeftScrollBorder) {

						startScrollChecker(true);
					} else {
						if (x > mRightScrollBorder) {

							startScrollChecker(false);
						} else {
							cancelScrollChecker();
						}
					}
				} else {

					cancelScrollChecker();
				}
				break;
			case MotionEvent.ACTION_CANCEL :
				// A cancel is not a drop; onDrop is skipped.
				releasingFinger(false);
				break;
			case MotionEvent.ACTION_UP :
				releasingFinger(true);
				break;
		}

		return true;
	}

	// /////////////////////////////////////////////////////////////////////////
	// SCROLLING
	// /////////////////////////////////////////////////////////////////////////

	private OnScrollChecker mOnScrollChecker;
	/**
	 * Delay in milliseconds before an edge scroll fires.
	 */
	private static final int SCROLL_CHECKER_TIMEOUT = 600;

	/**
	 * At most one checker is pending. A repeated call in the same direction keeps the pending one,
	 * so move events do not keep restarting the 600 ms delay. A change of direction replaces it.
	 */
	private void startScrollChecker(boolean left) {

		if (mOnScrollChecker == null) {
			mOnScrollChecker = new OnScrollChecker(left);
			postDelayed(mOnScrollChecker, SCROLL_CHECKER_TIMEOUT);
		} else {

			if (mOnScrollChecker.left != left) {
				cancelScrollChecker();
				mOnScrollChecker = new OnScrollChecker(left);
				postDelayed(mOnScrollChecker, SCROLL_CHECKER_TIMEOUT);
			}
		}
	}

	void cancelScrollChecker() {

		if (mOnScrollChecker != null) {
			removeCallbacks(mOnScrollChecker);
			mOnScrollChecker = null;
		}
	}

	private class OnScrollChecker implements Runnable {

		final boolean left;

		public OnScrollChecker(boolean left) {

			this.left = left;
		}

		@Override
		public void run() {

			// Clears the field first, so a later move at the edge posts a new checker. Each
			// posting scrolls once.
			cancelScrollChecker();

			if (left) {
				mScrollable.scrollLeft();
			} else {

				mScrollable.scrollRight();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// DROP TARGETS
	// /////////////////////////////////////////////////////////////////////////

	private void updateDropTarget(int x, int y) {

		// With no target under the finger, the last one is left: a release then drops nothing.
		if (findDropTarget(this, x, y) == null && mDragger.dropTarget != null) {
			mDragger.dropTarget.onMoveOut(mDragger);
			mDragger.dropTarget = null;
			mDragger.resultLocation = -1;
		}
	}

	/**
	 * Finds the deepest {@link DropTarget} that currently contains the
	 * coordinates and notifies it about the move.
	 *
	 * @return "deepest" drop target or null
	 */
	private DropTarget findDropTarget(ViewGroup parent, int parentX, int parentY) {

		// apply the container's scroll
		int scrolledX = parentX + parent.getScrollX();
		int scrolledY = parentY + parent.getScrollY();

		// The clamp uses this layout's width at every depth. Only values above width become width
		// - 1, and y is clamped at 0 only.
		final int width = getWidth();
		if (scrolledX < 0) {
			scrolledX = 0;
		} else {
			if (scrolledX > width) {
				scrolledX = width - 1;
			}
		}
		if (scrolledY < 0) {
			scrolledY = 0;
		}

		final Rect frame = mDragRect;
		final Dragger dragger = mDragger;

		final int count = parent.getChildCount();
		for (int i = count - 1; i >= 0; --i) {
			final View child = parent.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				// mDragRect is reused as scratch space; its value from startDrag is no longer
				// needed here.
				child.getHitRect(frame);

				if (frame.contains(scrolledX, scrolledY)) {
					DropTarget result = null;
					if (child instanceof ViewGroup) {
						parentX = scrolledX - child.getLeft();
						parentY = scrolledY - child.getTop();
						result = findDropTarget((ViewGroup) child, parentX, parentY);
					}
					if (result != null) {
						return result;
					}
					if (child instanceof DropTarget) {

						result = (DropTarget) child;

						// On a change of target, onMoveOut goes to the old one before onMoveIn on
						// the new one. Staying on the same target calls onMove.
						if (result != mDragger.dropTarget) {

							if (mDragger.dropTarget != null) {
								mDragger.dropTarget.onMoveOut(dragger);
							}
							dragger.dropTarget = result;
							result.onMoveIn(dragger);
						} else {
							result.onMove(parentX, parentY, dragger);
						}
						return result;
					}
				}
			}
		}

		return null;
	}

	// /////////////////////////////////////////////////////////////////////////
	// SETTERS
	// /////////////////////////////////////////////////////////////////////////
	public void setDeleteZone(DeleteZone deleteZone) {

		mDeleteZone = deleteZone;
	}

	public void setHomeImage(ImageView homeZone) {

		mHomeZone = homeZone;
	}

	public void setScrollable(Scrollable scrollable) {

		mScrollable = scrollable;
	}
}

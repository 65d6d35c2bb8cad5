/*
 * Hosts widget views on a grid and handles long-press detection and drag-and-drop for one screen.
 * A VerticalScreenLayout, or a horizontal layout picked by rotation, owns the cell geometry and
 * the occupancy array. setScreen must run before views are added or measured, because addView,
 * onMeasure and the touch and drag methods all use that layout. onInterceptTouchEvent records
 * where each gesture went down and posts a delayed long-press check; updateCellInfo later reads
 * that point. A drag runs onDragStarted, then onMove calls, then onDrop on the target screen, then
 * onDragFinished on the source, and these keep the occupancy array in step with the children.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fentevio.quicker.core.WidgetsHost;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;

public class ScreenView extends ViewGroup implements DragSource {
	/**
	 * Holds the x and y of the last ACTION_DOWN seen while intercepting, in this view's
	 * coordinates; updateCellInfo maps this point to a grid cell.
	 */
	private final float[] mLastTouchCoord = new float[2];
	private Screen mScreen;
	private WorkspaceContext mWorkspaceContext;
	/**
	 * Null until setScreen is called, and replaced on each call to setScreen.
	 */
	private VerticalScreenLayout mScreenLayout;
	
    /**
     * Set by CheckForLongPress when performLongClick returns true; onInterceptTouchEvent consumes
     * it to take over the rest of the gesture.
     */
    private boolean mHasPerformedLongPress;
    /**
     * Created on first use and reused for every later gesture.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    
    /**
     * Walks up from v to the nearest ScreenView ancestor and cancels its pending long-press check;
     * it stops at the first one found and does nothing if there is none.
     */
    public static void cancelLongPress(View v) {
        ViewParent parent = v.getParent();
        
        while (parent != null) {
            if (parent instanceof ScreenView) {
                ((ScreenView) parent).cancelLongPress();
                break;
            }
            parent = parent.getParent();
        }
    }    
    
    public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        initView();
	}
	
	/**
	 * Children get focus before this view, which is not focusable itself.
	 */
	private void initView() {
        setAlwaysDrawnWithCacheEnabled(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(false);		
	}
	
	/**
	 * Clears the flag, then records the window attach count so run() can ignore a check that
	 * outlives a detach and reattach. It posts the check after the system long-press timeout.
	 */
	private void postCheckForLongClick() {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}

		mPendingCheckForLongPress.rememberWindowAttachCount();
		postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

    /**
     * Also drops the delayed check, so a long click cannot fire after a cancel.
     */
    @Override
    public void cancelLongPress() {
		super.cancelLongPress();

		cancelPendingCheckForLongClick();        
    }

    /**
     * Returns true only for the first event after a long click has fired, and clears the flag
     * then, so children lose the gesture and the rest of it comes to onTouchEvent. Any other event
     * is only observed: a down posts the check and an up or cancel removes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;

        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            intercepted = true;
        }
        else {
	    	int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					postCheckForLongClick();
					mLastTouchCoord[0] = ev.getX();
					mLastTouchCoord[1] = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					cancelPendingCheckForLongClick();
					break;
			}
        }

        return intercepted;
    }
    
    /**
     * Called on up or cancel, from cancelLongPress, and from onTouchEvent.
     */
    void cancelPendingCheckForLongClick() {
        mHasPerformedLongPress = false;
        
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }    	
    }
	
	/**
	 * An ACTION_DOWN reaches here when no child took it, so the check posted while intercepting is
	 * dropped before View's default handling. Returning true keeps the whole gesture coming to
	 * this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			cancelPendingCheckForLongClick();
        }
		
		super.onTouchEvent(event);
		
        //intercepts all the events
		return true;
	}	
	
	/**
	 * Maps the last down point to a location and lets the layout fill cellInfo. If that cell is
	 * occupied, it scans the children from the last added to the first for one whose span covers
	 * the location. For example, a touch at location 4 matches a child at location 3 with hspan 3,
	 * which covers 3 to 5. If no child matches, touchedView keeps the value the layout set.
	 */
	public void updateCellInfo(CellInfo cellInfo) {
		int touchedLocation = mScreenLayout.getLocationAtTouch(mLastTouchCoord[0], mLastTouchCoord[1]);
		
		mScreenLayout.updateCellInfo(touchedLocation, cellInfo);

		//find and mark touched view, if any
		boolean occupied = mScreenLayout.isLocationOccupied(touchedLocation);
		if (occupied) {
	        int count = getChildCount();	
	        int index = count - 1;
	        while ( index >= 0) {
	        	View child = getChildAt(index--);
	            LayoutParams lp = (LayoutParams) child.getLayoutParams();
	            
	            int hspan = lp.hspan;
	        	int location = lp.location;

	        	// The first test is the single-cell case of the span test below it.
	        	if (hspan == 1 && location == touchedLocation) {
	        		cellInfo.touchedView = child;
	        		return;
	        	}
	        	else if (touchedLocation >= location && touchedLocation < location + hspan) {
	        		cellInfo.touchedView = child;
	        		return;            		
	        	}
	        }
		}		
	}
	
	/**
	 * Returns null when the screen has no free cell.
	 */
	public CellInfo findEmptySpace() {
		return mScreenLayout.findEmptySpace();
	}	
	
    /**
     * With an UNSPECIFIED mode, only the default measurement is kept: the layout gets no size and
     * no child is measured. Otherwise the view takes the full given size. The layout must receive
     * that size first, because measureWidget derives each child's width, height, left and top from
     * the cell size. Each child is then measured exactly at that box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        if (widthMode == MeasureSpec.UNSPECIFIED 
        		|| heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }
        
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

		mScreenLayout.onScreenSizeMeasured(width, height);
        
        for (int i = 0, count = getChildCount(); i < count; i++) {
        	View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
    		mScreenLayout.measureWidget(lp);

    		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY); 
    		int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
      	  
    		child.measure(childWidthMeasureSpec, childheightMeasureSpec);                
        }
    }	
    
	/**
	 * Places each non-GONE child at the left and top that measureWidget stored during onMeasure;
	 * the l and t arguments are not used.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				
				int childLeft = lp.left;
				int childTop = lp.top;
				
				child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
			}
		}	
	}	
	
    /**
     * After the default focus handling, asks the ancestors to scroll the newly focused child fully
     * into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            child.requestRectangleOnScreen(r);
        }
    }	
    
	/**
	 * The params must be ScreenView.LayoutParams. Their cells are marked occupied before the view
	 * joins the group.
	 */
	@Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
		LayoutParams lp = (LayoutParams) params;
		mScreenLayout.setLocationOccupied(lp, true);
		
		super.addView(child, index, params);
    }

	/**
	 * Stores the vacant location under the point, or -1, for onDrop to use.
	 */
	public void onMove(int x, int y, Dragger dragger) {
		int vacantLocation = mScreenLayout.getVacantLocationAtTouch(x, y, dragger);
        dragger.resultLocation = vacantLocation;
    }
	
	/**
	 * resultAction is ACTION_MOVED_TO_ANOTHER_SCREEN when the widget came from another source and
	 * ACTION_MOVED_WITHIN_A_SCREEN when it moved within this screen. Nothing changes when there is
	 * no valid location, but a layout is always requested.
	 */
	public void onDrop(Dragger dragger) {
		// A value of -1 means the layout found no vacant location under the last move.
		if (dragger.resultLocation > -1) {
			WorkspaceContext wsc = mWorkspaceContext;
			View widgetView = dragger.draggedView;
			Widget dragInfo = (Widget) widgetView.getTag();
			LayoutParams lp = (LayoutParams) widgetView.getLayoutParams();
			int position = dragger.resultLocation;
			
			// The widget model takes the new location and this screen's id before anyone is
			// notified.
			dragInfo.location = position;
			dragInfo.screenId = mScreen.id;
			
			// When the drag came from elsewhere, the host builds this screen's own view for the
			// widget; the source removes the dragged view in its onDragFinished.
			if (dragger.dragSource != this) {
				dragger.resultAction = Dragger.ACTION_MOVED_TO_ANOTHER_SCREEN;
				
				wsc.getWidgetsHost().addWidget(dragInfo, this);
				
		        wsc.onWidgetMoved(dragInfo);
			}
			else {
				dragger.resultAction = Dragger.ACTION_MOVED_WITHIN_A_SCREEN;
				// Within the same screen, the view is replaced only if the move changes its
				// accessor type. A widget wider than one cell gets the wide type unless the layout
				// forces a cell widget; for example, hspan 3 with forceCellWidget false asks for
				// the wide type.
				if (lp.location != position) {
			        wsc.onWidgetMoved(dragInfo);
			        
			        //si fue un movimiento del widget en la misma pantalla, el host debe reemplazar la vista por otra
			        //de otro tipo si correspondiera
			        WidgetsHost widgetsHost = mWorkspaceContext.getWidgetsHost();
			        boolean forceCellWidget = forceCellWidget(dragInfo);
					int currentType = widgetsHost.getAccessorType(widgetView, dragInfo);
					int newType = WidgetsManager.getAccessorType(dragInfo.type, !forceCellWidget && dragInfo.cellHSpan > 1);					
					if (newType != currentType) {
						widgetsHost.removeWidget(widgetView, this);
						widgetsHost.addWidget(dragInfo, this);
					}
				}
			}
			
			lp.location = position;
		
			// Marks the cells at the new location. onDragStarted freed the old ones.
			mScreenLayout.setLocationOccupied(lp, true);
		}
		
		// The new layout pass recomputes the left and top from the updated lp.location.
		requestLayout();		
	}
	
	/**
	 * Frees the dragged widget's cells so it can be dropped over its own position. It also records
	 * this screen as the source, which onDrop uses to tell a move within the screen.
	 */
	@Override
	public void onDragStarted(Dragger dragger) {
		LayoutParams lp = (LayoutParams) dragger.draggedView.getLayoutParams();
		mScreenLayout.setLocationOccupied(lp, false);

		dragger.dragSource = this;
	}

	@Override
	public void onDragFinished(Dragger dragger) {
		View draggedView = dragger.draggedView;
		
		// A positive result means the view leaves this screen; ACTION_DELETED also reports the
		// widget as removed. With no drop location, the original cells are taken again.
		if (dragger.resultAction > 0) {
			// The dragged view's click listener is cleared before the host removes the view from
			// this screen.
			draggedView.setOnClickListener(null);

			WorkspaceContext wsc = mWorkspaceContext;
			wsc.getWidgetsHost().removeWidget(draggedView, this);
			
			if (dragger.resultAction == Dragger.ACTION_DELETED) {
		        wsc.onWidgetRemoved((Widget) dragger.draggedView.getTag());
			}
		}
		else if (dragger.resultLocation < 0) {
			//no hubo resultado entonces la dropping position sigue ocupada por lo tanto vuelvo a esa celda
			LayoutParams lp = (LayoutParams) draggedView.getLayoutParams();
			mScreenLayout.setLocationOccupied(lp, true);
		}
	}
	
	/**
	 * The new params start at location 0 and span a full row, already measured with the current
	 * cell size.
	 */
	public LayoutParams createLayoutParams() {
		return mScreenLayout.createLayoutParams();
	}

	/**
	 * A size of Screen.SIZE_3x4 selects the 3x4 horizontal layout, and any other size selects 3x5. A new
	 * layout starts with an empty occupancy array, so it should be set before any views are added.
	 */
	public void setScreen(Screen screen, int rotation) {
		mScreen = screen;
		
    	// Any rotation other than 90 or 270, including 0 and 180, uses the vertical layout.
    	switch (rotation) {
    		case Surface.ROTATION_90: 
			mScreenLayout = screen.size == Screen.SIZE_3x4 
					? new HorizontalScreen3x4Layout90(screen.getColumns(), screen.getRows(), getContext()) 
					: new HorizontalScreen3x5Layout90(screen.getColumns(), screen.getRows(), getContext());
    			break;
    		case Surface.ROTATION_270:
			mScreenLayout = screen.size == Screen.SIZE_3x4 
			? new HorizontalScreen3x4Layout270(screen.getColumns(), screen.getRows(), getContext()) 
			: new HorizontalScreen3x5Layout270(screen.getColumns(), screen.getRows(), getContext());    			
    			break;
			default:
	    		mScreenLayout = new VerticalScreenLayout(screen.getColumns(), screen.getRows(), getContext());
				break;
    	}	    	

	}
	
	public Screen getScreen() {
		return mScreen;
	}

	public void setWorkspaceContext(WorkspaceContext workspaceContext) {
		mWorkspaceContext = workspaceContext;
	}
	
	/**
	 * The layout fills width, height, left, top and margin in measureWidget; location and hspan
	 * are the inputs it uses.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * location of the item in the screen grid
		 */
		public int location;
		
		/**
		 * the number of horizontal cells that the item should occupy
		 */
		public int hspan;

		/**
		 * Set to half the widget margin by measureWidget.
		 */
		public int margin;		
		
		/**
		 * x location of the view on the screen
		 */
		public int left;
		
		/**
		 * The y position of the view on the screen, set by measureWidget and read by onLayout.
		 */
		public int top;
		
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		/**
		 * The FILL_PARENT sizes are placeholders that measureWidget overwrites.
		 */
		public LayoutParams(int location, int hspan) {
			super(FILL_PARENT, FILL_PARENT);
			this.location = location;
			this.hspan = hspan;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer("LayoutParams, ");
			sb.append("location=").append(location);
			sb.append(", hspan=").append(hspan);
			
			return sb.toString();
		}
	}
	
	/**
	 * Filled by updateCellInfo or findEmptySpace. leftLocation is the first cell of the row or
	 * gap, and canAddRow tells whether a full-row item fits there.
	 */
	public static class CellInfo {
		public int rowSpan;
		public int touchLocation;
		public int leftLocation;
		public boolean canAddRow;
		
		public View touchedView;
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer("CellInfo");
			sb.append(", touchLocation=").append(touchLocation);
			sb.append(", leftLocation=").append(leftLocation);			
			sb.append(", rowSpan=").append(rowSpan);
			sb.append(", canAddRow=").append(canAddRow);
			
			return sb.toString();
		}
	}
	
	/**
	 * The vertical layout always returns false; a subclass may override it.
	 */
	public boolean forceCellWidget(Widget widget) {
		return mScreenLayout.forceCellWidget(widget);
	}

    /**
     * Runs on the UI thread through postDelayed. It performs the long click only if the view is
     * still attached, its window has focus, it was not reattached in the meantime, and no long
     * click has fired yet.
     */
    class CheckForLongPress implements Runnable {
        private int mOriginalWindowAttachCount;

        public void run() {
            if ((getParent() != null) && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !mHasPerformedLongPress) {
                
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }

        /**
         * Called before each post, so the count matches the gesture that posted it.
         */
        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }        
}

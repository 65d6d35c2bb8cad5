/*
 * Keeps a screen's grid: a row-major array of column-by-row occupancy flags, and cell sizes taken
 * from the measured screen. It turns widget locations into pixel boxes, touch points into
 * locations, and spans into vacant locations. getMappedLocation, getLocationPosition and
 * forceCellWidget are the identity or false here, and a subclass may override them.
 * onScreenSizeMeasured must run before measureWidget or the touch mapping, because those use the
 * cell size.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.content.res.Resources;

import com.fentevio.bequick.R;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.ScreenView.CellInfo;
import com.fentevio.quicker.views.ScreenView.LayoutParams;

public class VerticalScreenLayout {
	protected final boolean[] mOccupiedLocations;
    protected final int mRowNumber;
    protected final int mColumnNumber;
	
	protected int mCellWidth;
	protected int mCellHeight;
	
	protected int mScreenHeight;
	protected int mScreenWidth;
	
	/**
	 * Static, so every constructor reassigns it from the dimension resource and all instances
	 * share it.
	 */
	protected static int WIDGETS_MARGIN;
	
	public VerticalScreenLayout(int columnNumber, int rowNumber, Context context) {
		mColumnNumber = columnNumber;
		mRowNumber = rowNumber;
		int screenCellsCount = rowNumber * columnNumber;
		mOccupiedLocations = new boolean[screenCellsCount];
		
		Resources resources = context.getResources();
       	WIDGETS_MARGIN = (int) resources.getDimension(R.dimen.widgets_margin);
	}	
	
	public LayoutParams createLayoutParams() {
		LayoutParams lp = new LayoutParams(0, mColumnNumber);
		measureWidget(lp);
		
		return lp;
	}
	

	/**
	 * Example: with a width of 720, 3 columns and a margin of 16, the cell is 240 wide. An hspan
	 * of 3 gives 704, and location 4 is row 1, column 1, so left = 248 and top = cellHeight + 8.
	 * The box loses a full margin but moves by half of one, which centres the gap.
	 */
	public void measureWidget(LayoutParams lp) {
		lp.width = mCellWidth * lp.hspan - WIDGETS_MARGIN;
    	lp.height = mCellHeight - WIDGETS_MARGIN;
    	
		int columnNumber = mColumnNumber;

    	int margin = WIDGETS_MARGIN / 2;
    	lp.margin = margin;

    	int location = getMappedLocation(lp.location);
		int rowIndex = location / columnNumber;
    	int column = rowIndex == 0 ? location : (location % columnNumber);
    	
    	int left = mCellWidth * column + margin;
    	int top = mCellHeight * rowIndex + margin;

    	lp.left = left;
    	lp.top = top;       	
	}
	
	/**
	 * Integer division: any pixels left over sit at the right or bottom edge. For example, 1000 /
	 * 3 gives cells of 333.
	 */
	public void onScreenSizeMeasured(int width, int height) {
		mCellWidth = width / mColumnNumber;
		mCellHeight = height / mRowNumber;		
		
		mScreenHeight = height;
		mScreenWidth = width;		
	}
	
	/**
	 * No bounds check is made; a location outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isLocationOccupied(int location) {
		return mOccupiedLocations[location];
	}

	protected void setLocationOccupied(int location, boolean occupied) {
		mOccupiedLocations[location] = occupied;
	}
	
	/**
	 * A one-cell item gets its own location if it is free. A wider item moves to the start of its
	 * row and needs hspan free cells from there. For example, with 3 columns, location 5 and hspan
	 * 3 check cells 3, 4 and 5 and return 3. Both cases return -1 when a cell is taken.
	 */
	public int getVacantLocation(int location, int hspan) {
		if (hspan == 1) {
			if (isLocationOccupied(location)) {
				return -1;
			}
		}
		else {
			int rowBeginLocation = getRowBeginLocation(location);
			
			if (isLocationOccupied(rowBeginLocation, hspan)) {
				return -1;
			}
			
			return rowBeginLocation;
		}
		
		return location;
	}	
	
	/**
	 * Checks the half-open range from location to location + hspan.
	 */
	protected boolean isLocationOccupied(int location, int hspan) {
		int lastLocation = location + hspan;
		for (int i = location; i < lastLocation; i++) {
			if (isLocationOccupied(i)) {
				return true;
			}				
		}
		
		return false;
	}
	
	/**
	 * Returns the following index in row-major order.
	 */
	protected int getNextLocation(int location) {
		return location + 1;
	}
	
	protected int getRowBeginLocation(int location) {
		return location - location % mColumnNumber;
	}
	
	protected int getRowEndLocation(int rowBeginLocation) {
		return rowBeginLocation + mColumnNumber - 1;
	}

	/**
	 * For a wide item, it marks from its location up to the end of its row, cut off there.
	 * Example: 3 columns, location 4, hspan 3 give a row end of 5 and a limit of min(6, 7) = 6, so
	 * cells 4 and 5 are marked.
	 */
	public void setLocationOccupied(LayoutParams lp, boolean occupied) {
		int hspan = lp.hspan;
		int location = lp.location;
		
		if (hspan == 1) {
			setLocationOccupied(location, occupied);
		}
		else {
			int rowBeginLocation = getRowBeginLocation(location);
			int rowEndLocation = getRowEndLocation(rowBeginLocation);
			int lastLocation = Math.min(rowEndLocation + 1, location + hspan);
			
			for(int i = location; i < lastLocation; i++) {
				setLocationOccupied(i, occupied);
			}
		}		
	}
	
	public int getVacantLocationAtTouch(float x, float y, Dragger dragger) {
		// Subtracts the grab offset taken modulo one cell and adds half a cell. For example, a
		// cell of 240, x = 500 and touchOffsetX = 300 give 500 - 60 + 120 = 560, which is column
		// 2.
		float dropX = x - (dragger.touchOffsetX % mCellWidth) + mCellWidth / 2.0F;
	    float dropY = y - (dragger.touchOffsetY % mCellHeight) + mCellHeight / 2.0F;

    	if (dropX < 0) {
    		dropX = 0;
    	}
    	else if (dropX > mScreenWidth) {
    		dropX = mScreenWidth;
    	}

    	if (dropY < 0) {
    		dropY = 0;
    	}
    	else if (dropY > mScreenHeight) {
    		dropY = mScreenHeight;
    	}
    	
	    // Dividing by the cell size plus one keeps a point clamped to the right or bottom edge
	    // inside the last cell: 720 / 241 = 2, not 3.
	    float cellXWithPadding = mCellWidth  + 1;
	    float cellYWithPadding = mCellHeight + 1;
	    
	    int columnPosition = (int) (dropX / cellXWithPadding);
	    int rowPosition = (int) (dropY / cellYWithPadding);
	    
	    LayoutParams lp = (LayoutParams) dragger.draggedView.getLayoutParams();
    	// The row-major position is passed through getLocationPosition before the vacancy check.
    	int position = mColumnNumber * rowPosition + columnPosition;
    	int location = getLocationPosition(position);
        return getVacantLocation(location, lp.hspan);
	}
	
	public int getLocationAtTouch(float x, float y) {
    	if (x < 0) {
    		x = 0;
    	}
    	else if (x > mScreenWidth) {
    		x = mScreenWidth;
    	}

    	if (y < 0) {
    		y = 0;
    	}
    	else if (y > mScreenHeight) {
    		y = mScreenHeight;
    	}
    	
	    float cellXWithPadding = mCellWidth  + 1;
	    float cellYWithPadding = mCellHeight + 1;
	    
	    int columnPosition = (int) (x / cellXWithPadding);
	    int rowPosition = (int) (y / cellYWithPadding);
	    
    	int position = mColumnNumber * rowPosition + columnPosition;
    	return getLocationPosition(position);
	}	
	
	/**
	 * rowSpan is fixed at 3, and canAddRow reports whether three cells from the start of the row
	 * are free. touchedView is reset for ScreenView to fill.
	 */
	public void updateCellInfo(int location, CellInfo cellInfo) {
		int rowBeginLocation = getRowBeginLocation(location);
		
		cellInfo.touchLocation = location;
		cellInfo.leftLocation = rowBeginLocation;
		cellInfo.rowSpan = 3;
        cellInfo.canAddRow = getVacantLocation(rowBeginLocation, 3) > -1;
        cellInfo.touchedView = null;
	}

	/**
	 * measureWidget places an item by this value.
	 */
	protected int getMappedLocation(int location) {
		return location;
	}
	
	/**
	 * Touch mapping passes each row-major grid position through this hook.
	 */
	protected int getLocationPosition(int position) {
		return position;
	}
	
	public boolean forceCellWidget(Widget widget) {
		return false;
	}
	
	public CellInfo findEmptySpace() {
		return findEmptySpace(mColumnNumber, mRowNumber);
	}	
	
	/**
	 * Scans the rows from the top, remembers the first free cell, and stops at the first fully
	 * free row. A free row gives full-row info with canAddRow true. If there is none, the result
	 * is a one-cell gap at the first free cell, with canAddRow left false. A full grid returns
	 * null.
	 */
	protected CellInfo findEmptySpace(int columnsCount, int rowsCount) {
		int bestLeft = -1;		
		int bestRow = -1;
		
		for (int r = 0; r < rowsCount; r++) {
			int rowVacant = 0;
			for (int c = 0; c < columnsCount; c++) {
				int index = r * columnsCount + c;
				if (isLocationOccupied(index)) {
					continue;
				}
				else if (bestLeft == -1) {
					bestLeft = index;
				}
				rowVacant++;
			}
			
			if (rowVacant == columnsCount) {
				bestRow = r;
				break;
			}
		}
		
		CellInfo cellInfo = null;
		
		if (bestRow > -1) {
			cellInfo = new CellInfo();
			cellInfo.leftLocation = bestRow * columnsCount;
            cellInfo.rowSpan = columnsCount;
	        cellInfo.touchLocation = cellInfo.leftLocation;
	        cellInfo.canAddRow = true;
		}
		else {
			if (bestLeft > -1) {
				cellInfo = new CellInfo();
				cellInfo.leftLocation = bestLeft;
                cellInfo.rowSpan = 1;
		        cellInfo.touchLocation = bestLeft;
			}
		}
		
		return cellInfo;
	}	
}

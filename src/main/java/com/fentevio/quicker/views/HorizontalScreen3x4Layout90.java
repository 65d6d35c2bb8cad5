package com.fentevio.quicker.views;

import android.content.Context;

import com.fentevio.quicker.db.Widget;

/**
 * MAPPED_LOCATION sends location 0 to cell 8, and LOCATION_POSITION sends 8 back to 0. The two
 * tables are inverses and must be edited together. Both hold exactly 12 entries.
 */
public class HorizontalScreen3x4Layout90 extends VerticalScreenLayout {
    // Maps the default ScreenLayout locations to locations which follow the arrangement of widgets when the phone is turned 90 degrees.
    private static final int[] MAPPED_LOCATION = {8, 4, 0, 1, 2, 3, 5, 6, 7, 9, 10, 11};
    // Maps from location to position when the device is rotated 90 degrees.
    private static final int[] LOCATION_POSITION = {2, 3, 4, 5, 1, 6, 7, 8, 0, 9, 10, 11};

    public HorizontalScreen3x4Layout90(int columnNumber, int rowNumber, Context context) {
        // Row and column counts reach the superclass in swapped order.
        super(rowNumber, columnNumber, context);
    }

    @Override
    public void measureWidget(ScreenView.LayoutParams lp) {
        final int mappedLocation = getMappedLocation(lp.location);
        // Only location 0 maps to cell 8, the one cell allowed to stretch over hspan rows.
        final boolean isSpanning2Rows = lp.hspan > 1 && mappedLocation == 8;
        int height;
        int width;
        if (isSpanning2Rows) {
            // This is the widget that spans two rows.
            height = mCellHeight * lp.hspan - WIDGETS_MARGIN;
            width = mCellWidth - WIDGETS_MARGIN;
        } else {
            height = mCellHeight - WIDGETS_MARGIN;
            width = mCellWidth * lp.hspan - WIDGETS_MARGIN;
        }

        // Half the margin goes on each side; an odd WIDGETS_MARGIN loses one pixel here.
        final int margin = WIDGETS_MARGIN / 2;
        lp.height = height;
        lp.width = width;
        lp.margin = margin;
        int rowIndex = mappedLocation / mColumnNumber;
        int columnIndex = mappedLocation % mColumnNumber;
        lp.left = mCellWidth * columnIndex + margin;
        // A tall widget grows up from its mapped cell in the bottom row over hspan rows.
        lp.top = mCellHeight * (isSpanning2Rows ? rowIndex + 1 - lp.hspan : rowIndex) + margin;
    }

    @Override
    protected int getMappedLocation(int location) {
        return MAPPED_LOCATION[location];
    }

    @Override
    protected int getLocationPosition(int location) {
        return LOCATION_POSITION[location];
    }

    @Override
    public boolean isLocationOccupied(int location) {
        // Occupancy is indexed by mapped location; callers pass unmapped ones.
        return mOccupiedLocations[MAPPED_LOCATION[location]];
    }

    @Override
    protected void setLocationOccupied(int location, boolean occupied) {
        mOccupiedLocations[MAPPED_LOCATION[location]] = occupied;
    }

    @Override
    protected int getRowBeginLocation(int location) {
        // Rows of three locations: 5 gives 3, and the row ends at 5.
        return location - (location % 3);
    }

    @Override
    protected int getRowEndLocation(int rowBeginLocation) {
        return rowBeginLocation + 2;
    }

    @Override
    public boolean forceCellWidget(Widget widget) {
        // This is the same location that measureWidget stretches over two rows.
        return widget.location == 0;
    }

    @Override
    public ScreenView.CellInfo findEmptySpace() {
        return findEmptySpace(mRowNumber, mColumnNumber);
    }
}

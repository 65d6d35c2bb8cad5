package com.fentevio.quicker.views;

import android.content.Context;

import com.fentevio.quicker.db.Widget;

/**
 * LOCATION_POSITION inverts MAPPED_LOCATION: location 0 goes to cell 10, and position of 10 is 0.
 * Both tables hold 15 entries and must change together. Locations 12 to 14 map to themselves.
 */
public class HorizontalScreen3x5Layout90 extends VerticalScreenLayout {
    // Maps the default ScreenLayout locations to locations which follow the arrangement of widgets when the phone is turned 90 degrees.
    private static final int[] MAPPED_LOCATION = {10, 5, 0, 11, 6, 1, 2, 3, 4, 7, 8, 9, 12, 13, 14};
    // Maps from location to position when the device is rotated 90 degrees.
    private static final int[] LOCATION_POSITION = {2, 5, 6, 7, 8, 1, 4, 9, 10, 11, 0, 3, 12, 13, 14};

    public HorizontalScreen3x5Layout90(int columnNumber, int rowNumber, Context context) {
        // Row and column counts reach the superclass in swapped order.
        super(rowNumber, columnNumber, context);
    }

    @Override
    public void measureWidget(ScreenView.LayoutParams lp) {
        final int mappedLocation = getMappedLocation(lp.location);
        // Locations 0 and 3 map to cells 10 and 11, the only cells that stretch over rows.
        final boolean isSpanning2Rows = lp.hspan > 1 && (mappedLocation == 10 || mappedLocation == 11);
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

        final int margin = WIDGETS_MARGIN / 2;
        lp.height = height;
        lp.width = width;
        lp.margin = margin;
        int rowIndex = mappedLocation / mColumnNumber;
        int columnIndex = mappedLocation % mColumnNumber;
        lp.left = mCellWidth * columnIndex + margin;
        // Tall widgets grow up from cells 10 and 11 in the bottom row over hspan rows.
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
        // Rows of three locations: 4 gives 3, and the row ends at 5.
        return location - (location % 3);
    }

    @Override
    protected int getRowEndLocation(int rowBeginLocation) {
        return rowBeginLocation + 2;
    }

    @Override
    public boolean forceCellWidget(Widget widget) {
        // These are the same two locations measureWidget stretches over two rows.
        return widget.location == 0 || widget.location == 3;
    }

    @Override
    public ScreenView.CellInfo findEmptySpace() {
        return findEmptySpace(mRowNumber, mColumnNumber);
    }
}

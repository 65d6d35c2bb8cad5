/*
 * Places widgets on a 15-cell screen for a device turned 270 degrees, sending each default
 * location, counted in rows of three, to a rotated grid cell through MAPPED_LOCATION, whose
 * inverse is LOCATION_POSITION. Locations 0 and 3 map to cells 4 and 3, the only cells whose
 * widgets measureWidget can make tall and the only locations forceCellWidget singles out.
 */
package com.fentevio.quicker.views;

import android.content.Context;

import com.fentevio.quicker.db.Widget;

public class HorizontalScreen3x5Layout270 extends VerticalScreenLayout {
    // Maps the default ScreenLayout locations to locations which follow the arrangement of widgets when the phone is turned 270 degrees.
    private static final int[] MAPPED_LOCATION = {4, 9, 14, 3, 8, 13, 0, 1, 2, 5, 6, 7, 10, 11, 12};
    // Maps from location to position when the device is rotated 270 degrees.
    private static final int[] LOCATION_POSITION = {6, 7, 8, 3, 0, 9, 10, 11, 4, 1, 12, 13, 14, 5, 2};

    public HorizontalScreen3x5Layout270(int columnNumber, int rowNumber, Context context) {
        // Row count goes first, the reverse of this constructor's parameter order.
        super(rowNumber, columnNumber, context);
    }

    @Override
    public void measureWidget(ScreenView.LayoutParams lp) {
        final int mappedLocation = getMappedLocation(lp.location);
        // Location 3 gives mapped cell 3; with hspan 2 its widget becomes one cell wide and two
        // cells high, each less WIDGETS_MARGIN.
        final boolean isSpanning2Rows = lp.hspan > 1 && (mappedLocation == 3 || mappedLocation == 4);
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
        // With mColumnNumber 5, mapped cell 13 gives row 2 and column 3.
        int rowIndex = mappedLocation / mColumnNumber;
        int columnIndex = mappedLocation % mColumnNumber;
        lp.left = mCellWidth * columnIndex + margin;
        // Tall widgets are pinned to the top edge whatever row their mapped cell is in.
        lp.top = (isSpanning2Rows ? 0 : mCellHeight * rowIndex) + margin;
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
        return mOccupiedLocations[MAPPED_LOCATION[location]];
    }

    @Override
    protected void setLocationOccupied(int location, boolean occupied) {
        // A location outside 0 to 14 throws ArrayIndexOutOfBoundsException.
        mOccupiedLocations[MAPPED_LOCATION[location]] = occupied;
    }

    @Override
    protected int getRowBeginLocation(int location) {
        // Location 13 gives row start 12 and row end 14.
        return location - (location % 3);
    }

    @Override
    protected int getRowEndLocation(int rowBeginLocation) {
        return rowBeginLocation + 2;
    }

    @Override
    public boolean forceCellWidget(Widget widget) {
        return widget.location == 0 || widget.location == 3;
    }

    @Override
    public ScreenView.CellInfo findEmptySpace() {
        return findEmptySpace(mRowNumber, mColumnNumber);
    }
}

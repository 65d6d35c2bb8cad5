/*
 * Places widgets on a 12-cell screen for a device turned 270 degrees by translating each default
 * location, counted in rows of three, into a cell of the rotated grid through MAPPED_LOCATION.
 * Sizing, positioning and occupancy all go through that table, and LOCATION_POSITION is its
 * inverse.
 */
package com.fentevio.quicker.views;

import android.content.Context;

import com.fentevio.quicker.db.Widget;

public class HorizontalScreen3x4Layout270 extends VerticalScreenLayout {
    // Maps the default ScreenLayout locations to locations which follow the arrangement of widgets when the phone is turned 270 degrees.
    private static final int[] MAPPED_LOCATION = {3, 7, 11, 0, 1, 2, 4, 5, 6, 8, 9, 10};
    // Maps from location to position when the device is rotated 270 degrees.
    private static final int[] LOCATION_POSITION = {3, 4, 5, 0, 6, 7, 8, 1, 9, 10, 11, 2};

    public HorizontalScreen3x4Layout270(int columnNumber, int rowNumber, Context context) {
        // Hands the row count over before the column count, the reverse of this constructor's
        // parameter order.
        super(rowNumber, columnNumber, context);
    }

    @Override
    public void measureWidget(ScreenView.LayoutParams lp) {
        final int mappedLocation = getMappedLocation(lp.location);
        int height;
        int width;
        // Only location 0 maps to cell 3, so only its widget is made tall: one cell wide and hspan
        // cells high, extending down from its row.
        if (lp.hspan > 1 && mappedLocation == 3) {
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
        // With mColumnNumber 4, mapped location 7 gives row 1 and column 3.
        int rowIndex = mappedLocation / mColumnNumber;
        int columnIndex = rowIndex == 0
                 ? mappedLocation
                 : mappedLocation % mColumnNumber;
        lp.left = mCellWidth * columnIndex + margin;
        lp.top = mCellHeight * rowIndex + margin;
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
        // Occupancy is kept per mapped cell, so callers pass default locations from 0 to 11.
        return mOccupiedLocations[MAPPED_LOCATION[location]];
    }

    @Override
    protected void setLocationOccupied(int location, boolean occupied) {
        mOccupiedLocations[MAPPED_LOCATION[location]] = occupied;
    }

    @Override
    protected int getRowBeginLocation(int location) {
        // Location 7 gives row start 6, and getRowEndLocation then gives 8.
        return location - (location % 3);
    }

    @Override
    protected int getRowEndLocation(int rowBeginLocation) {
        return rowBeginLocation + 2;
    }

    @Override
    public boolean forceCellWidget(Widget widget) {
        return widget.location == 0;
    }

    @Override
    public ScreenView.CellInfo findEmptySpace() {
        return findEmptySpace(mRowNumber, mColumnNumber);
    }
}

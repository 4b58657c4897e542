/*
 * Shows a list of areas in the wheel picker. Each row displays the area's name, and a row's value
 * is just its position, so the values run from 0 to size minus 1 in steps of 1.
 */
package com.callarix.app.widget.picker.wheel.adapter;

import com.callarix.app.widget.picker.areapicker.Area;

import java.util.List;

public class AreaWheelAdapter extends WheelAdapter {

    List<Area> mAreas;

    public AreaWheelAdapter(List<Area> areas) {
        mAreas = areas;
    }

    @Override
    public int getCount() {
        return mAreas.size();
    }

    @Override
    public String getItem(int index) {
        return mAreas.get(index).name;
    }

    @Override
    public int getValue(int index) {
        return index;
    }

    @Override
    public int getStartValue() {
        return 0;
    }

    @Override
    public void setStartValue(int s) {

    }

    @Override
    public int getEndValue() {
        // With an empty list this returns -1, so the end lies below the start value of 0.
        return mAreas.size() - 1;
    }

    @Override
    public int getInterval() {
        return 1;
    }

    @Override
    public int getValueIndex(int v) {
        return 0;
    }
}

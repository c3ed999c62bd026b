// Stand-in for MPAndroidChart (not to be had here): a labelled list of entries with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet {
    private List<E> mValues;
    private final List<Integer> mColors = new ArrayList<Integer>();
    private boolean mDrawValues = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    /**
     * The label is dropped and the default colour is grey here, whereas MPAndroidChart keeps the
     * label and starts with a light blue.
     */
    public DataSet(List<E> values, String label) {
        mValues = values;
        mColors.add(Color.GRAY);
    }

    public void setValues(List<E> values) {
        mValues = values;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public float getXMax() {
        float max = 0f;
        for (int i = 0; i < mValues.size(); i++) {
            max = i == 0 ? mValues.get(i).getX() : Math.max(max, mValues.get(i).getX());
        }
        return max;
    }

    @Override
    public float getYMax() {
        float max = 0f;
        for (int i = 0; i < mValues.size(); i++) {
            max = i == 0 ? mValues.get(i).getY() : Math.max(max, mValues.get(i).getY());
        }
        return max;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /**
     * Ignored here; MPAndroidChart draws the entries' icons when this is on.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}

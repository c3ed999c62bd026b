/*
 * Builds text item views for a wheel. getItem creates a view when none is passed for reuse, finds
 * its TextView and fills it from the subclass's getItemText. Subclasses call
 * notifyDataChangedEvent after changing their data, and that tells every registered observer.
 */
package com.valnerio.helpdesk.widget.datetimeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter whose items are texts. With itemResourceId -1 (the default) each item is a
 * plain TextView styled by configureTextView; otherwise the layout is inflated and the text goes
 * into itemTextResourceId (or the layout itself when that is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected int itemResourceId = -1;
    protected int itemTextResourceId;
    private List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null instead of throwing; for example, index 5 of a
        // five-item adapter.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        // A reused view goes through the same lookup, so its old text is replaced.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Default styling is applied only to the plain TextView; an inflated layout keeps its
            // own styling.
            if (itemResourceId == -1) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp, so this is 16 sp.
        view.setTextSize(16);
        view.setLines(1);
    }

    protected View getView(int resource, ViewGroup parent) {
        if (resource == -1) {
            return new TextView(context);
        }
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    protected TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        // With a layout but no text id and a root that is not a TextView, this returns null and
        // getItem leaves the view untouched.
        return textResource != 0 ? (TextView) view.findViewById(textResource) : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Loops over a copy, so an observer may register or unregister during its callback.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
            observer.onChanged();
        }
    }
}

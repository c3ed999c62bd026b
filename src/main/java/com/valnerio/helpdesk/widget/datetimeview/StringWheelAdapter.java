/*
 * Feeds a wheel from a list of NameValue entries: each entry's name field is the item text, and
 * getItemNameValue hands back the whole entry by index. A null list counts as zero items, and
 * index lookups outside 0..count-1 return an empty string, null entry or null view instead of
 * throwing. Only setTheValue fires the data-changed notification.
 */
package com.valnerio.helpdesk.widget.datetimeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerio.helpdesk.entity.NameValue;

import java.util.ArrayList;
import java.util.List;

public class StringWheelAdapter extends AbstractWheelTextAdapter {

	/**
	 * The list reference is kept as given, not copied, so later edits by the caller are not
	 * announced to observers.
	 */
	private List<NameValue> theValue = new ArrayList<>();

	/**
	 * Constructor
	 */
	public StringWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public StringWheelAdapter(Context context, List<NameValue> dataList) {
		super(context);
		// Assigned without notification and may be null, which getItemsCount treats as empty.
		theValue = dataList;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return theValue.get(index).name;
		}
		return "";
	}

	public NameValue getItemNameValue(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return theValue.get(index);
        }
        return null;
    }

	public void setTheValue(List<NameValue> theValue){
		this.theValue = theValue;
		notifyDataChangedEvent();
	}

	@Override
	public int getItemsCount() {
		// A null list gives 0, so every bounds check in this class then rejects any index.
		return (theValue == null ? 0 : theValue.size());
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			View view = convertView;
			if (view == null) {
				// A new view is built from the inherited item layout only when no recycled view is
				// passed in.
				view = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(view, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);

				// -1: the item is a plain TextView, style it here
				if (itemResourceId == -1) {
					configureTextView(textView);
				}
			}
			return view;
		}
		return null;
	}
	
}

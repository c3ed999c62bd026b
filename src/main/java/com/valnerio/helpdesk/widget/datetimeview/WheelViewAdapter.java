package com.valnerio.helpdesk.widget.datetimeview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface. Implement this interface in order to create your own adapter.
 * 
 * @see AbstractWheelTextAdapter
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Get view for item.
	 * 
	 * @param index                    the item index
	 * @param convertView              the old view to reuse if possible
	 * @param parent                   the parent that this view will eventually be attached to
	 */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * The wheel registers here to be told when the adapter's data changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Supplies a view for positions that have no item, such as the padding above the first entry
	 * and below the last.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}

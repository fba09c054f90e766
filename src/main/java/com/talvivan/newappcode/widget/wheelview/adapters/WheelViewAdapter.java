/*
 * View-based data source for a wheel, used in place of plain strings. It supplies an item count, a
 * view for each index and a view for empty slots, and it reports data changes through Android
 * DataSetObserver registration.
 */
package com.talvivan.newappcode.widget.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * In both view methods, convertView is an older view offered for reuse. A registered observer is
 * how the wheel learns that the item count or the item views have changed.
 */
public interface WheelViewAdapter
{
	/**
	 * Register an observer that is called when changes happen to the data used
	 * by adapter.
	 * 
	 * @param observer
	 *            the observer that will receive notifications
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver(DataSetObserver)}.
	 * 
	 * @param observer
	 *            the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns item view.
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets empty item view
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}

/*
 * Builds text item views for the wheel. getItem makes or reuses a view, finds its TextView through
 * itemTextResourceId and fills it from getItemText. Registered observers are told through
 * notifyDataChangedEvent, which subclasses call after their data changes.
 */
package com.talvivan.newappcode.widget.wheelview.adapters;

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
 * Wheel adapter whose items are text: each item view is inflated from the item layout and
 * getItemText(index) goes into its text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning: make a plain TextView as the item. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Text resource meaning: the item view itself is the TextView. */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Returns the text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// A passed view is reused as it is; only its text is replaced.
			convertView = getView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// Null text shows as empty.
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			textView.setText("");
		}
		return convertView;
	}

	private View getView(ViewGroup parent) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.parseColor("#FF333333"));
			view.setTextSize(18);
			view.setLines(1);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, pad, 0, pad);
			return view;
		}
		// With attachToRoot false, the parent only supplies layout params and the view is not
		// added to it.
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		// NO_RESOURCE with a view that is not a TextView gives null, and the item's text is left
		// untouched.
		if (itemTextResourceId == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		if (itemTextResourceId != NO_RESOURCE) {
			// The id must name a TextView inside the item, or the cast fails.
			return (TextView) view.findViewById(itemTextResourceId);
		}
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Kept in a list, so an observer added twice is told twice; unregister removes one copy.
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}

	/** Tells the registered observers that the items changed. */
	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : datasetObservers) {
			observer.onChanged();
		}
	}
}

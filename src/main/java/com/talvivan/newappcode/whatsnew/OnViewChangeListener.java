/*
 * Callback through which a view change is reported as an int.
 */
package com.talvivan.newappcode.whatsnew;

public interface OnViewChangeListener {
	
	public void OnViewChange(int view);
}

/*
 * Measures and lays out children with the same wrapping rule in both passes, so the rows counted
 * for the height match where the children are actually placed.
 */
package com.talvivan.newappcode.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout for the selected-contact chips: children left to right, wrapping to a new row when
 * the width runs out. Callers size its height from the last child's bottom, so every child is
 * placed even below the height it was given.
 */
public class MyViewGroup extends ViewGroup {

	private static final int SPACING = 8;

	public MyViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		// Each child gets its unconstrained size. A row breaks when the child plus trailing
		// spacing would pass the width, except for a row's first child, which is placed even if it
		// is wider. Example: width 300 with children 120 and 150; the first sits at x 8, then x
		// becomes 136, and 136+150+8 = 294 ≤ 300, so the second fits on the same row.
		int x = SPACING, y = SPACING, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (x > SPACING && x + w + SPACING > maxWidth) {
				x = SPACING;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			x += w + SPACING;
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// With no width limit the group is as wide as its widest row, trailing spacing included;
		// otherwise it takes the given size. The height is the last row's bottom plus spacing,
		// passed through resolveSize.
		int width = widthMode == MeasureSpec.UNSPECIFIED ? usedWidth : maxWidth;
		setMeasuredDimension(width, resolveSize(y + rowHeight + SPACING, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the actual width r - l, so if the parent assigns a width other than the
		// measured one, rows can break differently than onMeasure counted.
		int maxWidth = r - l;
		int x = SPACING, y = SPACING, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > SPACING && x + w + SPACING > maxWidth) {
				x = SPACING;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + SPACING;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}

/*
 * Custom-drawn index bar that splits its height into equal slots, one per entry of the fixed
 * letters array, and maps touch positions back to those slots. Two indices drive drawing. The
 * first, choose, is set from outside through setSelection or setLetterSelect and picks the
 * highlighted entry. The second, touched, is set by onTouchEvent and means a finger is down, which
 * tints the background. Every change calls invalidate, so onDraw repaints from these fields alone.
 */
package com.talvivan.scut.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z side bar of the contact lists ("↑" and "#" first). Touching or sliding over it reports
 * each letter the finger enters; the list's scroll listener highlights its current letter.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] letters = { "↑", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Highlighted slot; -1, or any value outside 0 to 27, matches no slot and so highlights
	 * nothing.
	 */
	private int choose = -1;
	/**
	 * Slot under the finger, -1 when no finger is down; comparing against it reports each slot
	 * once per entry.
	 */
	private int touched = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/** Highlights the entry at this place in the bar. */
	public void setSelection(int index) {
		choose = index;
		invalidate();
	}

	/** Highlights this letter (nothing if the bar has no such letter). */
	public void setLetterSelect(String s) {
		choose = -1;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].equals(s)) {
				choose = i;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touched >= 0) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// Each entry gets an equal slice: a bar 560 px tall gives 560 / 28 = 20 px per slot.
		float single = (float) getHeight() / letters.length;
		float density = getResources().getDisplayMetrics().density;
		// Text fills 80% of a slot but never exceeds 13 dp. For example, a 20 px slot on a
		// density-2 screen gives min(16, 26) = 16 px.
		paint.setTextSize(Math.min(single * 0.8f, 13 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			boolean selected = i == choose;
			paint.setColor(selected ? Color.parseColor("#FF1E88E5") : Color.parseColor("#FF666666"));
			paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float y = single * i + (single - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same slot arithmetic in reverse: y = 50 in a 560 px bar gives 50 / 560 * 28 = 2.5,
		// truncated to 2, which is "A".
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the finger enters a different slot; an index outside
			// the array, from a finger past the bar's ends, is ignored.
			if (index != touched && index >= 0 && index < letters.length) {
				touched = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
			break;
		// Up, cancel and every other action clear touched, so the tint disappears on the next
		// draw.
		default:
			touched = -1;
			invalidate();
			break;
		}
		// Returning true for every event keeps the move events coming after the down event.
		return true;
	}
}

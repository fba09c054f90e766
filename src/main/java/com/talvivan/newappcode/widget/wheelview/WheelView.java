/*
 * Draws the adapter's item views directly onto this view's canvas, one item height apart around
 * the current item, shifted by scrollingOffset. Touch moves become doScroll calls. Each whole item
 * height of offset changes currentItem, and the remainder stays in scrollingOffset. On release, a
 * Scroller drives either a fling or a settle (justify) through scrollTick, which re-posts itself
 * until the scroller stops. Item views are cached per index, and the cache and item height are
 * dropped whenever the adapter reports a change.
 */
package com.talvivan.newappcode.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.talvivan.newappcode.widget.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows the adapter's items with the current one in the middle between two
 * lines. Dragging or flinging moves the items; the item nearest the middle becomes current when
 * the wheel settles. A tap reports the tapped item.
 */
public class WheelView extends View {

	/**
	 * Length in milliseconds of the settle animation started by justify.
	 */
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	/**
	 * Pixel shift of the drawn items from their resting place; positive moves them down. doScroll
	 * keeps it under one item height by turning whole items into index changes.
	 */
	private int scrollingOffset = 0;
	/**
	 * Set once a drag passes the touch slop. Cleared only by finishScrolling, which also sends
	 * onScrollingFinished.
	 */
	private boolean isScrollingPerformed = false;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	// Item views by adapter index; the layout is only their parent for inflating.
	private SparseArray<View> items = new SparseArray<View>();
	private LinearLayout itemsParent;
	private Paint linePaint = new Paint();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Last scroller Y already applied. It is reset to 0 before each fling or settle because both
	 * start at Y 0.
	 */
	private int lastScrollY;
	private float downY, lastY;
	private int touchSlop, minFlingVelocity;

	/**
	 * Cached views may show old data, so they are dropped and the height is re-measured on next
	 * use. currentItem is clamped into the new range without telling the changing listeners; with
	 * no items it becomes 0.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			items.clear();
			itemHeight = 0;
			if (currentItem >= itemsCount()) {
				currentItem = Math.max(0, itemsCount() - 1);
			}
			requestLayout();
			invalidate();
		}
	};

	/**
	 * One step about every 16 ms: applies the scroller's movement since the last step. A fling
	 * that stops off-centre starts justify; a finished settle, or no offset left, ends the
	 * gesture.
	 */
	private Runnable scrollTick = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (scrollingOffset != 0 && !justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};
	/**
	 * True while a settle from justify runs. doScroll then lets the scroller continue past the
	 * ends, and scrollTick finishes instead of settling again.
	 */
	private boolean justifying = false;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.parseColor("#FF1E88E5"));
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called directly so the cache, item height and current item are reset for the new
		// adapter, also when it is null.
		dataObserver.onChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index current (wrapped on a cyclic wheel, ignored out of range otherwise). */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// For example, index -1 with 10 items gives ((-1 % 10) + 10) % 10 = 9.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * A view is built once per index, with no view to reuse, and kept until the adapter changes.
	 */
	private View itemView(int index) {
		View view = items.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			items.put(index, view);
		}
		return view;
	}

	/**
	 * Items get this view's inner width exactly and their natural height. Laying them out at 0,0
	 * lets them draw without a parent. Needs this view's measured width set first.
	 */
	private void measureItem(View view) {
		int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * Item 0 sets the height of every row. With no items, or a zero-height item, the view height
	 * is split over visibleItems, with at least 1 as the divisor.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && itemsCount() > 0) {
			View view = itemView(0);
			if (view != null) {
				measureItem(view);
				itemHeight = view.getMeasuredHeight();
			}
		}
		if (itemHeight == 0) {
			return getHeight() / Math.max(1, visibleItems);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && itemsCount() > 0) {
			View view = itemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		}
		// Sets the width early because measureItem reads it; the height here is not final.
		setMeasuredDimension(width, getMeasuredHeight());
		// Forces item 0 to be measured again at the new width, since its height can depend on
		// width.
		itemHeight = 0;
		// For example, 60 px items, 5 visible and 10 px padding top and bottom ask for 320 px,
		// limited by resolveSize to the parent's spec.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int count = itemsCount();
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		if (count > 0 && h > 0) {
			// Rows drawn on each side: height 300 and item 60 give 300 / 60 / 2 + 2 = 4, so
			// indexes current-4 to current+4. The extra two cover rows moved in by the offset.
			int half = getHeight() / h / 2 + 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				View view = itemView(index);
				if (view == null) {
					continue;
				}
				measureItem(view);
				canvas.save();
				// Top of row i: the centred row's top, plus i rows, plus the drag offset.
				canvas.translate(getPaddingLeft(), center - h / 2 + i * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		if (h > 0) {
			canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
			canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed, so nothing beneath receives them.
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(scrollTick);
			// A press stops a fling or settle where it is; the leftover offset waits for the next
			// release.
			scroller.forceFinished(true);
			justifying = false;
			downY = lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				startScrolling();
			}
			if (isScrollingPerformed) {
				int delta = (int) (event.getY() - lastY);
				doScroll(delta);
				// Only the whole pixels applied are added, so a fractional remainder carries into
				// the next move.
				lastY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isScrollingPerformed) {
				// Rows from the middle to the tap: height 300, item 60 and a tap at y 210 give
				// round(60 / 60) = 1, the item after the current one.
				int steps = Math.round((event.getY() - (getHeight() / 2f)) / getItemHeight());
				int index = currentItem + steps;
				if (isCyclic) {
					index = ((index % itemsCount()) + itemsCount()) % itemsCount();
				}
				if (index >= 0 && index < itemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			} else {
				// Velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// Flings from 0 with no practical limit; doScroll stops it at the ends of a
					// non-cyclic wheel.
					scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
					post(scrollTick);
				} else {
					justify();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			// An up has already started a fling or settle above; a cancelled drag only gets the
			// settle.
			if (event.getAction() == MotionEvent.ACTION_CANCEL && isScrollingPerformed) {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			justifying = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	// Moves the items by delta pixels; whole items passed change the current item.
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = itemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Division rounds toward zero. Offset 130 with 60 px items gives 2 steps, the index goes
		// down by 2, and 10 px are left; -130 gives -2 and -10 px.
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (!isCyclic) {
			// At the first item the move is cut short. Current 1 with 2 steps becomes 1 step to
			// item 0 with 70 px offset, which the limit below reduces to 30.
			if (pos < 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		scrollingOffset -= steps * h;
		setCurrentItem(pos);
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			// Past the first or last item: hold at most half an item, stop a fling there.
			scrollingOffset = Math.max(-h / 2, Math.min(h / 2, scrollingOffset));
			if (!justifying) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	// Scrolls the nearest item into the middle, then reports the end of scrolling.
	private void justify() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		if (offset == 0 || h == 0) {
			finishScrolling();
			return;
		}
		// By default, move back by the offset onto the current item.
		int distance = -offset;
		// Past half a row, for example offset 40 with 60 px items, move on by 60 - 40 = 20.
		// doScroll then makes the neighbour current with offset 0. With no neighbour it moves back
		// instead.
		if (Math.abs(offset) > h / 2) {
			int next = currentItem + (offset > 0 ? -1 : 1);
			if (isCyclic || (next >= 0 && next < itemsCount())) {
				distance = offset > 0 ? h - offset : -h - offset;
			}
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		removeCallbacks(scrollTick);
		post(scrollTick);
	}
}

/*
 * Builds a dialog of three WheelViews whose item indices are offsets: the year index counts from
 * startYear, the month index runs 0-11, and the day index runs from 0 to the month's length minus
 * 1. Changing the year or month rebuilds the day wheel through updateDays, so the wheel never
 * offers a day the month lacks. OK turns the indices back into a date, computes its weekday with
 * Calendar and calls the listener with hour and minute 0. Both buttons dismiss the dialog.
 */
package com.talvivan.newappcode.widget.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.talvivan.R;
import com.talvivan.newappcode.widget.wheelview.OnWheelChangedListener;
import com.talvivan.newappcode.widget.wheelview.WheelView;
import com.talvivan.newappcode.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.Calendar;

/**
 * Date picker dialog: year, month and day wheels (the day wheel follows the month's length) with
 * OK and cancel. OK hands the picked date to the listener with a 1-based month.
 */
public class MyDateTimePickerDialog extends Dialog implements View.OnClickListener {

	public interface OnDateTimeSetListener {
		/** monthOfYear is 1-12; week is Calendar's day of the week (1 Sunday ... 7 Saturday). */
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int week);
	}

	/**
	 * The first value of the year wheel; index i on that wheel means year startYear + i.
	 */
	private final int startYear;
	private final OnDateTimeSetListener listener;
	private WheelView wvYear, wvMonth, wvDay;

	/**
	 * @param initDate "yyyy-MM-dd", or anything else for today
	 * @param title    the dialog's title, none if empty
	 */
	public MyDateTimePickerDialog(Activity activity, String initDate, int startYear, int endYear,
			String title, OnDateTimeSetListener listener) {
		super(activity);
		this.startYear = startYear;
		this.listener = listener;
		if (title == null || title.length() == 0) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(title);
		}
		setContentView(R.layout.dialog_time_picker);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
		try {
			// A null string, fewer than three parts or a non-number throws a RuntimeException and
			// keeps today, and because all three parts are parsed first, a partial parse changes
			// nothing. "2021-02-30" is accepted as year 2021, month index 1, day 30, and
			// updateDays later trims the day.
			String[] parts = initDate.trim().split("-");
			int y = Integer.parseInt(parts[0]), m = Integer.parseInt(parts[1]), d = Integer.parseInt(parts[2]);
			year = y;
			month = m - 1;
			day = d;
		} catch (RuntimeException e) {
			// not a date: today
		}
		// Clamps the year into the wheel's range and the month to 0-11; for example, year 1990
		// with startYear 2000 shows 2000.
		year = Math.max(startYear, Math.min(endYear, year));
		month = Math.max(0, Math.min(11, month));

		wvYear = (WheelView) findViewById(R.id.wv_year);
		wvMonth = (WheelView) findViewById(R.id.wv_month);
		wvDay = (WheelView) findViewById(R.id.wv_day);
		wvYear.setViewAdapter(new NumberAdapter(activity, startYear, endYear, "年"));
		wvYear.setCurrentItem(year - startYear);
		wvMonth.setViewAdapter(new NumberAdapter(activity, 1, 12, "月"));
		wvMonth.setCyclic(true);
		wvMonth.setCurrentItem(month);
		wvDay.setViewAdapter(new NumberAdapter(activity, 1, 31, "日"));
		wvDay.setCyclic(true);
		// The day is first placed on a full 1-31 wheel and then trimmed by updateDays to the
		// month's length.
		wvDay.setCurrentItem(Math.max(1, Math.min(31, day)) - 1);
		updateDays();

		OnWheelChangedListener changed = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Day changes need no listener, because only the year and the month affect how many days
		// there are.
		wvYear.addChangingListener(changed);
		wvMonth.addChangingListener(changed);

		findViewById(R.id.btn_dialog_time_true).setOnClickListener(this);
		findViewById(R.id.btn_dialog_time_cancel).setOnClickListener(this);
	}

	// Gives the day wheel as many days as the chosen month has.
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Uses day 1 so that setting the month never rolls over, and clear() drops the current
		// time fields first.
		c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the day index before replacing the adapter; for example, moving from 31 March to
		// February 2021 (28 days) turns index 30 into 27, which is day 28.
		wvDay.setCurrentItem(Math.min(wvDay.getCurrentItem(), max - 1));
		wvDay.setViewAdapter(new NumberAdapter(getContext(), 1, max, "日"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dialog_time_true && listener != null) {
			int year = startYear + wvYear.getCurrentItem();
			int month = wvMonth.getCurrentItem();
			int day = wvDay.getCurrentItem() + 1;
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month, day);
			// Calendar takes the 0-based month, and the listener receives month + 1; DAY_OF_WEEK
			// comes from the calendar set to the chosen date.
			listener.onDateTimeSet(year, month + 1, day, 0, 0, c.get(Calendar.DAY_OF_WEEK));
		}
		dismiss();
	}

	/**
	 * Shows the consecutive integers min..max with a unit suffix, where index i shows min + i; for
	 * example, min 2000 at index 5 shows "2005年".
	 */
	private static class NumberAdapter extends AbstractWheelTextAdapter {
		private final int min, max;
		private final String unit;

		NumberAdapter(Context context, int min, int max, String unit) {
			super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return (min + index) + unit;
		}
	}
}

/*
 * Shows a dialog of NumberPicker wheels and returns the picked moment, kept between a start and an
 * end time. mSelected is the one value the wheels mirror. Each wheel change reads all wheels into
 * it, clamps it into range and writes it back to every wheel, so the wheels always show a real,
 * in-range moment. The handler runs only from the positive button.
 */
package com.garbenor.gocom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog of wheels that picks a day (and, with showSpecificTime, a time) between the first
 * and the last one given ("yyyy-MM-dd HH:mm"). The handler gets "yyyy年MM月dd日", or
 * "yyyy年MM月dd日 HH:mm" with the time.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT_IN = "yyyy-MM-dd HH:mm";

	private final Context mContext;
	private final ResultHandler mHandler;
	private final Calendar mStart;
	private final Calendar mEnd;
	private final Calendar mSelected = Calendar.getInstance();
	private boolean mShowTime = true;
	private boolean mLoop = true;
	private NumberPicker[] mWheels;

	public CustomDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
		mContext = context;
		mHandler = handler;
		// A start or end that fails to parse stays at the current time, because parse returns its
		// calendar unchanged after printing the error.
		mStart = parse(startTime);
		mEnd = parse(endTime);
	}

	public void showSpecificTime(boolean show) {
		mShowTime = show;
	}

	/** whether a wheel goes round from its last value to its first */
	public void setIsLoop(boolean loop) {
		mLoop = loop;
	}

	/** opens on the time given ("yyyy-MM-dd", or with " HH:mm") */
	public void show(String time) {
		// A value without a space gets " 00:00" appended so it fits FORMAT_IN.
		mSelected.setTimeInMillis(parse(time.contains(" ") ? time : time + " 00:00").getTimeInMillis());
		// Clamped before the wheels are built, so an opening time outside the range opens on the
		// nearer bound.
		clamp();
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Three wheels (year, month, day), or five with hour and minute; a wheel's index is its
		// row in the ranges of updateWheels.
		mWheels = new NumberPicker[mShowTime ? 5 : 3];
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				readWheels();
				clamp();
				updateWheels();
			}
		};
		for (int i = 0; i < mWheels.length; i++) {
			mWheels[i] = new NumberPicker(mContext);
			mWheels[i].setOnValueChangedListener(listener);
			layout.addView(mWheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		updateWheels();
		new AlertDialog.Builder(mContext)
				.setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String format = mShowTime ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日";
						mHandler.handle(new SimpleDateFormat(format, Locale.CHINA).format(mSelected.getTime()));
					}
				})
				.show();
	}

	private void readWheels() {
		int day = mWheels[2].getValue();
		// The day is read first and the day of month set to 1 before year and month change. A day
		// 31 moving to a 30-day month is then capped at 30 instead of rolling into the next month.
		mSelected.set(Calendar.DAY_OF_MONTH, 1);
		mSelected.set(Calendar.YEAR, mWheels[0].getValue());
		mSelected.set(Calendar.MONTH, mWheels[1].getValue() - 1);
		mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (mShowTime) {
			mSelected.set(Calendar.HOUR_OF_DAY, mWheels[3].getValue());
			mSelected.set(Calendar.MINUTE, mWheels[4].getValue());
		}
	}

	private void updateWheels() {
		// Each row holds min, max and current value. The month shows 1 to 12 while Calendar counts
		// 0 to 11, and the day maximum follows the selected month. Months, days and times outside
		// start and end are still offered, and clamp pulls the choice back after the change.
		int[][] ranges = {
				{mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), mSelected.get(Calendar.YEAR)},
				{1, 12, mSelected.get(Calendar.MONTH) + 1},
				{1, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH), mSelected.get(Calendar.DAY_OF_MONTH)},
				{0, 23, mSelected.get(Calendar.HOUR_OF_DAY)},
				{0, 59, mSelected.get(Calendar.MINUTE)}};
		for (int i = 0; i < mWheels.length; i++) {
			// Min and max are set before the value, so the value always lands inside the new
			// range.
			mWheels[i].setMinValue(ranges[i][0]);
			mWheels[i].setMaxValue(ranges[i][1]);
			mWheels[i].setValue(ranges[i][2]);
			mWheels[i].setWrapSelectorWheel(mLoop);
		}
	}

	private void clamp() {
		if (mSelected.before(mStart)) {
			mSelected.setTimeInMillis(mStart.getTimeInMillis());
		} else if (mSelected.after(mEnd)) {
			mSelected.setTimeInMillis(mEnd.getTimeInMillis());
		}
	}

	private static Calendar parse(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT_IN, Locale.CHINA).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
}

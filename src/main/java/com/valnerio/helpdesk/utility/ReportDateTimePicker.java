/*
 * Drives a set of wheel views that let the user pick a date, and optionally a time, and reads the
 * chosen values back as numbers or formatted strings. The constructor finds the five wheels, and
 * then initPicker fills the year, month and day wheels, hides the hour and minute wheels and
 * switches getDateTime to its date-only format. A shared scroll listener rebuilds the day wheel
 * whenever the year or month wheel stops, so the number of days always fits the selected month.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.widget.datetimeview.NumericWheelAdapter;
import com.valnerio.helpdesk.widget.datetimeview.OnWheelScrollListener;
import com.valnerio.helpdesk.widget.datetimeview.WheelView;

public class ReportDateTimePicker {
	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;
	private WheelView mWvHour;
	private WheelView mWvMinute;

	/**
	 * The parent must contain all five wheel ids, because initPicker calls setVisibility on every
	 * wheel without a null check.
	 */
	public ReportDateTimePicker(View parent) {
		mWvYear = (WheelView) parent.findViewById(R.id.year);
		mWvMonth = (WheelView) parent.findViewById(R.id.month);
		mWvDay = (WheelView) parent.findViewById(R.id.day);
		mWvHour = (WheelView) parent.findViewById(R.id.hour);
		mWvMinute = (WheelView) parent.findViewById(R.id.min);
	}
	/**
	 * 获取日期时间
	 */
	public String getDateTime(){
		// Before initPicker runs, mIsDate is false and the minutes are included; after it, only
		// the date is returned, for example year 2024, month 3, day 5 gives "2024/03/05".
		return mIsDate ? String.format("%1$d/%2$02d/%3$02d", getYear(), getMonth(), getDay()) : String.format("%1$d/%2$02d/%3$02d %4$02d:%5$02d", getYear(), getMonth(), getDay(), getHour(), getMinute());
	}

	/**
	 * Unlike getDateTime, the time is always included here, with dashes as separators and seconds
	 * fixed at 00, for example "2024-03-05 09:07:00".
	 */
	public String getTime() {
		return String.format("%1$d-%2$02d-%3$02d %4$02d:%5$02d:00", getYear(), getMonth(), getDay(), getHour(), getMinute());
	}
	public int getYear() {
		// Item index 0 is 2017, matching the setValue(2017, 2050) range given to the year adapter
		// in initPicker.
		return mWvYear.getCurrentItem() + 2017;
	}

	public int getMonth() {
		return mWvMonth.getCurrentItem() + 1;
	}

	public int getDay() {
		return mWvDay.getCurrentItem() + 1;
	}

	public int getHour() {
		return mWvHour.getCurrentItem();
	}

	public int getMinute() {
		return mWvMinute.getCurrentItem();
	}
	
	public void setEnabled(boolean enabled){
		if (mWvYear != null) {
			mWvYear.setEnabled(enabled);
		}
		if (mWvMonth != null) {
			mWvMonth.setEnabled(enabled);
		}
		if (mWvDay != null) {
			mWvDay.setEnabled(enabled);
		}
		if (mWvHour != null) {
			mWvHour.setEnabled(enabled);
		}
		if (mWvMinute != null) {
			mWvMinute.setEnabled(enabled);
		}
	}
	
	private NumericWheelAdapter nwAdapterYear;
	private NumericWheelAdapter nwAdapterMonth;
	private NumericWheelAdapter nwAdapterDay;
	
	private boolean mIsDate = false;
	
	/**
	 * A zero year, month or day hides that wheel instead of filling it. The adapters are created
	 * once and reused on later calls.
	 */
	public void initPicker(Context context, int year, int month, int day) {
		if (nwAdapterYear == null) {
			nwAdapterYear = new NumericWheelAdapter(context);
		}
		if (nwAdapterMonth == null) {
			nwAdapterMonth = new NumericWheelAdapter(context);
		}
		if (nwAdapterDay == null) {
			nwAdapterDay = new NumericWheelAdapter(context);
		}
		mWvYear.setVisibility(View.VISIBLE);
		mWvMonth.setVisibility(View.VISIBLE);
		mWvDay.setVisibility(View.VISIBLE);
		if (year != 0){
			nwAdapterYear.setValue(2017, 2050);
			nwAdapterYear.setLabel("年");
			mWvYear.setViewAdapter(nwAdapterYear);
			mWvYear.addScrollingListener(scrollListener);
			// The selected year becomes an item offset from 2017, so 2023 selects item 6.
			mWvYear.setCurrentItem(year - 2017);
		}else{
			mWvYear.setVisibility(View.GONE);
		}
		if (month != 0){
			nwAdapterMonth.setData(1, 12, "%02d");
			nwAdapterMonth.setLabel("月");
			mWvMonth.setViewAdapter(nwAdapterMonth);
			mWvMonth.addScrollingListener(scrollListener);
			mWvMonth.setCurrentItem(month - 1);
		}else{
			mWvMonth.setVisibility(View.GONE);
		}
		if (day != 0){
			// initDay resets the day wheel to item 0, so the requested day has to be applied after
			// it, not before.
			initDay(year, month);
			mWvDay.setCurrentItem(day - 1);
		}else{
			mWvDay.setVisibility(View.GONE);
		}
		mIsDate = true;
		mWvHour.setVisibility(View.GONE);
		mWvMinute.setVisibility(View.GONE);
	}
	
	/**
	 * 更新天的数据
	 */
	private void initDay(int year, int month) {
		nwAdapterDay.setData(1, getDay(year, month), "%02d");
		nwAdapterDay.setLabel("日");
		mWvDay.setViewAdapter(nwAdapterDay);
		mWvDay.setCurrentItem(0);
	}
	/**
	 * 根据年月判断日期的多少
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Rebuilding the day wheel from the current year and month also resets the selected
			// day to the first day.
			int n_year = mWvYear.getCurrentItem() + 2017;// 年
			int n_month = mWvMonth.getCurrentItem() + 1;//月
			initDay(n_year,n_month);
		}
	};
}

/*
 * Plots three lines, for new, solved and deleted ticket counts, against the date strings in
 * BaseReportActivity.dateListInfo, refreshed when an EventBus notification of type 40011 delivers
 * ReportTicketNumber records. onEvent stores the records in result; refreshData refills the three
 * reused entry lists by matching each date to a record name, scaling counts by 1000 when any count
 * exceeds 10000. It either swaps values into existing data sets at indices 0, 1 and 2 or creates
 * them in that order. onCallBack reads the same result and date list to show unscaled counts in
 * the marker. The number of x positions comes from dateListInfo's size, so it must be filled
 * before a notification arrives.
 */
package com.valnerio.helpdesk.report.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportTicketNumber;
import com.valnerio.helpdesk.report.BaseReportActivity;
import com.valnerio.helpdesk.widget.ReportMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketNumReportView extends BaseReportView implements ReportMarkerView.CallBack {

	public TicketNumReportView() {
	}

	public static TicketNumReportView newInstance() {
		TicketNumReportView view = new TicketNumReportView();
		Bundle args = new Bundle();
		view.setArguments(args);
		return view;
	}

	private LineChart mChart;
	private ReportMarkerView markerView;

	/**
	 * Reused across refreshes: cleared and refilled in refreshData, then handed to the data sets
	 * through setValues or their constructors.
	 */
	private ArrayList<Entry> entryNew = new ArrayList<>();
	private ArrayList<Entry> entrySolved = new ArrayList<>();
	private ArrayList<Entry> entryDelete = new ArrayList<>();

	/**
	 * Order matters: refreshData reads these back from the chart data by index as new, solved,
	 * deleted.
	 */
	private LineDataSet mLdsNew;
	private LineDataSet mLdsSolved;
	private LineDataSet mLdsDelete;

	@Override
	protected int getLayout() {
		return R.layout.report_line_chart_view;
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void initView(View view) {
		mChart = (LineChart) view.findViewById(R.id.report_line_chart);
		mChart.setLogEnabled(true);
		mChart.getDescription().setEnabled(false);
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		mChart.setScaleEnabled(false);
		mChart.setTouchEnabled(true);
		mChart.setNoDataText("无数据");

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisMinimum(0);
		xAxis.setGranularity(1);
		// Seven x labels; the text comes from the formatter set on every refresh.
		xAxis.setLabelCount(7);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.removeAllLimitLines();
		leftAxis.setAxisMaximum(200f);
		leftAxis.setAxisMinimum(0f);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawLimitLinesBehindData(true);
		mChart.getAxisRight().setEnabled(false);
		mChart.animateX(2500);

		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);

		markerView = new ReportMarkerView(getActivity());
		markerView.setChartView(mChart);
		mChart.setMarker(markerView);
	}

	/**
	 * A null or empty result clears the chart and returns before dateListInfo is read.
	 */
	public void refreshData() {
		if (result == null || result.size() == 0) {
			mChart.clear();
			return;
		}

		// The date formatter is reapplied each time, since it comes from the base class and
		// presumably follows the current date list.
		mChart.getXAxis().setValueFormatter(getAxisValueFormatter());
		mChart.getXAxis().setAxisMinimum(0f);

		entryNew.clear();
		entrySolved.clear();
		entryDelete.clear();

		// The maximum covers every count of every record, including records whose names are not in
		// dateListInfo, so those records can still switch on scaling.
		int max = -1;
		for (ReportTicketNumber reportTicketNumber : result) {
			if (reportTicketNumber.deletedTicketCount > max) {
				max = reportTicketNumber.deletedTicketCount;
			}
			if (reportTicketNumber.newTicketCount > max) {
				max = reportTicketNumber.newTicketCount;
			}
			if (reportTicketNumber.solvedTicketCount > max) {
				max = reportTicketNumber.solvedTicketCount;
			}
		}
		// above 10000 the values are shown in thousands
		boolean isNormal = max > 10000;

		// Example: a maximum of 15000 sets unit to 1000; a count of 1999 is then plotted as 1 by
		// integer division.
		int unit = isNormal ? 1000 : 1;
		// Unlike max, this tracks only the scaled values actually plotted and sets the axis
		// ceiling.
		int localMax = 0;
		for (int i = 0; i < BaseReportActivity.dateListInfo.size(); i++) {
			String name = BaseReportActivity.dateListInfo.get(i);
			int deleted = 0;
			int solved = 0;
			int newTicket = 0;

			// Linear search per date; the first record with a matching name wins, and dates with
			// no record plot 0 on all three lines.
			for (int j = 0; j < result.size(); j++) {
				if (name.equals(result.get(j).name)) {
					deleted = result.get(j).deletedTicketCount / unit;
					solved = result.get(j).solvedTicketCount / unit;
					newTicket = result.get(j).newTicketCount / unit;
					break;
				}
			}

			if (deleted > localMax) {
				localMax = deleted;
			}
			if (newTicket > localMax) {
				localMax = newTicket;
			}
			if (solved > localMax) {
				localMax = solved;
			}

			Entry entrySingNew = new Entry(i, newTicket);
			Entry entry = new Entry(i, solved);
			Entry entryDeleted = new Entry(i, deleted);
			entryNew.add(entrySingNew);
			entrySolved.add(entry);
			entryDelete.add(entryDeleted);
		}

		// The ceiling is 30 when every plotted value is 0, otherwise 10 above the peak; a peak of
		// 42 gives 52.
		float maxNum = 30;
		if (localMax != 0) {
			maxNum = localMax + 10f;
		}
		mChart.getAxisLeft().setAxisMaximum(maxNum);
		mChart.getAxisLeft().setValueFormatter(getAxisYNumberValueFormatter(isNormal));

		// Assumes three data sets exist at indices 0 to 2, as created by the branch below on the
		// first non-empty refresh.
		if (mChart.getData() != null &&
				((LineData) mChart.getData()).getDataSetCount() > 0) {
			mLdsNew = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(0);
			mLdsNew.setValues(entryNew);

			mLdsSolved = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(1);
			mLdsSolved.setValues(entrySolved);

			mLdsDelete = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(2);
			mLdsDelete.setValues(entryDelete);

			((LineData) mChart.getData()).notifyDataChanged();
			mChart.notifyDataSetChanged();
		} else {
			mLdsNew = new LineDataSet(entryNew, "新建");
			mLdsNew.setLineWidth(1f);
			mLdsNew.setCircleRadius(1.5f);
			mLdsNew.setColor(EweiDeskInfo.getResources().getColor(R.color.chat_view));
			mLdsNew.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.chat_view));
			mLdsNew.setDrawValues(false);

			mLdsSolved = new LineDataSet(entrySolved, "完成");
			mLdsSolved.setLineWidth(1f);
			mLdsSolved.setCircleRadius(1.5f);
			mLdsSolved.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
			mLdsSolved.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
			mLdsSolved.setDrawValues(false);

			mLdsDelete = new LineDataSet(entryDelete, "删除");
			mLdsDelete.setLineWidth(1f);
			mLdsDelete.setCircleRadius(1.5f);
			mLdsDelete.setColor(EweiDeskInfo.getResources().getColor(R.color.text_register));
			mLdsDelete.setCircleColor(EweiDeskInfo.getResources().getColor(R.color.text_register));
			mLdsDelete.setDrawValues(false);

			ArrayList<ILineDataSet> dataSets = new ArrayList<>();
			dataSets.add(mLdsNew);
			dataSets.add(mLdsSolved);
			dataSets.add(mLdsDelete);

			LineData data = new LineData(dataSets);
			mChart.setData(data);
			// Registered once with the data sets, so the marker only asks for text after data
			// exists.
			markerView.setCallBack(this);
		}
		mChart.invalidate();
		// Resets any zoom or pan so the whole date range is visible after new data.
		mChart.fitScreen();
	}

	private List<ReportTicketNumber> result;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusNotify notify) {
		if (notify.type == 40011) {
			result = (List<ReportTicketNumber>) notify.obj;
			refreshData();
		}
	}

	@Override
	public void onCallBack(float x, String s) {
		// Looks up the record whose name matches the date at x position in dateListInfo, as the
		// plotted points do. Dates with no record show 0. Raw unscaled counts are shown.
		int index = (int) x;
		// When result is null or x is past the last date, setText is skipped and the marker keeps
		// its earlier text.
		if (result != null && index < BaseReportActivity.dateListInfo.size()) {
			String name = BaseReportActivity.dateListInfo.get(index);
			int newCount = 0;
			int solvedCount = 0;
			int deletedCount = 0;
			for (ReportTicketNumber reportTicketNumber : result) {
				if (name.equals(reportTicketNumber.name)) {
					newCount = reportTicketNumber.newTicketCount;
					solvedCount = reportTicketNumber.solvedTicketCount;
					deletedCount = reportTicketNumber.deletedTicketCount;
					break;
				}
			}
			// One line per series, in the same order as the data sets.
			markerView.getTvContent().setText("新建：" + newCount + "\n" +
					"完成：" + solvedCount + "\n" +
					"删除：" + deletedCount);
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}
}

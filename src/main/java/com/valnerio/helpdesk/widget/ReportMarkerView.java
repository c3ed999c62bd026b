/*
 * Chart marker that writes the highlighted entry's y value into its text view. It then passes the
 * entry's x and that text to an optional callback, which can rewrite the text through
 * getTvContent.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.valnerio.helpdesk.R;

/**
 * 报表图表的数值提示框：默认显示选中点的数值，设置了回调时由回调按 x 值改写内容
 */
public class ReportMarkerView extends MarkerView {

    public interface CallBack {
        void onCallBack(float x, String value);
    }

    private TextView mTvContent;
    private CallBack mCallBack;

    public ReportMarkerView(Context context) {
        super(context, R.layout.widget_report_marker);
        mTvContent = (TextView) findViewById(R.id.tv_report_marker_content);
    }

    public TextView getTvContent() {
        return mTvContent;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float y = e.getY();
        // Whole values drop the decimal part: 12.0 shows as "12", while 12.5 stays "12.5".
        String value = y == (int) y ? String.valueOf((int) y) : String.valueOf(y);
        mTvContent.setText(value);
        if (mCallBack != null) {
            mCallBack.onCallBack(e.getX(), value);
        }
        // Called last so the base marker measures and lays out the final text, including any
        // change the callback made.
        super.refreshContent(e, highlight);
    }
}

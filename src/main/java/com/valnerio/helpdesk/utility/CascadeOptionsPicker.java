/*
 * Drives two WheelViews as a two-level picker. The first wheel lists parent entries, and the
 * second lists the children of the selected parent. initData wraps the JSON array in an object so
 * Gson can parse it into CascadeData, builds the parent list and a map from parent index to child
 * list, and shows parent 0 with its children. When the parent wheel stops scrolling, the child
 * wheel is refilled and reset to item 0. The Context constructor does not call initData, so it
 * must be called before getDataInfo or getValueInfo.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CascadeData;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.widget.datetimeview.OnWheelScrollListener;
import com.valnerio.helpdesk.widget.datetimeview.StringWheelAdapter;
import com.valnerio.helpdesk.widget.datetimeview.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二级联动
 */
public class CascadeOptionsPicker {
    private List<NameValue> parentsData;
    private HashMap<Integer, List<NameValue>> childrenData;// 选择二级数据

    private StringWheelAdapter parentsAdapter;
    private StringWheelAdapter childrenAdapter;// 二级联动ADAPTER

    private WheelView mWvParents; // 所属分组
    private WheelView mWvChildren;

    public CascadeOptionsPicker(BaseActivity baseActivity, View view, String jsonData) {
        // The picker reuses a layout whose wheels have the ids year and month, and makes both
        // visible.
        mWvParents = (WheelView) view.findViewById(R.id.year);
        mWvChildren = (WheelView) view.findViewById(R.id.month);
        mWvParents.setVisibility(View.VISIBLE);
        mWvChildren.setVisibility(View.VISIBLE);

        parentsAdapter = new StringWheelAdapter(baseActivity);
        childrenAdapter = new StringWheelAdapter(baseActivity);

        initData(jsonData);
    }

    public CascadeOptionsPicker(Context context, View view) {
        mWvParents = (WheelView) view.findViewById(R.id.year);
        mWvChildren = (WheelView) view.findViewById(R.id.month);
        mWvParents.setVisibility(View.VISIBLE);
        mWvChildren.setVisibility(View.VISIBLE);

        parentsAdapter = new StringWheelAdapter(context);
        childrenAdapter = new StringWheelAdapter(context);
    }

    /**
     * 决定选择器联动是否使用
     *
     * @param isAssignedDept
     */
    public void setEnabled(boolean isAssignedDept) {
        if (mWvParents != null) {
            mWvParents.setEnabled(isAssignedDept);
        }
        if (mWvChildren != null) {
            mWvChildren.setEnabled(isAssignedDept);
        }
    }

    /**
     * 二级联动数据格式：
     * [
     * {
     * "name": "分组A",
     * "value": 5
     * "children": []
     * },
     * {
     * "name": "分组B",
     * "children": [{
     * "name": "公关部",
     * "value": 1
     * },
     * {
     * "name": "基建工程部",
     * "value": 2
     * },
     * {
     * "name": "后勤保障部",
     * "value": 3
     * },
     * {
     * "name": "业务部",
     * "value": 4
     * }
     * ]
     * }
     * .....
     * ]
     *
     * @param jsonData
     */
    public void initData(String jsonData) {

        // 使用一级数组代替cascadeData的二级对象，解析一级对象
        String jsonStr = "{\"cascadeData\":" + jsonData + "}";

        parentsData = new ArrayList<>();
        childrenData = new HashMap<Integer, List<NameValue>>();
        // For example, the array [{"name":"A","children":[]}] is parsed as {"cascadeData":[...]},
        // and the list ends up in the cascadeData field.
        Type mapType = new TypeToken<CascadeData>() {
        }.getType();
        Gson gson = GsonUtils.getGsonUtils();
        CascadeData cascadeData = gson.fromJson(jsonStr, mapType);
        // If parsing gives nothing, both collections stay empty, and childrenData.get(0) below is
        // null.
        if (cascadeData != null && cascadeData.cascadeData != null && cascadeData.cascadeData.size() > 0) {
            for (int i = 0; i < cascadeData.cascadeData.size(); i++) {
                parentsData.add(new NameValue(cascadeData.cascadeData.get(i).name, cascadeData.cascadeData.get(i).value));
                List<NameValue> temp = new ArrayList<>();
                // Each parent must carry a children array, which may be empty as in the format
                // above. Keys run 0 to n-1 in the same order as parentsData.
                for (NameValue nameValue : cascadeData.cascadeData.get(i).children) {
                    temp.add(nameValue);
                }
                childrenData.put(i, temp);
            }
        }

        parentsAdapter.setTheValue(parentsData);
        // The child wheel starts with parent 0's list, matching the parent wheel's start at item
        // 0.
        childrenAdapter.setTheValue(childrenData.get(0));
        mWvParents.setViewAdapter(parentsAdapter);
        mWvChildren.setViewAdapter(childrenAdapter);
        mWvParents.setCurrentItem(0); // 设置起始默认值
        mWvChildren.setCurrentItem(0);
        // Only the parent wheel is listened to, and children are refreshed when scrolling finishes
        // rather than on each item change.
        mWvParents.addScrollingListener(scrollListener);
    }

    // 监听父项滚轮滚动事件
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Reads the wheel's settled current item rather than any scroll offset.
            initChildren(mWvParents.getCurrentItem());
        }
    };

    /**
     * 初始化子项数据
     *
     * @param pos
     */
    private void initChildren(int pos) {
        // Positions outside the parent list leave the child wheel unchanged.
        if (pos >= 0 && pos < parentsData.size()) {
            childrenAdapter.setTheValue(childrenData.get(pos));
            mWvChildren.setViewAdapter(childrenAdapter);
            mWvChildren.setCurrentItem(0);
        }
    }

    public String getDataInfo() {
        if (childrenAdapter == null) {
            return "";
        }
        // Builds "parentName/childName", such as "分组B/公关部"; this needs a non-empty child list for
        // the selected parent.
        return parentsData.get(mWvParents.getCurrentItem()).name + "/" + childrenAdapter.getItemNameValue(mWvChildren.getCurrentItem()).name;
    }

    public String getValueInfo() {
        if (childrenAdapter == null) {
            return "";
        }
        // Returns only the selected child's value; the parent's own value is never returned.
        return childrenAdapter.getItemNameValue(mWvChildren.getCurrentItem()).value;
    }
}

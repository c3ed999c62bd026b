/*
 * Adds a selection layer to BaseListAdapter: a separate list of selected items, which changeSelect
 * edits according to the SelectType. A getView override shows the selected or unselected icon on
 * rows whose layout has iv_base_select_option. Items are matched by equals, through contains and
 * remove, and the selection is not cleared when the rows are replaced.
 */
package com.valnerio.helpdesk.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnerio.helpdesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的列表适配器：单选、多选或仅展示；行布局中的 iv_base_select_option 显示选中状态
 */
public abstract class BaseListSelectAdapter<T> extends BaseListAdapter<T> {

    public enum SelectType {
        Radio, Multiple, OnlyShow
    }

    /**
     * Starts in OnlyShow, so no icon shows and changeSelect changes nothing until setmType
     * switches the mode.
     */
    private SelectType mType = SelectType.OnlyShow;
    private List<T> mSelectList = new ArrayList<T>();

    public BaseListSelectAdapter(Context context) {
        super(context);
    }

    public void setmType(SelectType type) {
        mType = type;
        notifyDataSetChanged();
    }

    public SelectType getmType() {
        return mType;
    }

    public List<T> getSelectList() {
        return mSelectList;
    }

    public void setSelectDatas(List<T> list) {
        mSelectList.clear();
        if (list != null) {
            mSelectList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isSelect(T data) {
        return mSelectList.contains(data);
    }

    public void removeSelectData(T data) {
        mSelectList.remove(data);
    }

    public void changeSelect(int position) {
        changeSelect(getList().get(position));
    }

    /**
     * Radio keeps one item selected; Multiple toggles the item; OnlyShow ignores the call.
     */
    public void changeSelect(T data) {
        if (mType == SelectType.Radio) {
            mSelectList.clear();
            mSelectList.add(data);
        } else if (mType == SelectType.Multiple) {
            // remove returns true when the item was selected, so one call both tests and
            // deselects; otherwise the item is added.
            if (!mSelectList.remove(data)) {
                mSelectList.add(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView option = (ImageView) view.findViewById(R.id.iv_base_select_option);
        // Rows whose layout lacks the icon are left as BaseListAdapter bound them.
        if (option != null) {
            if (mType == SelectType.OnlyShow) {
                option.setVisibility(View.GONE);
            } else {
                option.setVisibility(View.VISIBLE);
                option.setImageResource(isSelect(getList().get(position))
                        ? R.mipmap.gongdan_xuanzhong : R.mipmap.gongdan_weixuanzhong);
            }
        }
        return view;
    }
}

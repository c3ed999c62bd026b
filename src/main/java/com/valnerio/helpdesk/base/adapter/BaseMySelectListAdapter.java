/*
 * Adds selection state to BaseExpansionListAdapter. A single selection is kept both as an index
 * and as the matching item, and a separate list holds a multi-selection. Most changes to either
 * call notifyDataSetChanged so rows redraw. Subclasses steer the behaviour through three hooks:
 * initSelected, isDataCopy and isPopSelected.
 */
package com.valnerio.helpdesk.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用多类的可带checkBox的ListView
 *
 */

public abstract class BaseMySelectListAdapter<Data> extends BaseExpansionListAdapter<Data> {
    private Data dataSelected = null; // 选中的数据
    private int selectIndex = 0;

    private List<Data> selectDatas = new ArrayList<>();

    public BaseMySelectListAdapter(Context context, List<Data> t) {
        super(context, t);
        // These hooks run from the constructor, before subclass fields are initialised, so
        // overrides must not depend on those fields. In copy mode the starting list is kept so
        // setDataSelected can rebuild from it.
        if (isDataCopy()) {
            this.dataOrigins = new ArrayList<Data>();
            for (Data da : t) {
                dataOrigins.add(da);
            }
        }
        if (!initSelected()) {
            // When initSelected returns true the index starts at 0, while dataSelected stays null
            // until a selection is made.
            selectIndex = -1;
        }
    }

    public void setDataSelected(Data data) {
        this.dataSelected = data;
        if (isDataCopy()) {
            dataCopys = new ArrayList<Data>();
            for (Data da : dataOrigins) {
                // Matching is by reference, not equals; the chosen item is left out of the list
                // passed to upDateData.
                if (da == data) {
                } else {
                    dataCopys.add(da);
                }
            }
            upDateData(dataCopys);
        } else {
            // The index is looked up in the displayed data, and is -1 when the
            // item is not there.
            setSelectIndex(getDatas().indexOf(dataSelected));
            notifyDataSetChanged();
        }
    }

    public Data getDataSelected() {
        return dataSelected;
    }

    public List<Data> getAllData() {
        return getDatas();
    }
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int index) {
        if (isPopSelected()) {
            // Pop mode makes a repeated choice clear the selection: with selectIndex 2, passing 2
            // gives -1 and passing 3 gives 3.
            this.selectIndex = selectIndex == index ? -1 : index;
        } else {
            this.selectIndex = index;
        }
        // An index of -1 or past the end makes dataSelected null.
        this.dataSelected = getData(selectIndex);
        notifyDataSetChanged();
    }

    private Data getData(int index) {
        if (index >= 0 && index < getDatas().size()) {
            return getDatas().get(selectIndex);
        } else {
            return null;
        }
    }

    /**
     * 在子类中使用，使子类中几个选中的数据能统计
     *
     * @param data
     */
    protected void addToSelects(Data data) {
        selectDatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * 设置选中的数据
     * @param datas
     */
    protected void setSelects(List<Data> datas) {
        // Stores the caller's list itself and does not notify; later add and remove calls change
        // that same list.
        this.selectDatas = datas;
    }

    protected void deleteFromSelects(Data data) {
        selectDatas.remove(data);
        notifyDataSetChanged();
    }

    public void changeSelects(Data data) {
        if (isSelect(data)) {
            deleteFromSelects(data);
        } else {
            addToSelects(data);
        }
    }

    public void setSelectdAll() {
        selectDatas.clear();
        selectDatas.addAll(getDatas());
        notifyDataSetChanged();
    }

    // 获得所有选中的数据
    public List<Data> getSelectDatas() {
        return selectDatas;
    }

    public void cleanSelects() {
        selectDatas.clear();
        notifyDataSetChanged();
    }

    public boolean isSelect(Data data) {
        // Uses indexOf, so membership follows the items' equals method.
        return selectDatas.indexOf(data) != -1 ;
    }

    /**
     * 是否初始化选中项，默认初始化
     *
     * @return
     */
    protected boolean initSelected() {
        return true;
    }

    /**
     * 是否直接拷贝原始数据，默认不是
     *
     * @return
     */
    protected boolean isDataCopy() {
        return false;
    }

    /**
     * 是否允许点击后不选择任何项，默认不允许
     *
     * @return
     */
    protected boolean isPopSelected() {
        return false;
    }

    private ArrayList<Data> dataCopys;
    private ArrayList<Data> dataOrigins;

}

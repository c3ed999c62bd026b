/*
 * Base ListView adapter for items shown in several layouts. Each item is wrapped with a type
 * number that getType computes once, when the item is added. getView uses that type to pick a
 * layout through getLayout, build a holder through getViewHolder and fill it through bindView.
 * Every mutator edits the wrapper list in place, and all but resetDatas then call
 * notifyDataSetChanged. The list setters ignore null or empty input, so only removeAllData empties
 * the adapter.
 */
package com.valnerio.helpdesk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类
 * 
 * @param <Data>
 *            数据实体
 */
public abstract class BaseMultiLayoutAdapter<Data> extends BaseAdapter {
    private Context mContext;
    /**
     * Items paired with their view types, in display order; the constructor creates this list and
     * nothing reassigns it.
     */
    private List<DataType> mDTs;

    public BaseMultiLayoutAdapter(Context context) {
        mContext = context;
        if (mDTs == null) {
            mDTs = new ArrayList<DataType>();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取数据集合
     *
     * @return
     */
    public List<Data> getDatas() {
        // Returns null rather than an empty list when there are no items, so callers must check
        // for null; otherwise it builds a new list of the bare data in display order.
        if (mDTs != null && mDTs.size() > 0) {
            List<Data> ds = new ArrayList<Data>();
            for (DataType dt : mDTs) {
                ds.add(dt.data);
            }
            return ds;
        }

        return null;
    }

    /***
     * 重置数据，不刷新界面
     */
    public void resetDatas(List<Data> datas) {
        // A null or empty argument returns without clearing, so the old items stay. No
        // notifyDataSetChanged is sent, so the view keeps showing old rows until the caller
        // refreshes it.
        if (datas != null && datas.size() > 0) {
            if (mDTs == null) {
                return;
            }

            mDTs.clear();
            for (Data data : datas) {
                DataType dt = new DataType();
                dt.type = getType(data);
                dt.data = data;
                mDTs.add(dt);
            }
        }
    }

    /**
     * 刷新数据
     *
     * @param datas
     */
    public void addDatas(List<Data> datas) {
        if (datas != null && datas.size() > 0) {
            if (mDTs == null) {
                return;
            }

            mDTs.clear();
            for (Data data : datas) {
                DataType dt = new DataType();
                dt.type = getType(data);
                dt.data = data;
                mDTs.add(dt);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据
     *
     * @param datas
     */
    public void appendDatas(List<Data> datas) {
        if (datas != null && datas.size() > 0) {
            if (mDTs == null) {
                return;
            }

            for (Data data : datas) {
                DataType dt = new DataType();
                dt.type = getType(data);
                dt.data = data;
                mDTs.add(dt);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 逐条添加数据到头部
     *
     * @param datas
     */
    public void appendDatasToHead(List<Data> datas) {
        if (datas != null && datas.size() > 0) {
            if (mDTs == null) {
                return;
            }

            for (Data data : datas) {
                DataType dt = new DataType();
                dt.type = getType(data);
                dt.data = data;
                // Each item goes to index 0 in turn, so the batch ends up reversed: adding [a, b,
                // c] in front of [x] gives [c, b, a, x].
                mDTs.add(0, dt);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 添加单条数据
     *
     * @param data
     */
    public void addData(Data data) {
        if (data != null && mDTs != null) {
            DataType dt = new DataType();
            dt.type = getType(data);
            dt.data = data;
            mDTs.add(dt);

            notifyDataSetChanged();
        }
    }

    /**
     * 添加单条数据到头部
     *
     * @param data
     */
    public void addDataToHead(Data data) {
        if (data != null && mDTs != null) {
            DataType dt = new DataType();
            dt.type = getType(data);
            dt.data = data;
            mDTs.add(0, dt);

            notifyDataSetChanged();
        }
    }

    /**
     * 删除数据
     *
     * @param index
     */
    public void removeData(int index) {
        // Out-of-range indices are ignored without any error.
        if (mDTs != null && index >= 0 && index < mDTs.size()) {
            mDTs.remove(index);

            notifyDataSetChanged();
        }
    }

    /**
     * 删除全部
     */
    public void removeAllData() {
        if (mDTs != null) {
            mDTs.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDTs.size();
    }

    @Override
    public Object getItem(int position) {
        if (mDTs != null && mDTs.size() > position) {
            return mDTs.get(position).data;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AbstractViewHolder vh;
        // Uses the type stored when the item was added; getType is not called again here.
        int type = mDTs.get(position).type;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(getLayout(type),
                    null);
            vh = getViewHolder(view, type);
            view.setTag(vh);
        } else {
            vh = (AbstractViewHolder) view.getTag();
            // getViewTypeCount is not overridden, so ListView treats all rows as one type and may
            // pass in a view built for another layout. A holder type mismatch forces a fresh
            // inflate instead of reuse.
            if (vh.type != type) {
                view = LayoutInflater.from(mContext).inflate(getLayout(type),
                        null);
                vh = getViewHolder(view, type);
                view.setTag(vh);
            }
        }
        // Runs on every call, for new and recycled views alike, so bindView must set every field
        // it uses and leave nothing from an earlier row.
        bindView(vh, mDTs.get(position).data, type, position);
        return view;
    }

    /**
     * Subclass holders must pass the view type to this constructor; getView compares it to decide
     * whether a recycled view can be reused.
     */
    public abstract class AbstractViewHolder {
        int type;

        public AbstractViewHolder(int t) {
            type = t;
        }
    }

    protected class DataType implements Serializable {
        int type;
        Data data;
    }

    /**
     * Called once per item when it is added; the number it returns is stored and later passed to
     * getLayout, getViewHolder and bindView.
     */
    protected abstract int getType(Data data);

    protected abstract int getLayout(int type);

    protected abstract AbstractViewHolder getViewHolder(View view, int type);

    protected abstract void bindView(AbstractViewHolder holder, Data data,
            int type, int index);
}

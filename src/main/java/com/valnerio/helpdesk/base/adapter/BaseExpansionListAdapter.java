/*
 * Base list adapter that keeps the caller's list as its backing store and inflates one layout per
 * row. Rows are recycled through a view holder kept in the view's tag. Each row passes through
 * setLayoutParams before bindView, on new and recycled views alike, so a subclass can size every
 * row it is handed. A null list is swapped for a new empty one, so getCount never sees null.
 */
package com.valnerio.helpdesk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类可在绑定时调整行的布局参数
 *
 * @param <Data> 数据实体
 */
public abstract class BaseExpansionListAdapter<Data> extends BaseAdapter {

    private Context mContext;
    private List<Data> mDatas;

    public BaseExpansionListAdapter(Context context, List<Data> datas) {
        mContext = context;
        // The list is kept as given, not copied, so changes the caller makes to it show after
        // upDateData().
        mDatas = datas != null ? datas : new ArrayList<Data>();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The live backing list.
     */
    public List<Data> getDatas() {
        return mDatas;
    }

    /**
     * For callers that changed getDatas() in place and only need a redraw.
     */
    public void upDateData() {
        notifyDataSetChanged();
    }

    public void upDateData(List<Data> datas) {
        mDatas = datas != null ? datas : new ArrayList<Data>();
        notifyDataSetChanged();
    }

    public void addData(Data data) {
        mDatas.add(data);
        notifyDataSetChanged();
    }

    public void addMoreData(List<Data> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void removeAllData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayout(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbstractViewHolder) convertView.getTag();
        }
        // Runs on every bind, not only on inflation, because a recycled view arrives with the
        // parameters set for the row it last showed.
        setLayoutParams(convertView);
        bindView(convertView, holder, mDatas.get(position), position);
        return convertView;
    }

    protected abstract int getLayout();

    protected abstract AbstractViewHolder getViewHolder(View convertView);

    protected abstract void setLayoutParams(View convertView);

    protected abstract void bindView(View convertView, AbstractViewHolder holder, Data data, int position);

    public abstract class AbstractViewHolder {
    }
}

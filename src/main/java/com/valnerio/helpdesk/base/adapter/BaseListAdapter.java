/*
 * Base list adapter that owns a private list; every mutator changes it and then calls
 * notifyDataSetChanged. Rows use one layout: getView inflates it only when there is no recycled
 * view, stores the subclass's view holder in the view's tag and reads it back on reuse, then calls
 * bindView with the row's item.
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
 * 单一布局列表适配器基类：子类给出布局、创建并绑定 ViewHolder
 *
 * @param <T> 数据实体
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mList = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * The live backing list: changes made to it show after notifyDataSetChanged.
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * 替换全部数据
     */
    public void addList(List<T> list) {
        // If the adapter's own list, for example from getList(), is passed back, clear() would
        // empty it before addAll copied it. So that case only redraws: three items passed back
        // stay three.
        if (list != mList) {
            mList.clear();
            // A null list leaves the adapter empty.
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据到末尾
     */
    public void appendList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 在指定位置插入数据
     */
    public void appendList(int index, List<T> list) {
        if (list != null) {
            mList.addAll(index, list);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加到头部（最新的在最上面）
     */
    public void appendData(T data) {
        // Inserts at index 0, so the newest item shows first.
        appendData(0, data);
    }

    public void appendData(int index, T data) {
        mList.add(index, data);
        notifyDataSetChanged();
    }

    public void appendDataToEnd(T data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    /**
     * 以单条数据替换全部数据
     */
    public void addData(T data) {
        // Clears first, so afterwards the list holds exactly this one item.
        mList.clear();
        appendDataToEnd(data);
    }

    public void setData(int position, T data) {
        mList.set(position, data);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; ids shift when items are inserted or removed.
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
        // Each visible row is rebound with its current item, so a recycled view shows current data
        // as long as bindView sets every field.
        bindView(holder, mList.get(position), position);
        return convertView;
    }

    protected abstract int getLayout();

    protected abstract AbstractViewHolder getViewHolder(View convertView);

    protected abstract void bindView(AbstractViewHolder holder, T data, int position);

    public abstract class AbstractViewHolder {
    }
}

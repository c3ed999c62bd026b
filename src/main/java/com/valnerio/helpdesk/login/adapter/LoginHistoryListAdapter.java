/*
 * Backs a list view with its own copy of string entries, showing each as one text row, and lets
 * callers drop one entry or swap in a new set. Each change calls notifyDataSetChanged so the list
 * redraws. A row view is inflated only when the list has none to recycle, and its text view is
 * kept in a holder stored in the view's tag.
 */
package com.valnerio.helpdesk.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mContents = new ArrayList<>();

    public LoginHistoryListAdapter(Context context, List<String> contents) {
        super();
        this.mContext = context;
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen; a null or empty list leaves the adapter empty.
        if (contents != null && contents.size() > 0)
            this.mContents.addAll(contents);
    }

    public void remove(int position) {
        // The position must be a current index: List.remove(int) throws IndexOutOfBoundsException
        // otherwise.
        this.mContents.remove(position);
        this.notifyDataSetChanged();
    }

    public void addList(List<String> contents) {
        // Clearing happens only when the new list has items, so passing an empty list keeps the
        // entries already shown.
        if (contents != null && contents.size() > 0) {
            mContents.clear();
        }
        this.mContents.addAll(contents);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift after remove.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means nothing can be recycled, so a row is inflated and its text view looked
        // up once; a recycled row reuses the holder from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.include_provider_domain_history_item, null);
            holder.mContent = (TextView) view
                    .findViewById(R.id.tv_history_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String item = mContents.get(position);
        holder.mContent.setText(item);
        return view;
    }

    private static class ViewHolder {
        TextView mContent;
    }


}

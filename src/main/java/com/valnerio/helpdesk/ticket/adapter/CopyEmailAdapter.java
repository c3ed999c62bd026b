/*
 * Lists email addresses, each row with a check icon, and tracks which are checked in a separate
 * list, mDatas. Every address added through appendData or addList is also put into mDatas, so new
 * rows start out checked. setCheck flips one row by its position and redraws. getmDatas hands out
 * that same list object, so callers see the current checked set.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CopyEmailAdapter extends BaseListAdapter<String> {
    /**
     * Checked addresses, compared with equals. It holds an address more than once if that address
     * was added twice.
     */
    private List<String> mDatas;
    public CopyEmailAdapter(Context context) {
        super(context);
        mDatas=new ArrayList<>();
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvEmail = (TextView) convertView
                .findViewById(R.id.tv_email_name);
        holder.mIvOption = (ImageView) convertView
                .findViewById(R.id.tv_email_option);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, String userInfo,
                            int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // A row shows the checked icon when its text is in mDatas, so two rows with the same
        // address always share one state.
        if(isCheck(userInfo))
        {
            holder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }else
        {
            holder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        }
        if(!TextUtils.isEmpty(userInfo))
        {
           holder.mTvEmail.setText(userInfo);
        }
        else {
            holder.mTvEmail.setText("");
        }
    }
    /**
     * Removes the address if present, else adds it. remove drops only the first equal entry, so an
     * address added twice needs two toggles before its row shows unchecked.
     */
    public void setCheck(int position)
    {
        String item=(String)getItem(position);
        if(mDatas.contains(item))
        {
            mDatas.remove(item);
        }
        else {
            mDatas.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void appendData(String item) {
        mDatas.add(item);
        super.appendData(item);
    }

    @Override
    public void addList(List<String> list) {
        mDatas.addAll(list);
        super.addList(list);
    }

    private boolean isCheck(String userInfo)
    {
        return mDatas.contains(userInfo);
    }

    public List<String> getmDatas() {
        return mDatas;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvEmail;
        ImageView mIvOption;
    }

    @Override
    protected int getLayout() {
        return R.layout.item_item_copy_email;
    }
}

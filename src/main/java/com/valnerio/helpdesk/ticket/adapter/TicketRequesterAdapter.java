/*
 * Lists users as requester candidates, showing a name, an avatar and one contact line per row.
 * isNewTicket is fixed at construction, and isSearch is set through setIsSearch. Together they
 * decide whether the signed-in user's own row shows a single label instead of their details.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;

/**
 * 工单 筛选 请求人
 */
public class TicketRequesterAdapter extends BaseListAdapter<User> {


    private boolean isNewTicket;

    private boolean isSearch; // 是否为联想搜索结果

    public TicketRequesterAdapter(Context context, boolean isNewTicket) {
        super(context);
        this.isNewTicket = isNewTicket;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder itemViewHolder = new ItemViewHolder();
        itemViewHolder.mRivHead = (RoundedImageView) view.findViewById(R.id.riv_client_head);
        itemViewHolder.mTvName = (TextView) view.findViewById(R.id.tv_client_name);
        itemViewHolder.mIvClientInfo = (TextView) view.findViewById(R.id.tv_client_detail_info);
        itemViewHolder.mIvClientInfoIcon = (ImageView) view.findViewById(R.id.iv_client_detail_icon);
        return itemViewHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, final User item, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // 新建工单时当前用户自己显示为“以我的名义”
        if (Utils.equals(EweiDeskInfo.getUserId(), item.getIdString()) && !isSearch && isNewTicket) {
            itemViewHolder.mRivHead.setVisibility(View.GONE);
            itemViewHolder.mIvClientInfo.setVisibility(View.GONE);
            itemViewHolder.mIvClientInfoIcon.setVisibility(View.GONE);

            itemViewHolder.mTvName.setText("以我的名义");
        } else {
            // Views hidden by the own-user branch are made visible again here, since rows are
            // recycled between users.
            itemViewHolder.mRivHead.setVisibility(View.VISIBLE);
            itemViewHolder.mIvClientInfo.setVisibility(View.VISIBLE);
            itemViewHolder.mIvClientInfoIcon.setVisibility(View.VISIBLE);

            // Falls back to nickname when name is empty.
            String name = TextUtils.isEmpty(item.name) ? item.nickname : item.name;

            itemViewHolder.mTvName.setText(name);

            PicUtil.loadHeadPhoto(itemViewHolder.mRivHead, item.getPhotoUrl());

            // Each contact value falls back to its contact-prefixed field when the direct one is
            // empty.
            String phone = TextUtils.isEmpty(item.mobilePhone) ? item.contactMobilePhone : item.mobilePhone;
            String email = TextUtils.isEmpty(item.email) ? item.contactEmail : item.email;

            // Phone wins over email, and with neither a dash is shown with the phone icon. For
            // example, empty mobilePhone and contactMobilePhone with a set email show the email
            // with the mail icon.
            if (!TextUtils.isEmpty(phone)) {
                itemViewHolder.mIvClientInfo.setText(phone);
                itemViewHolder.mIvClientInfoIcon.setImageResource(R.mipmap.shoujixinghao);
            } else if (!TextUtils.isEmpty(email)) {
                itemViewHolder.mIvClientInfo.setText(email);
                itemViewHolder.mIvClientInfoIcon.setImageResource(R.mipmap.chat_youjian);
            } else {
                itemViewHolder.mIvClientInfo.setText("-");
                itemViewHolder.mIvClientInfoIcon.setImageResource(R.mipmap.shoujixinghao);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mIvClientInfo;// 联系方式
        ImageView mIvClientInfoIcon;// 联系方式小图标
    }
}

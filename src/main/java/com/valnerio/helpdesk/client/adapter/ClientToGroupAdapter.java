/*
 * Binds users to rows of the add-to-group list, using the same row layout as ClientListAdapter.
 * Each row shows the name with a nickname fallback, the head photo, and one contact line with its
 * icon. Unlike ClientListAdapter, it has no selection methods and no special id -1 row, and it
 * never changes the visibility of the photo or icon views.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.PicUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

/**
 * Client 加入组 适配器
 */
public class ClientToGroupAdapter extends BaseListAdapter<User> {

    public ClientToGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        // Shares listview_item_client with ClientListAdapter, so the view ids looked up in
        // getViewHolder must stay in that layout for both adapters.
        return R.layout.listview_item_client;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View v) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mRivHead = (RoundedImageView) v.findViewById(R.id.riv_client_head);
        holder.mTvName = (TextView) v.findViewById(R.id.tv_client_name);
        holder.mIvClientInfo = (TextView) v.findViewById(R.id.tv_client_detail_info);
        holder.mIvClientInfoIcon = (ImageView) v.findViewById(R.id.iv_client_detail_icon);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, User user, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        String name = null;
        // The name falls back to nickname only when name is null or empty.
        if (!TextUtils.isEmpty(user.name)) {
            name = user.name;
        } else {
            name = user.nickname;
        }
        itemHolder.mTvName.setText(name);

        // Every row loads its photo from getPhotoUrl into the rounded head view through
        // PicUtil.loadHeadPhoto.
        PicUtil.loadHeadPhoto(itemHolder.mRivHead, user.getPhotoUrl());

        // The user's own phone and email fields are preferred over the contact ones.
        String mobilePhone = null;
        if (!TextUtils.isEmpty(user.mobilePhone)) {
            mobilePhone = user.mobilePhone;
        } else {
            mobilePhone = user.contactMobilePhone;
        }

        String email = null;
        if (!TextUtils.isEmpty(user.email)) {
            email = user.email;
        } else {
            email = user.contactEmail;
        }

        // Phone then beats email. A user with only contactEmail shows it with the mail icon, and a
        // user with nothing shows - beside the phone icon.
        if (!TextUtils.isEmpty(mobilePhone)) {
            itemHolder.mIvClientInfo.setText(mobilePhone);
            itemHolder.mIvClientInfoIcon.setImageResource(R.mipmap.shoujixinghao);
        } else if (!TextUtils.isEmpty(email)) {
            itemHolder.mIvClientInfo.setText(email);
            itemHolder.mIvClientInfoIcon.setImageResource(R.mipmap.chat_youjian);
        } else {
            itemHolder.mIvClientInfo.setText("-");
            itemHolder.mIvClientInfoIcon.setImageResource(R.mipmap.shoujixinghao);
        }
    }

    private class ItemViewHolder extends AbstractViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        ImageView mIvClientInfoIcon;
        TextView mIvClientInfo;
    }
}

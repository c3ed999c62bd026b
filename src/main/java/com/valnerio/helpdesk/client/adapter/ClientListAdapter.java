/*
 * Binds client users to rows of a selectable list and adds thin wrappers over the base class's
 * selection calls. bindView picks a display name, then handles the row in one of two ways. A row
 * whose id is -1 gets a plain style with no photo, icon or contact text. Any other row shows the
 * head photo and one contact line with a matching icon. Each contact value falls back from the
 * user's own field to the contact field, and a phone number wins over an email.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.PicUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;

/**
 * 客户列表适配器
 */
public class ClientListAdapter extends BaseListSelectAdapter<User> {

    public ClientListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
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
        // The name falls back to nickname only when name is null or empty. If both are empty, the
        // row shows the nickname value as it is.
        String name = null;
        if (!TextUtils.isEmpty(user.name)) {
            name = user.name;
        } else {
            name = user.nickname;
        }
        itemHolder.mTvName.setText(name);

        // id is boxed, so it is null-checked before the comparison, which would otherwise throw
        // NullPointerException on unboxing. A row with id -1 uses the button text color and hides
        // the head photo and contact icon and clears the phone line.
        if (user.id != null && user.id == -1) {
            itemHolder.mTvName.setTextColor(getmContext().getResources().getColor(R.color.text_button));
            itemHolder.mIvClientInfo.setText("");
            itemHolder.mRivHead.setVisibility(View.GONE);
            itemHolder.mIvClientInfoIcon.setVisibility(View.GONE);
        } else {
            // The normal branch sets visibility and text color again because the -1 branch changes
            // both. If a row view from that branch is bound again here, it would otherwise stay
            // hidden or keep the button color.
            itemHolder.mRivHead.setVisibility(View.VISIBLE);
            itemHolder.mIvClientInfoIcon.setVisibility(View.VISIBLE);
            itemHolder.mTvName.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
            PicUtil.loadHeadPhoto(itemHolder.mRivHead, user.getPhotoUrl());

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

            // Phone is preferred over email. For example, if mobilePhone is empty and
            // contactMobilePhone is set, the contact phone shows with the phone icon even when an
            // email exists. With neither, the row reads - beside the phone icon.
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
    }

    /**
     * Hands the list to the base adapter's setSelectDatas, which decides how it affects the
     * current selection.
     */
    public void addListCT(List<User> mList) {
        setSelectDatas(mList);
    }

    /**
     * This overload and the next both forward to changeSelect, one by row index and one by User.
     */
    public void setCheck(int cc) {
        changeSelect(cc);
    }

    public void setCheck(User user) {
        changeSelect(user);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        ImageView mIvClientInfoIcon;
        TextView mIvClientInfo;
    }
}

/*
 * Renders notification log entries. Each row's background and content colour show whether the
 * entry is read, the avatar comes from the operator, and the title and content text are built from
 * the entry's message payload. bindView parses that payload into a NotifyMessage and hands it to
 * formatMessage, which picks wording by the message type.
 */
package com.valnerio.helpdesk.globalnotify.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NotifyLog;
import com.valnerio.helpdesk.entity.NotifyMessage;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

public class NotifyMessageAdapter extends BaseListAdapter<NotifyLog> {

    /**
     * Overwritten on every bindView call, so it only ever holds the message parsed for the row
     * bound last. It carries no per-row state.
     */
    private NotifyMessage tempMsg;

    public NotifyMessageAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_notify_message;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View itemView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mLLContent = (LinearLayout) itemView.findViewById(R.id.ll_notify_message_content);
        holder.mRivHead = (RoundedImageView) itemView.findViewById(R.id.riv_nm_head);
        holder.mTvTitle = (TextView) itemView.findViewById(R.id.tv_nm_title);
        holder.mTvTime = (TextView) itemView.findViewById(R.id.tv_nm_time);
        holder.mTvContent = (TextView) itemView.findViewById(R.id.tv_nm_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, NotifyLog item, int position) {
        ItemViewHolder itemOldHolder = (ItemViewHolder) holder;
        // Both branches set the background and the text colour, so a reused row never keeps the
        // colours of the item it showed before.
        if (item.isRead) {
            itemOldHolder.mLLContent.setBackgroundResource(R.color.disable);
            itemOldHolder.mTvContent.setTextColor(getmContext().getResources().getColor(R.color.et_hint_color));
        } else {
            itemOldHolder.mLLContent.setBackgroundResource(R.color.enable);
            itemOldHolder.mTvContent.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
        }
        // A missing operator still triggers a photo load, with an empty URL.
        PicUtil.loadHeadPhoto(itemOldHolder.mRivHead, item.operater == null ? "" : item.operater.getPhotoUrl());
        // If parsing returns null, formatMessage is skipped and the title and content views are
        // left as they were.
        tempMsg = GsonUtils.parsingHttpToT(item.message, NotifyMessage.class);
        if (tempMsg != null)
            formatMessage(tempMsg, itemOldHolder.mTvTitle, itemOldHolder.mTvContent);
        // A null or empty timestamp clears the time view instead of leaving older text in it.
        if (!TextUtils.isEmpty(item.createdAt))
            itemOldHolder.mTvTime.setText(item.createdAt);
        else
            itemOldHolder.mTvTime.setText("");

    }

    private void formatMessage(NotifyMessage msg, TextView tvTitle, TextView tvContent) {
        // type must be non-null, because a switch on a null String throws NullPointerException. A
        // type that matches no case writes to neither view.
        String type = msg.type;
        switch (type) {
            // All four ticket types share the same title, built from the ticket number and
            // subject, and differ only in the content line.
            case "ticket_receive":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("%1$s请求服务, 新工单到达: %2$s", msg.userName, msg.serviceDeskName));
                break;
            case "add_ticket_comment":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                // The open flag picks between the public reply wording and the private reply
                // wording.
                if (msg.open)
                    tvContent.setText(String.format("%1$s回复: %2$s", msg.userName, msg.content));
                else
                    tvContent.setText(String.format("%1$s(私密)回复: %2$s", msg.userName, msg.content));
                break;
            case "ticket_automation":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("自动化通知: %1$s %2$s", msg.title, msg.content));
                break;
            case "assign_ticket":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("%1$s分派工单给你@%2$s", msg.userName, msg.serviceDeskName));
                break;
            // This case and the account cases below have no content line, so they set the title
            // and clear the content view.
            case "other_place_user_online":
                tvTitle.setText(String.format("用户(%1$s)在另一设备登陆(%2$s)",
                        msg.userName, msg.deviceName));
                tvContent.setText("");
                break;
            case "comment_article":
                tvTitle.setText(String.format("文章: %1$s", msg.title));
                tvContent.setText(String.format("%1$s评论: %2$s", msg.userName, msg.content));
                break;
            case "answer_question":
                tvTitle.setText(String.format("问题: %1$s", msg.title));
                tvContent.setText(String.format("%1$s回答: %2$s", msg.userName, msg.content));
                break;
            case "comment_answer":
                tvTitle.setText(String.format("问题: %1$s", msg.title));
                tvContent.setText(String.format("%1$s评论: %2$s", msg.userName, msg.content));
                break;
            case "change_password":
                tvTitle.setText(String.format("%1$s修改了你的登录密码", msg.userName));
                tvContent.setText("");
                break;
            case "change_email":
                tvTitle.setText(String.format("%1$s替换您Email为%2$s", msg.userName, msg.email));
                tvContent.setText("");
                break;
            case "account_enable":
                // The enable flag picks between the "enabled your account" wording and the
                // "disabled your account" wording.
                if (msg.enable)
                    tvTitle.setText(String.format("%1$s启用了你的账号", msg.userName));
                else
                    tvTitle.setText(String.format("%1$s停用了你的账号", msg.userName));
                tvContent.setText("");
                break;
        }

    }

    private class ItemViewHolder extends AbstractViewHolder {
        LinearLayout mLLContent;
        RoundedImageView mRivHead;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvContent;
    }
}

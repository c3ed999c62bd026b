/*
 * A list adapter that turns a chat's ChatLog entries into three kinds of row: centred
 * operation-log lines, messages from other people on the left, and the signed-in user's own
 * messages on the right. getType picks the row kind, getLayout and getViewHolder inflate the
 * layout and cache its views, and bindView sends each row to procOperateLog, procLeftLog or
 * procRightLog. The left and right binders may rewrite a ChatLog's type from its attachment, then
 * choose a bubble background and attach only the one content view that type needs. Message text
 * becomes clickable spans for web links, ticket and asset links, and phone numbers. The user's own
 * messages can be recalled within MESSAGE_DELETE_TIME through a long-press sheet, a confirm dialog
 * and a ChatService call, after which deleteChatLog turns the entry into a recall log row; the
 * host registers OnListenSendMsg for resends and must call onDestroy when the list is gone.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.asset.AssetManageActivity;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseMultiLayoutAdapter;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.ChatLog;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.otherui.LocationShowActivity;
import com.valnerio.helpdesk.otherui.PlayVideoActivity;
import com.valnerio.helpdesk.otherui.SinglePreviewActivity;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.AssetUtils;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会话页面消息适配器
 */
public class ChatReplyAdapter extends BaseMultiLayoutAdapter<ChatLog> {

    /**
     * 日志标签
     */
    private static final String TAG = "ChatReplyAdapter";

    /**
     * 消息可删除的时间(3*60*1000毫秒)
     */
    private static final long MESSAGE_DELETE_TIME = 3 * 60 * 1000;

    /**
     * 表情管理
     */
    private EmojiUtils emojiUtils;

    /**
     * 录音播放监听
     */
    private RecordPlayClickListener mRecordPlay;

    /**
     * Receives taps on the failure icon of a right-hand row. It stays null until
     * setOnListenSendMsg is called, and the click handler checks for null, so a tap with no
     * listener does nothing.
     */
    private ChatReplyAdapter.OnListenSendMsg mOnListenSendMsg;

    /**
     * 初始化Adapter
     *
     * @param activity 上下文对象
     */
    public ChatReplyAdapter(BaseActivity activity) {
        // Both helpers below are built from the same activity that is handed to the base adapter.
        super(activity);
        this.mRecordPlay = new RecordPlayClickListener(activity);
        this.emojiUtils = new EmojiUtils(activity);
    }

    /**
     * The field is read when the failure icon is clicked, not when the row is bound, so setting
     * the listener late still reaches icons that are already on screen.
     */
    public void setOnListenSendMsg(ChatReplyAdapter.OnListenSendMsg onListenSendMsg) {
        this.mOnListenSendMsg = onListenSendMsg;
    }

    /**
     * Releases the emoji helper and the shared audio player and drops the resend listener. All
     * three fields become null, and text binding, the copy action and the audio taps use
     * emojiUtils or mRecordPlay directly, so no row may be bound or tapped after this call.
     */
    public void onDestroy() {
        if (emojiUtils != null) {
            emojiUtils.onDestroy();
            emojiUtils = null;
        }
        if (mRecordPlay != null) {
            mRecordPlay.onDestroy();
            mRecordPlay = null;
        }
        if (mOnListenSendMsg != null) {
            mOnListenSendMsg = null;
        }
    }

    /**
     * 去除重复数据
     */
    public void removeRepeatData() {
        // Edits the adapter's list in place, dropping every entry whose id is null; entries that
        // have an id are kept even if they repeat. A null or empty list is left alone, and
        // resetDatas runs only when something was removed. Example: ids [5, null, 7] become [5, 7]
        // with one reset.
        List<ChatLog> mChatLogs = getDatas();
        if (mChatLogs != null && mChatLogs.size() > 0) {
            boolean update = false;
            // Remove empty item
            ListIterator<ChatLog> listIterator = mChatLogs.listIterator();
            while (listIterator.hasNext()) {
                ChatLog chatLog = listIterator.next();
                if (chatLog.id == null) {
                    listIterator.remove();
                    update = true;
                }
            }
            if (update) {
                resetDatas(mChatLogs);
            }
        }
    }

    /**
     * Row kinds are 0 for operation logs (type "log" or any non-empty operate) and for entries
     * with no user, 2 when the user id equals the signed-in id from EweiDeskInfo, and 1 otherwise.
     * The log test runs first, so a recalled message of one's own, which deleteChatLog marks as
     * log, moves from kind 2 to kind 0. getLayout, getViewHolder and bindView all switch on these
     * same three numbers.
     */
    @Override
    protected int getType(ChatLog mBean) {
        // 操作日志 || 自己的信息
        if ("log".equals(mBean.type) || !TextUtils.isEmpty(mBean.operate)) {
            return 0;
        } else if (mBean.user != null) {
            if (Utils.equals(EweiDeskInfo.getUserId(), mBean.user.getIdString())) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * 获取布局ID
     *
     * @param itemViewType 布局的类型
     * @return 返回布局ID
     */
    @Override
    protected int getLayout(int itemViewType) {
        // Maps each kind from getType to its row layout. The default of 0 is never reached,
        // because getType only returns 0, 1 or 2.
        switch (itemViewType) {
            case 0:
                return R.layout.listview_item_chat_reply_operate;
            case 1:
                return R.layout.listview_item_chat_reply_left;
            case 2:
                return R.layout.listview_item_chat_reply_right;
            default:
                return 0;
        }
    }

    /**
     * 获取适配器中的控件对象实体类
     *
     * @param view         返回控件的布局填充对象
     * @param itemViewType 布局的类型
     * @return 返回控件实体类对象
     */
    @Override
    protected ChatReplyAdapter.AbstractViewHolder getViewHolder(View view, int itemViewType) {
        // Finds each view once per inflated row. Kinds 1 and 2 wrap each of their five included
        // content blocks in its own holder, so setView can later attach only one of them. Only the
        // right-hand holder gets the progress bar and failure icon, which replyMessage drives.
        switch (itemViewType) {
            case 0:
                OperateViewHolder operateViewHolder = new OperateViewHolder(itemViewType);
                operateViewHolder.mTvOperateLog = (TextView) view.findViewById(R.id.tv_chat_reply_operate_log);
                return operateViewHolder;
            case 1:
                LeftViewHolder leftViewHolder = new LeftViewHolder(itemViewType);
                leftViewHolder.mRivHead = (RoundedImageView) view.findViewById(R.id.riv_chat_reply_head_l);
                leftViewHolder.mTvName = (TextView) view.findViewById(R.id.tv_chat_reply_name_l);
                leftViewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_chat_reply_time_l);
                leftViewHolder.mIvLock = (ImageView) view.findViewById(R.id.iv_chat_reply_lock_l);
                leftViewHolder.mLlReplyContent = (LinearLayout) view.findViewById(R.id.ll_chat_reply_content_l);
                leftViewHolder.mTextHolder = new TextViewHolder(view.findViewById(R.id.include_text_l));
                leftViewHolder.mPicHolder = new ImageAndVideoViewHolder(view.findViewById(R.id.include_pic_l));
                leftViewHolder.mFileHolder = new FileViewHolder(view.findViewById(R.id.include_annex_l));
                leftViewHolder.mAudiHolder = new AudioViewHolder(view.findViewById(R.id.include_voice_l));
                leftViewHolder.mArticleHolder = new KnowledgeViewHolder(view.findViewById(R.id.include_article_l));
                return leftViewHolder;
            case 2:
                RightViewHolder rightViewHolder = new RightViewHolder(itemViewType);
                rightViewHolder.mRivHead = (RoundedImageView) view.findViewById(R.id.riv_chat_reply_head_r);
                rightViewHolder.mTvName = (TextView) view.findViewById(R.id.tv_chat_reply_name_r);
                rightViewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_chat_reply_time_r);
                rightViewHolder.mIvLock = (ImageView) view.findViewById(R.id.iv_chat_reply_lock_r);
                rightViewHolder.mLlReplyContent = (LinearLayout) view.findViewById(R.id.ll_chat_reply_content_r);
                rightViewHolder.mTextHolder = new TextViewHolder(view.findViewById(R.id.include_text_r));
                rightViewHolder.mPicHolder = new ImageAndVideoViewHolder(view.findViewById(R.id.include_pic_r));
                rightViewHolder.mFileHolder = new FileViewHolder(view.findViewById(R.id.include_annex_r));
                rightViewHolder.mAudiHolder = new AudioViewHolder(view.findViewById(R.id.include_voice_r));
                rightViewHolder.mArticleHolder = new KnowledgeViewHolder(view.findViewById(R.id.include_article_r));
                rightViewHolder.mPbLoad = (ProgressBar) view.findViewById(R.id.pb_chat_reply_prog_r);
                rightViewHolder.mIvFailure = (ImageView) view.findViewById(R.id.iv_chat_reply_failure_r);
                return rightViewHolder;
            default:
                break;
        }
        return null;
    }

    /**
     * 适配器控件绑定数据和事件
     *
     * @param mViewHolder  返回控件绑定的事件及数据实体类对象
     * @param chatLog      返回控件数据和事件所需的实体类对象
     * @param itemViewType 布局的类型
     */
    @Override
    protected void bindView(AbstractViewHolder mViewHolder, final ChatLog chatLog, int itemViewType, int position) {
        // The casts hold because getViewHolder built the matching holder class for the same
        // itemViewType.
        switch (itemViewType) {
            case 0:
                procOperateLog((OperateViewHolder) mViewHolder, chatLog);
                break;
            case 1:
                procLeftLog((LeftViewHolder) mViewHolder, chatLog);
                break;
            case 2:
                procRightLog((RightViewHolder) mViewHolder, chatLog);
                break;
            default:
                break;
        }
        // Send status is set after the content on every right-hand bind, and replyMessage sets
        // both indicators in every case, so a recycled row never keeps the spinner or failure icon
        // of the message it showed before.
        if (itemViewType == 2) {
            RightViewHolder rightViewHolder = (RightViewHolder) mViewHolder;
            replyMessage(chatLog, rightViewHolder.mPbLoad, rightViewHolder.mIvFailure);
        }
    }

    /**
     * 修改消息状态
     *
     * @param uuid    唯一标示
     * @param sendMsg 消息状态
     */
    public void updateMessageType(String uuid, int sendMsg) {
        // Scans positions in order and changes only the first entry whose uid equals uuid, then
        // redraws the whole list. A uuid that matches nothing leaves the list untouched and
        // triggers no redraw. The stored code is the one replyMessage later turns into indicator
        // visibility.
        for (int position = 0; position < getCount(); position++) {
            ChatLog chatLog = (ChatLog) getItem(position);
            if (Utils.equals(uuid, chatLog.uid)) {
                chatLog.sendmsg = sendMsg;
                getDatas().set(position, chatLog);
                // 刷新列表
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 显示回复消息的相关状态
     *
     * @param chatLog
     */
    private void replyMessage(final ChatLog chatLog, ProgressBar pbLoad, ImageView ivFailure) {
        // Only the failure state installs a click listener; it hands this same ChatLog to the host
        // so the host can resend it. Any code other than 0, 1 or 2 hides both indicators, the same
        // as a finished send.
        switch (chatLog.sendmsg) {
            case 0:// 消息发送完成
                pbLoad.setVisibility(View.GONE);
                ivFailure.setVisibility(View.GONE);
                break;
            case 1:// 消息发送失败
                pbLoad.setVisibility(View.GONE);
                ivFailure.setVisibility(View.VISIBLE);
                ivFailure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnListenSendMsg != null) {
                            mOnListenSendMsg.onReSendMsg(chatLog);
                        }
                    }
                });
                break;
            case 2:// 正在发送消息
                pbLoad.setVisibility(View.VISIBLE);
                ivFailure.setVisibility(View.GONE);
                break;
            default:
                pbLoad.setVisibility(View.GONE);
                ivFailure.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 配置操作日志内容
     *
     * @param operateViewHolder
     * @param mBean
     */
    private void procOperateLog(OperateViewHolder operateViewHolder, ChatLog mBean) {
        // Builds the centred line from the relative time given by DateUtils.getIntervalTime, the
        // acting user's name and a fixed phrase for each operate code. Most codes read
        // mBean.user.name, so those entries must carry a user; system_closed_chat, chat_to_ticket
        // and auto_invite do not read it. An empty or unknown operate, including an entry that
        // reached kind 0 only because it had no user, renders an empty line.
        String operate_str;
        String time = DateUtils.getIntervalTime(mBean.createdAt);
        if (!TextUtils.isEmpty(mBean.operate)) {
            switch (mBean.operate) {
                case "accept_chat":
                    operate_str = String.format("%1$s %2$s 接受了会话请求", time, mBean.user.name);
                    break;
                case "quit_chat":
                    operate_str = String.format("%1$s %2$s 退出了会话", time, mBean.user.name);
                    break;
                case "close_chat":
                    operate_str = String.format("%1$s %2$s 结束了会话", time, mBean.user.name);
                    break;
                case "system_closed_chat":
                    operate_str = String.format("%1$s 系统自动结束了会话", time);
                    break;
                case "response_chat_invite":
                case "force_join_chat":
                case "join_chat":
                    operate_str = String.format("%1$s %2$s 加入了会话", time, mBean.user.name);
                    break;
                case "reject_chat_invite":
                    operate_str = String.format("%1$s %2$s 拒绝了会话请求", time, mBean.user.name);
                    break;
                case "request_remote_desk":
                    operate_str = String.format("%1$s %2$s 发起远程桌面请求", time, mBean.user.name);
                    break;
                case "accept_remote_desk":
                    operate_str = String.format("%1$s %2$s 接受远程桌面请求", time, mBean.user.name);
                    break;
                case "remote_desk_start":
                    operate_str = String.format("%1$s %2$s 远程桌面请求开始", time, mBean.user.name);
                    break;
                case "remote_desk_end":
                    operate_str = String.format("%1$s %2$s 远程桌面请求结束", time, mBean.user.name);
                    break;
                case "reject_remote_desk":
                    operate_str = String.format("%1$s %2$s 拒绝远程桌面请求", time, mBean.user.name);
                    break;
                case "cancel_remote_desk":
                    operate_str = String.format("%1$s %2$s 取消远程桌面请求", time, mBean.user.name);
                    break;
                case "invite_join_chat":
                    // The invited party comes from content, not from user. transfer_chat reads its
                    // target the same way.
                    operate_str = String.format("%1$s %2$s 邀请 %3$s 加入会话", time, mBean.user.name, mBean.content);
                    break;
                case "chat_to_ticket":
                    // content holds the ticket number. Example: content "1024" yields the time
                    // followed by the ticket phrase ending in #1024.
                    operate_str = String.format("%1$s 已经转到生成或转接到工单#%2$s", time, mBean.content);
                    break;
                case "update_user":
                    operate_str = String.format("%1$s %2$s修改客户", time, mBean.user.name);
                    break;
                case "transfer_chat":
                    operate_str = String.format("%1$s %2$s 转接会话给 %3$s ", time, mBean.user.name, mBean.content);
                    break;
                case "no_reply_chat_invite":
                    operate_str = String.format("%1$s %2$s 未响应会话邀请 ", time, mBean.user.name);
                    break;
                case "accept_video_call":
                    operate_str = String.format("%1$s %2$s 接受视频通话请求 ", time, mBean.user.name);
                    break;
                case "reject_video_call":
                    operate_str = String.format("%1$s %2$s 拒绝视频通话请求 ", time, mBean.user.name);
                    break;
                case "cancel_video_call":
                    operate_str = String.format("%1$s %2$s 取消视频通话请求 ", time, mBean.user.name);
                    break;
                case "request_video_call":
                    operate_str = String.format("%1$s %2$s 发起视频通话请求 ", time, mBean.user.name);
                    break;
                case "auto_invite":
                    operate_str = String.format("接收自动邀请 %1$s", time);
                    break;
                case "log_delete":
                    // This code is written locally by deleteChatLog. It shows no time, only the
                    // name of the user stored on the recalled entry.
                    operate_str = mBean.user.name + " 撤回了一条消息";
                    break;
                default:
                    // 未知类型(未知操作)
                    operate_str = "";
                    break;
            }
        } else {
            operate_str = "";
        }
        operateViewHolder.mTvOperateLog.setText(operate_str);
    }

    /**
     * 获取拉取的客户跟工程师的消息
     * 配置左边消息内容
     */
    private void procLeftLog(LeftViewHolder leftViewHolder, final ChatLog chatLog) {
        // The head photo accepts a missing user by passing an empty URL, and the name line reads
        // chatLog.user directly; getType sends only entries that have a user to kind 1, so the
        // name line always has a user to read.
        PicUtil.loadHeadPhoto(leftViewHolder.mRivHead, chatLog.user == null ? "" : chatLog.user.getPhotoUrl());
        String timeForChat = DateUtils.getIntervalTimeForChat(chatLog.createdAt);
        leftViewHolder.mTvTime.setText(timeForChat);
        leftViewHolder.mTvName.setText(chatLog.user.name);
        // The lock marks messages that are not public. It is set on every bind so a recycled row
        // does not keep it.
        leftViewHolder.mIvLock.setVisibility(chatLog.isPublic ? View.GONE : View.VISIBLE);

        // When an attachment is present, checkFileType decides the display type and overwrites
        // chatLog.type on the shared entry, so later binds and getLeftBackground see the new
        // value. Location entries keep their type because their attachment is the map picture in
        // the bubble. Example: a text entry whose attachment has contentType image/png becomes
        // image, and an unrecognised attachment becomes file.
        if (chatLog.attachment != null && !Utils.equals(chatLog.type, "location")) {
            String replyType = checkFileType(chatLog.attachment);
            switch (replyType) {
                case "reply_video":
                    chatLog.type = "video";
                    break;
                case "reply_img":
                    chatLog.type = "image";
                    break;
                case "reply_audio":
                    chatLog.type = "audio";
                    break;
                default:
                    chatLog.type = "file";
                    break;
            }
        }

        // The background depends on sender type, visibility and the display type settled just
        // above. A sender that is neither customer nor engineer, or an unlisted type, yields 0 and
        // falls back to the engineer_annex bubble. The audio branch compares against that same
        // drawable to pick its icon and text colour.
        int backgroundID = getLeftBackground(chatLog.isPublic, chatLog.user.type, chatLog.type);
        if (backgroundID == 0) {
            backgroundID = R.drawable.engineer_annex;
        }
        // Attaches the single include view for this type before filling it, so the branches below
        // only touch views of that one holder.
        leftViewHolder.setView(chatLog.type);
        switch (chatLog.type) {
            case "text":
            case "html":// 纯文本消息显示
                leftViewHolder.mTextHolder.mIncludeView.setBackgroundResource(backgroundID);
                leftViewHolder.mTextHolder.mRtTextInfo.setText(setTextOnClick(chatLog.content));
                leftViewHolder.mTextHolder.mRtTextInfo.setMovementMethod(LinkMovementMethod.getInstance());// 使文本的超链接生效
                // isSelf is false because a left-hand row is never the user's own message, so the
                // long-press sheet offers copy only.
                addTextActionSheet(leftViewHolder.mTextHolder.mRtTextInfo, false, chatLog);
                break;
            case "image":// 图片消息显示
                leftViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                leftViewHolder.mPicHolder.mIvPlay.setVisibility(View.GONE);
                leftViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.GONE);
                final Attachment attachment = chatLog.attachment;
                if (attachment != null) {
                    // A non-empty localUrl is preferred and loaded with Glide; otherwise the
                    // remote contentUrl goes through PicUtil with the placeholder image.
                    if (!TextUtils.isEmpty(attachment.localUrl)) {
                        Glide.with(getContext()).load(attachment.localUrl).into(leftViewHolder.mPicHolder.mRivPic);
                    } else {
                        // 加载附件图片
                        PicUtil.loadImage(leftViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, attachment.contentUrl, false);
                    }
                    leftViewHolder.mPicHolder.mRivPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), SinglePreviewActivity.class);
                            intent.putExtra("attachmentInfo", attachment);    // 获取当前附件实体
                            intent.putExtra("localUrl", attachment.localUrl); // 设置本地路径
                            intent.putExtra("isDelete", false);               // 是否删除
                            getContext().startActivity(intent);
                        }
                    });
                }
                break;
            case "location":// 地理位置消息显示
                leftViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                leftViewHolder.mPicHolder.mIvPlay.setVisibility(View.GONE);
                leftViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.VISIBLE);
                // 设置地图地址信息
                leftViewHolder.mPicHolder.mTvMapAddress.setText(chatLog.msgAddress);
                // 显示靜态地图
                if (chatLog.attachment != null) {
                    if (!TextUtils.isEmpty(chatLog.attachment.localUrl)) {
                        Glide.with(getContext()).load(chatLog.attachment.localUrl).into(leftViewHolder.mPicHolder.mRivPic);
                    } else {
                        // 加载附件图片
                        PicUtil.loadImage(leftViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, chatLog.attachment.contentUrl, false);
                    }
                } else {
                    // With no attachment, a bundled map preview image is shown instead.
                    leftViewHolder.mPicHolder.mRivPic.setImageResource(R.mipmap.map_preview);
                }
                // The map screen is opened from the address and coordinates stored on the entry,
                // not from the attachment, so it works even when there is no map picture.
                leftViewHolder.mPicHolder.mRivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LocationShowActivity.class);
                        intent.putExtra("location_address", chatLog.msgAddress);
                        intent.putExtra("location_longitude", chatLog.msgLongitude);
                        intent.putExtra("location_latitude", chatLog.msgLatitude);
                        getContext().startActivity(intent);
                    }
                });
                break;
            case "video":// 视频消息显示
                leftViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                leftViewHolder.mPicHolder.mIvPlay.setVisibility(View.VISIBLE);
                leftViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.GONE);
                final Attachment attachmentVideo = chatLog.attachment;
                // A video entry is read without a null check on its attachment, so it must carry
                // one. A local file gets a thumbnail decoded at once at 180 by 120 in MICRO_KIND;
                // a remote file goes through PicUtil with its final argument true, where the image
                // branches pass false.
                if (!TextUtils.isEmpty(attachmentVideo.localUrl)) {
                    Bitmap bitmap = Utils.getVideoThumbnail(attachmentVideo.localUrl, 180, 120, MediaStore.Images.Thumbnails.MICRO_KIND);
                    leftViewHolder.mPicHolder.mRivPic.setImageBitmap(bitmap);
                } else {
                    // 加载附件图片
                    PicUtil.loadImage(leftViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, attachmentVideo.contentUrl, true);
                }
                // On the left, only the play icon starts playback. The right-hand bind listens on
                // the picture instead.
                leftViewHolder.mPicHolder.mIvPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        intent.putExtra("code_video", attachmentVideo.localUrl);
                        intent.putExtra("attachmentInfo", attachmentVideo);
                        getContext().startActivity(intent);
                    }
                });
                break;
            case "audio":// 语音消息显示
                leftViewHolder.mAudiHolder.mIncludeView.setBackgroundResource(backgroundID);
                // 设置点击语音播放的图片
                final int defaultResId;
                // The darker icon and the text_button colour go with the engineer_annex bubble,
                // whether getLeftBackground chose it or the zero fallback did. Every other bubble
                // gets white text and the other icon. defaultResId is also passed to the player on
                // each tap.
                if (backgroundID == R.drawable.engineer_annex) {
                    defaultResId = R.mipmap.yuyinfasongkf_3;
                    leftViewHolder.mAudiHolder.mTvVoiceText.setTextColor(getContext().getResources().getColor(R.color.text_button));
                } else {
                    defaultResId = R.mipmap.yuyinfasong_3;
                    leftViewHolder.mAudiHolder.mTvVoiceText.setTextColor(Color.WHITE);
                }
                leftViewHolder.mAudiHolder.mIvVoicePlay.setImageResource(defaultResId);

                final Attachment attachmentAudio = chatLog.attachment;
                // The width of the duration label, in pixels, grows with the clip length: 240 when
                // there is no duration, otherwise 160 plus 4 per unit of audioTime. Example:
                // audioTime 15 gives 160 + 60 = 220, with the label reading 15 followed by a
                // double quote. The label is cleared first so a recycled row never shows the
                // previous clip's length.
                int voiceTextWidth = 240;
                leftViewHolder.mAudiHolder.mTvVoiceText.setText("");
                if (attachmentAudio.audioTime != null) {
                    leftViewHolder.mAudiHolder.mTvVoiceText.setText(attachmentAudio.audioTime + "\"");
                    voiceTextWidth = 160 + 4 * attachmentAudio.audioTime;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(voiceTextWidth, LinearLayout.LayoutParams
                        .WRAP_CONTENT, 1);
                leftViewHolder.mAudiHolder.mTvVoiceText.setLayoutParams(layoutParams);
                // Right gravity here mirrors the left gravity used by the right-hand bind.
                leftViewHolder.mAudiHolder.mTvVoiceText.setGravity(Gravity.RIGHT);

                // Start playing animation
                leftViewHolder.mAudiHolder.mIncludeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One player is shared by the whole adapter. Each tap hands it this clip,
                        // the icon view, true for a left-hand row and the icon resource, and then
                        // starts it.
                        mRecordPlay.setRecordPlayData(attachmentAudio, leftViewHolder.mAudiHolder.mIvVoicePlay, true, defaultResId);
                        mRecordPlay.start();
                    }
                });
                break;
            case "file":// 文件消息显示
                leftViewHolder.mFileHolder.mIncludeView.setBackgroundResource(backgroundID);
                // File bubbles show the name, the size formatted by Utils.getFormatSize and an
                // icon chosen from the file name. Only the download text opens AttachmentActivity,
                // and it does so with deletion turned off.
                leftViewHolder.mFileHolder.mTvFileTitle.setText(chatLog.attachment.fileName);
                leftViewHolder.mFileHolder.mTvFileSize.setText(Utils.getFormatSize(chatLog.attachment.size));
                FileUtil.setFileImage(getContext(), chatLog.attachment.fileName, leftViewHolder.mFileHolder.mIvFileIcon);
                leftViewHolder.mFileHolder.mTvDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), AttachmentActivity.class);
                        intent.putExtra("attachment_info", chatLog.attachment);
                        intent.putExtra("isDelete", false);
                        getContext().startActivity(intent);
                    }
                });
                break;
            case "knowledge":
                leftViewHolder.mArticleHolder.mIncludeView.setBackgroundResource(backgroundID);
                // questionId must be non-null, and every bind fires a new network request whose
                // callback writes only if the views still show that article when it returns.
                getArticleDetail(chatLog.questionId.toString(), leftViewHolder.mArticleHolder.mTvArticleTitle, leftViewHolder.mArticleHolder
                        .mTvArticleSummary, leftViewHolder.mArticleHolder.mIncludeView);
                break;
            default:
                leftViewHolder.mTextHolder.mIncludeView.setBackgroundResource(backgroundID);
                // Any other type, including types the server sends that this adapter does not
                // know, gets this fixed notice written to the text view.
                leftViewHolder.mTextHolder.mRtTextInfo.setText("收到不支持的消息类型，暂无法显示");
                break;
        }

    }

    private Pattern getResolvePattern() {
        StringBuilder builder = new StringBuilder();
        builder.append("http[s]?://(?:");
        builder.append("(?:").append(EweiDeskInfo.getProviderInfo().subDomain).append(".").append(EweiSettingConfig.getSuffix());
        // Without aloneDomain, the closing "))" appended below ends the host group and the outer
        // group. With it, ")|" ends the first host and the second host opens its own group, so the
        // same closers still balance.
        if (!TextUtils.isEmpty(EweiDeskInfo.getProviderInfo().aloneDomain)) {
            builder.append(")|");
            builder.append("(?:").append(EweiDeskInfo.getProviderInfo().aloneDomain);
        }
        // The lazy middle part lets query strings or extra path segments sit between /console/ and
        // the ticket fragment.
        builder.append("))/console/[-a-zA-Z0-9@:%_+.~#?&/=]*?#/tickets/(\\d+)");
        return Pattern.compile(builder.toString());
    }

    /**
     * 解析文本消息
     *
     * @param content 消息内容
     */
    private SpannableString setTextOnClick(String content) {
        // 将文本中的表情字符处理（自带code）显示成定义的文本
        content = emojiUtils.systemCode2emoji(content);

        // url的正则表达式
        String urlReg = "(((ht|f)tp(s?))\\://)?(www.|[a-zA-Z0-9].)[a-zA-Z0-9\\-\\.]+\\.(com|tw|xyz|edu|it|hn|top|cn|gov|mil|net|org|biz" +
                "|info|name|museum|us|ca|uk)(\\:[0-9]+)*(/($|[a-zA-Z0-9\\.\\,\\;\\?\\'\\\\\\+&%\\$#\\=~_\\-]+))*";
        // Compiled on every call. It accepts an optional http, https, ftp or ftps scheme, a host
        // ending in one of a fixed list of top-level domains, an optional port and a path.
        // Matching runs on the emoji-converted text, which is also what the SpannableString holds,
        // so the span offsets line up.
        Pattern matchUrlReg = Pattern.compile(urlReg);
        Matcher mUrlMatcher = matchUrlReg.matcher(content);

        final SpannableString spannableString = new SpannableString(content);

        // Each URL match takes exactly one of three branches: a ticket link of this provider, an
        // asset link of this provider, or a plain web link.
        while (mUrlMatcher.find()) {
            final int start = mUrlMatcher.start();
            final int end = mUrlMatcher.end();
            final String finalTempUrl = mUrlMatcher.group();
            LogUtils.i(TAG, "checkUrl:" + finalTempUrl);
            // matches() requires the whole found URL to be a ticket link, not just to contain one.
            Matcher matcher = getResolvePattern().matcher(finalTempUrl);
            if (matcher.matches()) {
                //匹配工单
                final String finalTempTicketId = matcher.group(1).trim();
                // For a link to the ticket that is open now, tapping only shows a toast; any other
                // ticket id opens TicketActivity, with the id passed as a string extra.
                if (Utils.isNumeric(finalTempTicketId) && !TextUtils.isEmpty(finalTempTicketId)) {
                    // 判断是否为当前工单，显示消息
                    if (Utils.equals(finalTempTicketId, EweiDeskInfo.getThisTicketId())) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                ToastUtils.showToast("该链接为当前工单链接！");
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);      // 去掉下划线
                                ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                    } else {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Intent intent = new Intent(getContext(), TicketActivity.class);
                                intent.putExtra("ticketId", finalTempTicketId);
                                getContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);      // 去掉下划线
                                ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                    }
                }
                // This browser span is added to every ticket link, after the ticket span when one
                // was set, so such a range carries two ClickableSpans over the same start and end.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        try {
                            // Utils.getUrl receives the trimmed match, which may have no scheme.
                            // Any exception, whether from parsing or from no app handling
                            // ACTION_VIEW, becomes a toast and a log line. FLAG_ACTIVITY_NEW_TASK
                            // lets the start work from a context that is not an activity.
                            Uri uri = Uri.parse(Utils.getUrl(finalTempUrl.trim()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast("访问错误，未找到默认浏览器！");
                            LogUtils.i(TAG, e.toString());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                        ds.setUnderlineText(false);      // 去掉下划线
                        ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
            } else {
                // Asset links count only when AssetUtils recognises the URL and its provider id
                // equals the signed-in provider. An asset link from another provider falls through
                // to the plain browser branch.
                if (AssetUtils.isAssetUrl(finalTempUrl) && Utils.equals(AssetUtils.getAssetProviderId(finalTempUrl), EweiDeskInfo.getProviderID
                        ())) {
                    //匹配资产
                    if (!EweiAssetInfo.isHasAssetPermissions()) {
                        // Without asset permission, the link is still styled but a tap only
                        // reports that authorisation failed.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                ToastUtils.showToast("访问资产设备,授权失败");
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);      // 去掉下划线
                                ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                    } else {
                        // An asset link with no uuid reports a parameter error instead of opening
                        // the asset screen.
                        final String finalTempUuid = AssetUtils.getAssetUuid(finalTempUrl);
                        if (TextUtils.isEmpty(finalTempUuid)) {
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    ToastUtils.showToast("访问资产设备,参数错误");
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                    ds.setUnderlineText(false);      // 去掉下划线
                                    ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                        } else {
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    Intent intent = new Intent(getContext(), AssetManageActivity.class);
                                    intent.putExtra("intent_asset_uuid", finalTempUuid);
                                    getContext().startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                    ds.setUnderlineText(false);      // 去掉下划线
                                    ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                        }
                    }
                } else {
                    // Ordinary links open in the system browser, with the same failure handling as
                    // the ticket branch.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            try {
                                Uri uri = Uri.parse(Utils.getUrl(finalTempUrl.trim()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast("访问错误，未找到默认浏览器！");
                                LogUtils.i(TAG, e.toString());
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                            ds.setUnderlineText(false);      // 去掉下划线
                            ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
                }
            }
        }

        // 拨打电话
        String phoneReg = "(1\\d{10})|([0][1-9]{2,3}-[0-9]{5,10})|([0][1-9]{2,3}[0-9]{5,10})|([1-9]{1}[0-9]{5,8})|(400|800)([0-9\\\\-]{7," +
                "10})";
        // Runs on the already spanned text and accepts these forms: 11 digits starting with 1;
        // area-code forms starting with 0, with or without a dash; 6 to 9 digits not starting with
        // 0; and 400 or 800 followed by 7 to 10 digits or separators. Digits inside a URL can
        // match as well, so a range may carry both a link span and a call span. Example:
        // 12345678901 matches the first form.
        Pattern matchPhoneReg = Pattern.compile(phoneReg);
        Matcher mPhoneMatcher = matchPhoneReg.matcher(spannableString);
        while (mPhoneMatcher.find()) {
            final String finalTempMobile = mPhoneMatcher.group();
            int phoneStart = mPhoneMatcher.start();
            int phoneEnd = mPhoneMatcher.end();

            // A tap does not dial directly; it opens CallDialog with the matched text.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    new CallDialog(getContext()).setPhone(finalTempMobile).show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                    ds.setUnderlineText(false);      // 去掉下划线
                    ds.clearShadowLayer();           // 需要去阴影，灰色的感觉
                }
            }, phoneStart, phoneEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击效果
        }
        // Callers set the result on a TextView with LinkMovementMethod; without that movement
        // method, the spans receive no taps.
        return spannableString;
    }

    /**
     * 检查接收回复的附件的类型
     *
     * @param mAttachment
     * @return
     */
    private String checkFileType(Attachment mAttachment) {
        // Classifies an attachment in a fixed order: image, then video, then audio, then file. A
        // known MIME type sets its flag directly, and the file name is also tested against the
        // ewei_fileEnding string arrays through FileUtil.checkEndsWithInStringArray. Because image
        // is tested first, a video/mp4 attachment still returns reply_img if the image check on
        // its name succeeds. An empty contentType leaves the decision to the file name alone.
        boolean isImg = false;
        boolean isVideo = false;
        boolean isAudio = false;
        if (!TextUtils.isEmpty(mAttachment.contentType)) {
            switch (mAttachment.contentType) {
                case "image/jpeg":
                case "image/png":
                case "image/gif":
                    isImg = true;
                    break;
                case "video/mp4":
                case "video/avi":
                    isVideo = true;
                    break;
                case "audio/amr":
                case "audio/mp3":
                case "audio/wav":
                    isAudio = true;
                    break;
                default:
                    break;
            }
        }

        // if endsWith
        if (isImg || FileUtil.checkEndsWithInStringArray(mAttachment.fileName, getContext().getResources().getStringArray(R.array
                .ewei_fileEndingImage))) {
            // The reply_* strings are mapped back to display types only by the callers, where
            // reply_file becomes file.
            return "reply_img";
        } else if (isVideo || FileUtil.checkEndsWithInStringArray(mAttachment.fileName, getContext().getResources().getStringArray(R.array
                .ewei_fileEndingVideo))) {
            return "reply_video";
        } else if (isAudio || FileUtil.checkEndsWithInStringArray(mAttachment.fileName, getContext().getResources().getStringArray(R.array
                .ewei_fileEndingAudio))) {
            return "reply_audio";
        } else {
            return "reply_file";
        }
    }

    /**
     * 配置右边的消息内容
     */
    private void procRightLog(RightViewHolder rightViewHolder, final ChatLog chatLog) {
        // Mirrors procLeftLog for the user's own messages. It repeats the attachment-based type
        // rewrite, uses getRightBackground with the my_annex fallback, and adds the recall long
        // press to every content kind except text, which gets the combined sheet; images get it
        // only when they have an attachment.
        PicUtil.loadHeadPhoto(rightViewHolder.mRivHead, chatLog.user == null ? "" : chatLog.user.getPhotoUrl());
        String timeForChat = DateUtils.getIntervalTimeForChat(chatLog.createdAt);
        rightViewHolder.mTvTime.setText(timeForChat);
        // getType sends only entries with a user to kind 2, so reading chatLog.user here always
        // finds one.
        rightViewHolder.mTvName.setText(chatLog.user.name);
        rightViewHolder.mIvLock.setVisibility(chatLog.isPublic ? View.GONE : View.VISIBLE);
        if (chatLog.attachment != null && !Utils.equals(chatLog.type, "location")) {
            String replyType = checkFileType(chatLog.attachment);
            switch (replyType) {
                case "reply_video":
                    chatLog.type = "video";
                    break;
                case "reply_img":
                    chatLog.type = "image";
                    break;
                case "reply_audio":
                    chatLog.type = "audio";
                    break;
                default:
                    chatLog.type = "file";
                    break;
            }
        }

        // There is no sender check here, because every right-hand row belongs to the signed-in
        // user.
        int backgroundID = getRightBackground(chatLog.isPublic, chatLog.type);
        if (backgroundID == 0) {
            backgroundID = R.drawable.my_annex;
        }
        rightViewHolder.setView(chatLog.type);
        switch (chatLog.type) {
            case "text":
            case "html":
                // 可显示普通文本消息
                rightViewHolder.mTextHolder.mIncludeView.setBackgroundResource(backgroundID);
                rightViewHolder.mTextHolder.mRtTextInfo.setText(setTextOnClick(chatLog.content));
                rightViewHolder.mTextHolder.mRtTextInfo.setMovementMethod(LinkMovementMethod.getInstance());// 使文本的超链接有效
                // isSelf true lets the sheet offer recall while the message is still inside the
                // time window.
                addTextActionSheet(rightViewHolder.mTextHolder.mRtTextInfo, true, chatLog);
                break;
            case "image":
                // 可显示图标消息
                rightViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                rightViewHolder.mPicHolder.mIvPlay.setVisibility(View.GONE);
                rightViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.GONE);
                final Attachment attachment = chatLog.attachment;
                if (attachment != null) {
                    if (!TextUtils.isEmpty(attachment.localUrl)) {
                        // A local image is decoded synchronously by Utils.getSmallBitmap with a
                        // 210 by 140 target, instead of through Glide as on the left.
                        Bitmap bitmap = Utils.getSmallBitmap(attachment.localUrl, 210, 140);
                        rightViewHolder.mPicHolder.mRivPic.setImageBitmap(bitmap);
                    } else {
                        // 加载附件图片
                        PicUtil.loadImage(rightViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, attachment.contentUrl, false);
                    }
                    rightViewHolder.mPicHolder.mRivPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), SinglePreviewActivity.class);
                            intent.putExtra("attachmentInfo", attachment);    // 获取当前附件实体
                            intent.putExtra("localUrl", attachment.localUrl); // 设置本地路径
                            intent.putExtra("isDelete", false);               // 是否删除
                            getContext().startActivity(intent);
                        }
                    });
                    // The recall long press goes on the same picture that opens the preview on a
                    // tap.
                    addDeleteActionSheet(rightViewHolder.mPicHolder.mRivPic, chatLog);
                }

                break;
            case "location":
                // 可显示地址消息
                rightViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                rightViewHolder.mPicHolder.mIvPlay.setVisibility(View.GONE);
                rightViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.VISIBLE);
                rightViewHolder.mPicHolder.mTvMapAddress.setText(chatLog.msgAddress);
                if (chatLog.attachment != null) {
                    if (!TextUtils.isEmpty(chatLog.attachment.localUrl)) {
                        Bitmap bitmap = Utils.getSmallBitmap(chatLog.attachment.localUrl, 210, 140);
                        rightViewHolder.mPicHolder.mRivPic.setImageBitmap(bitmap);
                    } else {
                        // 加载附件图片
                        PicUtil.loadImage(rightViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, chatLog.attachment.contentUrl, false);
                    }
                } else {
                    rightViewHolder.mPicHolder.mRivPic.setImageResource(R.mipmap.map_preview);
                }
                rightViewHolder.mPicHolder.mRivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LocationShowActivity.class);
                        intent.putExtra("location_address", chatLog.msgAddress);
                        intent.putExtra("location_longitude", chatLog.msgLongitude);
                        intent.putExtra("location_latitude", chatLog.msgLatitude);
                        getContext().startActivity(intent);
                    }
                });
                addDeleteActionSheet(rightViewHolder.mPicHolder.mRivPic, chatLog);
                break;
            case "video":
                // 可显示视频消息
                rightViewHolder.mPicHolder.mIvPicBk.setBackgroundResource(backgroundID);
                rightViewHolder.mPicHolder.mIvPlay.setVisibility(View.VISIBLE);
                rightViewHolder.mPicHolder.mTvMapAddress.setVisibility(View.GONE);
                final Attachment attachmentVideo = chatLog.attachment;
                // 视频缩略图
                if (!TextUtils.isEmpty(attachmentVideo.localUrl)) {
                    Bitmap bitmap = Utils.getVideoThumbnail(attachmentVideo.localUrl, 180, 120, MediaStore.Images.Thumbnails.MICRO_KIND);
                    rightViewHolder.mPicHolder.mRivPic.setImageBitmap(bitmap);
                } else {
                    // 加载附件图片
                    PicUtil.loadImage(rightViewHolder.mPicHolder.mRivPic, R.mipmap.zhanweitu, attachmentVideo.contentUrl, true);
                }
                // Here the picture itself opens the player, unlike the play icon used on the left.
                rightViewHolder.mPicHolder.mRivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        intent.putExtra("code_video", attachmentVideo.localUrl);
                        intent.putExtra("attachmentInfo", attachmentVideo);
                        getContext().startActivity(intent);
                    }
                });
                addDeleteActionSheet(rightViewHolder.mPicHolder.mRivPic, chatLog);
                break;
            case "audio":
                // 可显示语音消息
                rightViewHolder.mAudiHolder.mIncludeView.setBackgroundResource(backgroundID);
                // 设置点击语音播放的图片
                final int defaultResId;
                // Same colour rule as the left side, keyed on the my_annex bubble, whether chosen
                // directly or by the fallback.
                if (backgroundID == R.drawable.my_annex) {
                    defaultResId = R.mipmap.yuyinfasongwd_3;
                    rightViewHolder.mAudiHolder.mTvVoiceText.setTextColor(getContext().getResources().getColor(R.color.text_button));
                } else {
                    defaultResId = R.mipmap.yuyinfasongw_3;
                    rightViewHolder.mAudiHolder.mTvVoiceText.setTextColor(Color.WHITE);
                }
                rightViewHolder.mAudiHolder.mIvVoicePlay.setImageResource(defaultResId);

                final Attachment attachmentAudio = chatLog.attachment;
                // Same width rule as the left side: 240 with no duration, otherwise 160 plus 4 per
                // unit of audioTime.
                int voiceTextWidth = 240;
                rightViewHolder.mAudiHolder.mTvVoiceText.setText("");

                if (attachmentAudio.audioTime != null) {
                    rightViewHolder.mAudiHolder.mTvVoiceText.setText(attachmentAudio.audioTime + "\"");
                    voiceTextWidth = 160 + 4 * attachmentAudio.audioTime;
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(voiceTextWidth, LinearLayout.LayoutParams
                        .WRAP_CONTENT, 1);
                rightViewHolder.mAudiHolder.mTvVoiceText.setLayoutParams(layoutParams);
                rightViewHolder.mAudiHolder.mTvVoiceText.setGravity(Gravity.LEFT);

                // 点击播放语音
                rightViewHolder.mAudiHolder.mIncludeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false marks a right-hand message for the shared player.
                        mRecordPlay.setRecordPlayData(attachmentAudio, rightViewHolder.mAudiHolder.mIvVoicePlay, false, defaultResId);
                        mRecordPlay.start();
                    }
                });
                // Recall is offered on the whole audio bubble, which also takes the play tap.
                addDeleteActionSheet(rightViewHolder.mAudiHolder.mIncludeView, chatLog);
                break;
            case "file":
                // 可显示文件消息
                rightViewHolder.mFileHolder.mIncludeView.setBackgroundResource(backgroundID);
                rightViewHolder.mFileHolder.mTvFileTitle.setText(chatLog.attachment.fileName);
                rightViewHolder.mFileHolder.mTvFileSize.setText(Utils.getFormatSize(chatLog.attachment.size));
                FileUtil.setFileImage(getContext(), chatLog.attachment.fileName, rightViewHolder.mFileHolder.mIvFileIcon);
                rightViewHolder.mFileHolder.mTvDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), AttachmentActivity.class);
                        intent.putExtra("attachment_info", chatLog.attachment);
                        intent.putExtra("isDelete", false);
                        getContext().startActivity(intent);
                    }
                });
                // The long press covers the whole file bubble, while only the download text reacts
                // to taps.
                addDeleteActionSheet(rightViewHolder.mFileHolder.mIncludeView, chatLog);
                break;
            case "knowledge":
                // 知识库消息显示
                rightViewHolder.mArticleHolder.mIncludeView.setBackgroundResource(backgroundID);
                // The recall listener is set before the article request; the request's callback
                // may later set the bubble's click listener but leaves the long press alone.
                addDeleteActionSheet(rightViewHolder.mArticleHolder.mIncludeView, chatLog);
                getArticleDetail(chatLog.questionId.toString(), rightViewHolder.mArticleHolder.mTvArticleTitle, rightViewHolder
                        .mArticleHolder.mTvArticleSummary, rightViewHolder.mArticleHolder.mIncludeView);
                break;
            default:
                rightViewHolder.mTextHolder.mIncludeView.setBackgroundResource(backgroundID);
                rightViewHolder.mTextHolder.mRtTextInfo.setText("收到不支持的消息类型，暂无法显示");
                // Recall stays available even for types this adapter cannot display.
                addDeleteActionSheet(rightViewHolder.mTextHolder.mRtTextInfo, chatLog);
                break;
        }
    }

    /**
     * 左边聊天背景
     *
     * @param isPublic
     * @param userType
     * @param chatType
     * @return
     */
    private int getLeftBackground(boolean isPublic, String userType, String chatType) {
        // Picks the left bubble drawable from sender type, visibility and display type. Customer
        // bubbles ignore isPublic; engineer bubbles use the engineer_* set when public and the
        // engineer_private_* set otherwise. Any other sender or unlisted type returns 0, which
        // procLeftLog replaces. Example: a private engineer image returns engineer_private_pic.
        int drawId = 0;
        if ("customer".equals(userType)) {
            // chatType must not be null, because a switch on a null String throws.
            switch (chatType) {
                case "text":
                case "html":
                    drawId = R.drawable.client_text;
                    break;
                case "audio":
                    drawId = R.drawable.client_text;
                    break;
                case "image":
                case "location":
                case "video":
                    drawId = R.drawable.client_pic;
                    break;
                case "file":
                case "knowledge":
                    drawId = R.drawable.client_annex;
                    break;
                default:
                    break;
            }
        } else if ("engineer".equals(userType)) {
            // Public engineer text, audio, knowledge and file share one drawable, engineer_annex,
            // which is also procLeftLog's fallback.
            if (isPublic) {
                switch (chatType) {
                    case "text":
                    case "html":
                        drawId = R.drawable.engineer_annex;
                        break;
                    case "audio":
                        drawId = R.drawable.engineer_annex;
                        break;
                    case "knowledge":
                        drawId = R.drawable.engineer_annex;
                        break;
                    case "file":
                        drawId = R.drawable.engineer_annex;
                        break;
                    case "image":
                        drawId = R.drawable.engineer_pic;
                        break;
                    case "location":
                        drawId = R.drawable.engineer_pic;
                        break;
                    case "video":
                        drawId = R.drawable.engineer_pic;
                        break;
                    default:
                        break;
                }
            } else {
                switch (chatType) {
                    case "text":
                    case "html":
                        drawId = R.drawable.engineer_private_text;
                        break;
                    case "audio":
                        drawId = R.drawable.engineer_private_text;
                        break;
                    case "file":
                    case "knowledge":
                        drawId = R.drawable.engineer_private_annex;
                        break;
                    case "image":
                    case "video":
                    case "location":
                        drawId = R.drawable.engineer_private_pic;
                        break;
                    default:
                        break;
                }
            }
        }
        return drawId;
    }

    /**
     * 右边消息的背景
     *
     * @param isPublic
     * @param type
     * @return
     */
    private int getRightBackground(boolean isPublic, String type) {
        // Right-hand bubbles depend only on isPublic and type. Public messages use my_annex for
        // text, audio, knowledge and file and my_pic for image, location and video; private ones
        // split into text, annex and pic drawables. Unknown types return 0, and procRightLog
        // substitutes my_annex.
        int resID = 0;
        if (isPublic) {
            switch (type) {
                case "text":
                case "html":
                    resID = R.drawable.my_annex;
                    break;
                case "audio":
                    resID = R.drawable.my_annex;
                    break;
                case "knowledge":
                    resID = R.drawable.my_annex;
                    break;
                case "file":
                    resID = R.drawable.my_annex;
                    break;
                case "image":
                    resID = R.drawable.my_pic;
                    break;
                case "location":
                    resID = R.drawable.my_pic;
                    break;
                case "video":
                    resID = R.drawable.my_pic;
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case "text":
                case "html":
                    resID = R.drawable.my_private_text;
                    break;
                case "audio":
                    resID = R.drawable.my_private_text;
                    break;
                case "knowledge":
                    resID = R.drawable.my_private_annex;
                    break;
                case "file":
                    resID = R.drawable.my_private_annex;
                    break;
                case "image":
                case "location":
                case "video":
                    resID = R.drawable.my_private_pic;
                    break;
                default:
                    break;
            }
        }
        return resID;
    }

    /**
     * 获取知识库文章
     *
     * @param questionId 文章id
     * @param tvTitle    文章标题
     * @param tvSummary  文章摘要
     * @param ivLink     查看全文
     */
    private void getArticleDetail(final String questionId, final TextView tvTitle, final TextView tvSummary, final View ivLink) {
        // The tag on the title view is what the callback later checks against questionId.
        tvTitle.setTag(questionId);
        // Only title, summary, topic.type and id are requested, which is exactly what the callback
        // and the full-article click read.
        HelpCenterService.getInstance().getArticleDetail(questionId, "title,summary,topic.type,id", new EweiCallBack.RequestListener<Question>() {
            @Override
            public void requestInfo(final Question question, boolean issucc, boolean isFromCache) {
                // A null question, or a row now tagged with another id, leaves the views as they
                // were.
                if (question != null && questionId.equals(tvTitle.getTag())) {
                    tvTitle.setText(question.title);
                    tvSummary.setText(question.summary);
                    // The click that opens the full article is attached only after a successful
                    // fetch, to the whole bubble passed in as ivLink.
                    ivLink.setOnClickListener(new View.OnClickListener() {// 查看全文按钮
                        @Override
                        public void onClick(View view) {
                            // 单独显示知识的模块
                            Intent intent = new Intent(getContext(), ArticleDetailWebBrowserActivity.class);
                            intent.putExtra("title", question.title);
                            // Utils.replaceQuestionURL builds the article URL from the topic type
                            // and the id, so the response must include topic.
                            intent.putExtra("url", Utils.replaceQuestionURL(question.topic.type, String.valueOf(question.id)));
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据删除消息的uuid来删除列表中的数据，刷新列表
     */
    public void deleteChatLog(String uuid) {
        // Turns the first entry with the given uid into a recall notice in place rather than
        // removing it. Its type becomes log and its operate log_delete, so getType now returns 0
        // and procOperateLog renders the stored user's name with the recall phrase. When no entry
        // matches, there is no reset and no redraw.
        boolean update = false;
        List<ChatLog> mChatLogs = getDatas();
        if (mChatLogs != null && mChatLogs.size() > 0) {
            for (ListIterator<ChatLog> iterator = mChatLogs.listIterator(); iterator.hasNext(); ) {
                ChatLog chatLog = iterator.next();
                if (Utils.equals(chatLog.uid, uuid)) {
                    // 替换数据类型为operate
                    chatLog.type = "log";
                    chatLog.operate = "log_delete";
                    update = true;
                    break;
                }
            }
        }
        // resetDatas receives the same list instance that was just edited.
        if (update) {
            resetDatas(mChatLogs);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加删除消息的操作
     *
     * @param view    显示长按操作view
     * @param chatLog 要删除的数据
     */
    private void addDeleteActionSheet(View view, final ChatLog chatLog) {
        // Installs recall on long press only while the message is within MESSAGE_DELETE_TIME (3 ×
        // 60 × 1000 = 180000) by DateUtils.compareSecondForNow at bind time. showDeleteMsg and
        // deleteMsg check the window again, because a row bound just inside it may be pressed or
        // confirmed after it has passed.
        if (DateUtils.compareSecondForNow(chatLog.createdAt) <= MESSAGE_DELETE_TIME) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ActionSheetDialog(getContext()).builder()
                            .setCanceledOnTouchOutside(true)
                            .setCancelable(true)
                            .addSheetItem("撤销", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    showDeleteMsg(chatLog);
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so the normal click does not also fire.
                    return true;
                }
            });
        } else {
            // Views are recycled, so clearing the listener stops a row reused for an older message
            // from keeping the previous message's recall action.
            view.setOnLongClickListener(null);
        }
    }

    /**
     * 删除消息的dialog的提示
     *
     * @param chatLog 要删除的数据
     */
    private void showDeleteMsg(final ChatLog chatLog) {
        // Second window check, made when the sheet item is chosen. Past the window, only a toast
        // appears and no dialog opens.
        if (DateUtils.compareSecondForNow(chatLog.createdAt) <= MESSAGE_DELETE_TIME) {
            final ComAlertDialog deleteDialog = new ComAlertDialog(getContext()).setTitleName("是否撤回该条消息？").setCancelText
                    ("取消").setConfirmText("撤回");
            deleteDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request starts before the dialog closes, and its result arrives later
                    // through the callback.
                    deleteMsg(chatLog);
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.show();
        } else {
            ToastUtils.showToast("消息已超过 3 分钟无法撤回");
        }
    }

    /**
     * 删除工程师发送的消息的回调
     */
    private void deleteMsg(final ChatLog chatLog) {
        // Final window check just before the server call. Only a successful response changes the
        // list, through deleteChatLog with the same uid; a failed request leaves the message as it
        // was and tells the user nothing.
        if (DateUtils.compareSecondForNow(chatLog.createdAt) <= MESSAGE_DELETE_TIME) {
            ChatService.getInstance().deleteLogByUid(chatLog.uid, new EweiCallBack.RequestListener() {
                @Override
                public void requestInfo(Object object, boolean isSucc, boolean isFromCache) {
                    if (isSucc) {
                        deleteChatLog(chatLog.uid);
                    }
                }
            });
        } else {
            ToastUtils.showToast("消息已超过 3 分钟无法撤回");
        }
    }

    /**
     * 复制操作
     */
    private void addTextActionSheet(View view, final boolean isSelf, final ChatLog chatLog) {
        // The sheet is built fresh on every long press, so the recall item reflects the time of
        // the press rather than the time of the bind. Copy is always offered; recall is added
        // above it only for the user's own messages that are inside the window.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                        .setCanceledOnTouchOutside(true)
                        .setCancelable(true);
                if (isSelf && DateUtils.compareSecondForNow(chatLog.createdAt) <= MESSAGE_DELETE_TIME) {
                    actionSheetDialog.addSheetItem("撤销", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            showDeleteMsg(chatLog);
                        }
                    });
                }
                actionSheetDialog.addSheetItem("复制内容", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The raw content goes through the same emoji conversion as the displayed
                        // text, so the clipboard gets the same characters the bubble shows,
                        // without spans.
                        cmb.setText(emojiUtils.systemCode2emoji(chatLog.content));
                        ToastUtils.showToast("该消息已复制");
                    }
                });
                actionSheetDialog.show();
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }


    /**
     * 通用接口
     */
    public interface OnListenSendMsg {

        /**
         * Called with the failed entry when its failure icon is tapped. The host resends the
         * message and can report the new state through updateMessageType.
         */
        void onReSendMsg(ChatLog chatLog);
    }

    /**
     * 操作日志控件
     */
    private class OperateViewHolder extends AbstractViewHolder {

        /**
         * The single centred text line of a kind 0 row.
         */
        TextView mTvOperateLog;

        public OperateViewHolder(int mItemViewType) {
            super(mItemViewType);
        }
    }

    /**
     * 左边消息控件
     */
    private class LeftViewHolder extends AbstractViewHolder {

        // 左布局中的固定控件
        RoundedImageView mRivHead;
        ImageView mIvLock;
        TextView mTvName, mTvTime;

        /**
         * A container whose only child is the include view chosen by setView; the five holders
         * keep references to every include, even while an include is detached.
         */
        LinearLayout mLlReplyContent;
        TextViewHolder mTextHolder;
        ImageAndVideoViewHolder mPicHolder;
        AudioViewHolder mAudiHolder;
        FileViewHolder mFileHolder;
        KnowledgeViewHolder mArticleHolder;

        public LeftViewHolder(int mItemViewType) {
            super(mItemViewType);
        }

        /**
         * Removes all children, then adds back the one include for the display type; image,
         * location and video share the picture holder. An unknown type leaves the container empty.
         */
        public void setView(String type) {
            mLlReplyContent.removeAllViews();
            switch (type) {
                case "text":
                case "html":
                    mLlReplyContent.addView(mTextHolder.mIncludeView);
                    break;
                case "image":
                case "location":
                case "video":
                    mLlReplyContent.addView(mPicHolder.mIncludeView);
                    break;
                case "audio":
                    mLlReplyContent.addView(mAudiHolder.mIncludeView);
                    break;
                case "file":
                    mLlReplyContent.addView(mFileHolder.mIncludeView);
                    break;
                case "knowledge":
                    mLlReplyContent.addView(mArticleHolder.mIncludeView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 右边消息控件
     */
    private class RightViewHolder extends AbstractViewHolder {

        // 右布局中的固定控件
        RoundedImageView mRivHead;
        /**
         * Send-status views that exist only on right-hand rows, driven by replyMessage.
         */
        ProgressBar mPbLoad;
        ImageView mIvFailure;
        ImageView mIvLock;
        TextView mTvName, mTvTime;
        LinearLayout mLlReplyContent;
        TextViewHolder mTextHolder;
        ImageAndVideoViewHolder mPicHolder;
        AudioViewHolder mAudiHolder;
        FileViewHolder mFileHolder;
        KnowledgeViewHolder mArticleHolder;

        public RightViewHolder(int mItemViewType) {
            super(mItemViewType);
        }

        public void setView(String type) {

            // Same swap as LeftViewHolder.setView, applied to this side's includes.
            mLlReplyContent.removeAllViews();
            switch (type) {
                case "text":
                case "html":
                    mLlReplyContent.addView(mTextHolder.mIncludeView);
                    break;
                case "image":
                case "location":
                case "video":
                    mLlReplyContent.addView(mPicHolder.mIncludeView);
                    break;
                case "audio":
                    mLlReplyContent.addView(mAudiHolder.mIncludeView);
                    break;
                case "file":
                    mLlReplyContent.addView(mFileHolder.mIncludeView);
                    break;
                case "knowledge":
                    mLlReplyContent.addView(mArticleHolder.mIncludeView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Base holder
     */
    private abstract class BaseViewHolder {
        /**
         * Root view of one included content block. setView attaches this view, and it takes the
         * bubble background for text, audio, file and knowledge.
         */
        View mIncludeView;

        protected BaseViewHolder(View view) {
            this.mIncludeView = view;
        }
    }

    /**
     * 显示文本
     */
    private class TextViewHolder extends BaseViewHolder {
        /**
         * Receives the spanned message text.
         */
        TextView mRtTextInfo;

        public TextViewHolder(View view) {
            super(view);
            this.mRtTextInfo = (TextView) view.findViewById(R.id.tv_chat_reply_text);
        }
    }

    /**
     * 显示图片
     */
    private class ImageAndVideoViewHolder extends BaseViewHolder {
        /**
         * Shared by image, location and video: mIvPicBk carries the bubble background, mIvPlay is
         * shown only for video, and mTvMapAddress only for location.
         */
        RoundedImageView mRivPic;
        ImageView mIvPicBk, mIvPlay;
        TextView mTvMapAddress;

        public ImageAndVideoViewHolder(View view) {
            super(view);
            this.mRivPic = (RoundedImageView) view.findViewById(R.id.riv_chat_reply_pic);
            this.mIvPicBk = (ImageView) view.findViewById(R.id.iv_chat_reply_pic_bk);
            this.mIvPlay = (ImageView) view.findViewById(R.id.iv_chat_reply_play);
            this.mTvMapAddress = (TextView) view.findViewById(R.id.tv_chat_reply_map_addr);
        }
    }

    /**
     * 显示语音
     */
    private class AudioViewHolder extends BaseViewHolder {
        /**
         * The duration label, whose text, width and gravity are reset on each bind, and the icon
         * view handed to the shared player.
         */
        TextView mTvVoiceText;
        ImageView mIvVoicePlay;

        public AudioViewHolder(View view) {
            super(view);
            this.mTvVoiceText = (TextView) view.findViewById(R.id.tv_chat_reply_voice_text);
            this.mIvVoicePlay = (ImageView) view.findViewById(R.id.iv_chat_reply_voice_play);
        }
    }

    /**
     * 显示文件
     */
    private class FileViewHolder extends BaseViewHolder {
        /**
         * Only mTvDownload gets a click listener.
         */
        TextView mTvFileTitle, mTvFileSize, mTvDownload;
        ImageView mIvFileIcon;

        public FileViewHolder(View view) {
            super(view);
            this.mTvFileTitle = (TextView) view.findViewById(R.id.tv_chat_reply_annex_title);
            this.mTvFileSize = (TextView) view.findViewById(R.id.tv_chat_reply_annex_size);
            this.mTvDownload = (TextView) view.findViewById(R.id.tv_chat_reply_annex_dl);
            this.mIvFileIcon = (ImageView) view.findViewById(R.id.iv_chat_reply_annex_icon);
        }
    }

    /**
     * 显示文章
     */
    private class KnowledgeViewHolder extends BaseViewHolder {
        /**
         * Filled in asynchronously by getArticleDetail; the title view also carries the article id
         * as its tag.
         */
        TextView mTvArticleTitle;
        TextView mTvArticleSummary;

        public KnowledgeViewHolder(View view) {
            super(view);
            this.mTvArticleTitle = (TextView) view.findViewById(R.id.tv_chat_reply_article_title);
            this.mTvArticleSummary = (TextView) view.findViewById(R.id.tv_chat_reply_article_summary);
        }
    }

}

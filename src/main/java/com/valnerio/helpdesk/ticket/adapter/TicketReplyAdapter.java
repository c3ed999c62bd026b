/*
 * Turns a ticket's timeline into list rows and sends comments queued from this device. Each item
 * is drawn as an operation-log row, a comment bubble or a chat card. The appendData overloads drop
 * items already in the list, matched by id or uId, before the base list stores them. For comments,
 * bindView sets the bubble style and fills the header with presentUserInfo. It then fills the body
 * through checkContentType and presentContent, and finally calls replyMessage. The comment's
 * sendmsg value is the shared send state. Value 1 starts a send and 2 shows a spinner. An
 * attachment upload failure sets 4, which shows a retry icon; the retry dialog sets it back to 1.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.asset.AssetManageActivity;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.entity.TicketCmAndLog;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketExtra;
import com.valnerio.helpdesk.entity.TicketOperation;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.otherui.LocationShowActivity;
import com.valnerio.helpdesk.otherui.PlayVideoActivity;
import com.valnerio.helpdesk.otherui.SinglePreviewActivity;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.AssetUtils;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ReplyTextView;
import com.valnerio.helpdesk.widget.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketReplyAdapter extends BaseListAdapter<TicketCmAndLog> {

    private static final String TAG = "TicketReplyAdapter";
    /**
     * Receives comments that are ready to send. While it is null, text-only comments and finished
     * uploads are not passed on, and their state stays at 2.
     */
    private OnListenSendMsg mOnListenSendMsg;
    /**
     * Created in the constructor and used only by uploadFileToQiniu to upload the first attachment
     * of a queued comment.
     */
    private UploadUtils uploadUtils;
    /**
     * Created on first use and then reused. Its confirm handler is replaced on every
     * showUploadAgainDialog call, so it always acts on the most recently tapped comment.
     */
    private ComAlertDialog comAlertDialog;
    /**
     * A single player shared by every voice row. Each tap hands it a new attachment and icon.
     * onDestroy releases it and sets it to null.
     */
    private RecordPlayClickListener mRecordPlay;
    //emoji 解析
    private EmojiUtils emojiUtils;
    /**
     * Compared only in the EM_URL click handler, to stop a link from reopening the ticket already
     * on screen. setTextOnClick compares with EweiDeskInfo.getThisTicketId() instead.
     */
    private String thisTicketId;
    //消息内容的类型
    private static final int EM_CHAT = 0;
    private static final int EM_ARTICLE = 1;
    private static final int EM_MAP = 2;
    private static final int EM_SCAN = 3;
    private static final int EM_COMPOSITE = 4;
    private static final int EM_URL = 5;
    private static final int EM_UNKNOWN = 6;
    private static final int EM_ASSET = 7;

    /**
     * Builds the upload, voice playback and emoji helpers from the hosting activity. They live
     * until onDestroy releases them.
     */
    public TicketReplyAdapter(BaseActivity mContext) {
        super(mContext);
        uploadUtils = new UploadUtils(mContext);
        mRecordPlay = new RecordPlayClickListener(mContext);
        emojiUtils = new EmojiUtils(mContext);

    }


    /**
     * Stops any voice clip the shared player is playing. It does nothing once onDestroy has set
     * the player to null.
     */
    public void stopPlayRecord() {
        if (mRecordPlay != null){
            mRecordPlay.stopPlayRecord();

        }
    }

    /**
     * Releases the emoji and audio helpers and sets both fields to null, so a second call does
     * nothing. Text rendering in setTextOnClick and voice playback both use these helpers, so rows
     * must not be bound after this runs.
     */
    public void onDestroy() {
        if (emojiUtils != null) {
            emojiUtils.onDestroy();
            emojiUtils = null;
        }
        if (mRecordPlay !=null){
            mRecordPlay.onDestroy();
            mRecordPlay = null;
        }
    }

    /**
     * The id set here is what the EM_URL click compares a ticket link against before opening
     * TicketActivity.
     */
    public void setThisTicketId(String ticketId) {
        thisTicketId = ticketId;
    }

    public void setOnListenSendMsg(OnListenSendMsg onListenSendMsg) {
        mOnListenSendMsg = onListenSendMsg;
    }

    @Override
    protected int getLayout() {
        // Each row's layout holds both the log container and the comment container. bindView shows
        // one and hides the other.
        return R.layout.listview_item_ticket_reply;
    }

    @Override
    public void appendData(TicketCmAndLog data) {
        if (data == null) {
            return;
        }
        boolean hasThis = false;

        for (TicketCmAndLog itemData : getList()) {

            if (data.getIdNotNull() == itemData.getIdNotNull()) {
                hasThis = true;
                break;
            }
            // uId 相同视为同一条消息
            if (data.ticketComment != null && itemData.ticketComment != null) {
                if (Utils.equals(data.ticketComment.uId, itemData.ticketComment.uId)) {
                    hasThis = true;
                    break;
                }
            }
            // If the user lacks the operate-log permission, an incoming operation-log item is
            // treated as a duplicate and dropped. The check looks at the incoming data, not at the
            // list item.
            if (!EweiPermission.isHasPermission("ticket_operate_log") && data.operations != null && data.operations.size() > 0) {
                hasThis = true;
                break;
            }
        }
        // Only items that passed every check above reach the base list.
        if (!hasThis) {
            super.appendData(data);
        }
    }


    /**
     * Accepts a comment on its own, for example one just composed locally. It skips the comment if
     * any listed comment has the same uId or the same getIdNotNull value. Unlike the other
     * overload there is no null guard, so the argument must not be null.
     */
    public void appendData(TicketComment data) {
        // 消息发送是异步的，使用uId来判断两个消息是不是同一条消息
        boolean hasThis = false;
        for (TicketCmAndLog itemData : getList()) {
            if (itemData.ticketComment != null && Utils.equals(data.uId, itemData.ticketComment.uId)) {
                hasThis = true;
                break;
            }
            if (itemData.ticketComment != null && Utils.equals(data.getIdNotNull(), itemData.ticketComment.getIdNotNull())) {
                hasThis = true;
                break;
            }
        }
        if (!hasThis) {
            // Copies createdAt and user onto the wrapper because presentUserInfo and the log
            // branch read them from the wrapper, not from the comment.
            TicketCmAndLog cmAndLog = new TicketCmAndLog();
            cmAndLog.ticketComment = data;
            cmAndLog.createdAt = data.createdAt;
            cmAndLog.user = data.user;

            // Passing through the other overload applies its id and permission checks a second
            // time before the item is stored.
            appendData(cmAndLog);
        }
    }

    @Override
    protected AbstractViewHolder getViewHolder(View baseView) {
        // Looks up every child view once per inflated row. ItemViewHolder keeps them so bindView
        // can reuse them when the row is recycled.
        ItemViewHolder mHolder = new ItemViewHolder();

        mHolder.mRivHead = baseView.findViewById(R.id.riv_ticket_reply_head);
        mHolder.mTvName = baseView.findViewById(R.id.tv_ticket_reply_name);
        mHolder.mTvTime = baseView.findViewById(R.id.tv_ticket_reply_time);
        mHolder.mLLContent = baseView.findViewById(R.id.ll_ticket_reply_content);
        mHolder.mPbSendMsg = baseView.findViewById(R.id.pb_ticket_sendmsg);
        mHolder.mIvSendFail = baseView.findViewById(R.id.iv_ticket_sendmsg_failure);

        mHolder.mLLDevice = baseView.findViewById(R.id.ll_ticket_reply_device);
        mHolder.mLLAddr = baseView.findViewById(R.id.ll_ticket_reply_addr);
        mHolder.mTvModel = baseView.findViewById(R.id.tv_ticket_reply_model);
        mHolder.mTvAddr = baseView.findViewById(R.id.tv_ticket_reply_addr);

        mHolder.mLLComment = baseView.findViewById(R.id.ll_ticket_reply_comment);
        mHolder.mLLLog = baseView.findViewById(R.id.ll_ticket_reply_log);
        mHolder.mTvLog = baseView.findViewById(R.id.tv_ticket_reply_log_info);
        mHolder.mTvOperateLog = baseView.findViewById(R.id.tv_chat_reply_operate_log);
        return mHolder;
    }

    /**
     * Maps an operation type code to the label shown in log rows. Any code not listed falls to the
     * default case. There the custom-field prefix is removed, so
     * "TYPE_TICKET_UPDATE_CUSTOMFIELD:Region" becomes "Region", and any other unknown code is
     * returned unchanged. A null type makes the string switch throw a NullPointerException.
     */
    private String getOperationType(String type) {
        String resultType = "";
        switch (type) {
            case "TYPE_TICKET_UPDATE_STATUS":
                resultType = "状态";
                break;
            case "TYPE_TICKET_UPDATE_HANDLER":
                resultType = "处理人";
                break;
            case "TYPE_TICKET_UPDATE_REQUESTER":
                resultType = "客户";
                break;
            case "TYPE_TICKET_UPDATE_SUBJECT":
                resultType = "工单主题";
                break;
            case "TYPE_TICKET_UPDATE_PRIORITY":
                resultType = "优先级";
                break;
            case "TYPE_TICKET_UPDATE_TAG":
                resultType = "标签";
                break;
            case "TYPE_TICKET_UPDATE_SERVICE_CATALOG":
                resultType = "服务目录";
                break;
            case "TYPE_TICKET_MERGE":
                resultType = "合并工单";
                break;
            case "TYPE_TICKET_UPDATE_CC":
                resultType = "抄送";
                break;
            case "TYPE_TICKET_UPDATE_TICKET_TYPE":
                resultType = "工单类型";
                break;
            case "TYPE_CHAT_TO_TICKET":
                resultType = "转为此工单";
                break;
            case "TYPE_TICKET_UPDATE_PLAN_SOLVED_AT":
                resultType = "更新要求完成时间";
                break;
            default:
                resultType = type.replace("TYPE_TICKET_UPDATE_CUSTOMFIELD:", "");
                break;
        }
        return resultType;
    }

    @Override
    protected void bindView(AbstractViewHolder mAbHolder, final TicketCmAndLog ticketData, int position) {
        // Rows are recycled, so the send indicators are hidden first and each branch shows only
        // what it needs.
        ItemViewHolder mHolder = (ItemViewHolder) mAbHolder;

        mHolder.mPbSendMsg.setVisibility(View.GONE);
        mHolder.mIvSendFail.setVisibility(View.GONE);
        // The tag links this progress bar to the comment it shows. The upload callback in
        // uploadFileToQiniu checks this tag, so a late result never changes a row that now shows
        // another comment.
        mHolder.mPbSendMsg.setTag(ticketData.ticketComment);

        // An item that carries operations is drawn as a log row, and this takes priority over any
        // comment or chat it may also have. Without the log permission the method returns right
        // after hiding the log text and the comment container, so no other part of the row is set up.
        if (ticketData.operations != null && ticketData.operations.size() > 0) {
            if (!EweiPermission.isHasPermission("ticket_operate_log")) {
                mHolder.mTvLog.setVisibility(View.GONE);
                mHolder.mLLComment.setVisibility(View.GONE);
                return;
            }
            mHolder.mTvLog.setVisibility(View.VISIBLE);
            mHolder.mLLComment.setVisibility(View.GONE);
            mHolder.mLLLog.setVisibility(View.VISIBLE);
            // The time is converted once with DateUtils.getIntervalTime and shared by every
            // operation line. The name falls back to "系统" when the item has no user or the user
            // has an empty name.
            String time = ticketData.createdAt;
            String name = "系统";
            if (ticketData.user != null && !TextUtils.isEmpty(ticketData.user.name)) {
                name = ticketData.user.name;
            }
            SpannableStringBuilder mSpn = new SpannableStringBuilder();
            time = DateUtils.getIntervalTime(time);
            // Writes one line per operation: time, name, label, then the old value with a
            // strikethrough and the new value, each present only when non-empty. For example, a
            // status change gives "<time> <name> 状态 <from, struck> <to>", and the next operation
            // starts on a new line.
            for (TicketOperation operation : ticketData.operations) {
                // The builder is empty before the first operation, so a newline is only added
                // between entries, never at the start.
                if (!TextUtils.isEmpty(mSpn)) {
                    mSpn.append("\n");
                }
                mSpn.append(time + " ");
                mSpn.append(name + " ");
                mSpn.append(getOperationType(operation.type) + " ");
                if (!TextUtils.isEmpty(operation.from)) {
                    SpannableString spn = new SpannableString(operation.from);
                    // The strikethrough spans the whole old value, from index 0 to its length. The
                    // trailing space is appended separately so it is not struck through.
                    spn.setSpan(new StrikethroughSpan(), 0, operation.from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSpn.append(spn);
                    mSpn.append(" ");
                }
                if (!TextUtils.isEmpty(operation.to)) {
                    mSpn.append(Utils.chgServiceDeskName(operation.to));
                }
            }
            mHolder.mTvLog.setText(mSpn);
        } else if (ticketData.ticketComment != null) {
            mHolder.mLLLog.setVisibility(View.GONE);
            mHolder.mLLComment.setVisibility(View.VISIBLE);

            final ProgressBar pb = mHolder.mPbSendMsg;
            final ImageView iv = mHolder.mIvSendFail;
            // The listener is set again on every bind so that it captures this row's comment and
            // its own progress bar and failure icon.
            mHolder.mIvSendFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadAgainDialog(ticketData.ticketComment, pb, iv);
                }
            });

            // State 2 shows the spinner and state 4 shows the retry icon. Any other value leaves
            // both hidden from the reset above. State 1 is handled by replyMessage at the end of
            // this branch.
            switch (ticketData.ticketComment.sendmsg) {

                case 2:
                    mHolder.mPbSendMsg.setVisibility(View.VISIBLE);
                    mHolder.mIvSendFail.setVisibility(View.GONE);
                    break;
                case 4:
                    mHolder.mPbSendMsg.setVisibility(View.GONE);
                    mHolder.mIvSendFail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // A comment counts as the engineer's when its user type is "engineer" or its user id
            // equals EweiDeskInfo.getUserId(). A comment with no user is drawn as a client's. For
            // engineers, open false selects engineer_private_text and open true selects
            // engineer_annex.
            boolean isPrivate = ticketData.ticketComment.open;
            // 客户的背景
            boolean isEngineer = false;
            if (ticketData.ticketComment.user != null) {
                if ("engineer".equals(ticketData.ticketComment.user.type) || EweiDeskInfo.getUserId().equals(String.valueOf(ticketData.ticketComment.user.id))) {
                    isEngineer = true;
                }
            }

            if (!isEngineer) {
                mHolder.mLLContent.setBackgroundResource(R.drawable.client_text);
            } else {
                if (!isPrivate) {
                    mHolder.mLLContent.setBackgroundResource(R.drawable.engineer_private_text);
                } else {
                    mHolder.mLLContent.setBackgroundResource(R.drawable.engineer_annex);
                }
            }

            // 加载用户信息
            presentUserInfo(mHolder, ticketData);
            // 加载内容
            presentContent(mHolder, ticketData);

            // This is where sending starts in this adapter. A comment in state 1 begins sending
            // the first time its row is bound, and replyMessage moves it to 2 right away so that
            // later binds do not send it again.
            replyMessage(ticketData.ticketComment, mHolder.mPbSendMsg, mHolder.mIvSendFail);

        } else if (ticketData.chat != null) {
            // A chat item without a comment gets the normal header, where device and address stay
            // hidden because there is no comment, and a single chat card as its body. An item with
            // no operations, comment or chat matches no branch and only gets the reset above.
            mHolder.mLLLog.setVisibility(View.GONE);
            mHolder.mLLComment.setVisibility(View.VISIBLE);
            presentUserInfo(mHolder, ticketData);
            mHolder.mLLContent.removeAllViews();
            View ticketReplyChat = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_chat, null);
            ticketReplyChat.findViewById(R.id.ll_ticket_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getmContext(), ChatActivity.class);
                    intent.putExtra("chatId", String.valueOf(ticketData.chat.id));
                    getmContext().startActivity(intent);
                }
            });
            TextView tvMessage = ticketReplyChat.findViewById(R.id.tv_ticket_reply_text);
            tvMessage.setText(String.format("会话: %1$s", String.valueOf(ticketData.chat.id)));
            mHolder.mLLContent.addView(ticketReplyChat);
        }
    }

    /* 根据 user 的信息显示头像、名称和时间
     *
     */
    private void presentUserInfo(ItemViewHolder mHolder, TicketCmAndLog data) {
        // An empty photo URL is passed when there is no user. The time is shown as the raw
        // createdAt string, unlike log rows, which use getIntervalTime.
        PicUtil.loadHeadPhoto(mHolder.mRivHead, data.user == null ? "" : data.user.getPhotoUrl());

        mHolder.mTvName.setText(data.user == null ? "" : data.user.name);
        mHolder.mTvTime.setText(data.createdAt);
        // 设备、位置的处理
        if (data.ticketComment != null) {
            // 设备信息
            if (data.ticketComment.equipment != null) {
                // The device line appears whenever equipment is non-null, even if it is an empty
                // string. The address line below needs a non-empty value.
                mHolder.mLLDevice.setVisibility(View.VISIBLE);
                mHolder.mTvModel.setText(data.ticketComment.equipment);
            } else {
                mHolder.mLLDevice.setVisibility(View.GONE);
            }
            // 地址信息
            if (!TextUtils.isEmpty(data.ticketComment.address)) {
                mHolder.mTvAddr.setText(data.ticketComment.address);
                mHolder.mLLAddr.setVisibility(View.VISIBLE);
            } else {
                mHolder.mLLAddr.setVisibility(View.GONE);
            }
        } else {
            mHolder.mLLDevice.setVisibility(View.GONE);
            mHolder.mLLAddr.setVisibility(View.GONE);
        }

    }

    /* 消息内容的处理, 根据消息的类型、内容的不同填充内容
     *
     */
    private void presentContent(ItemViewHolder mHolder, final TicketCmAndLog data) {

        // 消息内容视图初始化
        mHolder.mLLContent.removeAllViews();

        // 根据消息的类型，分别作处理
        final TicketComment mComment = data.ticketComment;
        // checkContentType reads data.ticketComment without a null check. This method is only
        // called from the comment branch of bindView, where that field is non-null.
        int emojiType = checkContentType(data);
        switch (emojiType) {
            case EM_ARTICLE:
                View ticketReplyArticle = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_article, null);
                // The card is filled in asynchronously. A new card is inflated on every bind, so a
                // late response only updates the card it was requested for, even if the row has
                // since been rebound.
                getArticleDetail(String.valueOf(mComment.questionId), ticketReplyArticle);
                mHolder.mLLContent.addView(ticketReplyArticle);
                break;
            case EM_ASSET:
                View ticketReplyAsset = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_asset, null);
                TextView tvTitle = ticketReplyAsset.findViewById(R.id.tv_ticket_asset_title);
                TextView tvSubTitle = ticketReplyAsset.findViewById(R.id.tv_ticket_asset_subtitle);
                if (mComment != null && !TextUtils.isEmpty(mComment.extra)) {
                    // extra holds JSON parsed into TicketExtra. If parsing returns null or the url
                    // is empty, the card shows no text from it or no click handler, and just sits
                    // in the list.
                    final TicketExtra extraInfo = GsonUtils.parsingHttpToT(mComment.extra, TicketExtra.class);
                    if (extraInfo != null) {
                        tvTitle.setText(extraInfo.title);
                        tvSubTitle.setText(extraInfo.subTitle);
                        if (!TextUtils.isEmpty(extraInfo.url)) {
                            ticketReplyAsset.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = extraInfo.url;
                                    // The click only opens asset management when every check
                                    // passes in order: a valid URL, an asset URL, a provider id
                                    // matching the current desk, asset permission, and a non-empty
                                    // uuid. Each failure shows a toast and stops there.
                                    if (Utils.isURL(url)) {
                                        if (AssetUtils.isAssetUrl(url)) {
                                            //匹配控制台
                                            String assetProviderId = AssetUtils.getAssetProviderId(url);
                                            //控制台的URl
                                            if (!Utils.equals(assetProviderId, EweiDeskInfo.getProviderID())) {
                                                //控制台不一致
                                                ToastUtils.showToast("授权失败");
                                                return;
                                            }
                                            if (!EweiAssetInfo.isHasAssetPermissions()) {
                                                //没有资产权限
                                                ToastUtils.showToast("授权失败");
                                                return;
                                            }
                                            String assetUuid = AssetUtils.getAssetUuid(url);
                                            if (!TextUtils.isEmpty(assetUuid)) {
                                                Intent intent = new Intent(getmContext(), AssetManageActivity.class);
                                                intent.putExtra("intent_asset_uuid", assetUuid);
                                                getmContext().startActivity(intent);
                                                return;
                                            }
                                            ToastUtils.showToast("参数错误");
                                        } else {
                                            ToastUtils.showToast("参数错误");
                                        }
                                    } else {
                                        ToastUtils.showToast("参数错误");
                                    }

                                }
                            });
                        }
                    }
                }

                mHolder.mLLContent.addView(ticketReplyAsset);
                break;
            case EM_MAP: {
                View ticketReplyMap = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_map, null);
                RoundedImageView img = ticketReplyMap.findViewById(R.id.riv_ticket_reply_pic);
                TextView tv = ticketReplyMap.findViewById(R.id.tv_ticket_reply_map_addr);
                String url = "";
                String localUrl = "";
                // Only the first attachment is used for the map picture. A local file is
                // preferred, and otherwise the remote URL is loaded with a placeholder.
                if (mComment.attachments != null && mComment.attachments.size() > 0) {
                    url = mComment.attachments.get(0).contentUrl;
                    localUrl = mComment.attachments.get(0).localUrl;
                }
                if (!TextUtils.isEmpty(localUrl)) {
                    img.setImageBitmap(Utils.getSmallBitmap(localUrl));
                } else {
                    PicUtil.loadImage(img, R.mipmap.zhanweitu, url, false);
                }

                if (!TextUtils.isEmpty(mComment.content)) {
                    // The content is read as "latitude,longitude,address", so info[0], info[1] and
                    // info[2] go to the latitude, longitude and address extras. The address label
                    // is set only when there are exactly three parts, so an address that contains
                    // a comma gives four parts and the label stays blank.
                    final String[] info = mComment.content.split(",");
                    if (info.length == 3) {
                        tv.setText(info[2]);
                    }
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(mComment.content)) {
                                return;
                            }
                            Intent intent = new Intent(getmContext(), LocationShowActivity.class);
                            intent.putExtra("location_address", info[2]);
                            intent.putExtra("location_longitude", info[1]);
                            intent.putExtra("location_latitude", info[0]);
                            getmContext().startActivity(intent);
                        }
                    });
                }
                mHolder.mLLContent.addView(ticketReplyMap);
            }
            break;
            case EM_COMPOSITE: {
                // The text view is added only when there is content. Every attachment is then
                // appended in list order, with its kind decided by checkFileType.
                View ticketReplyText = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_text, null);
                if (!TextUtils.isEmpty(mComment.content)) {
                    ReplyTextView tv = ticketReplyText.findViewById(R.id.tv_ticket_reply_text);
                    tv.setText(setTextOnClick(mComment.content));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    mHolder.mLLContent.addView(ticketReplyText);
                }

                if (mComment.attachments != null && mComment.attachments.size() > 0) {
                    for (Attachment attachment : mComment.attachments) {
                        switch (checkFileType(attachment)) {
                            case "reply_img":
                                View ticketReplyPic = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_pic, null);
                                RoundedImageView img = ticketReplyPic.findViewById(R.id.riv_ticket_reply_pic);
                                if (!TextUtils.isEmpty(attachment.localUrl)) {
                                    img.setImageBitmap(Utils.getSmallBitmap(attachment.localUrl));
                                } else {
                                    PicUtil.loadImage(img, R.mipmap.zhanweitu, attachment.contentUrl, false);
                                }

                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getmContext(), SinglePreviewActivity.class);
                                        // The viewer gets the attachment, its local path (which
                                        // may be empty for remote files) and the owning comment's
                                        // id.
                                        intent.putExtra("attachmentInfo", attachment);
                                        intent.putExtra("localUrl", attachment.localUrl);
                                        intent.putExtra("ticket_comment", mComment.id);
                                        getmContext().startActivity(intent);
                                    }
                                });
                                mHolder.mLLContent.addView(ticketReplyPic);
                                break;
                            case "reply_video":
                                View ticketReplyVideo = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_video, null);
                                RoundedImageView videoImg = ticketReplyVideo.findViewById(R.id.riv_ticket_reply_pic);
                                if (!TextUtils.isEmpty(attachment.localUrl)) {
                                    // A local video gets a 180x120 MICRO_KIND thumbnail taken from
                                    // the file. A remote one goes through PicUtil.loadImage with
                                    // its last flag set to true.
                                    videoImg.setImageBitmap(Utils.getVideoThumbnail(attachment.localUrl, 180, 120, MediaStore.Images.Thumbnails.MICRO_KIND));
                                } else {
                                    PicUtil.loadImage(videoImg, R.mipmap.zhanweitu, attachment.contentUrl, true);
                                }

                                videoImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getmContext(), PlayVideoActivity.class);
                                        intent.putExtra("code_video", attachment.localUrl);
                                        intent.putExtra("attachmentInfo", attachment);
                                        getmContext().startActivity(intent);
                                    }
                                });
                                mHolder.mLLContent.addView(ticketReplyVideo);
                                break;
                            case "reply_audio":
                                View ticketReplyVoice = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_voice, null);
                                TextView tvTime = ticketReplyVoice.findViewById(R.id.tv_ticket_reply_text);
                                final ImageView ivVoice = ticketReplyVoice.findViewById(R.id.iv_ticket_reply_voice_playback);
                                tvTime.setText("");
                                // The bubble width grows with the clip length: 160 + 4 × seconds
                                // pixels. A 15-second clip gives 220 and a 30-second clip gives
                                // 280. When audioTime is null the width uses 20 seconds, which is
                                // 240, and the label stays empty.
                                int width = 160 + 4 * 20;
                                if (attachment.audioTime != null) {
                                    tvTime.setText(attachment.audioTime + "\"");
                                    width = 160 + 4 * attachment.audioTime;
                                }
                                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                                tvTime.setLayoutParams(layout);
                                tvTime.setGravity(Gravity.RIGHT);

                                ticketReplyVoice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap gives the shared player this attachment and
                                        // this row's icon before starting it, so only one clip
                                        // plays at a time.
                                        mRecordPlay.setRecordPlayData(attachment, ivVoice, true, R.mipmap.yyfs);
                                        mRecordPlay.start();
                                    }
                                });
                                mHolder.mLLContent.addView(ticketReplyVoice);
                                break;
                            case "reply_file":
                                View ticketReplyFile = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_file, null);
                                TextView tvFileName = ticketReplyFile.findViewById(R.id.tv_ticket_reply_text);
                                // The row shows the name, the size formatted by
                                // Utils.getFormatSize and an icon chosen by FileUtil from the file
                                // name's extension. A tap opens AttachmentActivity with the
                                // attachment and the comment id.
                                tvFileName.setText(attachment.fileName);
                                TextView tvFileSize = ticketReplyFile.findViewById(R.id.tv_chat_reply_annex_size);
                                tvFileSize.setText(Utils.getFormatSize(attachment.size));
                                ImageView ivFile = ticketReplyFile.findViewById(R.id.iv_chat_reply_annex_icon);
                                //判断文件类型
                                FileUtil.setFileImage(getmContext(), attachment.fileName, ivFile);
                                ticketReplyFile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getmContext(), AttachmentActivity.class);
                                        intent.putExtra("attachment_info", attachment);
                                        intent.putExtra("ticket_comment", mComment.id);
                                        getmContext().startActivity(intent);
                                    }
                                });
                                mHolder.mLLContent.addView(ticketReplyFile);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            break;
            case EM_SCAN:
                View ticketReplyDoc = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_text, null);
                ReplyTextView docTv = ticketReplyDoc.findViewById(R.id.tv_ticket_reply_text);
                // Type 6 content is shown as plain text, with no emoji conversion and no link or
                // phone detection, unlike composite text.
                docTv.setText(mComment.content);
                mHolder.mLLContent.addView(ticketReplyDoc);
                break;
            case EM_UNKNOWN:
                View ticketReplyUnknow = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_text, null);
                ReplyTextView unknowTv = ticketReplyUnknow.findViewById(R.id.tv_ticket_reply_text);
                // Used when checkContentType matches nothing: empty content with no usable asset
                // extra and no attachments.
                unknowTv.setText("收到不支持的消息类型，暂时无法显示");
                mHolder.mLLContent.addView(ticketReplyUnknow);
                break;
            case EM_URL:
                View ticketReplyUrl = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_url, null);
                final View urlLayout = ticketReplyUrl.findViewById(R.id.ll_ticket_url);
                final TextView title = ticketReplyUrl.findViewById(R.id.tv_ticket_reply_rul_title);
                final TextView url = ticketReplyUrl.findViewById(R.id.tv_chat_reply_url);
                // The content is expected in "[title](url)" form. For example, "[Guide](<url>)"
                // gives the title "Guide" and the url "<url>". Either part is empty when its
                // bracket pair is missing.
                final String subTitle = getUrlTitle(data.ticketComment.content);
                title.setText(subTitle);
                final String urlStr = getUrlInfo(data.ticketComment.content);
                url.setText(urlStr);
                urlLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The default intent opens the URL with ACTION_VIEW. If the URL matches
                        // the console ticket pattern, the intent is replaced by one for
                        // TicketActivity, and the last match wins. A match whose id equals
                        // thisTicketId shows a toast instead of starting anything.
                        Matcher matcher = getResolvePattern().matcher(urlStr);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlStr));
                        String ticketId = "";
                        while (matcher.find()) {
                            ticketId = matcher.group(1).trim();
                            intent = new Intent(getmContext(), TicketActivity.class);
                            intent.putExtra("ticketId", ticketId);
                        }
                        if (!TextUtils.isEmpty(ticketId) && ticketId.equals(thisTicketId)) {
                            ToastUtils.showToast("该链接为当前工单");
                        } else {
                            getmContext().startActivity(intent);
                        }
                    }
                });
                mHolder.mLLContent.addView(ticketReplyUrl);
                break;
            case EM_CHAT:
                // 消息类型为聊天信息
                View ticketReplyChat = LayoutInflater.from(getmContext()).inflate(R.layout.ticket_reply_chat, null);
                // The item's chat id is preferred over the comment's chat id. checkContentType
                // only returns EM_CHAT when one of them has an id, so chatId ends up non-empty.
                String chatId = "";
                View chatView = ticketReplyChat.findViewById(R.id.ll_ticket_chat);
                if (data.chat != null && data.chat.id != null) {
                    chatId = String.valueOf(data.chat.id);
                }
                if (TextUtils.isEmpty(chatId) && mComment.chat != null && mComment.chat.id != null) {
                    chatId = String.valueOf(mComment.chat.id);
                }
                final String finalChatId = chatId;
                chatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getmContext(), ChatActivity.class);
                        intent.putExtra("chat_info_chatid", finalChatId);
                        getmContext().startActivity(intent);
                    }
                });
                TextView tvMessage = ticketReplyChat.findViewById(R.id.tv_ticket_reply_text);
                tvMessage.setText(String.format("会话: %1$s", chatId));
                mHolder.mLLContent.addView(ticketReplyChat);
                break;
            default:
                break;
        }

    }

    /**
     * Converts system emoji codes with emojiUtils and then adds clickable spans for URLs and phone
     * numbers. Every span uses the client_view colour with no underline and no shadow. Span
     * offsets come from the converted string, which is also the text of spn, so they line up.
     */
    private SpannableString setTextOnClick(String content) {

        String emotion = emojiUtils.systemCode2emoji(content);

        // The scheme is optional. A match needs a host ending in one of the listed top-level
        // domains, optionally followed by a port and a path.
        String regex = "(((ht|f)tp(s?))\\://)?(www.|[a-zA-Z0-9].)[a-zA-Z0-9\\-\\.]+\\.(com|tw|xyz|edu|it|hn|top|cn|gov|mil|net|org|biz|info|name|museum|us|ca|uk)(\\:[0-9]+)*(/($|[a-zA-Z0-9\\.\\,\\;\\?\\'\\\\\\+&%\\$#\\=~_\\-]+))*";  //匹配网址

        Pattern pattern = Pattern.compile(regex);  //生成Pattern对象
        Matcher matcher = pattern.matcher(emotion);   //生成Matcher对象
        String tempUrl = null;
        final SpannableString spn = new SpannableString(emotion);
        // 将包含网址的语句过滤出来
        while (matcher.find()) {
            final int startPoint = matcher.start();
            final int endPoint = matcher.end();
            tempUrl = matcher.group();
            final String finalTempUrl = tempUrl;
            LogUtils.i(TAG, "checkUrl:" + finalTempUrl);
            //匹配是否为工单，如果是跳转至工单页面(覆盖式)
            Matcher matcherUrl = getResolvePattern().matcher(tempUrl);
            if (matcherUrl.matches()) {
                final String finalTempTicketId = matcherUrl.group(1).trim();
                if (Utils.isNumeric(finalTempTicketId) && !TextUtils.isEmpty(finalTempTicketId)) {
                    // This compares with the global current ticket id from EweiDeskInfo, not with
                    // the thisTicketId field. Linking to the same ticket gives a span that only
                    // shows a toast.
                    if (!Utils.equals(finalTempTicketId, EweiDeskInfo.getThisTicketId())) {
                        spn.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                Intent intent = new Intent(getmContext(), TicketActivity.class);
                                intent.putExtra("ticketId", finalTempTicketId);
                                getmContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spn.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {

                                ToastUtils.showToast("该链接为当前工单链接！");
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Every console ticket link also gets a browser span over the same range, added
                // after the ticket span above.
                spn.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        try {
                            // The trimmed URL goes through Utils.getUrl before parsing. Any
                            // exception from startActivity is caught, such as when no activity can
                            // handle the intent, and a toast is shown.
                            String str = Utils.getUrl(finalTempUrl.trim());
                            Uri uri = Uri.parse(str);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getmContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast("访问错误，未找到默认浏览器！");
                            LogUtils.i(TAG, e.toString());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //如果当前URL 的链接为资产指向的URL
                if (AssetUtils.isAssetUrl(tempUrl)) {
                    //匹配控制台
                    String assetProviderId = AssetUtils.getAssetProviderId(tempUrl);
                    //控制台的URl
                    if (Utils.equals(assetProviderId, EweiDeskInfo.getProviderID())) {
                        if (!EweiAssetInfo.isHasAssetPermissions()) {
                            //没有资产权限
                            spn.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View view) {
                                    ToastUtils.showToast("访问资产设备,授权失败");
                                }
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                    ds.setUnderlineText(false);
                                    ds.clearShadowLayer();
                                }
                            }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // continue skips the generic browser span, so a link without
                            // permission only shows the authorisation toast.
                            continue;
                        }
                        final String uuid = AssetUtils.getAssetUuid(tempUrl);
                        if (TextUtils.isEmpty(uuid)) {
                            spn.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View view) {
                                    ToastUtils.showToast("访问资产设备,参数错误");
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                    ds.setUnderlineText(false);
                                    ds.clearShadowLayer();
                                }
                            }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // An asset link without a uuid gets a span that only shows the
                            // parameter-error toast, and again no browser span.
                            continue;
                        }
                        spn.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                Intent intent = new Intent(getmContext(), AssetManageActivity.class);
                                intent.putExtra("intent_asset_uuid", uuid);
                                getmContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A valid asset link opens AssetManageActivity with the uuid. continue
                        // keeps the browser span from being added as well.
                        continue;
                    }
                }
                spn.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        try {
                            String str = Utils.getUrl(finalTempUrl.trim());
                            Uri uri = Uri.parse(str);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getmContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast("访问错误，未找到默认浏览器！");
                            LogUtils.i(TAG, e.toString());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Matches an 11-digit run starting with 1, numbers with an area code starting with 0 (with
        // or without a hyphen), 6–9 digit runs starting with 1–9, and numbers starting with 400 or
        // 800.
        String regExString = "(1\\d{10})|([0][1-9]{2,3}-[0-9]{5,10})|([0][1-9]{2,3}[0-9]{5,10})|([1-9]{1}[0-9]{5,8})|(400|800)([0-9\\\\-]{7,10})";
        Pattern compile = Pattern.compile(regExString);
        // Phone matching runs over the whole text, including ranges already covered by URL spans.
        // A digit run inside a URL can therefore also get a call span.
        Matcher matcher1 = compile.matcher(spn);
        while (matcher1.find()) {
            final String finalTempMobile = matcher1.group();
            final int start = matcher1.start();
            final int end = matcher1.end();
            spn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Tapping a number opens CallDialog with exactly the matched text.
                    new CallDialog(getmContext()).setPhone(finalTempMobile).show();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(EweiDeskInfo.getResources().getColor(R.color.client_view));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spn;
    }

    // 判断附件类型
    private String checkFileType(Attachment attachment) {
        boolean isImg = false;
        boolean isVideo = false;
        boolean isAudio = false;
        if (!TextUtils.isEmpty(attachment.contentType)) {
            switch (attachment.contentType) {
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
        if (isImg || FileUtil.checkEndsWithInStringArray(attachment.fileName, getmContext().getResources().getStringArray(R.array.ewei_fileEndingImage))) {
            return "reply_img";
        }
        if (isVideo || FileUtil.checkEndsWithInStringArray(attachment.fileName, getmContext().getResources().getStringArray(R.array.ewei_fileEndingVideo))) {
            return "reply_video";
        }
        if (isAudio || FileUtil.checkEndsWithInStringArray(attachment.fileName, getmContext().getResources().getStringArray(R.array.ewei_fileEndingAudio))) {
            return "reply_audio";
        }

        // Anything not recognised as an image, video or audio file is shown as a generic file row.
        return "reply_file";
    }

    /**
     * Rebuilds the pattern on every call from the current provider's subDomain and suffix, adding
     * aloneDomain as an alternative host when it is set. For a URL of the form
     * "http(s)://<subDomain>.<suffix>/console/…#/tickets/42", group 1 is "42".
     */
    private Pattern getResolvePattern() {

        StringBuilder regexPatternBuilder = new StringBuilder();
        regexPatternBuilder.append("http[s]?://(?:(?:");
        regexPatternBuilder.append(EweiDeskInfo.getProviderInfo().subDomain);
        regexPatternBuilder.append(".");
        regexPatternBuilder.append(EweiSettingConfig.getSuffix());
        if (!TextUtils.isEmpty(EweiDeskInfo.getProviderInfo().aloneDomain)) {
            regexPatternBuilder.append(")|(?:");
            regexPatternBuilder.append(EweiDeskInfo.getProviderInfo().aloneDomain);
        }

        // The lazy "*?" lets any path and query sit between "/console/" and "#/tickets/", and the
        // ticket id must be digits.
        regexPatternBuilder.append("))/console/[-a-zA-Z0-9@:%_+.~#?&/=]*?#/tickets/(\\d+)");

        return Pattern.compile(regexPatternBuilder.toString());
    }

    private String getUrlTitle(String content) {

        // The greedy "[\s\S]+" captures everything from the first "[" to the last "](". The loop
        // stops after the first find, and the result is trimmed.
        Pattern pattern = Pattern.compile("\\[([\\s\\S]+)\\]\\(");
        Matcher matcher = pattern.matcher(content);
        String title = "";
        while (matcher.find()) {
            title = matcher.group(1).trim();
            break;
        }

        return title;
    }

    private String getUrlInfo(String content) {

        // Captures from the first "(" to the last ")". In "[Guide](<url>)" that is "<url>". If
        // there are no brackets, the result is an empty string.
        Pattern pattern = Pattern.compile("\\(([\\s\\S]+)\\)");
        Matcher matcher = pattern.matcher(content);
        String url = "";
        if (matcher.find()) {
            url = matcher.group(1).trim();
        }

        return url;
    }


    //获取文章详情页面的标题和简述

    private void getArticleDetail(final String questionId, final View view) {
        final TextView tvTitle = view.findViewById(R.id.tv_ticket_reply_article_title);
        final TextView tvBody = view.findViewById(R.id.tv_ticket_reply_article_body);
        final ImageView linkIcon = view.findViewById(R.id.iv_ticket_reply_article_link);
        // Only title, summary, id and topic.type are requested. A null response leaves the card
        // with the layout's default text and no click handler.
        HelpCenterService.getInstance().getArticleDetail(questionId, "title,summary,id,topic.type", new EweiCallBack.RequestListener<Question>() {
            @Override
            public void requestInfo(Question question, boolean haveError, boolean finishRequest) {
                if (question != null) {
                    tvTitle.setText(question.title);
                    tvBody.setText(question.summary);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The browser page URL is built by Utils.replaceQuestionURL from the
                            // article's topic type and id.
                            Intent intent = new Intent(getmContext(), ArticleDetailWebBrowserActivity.class);
                            intent.putExtra("title", question.title);
                            intent.putExtra("url", Utils.replaceQuestionURL(question.topic.type,String.valueOf(question.id)));
                            getmContext().startActivity(intent);
                        }
                    });
                }

            }
        });
    }


    // 校验消息类型
    private int checkContentType(TicketCmAndLog item) {
        // Checks run in priority order: a chat id, then a question id, then the content type when
        // content is present, then asset or attachments when it is not. For example, a type 8
        // comment with text content becomes EM_COMPOSITE, because the content check comes before
        // the asset check. The item must have a non-null ticketComment.
        int emojiType = EM_UNKNOWN;
        TicketComment mComment = item.ticketComment;
        if ((null != mComment.chat && mComment.chat.id != null) || (item.chat != null && item.chat.id != null)) {
            return EM_CHAT;
        }
        if (mComment.questionId != null) {
            return EM_ARTICLE;
        }
        if (!TextUtils.isEmpty(mComment.content)) {
            // Type 7 means a "[title](url)" link, 5 a map, 6 plain text. Any other type with
            // content is drawn as text followed by its attachments.
            switch (mComment.type) {
                case 7:
                    emojiType = EM_URL;
                    break;
                case 5:
                    emojiType = EM_MAP;
                    break;
                case 6:
                    emojiType = EM_SCAN;
                    break;
                default:
                    emojiType = EM_COMPOSITE;
                    break;
            }
        } else {
            //如果是类型为资产
            if (Utils.equals(8, mComment.type) && !TextUtils.isEmpty(mComment.extra) ) {
                emojiType = EM_ASSET;
            } else if (mComment.attachments != null && mComment.attachments.size() > 0) {
                emojiType = EM_COMPOSITE;
            } else {
                emojiType = EM_UNKNOWN;
            }
        }
        return emojiType;
    }

    // 发送待发送的消息
    private void replyMessage(TicketComment reply, ProgressBar pb, ImageView iv) {
        // Only state 1 continues. Setting 2 before any work starts means a rebind during the
        // upload or send does not start it a second time.
        if (reply.sendmsg != 1) {
            return;
        }
        reply.sendmsg = 2;
        iv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        // Comments with attachments go through the upload first. Text-only comments go straight to
        // the listener, which is then responsible for the state.
        if (reply.attachments != null && reply.attachments.size() > 0) {
            uploadFileToQiniu(reply, pb, iv);
        } else {
            if (mOnListenSendMsg != null) {
                mOnListenSendMsg.onOnlySendMsg(reply, pb, iv);
            }
        }
    }

    // 先将附件上传到七牛（图片会压缩并重命名）
    private void uploadFileToQiniu(final TicketComment tc, final ProgressBar pb, final ImageView iv) {
        // Only the first attachment is uploaded. JPEG and PNG files are compressed into a
        // temporary file named after a new uid with ".jpg". The attachment's name, width, height
        // and type are changed to match, so a PNG is sent as "image/jpeg". Every other type,
        // including GIF, is uploaded from its localUrl unchanged.
        String uid = Utils.getUid();
        String tempImgPath = "";
        Attachment attachment = tc.attachments.get(0);
        if (!TextUtils.isEmpty(attachment.contentType)) {
            if ("image/jpeg".equals(attachment.contentType) || "image/png".equals(attachment.contentType)) {
                tempImgPath = PicUtil.compression(getmContext(), attachment.localUrl, uid, attachment.isOriginalImg != null && attachment.isOriginalImg, attachment.formPhoto);
                attachment.fileName = uid + ".jpg";
                int[] imageWidthAndHeight = FileUtil.getImageWidthAndHeight(tempImgPath);
                attachment.width = imageWidthAndHeight[0];
                attachment.height = imageWidthAndHeight[1];
                attachment.contentType = "image/jpeg";
            } else if ("video/mp4".equals(attachment.contentType)) {
                tempImgPath = attachment.localUrl;
            } else if ("audio/amr".equals(attachment.contentType)) {
                tempImgPath = attachment.localUrl;
            } else {
                tempImgPath = attachment.localUrl;
            }
        } else {
            tempImgPath = attachment.localUrl;
        }
        // The recorded size is measured from the file actually uploaded, which is the compressed
        // copy for JPEG and PNG.
        tc.attachments.get(0).size = FileUtil.getFileOrFilesSize(tempImgPath);

        uploadUtils.creatBuilder(tempImgPath, attachment.fileName, attachment.contentType, false, new UploadUtils.IUploadInterface() {
            @Override
            public void uploadResult(boolean result, String key, boolean isClearFile, Integer code) {
                if (result) {
                    // 此处要更新消息内容
                    tc.attachments.get(0).contentUrl = key;

                    if (mOnListenSendMsg != null) {
                        mOnListenSendMsg.onUploadQiniuCompleted(tc, pb, iv);
                    }
                } else {
                    // On upload failure the state becomes 4 and the retry icon is shown if the row
                    // still holds this comment. Tapping it goes through showUploadAgainDialog,
                    // which sets the state back to 1.
                    tc.sendmsg = 4;
                    // Reference equality with the tag set in bindView means the indicators only
                    // change if this row still shows the same comment.
                    if (pb.getTag() == tc) {
                        pb.setVisibility(View.GONE);
                        iv.setVisibility(View.VISIBLE);
                    }
                }

            }
        }).upload(false);
    }

    // 显示消息重发提示框
    private void showUploadAgainDialog(final TicketComment tc, final ProgressBar pb, final ImageView iv) {
        // The title and button texts are set only when the dialog is first created. Later calls
        // just replace the confirm handler.
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(getmContext());
            comAlertDialog.setTitleName("重新发送?").setConfirmText("重新发送").setCancelText("取消");
        }

        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting state 1 lets replyMessage pass its guard. It then sets state 2 and
                // repeats the upload or the send.
                tc.sendmsg = 1;
                replyMessage(tc, pb, iv);
                comAlertDialog.dismiss();
            }
        });
        comAlertDialog.show();
    }

    /**
     * Implemented by the host screen. onUploadQiniuCompleted is called after the first
     * attachment's upload succeeds, with contentUrl already set. onOnlySendMsg is called for
     * comments without attachments. Both receive the row's progress bar and failure icon so the
     * host can update them.
     */
    public interface OnListenSendMsg {
        void onUploadQiniuCompleted(TicketComment ticketComment, ProgressBar pb, ImageView iv);

        void onOnlySendMsg(TicketComment ticketComment, ProgressBar pb, ImageView iv);
    }

    /**
     * Compares the argument with each comment's id field, not its uId, and returns false for an
     * empty list or a list with no comments.
     */
    public boolean isHasComment(String uId) {
        List<TicketCmAndLog> list = getList();
        for (TicketCmAndLog itemData : list) {
            if (itemData.ticketComment != null && Utils.equals(uId, itemData.ticketComment.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one row's views across recycling. This is why bindView and presentContent reset
     * visibility and clear content on every bind.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvTime;
        LinearLayout mLLContent;
        ProgressBar mPbSendMsg;
        ImageView mIvSendFail;

        LinearLayout mLLDevice;
        LinearLayout mLLAddr;
        TextView mTvModel;
        TextView mTvAddr;

        LinearLayout mLLComment;
        LinearLayout mLLLog;
        TextView mTvLog;

        TextView mTvOperateLog;
    }


}

/*
 * Shows one ticket's replies and operation logs as a paged pull-to-refresh list and sends new
 * replies from it. Pages of 30 entries are fetched through TicketService, filtered, and handed to
 * TicketReplyAdapter; an in-flight flag and a pending-refresh flag keep at most one list request
 * running. After onResume subscribes a websocket channel for the ticket, push JSON arrives at a
 * Handler, which fetches the single new comment or log and adds it to the adapter. EventBus
 * notifications trigger refreshes or resubscription. Replies raised by the adapter's callbacks are
 * sent to the server, attachments first, and their row's progress and failure views are updated
 * when the server answers.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.PushInfo;
import com.valnerio.helpdesk.entity.PushTicket;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketCmAndLog;
import com.valnerio.helpdesk.entity.TicketCmAndLogResult;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketReplyAdapter;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketDetailReplyFragment extends BaseFragment implements TicketReplyAdapter.OnListenSendMsg, NetWorkList.OnLoadListener {
    /**
     * Argument key under which newInstance stores the ticket id and onCreate reads it back.
     */
    private static final String TICKET_ID = "ticket_id";
    private static final String TAG = "TicketReplyFragment";
    /**
     * Page size for list requests; also used to decide whether another page may exist.
     */
    private static final int DATA_COUNT = 30;
    private NetWorkList mReplyList;
    private TicketReplyAdapter mReplyAdapter;
    private String mTicketId;
    private String mChannel;
    /**
     * Next page to request: reset to 1 by onRefresh, advanced only after a successful page with a
     * non-null log list.
     */
    private int mPage = 1;
    /**
     * True while a list request is outstanding; requestTicketLogList returns early while it is
     * set, so pages never overlap.
     */
    private boolean isGetDataing;
    /**
     * Set by updateTicketLog; sendTicketReply refuses to send while it is empty.
     */
    private String mStatus;
    /**
     * Set by setFromPush; the next onResume consumes it to force one refresh.
     */
    private boolean mFromResume;
    /**
     * Records that onRefresh ran during an outstanding request, so that request's callback
     * discards its response and asks again for page 1.
     */
    private boolean mRefreshPending;
    



    /**
     * Cleared in onPause; list requests are skipped while it is false.
     */
    private boolean isActivityNow = true;

    /**
     * The ticket id travels in the fragment arguments, which the framework keeps across
     * recreation, and onCreate copies it into mTicketId.
     */
    public static TicketDetailReplyFragment newInstance(String ticketId) {
        TicketDetailReplyFragment fragment = new TicketDetailReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TICKET_ID, ticketId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_ticket_detail_reply;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mTicketId = getArguments().getString(TICKET_ID);
        }
    }

    @Override
    protected void initView(View root) {
        mReplyList = (NetWorkList) root.findViewById(R.id.xlv_ticket_reply);
        // Loading more stays off until a first page shows that more entries may exist.
        mReplyList.setPullLoadEnable(false);
        mReplyAdapter = new TicketReplyAdapter((BaseActivity) getActivity());
        mReplyAdapter.setOnListenSendMsg(this);
        mReplyList.setAdapter(mReplyAdapter);
        mReplyList.setOnLoadListener(this);
        mReplyList.setAnimation(false);
        // The adapter gets the ticket id directly, because initView can run before any list data
        // arrives.
        mReplyAdapter.setThisTicketId(mTicketId);
    }

    @Override
    protected void getData() {
        requestTicketLogList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        switch (event.type) {
            case 2001:
            case 2006:
                boolean isSelfSend = event.obj == null ? false : (boolean) event.obj;
                if (isSelfSend) {
                    onRefresh();
                }
                break;
            case 1001:
                subscribeChannel(mTicketId);
                break;
        }
    }

    /**
     * 只有进入这个界面时能收到。退出此界面时要取消监听
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled: the JSON is parsed as a list of PushInfo<PushTicket>; a
            // syntax error is logged and the message dropped. Only the first element is used, and
            // only if its data has a non-empty type.
            if (msg.what == 0) {
                String json = (String) msg.obj;
                LogUtils.i(TAG, json);
                List<PushInfo<PushTicket>> pushInfos = null;

                TypeToken<List<PushInfo<PushTicket>>> typeToken = new TypeToken<List<PushInfo<PushTicket>>>() {
                };
                try {
                    pushInfos = GsonUtils.getGsonUtils().fromJson(json, typeToken.getType());
                } catch (JsonSyntaxException e) {
                    LogUtils.i(TAG, e.toString());
                }
                if (pushInfos != null && pushInfos.size() > 0) {
                    PushInfo<PushTicket> task = pushInfos.get(0);
                    if (task.data != null && !TextUtils.isEmpty(task.data.type)) {
                        procPushTicket(task.data);
                    }
                }
            }
        }
    };

    

    /**
     * Builds the channel path from the provider id and the ticket id and registers mHandler for
     * it; nothing happens when no websocket service exists, and mChannel is then left unchanged.
     */
    private void subscribeChannel(String moduleId) {
        if (EweiDeskInfo.getWsService() != null) {
            mChannel = String.format("/provider/%1$s/ticket/%2$s", EweiDeskInfo.getProviderID(), moduleId);
            EweiDeskInfo.getWsService().addSubscribeHandler(mChannel, mHandler);
        }
    }

    /**
     * Removes whatever channel was last stored in mChannel.
     */
    private void unsubscribeChannel() {
        if (EweiDeskInfo.getWsService() != null) {
            EweiDeskInfo.getWsService().removeSubscribeHandler(mChannel);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        


        // Must be set before onRefresh, since requestTicketLogList returns without doing anything
        // while isActivityNow is false.
        isActivityNow = true;
        if (mFromResume) {
            mFromResume = false;
            onRefresh();
        }
        // The channel is registered again on every resume; only onDestroy removes it.
        if (!TextUtils.isEmpty(mTicketId)) {
            subscribeChannel(mTicketId);
        }
    }

    public void setFromPush(boolean fromPush) {
        mFromResume = fromPush;
    }

    @Override
    public void onPause() {
        super.onPause();
        


        // From here on, list loads requested by refresh or load-more are ignored until the next
        // onResume.
        isActivityNow = false;
        if (mReplyAdapter != null) {
            mReplyAdapter.stopPlayRecord();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        


        // Done after EventBus unregistration so neither source can reach the adapter after it is
        // cleared.
        unsubscribeChannel();
        if (mReplyAdapter != null) {
            mReplyAdapter.removeAll();
            mReplyAdapter.onDestroy();
        }
    }

    public void updateTicketLog(String status) {
        mStatus = status;
    }

    /**
     * Comment pushes sent by the current user are skipped, because fillTicketLog has already added
     * that reply locally. Log pushes need the ticket_operate_log permission.
     */
    private void procPushTicket(PushTicket pushTicket) {
        if ("ticket_comment".equals(pushTicket.type)) {
            if (!Utils.equals(pushTicket.userId, EweiDeskInfo.getUserId())) {
                requestLastestTicketComment(String.valueOf(pushTicket.ticketCommentId));
            }
        } else if ("ticket_log".equals(pushTicket.type)) {
            if (EweiPermission.isHasPermission("ticket_operate_log")) {
                requestTicketLog(String.valueOf(pushTicket.ticketLogId));
            }
        } else if ("ticket_operation".equals(pushTicket.type)) {
        }
    }

    private void requestTicketLog(String logId) {
        TicketService.getInstance().requestLastestTicketLog(logId, new EweiCallBack.RequestListener<TicketCmAndLog>() {

            @Override
            public void requestInfo(TicketCmAndLog response, boolean isSuccess, boolean isLoad) {
                if (response != null) {
                    mReplyAdapter.appendData(response);
                    mReplyList.getListView().setSelection(0);
                }
            }
        });
    }

    private void requestLastestTicketComment(String commentId) {
        // A comment the adapter already holds is not fetched again, so repeated pushes for one id
        // add a single row.
        if (mReplyAdapter != null && mReplyAdapter.isHasComment(commentId)) {
            return;
        }
        TicketService.getInstance().requestLastestTicketComment(commentId, new EweiCallBack.RequestListener<TicketComment>() {

            @Override
            public void requestInfo(TicketComment response, boolean isSuccess, boolean isLoad) {
                if (response != null) {
                    mReplyAdapter.appendData(response);
                    mReplyList.getListView().setSelection(0);
                }
            }
        });
    }

    /**
     * Completes a locally written reply before it is sent: current user, creation time as
     * yyyy-MM-dd HH:mm:ss, device manufacturer and a uid. Location is added only when a POI with a
     * non-empty address exists and location is enabled.
     */
    public void fillTicketLog(TicketComment tc) {
        tc.user = EweiDeskInfo.getUserInfo().user;
        tc.createdAt = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

        PoiInfo poiInfo = null;
        if (getActivity() != null) {
            // The cast to BaseActivity can fail for another host activity; the exception is logged
            // and the reply is sent without location.
            try {
                poiInfo = ((BaseActivity) getActivity()).getmPoiInfo();
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
            }
        }
        if (poiInfo != null && EweiDeskInfo.isOpenLoction() && !TextUtils.isEmpty(poiInfo.address)) {
            tc.address = poiInfo.address;
            if (poiInfo.location != null && Utils.isLocation(poiInfo.location.latitude, poiInfo.location.longitude)) {
                // Longitude goes to axisX and latitude to axisY, both rounded half-up to 10
                // decimal places, so 116.123456789012 becomes 116.1234567890.
                tc.axisX = new java.math.BigDecimal(poiInfo.location.longitude).setScale(10,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
                tc.axisY = new java.math.BigDecimal(poiInfo.location.latitude).setScale(10,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        tc.equipment = Build.MANUFACTURER;
        // A sendmsg of 0 becomes 1; any other value already set by the caller is kept.
        if (tc.sendmsg == 0)
            tc.sendmsg = 1;
        tc.uId = Utils.getUid();
        if (mReplyAdapter != null) {
            mReplyAdapter.appendData(tc);
        }
        if (mReplyList != null) {
            mReplyList.getListView().setSelection(0);
        }
    }

    @Override
    public void onUploadQiniuCompleted(TicketComment ticketComment, ProgressBar pb, ImageView niv) {
        sendAttachmentReply(ticketComment, pb, niv);
    }

    @Override
    public void onOnlySendMsg(TicketComment ticketComment, ProgressBar pb, ImageView niv) {
        sendTicketReply(ticketComment, pb, niv);
    }

    /**
     * Precondition: attachments holds at least one element; only the first is saved. Its server id
     * is copied onto the comment before the reply is sent; a null response marks the reply 4
     * without sending it.
     */
    private void sendAttachmentReply(TicketComment ticketComment, ProgressBar pb, ImageView niv) {
        DownloadService.getInstance().saveAttachment(ticketComment.attachments.get(0), new EweiCallBack.RequestListener<Attachment>() {

            @Override
            public void requestInfo(Attachment response, boolean isSuccess, boolean isLoad) {
                if (response != null) {
                    ticketComment.attachments.get(0).id = response.id;
                    sendTicketReply(ticketComment, pb, niv);
                } else {
                    ticketComment.sendmsg = 4;
                    // pb's tag is compared by identity with the comment, so a recycled row showing
                    // another reply is left untouched.
                    if (pb.getTag() == ticketComment) {
                        pb.setVisibility(View.GONE);
                        niv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Precondition: mTicketId parses as a decimal integer, otherwise the Integer constructor
     * throws NumberFormatException. Type 8 goes through the asset reply call, every other type
     * through only_comment. sendmsg ends as 3 on success and 4 on failure.
     */
    private void sendTicketReply(final TicketComment tc, final ProgressBar pb, final ImageView niv) {
        tc.ticket = new Ticket();
        tc.ticket.id = new Integer(mTicketId);
        // An empty mStatus means updateTicketLog has not run; the reply is marked 4 at once and no
        // request is made.
        if (TextUtils.isEmpty(mStatus)) {
            showToast("请检查网络状态！");
            tc.sendmsg = 4;
            pb.setVisibility(View.GONE);
            niv.setVisibility(View.VISIBLE);
        } else if (Utils.equals(tc.type, 8)) {
            TicketService.getInstance().sendTicketAssetReply(tc, new EweiCallBack.RequestListener() {
                @Override
                public void requestInfo(Object response, boolean isSuccess, boolean isLoad) {
                    if (isSuccess) {
                        tc.sendmsg = 3;
                    } else {
                        tc.sendmsg = 4;
                    }
                    // The row's views may show another reply by now.
                    if (pb.getTag() == tc) {
                        pb.setVisibility(View.GONE);
                        niv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else {
            TicketService.getInstance().sendTicketReply("only_comment", tc, new EweiCallBack.RequestListener() {
                @Override
                public void requestInfo(Object response, boolean isSuccess, boolean isLoad) {
                    if (isSuccess) {
                        tc.sendmsg = 3;
                    } else {
                        tc.sendmsg = 4;
                    }
                    // The row's views may show another reply by now.
                    if (pb.getTag() == tc) {
                        pb.setVisibility(View.GONE);
                        niv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    @TargetApi(14)
    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until initView has created the list.
        return mReplyList != null && mReplyList.getListView().canScrollVertically(direction);
    }

    @Override
    public void onRefresh() {
        // The page resets first so that the repeated request, whether issued now or from the
        // pending callback, fetches page 1.
        mPage = 1;
        // If a request is already running, the call below returns early; the flag makes that
        // request's callback start the page-1 load instead.
        mRefreshPending = isGetDataing;
        requestTicketLogList();
    }

    private void cancelLoadUI() {
        // Ends the list's loading state, whether or not the request succeeded.
        mReplyList.stopLoad();
       
    }

    @Override
    public void onLoadMore() {
        requestTicketLogList();
    }

    private void requestTicketLogList() {
        // Skipped without a ticket id, while another request is running, or while paused;
        // onRefresh relies on mRefreshPending to retry the skipped case.
        if (TextUtils.isEmpty(mTicketId) || isGetDataing || !isActivityNow) {
            return;
        }


        isGetDataing = true;
        TicketService.getInstance().requestTicketLogList(mTicketId,
                mPage,
                DATA_COUNT,
                new EweiCallBack.RequestListener<TicketCmAndLogResult>() {
                    @Override
                    public void requestInfo(TicketCmAndLogResult response, boolean isSuccess, boolean isLoad) {
                        // Cleared before anything else so the pending-refresh branch below can
                        // start a new request.
                        isGetDataing = false;
                        cancelLoadUI();
                        if (mReplyList == null) {
                            return;
                        }
                        // The response belongs to a request made before the refresh, so it is
                        // discarded and mPage, already reset to 1, is requested.
                        if (mRefreshPending) {
                            mRefreshPending = false;
                            requestTicketLogList();
                            return;
                        }
                        if (isSuccess) {
                            mReplyList.hideNetWork();
                            if (response != null && response.ticketLogs != null) {
                                // an unknown total (0) never limits further loading
                                int total = response._total == 0 ? 9999999 : response._total;
                                // Loading more stops on a short page or when the pages loaded so
                                // far cover the total. With total 55 on page 2, 2 × 30 = 60 ≥ 55
                                // disables it; a full page of 30 with total 0 (treated as 9999999)
                                // keeps it enabled.
                                if (response.ticketLogs.size() < DATA_COUNT || (mPage * DATA_COUNT >= total)) {
                                    mReplyList.setPullLoadEnable(false);
                                } else {
                                    mReplyList.setPullLoadEnable(true);
                                }
                                // An explicit iterator is used so entries can be removed while
                                // walking the list.
                                for (Iterator<TicketCmAndLog> cmLog = response.ticketLogs.iterator();
                                     cmLog.hasNext(); ) {
                                    TicketCmAndLog tl = cmLog.next();

                                    // Without ticket_operate_log permission, any entry that
                                    // carries operations is removed.
                                    if (!EweiPermission.isHasPermission("ticket_operate_log") &&
                                            tl.operations != null &&
                                            !tl.operations.isEmpty()) {
                                        
                                        cmLog.remove();
                                    } else if (tl.chat == null &&
                                            tl.ticketComment != null &&
                                            tl.ticketComment.chatId == null &&
                                            tl.ticketComment.type >= 1 &&
                                            tl.ticketComment.type <= 3 &&
                                            TextUtils.isEmpty(tl.ticketComment.content) &&
                                            (tl.ticketComment.attachments == null ||
                                                    tl.ticketComment.attachments.isEmpty())) {
                                        
                                        cmLog.remove();
                                    } 
                                }
                                // Page 1 goes to addList, later pages to appendList.
                                if (mPage > 1) {
                                    mReplyAdapter.appendList(response.ticketLogs);
                                } else {
                                    mReplyAdapter.addList(response.ticketLogs);
                                }
                                mPage++;
                            }
                        } else {
                            // The no-network view appears only when the adapter has no rows; a
                            // failed later page keeps the rows already shown.
                            if (mReplyAdapter != null && mReplyAdapter.getCount() == 0) {
                                mReplyList.showNoNetWork();
                            }
                        }
                    }
                });
    }
}

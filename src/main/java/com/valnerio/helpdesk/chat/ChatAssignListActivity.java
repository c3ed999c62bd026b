/*
 * Lets an agent pick online engineers to assign, transfer, force-transfer or invite into a chat,
 * with the mode taken from the "type" intent extra. onCreate reads the chat id and current
 * handler, then getChatParticipants loads the chat's member user ids and chains to
 * getOnlineEngineers, whose result fillInDatas filters by mode and groups by service desk into the
 * expandable list. Assign and force-transfer act on a single child click after a confirm dialog.
 * Transfer and invite collect selections in the adapter and send them from the submit button. The
 * optional postscript is kept in mDescript and read when a request is built, and search text
 * re-groups the cached handler list locally.
 */
package com.valnerio.helpdesk.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatAssignListAdapter;
import com.valnerio.helpdesk.entity.ChatHandler;
import com.valnerio.helpdesk.entity.ChatOperate;
import com.valnerio.helpdesk.entity.ChatParticipant;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Photo;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ChatAssignListActivity extends BaseActivity implements
        View.OnClickListener, ExpandableListView.OnChildClickListener, ChatAssignListAdapter.AfterRefreshData, TextWatcher {

    /**
     * Mode codes passed in the "type" extra. A missing extra gives 0, which matches no case: the
     * title stays empty and no submit action runs.
     */
    public static final int TYPE_ASSIGN = 1;
    public static final int TYPE_TRANSFER = 2;
    public static final int TYPE_FORCE_TRANSFER = 3;
    public static final int TYPE_INVITE = 4;

    public NBSTraceUnit _nbs_trace;

    // 1-分派会话，2-转接会话，3-强制转接，4-邀请会话
    private int mType;
    private TextView mTvPostscript;
    private ClearEditText mCetSearch;
    private ExpandableListView mElvEngrList;
    private ChatAssignListAdapter mChatAssignListAdapter;
    /**
     * User ids of the chat's current participants, refilled by getChatParticipants and used only
     * to hide existing members in invite mode.
     */
    private List<Integer> mUserIds = new ArrayList<>();
    /**
     * Handlers left after mode filtering in fillInDatas; searchDatas builds its results from this
     * list, so it stays null until a non-empty online-engineer list has loaded.
     */
    private List<ChatHandler> mChatHandlers;
    /**
     * Postscript dialog, built on first use and reused afterwards, so text typed earlier is still
     * in its EditText when it reopens.
     */
    private AlertDialog alertDialog;
    private String mChatId;
    /**
     * Postscript text; null until the agent confirms the postscript dialog, then read by the
     * transfer, invite and force-transfer requests.
     */
    private String mDescript;
    /**
     * User id of the chat's current handler, 0 when the extra is absent; force-transfer mode hides
     * this user from the list.
     */
    private Integer mHandlerId;
    /**
     * Logged-in user's id; transfer mode hides this user so the list never offers the agent
     * themself.
     */
    private Integer mUserId;
    /**
     * Confirm dialog reused across child clicks; its title and confirm listener are replaced on
     * each showConfirmDialog call.
     */
    private ComAlertDialog comAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_assign_list);
        // Extras must be read before initControl, which picks the title and visible controls from
        // mType, and before getChatParticipants, which queries by mChatId.
        mType = getIntent().getIntExtra("type", 0);
        mChatId = getIntent().getStringExtra("chat_info_chatid");
        mHandlerId = getIntent().getIntExtra("chat_info_handler_id", 0);
        mUserId = EweiDeskInfo.getUserInfo().getUserId();

        initControl();
        getChatParticipants();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        String title = "";
        switch (mType) {
            case TYPE_ASSIGN:
                title = "分派会话";
                break;
            case TYPE_TRANSFER:
                title = "转接会话";
                break;
            case TYPE_FORCE_TRANSFER:
                title = "强制转接";
                break;
            case TYPE_INVITE:
                title = "邀请会话";
                break;
        }
        initTitle(title, "finish");
        // Assign and force-transfer act straight from a child click, so the submit button is
        // hidden; the other modes use it to send the adapter's selected handlers.
        if (mType == TYPE_ASSIGN || mType == TYPE_FORCE_TRANSFER) {
            mTvFinish.setVisibility(View.INVISIBLE);
        } else {
            setFinishClick("提交", this);
        }

        mCetSearch = (ClearEditText) findViewById(R.id.cet_ca_req_search);
        mCetSearch.addTextChangedListener(this);

        mTvPostscript = (TextView) findViewById(R.id.tv_ca_postscript);
        // Assign mode hides the postscript because assignChat sends only a chat id and user id,
        // with no description.
        if (mType == TYPE_ASSIGN) {
            mTvPostscript.setVisibility(View.GONE);
        } else {
            mTvPostscript.setOnClickListener(this);
        }

        mElvEngrList = (ExpandableListView) findViewById(R.id.elv_ca_list);
        // Passing null removes the default expand/collapse arrow from group rows.
        mElvEngrList.setGroupIndicator(null);
        mElvEngrList.setOnChildClickListener(this);
        // The adapter starts with no groups or children; fillInDatas and searchDatas later supply
        // them through addDatas.
        mChatAssignListAdapter = new ChatAssignListAdapter(this, null, null);
        mElvEngrList.setAdapter(mChatAssignListAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit. Clearing the box reloads participants and online engineers from
        // the server to restore the full list; any other text filters the cached mChatHandlers
        // locally.
        String strKey = s.toString();
        if (TextUtils.isEmpty(strKey)) {
            getChatParticipants();
        } else {
            searchDatas(strKey);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.tv_ca_postscript) {
            showPostscriptDialog();

        } else if (i == R.id.tv_common_finish) {
            // With nothing selected, submit just closes the screen without a request. Only
            // transfer and invite are handled here because the submit button is hidden in the
            // other modes.
            List<ChatHandler> chatHandlers = mChatAssignListAdapter.getSelectedItems();
            if (chatHandlers == null || chatHandlers.size() <= 0) {
                finish();
            } else {
                switch (mType) {
                    case TYPE_TRANSFER:
                        transferChat(chatHandlers);
                        break;

                    case TYPE_INVITE:
                        inviteChat(chatHandlers);
                        break;
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 邀请会话
     */
    private void inviteChat(List<ChatHandler> chatHandlers) {
        ChatOperate chatOperate = new ChatOperate();
        // Without a postscript the invitees get a default message naming the current user;
        // otherwise the postscript is sent after an invite prefix.
        if (TextUtils.isEmpty(mDescript)) {
            chatOperate.description = "【邀请】" + EweiDeskInfo.getUserInfo().getUserName() + "邀请你加入会话";
        } else {
            chatOperate.description = "【邀请】附言内容：" + mDescript;
        }

        chatOperate.users = chatHandlers;
        // The loading dialog is hidden in the callback on both outcomes; on failure the screen
        // stays open with the selection intact so the agent can resubmit.
        showLoadingDialog(null);
        ChatService.getInstance().inviteChat(mChatId, chatOperate, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isFromCache) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("邀请会话成功！");
                    finish();
                } else {
                    showToast("邀请会话失败！");
                }
            }
        });
    }

    /**
     * 强制转接会话
     *
     * @param chatHandler
     */
    private void forceTransferChat(final ChatHandler chatHandler) {
        ChatOperate chatOperate = new ChatOperate();
        // Unlike transfer and invite, the postscript is sent as is, possibly null, with no default
        // text added.
        chatOperate.description = mDescript;
        chatOperate.users = new ArrayList<>();
        chatOperate.users.add(chatHandler);

        showLoadingDialog(null);
        ChatService.getInstance().forceTransferChat(mChatId, chatOperate, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isFromCache) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("强制转接成功！");
                    // 返回会话列表
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 3007;
                    EventBus.getDefault().post(eventBusNotify);

                    getIntent().putExtra("ch", chatHandler);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("强制转接失败！");
                }
            }
        });
    }

    /**
     * 请求转接会话
     */
    private void transferChat(List<ChatHandler> chatHandlers) {
        ChatOperate chatOperate = new ChatOperate();
        if (TextUtils.isEmpty(mDescript)) {
            // Same message rule as inviteChat: a default text naming the current user when the
            // postscript is empty, otherwise the postscript after a transfer prefix.
            chatOperate.description = "【转接】" + EweiDeskInfo.getUserInfo().getUserName() + "将会话转接给你";
        } else {
            chatOperate.description = "【转接】附言内容：" + mDescript;
        }

        // The whole selection list is sent, so one request can target several handlers.
        chatOperate.users = chatHandlers;
        showLoadingDialog(null);
        ChatService.getInstance().transferChat(mChatId, chatOperate, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isFromCache) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("请求转接会话成功！");
                    finish();
                } else {
                    showToast("转接会话失败！");
                }
            }
        });
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Children are Engineer objects built by fillInDatas or searchDatas. A null child returns
        // false so the list view handles the click itself.
        Engineer engineer = (Engineer) mChatAssignListAdapter.getChild(groupPosition, childPosition);
        if (engineer == null) return false;

        switch (mType) {
            // Single-target modes confirm and then act at once. Multi-target modes only toggle the
            // handler in the adapter's selection, which submit sends later.
            case TYPE_ASSIGN:
            case TYPE_FORCE_TRANSFER:
                showConfirmDialog(engineer);
                break;

            case TYPE_TRANSFER:
            case TYPE_INVITE: {
                // Builds a ChatHandler from the engineer carrying only engineer id, user id and
                // user name.
                ChatHandler handler = new ChatHandler();
                handler.engineerId = engineer.id;
                handler.userId = engineer.getUserId();
                handler.userName = engineer.getUserName();
                mChatAssignListAdapter.clickItem(handler);
            }
        }

        return true;
    }

    /**
     * 显示填写附言对话框
     */
    private void showPostscriptDialog() {
        // The dialog is created on the first call only; later calls just show the existing
        // instance again.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            View view = getLayoutInflater().inflate(R.layout.dialog_chat_postscript, null);
            alertDialog.setView(view);
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);

            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            // Width is the display width minus 120 pixels, applied through the window attributes
            // after show(); for example, a 1080-pixel-wide display gives a 960-pixel-wide dialog.
            layoutParams.width = Utils.getDisplayWidth(this) - 120;
            alertDialog.getWindow().setAttributes(layoutParams);

            final EditText etDescript = (EditText) view.findViewById(R.id.et_cp_content);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_cp_cancel);
            // Cancel closes without touching mDescript, so the previously confirmed postscript
            // still applies.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    hideSoftKeyboard(etDescript);
                    alertDialog.cancel();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            TextView tvConfirm = (TextView) view.findViewById(R.id.tv_cp_confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    hideSoftKeyboard(etDescript);
                    // Confirm stores the text even when empty. TextUtils.isEmpty treats "" like
                    // null, so transfer and invite then fall back to their default messages.
                    mDescript = etDescript.getText().toString();
                    alertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            alertDialog.show();
        }
    }

    /**
     * 显示确认转接/分派对话框
     *
     * @param engineer
     */
    private void showConfirmDialog(final Engineer engineer) {
        // Built once. The title and confirm listener below are set on every call, so the listener
        // always captures the engineer just clicked.
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setCancelText("取消");
        }

        if (mType == TYPE_ASSIGN) {
            comAlertDialog.setTitleName(String.format("确定将会话分派给%1$s客服吗？", engineer.getUserName()));
        } else if (mType == TYPE_FORCE_TRANSFER) {
            comAlertDialog.setTitleName(String.format("确定将会话强制转接给%1$s客服吗？", engineer.getUserName()));
        }

        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                comAlertDialog.dismiss();
                // The chat id is put into the launching intent before the request, and both
                // success paths return getIntent() as the result.
                getIntent().putExtra("chatId", mChatId);
                if (mType == TYPE_ASSIGN) {
                    // Assign passes just the engineer's user id; force-transfer wraps the engineer
                    // in a one-item handler list.
                    assignChat(mChatId, engineer.getUserId());
                } else if (mType == TYPE_FORCE_TRANSFER) {
                    ChatHandler handler = new ChatHandler();
                    handler.engineerId = engineer.id;
                    handler.userId = engineer.getUserId();
                    handler.userName = engineer.getUserName();
                    forceTransferChat(handler);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        comAlertDialog.show();
    }

    /**
     * Asks the service to assign chatId to userId. On success it posts event type 3003 on EventBus
     * and returns chatId and userId with RESULT_OK before closing; on failure it shows a toast and
     * stays open.
     */
    public void assignChat(String chatId, final int userId) {
        showLoadingDialog(null);
        ChatService.getInstance().assignChat(chatId, userId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isFromCache) {
                hideLoadingDialog();
                if (isSuccess) {
                    // 返回会话列表
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 3003;
                    EventBus.getDefault().post(eventBusNotify);

                    Intent i = getIntent();
                    i.putExtra("chatId", mChatId);
                    i.putExtra("userId", userId);
                    setResult(RESULT_OK, i);
                    finish();

                } else {
                    showToast("分派会话失败！");
                }
            }
        });
    }

    /**
     * First step of a two-call chain. mUserIds is replaced and online engineers are fetched only
     * when the participant request succeeds; a failure shows no message and leaves the list
     * unchanged.
     */
    private void getChatParticipants() {
        showLoadingDialog(null);
        ChatService.getInstance().getChatParticipant(mChatId, "id,type,chat.id,user.id,user.name,createdAt",
                new EweiCallBack.RequestListener<List<ChatParticipant>>() {
                    @Override
                    public void requestInfo(List<ChatParticipant> participants, boolean isSuccess, boolean isFromCache) {
                        hideLoadingDialog();
                        if (isSuccess) {
                            // Cleared before refilling so repeated loads, one each time the search
                            // box is emptied, do not accumulate duplicate ids.
                            mUserIds.clear();
                            if (participants != null && participants.size() > 0) {
                                for (ChatParticipant participant : participants) {
                                    mUserIds.add(participant.user.id);
                                }
                            }
                            getOnlineEngineers();
                        }
                    }
                });
    }

    /**
     * 查询在线客服
     */
    private void getOnlineEngineers() {
        showLoadingDialog(null);
        ChatService.getInstance().getOnlineEngineers(new EweiCallBack.RequestListener<List<ChatHandler>>() {
            @Override
            public void requestInfo(List<ChatHandler> chatHandlers, boolean isSuccess, boolean isFromCache) {
                hideLoadingDialog();
                // Branches on a null list rather than isSuccess: any non-null list is shown, and
                // only null gives the failure toast.
                if (chatHandlers != null) {
                    fillInDatas(chatHandlers);
                } else {
                    showToast("获取在线客服列表失败!");
                }
            }
        });
    }

    /**
     * 填充在线客服列表
     *
     * @param chatHandlers
     */
    private void fillInDatas(List<ChatHandler> chatHandlers) {
        if (chatHandlers == null) return;

        // An empty list leaves the adapter's current data in place.
        if (chatHandlers.size() > 0) {
            // 过滤
            for (ListIterator<ChatHandler> it = chatHandlers.listIterator(); it.hasNext(); ) {
                ChatHandler chatHandler = it.next();
                switch (mType) {
                    case TYPE_FORCE_TRANSFER:
                        // Force transfer hides the current handler, transfer hides the logged-in
                        // user, and invite hides anyone already in the chat.
                        if (Utils.equals(chatHandler.userId, mHandlerId))
                            it.remove();
                        break;

                    case TYPE_TRANSFER:
                        if (Utils.equals(chatHandler.userId, mUserId))
                            it.remove();
                        break;

                    case TYPE_INVITE:
                        for (Integer user : mUserIds) {
                            if (Utils.equals(chatHandler.userId, user)) {
                                it.remove();
                                // The break stops after one removal; calling it.remove() twice for
                                // the same element would throw IllegalStateException.
                                break;
                            }
                        }
                        break;
                }
            }

            // Keeps the filtered handlers for searchDatas to filter again later.
            mChatHandlers = new ArrayList<>(chatHandlers);

            // Groups are keyed by servicedeskId. The first handler from a desk creates its
            // ServiceDesk group, in arrival order, and later handlers join that desk's list. For
            // example, handlers from desks 5, 7 and 5 give groups [5, 7] with 2 and 1 engineers.
            List<ServiceDesk> groups = new ArrayList<>();
            Map<Integer, List<Engineer>> engineers = new HashMap<>();
            for (ChatHandler chatHandler : chatHandlers) {
                List<Engineer> temp = engineers.get(chatHandler.servicedeskId);
                if (temp == null) {
                    ServiceDesk serviceDesk = new ServiceDesk();
                    serviceDesk.id = chatHandler.servicedeskId;
                    serviceDesk.name = chatHandler.servicedeskName;
                    groups.add(serviceDesk);
                    temp = new ArrayList<>();
                }
                // Maps the flat handler fields onto an Engineer with a nested User and Photo, the
                // shape the adapter's children use.
                Engineer engineer = new Engineer();
                engineer.id = chatHandler.engineerId;
                engineer.nickname = chatHandler.engineeNickname;
                engineer.user = new User();
                engineer.user.id = chatHandler.userId;
                engineer.user.name = chatHandler.userName;
                engineer.user.nickname = chatHandler.userNickName;
                engineer.user.email = chatHandler.userEmail;
                engineer.user.photo = new Photo();
                engineer.user.photo.contentUrl = chatHandler.contentUrl;

                temp.add(engineer);
                engineers.put(chatHandler.servicedeskId, temp);
            }
            mChatAssignListAdapter.addDatas(groups, engineers);
        }
    }

    /**
     * 搜索
     *
     * @param strKey
     */
    private void searchDatas(String strKey) {
        // afterTextChanged already routes empty text to a reload; this guard keeps direct callers
        // from running an empty search.
        if (TextUtils.isEmpty(strKey)) return;

        List<ChatHandler> datas = Utils.deepCopyList(mChatHandlers);
        // When there is nothing cached, the adapter keeps whatever it currently shows.
        if (datas != null && datas.size() > 0) {
            List<ServiceDesk> groups = new ArrayList<>();
            Map<Integer, List<Engineer>> childItems = new HashMap<>();
            for (ListIterator<ChatHandler> it = datas.listIterator(); it.hasNext(); ) {
                ChatHandler chatHandler = it.next();
                // 过滤
                if (chatHandler.userName.toLowerCase().indexOf(strKey.toLowerCase()) != -1
                        || chatHandler.userEmail.toLowerCase().indexOf(strKey.toLowerCase()) != -1) {
                    List<Engineer> temp = childItems.get(chatHandler.servicedeskId);
                    if (temp == null) {
                        ServiceDesk serviceDesk = new ServiceDesk();
                        serviceDesk.id = chatHandler.servicedeskId;
                        serviceDesk.name = chatHandler.servicedeskName;
                        groups.add(serviceDesk);
                        temp = new ArrayList<>();
                    }
                    Engineer engineer = new Engineer();
                    engineer.id = chatHandler.engineerId;
                    engineer.nickname = chatHandler.engineeNickname;
                    engineer.user = new User();
                    engineer.user.id = chatHandler.userId;
                    engineer.user.name = chatHandler.userName;
                    engineer.user.nickname = chatHandler.userNickName;
                    engineer.user.email = chatHandler.userEmail;
                    engineer.user.photo = new Photo();
                    engineer.user.photo.contentUrl = chatHandler.contentUrl;

                    temp.add(engineer);
                    childItems.put(chatHandler.servicedeskId, temp);

                } else {
                    // Non-matching handlers are dropped from datas. Grouping works as in
                    // fillInDatas, so a desk with no matches gets no group at all.
                    it.remove();
                }
            }

            // With no matches the adapter receives an empty group list and map.
            mChatAssignListAdapter.addDatas(groups, childItems);
        }
    }

    /**
     * 回调展开Group
     *
     * @param groupCount
     */
    @Override
    public void onExpandGroup(int groupCount) {
        // Called through AfterRefreshData after the adapter refreshes. Expanding every group shows
        // all listed engineers without tapping each desk header.
        for (int i = 0; i < groupCount; i++) {
            mElvEngrList.expandGroup(i);
        }
    }

    /**
     * These lifecycle overrides report each event to the NetworkBench agent and then delegate to
     * the superclass.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the agent's application state monitor before calling
        // super.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}

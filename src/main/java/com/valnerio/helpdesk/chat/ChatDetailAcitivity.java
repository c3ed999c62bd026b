/*
 * Shows the details of one chat for a helpdesk agent and lets them act on it. The Chat passed in
 * the launching intent is the shared state. onCreate fills the views from it, then three
 * asynchronous requests reload the customer, the participant list and the chat config, and each
 * redraws the part it touches. Taps open dialogs, action sheets or other screens, whose results
 * return through onActivityResult by request code. Changes go to the server and are announced on
 * EventBus so other screens can refresh. Ending, quitting or transferring the chat puts
 * chat_info_isclose in the result and closes the screen.
 */
package com.valnerio.helpdesk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatPropertiesAdapter;
import com.valnerio.helpdesk.client.ClientGroupPropertiesActivity;
import com.valnerio.helpdesk.client.ClientPropertiesActivity;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatConfig;
import com.valnerio.helpdesk.entity.ChatCustomInfo;
import com.valnerio.helpdesk.entity.ChatFinish;
import com.valnerio.helpdesk.entity.ChatFinishMessage;
import com.valnerio.helpdesk.entity.ChatParticipant;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.XCRoundRectImageView;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.servicecatalog.ServiceCatalogWindow;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 聊天详细信息界面
 */

public class ChatDetailAcitivity extends BaseActivity implements View.OnClickListener {

    private ListView mXlvProperties;
    private ChatPropertiesAdapter mPropertiesAdapter;
    /**
     * Rows for the property list. updateList clears and refills this list and hands it to the adapter.
     */
    private List<NameValue> mNameValues = new ArrayList<NameValue>();
    private TextView mTvSubject;
    private TextView mTvName;
    private LinearLayout mLLBack;
    private LinearLayout mLLInfo;
    private LinearLayout mLLMore;

    private ScrollView mSVChatDetail;
    private RoundedImageView mRivClientHead;
    private TextView mTvCreator;
    private TextView mTvEmail;
    private TextView mTvGroup;
    private TextView mTvTicket;

    /**
     * The chat being shown. It is read from the intent and replaced when requestChatDetail
     * succeeds. Its user, ticket, service catalog and tags are updated in place after successful
     * changes, so every handler sees the latest state.
     */
    private Chat mChatInfo;
    private UserGroup mUserGroup;
    /**
     * Null until getChatParticipant's callback runs. refreshChatParticipant and the engineer-row
     * click both check for that.
     */
    private List<ChatParticipant> mChatParticipantList;

    private LinearLayout mLLDetailHead;

    private ImageView mIvCall;

    /**
     * Five fixed avatar slots, filled by refreshChatParticipant. Index 0 holds the chat's handling
     * engineer and indexes 1 to 4 hold other participants.
     */
    private TextView[] mTvEngineerName;
    private XCRoundRectImageView[] mRivHead;
    private LinearLayout mLLChatEngineerInfo;

    private TextView mTvChatTransfer;
    private TextView mTvChatJoin;

    private LinearLayout mLLChatTop;
    private TextView mTvChatTopText;
    private ImageView mIvChatTopImg;

    private LinearLayout mLLServiceCatalog;
    private TextView mTvServiceCatalog;
    private TextView mTvScTitle;
    private ServiceCatalogWindow serviceCatalogWindow;

    /**
     * Null until getChatConfig returns. While it is null, chatFinish skips the
     * required-service-catalog check.
     */
    private ChatConfig mChatConfig;

    private LinearLayout mLLChatTag;
    private TextView mTvChatTags;

    /**
     * Read from the launching intent. When true, showActionDialog may offer only force transfer,
     * and refreshControl hides transfer, invite and pin.
     */
    private boolean isChatLeader = false;

    private ComAlertDialog comAlertDialog;
    /**
     * Whether the chat is shown as pinned. setChatTop sets it from the chat, and it flips only
     * after the server accepts a toggle, so doChatTop always asks for the opposite of what is on
     * screen.
     */
    private boolean isChatTop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_detail_properties);
        // Registration happens before the null check below. The activity is still destroyed after
        // finish, so onDestroy always pairs it with unregister.
        EventBus.getDefault().register(this);
        // The intent must carry a serializable Chat under chat_info_chat. Without it nothing can
        // be shown, so the screen toasts and closes before any view is looked up.
        mChatInfo = (Chat) getIntent().getSerializableExtra("chat_info_chat");
        isChatLeader = getIntent().getBooleanExtra("chat_info_isleader", false);
        if (mChatInfo == null) {
            //mChatInfo is not exist
            showToast("会话信息异常，请重新获取。");
            finish();
            return;
        }
        // Built once here and reused for every service catalog pick.
        serviceCatalogWindow = new ServiceCatalogWindow(this);
        // Views must be bound before initData writes into them. The three requests after it are
        // asynchronous and redraw their parts only when their callbacks arrive.
        initControl();
        initData();
        requestClientDetail();
        getChatParticipant();
        getChatConfig();
    }

    /**
     * EventBus delivers this on the main thread, so the handler may call finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify bn){
        if(bn.type == 30014) {
            /**
             * chat assign success
             */
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initControl() {
        mXlvProperties = (ListView) findViewById(R.id.xlv_cp_list);
        mPropertiesAdapter = new ChatPropertiesAdapter(this);
        mXlvProperties.setAdapter(mPropertiesAdapter);

        mTvSubject = (TextView) findViewById(R.id.tv_cmn_bm_titles);
        mTvName = (TextView) findViewById(R.id.tv_cmn_bm_title_name);
        mLLBack = (LinearLayout) findViewById(R.id.ll_cmn_bm_back);
        mLLBack.setOnClickListener(this);
        mLLMore = (LinearLayout) findViewById(R.id.ll_cmn_bm_more);
        mLLInfo = (LinearLayout) findViewById(R.id.ll_cmn_bm_info);
        // INVISIBLE hides the info button but keeps its space in the title bar.
        mLLInfo.setVisibility(View.INVISIBLE);
        mSVChatDetail = (ScrollView) findViewById(R.id.sv_chat_detail);

        mRivClientHead = (RoundedImageView) findViewById(R.id.riv_chat_detail_client);
        mTvCreator = (TextView) findViewById(R.id.tv_chat_detail_creator);
        mTvEmail = (TextView) findViewById(R.id.tv_chat_detail_email);
        mIvCall = (ImageView) findViewById(R.id.iv_chat_detail_call);
        mIvCall.setOnClickListener(this);
        mTvTicket = (TextView) findViewById(R.id.tv_chat_detail_ticket);
        mTvTicket.setOnClickListener(this);
        mTvGroup = (TextView) findViewById(R.id.tv_chat_detail_group);
        mTvGroup.setOnClickListener(this);

        mLLDetailHead = (LinearLayout) findViewById(R.id.ll_chat_detail_head);
        mLLDetailHead.setOnClickListener(this);

        mTvEngineerName = new TextView[5];
        mRivHead = new XCRoundRectImageView[5];

        mTvEngineerName[0] = (TextView) findViewById(R.id.tv_chat_engineer_name_1);
        mRivHead[0] = (XCRoundRectImageView) findViewById(R.id.iv_chat_engineer_head_1);

        mTvEngineerName[1] = (TextView) findViewById(R.id.tv_chat_engineer_name_2);
        mRivHead[1] = (XCRoundRectImageView) findViewById(R.id.iv_chat_engineer_head_2);

        mTvEngineerName[2] = (TextView) findViewById(R.id.tv_chat_engineer_name_3);
        mRivHead[2] = (XCRoundRectImageView) findViewById(R.id.iv_chat_engineer_head_3);

        mTvEngineerName[3] = (TextView) findViewById(R.id.tv_chat_engineer_name_4);
        mRivHead[3] = (XCRoundRectImageView) findViewById(R.id.iv_chat_engineer_head_4);

        mTvEngineerName[4] = (TextView) findViewById(R.id.tv_chat_engineer_name_5);
        mRivHead[4] = (XCRoundRectImageView) findViewById(R.id.iv_chat_engineer_head_5);

        mLLChatEngineerInfo = (LinearLayout) findViewById(R.id.ll_chat_engineer_info);
        mTvChatTransfer = (TextView) findViewById(R.id.tv_chat_transfer);
        mTvChatJoin = (TextView) findViewById(R.id.tv_chat_join);

        mLLChatTop = (LinearLayout) findViewById(R.id.ll_chat_detail_top);
        mTvChatTopText = (TextView) findViewById(R.id.tv_chat_detail_top_text);
        mIvChatTopImg = (ImageView) findViewById(R.id.iv_chat_detail_top_img);
        mLLChatTop.setOnClickListener(this);

        // This branch covers a closed or canceled chat, or isLicenceRight returning true. Transfer
        // and invite are hidden, and no listeners are set on the engineer row, transfer, invite or
        // the more button. Those taps then do nothing for the life of this screen.
        if("closed".equals(mChatInfo.status) || "canceled".equals(mChatInfo.status) ||
                EweiProviderLicenseCheck.isLicenceRight()){
            mTvChatTransfer.setVisibility(View.GONE);
            mTvChatJoin.setVisibility(View.GONE);
        }else{
            mLLChatEngineerInfo.setOnClickListener(this);
            mTvChatTransfer.setOnClickListener(this);
            mTvChatJoin.setOnClickListener(this);
            mLLMore.setOnClickListener(this);
        }

        mLLServiceCatalog = (LinearLayout) findViewById(R.id.ll_chat_servicecatalog);
        mTvServiceCatalog = (TextView) findViewById(R.id.tv_chat_servicecatalog_content);
        mTvScTitle = (TextView) findViewById(R.id.tv_chat_servicecatalog_title);
        mLLServiceCatalog.setOnClickListener(this);

        mLLChatTag = (LinearLayout) findViewById(R.id.ll_chat_tags);
        mTvChatTags = (TextView) findViewById(R.id.tv_chat_tags_content);
        mLLChatTag.setOnClickListener(this);
    }

    /**
     * Requests the participants with only user name, id and photo URL. The callback stores the
     * list, possibly null, whatever isRequestSucceed says, then redraws the avatar row.
     */
    private void getChatParticipant() {
        ChatService.getInstance().getChatParticipant(String.valueOf(mChatInfo.id), "user.name,user.id,user.photo.contentUrl", new EweiCallBack.RequestListener<List<ChatParticipant>>() {
            @Override
            public void requestInfo(List<ChatParticipant> object, boolean isRequestSucceed, boolean isHasPermission) {
                mChatParticipantList = object;
                refreshChatParticipant();
            }
        });
    }

    /**
     * Slot 0 is first filled from the chat's own handler. The loop then lets the participant whose
     * user id matches the handler id overwrite slot 0. Every other participant takes the next free
     * slot while position is below 5. Example: six participants, one of them the handler, put the
     * handler in slot 0 and the first four others in slots 1 to 4; the sixth is not shown.
     */
    private void refreshChatParticipant() {
        mTvEngineerName[0].setText(mChatInfo.getUserName());
        PicUtil.loadHeadPhoto(mRivHead[0], mChatInfo.engineer == null ? "" : mChatInfo.engineer.getPhotoUrl());
        if (mChatParticipantList != null) {
            int position = 1;
            for (ChatParticipant chatParticipant : mChatParticipantList) {

                if (Utils.equals(mChatInfo.getUserId(), chatParticipant.user != null ? chatParticipant.user.id : "")) {//主负责人
                    mTvEngineerName[0].setText(chatParticipant.user.name);
                    PicUtil.loadHeadPhoto(mRivHead[0], chatParticipant.user == null ? "" : chatParticipant.user.getPhotoUrl());
                } else {
                    if (position < 5) {
                        mTvEngineerName[position].setVisibility(View.VISIBLE);
                        mRivHead[position].setVisibility(View.VISIBLE);
                        mTvEngineerName[position].setText(chatParticipant.user.name);
                        PicUtil.loadHeadPhoto(mRivHead[position], chatParticipant.user == null ? "" : chatParticipant.user.getPhotoUrl());
                        position++;
                    }
                }
            }
        } else {
            //no engineers
            mLLChatEngineerInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the full customer record for the chat's user, swaps it into mChatInfo and redraws
     * the header.
     */
    private void requestClientDetail() {
        ClientService.getInstance().requestClientDetail(String.valueOf(mChatInfo.user.id), new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User object, boolean isRequestSucceed, boolean isHasPermission) {
                if (object != null) {
                    // The fetched record takes the type the chat already carried. The header click
                    // opens customer details only when that type is "customer".
                    object.type = mChatInfo.user.type;
                    mChatInfo.user = object;
                    refreshControl(mChatInfo);
                }
            }
        });
    }

    /**
     * Loads the chat configuration. The star on the service catalog title marks the catalog as
     * required, which chatFinish then enforces.
     */
    private void getChatConfig() {
        ChatService.getInstance().getChatConfig(new EweiCallBack.RequestListener<ChatConfig>() {
            @Override
            public void requestInfo(ChatConfig object, boolean isRequestSucceed, boolean isHasPermission) {
                if(object != null) {
                    mChatConfig = object;
                    mTvScTitle.setText(mChatConfig.serviceCatalogRequired ? "服务目录*" : "服务目录");
                }
            }
        });
    }

    /**
     * Reloads the whole chat after a new ticket is linked and rebuilds the screen through
     * initData.
     */
    private void requestChatDetail() {
        ChatService.getInstance().getChatDetail(mChatInfo.id, new EweiCallBack.RequestListener<Chat>() {
            @Override
            public void requestInfo(Chat object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if(isRequestSucceed && object != null) {
                    mChatInfo = object;
                    // initData runs updateList, which refills mNameValues and passes the
                    // list to the adapter again.
                    initData();
                }
            }
        });
    }

    /**
     * This request only serves as an access check. On success the details screen opens with the
     * chat's current user object, not the fetched one, under request code 3101, so a saved change
     * triggers a reload. A failure where permission was present shows nothing.
     */
    private void requestClientDetail(Integer userId) {
        showLoadingDialog(null);
        ClientService.getInstance().getClientDetailAccessable(String.valueOf(userId), new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if (isRequestSucceed && object != null) {
                    Intent intent = new Intent(ChatDetailAcitivity.this, ClientPropertiesActivity.class);
                    intent.putExtra("user", mChatInfo.user);
                    startActivityForResult(intent, 3101);
                } else {
                    if (!isHasPermission) {
                        showToast("您没有权限查看此用户!");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes every registered view by id. Some cases return instead of break, which has the
        // same effect because nothing follows the switch.
        switch (v.getId()) {
            case R.id.ll_cmn_bm_back:
                finish();
                break;
            case R.id.ll_cmn_bm_more:
                showActionDialog();
                break;
            case R.id.iv_chat_detail_call:
                // The call button needs a user. The mobile number is preferred and the landline is
                // the fallback; with neither, no dialog opens.
                if (mChatInfo.user == null) {
                    return;
                }
                String phone = mChatInfo.user.mobilePhone;
                if (TextUtils.isEmpty(phone)) {
                    phone = mChatInfo.user.phone;
                }
                if (!TextUtils.isEmpty(phone)) {
                    CallDialog dialog = new CallDialog(ChatDetailAcitivity.this);
                    dialog.setPhone(phone).show();
                }
                break;
            case R.id.ll_chat_detail_head:
                if(mChatInfo != null && mChatInfo.user != null) {
                    // Only a user whose type is "customer" opens the client details. Taps on other
                    // types are ignored.
                    if("customer".equals(mChatInfo.user.type)) {
                        requestClientDetail(mChatInfo.user.id);
                    }
                }
                break;
            case R.id.ll_chat_engineer_info:
                // Up to five participants fit in the avatar slots, so the full list screen opens
                // only when there are more.
                if (mChatParticipantList != null && mChatParticipantList.size() > 5) {
                    Intent intent = new Intent(this, ChatEngineersActivity.class);
                    intent.putExtra("chat_info_deal_engineer", mChatInfo.engineer);
                    intent.putExtra("chat_info_engineers", (Serializable) mChatParticipantList);
                    startActivity(intent);
                }
                break;
            case R.id.tv_chat_transfer:
                // Type 2 is transfer and type 4 is invite. showChatAssignListActivity maps each
                // type to a request code.
                showChatAssignListActivity(2);
                break;
            case R.id.tv_chat_join:
                showChatAssignListActivity(4);
                break;
            case R.id.tv_chat_detail_group://点击部门
                if (mChatInfo.user == null || mChatInfo.user.userGroup == null || mChatInfo.user.userGroup.id == null) {
                    return;
                }
                requestClientGroupDetail(mChatInfo.user.userGroup.id);
                break;
            case R.id.tv_chat_detail_ticket:
                // Linking a ticket is offered only while the chat is neither closed nor canceled.
                if (!"closed".equals(mChatInfo.status) && !"canceled".equals(mChatInfo.status)) {
                    showRelatedTicketDialog();
                }
                break;
            case R.id.ll_chat_servicecatalog:
                if (serviceCatalogWindow != null && mChatInfo != null) {
                    // The window opens with the current catalog id preselected, or null when none
                    // is set. The confirm listener is replaced on every open, so it always acts on
                    // the current chat.
                    serviceCatalogWindow.initData(mChatInfo.serviceCatalog != null ? mChatInfo.serviceCatalog.id : null);
                    serviceCatalogWindow.setConfirmonClickListener(new ServiceCatalogWindow.ConfirmonClickListener() {
                        @Override
                        public void confirmClick(String clickStr, ServiceCatalog clickData) {
                            updateSvcCatalog(clickStr, clickData);
                            serviceCatalogWindow.hide();
                        }
                    });
                    serviceCatalogWindow.show();
                }
                break;
            case R.id.ll_chat_tags:
                //添加标签
                Intent intent = new Intent(this, TicketTagsActivity.class);
                intent.putExtra("tagType", "ticket_r_tag");
                intent.putExtra("tags", (Serializable) mChatInfo.tags);
                startActivityForResult(intent, 8);
                break;
            case R.id.ll_chat_detail_top://会话置顶
                doChatTop();
                break;
        }
    }

    /**
     * Sends the opposite of the current pin state. Only on success does the local flag flip, the
     * pin button restyle and event 30022 get posted. On failure only the loading dialog is hidden.
     */
    private void doChatTop() {
        showLoadingDialog("");
        ChatService.getInstance().doChatTop(mChatInfo.id, !isChatTop, (object, isRequestSucceed, isHasPermission) -> {
            hideLoadingDialog();
            if(isRequestSucceed) {
                isChatTop = !isChatTop;
                setChatTop(isChatTop);

                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 30022;
                EventBus.getDefault().post(eventBusNotify);
            }
        });
    }

    /**
     * A null selection becomes an empty ServiceCatalog, so the request can still read an id and
     * the chat stores an object rather than null. On success the label, mChatInfo.serviceCatalog
     * and event 30012 all update together. On failure the label keeps its old text.
     */
    private void updateSvcCatalog(final String clickStr, ServiceCatalog clickData) {
        final ServiceCatalog clickDataF;
        if(clickData == null) {
            clickDataF = new ServiceCatalog();
        } else {
            clickDataF = clickData;
        }
        showLoadingDialog(null);
        ChatService.getInstance().updateChatSvcCatalog(mChatInfo.id, clickDataF.id, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if(isRequestSucceed) {
                    showToast("更新服务目录成功");
                    mTvServiceCatalog.setText(clickStr);
                    mChatInfo.serviceCatalog = clickDataF;
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 30012;
                    EventBus.getDefault().post(eventBusNotify);
                } else {
                    showToast("更新服务目录失败");
                }
            }
        });
    }

    /**
     * Passes the chat id and the current handler id, and picks a request code from the type: 2
     * gives 15, 3 gives 17, 4 gives 14, anything else gives 0. onActivityResult closes this screen
     * for 15, reloads client and participants for 17, and has no case for 14.
     */
    private void showChatAssignListActivity(int type) {
        Intent intent = new Intent(this, ChatAssignListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("chat_info_chatid", String.valueOf(mChatInfo.id));
        intent.putExtra("chat_info_handler_id", mChatInfo.getUserId());

        int flag = 0;
        switch (type){
            case 2://转接
                flag = 15;
                break;
            case 3://强制转接
                flag = 17;
                break;
            case 4://邀请
                flag = 14;
                break;
        }
        startActivityForResult(intent, flag);
    }

    /**
     * All five items are built up front, but only those matching the user's role and permissions
     * are added.
     */
    private void showActionDialog() {
        //sheet dialog
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
        actionSheetDialog.setCanceledOnTouchOutside(true).setCancelable(true);

        ActionSheetDialog.SheetItem sheetPositiveItem = new ActionSheetDialog.SheetItem(
                "结束会话", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chatFinish("close_chat");
            }
        });

        ActionSheetDialog.SheetItem sheetGoTicketItem = new ActionSheetDialog.SheetItem(
                "结束会话，工单继续跟踪", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chatFinish("go_ticket");
            }
        });

        ActionSheetDialog.SheetItem sheetRelationItem = new ActionSheetDialog.SheetItem(
                "结束会话，结束关联工单", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chatFinish("completed");
            }
        });

        ActionSheetDialog.SheetItem sheetTransferItem = new ActionSheetDialog.SheetItem(
                "退出会话", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                showChatQuitDialog();
            }
        });

        ActionSheetDialog.SheetItem sheetForceTransferItem = new ActionSheetDialog.SheetItem(
                "强制转接会话", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                showChatAssignListActivity(3);
            }
        });

        // A leader with the force-transfer permission sees only force transfer, whatever
        // myRoleName holds.
        if (isChatLeader && EweiPermission.isHasPermission("chat_force_transfer")) {
            //负责人且有强制转接权限才显示强制转接
            actionSheetDialog.addSheetItem(sheetForceTransferItem).show();
            return;
        }

        // With no role name, no sheet is shown. A role other than the three below also shows
        // nothing.
        if (TextUtils.isEmpty(mChatInfo.myRoleName)) {
            return;
        }

        // A leader gets quit, plus force transfer when permitted. A handler gets end chat and end
        // chat with the ticket kept open, plus end and complete the ticket only when one is
        // linked. A partner gets quit only.
        switch (mChatInfo.myRoleName) {//用户角色
            case "leader":
                //负责人
                actionSheetDialog.addSheetItem(sheetTransferItem);
                if(EweiPermission.isHasPermission("chat_force_transfer")) {
                    actionSheetDialog.addSheetItem(sheetForceTransferItem);
                }
                actionSheetDialog.show();
                break;
            case "handler":
                //接待人员
                actionSheetDialog.addSheetItem(sheetPositiveItem).addSheetItem(sheetGoTicketItem);
                if(mChatInfo.ticket != null) {
                    actionSheetDialog.addSheetItem(sheetRelationItem);
                }
                actionSheetDialog.show();
                break;
            case "partner":
                //协助成员
                actionSheetDialog.addSheetItem(sheetTransferItem).show();
                break;
        }
    }

    /**
     * The dialog is built on first use and reused afterwards. Confirm calls chatQuit only when
     * logged-in user info exists, and dismisses the dialog either way.
     */
    private void showChatQuitDialog() {
        if(comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setTitleName("确定退出当前会话吗").setConfirmText("确定").setCancelText("取消");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EweiDeskInfo.getUserInfo() != null) {
                        chatQuit();
                    } else {
                        showToast("退出会话失败！");
                    }
                    comAlertDialog.dismiss();
                }
            });
        }
        comAlertDialog.show();
    }

    /**
     * finish chat
     */
    private void chatFinish(final String action) {
        // action is the finish mode sent to the server: "close_chat", "go_ticket" or "completed",
        // chosen in the action sheet. A missing chat or chat id aborts silently.
        if(mChatInfo == null || mChatInfo.id == null) {
            return;
        }

        // The required-catalog rule checks the label text, not mChatInfo.serviceCatalog, so a
        // catalog picked on this screen counts at once. The rule is skipped while the config has
        // not loaded.
        if(mChatConfig != null && mChatConfig.serviceCatalogRequired &&
                TextUtils.isEmpty(mTvServiceCatalog.getText().toString().trim())) {
            //服务目录必填
            new ComAlertDialog(this).onlyShowMessage("您还没有为当前会话指定服务目录，无法结束会话");
            return;
        }

        showLoadingDialog(null);
        ChatService.getInstance().requestChatFinish(mChatInfo.id, action, new EweiCallBack.RequestListener<ChatFinish>() {
            @Override
            public void requestInfo(ChatFinish object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if (isRequestSucceed && object != null) {
                    // For "go_ticket", the response message is parsed as JSON into
                    // ChatFinishMessage. When it holds a ticket id, that ticket opens before this
                    // screen closes.
                    if(Utils.equals(action, "go_ticket") && !TextUtils.isEmpty(object.message)) {
                        ChatFinishMessage chatFinishMessage = GsonUtils.parsingHttpToT(object.message, ChatFinishMessage.class);
                        if(chatFinishMessage != null && chatFinishMessage.ticketId != null) {
                            Intent intent = new Intent(ChatDetailAcitivity.this, TicketActivity.class);
                            intent.putExtra("ticketId", ""+chatFinishMessage.ticketId);
                            startActivity(intent);
                        }
                    }
                    // Event 3001 carries the chat id. The caller also gets chat_info_isclose in
                    // the RESULT_OK intent, so it knows the chat ended.
                    EventBusNotify eventBus = new EventBusNotify();
                    eventBus.type = 3001;
                    eventBus.obj = mChatInfo.id;
                    EventBus.getDefault().post(eventBus);
                    getIntent().putExtra("chat_info_isclose", true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("结束会话失败！");
                }
            }
        });
    }

    /**
     * quit chat
     */
    private void chatQuit() {
        // Follows the same flow as chatFinish but without the catalog rule. On success it posts
        // event 3002 with the chat id and closes with chat_info_isclose set. A failed or empty
        // response only shows a toast.
        if(mChatInfo == null || mChatInfo.id == null) {
            return;
        }

        showLoadingDialog(null);
        ChatService.getInstance().requestChatQuit(mChatInfo.id, new EweiCallBack.RequestListener<ChatFinish>() {
            @Override
            public void requestInfo(ChatFinish object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if (isRequestSucceed && object != null) {
                    EventBusNotify eventBus = new EventBusNotify();
                    eventBus.type = 3002;
                    eventBus.obj = mChatInfo.id;
                    EventBus.getDefault().post(eventBus);
                    getIntent().putExtra("chat_info_isclose", true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("退出会话失败！");
                }
            }
        });
    }

    /**
     * With a linked ticket, the sheet offers view details and replace link. Without one, it offers
     * linking a past ticket and, with ticket_create permission, creating one. Both linking items
     * open RelatedTicketActivity under request code 18.
     */
    private void showRelatedTicketDialog() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true);
        actionSheetDialog.setCancelable(true);

        ActionSheetDialog.SheetItem relatedHistoryItem = new ActionSheetDialog.SheetItem("关联历史工单", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(ChatDetailAcitivity.this, RelatedTicketActivity.class);
                intent.putExtra("chat_info_userid", mChatInfo.user.getIdString());
                intent.putExtra("chat_info_chatid", String.valueOf(mChatInfo.id));
                startActivityForResult(intent, 18);
            }
        });

        ActionSheetDialog.SheetItem newTicketItem = new ActionSheetDialog.SheetItem("创建新工单", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The permission is checked again at tap time, then the licence. A true result
                // from checkLicenceRight stops the creation.
                if(!EweiPermission.isHasPermission("ticket_create")) {
                    showToast("无新建工单权限");
                    return;
                }
                if (EweiProviderLicenseCheck.checkLicenceRight(ChatDetailAcitivity.this)) {
                    return;
                }
                creatNewTicket();
            }
        });

        ActionSheetDialog.SheetItem updateRelatedItem = new ActionSheetDialog.SheetItem("更换关联工单", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(ChatDetailAcitivity.this, RelatedTicketActivity.class);
                intent.putExtra("chat_info_userid", mChatInfo.user.getIdString());
                intent.putExtra("chat_info_chatid", String.valueOf(mChatInfo.id));
                startActivityForResult(intent, 18);
            }
        });

        ActionSheetDialog.SheetItem detailTicketItem = new ActionSheetDialog.SheetItem("查看工单详情", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Passes both the id and the ticket object, reading mChatInfo.ticket at tap time.
                Intent intent = new Intent(ChatDetailAcitivity.this, TicketActivity.class);
                intent.putExtra("ticketId", String.valueOf(mChatInfo.ticket.id));
                intent.putExtra("ticket_info", mChatInfo.ticket);
                startActivity(intent);
            }
        });

        if (mChatInfo.ticket != null) {
            actionSheetDialog.addSheetItem(detailTicketItem).addSheetItem(updateRelatedItem).show();
        } else {
            actionSheetDialog.addSheetItem(relatedHistoryItem);
            if(EweiPermission.isHasPermission("ticket_create")) {
                actionSheetDialog.addSheetItem(newTicketItem);
            }
            actionSheetDialog.show();
        }
    }

    /**
     * Asks the server to turn the chat into a ticket. On success the chat reloads through
     * requestChatDetail so the new link appears, and event 30012 is posted.
     */
    private void creatNewTicket() {
        //创建新工单
        Ticket ticket = new Ticket();
        ticket.subject = mChatInfo.firstMessage;
        showLoadingDialog(null);
        ChatService.getInstance().setChatToTicket(ticket.no, String.valueOf(mChatInfo.id), new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if (isRequestSucceed) {
                    requestChatDetail();
                    showToast("新建关联工单成功");
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 30012;
                    EventBus.getDefault().post(eventBusNotify);
                } else {
                    showToast("新建关联工单失败，请重试！");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK, and always forwards to super afterwards. Codes 3101 and 4100
        // come back from the client and group screens and reload the customer. Code 15 means a
        // transfer happened, so this screen closes with chat_info_isclose. Code 17 reloads the
        // customer and participants.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3101://修改客户属性
                case 4100:
                    requestClientDetail();
                    break;
                case 15://转接
                    getIntent().putExtra("chat_info_isclose", true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                case 17://强制转接
                    requestClientDetail();
                    getChatParticipant();
                    break;
                case 18://关联工单
                    // The returned ticket under chat_info_ticket is shown and stored in mChatInfo.
                    // Event 30012 is posted even when no data came back.
                    if (data != null) {
                        setTicketInfo((Ticket) data.getSerializableExtra("chat_info_ticket"));
                    }
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 30012;
                    EventBus.getDefault().post(eventBusNotify);
                    break;
                case 8://标签设置
                    // The label shows the new tags before updateTags hears back. setResult marks
                    // this screen's result as OK for its caller.
                    List<Tag> nowTags = (List<Tag>) data.getSerializableExtra("tags");
                    mTvChatTags.setText(PropertyUtils.extractTagContent(nowTags));
                    updateTags(nowTags);
                    setResult(RESULT_OK, getIntent());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the ids of all chosen tags, keyed by the chat's uid; null or empty input sends an
     * empty list. mChatInfo.tags changes only on success, while the label the caller already set
     * stays either way.
     */
    private void updateTags(final List<Tag> nowTags) {
        List<Integer> tagIds = new ArrayList<>();
        if(nowTags != null && !nowTags.isEmpty()) {
            for(Tag tag : nowTags) {
                tagIds.add(tag.id);
            }
        }
        ChatService.getInstance().updateChatTagsRelation(tagIds, mChatInfo.uid, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isRequestSucceed, boolean isHasPermission) {
                if(isRequestSucceed) {
                    mChatInfo.tags = nowTags;
                } else {
                    ToastUtils.showToast("更新会话标签失败，请重试！");
                }
            }
        });
    }

    /**
     * Fills the property list, header views and pin state from mChatInfo. Runs at startup and
     * again after requestChatDetail.
     */
    private void initData() {
        updateList(mChatInfo);
        refreshControl(mChatInfo);
        setChatTop(mChatInfo.isTopping);
    }

    /**
     * Stores the flag that doChatTop toggles and restyles the pin button. Pinned shows a filled
     * background, white text and the filled icon; unpinned shows the plain style.
     */
    private void setChatTop(boolean isTop) {
        this.isChatTop = isTop;
        if(isChatTop) {
            mLLChatTop.setBackgroundResource(R.drawable.shape_chat_status_top);
            mTvChatTopText.setTextColor(getResources().getColor(R.color.white));
            mIvChatTopImg.setImageResource(R.mipmap.ic_session_top_d);
        } else {
            mLLChatTop.setBackgroundResource(R.drawable.shape_chat_status_untop);
            mTvChatTopText.setTextColor(getResources().getColor(R.color.text_button));
            mIvChatTopImg.setImageResource(R.mipmap.ic_session_top);
        }
    }

    /**
     * Rewrites each header field from chat. Missing values become empty text, or " - " for the
     * group, so values from a previous user do not linger.
     */
    private void refreshControl(Chat chat) {
        if (chat == null) {
            return;
        }

        //会话详情主题
        if (!TextUtils.isEmpty(chat.firstMessage)) {
            mTvSubject.setText(chat.firstMessage);
        } else {
            mTvSubject.setText("");
        }

        PicUtil.loadHeadPhoto(mRivClientHead, chat.user == null ? "" : chat.user.getPhotoUrl());

        //创建人
        if (chat.user != null && !TextUtils.isEmpty(chat.user.name)) {
            mTvCreator.setText(chat.user.name);
            mTvName.setText(chat.user.name);
        } else {
            mTvCreator.setText("");
            mTvName.setText("");
        }

        //客户email
        if (chat.user != null && !TextUtils.isEmpty(chat.user.email)) {
            mTvEmail.setText(chat.user.email);
        } else {
            mTvEmail.setText("");
        }

        //用户分组
        if (chat.user != null && chat.user.userGroup != null && !TextUtils.isEmpty(chat.user.userGroup.name)) {
            mTvGroup.setText(chat.user.userGroup.name);
        } else {
            mTvGroup.setText(" - ");
        }

        //没有任何电话号码时隐藏拨号按钮
        if(TextUtils.isEmpty(mChatInfo.user.mobilePhone) && TextUtils.isEmpty(mChatInfo.user.phone)) {
            mIvCall.setVisibility(View.GONE);
        }

        // setTicketInfo also writes the ticket back into mChatInfo, so later menus see it.
        setTicketInfo(chat.ticket);

        //角色
        if(!TextUtils.isEmpty(chat.myRoleName)) {
            switch (chat.myRoleName) {
                case "handler":
                    //首次接待工程师 展示邀请、转接按钮
                    if (EweiPermission.isHasPermission("chat_transfer") && !EweiProviderLicenseCheck.isLicenceRight()) {
                        mTvChatTransfer.setVisibility(View.VISIBLE);
                    }
                    if (EweiPermission.isHasPermission("chat_invite") && !EweiProviderLicenseCheck.isLicenceRight()) {
                        mTvChatJoin.setVisibility(View.VISIBLE);
                    }
                    break;
                case "partner":
                    //协助接待工程师 展示邀请联系人按钮
                    if (EweiPermission.isHasPermission("chat_invite") && !EweiProviderLicenseCheck.isLicenceRight()) {
                        mTvChatJoin.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        // This block must run after the role switch. A leader, or a closed or canceled chat, then
        // hides transfer, invite and pin even if the switch just showed them.
        if(isChatLeader || "closed".equals(mChatInfo.status) || "canceled".equals(mChatInfo.status)) {
            //会话已结束时 去掉转接 邀请联系人 置顶
            mTvChatTransfer.setVisibility(View.GONE);
            mTvChatJoin.setVisibility(View.GONE);
            mLLChatTop.setVisibility(View.GONE);
        }

        //服务目录
        if(mChatInfo.serviceCatalog != null) {
            mTvServiceCatalog.setText(mChatInfo.serviceCatalog.name);
        }

        //会话标签
        if(mChatInfo.tags != null && !mChatInfo.tags.isEmpty()) {
            mTvChatTags.setText(PropertyUtils.extractTagContent(mChatInfo.tags));
        }
    }

    /**
     * Without permission only a toast appears. Otherwise a non-null group opens
     * ClientGroupPropertiesActivity under request code 4100, and the customer reloads on return.
     */
    private void requestClientGroupDetail(Integer groupId) {
        showLoadingDialog("");
        ClientService.getInstance().requestClientGroupDetail(groupId, new EweiCallBack.RequestListener<UserGroup>() {
            @Override
            public void requestInfo(UserGroup object, boolean isRequestSucceed, boolean isHasPermission) {
                hideLoadingDialog();
                if (!isHasPermission) {
                    ToastUtils.showToast("无权限查看该客户组");
                } else {
                    if (object != null) {
                        mUserGroup = object;
                        Intent intent = new Intent(ChatDetailAcitivity.this, ClientGroupPropertiesActivity.class);
                        intent.putExtra("userGroup", mUserGroup);
                        startActivityForResult(intent, 4100);
                    }
                }
            }
        });
    }

    /**
     * Null shows the link hint. Otherwise the text is "#", the number, a space and the subject;
     * ticket no 1024 with subject "Login" shows "#1024 Login".
     */
    private void setTicketInfo(Ticket ticket) {
        StringBuffer stringBuffer = new StringBuffer();
        if (ticket == null) {
            stringBuffer.append("暂无关联工单，点击关联");
        } else {
            stringBuffer.append("#").append(ticket.no).append(" ").append(ticket.subject);
        }
        mTvTicket.setText(stringBuffer.toString());
        mChatInfo.ticket = ticket;
    }

    /**
     * Builds name/value rows. The first come from the customInfo JSON array, one per entry, using
     * its title and content. Eight fixed rows follow: this visit, previous visit, channel, client
     * type, OS, browser, location and IP, each empty when missing.
     */
    private void updateList(Chat chat) {
        mNameValues.clear();
        if (!TextUtils.isEmpty(chat.customInfo)) {
            //custom info
            List<ChatCustomInfo> chatCustomInfos = GsonUtils.parsingToListT(chat.customInfo, ChatCustomInfo[].class);
            if (chatCustomInfos != null && !chatCustomInfos.isEmpty()) {
                for (ChatCustomInfo chatCustomInfo : chatCustomInfos) {
                    NameValue nameValue = new NameValue();
                    nameValue.name = chatCustomInfo.title;
                    nameValue.value = chatCustomInfo.content;
                    mNameValues.add(nameValue);
                }
            }
        }

        //nowTime
        NameValue nvNowTime = new NameValue();
        nvNowTime.name = "本次来访:";
        if (TextUtils.isEmpty(chat.nowTime)) {
            nvNowTime.value = "";
        } else {
            nvNowTime.value = chat.nowTime;
        }
        mNameValues.add(nvNowTime);

        //previous time
        NameValue nvPreTime = new NameValue();
        nvPreTime.name = "上次来访:";
        if (TextUtils.isEmpty(chat.preTime)) {
            nvPreTime.value = "";
        } else {
            nvPreTime.value = chat.preTime;
        }
        mNameValues.add(nvPreTime);

        //channel
        NameValue nvChannel = new NameValue();
        nvChannel.name = "渠道:";
        if (chat.via == null) {
            nvChannel.value = "";
        } else {
            nvChannel.value = chat.via.channelName;
        }
        mNameValues.add(nvChannel);

        //client type
        NameValue nvClientType = new NameValue();
        nvClientType.name = "客户端:";
        if (TextUtils.isEmpty(chat.clientType)) {
            nvClientType.value = "";
        } else {
            nvClientType.value = chat.clientType;
        }
        mNameValues.add(nvClientType);

        //operate system
        NameValue nvOs = new NameValue();
        nvOs.name = "操作系统:";
        if (TextUtils.isEmpty(chat.os)) {
            nvOs.value = "";
        } else {
            nvOs.value = chat.os;
        }
        mNameValues.add(nvOs);

        //browser
        NameValue nvBrowser = new NameValue();
        nvBrowser.name = "浏览器:";
        if (TextUtils.isEmpty(chat.browser)) {
            nvBrowser.value = "";
        } else {
            nvBrowser.value = chat.browser;
        }
        mNameValues.add(nvBrowser);

        //location
        NameValue loaction = new NameValue();
        loaction.name = "位置:";
        if (TextUtils.isEmpty(chat.location)) {
            loaction.value = "";
        } else {
            loaction.value = chat.location;
        }
        mNameValues.add(loaction);

        //IP
        NameValue nvIp = new NameValue();
        nvIp.name = "IP:";
        if (TextUtils.isEmpty(chat.fromIp)) {
            nvIp.value = "";
        } else {
            nvIp.value = chat.fromIp;
        }
        mNameValues.add(nvIp);

        // The filled rows go to the adapter, then the list is resized to its full height and
        // scrolled to the top.
        mPropertiesAdapter.addList(mNameValues);
        mPropertiesAdapter.notifyDataSetChanged();
        //set the listView to scroll on top
        setListViewHeight();
    }

    /**
     * 动态设置listView的高度
     */
    private void setListViewHeight() {
        // The list sits inside a ScrollView, so its height is set to the total of all rows and it
        // never scrolls by itself. Each row comes from the adapter, is measured with unspecified
        // size and gets 10 px added, plus one divider per row. Example: three rows of 40 px with 1
        // px dividers give 3 × 50 + 3 = 153 px.
        int itemCount = mPropertiesAdapter.getCount();
        //统计所有子项的总高度
        int totalHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View listItem = mPropertiesAdapter.getView(i, null, mXlvProperties);
            //计算子项View的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight() + 10;
        }

        ViewGroup.LayoutParams layoutParams = mXlvProperties.getLayoutParams();
        //listView.getDividerHeight()获取子项间分隔符的高度
        layoutParams.height = totalHeight + (mXlvProperties.getDividerHeight() * itemCount);
        mXlvProperties.setLayoutParams(layoutParams);

        // Posted so the scroll to the top happens after the new height has been laid out.
        mSVChatDetail.post(new Runnable() {
            @Override
            public void run() {
                mSVChatDetail.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
}

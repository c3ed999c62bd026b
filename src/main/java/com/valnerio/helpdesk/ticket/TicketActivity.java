/*
 * Shows one helpdesk ticket, lets the agent reply to it and drives its status changes. onCreate
 * reads the ticket id, builds the reply bar and two tab pages, then requestTicketDetail loads the
 * ticket. Each successful load replaces mTicket, recomputes the workflow and ownership flags and
 * redraws the header and bottom bar. Every reply kind (text, image, audio, video, scan, asset,
 * location, article, signature) is built here as a TicketComment and handed to the reply page's
 * fillTicketLog, or sent to the server directly. Actions from the More sheet open other screens by
 * request code, and onActivityResult routes their results back, usually ending in another detail
 * reload.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.BaseScrollFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.client.ClientGroupPropertiesActivity;
import com.valnerio.helpdesk.client.ClientPropertiesActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.Evaluate;
import com.valnerio.helpdesk.entity.EvaluateConfig;
import com.valnerio.helpdesk.entity.EvaluateOptions;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketExtra;
import com.valnerio.helpdesk.entity.TicketSubscription;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.otherui.ArticleListActivity;
import com.valnerio.helpdesk.otherui.LocationActivity;
import com.valnerio.helpdesk.otherui.QuickReplyActivity;
import com.valnerio.helpdesk.scan.CaptureActivity;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.fragment.TicketDetailPropertiesFragment;
import com.valnerio.helpdesk.ticket.fragment.TicketDetailReplyFragment;
import com.valnerio.helpdesk.utility.AssetUtils;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.TicketTurnUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.valnerio.helpdesk.widget.audio.AudioRecordManager;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;
import com.valnerio.helpdesk.widget.emoji.EmojiconData;
import com.valnerio.helpdesk.widget.emoji.GlobalOnItemClickManagerUtils;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionGridViewAdapter;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionPagerAdapter;
import com.valnerio.helpdesk.widget.emoji.keyboardview.EmojiIndicatorView;
import com.valnerio.helpdesk.widget.media.entity.Media;
import com.valnerio.helpdesk.widget.scrollable.CanScrollVerticallyDelegate;
import com.valnerio.helpdesk.widget.scrollable.ScrollableLayout;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 工单与客户内容交互页
 */
@NBSInstrumented
public class TicketActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AudioRecordManager.UpdateMicStatusListener
{

    /**
     * Log tag used when an exception is caught while stopping an audio recording.
     */
    private static final String TAG = "TicketActivity";

    public NBSTraceUnit _nbs_trace;

    //广播消息
    private ScrollableLayout                mScrollLayout;
    /**
     * Network banner that showNetworkBreaksWarning shows or hides; onEvent drives it, showing it
     * only after a 10 second delay.
     */
    private View                            homepageWarning;
    private TextView                        mTvWarning;

    //显示区域
    private TextView                        mTvCreator, mTvGroup, mTvHelpDoc;
    private TextView                        mTvRequesterInfo;
    private ImageView                       mIvRequesterInfo, mIvCall;
    private LinearLayout                    mLLHandler;
    private RoundedImageView                mRivCustomerHead;
    private LinearLayout                    mLLDetailCustomer;
    private TextView                        mTvHandler;
    private ImageView                       mIvHanderDetail;
    private TextView                        mTvScan, mTvVideo, mTvCamera, mTvPhoto, mTvLocation, mTvFastReply;
    /**
     * Current ticket. It starts as the optional ticket_info extra, and each successful detail load
     * replaces it. The sheet-item listeners, dialogs, onActivityResult and finish all read it at
     * the moment they run, so they always see the latest loaded copy.
     */
    private Ticket                          mTicket;

    //底部菜单栏
    private View                            mLLBottom;
    /**
     * Takes the bottom bar's place to say why replying is blocked: closed, deleted, suspended, no
     * reply permission or a licence limit.
     */
    private TextView                        mTvDeleteTip;
    private EditText                        mEetChatReply;
    private ImageView                       mIvChatIconOne, mIvChatIconTwo, mIvChatLock, mIvChatIconAddMore;
    private Button                          mBtnChatSpeak, mBtnChatSend;
    private LinearLayout                    mLLChatMoreAdd, mLLChatEmoji;

    //tab布局
    private NavigationTabStrip              mNtsTabStrip;
    private ViewPager                       mPager;
    /**
     * Reply page at index 0 and properties page at index 1. The scroll delegate casts the current
     * entry to BaseScrollFragment, so every entry must be one.
     */
    private List<BaseFragment>              mFragments;
    private TicketDetailReplyFragment       mReplyFragment;
    private TicketDetailPropertiesFragment  mPropertiesFragment;

    //数据变量
    private EmotionPagerAdapter             mEpaEmojiAdapter;
    private EmojiUtils                      emojiUtils;
    private CameraUtils                     cameraUtils;

    //传递进来的工单ID，用于详情请求，日志获取等
    private String                          mTicketId;

    private EmojiIndicatorView              mEivllPointGroup;
    private AudioRecordManager              mAudioRecord;
    private TextView                        mTvVoiceTip;
    private ImageView                       mIvVoiceSignal;
    private RelativeLayout                  mRLVoice;
    private ViewPager                       mVpEmotionContent;


    /**
     * Private-reply switch flipped by the lock icon. Every reply builder sets its comment's open
     * flag to the opposite value, so false sends public replies and true sends private ones.
     */
    private boolean                         mIsLock = false;

    /**
     * Becomes true after the first successful detail load and is never reset. refreshBottomBar
     * does nothing before then, and a failed load hides the reply bar only while it is still
     * false.
     */
    private boolean                         isGetTicketInfo = false;

    /**
     * Last state passed to switchNowStatus; the emoji icon reads it to toggle between Emoji and
     * Default.
     */
    private EmojiconData.KeyboardStatus nowStatus;

    /**
     * Workflow node position from the server. showActionList matches it against start, middle, end
     * and none to pick the previous-node and next-node items. An empty server answer leaves it
     * unchanged, and it stays none for tickets without an activitiWorkflowTemplateId, because only
     * those fetch a position.
     */
    private String mWorkFlowNodePosition = "none";

    /**
     * Recomputed from each loaded ticket by updateControlInfo: a workflow template is present, the
     * engineer is the signed-in engineer, the ticket's service desk is one of the user's desks.
     * showActionList and the handler click gate their actions on these.
     */
    boolean isWorkflow = false, isMyTicket = false, isMyServiceDesk = false;

    /**
     * The sheet items below are built once, with the activity. Their listeners read mTicket when
     * tapped, so they act on the latest loaded ticket. Items wrapped in checkLicenceRight continue
     * only when it returns false; a true result stops the action there.
     */
    private ActionSheetDialog.SheetItem ticketGrabItem = new ActionSheetDialog.SheetItem("抢单", ActionSheetDialog.SheetItemColor.Black,
            new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        // Grab opens the turn screen with type grab under request code 12. This
                        // setData overload takes only the ticket, while to-mine, reset and the
                        // other items below also pass the current user.
                        startTurnActivity(TicketTurnUtils.setData(mTicket), "grab");
                    }
                }
            });

    //接单
    private ActionSheetDialog.SheetItem ticketAcceptItem = new ActionSheetDialog.SheetItem("接单", ActionSheetDialog.SheetItemColor.Black,
            new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        startTurnActivity(TicketTurnUtils.setData(mTicket), "accept");
                    }
                }
            });

    //接单并处理完毕
    private ActionSheetDialog.SheetItem acceptToSolved = new ActionSheetDialog.SheetItem("接单并处理完毕",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        // Accept-and-solve goes through showSolveDialog, so the evaluation
                        // settings can demand or offer a signature before the turn screen opens.
                        showSolveDialog("accept_to_solved");
                    }
                }
            });

    //接单并暂停
    private ActionSheetDialog.SheetItem acceptToPending = new ActionSheetDialog.SheetItem("接单并置为暂停",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        startTurnActivity(TicketTurnUtils.setData(mTicket), "accept_to_pending");
                    }
                }
            });

    //抢单并处理完毕
    private ActionSheetDialog.SheetItem grabToSolved = new ActionSheetDialog.SheetItem("抢单并处理完毕",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        showSolveDialog("grab_to_solved ");
                    }
                }
            });

    //抢单并置为暂停挂起
    private ActionSheetDialog.SheetItem grabToPending = new ActionSheetDialog.SheetItem("抢单并置为暂停",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        startTurnActivity(TicketTurnUtils.setData(mTicket), "grab_to_pending");
                    }
                }
            });

    //我来处理
    private ActionSheetDialog.SheetItem toMine = new ActionSheetDialog.SheetItem("我来处理",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // To-mine hands the signed-in user along with the ticket and has no licence
                    // check, unlike grab and accept.
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()), "to_mine");
                }
            });

    //审核工单
    private ActionSheetDialog.SheetItem reviewTicket = new ActionSheetDialog.SheetItem("审核工单",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    Intent reviewIntent = new Intent(TicketActivity.this, TicketReviewtActivity.class);
                    reviewIntent.putExtra("ticket", mTicket);
                    // Request code 4110 makes onActivityResult reload the ticket after the review
                    // screen returns OK.
                    startActivityForResult(reviewIntent, 4110);
                }
            });

    //添加为解决方案
    private ActionSheetDialog.SheetItem asSolution = new ActionSheetDialog.SheetItem("添加解决方案",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()), "add_as_solution ");
                }
            });

    //重置工单
    private ActionSheetDialog.SheetItem reset = new ActionSheetDialog.SheetItem("重置工单",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()), "reset");
                }
            });

    //取消暂停
    private ActionSheetDialog.SheetItem outPending = new ActionSheetDialog.SheetItem("取消暂停",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()), "out_pending");
                }
            });

    //撤销删除
    private ActionSheetDialog.SheetItem outDelete = new ActionSheetDialog.SheetItem("撤销删除",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // Undo-delete, undo-suspend and delete all go through showDeleteTicketDialog,
                    // so each asks for confirmation before any request is sent.
                    showDeleteTicketDialog("out_delete");
                }
            });

    //撤销隔离
    private ActionSheetDialog.SheetItem outSuspended = new ActionSheetDialog.SheetItem("撤销隔离",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    showDeleteTicketDialog("out_suspended");
                }
            });

    //退回上一个节点
    ActionSheetDialog.SheetItem previousNode = new ActionSheetDialog.SheetItem("退回上一个节点",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()),
                            "previous_node");
                }
            });

    //转交下一个节点
    ActionSheetDialog.SheetItem nextNode = new ActionSheetDialog.SheetItem("转交下一个节点",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()),
                            "next_node");
                }
            });

    //合并到另一张工单
    private ActionSheetDialog.SheetItem sheetItemMerge = new ActionSheetDialog.SheetItem("合并到另一张工单",
            ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    Intent intent = new Intent(TicketActivity.this, TicketMergeListActivity.class);
                    intent.putExtra("ticket_info", mTicket);

                    // Request code 4120: on an OK result onActivityResult marks the ticket deleted
                    // and finishes this screen.
                    startActivityForResult(intent, 4120);
                }
            });

    //删除工单
    private ActionSheetDialog.SheetItem sheetItemDelete = new ActionSheetDialog.SheetItem("删除工单",
            ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    showDeleteTicketDialog("delete");
                }
            });

    //处理完毕
    private ActionSheetDialog.SheetItem sheetItemSolve = new ActionSheetDialog.SheetItem("处理完毕",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        showSolveDialog("solved");
                    }
                }
            });

    //暂停工单
    private ActionSheetDialog.SheetItem sheetItemPending = new ActionSheetDialog.SheetItem("暂停工单",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        startTurnActivity(TicketTurnUtils.setData(mTicket, EweiDeskInfo.getUserInfo()),
                                "pending");
                    }
                }
            });

    //标记为关注
    private ActionSheetDialog.SheetItem sheetItemADDMyCare = new ActionSheetDialog.SheetItem("星标关注",
            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // Both star items call ticketSubscription. isSubscription changes only when
                    // the server reports success, and showActionList picks which of the two items
                    // to show from it.
                    ticketSubscription(true);
                }
            });

    //取消关注
    private ActionSheetDialog.SheetItem sheetItemCancelMyCare = new ActionSheetDialog.SheetItem("取消星标关注",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    ticketSubscription(false);
                }
            });

    //克隆工单
    private ActionSheetDialog.SheetItem sheetItemCopy = new ActionSheetDialog.SheetItem("克隆工单",
            ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    if (!EweiProviderLicenseCheck.checkLicenceRight(TicketActivity.this))
                    {
                        Intent intent = new Intent(TicketActivity.this, NewTicketActivity.class);
                        // Clone opens the new-ticket screen with the current ticket and
                        // ticket_copy set to true, and expects no result back.
                        intent.putExtra("ticket_info", mTicket);
                        intent.putExtra("ticket_copy", true);
                        startActivity(intent);

                    }
                }
            });

    /**
     * Video choice sheet, built on first use by showCameraChoose and reused on later taps.
     */
    private ActionSheetDialog mediaSheetDialog;

    /**
     * Whether the user has starred this ticket. It starts false, requestTicketSubscriptions sets
     * it true when the list holds a matching ticketId, and ticketSubscription sets it to the
     * requested value on success.
     */
    private boolean isSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The NBS trace begins before super and is exited both on the early-return path and at the
        // normal end.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        // Registered before the id check, so the unregister in onDestroy also has a matching
        // registration when the screen finishes at once.
        EventBus.getDefault().register(this);

        mTicketId = getIntent().getStringExtra("ticketId");
        boolean isFromPush = getIntent().getBooleanExtra("ticket_frompush", false);
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket_info");
        // Without a ticketId nothing can be loaded, so the screen shows a toast and finishes; a
        // ticket_info extra alone is not enough.
        if (TextUtils.isEmpty(mTicketId))
        {
            showToast("参数错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        // initControl runs before initPage, so its refreshControl call sees no pager and no reply
        // page yet; refreshBottomBar returns early there because no detail has loaded.
        initControl();

        //请求意见反馈相关信息
        getEvaluateInfo();

        //七牛Token获取
        ConfigService.getInstance().requestQiniuToken();

        //刷新自定义字段本地缓存
        CustomFieldCache.init();

        emojiUtils = new EmojiUtils(this);

        if (!TextUtils.isEmpty(mTicketId))
        {
            // The ticket id is published to EweiDeskInfo here and again on every resume, and
            // cleared to an empty string in onDestroy.
            EweiDeskInfo.setThisTicketId(mTicketId);
            // initPage must come before setFromPush and the detail request, because the request
            // callback and later results call into mReplyFragment and mPropertiesFragment.
            initPage();
            mReplyFragment.setFromPush(isFromPush);

            requestTicketDetail();
            requestTicketSubscriptions();
        }
        NBSTraceEngine.exitMethod();
    }

    private void initControl()
    {

        mScrollLayout = (ScrollableLayout) findViewById(R.id.sl_ticket_detail);
        // ScrollableLayout asks whether inner content can still scroll. Before initPage sets
        // mPager the answer is always false; afterwards the fragment of the current tab answers
        // for the given direction.
        mScrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate()
        {
            @Override
            public boolean canScrollVertically(int direction)
            {
                boolean canScroll;
                if (mPager != null)
                {
                    int currentPageIndex = mPager.getCurrentItem();
                    canScroll = ((BaseScrollFragment) mFragments.get(currentPageIndex)).canScrollVertically(direction);
                    return canScroll;
                }
                else
                {
                    return false;
                }

            }
        });

        // The title starts as a placeholder until refreshControl writes the subject. This activity
        // is the click listener; in onClick the ll_common_more case opens showActionList.
        initTitle("工单主题", "more");
        setMoreClick(this);

        homepageWarning = findViewById(R.id.ll_homepage_warning);
        mTvWarning = (TextView) findViewById(R.id.tv_homepage_warning);

        mTvCreator = (TextView) findViewById(R.id.tv_ticket_detail_creator);
        mTvGroup = (TextView) findViewById(R.id.tv_ticket_detail_group);
        mTvGroup.setOnClickListener(this);
        mTvRequesterInfo = (TextView) findViewById(R.id.tv_ticket_detail_info);
        mIvRequesterInfo = (ImageView) findViewById(R.id.iv_ticket_detail_info);
        mIvCall = (ImageView) findViewById(R.id.iv_ticket_detail_call);
        mLLHandler = (LinearLayout) findViewById(R.id.ll_ticket_detail_handler);
        mLLHandler.setOnClickListener(this);
        mRivCustomerHead = (RoundedImageView) findViewById(R.id.riv_ticket_detail_customer);
        mLLDetailCustomer = (LinearLayout) findViewById(R.id.ll_ticket_detail_customer);
        mTvHandler = (TextView) findViewById(R.id.tv_ticket_detail_handler);
        mIvHanderDetail = (ImageView) findViewById(R.id.iv_ticket_detail_handler);

        //底部菜单栏
        mLLBottom = findViewById(R.id.ll_ticket_reply_bottom);
        mTvDeleteTip = (TextView) findViewById(R.id.tv_ticket_reply_deltip);

        // iniReplyBoxView also looks up mBtnChatSpeak; the lookup that follows repeats it and adds
        // the hold-to-talk listener.
        iniReplyBoxView();

        mBtnChatSpeak = (Button) findViewById(R.id.btn_chat_speak);
        // VoiceTouchListen starts recording 500 ms after the press and sends the recording on
        // release.
        mBtnChatSpeak.setOnTouchListener(new VoiceTouchListen());
        mRLVoice = (RelativeLayout) findViewById(R.id.rl_ticket_reply_record);
        mIvVoiceSignal = (ImageView) findViewById(R.id.iv_ticket_reply_record_signal);
        mTvVoiceTip = (TextView) findViewById(R.id.tv_ticket_reply_record_tip);
        // AudioRecordManager gets this activity, which implements UpdateMicStatusListener, so
        // updateMicStatus receives its level values and the end signal -1.
        mAudioRecord = new AudioRecordManager(this);

        //导航栏
        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_ticket_detail);
        // Tab 0 is replies and tab 1 is properties, matching the fragment order set in initPage.
        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"回复", "工单属性"});

        // Fills the header early from the intent ticket; it returns at once when no ticket_info
        // extra was passed.
        refreshControl();
    }

    /**
     * @desc 对话框控件的初始化
     */
    private void iniReplyBoxView()
    {
        mIvChatLock = (ImageView) findViewById(R.id.iv_chat_lock);
        mIvChatLock.setOnClickListener(this);

        mIvChatIconOne = (ImageView) findViewById(R.id.iv_chat_icon_1);
        mIvChatIconTwo = (ImageView) findViewById(R.id.iv_chat_icon_2);
        mIvChatIconAddMore = (ImageView) findViewById(R.id.iv_chat_icon_add_more);
        mEetChatReply = (EditText) findViewById(R.id.eet_chat_reply);
        mBtnChatSpeak = (Button) findViewById(R.id.btn_chat_speak);

        mBtnChatSend = (Button) findViewById(R.id.btn_chat_send);
        mLLChatMoreAdd = (LinearLayout) findViewById(R.id.ll_chat_addition);
        mLLChatEmoji = (LinearLayout) findViewById(R.id.ll_chat_emoji_info);

        mIvChatIconAddMore.setOnClickListener(this);
        mIvChatIconOne.setOnClickListener(this);
        mIvChatIconTwo.setOnClickListener(this);
        mBtnChatSend.setOnClickListener(this);

        mTvCamera = (TextView) findViewById(R.id.tv_camera);
        mTvCamera.setOnClickListener(this);
        mTvPhoto = (TextView) findViewById(R.id.tv_picture);
        mTvPhoto.setOnClickListener(this);
        mTvVideo = (TextView) findViewById(R.id.tv_video);
        mTvVideo.setOnClickListener(this);
        mTvScan = (TextView) findViewById(R.id.tv_scan);
        mTvScan.setOnClickListener(this);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvLocation.setOnClickListener(this);
        mTvFastReply = (TextView) findViewById(R.id.tv_fast_reply);
        mTvFastReply.setOnClickListener(this);
        mTvHelpDoc = (TextView) findViewById(R.id.tv_help_doc);
        mTvHelpDoc.setOnClickListener(this);
        mEetChatReply.addTextChangedListener(this);
        // Tapping the field while the keyboard is up resets the panels to Default. Returning false
        // leaves the touch to the EditText, so focus and cursor handling still happen.
        mEetChatReply.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (isSoftInputShow())
                {
                    switchNowStatus(EmojiconData.KeyboardStatus.Default);
                }
                return false;
            }
        });

        mVpEmotionContent = (ViewPager) findViewById(R.id.vp_complate_emotion_layout);
        mEivllPointGroup = (EmojiIndicatorView) findViewById(R.id.ll_point_group);

        initEmotion();
        // 设置绑定
        GlobalOnItemClickManagerUtils.getInstance().attachToEditText(mEetChatReply);
        // Starts in Default, which also focuses the field and asks for the keyboard.
        switchNowStatus(EmojiconData.KeyboardStatus.Default);

        mVpEmotionContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            // Previous emoji page, kept so the indicator can animate from it to the newly selected
            // page.
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int pagerPos)
            {
                NBSActionInstrumentation.onPageSelectedEnter(pagerPos, this);
                mEivllPointGroup.playByStartPointToNext(oldPagerPos, pagerPos);
                oldPagerPos = pagerPos;
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

    }

    /**
     * @desc 底部键盘图标显示
     */
    private void switchNowStatus(EmojiconData.KeyboardStatus keyboardStatus)
    {
        // Stored first, so the emoji icon toggle in onClick sees the new state on its next tap.
        nowStatus = keyboardStatus;
        switch (keyboardStatus)
        {
            case Default:
                mLLChatMoreAdd.setVisibility(View.GONE);
                mLLChatEmoji.setVisibility(View.GONE);
                mIvChatIconOne.setImageResource(R.mipmap.yuyin);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                mBtnChatSpeak.setVisibility(View.GONE);
                mEetChatReply.setVisibility(View.VISIBLE);
                // Empty text shows the add-more icon and any text shows Send; onTextChanged keeps
                // the same pair in step while typing, though it trims the text first.
                if (TextUtils.isEmpty(mEetChatReply.getText().toString()))
                {
                    mIvChatIconAddMore.setVisibility(View.VISIBLE);
                    mBtnChatSend.setVisibility(View.GONE);
                } else {
                    mIvChatIconAddMore.setVisibility(View.GONE);
                    mBtnChatSend.setVisibility(View.VISIBLE);
                }
                // Focus, keyboard and a cursor at the end of existing text, for example after a
                // quick reply has filled the field.
                mEetChatReply.setFocusable(true);
                mEetChatReply.setFocusableInTouchMode(true);
                mEetChatReply.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(mEetChatReply, 0);
                mEetChatReply.setSelection(mEetChatReply.getText().toString().length());
                break;
            case Emoji:
                // Emoji, More and Voice hide the keyboard and change the panels 200 ms later
                // through a Handler, while icons and the text field change right away.
                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mLLChatMoreAdd.setVisibility(View.GONE);
                        mLLChatEmoji.setVisibility(View.VISIBLE);
                    }
                }, 200);
                mIvChatIconOne.setImageResource(R.mipmap.yuyin);
                mIvChatIconTwo.setImageResource(R.mipmap.jianpan);
                mBtnChatSpeak.setVisibility(View.GONE);
                mEetChatReply.setVisibility(View.VISIBLE);
                if (mEetChatReply != null && TextUtils.isEmpty(mEetChatReply.getText().toString()))
                {
                    mIvChatIconAddMore.setVisibility(View.VISIBLE);
                    mBtnChatSend.setVisibility(View.GONE);
                } else {
                    mIvChatIconAddMore.setVisibility(View.GONE);
                    mBtnChatSend.setVisibility(View.VISIBLE);
                }
                break;
            case More:
                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // More toggles: a second tap on add-more closes the extra panel again, and
                        // the emoji panel is closed either way.
                        mLLChatMoreAdd.setVisibility(mLLChatMoreAdd.getVisibility() == View.VISIBLE
                                ? View.GONE : View.VISIBLE);
                        mLLChatEmoji.setVisibility(View.GONE);
                    }
                }, 200);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                break;
            // Voice hides the text field and shows the hold-to-talk button; the first icon turns
            // into a keyboard icon, and tapping it returns to Default.
            case Voice:
                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mLLChatMoreAdd.setVisibility(View.GONE);
                        mLLChatEmoji.setVisibility(View.GONE);
                    }
                }, 200);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                mIvChatIconAddMore.setVisibility(View.VISIBLE);
                mIvChatIconOne.setImageResource(R.mipmap.jianpan);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                mBtnChatSend.setVisibility(View.GONE);
                mBtnChatSpeak.setVisibility(View.VISIBLE);
                mEetChatReply.setVisibility(View.GONE);
                break;
        }

    }

    private void initEmotion()
    {

        // Seven columns with eight paddings across the width. For a 1080 px screen where 14 dp is
        // 42 px, each emoji is (1080 − 336) / 7 = 106 px, and three rows plus six paddings give
        // 318 + 252 = 570 px of height.
        int screenWidth = Utils.getDisplayWidth(this);
        int layoutPadding = Utils.dp2px(this, 14);
        int emojiWidth = (screenWidth - layoutPadding * 8) / 7;
        int rowsOfEmoji = 3;
        int emojiTotalHeight = emojiWidth * rowsOfEmoji + layoutPadding * 6;

        List<Integer> data = new ArrayList<>();
        List<GridView> pageList = new ArrayList<>();
        int num = 0;
        // Indices of EMOJI_DATA are cut into pages of 20. For 45 entries the loop builds two full
        // pages, and the check after it adds a last page of 5.
        for (int i = 0, length = EmojiconData.EMOJI_DATA.length; i < length; i++)
        {
            data.add(i);
            num++;
            if (num == 20)
            {
                GridView gridView = createEmotionGridView(data, screenWidth, layoutPadding,
                        emojiWidth, emojiTotalHeight);
                pageList.add(gridView);
                // 清空
                data = new ArrayList<>();
                num = 0;
            }
        }
        // Left-over indices form the last page; when the count is a multiple of 20 the list is
        // empty and no extra page is made.
        if (data.size() > 0)
        {
            GridView gridView = createEmotionGridView(data, screenWidth, layoutPadding,
                    emojiWidth, emojiTotalHeight);
            pageList.add(gridView);
        }

        // 初始化默认指示器
        mEivllPointGroup.initIndicator(pageList.size());

        mEpaEmojiAdapter = new EmotionPagerAdapter(pageList);
        mVpEmotionContent.setAdapter(mEpaEmojiAdapter);

        // The pager takes the computed grid height so all three rows of a page fit.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, emojiTotalHeight);
        mVpEmotionContent.setLayoutParams(params);
    }

    /**
     * Builds one page: a 7-column grid of the given indices with the horizontal gap equal to the
     * padding and the vertical gap twice it, sized to the full width and the height from
     * initEmotion. Every page shares the global item listener that is bound to the reply field.
     */
    private GridView createEmotionGridView(List<Integer> dataList, int screenWidth,
            int padding, int emojiWidth, int emotionHeight)
    {
        GridView gridView = new GridView(this);
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(7);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding * 2);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, emotionHeight);
        gridView.setLayoutParams(layoutParams);

        EmotionGridViewAdapter emotionGvAdapter = new EmotionGridViewAdapter(this,
                dataList, emojiWidth);
        gridView.setAdapter(emotionGvAdapter);
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance()
                .getOnItemClickListener());
        return gridView;
    }

    /**
     * @desc 初始化页面tab，fragment以及viewpager
     */
    private void initPage()
    {
        // Both pages get only the ticket id. The order added to mFragments fixes reply at index 0
        // and properties at index 1, which refreshBottomBar, the page listener and the scroll
        // delegate rely on.
        mReplyFragment = TicketDetailReplyFragment.newInstance(mTicketId);
        mPropertiesFragment = TicketDetailPropertiesFragment.newInstance(mTicketId);
        mFragments = new ArrayList<>();
        mFragments.add(mReplyFragment);
        mFragments.add(mPropertiesFragment);
        mPager = (ViewPager) findViewById(R.id.vp_ticket_detail);
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments));
        // MyOnPageChangeListener shows or hides the reply bar for each tab.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mNtsTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    /**
     * Redraws the header from mTicket: subject, requester name and group, contact line, photo and
     * handler.
     */
    private void refreshControl()
    {
        if (mTicket == null)
            return;

        if (!TextUtils.isEmpty(mTicket.subject))
        {
            mTvTitle.setText(mTicket.subject);
        }
        else
        {
            mTvTitle.setText("");
        }

        if (mTicket.requester != null)
        {
            mTvCreator.setText(mTicket.requester.name);
            if (mTicket.requester.userGroup != null)
            {
                mTvGroup.setText("客户组：" + mTicket.requester.userGroup.name);
            }
            else
            {
                mTvGroup.setText("客户组："+ "-");
            }
            mIvRequesterInfo.setVisibility(View.VISIBLE);
            // Contact line priority is mobilePhone, then contactMobilePhone, then email, then
            // contactEmail. With a phone the call icon shows and gets its listener; without one it
            // becomes INVISIBLE, keeping its space, and with no email either the info icon is
            // removed and "-" is shown.
            if (TextUtils.isEmpty(mTicket.requester.mobilePhone)
                    && TextUtils.isEmpty(mTicket.requester.contactMobilePhone))
            {
                mIvCall.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(mTicket.requester.email)
                        && TextUtils.isEmpty(mTicket.requester.contactEmail))
                {
                    mIvRequesterInfo.setVisibility(View.GONE);
                    mTvRequesterInfo.setText("-");
                }
                else
                {
                    mTvRequesterInfo.setText(!TextUtils.isEmpty(mTicket.requester.email)
                            ? mTicket.requester.email : mTicket.requester.contactEmail);
                    mIvRequesterInfo.setImageResource(R.mipmap.ticket_youjian);
                }
            }
            else
            {
                mIvCall.setOnClickListener(this);
                mIvCall.setVisibility(View.VISIBLE);
                mTvRequesterInfo.setText(!TextUtils.isEmpty(mTicket.requester.mobilePhone)
                        ? mTicket.requester.mobilePhone : mTicket.requester.contactMobilePhone);
                mIvRequesterInfo.setImageResource(R.mipmap.phone_icon);
            }

            // Head photo of the requester; a tap on it or on its row opens showClientDialog.
            PicUtil.loadHeadPhoto(mRivCustomerHead, mTicket.requester == null ? ""
                    : mTicket.requester.getPhotoUrl());
            mRivCustomerHead.setOnClickListener(this);
            mLLDetailCustomer.setOnClickListener(this);
        }

        // Handler text is the service desk name as returned by Utils.chgServiceDeskName, then "/"
        // and the engineer's name when set: desk D with engineer E shows "D/E", without an
        // engineer just "D", and with neither an empty line.
        String handlerFirst = "";
        if (mTicket.serviceDesk != null)
        {
            handlerFirst = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
        }

        String handlerAfter = "";
        if (mTicket.engineer != null && mTicket.engineer.user != null)
        {
            handlerAfter = mTicket.engineer.user.name;
        }

        if (!TextUtils.isEmpty(handlerAfter))
        {
            mTvHandler.setText(handlerFirst + "/" + handlerAfter);
        }
        else
        {
            mTvHandler.setText(handlerFirst);
        }

        // refreshBottomBar acts only after a detail load. The log refresh below needs a network
        // and the reply page, so the first call from initControl skips it, with a network toast
        // shown when offline.
        refreshBottomBar();
        if (Utils.haveNet(this) && mTicket != null)
        {
            if (mReplyFragment != null)
            {
                mReplyFragment.updateTicketLog(mTicket.getStatus());
            }
        }
        else
        {
            showToast("请检查网络状态！");
        }

    }

    /**
     * @param clientId 客户组id
     * @desc 请求客户组详情，并设置
     */
    private void requestClientGroupDetail(Integer clientId)
    {
        // The loading dialog closes in the callback whatever the outcome. Without permission a
        // toast shows; with a group the group screen opens under request code 4100, whose OK
        // result reloads the ticket and the properties page.
        showLoadingDialog("");
        ClientService.getInstance().requestClientGroupDetail(clientId, new EweiCallBack.RequestListener<UserGroup>()
        {
            @Override
            public void requestInfo(UserGroup userGroup, boolean load, boolean havePermission)
            {
                hideLoadingDialog();
                if (!havePermission)
                {
                    ToastUtils.showToast("您没有权限查看此客户组");
                }
                else
                {
                    if (userGroup != null)
                    {
                        Intent intent = new Intent(TicketActivity.this, ClientGroupPropertiesActivity.class);
                        intent.putExtra("userGroup", userGroup);
                        startActivityForResult(intent, 4100);
                    }
                }
            }
        });

    }

    /**
     * @desc 请求客户详情，并设置
     */
    private void requestClientDetail(Integer id)
    {
        showLoadingDialog(null);
        ClientService.getInstance().getClientDetailAccessable(String.valueOf(id), new EweiCallBack.RequestListener<User>()
        {
            @Override
            public void requestInfo(User clientResult, boolean load, boolean havePermission)
            {
                hideLoadingDialog();
                // The fetched user only confirms access; the screen is given mTicket.requester.
                // Request code 0 has no case in onActivityResult, and a failed load with
                // permission shows nothing.
                if (load && clientResult != null)
                {
                    Intent intent = new Intent(TicketActivity.this, ClientPropertiesActivity.class);
                    intent.putExtra("user", mTicket.requester);
                    TicketActivity.this.startActivityForResult(intent, 0);
                }
                else if (!havePermission)
                {
                    showToast("您没有权限查看此用户!");
                }
            }
        });
    }

    /**
     * @desc 底部回复框的隐藏问题.顶部的其他操作
     */
    private void refreshBottomBar()
    {
        // Does nothing until a detail load has succeeded; this also keeps the default branch away
        // from mPager while initPage has not set it.
        if(!isGetTicketInfo){
            return;
        }
        // Closed, deleted and suspended tickets replace the reply bar with a tip. Other statuses
        // show the bar only on the reply tab and only with ticket_reply; on the properties tab
        // nothing changes here, since the page listener already hid the bar.
        switch (mTicket.getStatus())
        {
            case "closed":
                mTvDeleteTip.setText("工单已关闭");
                mLLBottom.setVisibility(View.GONE);
                mTvDeleteTip.setVisibility(View.VISIBLE);
                break;
            case "deleted":
                mTvDeleteTip.setText("工单已删除");
                mLLBottom.setVisibility(View.GONE);
                mTvDeleteTip.setVisibility(View.VISIBLE);
                break;
            case "suspended":
                mLLBottom.setVisibility(View.GONE);
                mTvDeleteTip.setVisibility(View.VISIBLE);
                mTvDeleteTip.setText("工单已隔离");
                break;
            default:
                if (mPager.getCurrentItem() == 0)
                {
                    if (EweiPermission.isHasPermission("ticket_reply"))
                    {
                        mLLBottom.setVisibility(View.VISIBLE);
                        mTvDeleteTip.setVisibility(View.GONE);
                    }
                    else
                    {
                        mLLBottom.setVisibility(View.GONE);
                        mTvDeleteTip.setVisibility(View.VISIBLE);
                        mTvDeleteTip.setText("无工单回复权限");
                        showToast("无工单回复权限");
                    }
                }
                break;
        }

        //系统授权受限时隐藏回复栏并提示原因
        if (EweiProviderLicenseCheck.isLicenceRight())
        {
            mLLBottom.setVisibility(View.GONE);
            mTvDeleteTip.setVisibility(View.VISIBLE);
            if (EweiProviderLicenseCheck.isDeadline())
            {
                mTvDeleteTip.setText("系统授权已过期");
            }
            else
            {
                mTvDeleteTip.setText("系统数据用量已超限");
            }
        }
    }

    /**
     * @desc 客户相关操作弹窗
     */
    private void showClientDialog()
    {
        // View-profile appears only when the requester's type is customer. Change-requester always
        // appears and returns under request code 2 with the chosen clientId and clientName.
        if (mTicket == null)
        {
            return;
        }

        ActionSheetDialog sheetDialog = new ActionSheetDialog(this)
                .builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);

        if (mTicket.requester != null && !TextUtils.isEmpty(mTicket.requester.type)
                && "customer".equals(mTicket.requester.type))
        {
            sheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("查看客户资料",
                    ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    requestClientDetail(mTicket.requester.id);
                }
            }));
        }
        sheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("更换客户",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int which)
            {
                Intent intent = new Intent(TicketActivity.this, TicketRequesterActivity.class);
                intent.putExtra("clientId", mTicket.requester.getIdString());
                TicketActivity.this.startActivityForResult(intent, 2);
            }
        }));
        sheetDialog.show();

    }

    /**
     * Builds a fresh sheet from mTicket's status and the flags set by updateControlInfo. A status
     * not listed below adds no items, yet the sheet is still shown.
     */
    private void showActionList()
    {
        if (mTicket == null)
        {
            return;
        }

        ActionSheetDialog ticketActionDialog = new ActionSheetDialog(this)
                .builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);

        switch (mTicket.getStatus())
        {
            // On a new ticket, users outside its service desk get to-mine, for workflow tickets
            // only with ticket_force_handle. Desk members get grab, plus grab-to-pending with
            // ticket_reply_pending and, outside workflows, grab-to-solved with
            // ticket_reply_solved.
            case "new":
                if (!isMyServiceDesk
                        && (!isWorkflow || EweiPermission.isHasPermission("ticket_force_handle")))
                {
                    ticketActionDialog.addSheetItem(toMine);
                }
                if (isMyServiceDesk)
                {
                    ticketActionDialog.addSheetItem(ticketGrabItem);
                    if (EweiPermission.isHasPermission("ticket_reply_pending"))
                    {
                        ticketActionDialog.addSheetItem(grabToPending);
                    }
                    if (!isWorkflow && EweiPermission.isHasPermission("ticket_reply_solved"))
                    {
                        ticketActionDialog.addSheetItem(grabToSolved);
                    }
                }
                // Tail shared by most statuses: clone with ticket_create, one of the two star
                // items chosen by isSubscription, merge with ticket_merge and delete with
                // ticket_delete.
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_merge"))
                {
                    ticketActionDialog.addSheetItem(sheetItemMerge);
                }
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                break;
            // Assigned mirrors new but is keyed on isMyTicket: the assigned engineer gets accept
            // and its pending and solved variants, anyone else to-mine.
            case "assigned":
                if (!isMyTicket
                        && (!isWorkflow || EweiPermission.isHasPermission("ticket_force_handle")))
                {
                    ticketActionDialog.addSheetItem(toMine);
                }
                if (isMyTicket)
                {
                    ticketActionDialog.addSheetItem(ticketAcceptItem);
                    if (EweiPermission.isHasPermission("ticket_reply_pending"))
                    {
                        ticketActionDialog.addSheetItem(acceptToPending);
                    }
                    if (!isWorkflow && EweiPermission.isHasPermission("ticket_reply_solved"))
                    {
                        ticketActionDialog.addSheetItem(acceptToSolved);
                    }
                }
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_merge"))
                {
                    ticketActionDialog.addSheetItem(sheetItemMerge);
                }
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                break;
            case "open":
                //打开状态的显示
                //如果是流程单时
                if (isWorkflow)
                {
                    if (!isMyTicket
                            && EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        ticketActionDialog.addSheetItem(toMine);
                    }

                    if (isMyTicket
                            || EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        if (EweiPermission.isHasPermission("ticket_reply_pending"))
                        {
                            ticketActionDialog.addSheetItem(sheetItemPending);
                        }

                        switch (mWorkFlowNodePosition)
                        {
                            case "start":
                                ticketActionDialog.addSheetItem(nextNode);
                                break;
                            case "middle":
                                ticketActionDialog
                                        .addSheetItem(previousNode)
                                        .addSheetItem(nextNode);
                                break;
                            case "end":
                                ticketActionDialog.addSheetItem(previousNode);
                                if (EweiPermission.isHasPermission("ticket_reply_solved"))
                                {
                                    ticketActionDialog.addSheetItem(sheetItemSolve);
                                }
                                break;
                            case "none":
                                if (EweiPermission.isHasPermission("ticket_reply_solved"))
                                {
                                    ticketActionDialog.addSheetItem(sheetItemSolve);
                                }
                                break;
                        }
                    }
                }
                else
                {
                    // Outside workflows anyone not owning the ticket gets to-mine with no extra
                    // permission, and solve needs no node check.
                    if (!isMyTicket)
                    {
                        ticketActionDialog.addSheetItem(toMine);
                    }

                    if (isMyTicket
                            || EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        if (EweiPermission.isHasPermission("ticket_reply_pending"))
                        {
                            ticketActionDialog.addSheetItem(sheetItemPending);
                        }

                        if (EweiPermission.isHasPermission("ticket_reply_solved"))
                        {
                            ticketActionDialog.addSheetItem(sheetItemSolve);
                        }
                    }

                }

                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_merge"))
                {
                    ticketActionDialog.addSheetItem(sheetItemMerge);
                }
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                break;
            // Solved tickets offer add-as-solution and reset with ticket_reply and review with
            // ticket_review, then the shared tail.
            case "solved":
                if (EweiPermission.isHasPermission("ticket_reply"))
                {
                    ticketActionDialog.addSheetItem(asSolution);
                    ticketActionDialog.addSheetItem(reset);
                }
                if (EweiPermission.isHasPermission("ticket_review"))
                {
                    ticketActionDialog.addSheetItem(reviewTicket);
                }
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_merge"))
                {
                    ticketActionDialog.addSheetItem(sheetItemMerge);
                }
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                break;
            // Closed tickets offer only delete, starring and cloning; merge is not offered.
            case "closed":
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }

                break;
            // Pending repeats the open rules, with cancel-pause in place of pause.
            case "pending":
                if (isWorkflow)
                {
                    if (!isMyTicket
                            && EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        ticketActionDialog.addSheetItem(toMine);
                    }

                    if (isMyTicket
                            || EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        if (EweiPermission.isHasPermission("ticket_reply_pending"))
                        {
                            ticketActionDialog.addSheetItem(outPending);
                        }
                        switch (mWorkFlowNodePosition)
                        {
                            case "start":
                                ticketActionDialog.addSheetItem(nextNode);
                                break;
                            case "middle":
                                ticketActionDialog
                                        .addSheetItem(previousNode)
                                        .addSheetItem(nextNode);
                                break;
                            case "end":
                                ticketActionDialog.addSheetItem(previousNode);
                                if (EweiPermission.isHasPermission("ticket_reply_solved"))
                                {
                                    ticketActionDialog.addSheetItem(sheetItemSolve);
                                }
                                break;
                            case "none":
                                if (EweiPermission.isHasPermission("ticket_reply_solved"))
                                {
                                    ticketActionDialog.addSheetItem(sheetItemSolve);
                                }
                                break;
                        }
                    }
                }
                else
                {
                    if (!isMyTicket)
                    {
                        ticketActionDialog.addSheetItem(toMine);
                    }
                    if (isMyTicket
                            || EweiPermission.isHasPermission("ticket_force_handle"))
                    {
                        if (EweiPermission.isHasPermission("ticket_reply_pending"))
                        {
                            ticketActionDialog.addSheetItem(outPending);
                        }

                        if (EweiPermission.isHasPermission("ticket_reply_solved"))
                        {
                            ticketActionDialog.addSheetItem(sheetItemSolve);
                        }
                    }
                }

                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                if (EweiPermission.isHasPermission("ticket_merge"))
                {
                    ticketActionDialog.addSheetItem(sheetItemMerge);
                }
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }

                break;
            // Deleted tickets always offer undo-delete; cancelDeleteTicket then refuses it for
            // tickets whose deleteType is merger.
            case "deleted":
                ticketActionDialog.addSheetItem(outDelete);
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                break;
            // Suspended tickets always offer undo-suspend, which asks for confirmation and then
            // calls removeSuspendedTicket.
            case "suspended":
                ticketActionDialog.addSheetItem(outSuspended);
                if (EweiPermission.isHasPermission("ticket_delete"))
                {
                    ticketActionDialog.addSheetItem(sheetItemDelete);
                }
                if (EweiPermission.isHasPermission("ticket_create"))
                {
                    ticketActionDialog.addSheetItem(sheetItemCopy);
                }
                if (isSubscription)
                {
                    ticketActionDialog.addSheetItem(sheetItemCancelMyCare);
                }
                else
                {
                    ticketActionDialog.addSheetItem(sheetItemADDMyCare);
                }
                break;
        }

        ticketActionDialog.show();
    }

    /**
     * Every status change goes through TicketTurnActivity with a TicketUpdate and a type string.
     * Request code 12 makes onActivityResult reload the ticket and append any returned comment.
     */
    private void startTurnActivity(TicketUpdate mUpdate, String type)
    {
        Intent intent = new Intent(this, TicketTurnActivity.class);
        intent.putExtra("ticket_turn_info", mUpdate);
        intent.putExtra("ticket_turn_type", type);
        startActivityForResult(intent, 12);
    }

    /**
     * Evaluation settings from getEvaluateInfo; null until that callback runs and never null after
     * it.
     */
    private EvaluateConfig erResult;

    /**
     * Picks the solve flow from the evaluation settings. Evaluation off or signSet noSign goes
     * straight to the turn screen; mustSign opens the signature screen under request code 480;
     * dependOnEngineer, any other value and missing settings ask the user first.
     */
    private void showSolveDialog(String type)
    {
        if (erResult != null)
        {
            if (!erResult.open || "noSign".equals(erResult.signSet))
            {
                showSolveReplyDialog(type);
            }
            else if ("mustSign".equals(erResult.signSet))
            {
                Intent intent = new Intent(TicketActivity.this, TicketSuggestActivity.class);
                intent.putExtra("ticket", mTicket);
                startActivityForResult(intent, 480);
            }
            else if ("dependOnEngineer".equals(erResult.signSet))
            {
                showSolveTicketDialog(type);
            }
            else
            {
                showSolveTicketDialog(type);
            }
        }
        else
        {
            //未获取到意见反馈配置时，询问是否签字
            showSolveTicketDialog(type);
        }
    }

    /**
     * @desc 获取意见回复相关的信息
     */
    private void getEvaluateInfo()
    {
        // The callback always leaves erResult set: a null response yields a new EvaluateConfig,
        // whose default fields then decide showSolveDialog's branch. Question options with a null
        // defaultValue get a fixed string, so later code sees a value.
        TicketService.getInstance().getEvaluateConfig(new EweiCallBack.RequestListener<EvaluateConfig>()
        {
            @Override
            public void requestInfo(EvaluateConfig evaluateConfig, boolean load, boolean havePermission)
            {
                hideLoadingDialog();
                erResult = new EvaluateConfig();
                if (evaluateConfig != null)
                {
                    erResult = evaluateConfig;
                    for (EvaluateOptions e : erResult.getQuestionOptions())
                    {
                        if (e.defaultValue == null)
                        {
                            e.defaultValue = "flase";
                        }
                    }
                }
            }
        });
    }

    /**
     * @desc 属性无未保存修改时，直接进入工单流转页
     */
    private void showSolveReplyDialog(final String type)
    {
        // The turn screen opens only when the properties page's checkIsUpdate returns true;
        // otherwise nothing happens here.
        if (mPropertiesFragment.checkIsUpdate())
            startTurnActivity(TicketTurnUtils.setData(mTicket), type);
    }

    /**
     * One dialog shared by the solve and delete prompts. Each prompt sets title, button texts and
     * both listeners before show, since the previous caller's handlers would otherwise remain
     * attached.
     */
    private ComAlertDialog comAlertDialog;

    /**
     * @desc 询问工单是否进行签字确认
     */
    private void showSolveTicketDialog(final String type)
    {
        // Stops on a licence restriction or when checkIsUpdate returns false. Then asks about
        // signing: confirm opens the signature screen under 480, cancel goes straight to the turn
        // screen with the given type.
        if (EweiProviderLicenseCheck.checkLicenceRight(this))
        {
            return;
        }

        if (!mPropertiesFragment.checkIsUpdate())
        {
            return;
        }

        if (comAlertDialog == null)
        {
            comAlertDialog = new ComAlertDialog(this);
        }

        comAlertDialog
                .setTitleName("是否进行签字确认")
                .setConfirmText("签字确认")
                .setCancelText("不进行签字");
        comAlertDialog.setConfirmClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(TicketActivity.this, TicketSuggestActivity.class);
                intent.putExtra("ticket", mTicket);
                startActivityForResult(intent, 480);
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        comAlertDialog.setCancelClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                startTurnActivity(TicketTurnUtils.setData(mTicket), type);
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        comAlertDialog.show();
    }

    /**
     * @desc 删除工单时，弹出的对话框提醒；都在这个dialog里面做；方便处理
     */
    private void showDeleteTicketDialog(String deleteType)
    {
        if (comAlertDialog == null)
        {
            comAlertDialog = new ComAlertDialog(this);
        }

        // The cancel button only closes the dialog.
        comAlertDialog.setCancelText("取消");
        comAlertDialog.setCancelClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Each case sets title, confirm text and confirm action; the action runs before the dialog
        // is dismissed.
        switch (deleteType)
        {
            case "delete":
                comAlertDialog.setTitleName("删除工单").setConfirmText("删除");
                comAlertDialog.setConfirmClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        deleteTicket();
                        comAlertDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            case "out_delete":
                comAlertDialog.setTitleName("撤销删除工单").setConfirmText("确认");
                comAlertDialog.setConfirmClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        cancelDeleteTicket();
                        comAlertDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            case "out_suspended":
                comAlertDialog.setTitleName("移除隔离区").setConfirmText("确定");
                comAlertDialog.setConfirmClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        removeSuspendedTicket();
                        comAlertDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
        }
        comAlertDialog.show();
    }

    /**
     * @desc 删除工单请求
     */
    private void deleteTicket()
    {
        // On success both this screen and the properties page reload, so the deleted tip and the
        // deleted action list appear; a failure only shows a toast.
        showLoadingDialog(null);
        TicketService.getInstance().deleteTicket(mTicketId, new EweiCallBack.RequestListener()
        {
            @Override
            public void requestInfo(Object resultData, boolean load, boolean havePermission)
            {
                hideLoadingDialog();
                if (load)
                {
                    requestTicketDetail();
                    mPropertiesFragment.requestTicketDetail();
                }
                else
                {
                    showToast("删除工单失败");
                }
            }
        });
    }

    /**
     * @desc 移出隔离区
     */
    private void removeSuspendedTicket()
    {
        // On success the reload redraws the bottom bar for the new status; a failure only shows a
        // toast.
        showLoadingDialog(null);
        TicketService.getInstance().removeSuspendedTicket(mTicketId, new EweiCallBack.RequestListener()
        {
            @Override
            public void requestInfo(Object resultData, boolean load, boolean havePermission)
            {
                hideLoadingDialog();
                if (load)
                {
                    requestTicketDetail();
                }
                else
                {
                    showToast("移除隔离区失败");
                }
            }
        });
    }

    /**
     * @desc 撤销删除工单
     */
    private void cancelDeleteTicket()
    {
        // Tickets deleted by a merge, with deleteType merger, cannot be restored, so no request is
        // sent for them.
        if (!TextUtils.isEmpty(mTicket.deleteType) && "merger".equals(mTicket.deleteType))
        {
            showToast("合并后删除的工单不可恢复");
        }
        else
        {
            showLoadingDialog(null);
            TicketService.getInstance().cancelDeleteTicket(mTicketId, new EweiCallBack.RequestListener()
            {
                @Override
                public void requestInfo(Object resultData, boolean load, boolean havePermission)
                {
                    hideLoadingDialog();
                    if (load)
                    {
                        requestTicketDetail();
                    }
                    else
                    {
                        showToast("撤销删除工单失败");
                    }
                }
            });
        }
    }

    /**
     * @desc 页面内各控件的点击处理
     */
    @Override
    public void onClick(View v)
    {
        // Every exit path, including the early returns in the handler case, calls onClickEventExit
        // to close the NBS event opened here.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.ll_cmn_bm_back:
                // The keyboard is hidden before finishing; finish also returns mTicket to the
                // caller.
                hideSoftKeyboard(mEetChatReply);
                finish();
                break;
            case R.id.ll_common_more:
                showActionList();
                break;
            case R.id.riv_ticket_detail_customer:
            case R.id.ll_ticket_detail_customer:
                showClientDialog();
                break;
            case R.id.ll_ticket_detail_handler:
                //更换处理人
                if (!EweiPermission.isHasPermission("ticket_update"))
                {
                    showToast("无编辑工单属性权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (mTicket == null
                        || mTicket.getStatus() == null || "deleted".equals(mTicket.getStatus()) || "closed"
                        .equals(mTicket.getStatus()) || "solved".equals(mTicket.status))
                {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (isWorkflow && !EweiPermission.isHasPermission("ticket_force_handle"))
                {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent handIntent = new Intent(this, TicketHandlerActivity.class);
                handIntent.putExtra("ticket_info", mTicket);
                handIntent.putExtra("confirm", 1);
                startActivityForResult(handIntent, 13);
                break;
            case R.id.tv_ticket_detail_group:
                if (mTicket.requester.userGroup != null && mTicket.requester.userGroup.id != null)
                {
                    requestClientGroupDetail(mTicket.requester.userGroup.id);
                }
                break;
            case R.id.iv_ticket_detail_call:
                // mobilePhone is preferred and contactMobilePhone used when it is empty; with
                // neither, no dialog opens.
                String phone = mTicket.requester.mobilePhone;
                if (TextUtils.isEmpty(phone))
                {
                    phone = mTicket.requester.contactMobilePhone;
                }
                if (!TextUtils.isEmpty(phone))
                {
                    CallDialog callDialog = new CallDialog(this);
                    callDialog.setPhone(phone);
                    callDialog.show();
                }
                break;
            case R.id.iv_chat_icon_1:
                // The first icon toggles voice by the speak button's visibility; the second
                // toggles emoji by nowStatus.
                switchNowStatus(mBtnChatSpeak.getVisibility() == View.VISIBLE ?
                        EmojiconData.KeyboardStatus.Default : EmojiconData.KeyboardStatus.Voice);
                break;
            case R.id.iv_chat_icon_2:
                switchNowStatus(nowStatus == EmojiconData.KeyboardStatus.Emoji ?
                        EmojiconData.KeyboardStatus.Default : EmojiconData.KeyboardStatus.Emoji);
                break;
            case R.id.iv_chat_icon_add_more:
                switchNowStatus(EmojiconData.KeyboardStatus.More);
                break;
            case R.id.btn_chat_send:
                //获取输入框内容
                addTextReply();
                mEetChatReply.setText("");
                break;
            case R.id.iv_chat_lock:
                // Restyles the bar for private replies, then flips mIsLock; the branch is chosen
                // on the old state, so unlocked turns into the locked look.
                if (mIsLock)
                {
                    mIvChatLock.setImageResource(R.mipmap.suo);
                    mEetChatReply.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
                    mLLChatMoreAdd.setBackgroundResource(R.color.text_btn);
                    mLLBottom.setBackgroundResource(R.color.bottom_reply);
                    mBtnChatSpeak.setBackgroundResource(R.color.text_btn);
                }
                else
                {
                    mIvChatLock.setImageResource(R.mipmap.suo_dianji);
                    mEetChatReply.setBackgroundResource(R.drawable.shape_chat_reply_lock_bk);
                    mLLChatMoreAdd.setBackgroundResource(R.color.bottom_reply_private_bg);
                    mLLBottom.setBackgroundResource(R.color.bottom_reply_private_bg);
                    mBtnChatSpeak.setBackgroundResource(R.color.privacy_reply);
                }
                mIsLock = !mIsLock;
                break;
            case R.id.tv_picture:
                getCameraUtils().chooseLocalImage();
                break;
            case R.id.tv_video:
                showCameraChoose();
                break;
            case R.id.tv_scan:
                chooseScanCode();
                break;
            case R.id.tv_location:
                chooseMapLocation();
                break;
            case R.id.tv_fast_reply:
                chooseQuickReply();
                break;
            case R.id.tv_help_doc:
                chooseArticleReply();
                break;
            case R.id.tv_camera:
                getCameraUtils().chooseCamera();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // After the base handling, a granted camera or video request runs the action that waited
        // for it.
        super.onPermissionsGranted(requestCode, perms);

        switch (requestCode)
        {
            //相机权限
            case 1302:
                getCameraUtils().chooseCamera();
                break;
            //录视频权限
            case 13021:
                getCameraUtils().chooseVideo();
                break;
        }
    }

    /**
     * The video sheet is built once: choose-video picks from local files and record-video starts
     * the camera in video mode.
     */
    private void showCameraChoose()
    {
        if (cameraUtils == null)
        {
            cameraUtils = new CameraUtils(this);
        }
        if (mediaSheetDialog == null)
        {
            mediaSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .addSheetItem("选择视频", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
                    {
                        @Override
                        public void onClick(int which)
                        {
                            getCameraUtils().chooseLocalVideo();
                        }
                    })
                    .addSheetItem("录制视频", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
                    {
                        @Override
                        public void onClick(int which)
                        {
                            getCameraUtils().chooseVideo();
                        }
                    });
        }

        mediaSheetDialog.show();

    }

    /**
     * One CameraUtils is kept, so the camera file chosen by chooseCamera is still known when
     * result 410 arrives.
     */
    public CameraUtils getCameraUtils()
    {
        if (cameraUtils == null)
        {
            cameraUtils = new CameraUtils(this);
        }
        return cameraUtils;
    }

    /**
     * @desc 扫一扫，可回复资产信息或扫描内容
     */
    private void chooseScanCode()
    {
        //需要权限申请的在这里添加，建议统一配置后方便修改，尤其是多权限时
        if (!PermissionUtils.checkCameraPermission(this))
        {
            // Without camera permission the scan does not start; the scanner returns its text
            // under request code 440.
            return;
        }
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 440);
    }

    /**
     * @desc 定位回复
     */
    private void chooseMapLocation()
    {
        // The location screen returns a PoiInfo and a map image path under request code 450.
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, 450);
    }

    /**
     * @desc 快捷回复
     */
    private void chooseQuickReply()
    {
        // The quick reply screen returns the chosen text under request code 460.
        Intent intent = new Intent(this, QuickReplyActivity.class);
        startActivityForResult(intent, 460);
    }

    /**
     * @desc 文章回复
     */
    private void chooseArticleReply()
    {
        // The article list returns a questionId under request code 470.
        Intent intent = new Intent(this, ArticleListActivity.class);
        startActivityForResult(intent, 470);
    }

    @Override
    protected void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void finish()
    {
        // Every finish, including the early one in onCreate, returns RESULT_OK with mTicket so the
        // caller can update its copy; a merge sets the status to deleted before this.
        Intent mIntent = new Intent();
        mIntent.putExtra("ticket_info", mTicket);
        setResult(RESULT_OK, mIntent);
        hideSoftKeyboard();
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters from EventBus, clears the published ticket id and releases the emoji helper
        // once.
        EventBus.getDefault().unregister(this);
        EweiDeskInfo.setThisTicketId("");
        if (emojiUtils != null)
        {
            emojiUtils.onDestroy();
            emojiUtils = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 2:     //更改客户
                String id = data.getStringExtra("clientId");
                String name = data.getStringExtra("clientName");
                // Picking the same requester ends here; String.valueOf turns an id of 57 into "57"
                // for the comparison with the returned string.
                if (String.valueOf(mTicket.requester.id).equals(id))
                {
                    return;
                }
                // The local requester is replaced before the server call, and a successful update
                // triggers a silent reload without the loading dialog.
                mTicket.requester = new User(id, name);
                TicketService.getInstance().updateRequester(String.valueOf(mTicket.id), id
                        , new EweiCallBack.RequestListener()
                        {
                            @Override
                            public void requestInfo(Object result, boolean success, boolean havePermission)
                            {
                                if (success)
                                {
                                    showToast("更改客户成功");
                                    requestTicketDetail(false);
                                }
                                else
                                {
                                    showToast("更改客户失败");
                                }
                            }
                        });
                break;
            case 4100:
                requestTicketDetail();
                mPropertiesFragment.getData();
                break;
            case 4120:
                // The merged ticket is marked deleted before finish, so the caller receives it
                // with that status.
                mTicket.status = "deleted";
                finish();
                break;
            case 12:
            case 13://回复列表需要更新
                requestTicketDetail();
                // A comment returned by the turn or handler screen is appended to the reply list
                // with sendmsg 3; without one only the reload happens.
                TicketComment log = (TicketComment) data.getSerializableExtra("ticket_comment_info");
                if (log != null)
                {
                    //回复来自于工单流程转交
                    log.sendmsg = 3;
                    mReplyFragment.fillTicketLog(log);
                }
                break;
            case 440:       //二维码扫描
                String resultUrl = data.getStringExtra("scanInfo");
                // An empty scan result is dropped; anything else goes to checkScanReply to choose
                // between asset and plain replies.
                if (!TextUtils.isEmpty(resultUrl))
                {
                    checkScanReply(resultUrl);
                }
                break;
            case 450:   //定位回复
                PoiInfo location = null;
                // Both a map image path and a PoiInfo are needed for a location reply; if either
                // is missing a toast shows.
                if (data.getExtras() != null)
                {
                    location = data.getExtras().getParcelable("poiinfo");
                }
                String imgUrl = data.getStringExtra("path");
                if (!TextUtils.isEmpty(imgUrl) && location != null)
                {
                    addLocationReply(imgUrl, location);
                }
                else
                {
                    showToast("无法获取定位信息!");
                }
                break;
            case 460:   //快捷回复
                String replyText = data.getStringExtra("reply");
                // The quick reply fills the field and switches to Default, which focuses it, shows
                // Send and puts the cursor at the end.
                if (!TextUtils.isEmpty(replyText))
                {
                    mEetChatReply.setText(replyText);
                    switchNowStatus(EmojiconData.KeyboardStatus.Default);
                }
                break;
            case 470:   //知识库
                // 0 is the default when no id came back, so only positive ids are sent as article
                // replies.
                int questionId = data.getIntExtra("questionId", 0);
                if (questionId > 0)
                {
                    addArticleReply(questionId);
                }
                break;
            case 480:       //意见反馈
                Evaluate mEvaluateResult = (Evaluate) data.getSerializableExtra("resultValue");
                if (mEvaluateResult != null)
                {
                    // A fresh evaluator carries the ticket user's id when one is known, otherwise
                    // an empty User is sent.
                    mEvaluateResult.evaluator = new User();
                    if (mTicket != null)
                    {
                        if (mTicket.user != null && mTicket.user.id != null)
                        {
                            mEvaluateResult.evaluator.id = mTicket.user.id;
                        }
                    }
                    addSignatureReply(mEvaluateResult);
                }
                break;
            case 4110: //审核工单
                requestTicketDetail();
                break;
            //拍照
            case 410:
                // A screen made again while the camera was open has lost the photo's path.
                if (getCameraUtils().getmCameraFile() == null)
                {
                    break;
                }
                addImageReply(getCameraUtils().getmCameraFile(), true, true);
                getCameraUtils().scannerScanFile();
                break;
            case 420:          //图片
                // Images are sent one by one on a timer: i starts at 1 and is raised before use,
                // so the first goes out after 600 ms, the second after 900 ms, the third after
                // 1200 ms. isOriginalImg applies to all, and formPhoto is false.
                ArrayList<Media> mMedias = data.getParcelableArrayListExtra("select_result");
                final boolean isOriginalImg = data.getBooleanExtra("original_check_result", false);

                if (mMedias != null && mMedias.size() > 0)
                {
                    int i = 1;
                    for (final Media media : mMedias)
                    {
                        i++;
                        final int finalI = i;
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addImageReply(media.path, isOriginalImg, false);

                            }
                        }, finalI * 300);
                    }
                }
                break;
            //录像
            case 430:
                String mVideoPath = data.getStringExtra("code_video");
                // Besides an empty path, the literal text "null" is also rejected.
                if (!TextUtils.isEmpty(mVideoPath) && !"null".equals(mVideoPath))
                {
                    addVideoReply(mVideoPath);
                }
                else
                {
                    showToast("无法获取视频文件！");
                }
                break;
            //相册视频
            case 431:
                ArrayList<Media> videoMedias = data.getParcelableArrayListExtra("select_result");

                if (videoMedias != null && videoMedias.size() > 0)
                {
                    // Only the first selected video is sent.
                    addVideoReply(videoMedias.get(0).path);
                }
                break;
        }
    }

    @Override
    public void updateMicStatus(int micWorkState)
    {
        // Level values map to six signal images: 0–1 voice1, 2–3 voice2, 4 voice3, 5 voice4, 6–7
        // voice5, 8 and above voice6. -1 ends the recording.
        switch (micWorkState)
        {
            case -1:
            {
                //录音结束
                mRLVoice.setVisibility(View.INVISIBLE);
                // Clearing isVoiceInit keeps the later finger release from stopping the recording
                // again. Length uses whole seconds: 2500 ms gives 2 and is sent after 500 ms with
                // a record_time_too_long toast; 1999 ms gives 1 and is dropped with a
                // record_time_too_short toast.
                isVoiceInit = false;
                try
                {
                    final long mRecordTime = mAudioRecord.stopRecording();
                    if (mRecordTime / 1000 > 1)
                    {
                        showToast(R.string.record_time_too_long);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addAudioReply(mAudioRecord.getmRecAudioFile().toString(), mRecordTime);
                            }
                        }, 500);
                    }
                    else
                    {
                        mRLVoice.setVisibility(View.GONE);
                        showToast(R.string.record_time_too_short);
                    }
                }
                catch (Exception e)
                {
                    LogUtils.i(TAG, e.toString());
                }
                break;
            }
            case 0:
            case 1:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice1);
                break;
            case 2:
            case 3:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice2);
                break;
            case 4:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice3);
                break;
            case 5:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice4);
                break;
            case 6:
            case 7:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice5);
                break;
            case 8:
            case 9:
            case 10:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice6);
                break;
            default:
                mIvVoiceSignal.setImageResource(R.mipmap.chat_icon_voice6);
                break;
        }
    }

    /**
     * Text is trimmed and converted by emoji2SystemCode before the empty check; open follows the
     * lock and type is 1.
     */
    private void addTextReply()
    {
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 1;
        log.content = emojiUtils.emoji2SystemCode(mEetChatReply.getText().toString().trim());
        if (TextUtils.isEmpty(log.content))
        {
            showToast("回复消息不能为空");
            return;
        }
        mReplyFragment.fillTicketLog(log);
    }

    /**
     * @param imgUrl          图片完整路径
     * @param isOriginalImg   是否原图
     * @param isLocalFormat   是否来自拍照
     * @desc 存储附件的image对象，padding至子页回复列表，未上传服务器
     */
    private void addImageReply(String imgUrl, boolean isOriginalImg, boolean isLocalFormat)
    {
        // Builds a comment with one local attachment whose name, MIME type and size are read from
        // the file and whose width and height are the first two entries of getImageWidthAndHeight.
        // Nothing is uploaded here; fillTicketLog takes it from there.
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 2; //附件回复
        Attachment a = new Attachment();
        a.fileName = FileUtil.getFileName(imgUrl);
        a.contentType = FileUtil.getMimeType(imgUrl, this);
        a.size = FileUtil.getFileOrFilesSize(imgUrl);
        int[] sizes = FileUtil.getImageWidthAndHeight(imgUrl);
        a.width = sizes[0];
        a.height = sizes[1];
        a.localUrl = imgUrl;
        a.isOriginalImg = isOriginalImg;
        a.formPhoto = isLocalFormat;

        log.attachments.add(a);
        mReplyFragment.fillTicketLog(log);
    }

    /**
     * @param recordPath  录音路径，直接获取路径信息。
     * @param recordTime  录音时长（毫秒）
     * @desc 语音回复, 通过路径存储附件的audio对象，padding至子页回复列表，未上传服务器
     */
    private void addAudioReply(String recordPath, long recordTime)
    {
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 2; //附件回复
        Attachment a = new Attachment();
        a.fileName = FileUtil.getFileName(recordPath);
        a.contentType = FileUtil.getMimeType(recordPath, this);
        a.size = FileUtil.getFileOrFilesSize(recordPath);
        // The cast binds before the division, so 2500 ms becomes 2 seconds.
        a.audioTime = (int) recordTime / 1000;
        a.width = 0;
        a.height = 0;
        a.localUrl = recordPath;

        log.attachments.add(a);
        mReplyFragment.fillTicketLog(log);
    }

    /**
     * @param recordPath 视频文件路径
     * @desc 视频回复, 通过传入路径存储生成视频回复
     */
    private void addVideoReply(String recordPath)
    {
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 2; //附件回复
        Attachment a = new Attachment();
        a.fileName = FileUtil.getFileName(recordPath);
        a.contentType = FileUtil.getMimeType(recordPath, this);
        a.size = FileUtil.getFileOrFilesSize(recordPath);
        // Video attachments carry no pixel size here; width and height are 0.
        a.width = 0;
        a.height = 0;
        a.localUrl = recordPath;
        log.attachments.add(a);
        mReplyFragment.fillTicketLog(log);
    }

    private void checkScanReply(final String scanContent)
    {
        // The asset path needs a URL that AssetUtils recognises, provider asset permission, and a
        // provider id in the URL equal to the current one; any other scan becomes a plain scan
        // reply.
        if (Utils.isURL(scanContent) && AssetUtils.isAssetUrl(scanContent)
                && EweiAssetInfo.isIsHasPermissionsForProvider())
        {
            String currentProvider = EweiDeskInfo.getProviderID();
            String urlProvider = AssetUtils.getAssetProviderId(scanContent);
            if (Utils.equals(urlProvider, currentProvider))
            {
                showLoadingDialog("");
                AssetService.getInstance().findNameAndNoByUuid(AssetUtils.getAssetUuid(scanContent)
                        , new EweiCallBack.RequestListener<AssetDetail>()
                        {
                            @Override
                            public void requestInfo(AssetDetail resultData, boolean load, boolean havePermission)
                            {
                                hideLoadingDialog();
                                // A failed request asks to retry; a loaded answer without an asset
                                // number is treated as no access or no asset.
                                if (load)
                                {
                                    if (resultData != null && !TextUtils.isEmpty(resultData.no))
                                    {
                                        showAssetDialog(resultData, scanContent);
                                    }
                                    else
                                    {
                                        showToast("无权限访问或资产不存在！");
                                    }
                                }
                                else
                                {
                                    showToast("获取资产信息失败，请重试！");
                                }
                            }
                        }
                );
            }
            else
            {
                addScanReply(scanContent);
            }
        }
        else
        {
            addScanReply(scanContent);
        }
    }

    private void showAssetDialog(final AssetDetail resultData, final String resultUrl)
    {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = this.getLayoutInflater().inflate(R.layout.dialog_ticket_asset, null);
        dialog.setView(contentView);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);//必须写在show()方法之后
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is the display width less 120 px, so 1080 px gives 960 px.
        lp.width = (Utils.getDisplayWidth(this) - 120);    //自适应屏幕
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true); //点击屏幕其它地方以及返回键是否可以退出：true是能退出，false反之

        TextView assetTitle = (TextView) contentView.findViewById(R.id.tv_ticket_asset_title);
        TextView assetSubTitle = (TextView) contentView.findViewById(R.id.tv_ticket_asset_subtitle);

        assetTitle.setText(resultData.name);
        assetSubTitle.setText("编码 " + resultData.no);

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_dialog_asset_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_dialog_asset_ok);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.cancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // OK builds a TicketExtra of name, "编码 " plus the number, and the scanned URL, and
                // sends it as an asset reply.
                TicketExtra extra = new TicketExtra(resultData.name, "编码 " + resultData.no, resultUrl);
                addAssetReply(extra);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * @param extra 资产名称、编码与链接
     * @desc 资产相关信息
     */
    private void addAssetReply(final TicketExtra extra)
    {
        // Type 8 with the TicketExtra serialised to JSON in extra; skipped when the reply page
        // does not exist.
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 8;
        log.extra = GsonUtils.toJson(extra);
        if (mReplyFragment != null)
        {
            mReplyFragment.fillTicketLog(log);
        }
    }

    /**
     * Built once with its button texts; the title and confirm action are replaced on each call so
     * the latest scan is sent.
     */
    private ComAlertDialog scanAlertDialog;

    private void addScanReply(final String content)
    {
        if (scanAlertDialog == null)
        {
            scanAlertDialog = new ComAlertDialog(this);
            scanAlertDialog.setConfirmText("发送").setCancelText("取消");
        }
        scanAlertDialog.setTitleName(content);
        scanAlertDialog.setConfirmClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scanAlertDialog.dismiss();
                // The raw scanned text is sent as a type 6 comment after the user confirms.
                TicketComment log = new TicketComment();
                log.open = !mIsLock;
                log.type = 6;
                log.content = content;
                if (mReplyFragment != null)
                {
                    mReplyFragment.fillTicketLog(log);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        scanAlertDialog.show();
    }

    /**
     * @param imgUrl   地图截图的路径
     * @param location 定位信息
     * @desc 定位回复，只保留图文信息。不支持类字段的数据存储
     */
    private void addLocationReply(String imgUrl, PoiInfo location)
    {
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 5;
        //内容格式为 纬度,经度,地址
        log.content = String.format("%f,%f,%s", location.location.latitude,
                location.location.longitude, location.address);

        Attachment a = new Attachment();
        a.fileName = FileUtil.getFileName(imgUrl);
        a.contentType = FileUtil.getMimeType(imgUrl, this);
        a.size = FileUtil.getFileOrFilesSize(imgUrl);
        int[] sizes = FileUtil.getImageWidthAndHeight(imgUrl);
        a.width = sizes[0];
        a.height = sizes[1];
        a.localUrl = imgUrl;

        log.attachments.add(a);
        mReplyFragment.fillTicketLog(log);
    }

    /**
     * @param questionId 知识库文章的ID
     * @desc 文章回复
     */
    private void addArticleReply(int questionId)
    {
        // Type 3 with only the questionId; no text or attachment.
        TicketComment log = new TicketComment();
        log.open = !mIsLock;
        log.type = 3;
        log.questionId = questionId;
        mReplyFragment.fillTicketLog(log);
    }

    /**
     * @param mEvaluateResult 签字确认结果
     * @desc 签字确认，提交意见反馈后刷新工单详情
     */
    private void addSignatureReply(Evaluate mEvaluateResult)
    {
        // Integer.valueOf requires mTicketId to be a decimal id. The ticket reloads after either
        // outcome, then a toast reports it.
        showLoadingDialog("意见反馈中...");
        TicketService.getInstance().sentEvaluate(Integer.valueOf(mTicketId), mEvaluateResult
                , getmPoiInfo(), new EweiCallBack.RequestListener()
                {
                    @Override
                    public void requestInfo(Object resultData, boolean load, boolean havePermission)
                    {
                        hideLoadingDialog();
                        requestTicketDetail();
                        if (load)
                        {
                            showToast("意见反馈成功!");
                        }
                        else
                        {
                            showToast("意见反馈失败!");
                        }
                    }
                });
    }

    /**
     * Hold-to-talk: press schedules recording, release stops it and sends it when long enough.
     */
    private class VoiceTouchListen implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    //Button已被按下
                    if (!PermissionUtils.checkAudioPermission(TicketActivity.this))
                    {
                        return false;
                    }
                    if (!Utils.checkSDCard())
                    {
                        showToast(R.string.record_need_sdcard);
                        return false;
                    }
                    showLoadingDialog("语音初始化...");
                    // Recording starts only after 500 ms: a release sooner removes voiceRunnable,
                    // isVoiceInit stays false and nothing is recorded.
                    voiceHandler.postDelayed(voiceRunnable, 500);
                    v.setPressed(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //松开手指
                    hideLoadingDialog();
                    voiceHandler.removeCallbacks(voiceRunnable);
                    if (!PermissionUtils.checkAudioPermission(TicketActivity.this))
                    {
                        return false;
                    }
                    v.setPressed(false);
                    mRLVoice.setVisibility(View.INVISIBLE);
                    // Nothing more to do when the press ended before recording began or
                    // updateMicStatus already stopped it.
                    if (!isVoiceInit)
                    {
                        return false;
                    }
                    isVoiceInit = false;
                    try
                    {
                        final long mRecordTime = mAudioRecord.stopRecording();
                        // Same whole-second rule as updateMicStatus: 2500 ms is sent after 500 ms,
                        // 1999 ms is dropped as too short.
                        if (mRecordTime / 1000 > 1)
                        {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    addAudioReply(mAudioRecord.getmRecAudioFile().toString(), mRecordTime);
                                }
                            }, 500);
                        }
                        else
                        {
                            mRLVoice.setVisibility(View.GONE);
                            showToast("录音时间太短！");
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtils.i(TAG, e.toString());
                    }
                    return true;
            }
            return false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Only non-blank text counts: three spaces keep add-more visible and Send hidden. The
        // emoji adapter is told whether the field has content.
        if (!TextUtils.isEmpty(s.toString().trim()))
        {
            mIvChatIconAddMore.setVisibility(View.GONE);
            mBtnChatSend.setVisibility(View.VISIBLE);
            mEpaEmojiAdapter.setContent(true);
        }
        else
        {
            mBtnChatSend.setVisibility(View.GONE);
            mIvChatIconAddMore.setVisibility(View.VISIBLE);
            mEpaEmojiAdapter.setContent(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * True from the moment voiceRunnable starts recording until release or updateMicStatus(-1)
     * stops it.
     */
    private boolean isVoiceInit = false;
    /**
     * Kept as a field so a release can cancel a pending start with removeCallbacks.
     */
    private Handler voiceHandler = new Handler();

    /**
     * Runs 500 ms after the press: closes the loading dialog, marks recording as started and shows
     * the overlay; if startRecording throws, the overlay is hidden and stopRecording called.
     */
    private Runnable voiceRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideLoadingDialog();
            isVoiceInit = true;
            try
            {
                mRLVoice.setVisibility(View.VISIBLE);
                mTvVoiceTip.setText(getString(R.string.record_finger_leave));
                mAudioRecord.startRecording();
            }
            catch (Exception e)
            {
                mRLVoice.setVisibility(View.GONE);
                mAudioRecord.stopRecording();
            }
        }
    };

    @Override
    protected void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The ticket id is published again on each resume, matching the clear in onDestroy.
        EweiDeskInfo.setThisTicketId(mTicketId);
    }

    /**
     * true shows the network_warning banner; false hides it and posts an EventBusNotify of type
     * 1005 to other screens. Nothing happens before the banner views have been found.
     */
    private void showNetworkBreaksWarning(boolean isConnect)
    {
        if (homepageWarning != null && mTvWarning != null)
        {
            if (isConnect)
            {
                mTvWarning.setText(R.string.network_warning);
                homepageWarning.setVisibility(View.VISIBLE);
            }
            else
            {
                homepageWarning.setVisibility(View.GONE);
                //通知其余页面网络状态变化
                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 1005;
                EventBus.getDefault().post(eventBusNotify);
            }
        }
    }

    /**
     * Shows the banner when the 10 second delay from onEvent ends without being cancelled.
     */
    private Runnable warningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showNetworkBreaksWarning(true);
        }
    };
    private Handler warningHandler = new Handler();

    /**
     * Runs on the main thread. Type 1003 with true schedules the banner after 10 s, while false
     * hides it at once and cancels the pending show, so a true then false within 10 s shows
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBusNotify)
    {
        switch (eventBusNotify.type)
        {
            case 1003:     //网络状态变化
                boolean isConnect = (boolean) eventBusNotify.obj;
                if (isConnect)
                {
                    warningHandler.postDelayed(warningRunnable, 10000);
                }
                else
                {
                    showNetworkBreaksWarning(false);
                    warningHandler.removeCallbacks(warningRunnable);
                }
                break;
            case 1006:
                // Type 1006 casts obj to boolean, so it must carry a non-null Boolean; true
                // reloads silently.
                if ((boolean) eventBusNotify.obj)
                {
                    requestTicketDetail(false);
                }
                break;
            case 2001:
                // Type 2001 treats a null obj as false, and that value decides whether the reload
                // shows the loading dialog.
                boolean hasPermission = eventBusNotify.obj != null && (boolean) eventBusNotify.obj;
                requestTicketDetail(hasPermission);
                break;
            case 20011:
                List<Integer> mUpdateIds = null;
                if (eventBusNotify.obj != null)
                {
                    mUpdateIds = (List<Integer>) eventBusNotify.obj;
                }
                // Reloads only when the id list holds this ticket: ids [12, 57] with ticket "57"
                // reload silently. parseInt needs mTicketId to be a decimal id.
                if (mUpdateIds != null && !mUpdateIds.isEmpty() && mUpdateIds.contains(Integer.parseInt(mTicketId)))
                {
                    requestTicketDetail(false);
                }
                break;
        }
    }

    private void getTicketWorkFlowNodePosition()
    {
        TicketService.getInstance().getTicketWorkFlowNodePosition(Integer.valueOf(mTicketId),
                new EweiCallBack.RequestListener<String>()
                {
                    @Override
                    public void requestInfo(String s, boolean load, boolean havePermission)
                    {
                        // Only a non-empty answer replaces the position; otherwise the previous
                        // value stays.
                        if (!TextUtils.isEmpty(s))
                            mWorkFlowNodePosition = s;
                    }
                });
    }

    private void requestTicketDetail()
    {
        // The plain overload shows the loading dialog.
        requestTicketDetail(true);
    }

    private void requestTicketSubscriptions()
    {
        // Compares each entry's ticketId as a string ("" + 57 gives "57"); a match sets
        // isSubscription true, while no match or a failure leaves it unchanged.
        TicketService.getInstance().requestTicketSubscriptions(mTicketId,
                new EweiCallBack.RequestListener<List<TicketSubscription>>()
                {
                    @Override
                    public void requestInfo(List<TicketSubscription> subscriptions, boolean success, boolean havePermission)
                    {
                        if (subscriptions != null && !subscriptions.isEmpty())
                        {
                            for (TicketSubscription subscription : subscriptions)
                            {
                                if (Utils.equals(mTicketId, "" + subscription.ticketId))
                                {
                                    isSubscription = true;
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * @desc 点击“关注”或取消关注时，的反应以及通知
     */
    private void ticketSubscription(final boolean isSub)
    {
        TicketService.getInstance().ticketSubscription(mTicketId, isSub, new EweiCallBack.RequestListener()
        {
            @Override
            public void requestInfo(Object resultData, boolean resultSuccess, boolean havePermission)
            {
                if (resultSuccess)
                {
                    // The flag changes only on success, so the next action list shows the matching
                    // star item.
                    isSubscription = isSub;
                    showToast(isSubscription ? "已添加星标关注" : "已取消星标关注");
                }
                else
                {
                    showToast("操作失败，请重试");
                }
            }
        });
    }

    /**
     * Built once with no cancel button and not cancelable; confirm finishes the screen. show is
     * skipped while it is already up, since several reloads can fail on permission.
     */
    private ComAlertDialog noRightDialog;

    private void showNoRight()
    {
        if (noRightDialog == null)
        {
            noRightDialog = new ComAlertDialog(this)
                    .setConfirmClick(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            finish();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    })
                    .setTitleName("您没有权限查看此工单!")
                    .hideCancelText();
            noRightDialog.setCancelable(false);
        }

        if (!noRightDialog.isShowing())
        {
            noRightDialog.show();
        }
    }

    private void requestTicketDetail(final boolean isShowLoading)
    {
        if (TextUtils.isEmpty(mTicketId))
        {
            return;
        }

        // Silent reloads come from events and the requester change; the others show the loading
        // dialog, which the callback always hides.
        if (isShowLoading)
        {
            showLoadingDialog(null);
        }

        TicketService.getInstance().getTicketDetailAccessable(mTicketId, "",
                new EweiCallBack.RequestListener<Ticket>()
                {
                    @Override
                    public void requestInfo(Ticket result, boolean success, boolean havePermission)
                    {
                        hideLoadingDialog();
                        // Without permission only the no-right dialog appears; mTicket and the
                        // view stay as they were.
                        if (!havePermission)
                        {
                            showNoRight();
                            return;
                        }

                        if (success && result != null)
                        {
                            // On success the flag and mTicket are set first, then the properties
                            // page, the workflow position, the control flags and the header
                            // refresh in that order.
                            isGetTicketInfo = true;
                            mTicket = result;

                            //刷新属性框布局
                            if (mPropertiesFragment != null)
                            {
                                mPropertiesFragment.requestTicketDetail();
                            }
                            // The node position arrives asynchronously, so an action list opened
                            // before it returns still uses the previous value.
                            if (mTicket.activitiWorkflowTemplateId != null)
                            {
                                getTicketWorkFlowNodePosition();
                            }

                            //更新流程单及处理权限相关状态
                            updateControlInfo(mTicket);

                            refreshControl();
                        }
                        else
                        {
                            // A failure before any successful load hides both the reply bar and
                            // its tip and lets the reply page refresh; later failures keep the
                            // last view and only show a toast.
                            if (!isGetTicketInfo)
                            {
                                //设置不可用
                                mTvDeleteTip.setVisibility(View.GONE);
                                mLLBottom.setVisibility(View.GONE);
                                mReplyFragment.onRefresh();
                            }
                            showToast("获取工单详情失败");
                        }
                    }
                });
    }

    /**
     * @param ticket 验证权限
     * @desc 权限显示部分
     */
    private void updateControlInfo(Ticket ticket)
    {
        // All three flags are reset first, so each load recomputes them from scratch.
        isWorkflow = false;
        isMyTicket = false;
        isMyServiceDesk = false;

        // A ticket counts as workflow when either template field is set.
        if (ticket.workflowTemplate != null || ticket.activitiWorkflowTemplateId != null)
        {
            isWorkflow = true;
        }
        // The engineer must match EweiDeskInfo's engineer id for the ticket to count as the user's
        // own.
        if (ticket.engineer != null && Utils.equals(ticket.engineer.id, EweiDeskInfo.getEngineerID()))
        {
            isMyTicket = true;
        }
        if (ticket.serviceDesk != null)
        {
            // The service desk must be one of the signed-in user's desks.
            for (ServiceDesk s : EweiDeskInfo.getUserInfo().serviceDesks)
            {
                if (Utils.equals(s.id, ticket.serviceDesk.id))
                {
                    isMyServiceDesk = true;
                    break;
                }
            }
        }
    }

    /**
     * @desc viewpager监听
     */
    @NBSInstrumented
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // Tab 0 lets refreshBottomBar decide once a ticket is known and hides the bar
            // otherwise; tab 1 hides the bar and the keyboard.
            switch (position)
            {
                case 0:
                    if (mTicket != null)
                    {
                        refreshBottomBar();
                    }
                    else
                    {
                        mLLBottom.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    mLLBottom.setVisibility(View.GONE);
                    hideSoftKeyboard(mEetChatReply);
                    break;
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // This and the remaining lifecycle overrides only add NBS instrumentation calls around the
        // super call.
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume()
    {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }
}

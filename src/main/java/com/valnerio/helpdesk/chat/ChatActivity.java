/*
 * Shows one helpdesk chat to an agent, loads its message history and lets the agent reply with
 * text, emoji, voice, images, video, scan results, map locations, quick replies and articles. On
 * create it reads the chat id from the intent and fetches chat detail. That either locks the
 * screen (closed, canceled or licence state) or starts a 40-second poll timer and subscribes a
 * websocket channel whose pushes reach MyChatHandler. Outgoing messages become ChatLog objects
 * that are shown at once with a sending state, uploaded and saved when they carry a file, then
 * posted, and the adapter state is flipped to success or failure. Fetched logs are merged by maxId
 * so only newer entries are appended, and EventBus events drive reloads, network warnings and
 * quit/close notices.
 */
package com.valnerio.helpdesk.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatReplyAdapter;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatConfig;
import com.valnerio.helpdesk.entity.ChatFinish;
import com.valnerio.helpdesk.entity.ChatFinishMessage;
import com.valnerio.helpdesk.entity.ChatHandler;
import com.valnerio.helpdesk.entity.ChatLog;
import com.valnerio.helpdesk.entity.ChatLogResult;
import com.valnerio.helpdesk.entity.ChatOperate;
import com.valnerio.helpdesk.entity.ChatPush;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.PushInfo;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.otherui.ArticleListActivity;
import com.valnerio.helpdesk.otherui.LocationActivity;
import com.valnerio.helpdesk.otherui.QuickReplyActivity;
import com.valnerio.helpdesk.scan.CaptureActivity;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.audio.AudioRecordManager;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;
import com.valnerio.helpdesk.widget.emoji.EmojiconData;
import com.valnerio.helpdesk.widget.emoji.GlobalOnItemClickManagerUtils;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionGridViewAdapter;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionPagerAdapter;
import com.valnerio.helpdesk.widget.emoji.keyboardview.EmojiIndicatorView;
import com.valnerio.helpdesk.widget.media.entity.Media;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对话详情页
 */
@NBSInstrumented
public class ChatActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AudioRecordManager.UpdateMicStatusListener, ChatReplyAdapter.OnListenSendMsg, NetWorkList.OnLoadListener {
    private static final String TAG = ChatActivity.class.getSimpleName();
    public NBSTraceUnit _nbs_trace;

    private ImageView mIvChatLock;

    private Button mBtnChatSend;
    private Button mBtnChatSpeak;
    private EditText mEetChatReply;
    private ImageView mIvChatIconAddMore;
    private ImageView mIvChatIconOne;
    private ImageView mIvChatIconTwo;
    /**
     * Private-reply toggle flipped by the lock icon; every new ChatLog takes isPublic = !mIsLock,
     * so while this is true messages go out as non-public.
     */
    private boolean mIsLock = false;

    //标题
    private TextView mTvSubject;
    private TextView mTvName;

    //语音
    private RelativeLayout mRLVoice;
    private ImageView mIvVoiceSignal;
    private TextView mTvVoiceTip;
    private AudioRecordManager mAudioRecord;

    //相机
    private CameraUtils cameraUtils;
    private UploadUtils uploadUtils;

    private LinearLayout mLLChatMoreAdd; //“+”点击后弹出layout
    private TextView  mTvCamera;    //相机
    private TextView  mTvPhoto;     //相册
    private TextView  mTvVideo;     //视频
    private TextView mTvScan;   //扫一扫
    private TextView mTvLocation;   //定位
    private TextView mTvFastReply;      //快捷回复
    private TextView mTvHelpDoc;    //帮助文档

    private LinearLayout mLLBottom;  //回复框与底部按钮
    private TextView mTvTip;         //会话已结束的提示

    //其他
    private TextView mTvForceJoin;
    /**
     * Stays null until getChatConfig's callback returns a config; while it is null chatFinish
     * skips the service-catalog check.
     */
    private ChatConfig mChatConfig;  //会话设置

    //聊天
    private NetWorkList mChatReplyList;
    private ChatReplyAdapter mChatAdapter;
    /**
     * Highest ChatLog id seen so far. Zero means no history is shown yet, so requestChatLogList
     * hands results to refreshList; any positive value routes later fetches to the merge in
     * refreshListForPush. onRefresh resets it to zero.
     */
    private int maxId = 0;
    /**
     * Set while a log request is in flight, so timer ticks, pushes and refreshes that arrive
     * meanwhile are dropped instead of overlapping.
     */
    private boolean isGetingData;
    /**
     * Cleared in onPause and set in onResume; requestChatLogList refuses to fetch while it is
     * false, so pushes received in the background load nothing.
     */
    private boolean isActivityNow = true;//判断页面是否在

    private String mChatId;  //此页面代表的会话ID
    private Chat mChat;      //当前会话中的会话信息
    private boolean isChatLeader = false; //当前用户是否是该会话的组长
    /**
     * Receives websocket pushes for this chat's channel; it is created in onCreate before
     * requestChatDetail, so subscribeChannel always has a handler to register.
     */
    private Handler mMyChatHandler;
    /**
     * Channel path built in subscribeChannel and passed back to the websocket service on
     * unsubscribe.
     */
    private String mChannel;
    /**
     * Defaults to an empty User so fillChatLog always has a sender object; onCreate replaces it
     * with the logged-in user when one exists.
     */
    private User mUser = new User();

    //表情
    private EmojiUtils emojiUtils;
    private LinearLayout mLLChatEmoji;
    /**
     * Mode last passed to switchNowStatus; the emoji icon reads it to toggle between Emoji and
     * Default.
     */
    private EmojiconData.KeyboardStatus nowStatus;
    private ViewPager mVpEmotionContent;  //表情内容
    private EmojiIndicatorView mEivllPointGroup;
    private EmotionPagerAdapter mEpaEmojiAdapter;

    //网络警告
    private View homepageWarning;
    private TextView mTvWarning;

    /**
     * Posted with a delay so the warning bar appears only if the network is still bad 10 seconds
     * after event 1003 reports trouble; a recovery event removes it before it runs.
     */
    private Runnable warningRunnable = new Runnable() {
        @Override
        public void run() {
            showNetworkBreaksWarning(true);
        }
    };
    private Handler warningHandler = new Handler();

    private Timer timer; //定义计时器对象
    /**
     * Set by MyChatHandler whenever a push arrives and cleared on every timer tick; a tick that
     * finds it false means nothing was pushed in the last 40 seconds, so that tick triggers a
     * poll.
     */
    private boolean isGetWithInMinute;  //一个周期之内是否获取到消息了 防止重复获取
    /**
     * Order matters here: EventBus registration, the push handler and initControl must all exist
     * before requestChatDetail, because its callback touches the views, the adapter and
     * subscribeChannel. setResult(RESULT_OK) is set at once, so the caller sees OK even when the
     * user simply presses back.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        EventBus.getDefault().register(this);
        // Server calls parse this string as an integer, so the intent must carry a numeric chat id
        // under this key.
        mChatId = getIntent().getStringExtra("chat_info_chatid");
        isChatLeader = getIntent().getBooleanExtra("chat_info_isleader",false);

        mMyChatHandler = new MyChatHandler(this);
        emojiUtils = new EmojiUtils(this);

        // Marks this chat as the one on screen in ChatNewMsgPool; onDestroy clears the mark.
        ChatNewMsgPool.setNowChatId(mChatId);
        //初始化User信息
        if(EweiDeskInfo.getUserInfo() != null && EweiDeskInfo.getUserInfo().user != null){
            mUser = EweiDeskInfo.getUserInfo().user;
        }

        initControl();
        requestChatDetail();
        ConfigService.getInstance().requestQiniuToken();    //获取七牛云上传Token
        getChatConfig();

        setResult(RESULT_OK);
        NBSTraceEngine.exitMethod();
    }

    /**
     * 获取会话设置
     */
    private void getChatConfig(){
        // A null result keeps whatever config was there before, so mChatConfig can remain null for
        // the whole session.
        ChatService.getInstance()
                .getChatConfig(new EweiCallBack.RequestListener<ChatConfig>() {
                    @Override
                    public void requestInfo(ChatConfig resultObj, boolean isSuccess, boolean isNetWork) {
                        if(resultObj != null){
                            mChatConfig = resultObj;
                        }
                    }
                });
    }

    /**
     * 获取此会话信息
     */
    private void requestChatDetail(){
        // Runs on create and again after reconnect, forced join, handler change, a close push, a
        // no-network retry and a return from the detail page, so each branch below sets every
        // visibility it depends on rather than relying on earlier state.
        showLoadingDialog("初始化中....");
        ChatService.getInstance()
                .getChatDetail(Integer.valueOf(mChatId), new EweiCallBack.RequestListener<Chat>() {
                    @Override
                    public void requestInfo(Chat resultObj, boolean isSuccess, boolean isNetWork) {
                        hideLoadingDialog();
                        if(isSuccess && resultObj != null){
                            //存入全局变量
                            mChat = resultObj;
                            //更新list
                            if(mChatAdapter != null){

                                // initControl has already created the adapter, so in practice
                                // history is fetched on every successful detail load; maxId
                                // decides whether refreshList or refreshListForPush handles the
                                // result.
                                showLoadingDialog("");
                                requestChatLogList(false);
                            }

                            mTvSubject.setText(resultObj.firstMessage);
                            if(resultObj.user != null){
                                mTvName.setText(resultObj.user.name);
                            }

                            // Closed and canceled chats only show a read-only tip; no timer is
                            // started and no channel subscribed, so they get no live updates.
                            if(Utils.equals("closed",mChat.status)){  //会话结束
                                mTvTip.setVisibility(View.VISIBLE);
                                mLLBottom.setVisibility(View.GONE);
                                mTvTip.setText("会话已结束");
                                mTvForceJoin.setVisibility(View.GONE);
                            } else if(Utils.equals("canceled",mChat.status)){   //会话被取消
                                mTvTip.setVisibility(View.VISIBLE);
                                mLLBottom.setVisibility(View.GONE);
                                mTvTip.setText("会话已取消");
                                mTvForceJoin.setVisibility(View.GONE);
                            } else {
                                // When isLicenceRight() returns true, the reply box and force-join
                                // row are hidden behind a licence message and the method returns
                                // before polling or subscribing; isDeadline chooses which of the
                                // two texts appears.
                                if(EweiProviderLicenseCheck.isLicenceRight()){ //验证license
                                    mTvTip.setVisibility(View.VISIBLE);
                                    mLLBottom.setVisibility(View.GONE);
                                    mTvForceJoin.setVisibility(View.GONE);
                                    if(EweiProviderLicenseCheck.isDeadline()){
                                        mTvTip.setText("系统授权已过期");
                                    } else {
                                        mTvTip.setText("系统数据用量已超限");
                                    }
                                    return;
                                }
                                initTimeTask();
                                mTvTip.setVisibility(View.GONE);
                                // With isChatLeader set, the force-join button replaces the reply
                                // box; forceToJoinChat clears the flag on success so the next
                                // reload shows the input.
                                if(isChatLeader){   //组长可强制加入会话
                                    mTvForceJoin.setVisibility(View.VISIBLE);
                                    mLLBottom.setVisibility(View.GONE);
                                } else {
                                    mTvForceJoin.setVisibility(View.GONE);
                                    mLLBottom.setVisibility(View.VISIBLE);
                                }

                                subscribeChannel(mChatId);
                            }
                        } else {
                            // A failed or empty detail shows the list's no-network view, whose
                            // click listener from initControl retries this request.
                            mChatReplyList.showNoNetWork();
                            mLLBottom.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * 计时器时间到获取日志
     */
    private void  initTimeTask (){
        // The Timer is created once. Its task posts event type 3000 through EventBus instead of
        // fetching directly, because TimerTask runs on a background thread while onEvent is
        // delivered on the main thread. The first tick comes 40 s after scheduling, then every 40
        // s.
        if(timer == null) {
            timer = new Timer();
            isGetWithInMinute = false;
        }

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(!isGetWithInMinute){
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 3000;
                    EventBus.getDefault().post(eventBusNotify);
                }
                isGetWithInMinute = false;
            }
        },40 * 1000, 40 * 1000);
    }

    /**
     * EventBus entry point on the main thread. 3001 and 30012 reload chat detail, and 3001 is also
     * what MyChatHandler posts for a close push; 1006 reloads only when its Boolean payload is
     * true; 3000 comes from the poll timer; 1003 drives the delayed network warning. The casts
     * expect obj to hold a Boolean for 1006 and 1003.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBus) {
        switch (eventBus.type) {
            case 30012:
            case 3001:
                requestChatDetail();
                break;
            case 1006:
                boolean isNetwork = (boolean) eventBus.obj;
                if (isNetwork) {
                    requestChatDetail();
                }
                break;
            case 3000:
                requestChatLogList(false);  //菊花
                break;

            case 1003: //网络状态不好，显示网络警告的UI  如果10秒后还是未恢复，在显示警告UI
                boolean isShowWarning = (boolean) eventBus.obj;
                if(isShowWarning){
                    warningHandler.postDelayed(warningRunnable, 10 * 1000);
                } else {
                    showNetworkBreaksWarning(false);
                    warningHandler.removeCallbacks(warningRunnable);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 网络警告
     * @param isShowWarning  是否显示警告
     */
    private void showNetworkBreaksWarning(boolean isShowWarning){
        // Does nothing until initControl has found both views. Hiding the warning is treated as
        // recovery: it reloads chat detail and posts event 1005 on EventBus.
        if(homepageWarning != null && mTvWarning != null){
            if(isShowWarning){
                mTvWarning.setText(R.string.network_warning);
                homepageWarning.setVisibility(View.VISIBLE);
            } else {
                requestChatDetail();
                homepageWarning.setVisibility(View.GONE);

                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 1005;
                EventBus.getDefault().post(eventBusNotify);
            }
        }
    }
    /**
     * Teardown: leaves ChatNewMsgPool and records the tip time for this chat's uid if detail was
     * loaded, unregisters EventBus and the websocket channel, drops pending handler messages so no
     * push callback runs afterwards, releases emoji and adapter resources, and cancels the poll
     * timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatNewMsgPool.clearChatId();
        if(mChat != null) {
            ChatNewMsgPool.setTipNumTime(mChat.uid);
        }
        EventBus.getDefault().unregister(this);

        unsubscribeChannel();

        if(mMyChatHandler != null){
            mMyChatHandler.removeCallbacksAndMessages(null);
        }

        if(emojiUtils != null){
            emojiUtils.onDestroy();
            emojiUtils = null;
        }

        if(mChatAdapter != null){
            mChatAdapter.removeAllData();
            mChatAdapter.onDestroy();
            mChatAdapter = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Pausing stops log fetches through isActivityNow; pushes still arrive but requestChatLogList
     * returns early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityNow = false;
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        isActivityNow = true;
    }

    /**
     * Binds the header, bottom bar, voice overlay and message list. Pull-up loading is disabled,
     * and pull-down calls onRefresh, which reloads everything from maxId 0.
     */
    private void initControl(){
        homepageWarning = findViewById(R.id.ll_homepage_warning);
        mTvWarning = (TextView) findViewById(R.id.tv_homepage_warning);

        mTvSubject = (TextView) findViewById(R.id.tv_cmn_bm_titles);
        mTvName = (TextView) findViewById(R.id.tv_cmn_bm_title_name);
        LinearLayout mBack = (LinearLayout) findViewById(R.id.ll_cmn_bm_back);
        mBack.setOnClickListener(this);
        LinearLayout mMore = (LinearLayout) findViewById(R.id.ll_cmn_bm_more);
        mMore.setOnClickListener(this);
        LinearLayout mInfo = (LinearLayout) findViewById(R.id.ll_cmn_bm_info);
        mInfo.setOnClickListener(this);

        mLLBottom = (LinearLayout) findViewById(R.id.ll_chat_reply_bottom);
        mTvTip = (TextView) findViewById(R.id.tv_chat_reply_tip);

        mTvForceJoin = (TextView) findViewById(R.id.tv_chat_force_join);
        mTvForceJoin.setOnClickListener(this);

        iniReplyBoxView();
        // Voice input listens to raw touches instead of clicks so recording can follow the press
        // and release of the finger.
        mBtnChatSpeak = (Button) findViewById(R.id.btn_chat_speak);
        mBtnChatSpeak.setOnTouchListener(new VoiceTouchListen());
        mRLVoice = (RelativeLayout) findViewById(R.id.rl_chat_reply_record);
        mIvVoiceSignal = (ImageView) findViewById(R.id.iv_chat_reply_record_signal);
        mTvVoiceTip = (TextView) findViewById(R.id.tv_chat_reply_record_tip);
        mAudioRecord = new AudioRecordManager(this);

        mChatReplyList = (NetWorkList) findViewById(R.id.xlv_chatlog_reply);
        mChatReplyList.setPullLoadEnable(false);
        mChatAdapter = new ChatReplyAdapter(this);
        mChatAdapter.setOnListenSendMsg(this);
        mChatReplyList.setAdapter(mChatAdapter);
        mChatReplyList.setOnLoadListener(this);
        mChatReplyList.setAnimation(false);
        mChatReplyList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestChatDetail();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 初始化回复框的部分
     */
    private void iniReplyBoxView(){
        //左
        mIvChatLock = (ImageView) findViewById(R.id.iv_chat_lock);
        mIvChatLock.setOnClickListener(this);
        mIvChatIconOne = (ImageView) findViewById(R.id.iv_chat_icon_1);
        mIvChatIconTwo = (ImageView) findViewById(R.id.iv_chat_icon_2);
        mIvChatIconAddMore = (ImageView) findViewById(R.id.iv_chat_icon_add_more);
        //中
        mEetChatReply = (EditText) findViewById(R.id.eet_chat_reply);
        mBtnChatSpeak = (Button) findViewById(R.id.btn_chat_speak);
        //右
        mBtnChatSend = (Button) findViewById(R.id.btn_chat_send);
        //其他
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
        // Tapping the box while the soft keyboard is already up resets the bottom panel to
        // Default; returning false lets the EditText still handle the touch as usual.
        mEetChatReply.setOnTouchListener(new View.OnTouchListener() {   //输入框的触摸事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isSoftInputShow()){
                    switchNowStatus(EmojiconData.KeyboardStatus.Default);   //如果点击输入框弹出键盘，不管键盘最后的状态如何都显示为默认
                }
                return false;
            }
        });
        // 表情
        mVpEmotionContent = (ViewPager) findViewById(R.id.vp_complate_emotion_layout);
        mEivllPointGroup = (EmojiIndicatorView) findViewById(R.id.ll_point_group);

        // initEmotion must run before any typing, since onTextChanged calls mEpaEmojiAdapter
        // without a null check.
        initEmotion();
        // Routes taps in every emoji grid into this EditText.
        GlobalOnItemClickManagerUtils.getInstance().attachToEditText(mEetChatReply);
        switchNowStatus(EmojiconData.KeyboardStatus.Default);

        // Keeps the previous page index so the indicator can animate from the old dot to the newly
        // selected one.
        mVpEmotionContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int oldPosition) {
                NBSActionInstrumentation.onPageSelectedEnter(oldPosition, this);
                mEivllPointGroup.playByStartPointToNext(oldPagerPos, oldPosition);
                oldPagerPos = oldPosition;
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    //更改底部状态
    private void switchNowStatus(EmojiconData.KeyboardStatus status){
        // Only place that sets the bottom-bar mode. Default shows the text box with the keyboard
        // and the caret at the end. Emoji, More and Voice hide the keyboard first and change the
        // panels 200 ms later so the closing keyboard and the panel do not overlap; More toggles
        // the add panel on each call. Send versus plus button follows whether the box has text,
        // the same rule as onTextChanged.
        nowStatus = status;
        switch (status){
            case Default:
                mLLChatMoreAdd.setVisibility(View.GONE);
                mLLChatEmoji.setVisibility(View.GONE);

                mIvChatIconOne.setImageResource(R.mipmap.yuyin);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                mBtnChatSpeak.setVisibility(View.GONE);
                mEetChatReply.setVisibility(View.VISIBLE);

                if(TextUtils.isEmpty(mEetChatReply.getText().toString())){
                    mIvChatIconAddMore.setVisibility(View.VISIBLE);
                    mBtnChatSend.setVisibility(View.GONE);
                } else {
                    mIvChatIconAddMore.setVisibility(View.GONE);
                    mBtnChatSend.setVisibility(View.VISIBLE);
                }

                // Focus is restored first because showSoftInput acts on the focused view.
                mEetChatReply.setFocusable(true);
                mEetChatReply.setFocusableInTouchMode(true);
                mEetChatReply.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(mEetChatReply, 0);
                }
                mEetChatReply.setSelection(mEetChatReply.getText().toString().length());
                break;
            case Emoji:

                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable() {  //解决问题：点击表情隐藏软键盘和显示表情重叠
                    @Override
                    public void run() {
                        mLLChatMoreAdd.setVisibility(View.GONE);
                        mLLChatEmoji.setVisibility(View.VISIBLE);
                    }
                },200);

                mIvChatIconOne.setImageResource(R.mipmap.yuyin);
                mIvChatIconTwo.setImageResource(R.mipmap.jianpan);
                mBtnChatSpeak.setVisibility(View.GONE);
                mEetChatReply.setVisibility(View.VISIBLE);

                if(mEetChatReply != null && TextUtils.isEmpty(mEetChatReply.getText().toString())){
                    mIvChatIconAddMore.setVisibility(View.VISIBLE);
                    mBtnChatSend.setVisibility(View.GONE);
                } else {
                    mIvChatIconAddMore.setVisibility(View.GONE);
                    mBtnChatSend.setVisibility(View.VISIBLE);
                }
                break;
            case More:

                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable() {  //解决问题：隐藏软键盘和显示面板重叠
                    @Override
                    public void run() {
                        mLLChatMoreAdd.setVisibility(mLLChatMoreAdd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        mLLChatEmoji.setVisibility(View.GONE);
                    }
                },200);
                mIvChatIconTwo.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                break;
            // Voice mode swaps the text box for the hold-to-talk button and always shows the plus
            // icon, since there is no text to send.
            case Voice:

                hideSoftKeyboard(mEetChatReply);
                new Handler().postDelayed(new Runnable() {  //解决问题：隐藏软键盘和显示面板重叠
                    @Override
                    public void run() {
                        mLLChatMoreAdd.setVisibility(View.GONE);
                        mLLChatEmoji.setVisibility(View.GONE);
                    }
                },200);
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

    //初始化表情
    private void initEmotion(){
        // Sizes pages from screen width. With 7 columns and a 14 dp gap, a 1080 px screen at 3x
        // density gives a 42 px gap, item width (1080 - 42*8) / 7 = 106 px and page height 42*6 +
        // 106*3 = 570 px. Each page takes columns*rows - 1 = 20 emoji indexes, so 45 entries make
        // pages of 20, 20 and 5.
        int emotionViewPagerMargin = Utils.getDisplayWidth(this);
        int columns = 7;
        int rows = 3;
        int emotionIndicatorWidth = Utils.dp2px(this, 14);   //emotion之间的margin固定14dp
        // Eight gaps across: one at each edge plus six between seven columns, matching the grid's
        // padding and horizontal spacing.
        int surplusMarginTotal = emotionIndicatorWidth *(columns + 1);
        int emotionWidth = (emotionViewPagerMargin - surplusMarginTotal) / columns;

        // Six gaps vertically: top and bottom padding (2) plus a double-gap vertical spacing
        // between each of the 3 rows (4).
        int emotionViewPagerHeight = emotionIndicatorWidth * 6 + emotionWidth * rows;

        List<GridView> views = new ArrayList<>();
        List<Integer> lists = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < EmojiconData.EMOJI_DATA.length; i++) {
            lists.add(i);
            count++;
            // Cuts a page after 20 items, one fewer than the 21 grid cells.
            if (count == columns * rows - 1) {
                views.add(createEmotionGridView(lists, emotionViewPagerMargin, emotionIndicatorWidth,emotionWidth, emotionViewPagerHeight));
                lists = new ArrayList<>();
                count = 0;
            }
        }

        // Leftover indexes form a shorter last page; when the count is an exact multiple of 20
        // none is added.
        if (lists.size() > 0) {
            views.add(createEmotionGridView(lists, emotionViewPagerMargin, emotionIndicatorWidth,emotionWidth, emotionViewPagerHeight));
        }

        mEivllPointGroup.initIndicator(views.size());

        mEpaEmojiAdapter = new EmotionPagerAdapter(views);
        mVpEmotionContent.setAdapter(mEpaEmojiAdapter);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(emotionViewPagerMargin, emotionViewPagerHeight);
        mVpEmotionContent.setLayoutParams(ll);
    }

    /**
     * Builds one emoji page; the 7 columns, padding and spacing here must match the numbers used
     * in initEmotion or the items will not fit the computed height.
     */
    private GridView createEmotionGridView(List<Integer> emotions, int emotionViewPagerMargin,int emotionIndicatorWidth, int emotionWidth, int emotionHeight) {
        // 初始化gridview
        GridView gridView = new GridView(this);
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(7);//7列
        gridView.setPadding(emotionIndicatorWidth, emotionIndicatorWidth,emotionIndicatorWidth, emotionIndicatorWidth);
        gridView.setHorizontalSpacing(emotionIndicatorWidth);
        gridView.setVerticalSpacing(emotionIndicatorWidth * 2);

        gridView.setLayoutParams(new ViewGroup.LayoutParams(emotionViewPagerMargin, emotionHeight));
        gridView.setAdapter(new EmotionGridViewAdapter(this, emotions, emotionWidth));
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance()
                .getOnItemClickListener());

        return gridView;
    }

    /**
     * 群聊Socket相关
     */
    private void subscribeChannel(String chatId){
        // Subscribes only when a websocket service exists and the id is set; the channel is built
        // from provider id and chat id, and pushes on it reach mMyChatHandler as what 0 messages.
        if(EweiDeskInfo.getWsService() != null && !TextUtils.isEmpty(chatId)){
            mChannel = String.format("/provider/%1$s/chat/%2$s",EweiDeskInfo.getProviderID(),chatId);
            EweiDeskInfo.getWsService().addSubscribeHandler(mChannel,mMyChatHandler);
        }
    }
    /**
     * Removes whatever channel path mChannel holds at destroy time.
     */
    private void unsubscribeChannel(){
        if(EweiDeskInfo.getWsService() != null ){
            EweiDeskInfo.getWsService().removeSubscribeHandler(mChannel);
        }
    }

    /**
     * 显示转接被强制会话对话框
     */
    private void showTransferFinishDialog(){
        // Shown when a push says this chat was force-transferred away from the current engineer.
        // Back and outside taps cannot dismiss it; confirming quits the chat through chatQuit,
        // cancelling only closes the dialog. Its width is screen width minus 80 px.
        final AlertDialog alertDialog = new AlertDialog.Builder(ChatActivity.this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_chat_close, null);
        alertDialog.setView(view);
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = Utils.getDisplayWidth(ChatActivity.this) - 80;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.setCancelable(false);

        TextView sure = (TextView) view.findViewById(R.id.tv_chat_cf_ok);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                alertDialog.dismiss();
                chatQuit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.tv_chat_cf_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 补充需要发出的ChatLog消息
     * @param chatLog
     */
    private void fillChatLog(ChatLog chatLog){
        // Common last step for every outgoing message: stamps the sender and local time, marks
        // sendmsg 0 and gives the log a client uid if it has none. That uid is the key the adapter
        // uses for status updates and deletes. The log is shown at the bottom at once and then
        // sending starts.
        chatLog.user = mUser;
        chatLog.createdAt = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        chatLog.sendmsg = 0;   //标记一个正在发送的消息

        if(TextUtils.isEmpty(chatLog.uid)){
            chatLog.uid = Utils.getUid();
        }

        mChatAdapter.addData(chatLog);
        mChatReplyList.getListView().setSelection(mChatReplyList.getBottom());
        sendMessageReply(chatLog);
    }

    /**
     * 发送消息，手动点击+ 重发
     * @param cl
     */
    public void sendMessageReply(ChatLog cl){
        // Used for the first send and for resends from the adapter. Status codes passed to
        // updateMessageType are 2 while sending, 1 on any failure and 0 on success. An attachment
        // with no server id still needs upload and save; a resend after a saved attachment already
        // has the id and goes straight to sendChatReply.
        mChatAdapter.updateMessageType(cl.uid,2);
        if(cl.attachment != null && cl.attachment.id == null){
            uploadFileToQiniu(cl);
        } else {
            sendChatReply(cl);
        }
    }

    /**
     * Created on first use and reused for every upload.
     */
    public UploadUtils getUploadUtils(){
        if(uploadUtils == null){
            uploadUtils = new UploadUtils(this);
        }
        return uploadUtils;
    }

    /**
     * 七牛云上传文件
     * @param cl
     */
    private void uploadFileToQiniu(final ChatLog cl){
        // A fresh uid is the storage key. JPEG and PNG images are compressed first and then always
        // sent as JPEG named key plus .jpg; other types, or a missing type, upload the local file
        // unchanged. size is then recomputed from the file actually uploaded, so a compressed
        // photo reports its compressed size.
        String localFileName;
        String key = Utils.getUid();
        Attachment attachment = cl.attachment;
        if (TextUtils.isEmpty(attachment.contentType)) {
            localFileName = attachment.localUrl;
        } else if ("image/jpeg".equals(attachment.contentType) ||
                "image/png".equals(attachment.contentType)) {    //图片文件要先进行压缩工作
            localFileName = PicUtil.compression(this, attachment.localUrl, key,
                    attachment.isOriginalImg != null && attachment.isOriginalImg, attachment.formPhoto);
            attachment.fileName = key + ".jpg";
            attachment.contentType = "image/jpeg";
        } else {
            localFileName = attachment.localUrl;
        }
        cl.attachment.size = FileUtil.getFileOrFilesSize(localFileName);//真实需要上传和下载的大小

        UploadUtils.IUploadInterface imp = new UploadUtils.IUploadInterface() {
            @Override
            public void uploadResult(boolean isSuccess, String resultObj, boolean isNetWork, Integer progress) {
                // Success chain: storage URL, then saveAttachment for an id, then sendChatReply; a
                // failure at any step marks the message with status 1 so it can be resent.
                if(isSuccess){
                    cl.attachment.contentUrl = resultObj;
                    sendAttachmentReply(cl);
                } else {
                    mChatAdapter.updateMessageType(cl.uid,1);
                }
            }

        };
        getUploadUtils().creatBuilder(localFileName, key, attachment.contentType,
                false,imp).upload(false);
    }

    /**
     * Adapter callback for the resend action on a failed message.
     */
    @Override
    public void onReSendMsg(ChatLog cl) {
        sendMessageReply(cl);
    }

    /**
     * 发送Attchment回复
     * @param cl
     */
    private void sendAttachmentReply(final ChatLog cl){
        // Registers the uploaded file with the server; a non-null result counts as success
        // whatever isSuccess says, and its id is what lets a resend skip the upload.
        DownloadService.getInstance()
                .saveAttachment(cl.attachment, new EweiCallBack.RequestListener<Attachment>() {
                    @Override
                    public void requestInfo(Attachment resultObj, boolean isSuccess, boolean isNetWork) {
                        if (resultObj != null) {
                            cl.attachment.id = resultObj.id;
                            sendChatReply(cl);
                        } else {
                            mChatAdapter.updateMessageType(cl.uid, 1);
                        }
                    }
                });
    }

    /**
     * 发送回复
     * @param cl
     */
    private void sendChatReply(final ChatLog cl){
        // The adapter may already be released when the reply comes back after onDestroy, hence its
        // null checks.
        ChatService.getInstance().sendChatReply(Integer.parseInt(mChatId),cl, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object resultObj, boolean isSuccess, boolean isNetWork) {
                if(isSuccess){
                    if(mChatAdapter != null){
                        mChatAdapter.updateMessageType(cl.uid,0);
                    }

                    mChatReplyList.getListView().setSelection(mChatReplyList.getBottom());
                } else {
                    if(mChatAdapter != null){
                        mChatAdapter.updateMessageType(cl.uid,1);
                    }
                }
            }
        });
    }

    /**
     * 获取消息
     * @param isLoadMore  true:刷新后回到顶部，false:回到底部
     */
    private void requestChatLogList(final boolean isLoadMore) {
        // Fetches logs newer than maxId (0 means all) as one page of Integer.MAX_VALUE entries.
        // Calls are dropped while a request runs or the screen is paused, though the loading
        // dialog is still hidden. Failed or empty results change nothing except stopping the
        // list's load animation.
        if(isGetingData || !isActivityNow){
            hideLoadingDialog();
            return ;
        }

        isGetingData = true ;
        ChatService.getInstance()
                .requestChatLogList(mChatId,maxId,1,Integer.MAX_VALUE, new EweiCallBack.RequestListener<ChatLogResult>() {
                    @Override
                    public void requestInfo(ChatLogResult resultObj, boolean isSuccess, boolean isNetWork) {
                        isGetingData = false;
                        hideLoadingDialog();
                        if (mChatReplyList != null) {
                            mChatReplyList.stopLoad();
                        }
                        if (isSuccess && resultObj != null && resultObj.list != null && resultObj.list.size() > 0) {
                            if (mChatReplyList != null) {
                                mChatReplyList.hideNetWork();
                            }
                            //对获取回的list和原有的进行整合
                            if (maxId > 0) {
                                refreshListForPush(resultObj.list);
                            } else {
                                refreshList(resultObj.list,isLoadMore);
                            }
                        }
                    }

                });
    }

    /**
     * 设置数据，进行maxId的设置
     */
    private void refreshList(List<ChatLog> chatLogList,boolean isLoadMore) {
        // maxId becomes the largest non-null id in the batch: ids 5, 9 and 7 give 9. isLoadMore
        // true, which comes from pull-down refresh, scrolls to the top; otherwise the list scrolls
        // to the bottom.
        for (ChatLog chatLog : chatLogList) {
            if (chatLog.id != null && chatLog.id >= maxId) {
                maxId = chatLog.id;
            }
        }

        mChatAdapter.addDatas(chatLogList);

        if(!isLoadMore){
            //回到设置的最底部
            mChatReplyList.getListView().setSelection(mChatReplyList.getBottom());
        } else {
            mChatReplyList.getListView().setSelection(0);
        }
    }

    /**
     * 上传新的记录，只添加新的信息
     * @param chatLogList
     */
    private void refreshListForPush(List<ChatLog> chatLogList) {
        // Merges a fetched batch into the adapter. Entries the adapter already holds are removed
        // from the incoming list by ChatLog equality while maxId is advanced, then the rest are
        // appended and the list scrolls to the bottom.
        if (chatLogList == null) {
            return;
        }

        mChatAdapter.removeRepeatData();

        List<ChatLog> chatLogs = mChatAdapter.getDatas();
        // With an empty adapter the whole batch is appended unfiltered and maxId is not advanced
        // here.
        if (chatLogs != null && chatLogs.size() > 0) {
            ListIterator<ChatLog> listIterator = chatLogList.listIterator();
            while (listIterator.hasNext()) {
                ChatLog chatLog = listIterator.next();
                if (chatLog.id != null && chatLog.id >= maxId) {
                    maxId = chatLog.id;
                }
                if (chatLogs.contains(chatLog)) {
                    listIterator.remove();
                }
            }
        }

        mChatAdapter.appendDatas(chatLogList);
        mChatReplyList.getListView().setSelection(mChatReplyList.getBottom());
    }

    /**
     * Pull-down refresh: resetting maxId forces a full fetch through refreshList, which then
     * scrolls to the top.
     */
    @Override
    public void onRefresh() {
        maxId = 0;
        requestChatLogList(true);
    }

    /**
     * Created on first use and shared; the camera file read back in onActivityResult for code 410
     * comes from this same instance.
     */
    public CameraUtils getCameraUtils(){
        if(cameraUtils == null){
            cameraUtils = new CameraUtils(this);
        }
        return cameraUtils;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.ll_cmn_bm_back:
                hideSoftKeyboard(mEetChatReply);
                finish();
                break;
            case R.id.ll_cmn_bm_more:
                // The more menu is offered only after detail has loaded and while the chat is not
                // closed.
                if(mChat != null && !"closed".equals(mChat.status)){
                    showActionDialog();
                }

                break;
            case R.id.ll_cmn_bm_info:
                if(mChat != null){
                    Intent intent = new Intent(this, ChatDetailAcitivity.class);
                    intent.putExtra("chat_info_chat",mChat);
                    intent.putExtra("chat_info_isleader",isChatLeader);
                    // Request code 19 makes onActivityResult read whether the chat was closed on
                    // the detail page.
                    startActivityForResult(intent, 19);
                }

                break;
            case R.id.tv_chat_force_join:   //强制加入
                forceToJoinChat();
                break;
            case R.id.btn_chat_send:
                addTextReply();
                break;
            case R.id.iv_chat_lock: //将消息标记为私密
                if(mIsLock){   //解锁
                    mIvChatLock.setImageResource(R.mipmap.suo);
                    mEetChatReply.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
                    mLLChatMoreAdd.setBackgroundResource(R.color.text_btn);
                    mLLBottom.setBackgroundResource(R.color.bottom_reply);
                    mBtnChatSpeak.setBackgroundResource(R.color.text_btn);
                } else {   //锁定
                    mIvChatLock.setImageResource(R.mipmap.suo_dianji);
                    mEetChatReply.setBackgroundResource(R.drawable.shape_chat_reply_lock_bk);
                    mLLChatMoreAdd.setBackgroundResource(R.color.bottom_reply_private_bg);
                    mLLBottom.setBackgroundResource(R.color.bottom_reply_private_bg);
                    mBtnChatSpeak.setBackgroundResource(R.color.privacy_reply);
                }
                mIsLock = !mIsLock;
                break;
            case R.id.iv_chat_icon_add_more: //按下加号按钮
                switchNowStatus(EmojiconData.KeyboardStatus.More);
                break;
            case R.id.iv_chat_icon_1:   //键盘与语音转化,如果mBtnChatSpeak显示就是语音转键盘， 如果mEetChatReply显示就是键盘转语音
                switchNowStatus(mBtnChatSpeak.getVisibility() == View.VISIBLE ? EmojiconData.KeyboardStatus.Default : EmojiconData.KeyboardStatus.Voice);
                break;
            case R.id.iv_chat_icon_2:   //按住表情按钮
                // The emoji icon toggles: pressing it in Emoji mode returns to the keyboard.
                switchNowStatus(nowStatus == EmojiconData.KeyboardStatus.Emoji ? EmojiconData.KeyboardStatus.Default :EmojiconData.KeyboardStatus.Emoji);
                break;
            case R.id.tv_camera:    //拍照
                getCameraUtils().chooseCamera();
                break;
            case R.id.tv_picture:   //图片
                getCameraUtils().chooseLocalImage();
                break;
            case R.id.tv_video:
                showCameraChoose();
                break;
            case R.id.tv_scan:  //扫一扫
                chooseScanCode();
                break;
            case R.id.tv_location:  //定位
               chooseMapLocation();
                break;
            case R.id.tv_fast_reply: //快捷回复
                chooseQuickReply();
                break;
            case R.id.tv_help_doc:  //帮助文档回复
                chooseArticleReply();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Built on first video tap and reused afterwards.
     */
    private ActionSheetDialog mediaSheetDialog;
    private void showCameraChoose(){
        if(cameraUtils == null){
            cameraUtils = new CameraUtils(this);
        }
        if(mediaSheetDialog == null){
            mediaSheetDialog = new ActionSheetDialog(this).builder()
                    .setCanceledOnTouchOutside(true).setCancelable(true)
                    .addSheetItem("选择视频", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    getCameraUtils().chooseLocalVideo();
                                }
                            })
                    .addSheetItem("录制视频", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    getCameraUtils().chooseVideo();
                                }
                            });
        }
        mediaSheetDialog.show();
    }

    /**
     * Resumes the action that was waiting for a permission: 1302 opens the camera, 13021 records
     * video; other codes only reach the base class.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode){
            case 1302:
                getCameraUtils().chooseCamera();
                break;
            case 13021:
                getCameraUtils().chooseVideo();
                break;
        }
    }

    /**
     * 地图定位
     */
    private void chooseMapLocation(){
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, 450);
    }

    /**
     * 强制加入此会话
     */
    private void forceToJoinChat(){
        // On success the leader flag is cleared so requestChatDetail shows the reply box instead
        // of the join button, and event 3006 is posted on EventBus; failure only shows a toast.
        if(TextUtils.isEmpty(mChatId)){
            return ;
        }

        showLoadingDialog(null);
        ChatService.getInstance()
                .forceToJoinChat(mChatId,  new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object resultObj, boolean isSuccess, boolean isNetWork) {
                        hideLoadingDialog();
                        if(isSuccess){
                            isChatLeader = false;
                            EventBusNotify eventBusNotify = new EventBusNotify();
                            eventBusNotify.type = 3006;
                            EventBus.getDefault().post(eventBusNotify);

                            requestChatDetail();
                        } else {
                            showToast("加入会话失败，请重试！");
                        }
                    }
                });
    }

    //----------------------------------------添加回复记录---------------------------------------

    /**
     * 添加文字信息
     */
    private void addTextReply(){
        // The box is cleared before sending, and emoji in the text are converted with
        // emoji2SystemCode before the content is stored.
        String content = mEetChatReply.getText().toString();
        mEetChatReply.setText("");

        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "text";
        chatLog.content = emojiUtils.emoji2SystemCode(content);  //表情转化
        fillChatLog(chatLog);
    }

    /**
     * 添加图片信息
     * @param fileName   本地路径
     * @param isOriginal 是否原图
     */
    private void addImageReply(String fileName,boolean isOriginal,boolean formPhoto){
        // Reads name, MIME type, byte size and pixel size from the local file. The attachment has
        // no id yet, so sendMessageReply uploads it; isOriginal and formPhoto are passed on to the
        // compression step.
        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "image";

        Attachment att = new Attachment();
        att.fileName = FileUtil.getFileName(fileName);
        att.contentType = FileUtil.getMimeType(fileName,this);
        att.size = FileUtil.getFileOrFilesSize(fileName);
        int[] widthAndHeight = FileUtil.getImageWidthAndHeight(fileName);
        att.width = widthAndHeight[0];
        att.height = widthAndHeight[1];
        att.localUrl = fileName;
        att.isOriginalImg = isOriginal;
        att.formPhoto = formPhoto;
        chatLog.attachment = att;
        fillChatLog(chatLog);
    }

    /**
     * 添加音频信息
     * @param fileName  本地路径
     * @param time      时长
     */
    private void addAudioReply(String fileName,long time){
        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "audio";

        Attachment att = new Attachment();
        att.fileName = FileUtil.getFileName(fileName);
        att.contentType = FileUtil.getMimeType(fileName,this);
        att.size = FileUtil.getFileOrFilesSize(fileName);
        // The cast binds to time before the division, so milliseconds become whole seconds rounded
        // down: 3500 ms gives 3.
        att.audioTime = (int)time / 1000;
        att.width = 0;
        att.height = 0;
        att.localUrl = fileName;
        chatLog.attachment = att;
        fillChatLog(chatLog);
    }

    /**
     * 添加视频信息
     * @param fileName  本地路径
     */
    private void addVideoReply(String fileName){
        // Pixel size is not read for video; width and height are sent as 0.
        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "video";

        Attachment att = new Attachment();
        att.fileName = FileUtil.getFileName(fileName);
        att.contentType = FileUtil.getMimeType(fileName,this);
        att.size = FileUtil.getFileOrFilesSize(fileName);
        att.width = 0;
        att.height = 0;
        att.localUrl = fileName;
        chatLog.attachment = att;
        fillChatLog(chatLog);
    }

    /**
     * 选择扫描界面
     */
    private void chooseScanCode(){
        // Opens the scanner only if camera permission is already held; otherwise the method just
        // returns.
        if(!PermissionUtils.checkCameraPermission(this)){
            return ;
        }

        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 440);
    }
    private ComAlertDialog scanAlertDialog;

    /**
     * 添加扫描信息
     * @param info 扫描信息
     */
    private void addScanReply(final String info){
        // The dialog is built once, but the confirm listener is replaced on every call so it sends
        // the latest scanned text as a plain text message.
        if(scanAlertDialog == null){
            scanAlertDialog = new ComAlertDialog(this);
            scanAlertDialog.setConfirmText("发送").setCancelText("取消");
        }

        scanAlertDialog.setTitleName(info);
        scanAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scanAlertDialog.dismiss();
                //发送消息
                ChatLog chatLog = new ChatLog();
                chatLog.isPublic = !mIsLock;
                chatLog.type = "text";
                chatLog.content = info;
                fillChatLog(chatLog);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        scanAlertDialog.show();
    }

    /**
     * 添加定位信息
     * @param info
     */
    private void addLocationReply(String snapPath, PoiInfo info){
        // Sends the map snapshot as an attachment together with the address and coordinates, which
        // are stored as strings.
        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "location";
        chatLog.msgAddress = info.address;
        chatLog.msgLatitude = info.location.latitude + "";
        chatLog.msgLongitude = info.location.longitude + "";

        Attachment attachment = new Attachment();
        attachment.fileName = FileUtil.getFileName(snapPath);
        attachment.contentType = FileUtil.getMimeType(snapPath,this);
        attachment.size = FileUtil.getFileOrFilesSize(snapPath);
        int[] widthAndHeight = FileUtil.getImageWidthAndHeight(snapPath);
        attachment.width = widthAndHeight[0];
        attachment.height = widthAndHeight[1];
        attachment.localUrl = snapPath;
        chatLog.attachment = attachment;

        fillChatLog(chatLog);
    }

    //-------------------------------------  快捷回复  ------------------------------------
    private void chooseQuickReply(){
        Intent intent = new Intent(this, QuickReplyActivity.class);
        startActivityForResult(intent, 460);
    }
    //-------------------------------------  End  ------------------------------------

    private void chooseArticleReply(){
        Intent intent = new Intent(this, ArticleListActivity.class);
        startActivityForResult(intent, 470);
    }

    /**
     * 添加文章回复
     */
    private void addArticleReply(int questionId){
        // Only the article id is sent; with no attachment it goes straight to sendChatReply.
        ChatLog chatLog = new ChatLog();
        chatLog.isPublic = !mIsLock;
        chatLog.type = "knowledge";
        chatLog.questionId = questionId;
        fillChatLog(chatLog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return ;
        }


        switch (requestCode){
            case 420:   //图片
                ArrayList<Media> files = data.getParcelableArrayListExtra("select_result");
                final boolean isOriginImg = data.getBooleanExtra("original_check_result", false);
                if(files != null && files.size() > 0){
                    // Selected images are queued on a staggered schedule: i is incremented before
                    // use, so the first image is sent after 600 ms, the second after 900 ms and so
                    // on, which keeps their list order.
                    int i = 1;
                    for(final Media selectedFile : files){
                        i++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addImageReply(selectedFile.path,isOriginImg,false);
                            }
                        },300 * i);
                    }
                }
                break;
            // The photo path comes from the shared CameraUtils; it is sent with isOriginal and
            // formPhoto both true, and scannerScanFile is then called.
            case 410:  //手机照相;
                // A screen made again while the camera was open has lost the photo's path.
                if (getCameraUtils().getmCameraFile() == null) {
                    break;
                }
                addImageReply(getCameraUtils().getmCameraFile(),true,true);
                getCameraUtils().scannerScanFile();
                break;
            case 431:    //选择视频
                files = data.getParcelableArrayListExtra("select_result");
                if(files != null && files.size() > 0){
                    addVideoReply(files.get(0).path);
                }
                break;
            case 430: //录制视频
                String cameraVideoFile = data.getStringExtra("code_video");
                // Besides an empty extra, the literal text null is also treated as no video.
                if (TextUtils.isEmpty(cameraVideoFile) || "null".equals(cameraVideoFile)) {
                    showToast("无法获取视频文件！");
                    return;
                }
                addVideoReply(cameraVideoFile);
                break;
            case 440:  //扫一扫
                String info = data.getStringExtra("scanInfo");
                if(!TextUtils.isEmpty(info)){
                    addScanReply(info);
                }
                break;
            case 450:    //定位
                // Both the PoiInfo extra and the snapshot path are required; if either is missing
                // a toast is shown and nothing is sent.
                Bundle bundle = data.getExtras();
                PoiInfo pi =null;
                if(bundle != null){
                    pi = bundle.getParcelable("poiinfo");
                }

                String locationPath = data.getStringExtra("path");

                if (TextUtils.isEmpty(locationPath) || pi == null) {
                    showToast("无法获取定位信息!");
                    return;
                }
                addLocationReply(locationPath,pi);
                break;
            case  460: //选择快速回复
                String result = data.getStringExtra("reply");
                if(!TextUtils.isEmpty(result)){
                    // A quick reply is placed in the box for editing, not sent; switching to
                    // Default brings up the keyboard.
                    mEetChatReply.setText(result);
                    switchNowStatus(EmojiconData.KeyboardStatus.Default);
                }
                break;
            case 470:
                int articleId = data.getIntExtra("questionId", 0);
                // A missing extra reads as 0, so only positive ids are sent.
                if(articleId > 0){
                    addArticleReply(articleId);
                }

                break;
            case 17:      //变更
                // Result of the forced-transfer picker (request 17). If the chosen handler is the
                // current user the leader flag is dropped, so the reload shows the reply box.
                ChatHandler ch = (ChatHandler) data.getSerializableExtra("ch");
                if(Utils.equals(EweiDeskInfo.getUserId(),ch.userId)){
                    isChatLeader = false;
                }
                requestChatDetail();
                break;
            case 14:
                String message = data.getStringExtra("chatId");
                String description = data.getStringExtra("description");
                // Codes 14 and 15 both carry chatId, description and the chosen handlers; 14
                // invites them and 15 transfers the chat to them.
                ArrayList<ChatHandler> handlers= (ArrayList<ChatHandler>) data.getSerializableExtra("chs");

                if (!TextUtils.isEmpty(message) && handlers != null) {
                    inviteChat(message,handlers,description);
                }

                break;
            case 15:
                message = data.getStringExtra("chatId");
                description = data.getStringExtra("description");
                handlers = (ArrayList<ChatHandler>) data.getSerializableExtra("chs");

                if (!TextUtils.isEmpty(message) && handlers != null) {
                    transferChat(message, handlers, description);
                }
                break;
            case 19:
                // The detail page reports whether it closed the chat; if so this screen finishes,
                // otherwise it reloads detail.
                boolean isCloseChat = data.getBooleanExtra("chat_info_isclose",false);
                if(isCloseChat){
                    finish();
                } else {
                    requestChatDetail();
                }
                break;
        }
    }

    /**
     * 会话转接至其他工程师名下
     * @param chatId   会话id
     * @param handlers  工程师名单
     * @param description 描述
     */
    private void transferChat(String chatId, List<ChatHandler> handlers, String description) {
        // Sends the chosen handlers and description as a ChatOperate; on success the current user
        // quits through chatQuit, which also finishes this screen. Failure is silent.
        ChatOperate operate = new ChatOperate();
        operate.description = description;
        operate.users = handlers;

        ChatService.getInstance()
                .forceTransferChat(chatId, operate, new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object resultObj, boolean isSuccess, boolean isNetWork) {
                        if (isSuccess) {
                            chatQuit();
                        }
                    }
                });
    }

    /**
     * 邀请工程师加入会话
     * @param chatId  会话id
     * @param handlers 工程师名单
     */
    private void inviteChat(String chatId, List<ChatHandler> handlers, String description) {
        // Same payload as transferChat, but the user stays in the chat and only success is
        // reported.
        ChatOperate operate = new ChatOperate();
        operate.description = description;
        operate.users = handlers;

        ChatService.getInstance()
                .inviteChat(chatId, operate, new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object resultObj, boolean isSuccess, boolean isNetWork) {
                        if (isSuccess) {
                            showToast("邀请会话成功！");
                        }
                    }
                });
    }

    //会话更多操作
    private void showActionDialog() {
        // Menu items depend on role. With isChatLeader set: force join, plus force transfer when
        // chat_force_transfer is granted. Otherwise myRoleName decides: leader gets quit plus the
        // optional force transfer, handler gets the finish options (the third only with a linked
        // ticket), partner gets quit only; an empty or other role shows nothing.
        ActionSheetDialog builder = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true).setCancelable(true);

        ActionSheetDialog.SheetItem close = new ActionSheetDialog.SheetItem("结束会话", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        chatFinish("close_chat");
                    }
                });

        ActionSheetDialog.SheetItem goTicket = new ActionSheetDialog.SheetItem("结束会话，工单继续跟踪",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chatFinish("go_ticket");
            }
        });

        ActionSheetDialog.SheetItem goTicketClose = new ActionSheetDialog.SheetItem("结束会话，结束关联工单",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                chatFinish("completed");
            }
        });

        ActionSheetDialog.SheetItem joinQuit = new ActionSheetDialog.SheetItem("退出会话",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                showChatQuitDialog();
            }
        });

        ActionSheetDialog.SheetItem forceJoin = new ActionSheetDialog.SheetItem("强制加入会话",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The action runs only when checkLicenceRight returns false.
                if(!EweiProviderLicenseCheck.checkLicenceRight(ChatActivity.this)){
                    forceToJoinChat();
                }
            }
        });

        ActionSheetDialog.SheetItem forceTransfer = new ActionSheetDialog.SheetItem("强制转接会话",
                ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if(!EweiProviderLicenseCheck.checkLicenceRight(ChatActivity.this)){
                    // Type 3 maps to request code 17 in showChatAssignListActivity.
                    showChatAssignListActivity(3);
                }
            }
        });

        if(isChatLeader){   //如果是组长

            builder.addSheetItem(forceJoin);
            if (EweiPermission.isHasPermission("chat_force_transfer")) {
                builder.addSheetItem(forceTransfer);
            }
            builder.show();

        } else {
            if(TextUtils.isEmpty(mChat.myRoleName)){
                return;
            }

            switch (mChat.myRoleName){
                case "leader":
                    builder.addSheetItem(joinQuit);
                    if (EweiPermission.isHasPermission("chat_force_transfer")) {
                        builder.addSheetItem(forceTransfer);
                    }

                    builder.show();
                    break;
                case "handler": //工程师
                    builder.addSheetItem(close).addSheetItem(goTicket);
                    if(mChat.ticket != null){
                        builder.addSheetItem(goTicketClose);
                    }
                    builder.show();
                    break;
                case "partner":  //协作者
                    builder.addSheetItem(joinQuit).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * chatid,去选择要邀请或要转接的工程师，
     * @param type 操作方式（邀请或者转接）
     */
    private void showChatAssignListActivity(int type){
        // Maps the operation type to the request code onActivityResult handles: 4 gives 14
        // (invite), 2 gives 15 (transfer), 3 gives 17 (forced transfer); any other type starts the
        // picker with 0, which has no case there. The chat id and mChat.getUserId() are passed
        // along.
        int requestCode = 0;
        Intent intent = new Intent(this, ChatAssignListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("chat_info_chatid", mChatId);
        intent.putExtra("chat_info_handler_id", mChat.getUserId());

        switch (type){
            case 4:
                requestCode = 14;
                break;

            case 2:
                requestCode = 15;
                break;

            case 3:
                requestCode = 17;
                break;
        }
        startActivityForResult(intent, requestCode);
    }

    ////退出会话
    private ComAlertDialog comAlertDialog;
    /**
     * Built once. Confirming quits only when user info is present, and the dialog closes either
     * way.
     */
    private void showChatQuitDialog(){
        if(comAlertDialog == null){
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setTitleName("确定退出当前会话吗").setConfirmText("确定").setCancelText("取消");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if(EweiDeskInfo.getUserInfo() != null){
                        chatQuit();
                    } else {
                        showToast("退出会话失败！");
                    }

                    comAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        comAlertDialog.show();
    }

    /**
     *  结束会话
     * @param type
     *         close_chat(仅会话结束) /go_ticket(会话结束并继续跟踪，创建新的工单) /completed(会话结束并将关联的工单设置为完成)
     */
    private void chatFinish(final String type){
        // type is close_chat, go_ticket or completed. If the config requires a service catalog and
        // none is set, a message is shown and no request is made. On success event 3011 is posted
        // with the chat id, the result is set and the screen finishes.
        if(mChatId == null){
            return ;
        }

        if(mChatConfig != null && mChatConfig.serviceCatalogRequired && mChat.serviceCatalog == null){
            new ComAlertDialog(this).onlyShowMessage("您还没有为当前会话指定服务目录，请前往“会话信息”页面进行设置");
            return ;
        }

        showLoadingDialog(null);
        ChatService.getInstance()
                .requestChatFinish(Integer.parseInt(mChatId), type, new EweiCallBack.RequestListener<ChatFinish>() {
                    @Override
                    public void requestInfo(ChatFinish resultObj, boolean isSuccess, boolean isNetWork) {
                        hideLoadingDialog();
                        if(isSuccess && resultObj != null){

                            EventBusNotify eventBus = new EventBusNotify();
                            eventBus.type = 3011;    //关闭会话
                            eventBus.obj = mChatId;
                            EventBus.getDefault().post(eventBus);

                            //如果是继续跟踪的话，跳转至工单详情页面
                            if(Utils.equals(type,"go_ticket") && !TextUtils.isEmpty(resultObj.message)){
                                // For go_ticket the server message is JSON; when it parses and
                                // holds a ticketId, the ticket screen opens before this one
                                // finishes.
                                ChatFinishMessage chatFinishMessage = GsonUtils.parsingHttpToT(resultObj.message, ChatFinishMessage.class);
                                if(chatFinishMessage != null && chatFinishMessage.ticketId != null){
                                    Intent intent = new Intent(ChatActivity.this, TicketActivity.class);
                                    intent.putExtra("ticketId","" + chatFinishMessage.ticketId);
                                    startActivity(intent);
                                }
                            }

                            setResult(RESULT_OK,getIntent());
                            finish();
                        } else {
                            showToast("结束会话失败！");
                        }
                    }
                });
    }

    /**
     * 退出会话
     */
    private void chatQuit(){
        // Called from the quit menu, the forced-transfer dialog, transferChat and a
        // normal-transfer push. Success posts event 3002 with the chat id and finishes; failure
        // shows a toast and stays.
        if(mChatId == null){
            return ;
        }

        showLoadingDialog(null);
        ChatService.getInstance()
                .requestChatQuit(Integer.parseInt(mChatId), new EweiCallBack.RequestListener<ChatFinish>() {
                    @Override
                    public void requestInfo(ChatFinish resultObj, boolean isSuccess, boolean isNetWork) {
                        hideLoadingDialog();

                        if(isSuccess && resultObj != null){

                            EventBusNotify eventBus = new EventBusNotify();
                            eventBus.type = 3002;    //退出会话
                            eventBus.obj = mChatId;
                            EventBus.getDefault().post(eventBus);

                            setResult(RESULT_OK,getIntent());
                            finish();
                        } else {
                            showToast("退出会话失败！");
                        }
                    }
                });
    }

    /**
     * 语音的触摸事件
     */
    private class VoiceTouchListen implements View.OnTouchListener {
        /**
         * Press-and-hold recording. Down checks audio permission and storage, then starts
         * recording only after 500 ms; up or cancel removes that pending start, so a shorter tap
         * records nothing. isVoiceInit tells whether recording really started before stopRecording
         * is called.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //是否有语音权限
                    if(!PermissionUtils.checkAudioPermission(ChatActivity.this)){
                        return false;
                    }
                    if(!Utils.checkSDCard()){
                        showToast(R.string.record_need_sdcard);
                        return false;
                    }
                    showLoadingDialog("语音初始化...");

                    voiceHandler.postDelayed(voiceRunnable, 500);
                    v.setPressed(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    hideLoadingDialog();
                    voiceHandler.removeCallbacks(voiceRunnable);
                    //是否有语音权限
                    if(!PermissionUtils.checkAudioPermission(ChatActivity.this)){
                        return false;
                    }
                    v.setPressed(false);
                    mRLVoice.setVisibility(View.INVISIBLE);
                    if(!isVoiceInit){
                        return false;
                    }

                    isVoiceInit = false;

                    try {
                        final long recordTime = mAudioRecord.stopRecording();
                        // Integer division means only clips of at least 2000 ms are sent: 1999 ms
                        // gives 1 and is rejected. Sending happens 500 ms after stopping.
                        if (recordTime / 1000 > 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addAudioReply(mAudioRecord.getmRecAudioFile().toString(),recordTime);
                                }
                            }, 500);
                        } else {
                            mRLVoice.setVisibility(View.GONE);
                            showToast("录音时间太短！");
                        }
                    } catch (Exception e) {
                        LogUtils.i(TAG, e.toString());
                    }

                    return true;
                default:
                    return false;
            }
            return false;
        }
    }

    /**
     * Set by voiceRunnable when it tries to start recording and cleared on release before
     * stopping.
     */
    private boolean isVoiceInit = false;
    private Handler voiceHandler = new Handler();
    /**
     * Runs 500 ms after the finger goes down; if starting the recorder throws, the overlay is
     * hidden and the recorder stopped.
     */
    private Runnable voiceRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingDialog();

            isVoiceInit = true;
            try {
                mRLVoice.setVisibility(View.VISIBLE);
                mTvVoiceTip.setText(getString(R.string.record_finger_leave));
                mAudioRecord.startRecording();
            } catch (Exception e) {
                mRLVoice.setVisibility(View.GONE);
                mAudioRecord.stopRecording();
            }
        }
    };

    /**
     * Callback from AudioRecordManager. -1 ends recording from the recorder side: a clip passing
     * the same 2000 ms rule as a release is sent after the record_time_too_long toast, shorter
     * clips are dropped. Levels 0 to 10 map onto six signal images, and any other value uses the
     * largest.
     */
    @Override
    public void updateMicStatus(int volume) {
        switch (volume) {
            case -1:
                mRLVoice.setVisibility(View.INVISIBLE);
                try {
                    final long recordTime = mAudioRecord.stopRecording();
                    if (recordTime / 1000 > 1) {
                        showToast(R.string.record_time_too_long);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addAudioReply(mAudioRecord.getmRecAudioFile().toString(),recordTime);
                            }
                        }, 500);
                    } else {
                        mRLVoice.setVisibility(View.GONE);
                        showToast(R.string.record_time_too_short);
                    }
                } catch (Exception e) {
                }
                break;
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

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    //有内容时显示发送按钮，否则显示加号按钮
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Whitespace-only text counts as empty, so the plus button stays; the emoji pager adapter
        // is told whether the box has content.
        if(!TextUtils.isEmpty(charSequence.toString().trim())){
            mIvChatIconAddMore.setVisibility(View.GONE);
            mBtnChatSend.setVisibility(View.VISIBLE);

            mEpaEmojiAdapter.setContent(true);
        } else {
            mBtnChatSend.setVisibility(View.GONE);
            mIvChatIconAddMore.setVisibility(View.VISIBLE);

            mEpaEmojiAdapter.setContent(false);
        }
    }

    /**
     * Pull-up loading is disabled in initControl.
     */
    @Override
    public void onLoadMore() {
        //不启用上拉加载
    }

    /**
     * These lifecycle overrides only add tracing calls around the base implementation.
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
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Runs on the main thread for each websocket push on this chat's channel. A what 0 message
     * marks the poll period as served, checks the first push entry for a transfer away from the
     * current engineer, a close or a deleted log, and then always fetches newer logs. The weak
     * reference only stops handling once the activity has been collected.
     */
    @NBSInstrumented
    private class MyChatHandler extends Handler {
        private WeakReference<ChatActivity> activityWeakReference;
        /**
         * Pushes arrive as a JSON array of PushInfo<ChatPush>; the generic type is captured once
         * for Gson.
         */
        private Type typeChatPush = new TypeToken<ArrayList<PushInfo<ChatPush>>>() {
        }.getType();
        private MyChatHandler(ChatActivity context){
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity activity = activityWeakReference.get();
            if(activity == null){
                return ;
            }

            if (msg.what == 0) {
                String message = (String) msg.obj;
                // Tells the 40-second timer that this period already had a push-driven fetch.
                isGetWithInMinute = true;
                //解析
                LogUtils.i(TAG, "长连接推送的通知: " + message);
                Gson gson = GsonUtils.getGsonUtils();
                List<PushInfo<ChatPush>> chatPushList = (List<PushInfo<ChatPush>>) NBSGsonInstrumentation.fromJson(gson, message, typeChatPush);
                //判断
                if(chatPushList != null && chatPushList.size() > 0){
                    // Only the first entry of the array is examined.
                    PushInfo<ChatPush> pushInfo = chatPushList.get(0);
                    ChatPush chatPush = pushInfo.data;

                    // Matches when the current engineer is the transfer source and not also the
                    // target.
                    if("chat_transfer".equals(chatPush.type)   //是会话转接消息
                            && EweiDeskInfo.getEngineerID().equals(String.valueOf(chatPush.transferFromEngineerId))
                            && !EweiDeskInfo.getEngineerID().equals(String.valueOf(chatPush.transferToEngineerId)) ){   //转接人id是当前用户且接受人不是自己

                        // A forced transfer asks the user before quitting; a normal transfer posts
                        // 30014 with the chat id and quits at once.
                        if("force_transfer".equals(chatPush.reason)){   //被强制转接会话
                            //弹出选择确认框，点击退出后，退出会话
                            showTransferFinishDialog();
                        } else if("transfer".equals(chatPush.reason)){  //普通转接
                            //移除List中此会话，发送eventBus 代表退出了此会话
                            EventBusNotify quitEventBusNotify = new EventBusNotify();
                            quitEventBusNotify.type = 30014;
                            quitEventBusNotify.obj = mChatId;
                            EventBus.getDefault().post(quitEventBusNotify);

                            chatQuit();
                        }
                    } else if("close_chat".equals(chatPush.type)){   //会话关闭的消息
                        //发送eventBus 代表会话因为别的原因被关闭
                        EventBusNotify closeEventBusNotify = new EventBusNotify();
                        // This activity's own onEvent also handles 3001 and reloads chat detail,
                        // which shows the closed state.
                        closeEventBusNotify.type = 3001;
                        closeEventBusNotify.obj = mChatId;
                        EventBus.getDefault().post(closeEventBusNotify);
                    } else if(Utils.equals("chat_log_delete",chatPush.type) && mChatAdapter != null){   //会话记录被删除 不管有没有这个消息
                        mChatAdapter.deleteChatLog(chatPush.chat_log_uid);
                    }
                }

                // Runs for every push, including after a quit has been started.
                requestChatLogList(false);
            }
        }
    }

}

/*
 * Collects a reply for a ticket state change chosen by the caller, such as grabbing, accepting,
 * assigning, pausing or solving a ticket, and sends it through TicketService. onCreate reads a
 * TicketUpdate and a type string from the launching intent; initView builds the lock toggle and
 * the paged emoji panel; initData sets the title, hint, text counter and the initial enabled state
 * of the finish button from that type. Pressing finish runs sentReply, which builds a
 * TicketComment, attaches it to the TicketUpdate and picks the service call by type.
 * requestListener receives the result, returns the comment to the caller and closes the screen.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;
import com.valnerio.helpdesk.widget.emoji.EmojiconData;
import com.valnerio.helpdesk.widget.emoji.GlobalOnItemClickManagerUtils;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionGridViewAdapter;
import com.valnerio.helpdesk.widget.emoji.adapter.EmotionPagerAdapter;
import com.valnerio.helpdesk.widget.emoji.keyboardview.EmojiIndicatorView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for writing the comment that goes with a ticket transition; dataType picks the title,
 * whether an empty reply is allowed, the default reply text and the service call used on send.
 */
@NBSInstrumented
public class TicketTurnActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TicketTurnActivity.class.getSimpleName();
    public NBSTraceUnit _nbs_trace;
    private EditText mEtReplyInfo;
    private TextView mTvTextSize;
    private ImageView mIvLock;
    /**
     * Toggled by the lock icon; when true the comment is sent with open set to false, see
     * sentReply.
     */
    private boolean isPublic = false;

    //流转意见最大字数
    private static final int TURN_TEXT_MAX_SIZE = 800;
    //功能标识
    private String dataType;
    //工单流转所需附加内容
    private TicketUpdate mTupdateInfo;
    //留言是否可为空
    private boolean isCanEmpty;
    /**
     * Created in onCreate, used by sentReply to convert emoji in the text, and released and
     * cleared in onDestroy.
     */
    private EmojiUtils emojiUtils;
    /**
     * Tracks whether the emoji panel or the soft keyboard is the active input; only
     * switchNowStatus changes it.
     */
    private EmojiconData.KeyboardStatus nowStatus = EmojiconData.KeyboardStatus.Default;
    private ImageView mIvEmojiIcon;
    private LinearLayout mLLEmojiContent;
    private ViewPager mVpEmotionContent;
    private EmotionPagerAdapter mEpaEmojiAdapter;
    private EmojiIndicatorView mEivllPointGroup;
    private LinearLayout mLLTicketTurnInfo;
    /**
     * The last comment built by sentReply; requestListener puts it in the result intent on
     * success.
     */
    private TicketComment tempTc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Trace start is paired with exitMethod on both the early-return path and the normal end
        // of onCreate.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_turn);

        // Both extras are required; if either is missing the screen shows an error toast and
        // closes before any view is set up.
        mTupdateInfo = (TicketUpdate) getIntent().getSerializableExtra("ticket_turn_info");
        dataType = getIntent().getStringExtra("ticket_turn_type");
        if (mTupdateInfo == null || dataType == null || TextUtils.isEmpty(dataType)) {
            showToast("工单流转数据出错，请重试");
            finish();
            // Closes the trace before returning, so the early exit ends it the same way the normal
            // path does.
            NBSTraceEngine.exitMethod();
            return;
        }

        // Created only on the normal path, so onDestroy checks it for null.
        emojiUtils = new EmojiUtils(this);
        initView();
        initData();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        mEtReplyInfo = (EditText) findViewById(R.id.et_ticket_turn_info);
        mTvTextSize = (TextView) findViewById(R.id.tv_ticket_turn_text_size);
        mIvLock = (ImageView) findViewById(R.id.iv_ticket_turn_lock);
        mLLEmojiContent = (LinearLayout) findViewById(R.id.ll_ticket_turn_emoji_info);
        mIvEmojiIcon = (ImageView) findViewById(R.id.iv_ticket_turn_chat);
        mVpEmotionContent = (ViewPager) findViewById(R.id.vp_complate_emotion_layout);
        mEivllPointGroup = (EmojiIndicatorView) findViewById(R.id.ll_point_group);
        mLLTicketTurnInfo = (LinearLayout) findViewById(R.id.ll_ticket_turn_info);


        // Flips between the unlocked and locked icon and background; the image shown is chosen
        // from the value before the flip, then isPublic is inverted.
        mIvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (isPublic){
                    mIvLock.setImageResource(R.mipmap.suo);
                    mLLTicketTurnInfo.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
                }else{
                    mIvLock.setImageResource(R.mipmap.suo_dianji);
                    mLLTicketTurnInfo.setBackgroundResource(R.drawable.shape_chat_reply_lock_bk);
                }
                isPublic = !isPublic;
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mIvEmojiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each tap toggles between the emoji panel and the keyboard.
                switchNowStatus(nowStatus == EmojiconData.KeyboardStatus.Emoji ? EmojiconData.KeyboardStatus.Default : EmojiconData.KeyboardStatus.Emoji);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The emoji pages must exist before the global click handler is attached to the edit text,
        // and switching to Default last leaves the panel hidden and the edit text focused with the
        // keyboard requested.
        initEmotion();
        GlobalOnItemClickManagerUtils.getInstance().attachToEditText(mEtReplyInfo);
        switchNowStatus(EmojiconData.KeyboardStatus.Default);

        mVpEmotionContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so the indicator can animate from it to the newly
            // selected page.
            int oldPagerPos = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //不需要
            }

            @Override
            public void onPageSelected(int newPagerPos) {
                NBSActionInstrumentation.onPageSelectedEnter(newPagerPos, this);
                mEivllPointGroup.playByStartPointToNext(oldPagerPos, newPagerPos);
                oldPagerPos = newPagerPos;
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //不需要
            }
        });
    }

    /**
     * Applies the given status: Emoji hides the keyboard and shows the panel, Default hides the
     * panel and focuses the edit text with the soft keyboard.
     */
    private void switchNowStatus(EmojiconData.KeyboardStatus newStatus) {
        nowStatus = newStatus;
        switch (nowStatus) {
            case Emoji:
                hideSoftKeyboard(mEtReplyInfo);
                // The panel is made visible 200 ms after the hide request rather than in the same
                // step.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLLEmojiContent.setVisibility(View.VISIBLE);
                    }
                }, 200);
                mIvEmojiIcon.setImageResource(R.mipmap.jianpan);
                break;
            case Default:
                mLLEmojiContent.setVisibility(View.GONE);
                mIvEmojiIcon.setImageResource(R.mipmap.btn_cmt_bar_emoji);
                // The edit text is made focusable again before requestFocus, otherwise the focus
                // request and showSoftInput have no target.
                mEtReplyInfo.setFocusable(true);
                mEtReplyInfo.setFocusableInTouchMode(true);
                mEtReplyInfo.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEtReplyInfo, 0);
                }
                // Puts the caret at the end of the existing text so typing continues after it.
                mEtReplyInfo.setSelection(mEtReplyInfo.getText().toString().length());
                break;

        }
    }


    /**
     * Sizes the emoji grids for seven columns and three rows with equal spacing, then splits the
     * emoji list into pages of 20.
     */
    private void initEmotion() {
        int screenWidth = Utils.getDisplayWidth(TicketTurnActivity.this); // 屏幕宽

        int spacing = Utils.dp2px(TicketTurnActivity.this, 14);
        // With a 1080 px wide screen and a spacing of 42 px, itemWidth is (1080 - 336) / 7 = 106
        // and gvHeight is 106 * 3 + 252 = 570.
        int itemWidth = (screenWidth - (spacing * 8)) / 7;
        int gvHeight = itemWidth * 3 + (spacing * 6);

        List<GridView> gvViewList = new ArrayList<>();
        List<Integer> singleEmojiList = new ArrayList<>();
        // Collects emoji indexes in groups of 20 and starts a new grid each time a group fills; 45
        // emoji would give pages of 20, 20 and 5.
        for (int i = 0; i < EmojiconData.EMOJI_DATA.length; i++) {
            singleEmojiList.add(i);
            if (singleEmojiList.size() == 20) {
                GridView gridview = createEmotionGridView(singleEmojiList, screenWidth, spacing, itemWidth, gvHeight);
                gvViewList.add(gridview);
                singleEmojiList = new ArrayList<>();
            }
        }
        // Adds the last partial page; when the count is an exact multiple of 20 the list is empty
        // here and no extra page is made.
        if (singleEmojiList.size() > 0) {
            GridView gridview = createEmotionGridView(singleEmojiList, screenWidth, spacing, itemWidth, gvHeight);
            gvViewList.add(gridview);
        }
        // The indicator gets one dot per page, matching the pages handed to the adapter.
        mEivllPointGroup.initIndicator(gvViewList.size());

        mEpaEmojiAdapter = new EmotionPagerAdapter(gvViewList);
        mVpEmotionContent.setAdapter(mEpaEmojiAdapter);
        // The pager is set to the grid height, since its own height would not follow the grids it
        // holds.
        LinearLayout.LayoutParams autoLp = new LinearLayout.LayoutParams(screenWidth, gvHeight);
        mVpEmotionContent.setLayoutParams(autoLp);

    }

    /**
     * 创建显示表情的GridView
     */
    private GridView createEmotionGridView(List<Integer> singleEmojiList, int screenWidth, int spacing, int itemWidth, int gvHeight) {
        // Each grid holds one page of emoji indexes; a transparent selector hides the press
        // highlight, and item clicks go to the shared handler attached to the edit text.
        GridView gridview = new GridView(this);
        gridview.setSelector(android.R.color.transparent);
        gridview.setNumColumns(7);
        gridview.setPadding(spacing, spacing, spacing, spacing);
        gridview.setHorizontalSpacing(spacing);
        // Rows use double the column spacing, which matches the spacing * 6 term in gvHeight for
        // three rows with padding above and below.
        gridview.setVerticalSpacing(spacing * 2);
        ViewGroup.LayoutParams gridViewLp = new ViewGroup.LayoutParams(screenWidth, gvHeight);
        gridview.setLayoutParams(gridViewLp);
        gridview.setAdapter(new EmotionGridViewAdapter(TicketTurnActivity.this, singleEmojiList, itemWidth));
        gridview.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance().getOnItemClickListener());
        return gridview;
    }

    private void initData() {
        String title = "";
        // Maps the type to the title and hint; the hint says which default reply is used when the
        // box is left empty, and a type not listed keeps an empty title.
        switch (dataType) {
            case "grab":
                title = "抢单";
                mEtReplyInfo.setHint("如未输入留言将默认回复“我来处理”");
                break;
            case "grab_to_solved ":
                title = "抢单并处理完毕";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "grab_to_pending":
                title = "抢单并置为暂停";
                mEtReplyInfo.setHint("如未输入留言将默认回复“我来处理”");
                break;
            case "accept":
                title = "接单";
                mEtReplyInfo.setHint("如未输入留言将默认回复“确认接单”");
                break;
            case "accept_to_solved":
                title = "接单并处理完毕";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "accept_to_pending":
                title = "接单并置为暂停";
                mEtReplyInfo.setHint("如未输入留言将默认回复“确认接单”");
                break;
            case "to_mine":
                title = "我来处理";
                mEtReplyInfo.setHint("如未输入留言将默认回复“我来处理”");
                break;
            case "reset":
                title = "重置工单";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "out_pending":
                title = "取消暂停";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "solved":
                title = "处理完毕";
                mEtReplyInfo.setHint("请输入留言");
                // Solving hides the lock and forces the comment to unlocked, so a solved comment
                // is always sent with open set to true.
                mIvLock.setVisibility(View.GONE);
                mIvLock.setImageResource(R.mipmap.suo);
                mEtReplyInfo.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
                isPublic = false;
                break;
            case "pending":
                title = "暂停工单";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "assign":
            case "assign_workflow":
                title = "工单分派";
                // Both assign types name the target from mTupdateInfo.to in the hint.
                mEtReplyInfo.setHint("如未输入留言将默认回复“工单交由" + mTupdateInfo.to + "处理”");
                break;
            case "previous_node":
                title = "退回上一个节点";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "next_node":
                title = "转交下一个节点";
                mEtReplyInfo.setHint("请输入留言");
                break;
            case "add_as_solution ":
                title = "添加解决方案";
                mEtReplyInfo.setHint("请输入留言");
                break;
            default:
                break;
        }
        // The finish button in the shared title bar calls this class's onClick.
        initTitle(title, "finish");
        setFinishClick("完成", this);


        //编辑框已经获得焦点，但是表情键盘还是弹起，所以手动强制隐藏表情键盘
        mEtReplyInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSoftInputShow()) {
                    switchNowStatus(EmojiconData.KeyboardStatus.Default);
                }
                return false;
            }
        });

        mEtReplyInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts on every change: up to 800 characters the counter is hidden and finish
                // is enabled unless the text is empty and empty is not allowed; above 800, for
                // example 805, the counter shows -5 in warning colour and finish is disabled.
                int size = mEtReplyInfo.getText().toString().length();

                if (size <= TURN_TEXT_MAX_SIZE) {
                    mTvTextSize.setVisibility(View.INVISIBLE);
                    //不可以为空
                    if (!isCanEmpty && TextUtils.isEmpty(mEtReplyInfo.getText().toString())) {
                        mTvFinish.setTextColor(getResources().getColor(R.color.et_hint_color));
                        mTvFinish.setEnabled(false);
                    } else {
                        mTvFinish.setTextColor(getResources().getColor(R.color.white));
                        mTvFinish.setEnabled(true);
                    }
                } else {
                    mTvTextSize.setVisibility(View.VISIBLE);
                    mTvTextSize.setTextColor(getResources().getColor(R.color.chat_warning));
                    mTvTextSize.setText("-" + (size - TURN_TEXT_MAX_SIZE));
                    mTvFinish.setTextColor(getResources().getColor(R.color.et_hint_color));
                    mTvFinish.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the finish button state before any typing, because the text watcher only reacts to
        // later changes.
        setFinishType();
    }

    /**
     * Types with a default reply start with finish enabled and allow empty text; every other type
     * starts disabled and needs text.
     */
    private void setFinishType() {
        switch (dataType) {
            case "grab":
            case "grab_to_pending":
            case "accept":
            case "accept_to_pending":
            case "to_mine":
            case "assign":
            case "assign_workflow":
                //可为空时初始完成可点
                mTvFinish.setTextColor(getResources().getColor(R.color.white));
                mTvFinish.setEnabled(true);
                isCanEmpty = true;
                break;
            case "grab_to_solved ":
            case "accept_to_solved":
                // Hides the lock and then falls through to the default branch, so these types also
                // need text.
                mIvLock.setVisibility(View.GONE);
            default:
                //不可为空
                mTvFinish.setTextColor(getResources().getColor(R.color.et_hint_color));
                mTvFinish.setEnabled(false);
                isCanEmpty = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the title bar finish button is handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.tv_common_finish:
                sentReply();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void finish() {
        // The edit text is null when onCreate closed the screen early, so the keyboard is hidden
        // only when it exists.
        if (mEtReplyInfo != null) {
            hideSoftKeyboard(mEtReplyInfo);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the emoji helper and drops the reference so it is not used after the activity
        // is gone.
        if (emojiUtils != null) {
            emojiUtils.onDestroy();
            emojiUtils = null;
        }
    }

    /**
     * Shared callback for every send path; the loading dialog is always hidden, but only success
     * clears the text, posts an EventBus notification of type 2001, returns the comment and
     * closes.
     */
    private EweiCallBack.RequestListener requestListener = new EweiCallBack.RequestListener() {
        @Override
        public void requestInfo(Object object, boolean isSuccess, boolean isNetRequestSuccess) {
            hideLoadingDialog();
            if (isSuccess) {
                mEtReplyInfo.setText("");
                ToastUtils.showToast("回复成功！");
                EventBusNotify notify = new EventBusNotify();
                notify.type = 2001;
                notify.obj = true;
                EventBus.getDefault().post(notify);

                // The launching intent is reused as the result, carrying the sent comment back to
                // the caller with RESULT_OK.
                getIntent().putExtra("ticket_comment_info", tempTc);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    };

    /**
     * 发送回复
     */
    private void sentReply() {
        // Builds a fresh comment on each press and stores it in tempTc so the callback can return
        // it.
        tempTc = new TicketComment();
        // open is the inverse of isPublic, so the unlocked default sends open as true.
        tempTc.open = !isPublic;
        tempTc.type = 1;
        // The text is trimmed and its emoji converted before sending; an empty result is what the
        // default-reply branches below test.
        tempTc.content = emojiUtils.emoji2SystemCode(mEtReplyInfo.getText().toString().trim());
        tempTc.user = EweiDeskInfo.getUserInfo().user;
        tempTc.createdAt = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        // Location comes from the last activity's PoiInfo and is added only when location is
        // enabled and the address is not empty.
        BaseActivity bak = EweiHelpDeskApplication.getLastActivity();
        if (bak != null) {
            PoiInfo poiInfo = bak.getmPoiInfo();
            if (poiInfo != null && EweiDeskInfo.isOpenLoction() && !TextUtils.isEmpty(poiInfo.address)) {
                tempTc.address = poiInfo.address;
                // Coordinates are added only when the location passes Utils.isLocation; each is
                // rounded half up to ten decimal places, so 116.40387397122345 becomes
                // 116.4038739712.
                if (poiInfo.location != null && Utils.isLocation(poiInfo.location.latitude, poiInfo.location.longitude)){
                    BigDecimal decimal = new BigDecimal(poiInfo.location.longitude);
                    tempTc.axisX = decimal.setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
                    decimal = new BigDecimal(poiInfo.location.latitude);
                    tempTc.axisY = decimal.setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
            }
        }
        // Records the device maker and links the comment to the ticket by id only.
        tempTc.equipment = Build.MANUFACTURER;
        Ticket ticket = new Ticket();
        ticket.id = mTupdateInfo.id;
        tempTc.ticket = ticket;
        tempTc.uId = Utils.getUid();
        // The comment is attached to the update before validation, so assign and to_mine send it
        // inside mTupdateInfo.
        mTupdateInfo.ticketComment = tempTc;


        // Text made only of spaces is refused with a dialog; fully empty text passes here and is
        // handled per type below.
        if (!TextUtils.isEmpty(mEtReplyInfo.getText().toString()) && TextUtils.isEmpty(mEtReplyInfo.getText().toString().trim())) {
            new ComAlertDialog(TicketTurnActivity.this).onlyShowMessage("不能发布空白回复。").show();
            return;
        }


        // Each branch either fills in a default reply or refuses an empty one, shows the loading
        // dialog and calls the matching service method with requestListener.
        try {
            switch (dataType) {
                case "grab":
                case "grab_to_solved ":
                case "grab_to_pending":
                    // Grab types send a default reply when the box is empty.
                    if (TextUtils.isEmpty(tempTc.content)) {
                        tempTc.content = "我来处理";
                    }
                    showLoadingDialog(null);
                    TicketService.getInstance().sendTicketReply(dataType, tempTc, requestListener);
                    break;

                case "accept":
                case "accept_to_solved":
                case "accept_to_pending":
                    // Accept types do the same with their own default reply.
                    if (TextUtils.isEmpty(tempTc.content)) {
                        tempTc.content = "确认接单";
                    }
                    showLoadingDialog(null);
                    TicketService.getInstance().sendTicketReply(dataType, tempTc, requestListener);
                    break;

                case "pending":
                case "out_pending":
                case "solved":
                case "reset":
                    //这些操作必须填写回复
                    if (TextUtils.isEmpty(tempTc.content)) {
                        ToastUtils.showToast("回复不能为空");
                        return;
                    }
                    showLoadingDialog(null);
                    TicketService.getInstance().sendTicketReply(dataType, tempTc, requestListener);
                    break;
                case "add_as_solution ":
                    //添加解决方案
                    if (TextUtils.isEmpty(tempTc.content)) {
                        ToastUtils.showToast("回复不能为空");
                        return;
                    }
                    showLoadingDialog(null);
                    TicketService.getInstance().sendTicketAsSolution(tempTc, requestListener);
                    break;
                case "to_mine":
                    if (TextUtils.isEmpty(tempTc.content)) {
                        tempTc.content = "我来处理";
                    }
                    // The request is sent only when an engineer id is set on the update.
                    if (mTupdateInfo.engineerId != null) {
                        showLoadingDialog(null);
                        TicketService.getInstance().sendAssignToEngineer(String.valueOf(mTupdateInfo.id), mTupdateInfo, requestListener);
                    }
                    break;

                case "assign_workflow":
                    //分派工单到工作流
                    if (TextUtils.isEmpty(tempTc.content)) {
                        tempTc.content = "工单交由 " + mTupdateInfo.to + " 处理";
                    }
                    // Sent only when the update carries a workflow template id.
                    if (mTupdateInfo.activitiWorkflowTemplateId != null) {
                        showLoadingDialog(null);
                        TicketService.getInstance().sendAssignToWorkflow(mTupdateInfo, requestListener);
                    }
                    break;

                case "assign":
                    //指定工程师时分派给工程师，否则分派到服务台
                    if (TextUtils.isEmpty(tempTc.content)) {
                        tempTc.content = "工单交由 " + mTupdateInfo.to + " 处理";
                    }
                    showLoadingDialog(null);
                    // With an engineer id the ticket goes to that engineer; without one it goes to
                    // the service desk.
                    if (mTupdateInfo.engineerId != null) {
                        TicketService.getInstance().sendAssignToEngineer(String.valueOf(mTupdateInfo.id), mTupdateInfo, requestListener);
                    } else {
                        TicketService.getInstance().sendAssignToServicedesk(String.valueOf(mTupdateInfo.id), mTupdateInfo, requestListener);
                    }
                    break;
                case "previous_node":
                case "next_node":
                    // Moving between workflow nodes needs a reply, then sends the type so the
                    // service can tell the direction.
                    if (TextUtils.isEmpty(tempTc.content)) {
                        ToastUtils.showToast("回复不能为空");
                        return;
                    }
                    showLoadingDialog(null);
                    TicketService.getInstance().ticketToNextOrPrevious(dataType, String.valueOf(mTupdateInfo.id), tempTc, requestListener);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception while sending is only logged; the screen stays open and no result is
            // set.
            LogUtils.e(TAG, e.toString());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below report each event to the trace instrumentation and
        // otherwise only call through to the superclass.
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}

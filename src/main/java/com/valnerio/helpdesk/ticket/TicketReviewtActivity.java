/*
 * Lets a user review a ticket by choosing pass or not-pass. When the server's evaluation config is
 * open, the user also says whether the ticket was solved and rates satisfaction, loyalty and
 * recommendation before submitting. onCreate binds the views and fetches the evaluation config.
 * Its callback applies titles and default answers, then fetches any existing evaluation for the
 * ticket, whose values override those defaults. All answers collect in the shared resultValue
 * object, which the radio-group and rating-bar listeners keep updated. Confirm validates
 * resultValue and sends it with the pass flag and ticket id, finishing with RESULT_OK on success.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Evaluate;
import com.valnerio.helpdesk.entity.EvaluateConfig;
import com.valnerio.helpdesk.entity.EvaluateOptions;
import com.valnerio.helpdesk.entity.EvaluateReview;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Serves as its own listener for the confirm click, both radio groups and all three rating bars,
 * telling the sources apart only by view id.
 */
@NBSInstrumented
public class TicketReviewtActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener {
    private static final String TAG = "TicketReviewtActivity";

    /**
     * 工单评价
     */
    private LinearLayout mLLReviewContent;

    /**
     * 是否通过
     */
    private RadioButton mRbPass;
    private RadioButton mRbNotPass;
    private RadioGroup mRgIsPass;

    /**
     * 是否解决
     */
    private TextView mTvTitleSolve;
    private RadioButton mRbSolve;
    private RadioButton mRbUnsolved;
    private RadioGroup mRgIssolve;

    /**
     * 服务满意度
     */
    private TextView mTvTitleSatisfaction;
    private RatingBar mRbSatisfaction;

    /**
     * 忠诚度
     */
    private LinearLayout mLLLoyalty;
    private TextView mTvTitleLoyalty;
    private RatingBar mRbLoyalty;

    /**
     * 推荐度
     */
    private LinearLayout mLLRecommend;
    private TextView mTvTitleRecommend;
    private RatingBar mRbRecommend;

    /**
     * 描述
     */
    private TextView mTvTitleSuggest;
    private EditText mEtContent;

    /**
     * 确认
     */
    private TextView mTvConfirm;

    /**
     * 评价结果
     */
    private Evaluate resultValue;

    /**
     * 是否评价配置打开
     */
    private boolean isEvaluateConfigOpen;

    /**
     * ticket
     */
    private Ticket mTicket;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing start and exitMethod calls bracket the whole body, so any new setup belongs
        // between them.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_review);
        // resultValue starts with isReviewPass true, so a submission that never touches the pass
        // group is sent as passed. solved stays null until the config callback fills it in.
        if (resultValue == null) {
            resultValue = new Evaluate();
            resultValue.isReviewPass = true;
        }
        // The "ticket" extra must be present, because its id is used both to fetch the existing
        // evaluation and to submit the review.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");
        initControl();
        // 获取评审内容
        getSuggestSet();
        NBSTraceEngine.exitMethod();
    }

    private void getSuggestSet() {
        showLoadingDialog("正在加载...");
        TicketService.getInstance()
                .getEvaluateConfig(new EweiCallBack.RequestListener<EvaluateConfig>() {
                    @Override
                    public void requestInfo(EvaluateConfig data, boolean flag,
                                            boolean code) {
                        // The dialog is hidden whatever the outcome. A failed request may deliver
                        // null data, which analyticalData replaces with a default config.
                        hideLoadingDialog();
                        analyticalData(data);
                    }
                });
    }

    private void analyticalData(EvaluateConfig data) {
        // A null config becomes a fresh EvaluateConfig, so every field read below comes from its
        // defaults instead of throwing here.
        if (data == null) {
            data = new EvaluateConfig();
        }
        isEvaluateConfigOpen = data.open;
        mLLReviewContent.setVisibility(isEvaluateConfigOpen ? View.VISIBLE : View.GONE);
        // An option whose defaultValue is empty counts as the preselected answer. A null
        // defaultValue is replaced with non-empty text so the isEmpty checks below do not pick it.
        for (EvaluateOptions q : data.getQuestionOptions()) {
            if (q.defaultValue == null) {
                q.defaultValue = "flase";
            }
        }
        mTvTitle.setText(data.title);
        mTvTitleSolve.setText(data.firstQuestionTitle);
        // At least two question options are required: index 0 labels the solved answer and index 1
        // the unsolved one.
        mRbSolve.setText(((EvaluateOptions) data.getQuestionOptions().get(0)).name);
        mRbUnsolved.setText(((EvaluateOptions) data.getQuestionOptions().get(1)).name);
        // For example, defaults of "" and "x" check Solved and set solved=true. Defaults of "x"
        // and "x" check neither and leave solved null, which blocks submission until the user
        // picks one.
        if (TextUtils.isEmpty(((EvaluateOptions) data.getQuestionOptions().get(0)).defaultValue)) {
            resultValue.solved = true;
            mRbSolve.setChecked(true);
            mRbUnsolved.setChecked(false);
        } else if (TextUtils.isEmpty(((EvaluateOptions) data.getQuestionOptions().get(1)).defaultValue)) {
            mRbSolve.setChecked(false);
            mRbUnsolved.setChecked(true);
            resultValue.solved = false;
        } else {
            mRbSolve.setChecked(false);
            mRbUnsolved.setChecked(false);
            resultValue.solved = null;
        }
        mTvTitleSatisfaction.setText(data.secondQuestionTitle);
        // The score falls back to 5 when the config gives no default. A default of "3" yields
        // rating 3 and score "3". The string is rewritten from the parsed int, so resultValue
        // always holds the integer text shown on the bar.
        int score = 5;
        if (!TextUtils.isEmpty(data.secondQuestionDefaultScore)) {
            resultValue.score = data.secondQuestionDefaultScore;
            score = Integer.parseInt(data.secondQuestionDefaultScore);
        }
        resultValue.score = String.valueOf(score);
        mRbSatisfaction.setRating(score);
        // Loyalty and recommend are shown and given defaults only when enabled. Otherwise their
        // containers are GONE, and checkResultValue skips them.
        if (data.loyaltyQuestionOpen) {
            mLLLoyalty.setVisibility(View.VISIBLE);
            mTvTitleLoyalty.setText(data.loyaltyQuestionTitle);
            int l = 5;
            if (!TextUtils.isEmpty(data.loyaltyQuestionDefaultScore)) {
                resultValue.loyalty = data.loyaltyQuestionDefaultScore;
                l = Integer.parseInt(data.loyaltyQuestionDefaultScore);
            }
            resultValue.loyalty = String.valueOf(l);
            mRbLoyalty.setRating(l);
        } else {
            mLLLoyalty.setVisibility(View.GONE);
        }
        if (data.recommendQuestionOpen) {
            mLLRecommend.setVisibility(View.VISIBLE);
            mTvTitleRecommend.setText(data.recommendQuestionTitle);
            int r = 5;
            if (!TextUtils.isEmpty(data.recommendQuestionDefaultScore)) {
                resultValue.recommend = data.recommendQuestionDefaultScore;
                r = Integer.parseInt(data.recommendQuestionDefaultScore);
            }
            resultValue.recommend = String.valueOf(r);
            mRbRecommend.setRating(r);
        } else {
            mLLRecommend.setVisibility(View.GONE);
        }
        mTvTitleSuggest.setText(data.description);
        // The config content is only a hint, so the suggestion box starts empty unless an existing
        // evaluation fills it.
        mEtContent.setHint(data.content);
        // Called last, so a saved evaluation overrides every default set above.
        getTicketEvaluate();
    }

    private void getTicketEvaluate() {
        showLoadingDialog("正在加载...");
        TicketService.getInstance()
                .getTicketEvaluate(mTicket.id, new EweiCallBack.RequestListener<Evaluate>() {
                    @Override
                    public void requestInfo(Evaluate data, boolean flag,
                                            boolean code) {
                        hideLoadingDialog();
                        // With no saved evaluation, the config defaults stay in place. Otherwise
                        // the saved solved flag always decides which radio button is checked.
                        if (data != null) {
                            if (data.solved) {
                                resultValue.solved = true;
                                mRbSolve.setChecked(true);
                                mRbUnsolved.setChecked(false);
                            } else {
                                mRbSolve.setChecked(false);
                                mRbUnsolved.setChecked(true);
                                resultValue.solved = false;
                            }

                            // The same fallback to 5 and the same normalisation apply here. The
                            // loyalty and recommend bars are set even when their sections are
                            // hidden.
                            int score = 5;
                            if (!TextUtils.isEmpty(data.score)) {
                                resultValue.score = data.score;
                                score = Integer.parseInt(data.score);
                            }
                            resultValue.score = String.valueOf(score);
                            mRbSatisfaction.setRating(score);
                            int l = 5;
                            if (!TextUtils.isEmpty(data.loyalty)) {
                                resultValue.loyalty = data.loyalty;
                                l = Integer.parseInt(data.loyalty);
                            }
                            resultValue.loyalty = String.valueOf(l);
                            mRbLoyalty.setRating(l);
                            int r = 5;
                            if (!TextUtils.isEmpty(data.recommend)) {
                                resultValue.recommend = data.recommend;
                                r = Integer.parseInt(data.recommend);
                            }
                            resultValue.recommend = String.valueOf(r);
                            mRbRecommend.setRating(r);
                            // Saved suggestion text replaces the box only when it is non-empty.
                            if (!TextUtils.isEmpty(data.suggestion)) {
                                mEtContent.setText(data.suggestion);
                            }
                        }
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        initTitle("工单审核");

        // 评论内容
        mLLReviewContent = (LinearLayout) findViewById(R.id.ll_review_content);

        // 是否通过控件
        mRbPass = (RadioButton) findViewById(R.id.rb_suggest_pass);
        mRbNotPass = (RadioButton) findViewById(R.id.rb_suggest_notpass);
        mRgIsPass = (RadioGroup) findViewById(R.id.rg_suggest_ispass);

        // 是否解决控件
        mTvTitleSolve = (TextView) findViewById(R.id.tv_suggest_title_solve);
        mRbSolve = (RadioButton) findViewById(R.id.rb_suggest_solve);
        mRbUnsolved = (RadioButton) findViewById(R.id.rb_suggest_unsolved);
        mRgIssolve = (RadioGroup) findViewById(R.id.rg_suggest_issolve);

        // 满意度控件
        mTvTitleSatisfaction = (TextView) findViewById(R.id.tv_suggest_title_satisfaction);
        mRbSatisfaction = (RatingBar) findViewById(R.id.rb_suggest_satisfaction);
        // Each rating bar shares onRatingChanged, which writes straight into resultValue, so the
        // bars must be bound before any rating is set.
        mRbSatisfaction.setOnRatingBarChangeListener(this);

        // 忠诚度评分
        mLLLoyalty = (LinearLayout) findViewById(R.id.ll_content_loyalty);
        mTvTitleLoyalty = (TextView) findViewById(R.id.tv_suggest_title_loyalty);
        mRbLoyalty = (RatingBar) findViewById(R.id.rb_suggest_loyalty);
        mRbLoyalty.setOnRatingBarChangeListener(this);

        // 推荐度评分
        mLLRecommend = (LinearLayout) findViewById(R.id.ll_content_recommend);
        mTvTitleRecommend = (TextView) findViewById(R.id.tv_suggest_title_recommend);
        mRbRecommend = (RatingBar) findViewById(R.id.rb_suggest_recommend);
        mRbRecommend.setOnRatingBarChangeListener(this);

        mTvTitleSuggest = (TextView) findViewById(R.id.tv_suggest_title_suggest);
        mEtContent = (EditText) findViewById(R.id.et_suggest_content);

        mTvConfirm = (TextView) findViewById(R.id.tv_suggest_confirm);

        // The same extra is read again here, giving the same ticket as in onCreate.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");
        // Both radio groups share one onCheckedChanged handler.
        mRgIsPass.setOnCheckedChangeListener(this);
        mRgIssolve.setOnCheckedChangeListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()) {
            case R.id.rb_suggest_satisfaction:
                // Ratings are truncated to whole numbers, so a bar at 3.5 stores "3".
                resultValue.score = String.valueOf((int) rating);
                break;
            case R.id.rb_suggest_loyalty:
                resultValue.loyalty = String.valueOf((int) rating);
                break;
            case R.id.rb_suggest_recommend:
                resultValue.recommend = String.valueOf((int) rating);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the confirm view is handled; other clicks just pass through the instrumentation
        // calls.
        if (v.getId() == R.id.tv_suggest_confirm) {
            checkResultValue();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Submission requires a solved answer while the config is open, and a satisfaction score that
     * Utils.equals does not report as 0. Loyalty and recommend are checked only while their
     * sections are visible. Any failure shows one alert and sends nothing.
     */
    private void checkResultValue() {
        boolean checkFlag = true;
        if (isEvaluateConfigOpen && resultValue.solved == null) {
            checkFlag = false;
        }
        if (Utils.equals(resultValue.score, 0)) {
            checkFlag = false;
        }
        if (mLLLoyalty.getVisibility() == View.VISIBLE && Utils.equals(resultValue.loyalty, 0)) {
            checkFlag = false;
        }
        if (mLLRecommend.getVisibility() == View.VISIBLE && Utils.equals(resultValue.recommend, 0)) {
            checkFlag = false;
        }
        if (checkFlag) {
            // The suggestion is read from the edit box only at submit time, since no listener
            // tracks its text.
            resultValue.suggestion = mEtContent.getText().toString();
            sentTicketReview();
        } else {
            new ComAlertDialog(this).onlyShowMessage("请您为当前工单评分后再点击提交");
        }
    }

    private void sentTicketReview() {
        showLoadingDialog("意见反馈中...");
        EvaluateReview mEvaluateReview = new EvaluateReview();
        boolean isReviewPass = resultValue.isReviewPass;
        // The evaluation is attached only when the config was open. Otherwise the request carries
        // just the pass flag and the ticket id.
        if (isEvaluateConfigOpen) {
            mEvaluateReview.ticketEvaluate = resultValue;
        } else {
            mEvaluateReview.ticketEvaluate = null;
        }
        mEvaluateReview.isReviewPass = isReviewPass;
        mEvaluateReview.ticketId = mTicket.id;

        TicketService.getInstance().sentReview(mEvaluateReview, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean flag, boolean code) {
                hideLoadingDialog();
                // On success the launching intent is returned with RESULT_OK and the screen
                // closes. On failure it stays open, with resultValue intact, so the user can
                // submit again.
                if (flag) {
                    setResult(RESULT_OK, getIntent());
                    finish();
                    showToast("工单审核成功!");
                } else {
                    showToast("工单审核失败!");
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The button ids differ across the two groups, so one switch can update isReviewPass or
        // solved without checking which group fired.
        switch (checkedId) {
            case R.id.rb_suggest_pass:
                resultValue.isReviewPass = true;
                break;
            case R.id.rb_suggest_notpass:
                resultValue.isReviewPass = false;
                break;
            case R.id.rb_suggest_solve:
                resultValue.solved = true;
                break;
            case R.id.rb_suggest_unsolved:
                resultValue.solved = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports the event to the performance instrumentation before
        // calling super.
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
        // The restart hooks surround super so the instrumentation can time the restart.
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
        // The start and stop hooks tell the instrumentation's state monitor that this activity
        // became visible or hidden.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * This public field is not read anywhere in this class.
     */
    public NBSTraceUnit _nbs_trace;
}

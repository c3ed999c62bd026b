/*
 * Collects a service evaluation: whether the issue was solved, a satisfaction score, optional
 * loyalty and recommendation scores, and free text. onCreate binds the views and fetches the
 * evaluation config. analyticalData fills in the labels and seeds resultValue with the config's
 * defaults, and the radio and rating listeners then keep resultValue in step with the user's
 * input. Submit validates the answers and opens TicketSignatureActivity with request code 490.
 * When that screen returns RESULT_OK, the suggestion text and signature id are added, and
 * resultValue goes back to the caller on the same intent.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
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
 * 服务评价Activity-服务评价
 */
@NBSInstrumented
public class TicketSuggestActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener {

    private static final String TAG = "SuggestActivity";
    public NBSTraceUnit _nbs_trace;
    private TextView mTvTitleSolve;
    private RadioButton mRbSolve;
    private RadioButton mRbUnsolved;
    private RadioGroup mRgIssolve;
    private TextView mTvTitleSatisfaction;
    private RatingBar mRbSatisfaction;
    private LinearLayout mLLLoyalty;
    private TextView mTvTitleLoyalty;
    private RatingBar mRbLoyalty;
    private EditText mEtContent;
    private TextView mTvConfirm;
    /**
     * A single Evaluate built up across the screen. It goes back to the caller as the
     * "resultValue" extra.
     */
    private Evaluate resultValue; // 评价返回数据对象
    /**
     * Not read here. It is forwarded unchanged to the signature screen.
     */
    private Ticket mTicket;
    private TextView mTvTitleSuggest;

    //recommendQuestionTitle
    private LinearLayout mLLRecommend;
    private TextView mTvTitleRecommend;
    private RatingBar mRbRecommend;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_suggest);
        // On a fresh instance the field is null here, so a new Evaluate exists before any listener
        // or callback writes to it.
        if (resultValue == null) {
            resultValue = new Evaluate();
        }
        // initControl must run before the config request, because analyticalData writes to the
        // views it binds.
        initControl();
        getSuggestSet();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 获取服务评价配置
     */
    private void getSuggestSet() {
        showLoadingDialog("正在加载...");
        // The loading dialog is hidden whatever the outcome. The config is applied even when the
        // request fails, and it may then be null.
        TicketService.getInstance().getEvaluateConfig(new EweiCallBack.RequestListener<EvaluateConfig>() {
            @Override
            public void requestInfo(EvaluateConfig t, boolean isSuccess, boolean isFinish) {
                hideLoadingDialog();
                analyticalData(t);
            }
        });
    }

    private void analyticalData(EvaluateConfig evaluateConfig) {
        // A null config is replaced by a default EvaluateConfig so the rest of the method can read
        // its fields.
        if (evaluateConfig == null) {
            evaluateConfig = new EvaluateConfig();
        }
        // Null option defaults are replaced with a non-empty string. Below, only an empty
        // defaultValue marks the preselected choice.
        for (EvaluateOptions evaluateOptions : evaluateConfig.getQuestionOptions()) {
            if (evaluateOptions.defaultValue == null) {
                evaluateOptions.defaultValue = "flase";
            }
        }
        // 标题
        mTvTitle.setText(evaluateConfig.title);


        // The config title shown above also becomes the signature screen's title at submit.
        mTvTitleSolve.setText(evaluateConfig.firstQuestionTitle);
        //单选框数据填充
        mRbSolve.setText(evaluateConfig.getQuestionOptions().get(0).name);
        mRbUnsolved.setText(evaluateConfig.getQuestionOptions().get(1).name);

        // The first option with an empty default is preselected. For example, defaults ("", "x")
        // check solved and set solved to true, while ("x", "y") check neither and leave solved
        // null, which blocks submit until the user picks one.
        if (TextUtils.isEmpty(evaluateConfig.getQuestionOptions().get(0).defaultValue)) {
            resultValue.solved = true;
            mRbSolve.setChecked(true);
            mRbUnsolved.setChecked(false);
        } else if (TextUtils.isEmpty(evaluateConfig.getQuestionOptions().get(1).defaultValue)) {
            mRbSolve.setChecked(false);
            mRbUnsolved.setChecked(true);
            resultValue.solved = false;
        } else {
            mRbSolve.setChecked(false);
            mRbUnsolved.setChecked(false);
            resultValue.solved = null;
        }
        //满意度
        mTvTitleSatisfaction.setText(evaluateConfig.secondQuestionTitle);
        //选中评价的默认值
        int defaultRatingScore = 5;
        // The rating defaults to 5 stars unless the config gives a score. For example, a default
        // of "3" gives score "3" and three stars, the same string form that onRatingChanged
        // writes.
        if (!TextUtils.isEmpty(evaluateConfig.secondQuestionDefaultScore)) {
            resultValue.score = evaluateConfig.secondQuestionDefaultScore;
            defaultRatingScore = Integer.parseInt(evaluateConfig.secondQuestionDefaultScore);
        }
        resultValue.score = String.valueOf(defaultRatingScore);
        // setRating can fire onRatingChanged, which writes the same value to score again.
        mRbSatisfaction.setRating(defaultRatingScore);


        //忠诚度是否显示
        if (evaluateConfig.loyaltyQuestionOpen) {
            // The loyalty section is shown only when enabled. Its visibility later decides whether
            // checkResultValue requires a loyalty score.
            mLLLoyalty.setVisibility(View.VISIBLE);
            //忠诚度title
            mTvTitleLoyalty.setText(evaluateConfig.loyaltyQuestionTitle);
            int defaultRatingLoyalty = 5;
            if (!TextUtils.isEmpty(evaluateConfig.loyaltyQuestionDefaultScore)) {
                resultValue.loyalty = evaluateConfig.loyaltyQuestionDefaultScore;
                defaultRatingLoyalty = Integer.parseInt(evaluateConfig.loyaltyQuestionDefaultScore);
            }
            resultValue.loyalty = String.valueOf(defaultRatingLoyalty);
            mRbLoyalty.setRating(defaultRatingLoyalty);
        } else {
            mLLLoyalty.setVisibility(View.GONE);
        }

        // 推荐度是否显示
        if (evaluateConfig.recommendQuestionOpen) {
            // Same pattern as loyalty: visibility both shows the question and makes its score
            // required at submit.
            mLLRecommend.setVisibility(View.VISIBLE);
            //推荐度title
            mTvTitleRecommend.setText(evaluateConfig.recommendQuestionTitle);
            int defaultRatingRecommend = 5;
            if (!TextUtils.isEmpty(evaluateConfig.recommendQuestionDefaultScore)) {
                resultValue.recommend = evaluateConfig.recommendQuestionDefaultScore;
                defaultRatingRecommend = Integer.parseInt(evaluateConfig.recommendQuestionDefaultScore);
            }
            resultValue.recommend = String.valueOf(defaultRatingRecommend);
            mRbRecommend.setRating(defaultRatingRecommend);
        } else {
            mLLRecommend.setVisibility(View.GONE);
        }
        //不满意 建议
        mTvTitleSuggest.setText(evaluateConfig.description);
        //正文 占位符
        mEtContent.setHint(evaluateConfig.content);
    }

    /**
     * Binds views and listeners. Every view field used by analyticalData and checkResultValue is
     * set here.
     */
    private void initControl() {
        initTitle("服务评价");
        mTvTitleSolve = (TextView) findViewById(R.id.tv_suggest_title_solve);
        mRbSolve = (RadioButton) findViewById(R.id.rb_suggest_solve);
        mRbUnsolved = (RadioButton) findViewById(R.id.rb_suggest_unsolved);
        mRgIssolve = (RadioGroup) findViewById(R.id.rg_suggest_issolve);
        mTvTitleSatisfaction = (TextView) findViewById(R.id.tv_suggest_title_satisfaction);
        mRbSatisfaction = (RatingBar) findViewById(R.id.rb_suggest_satisfaction);
        mRbSatisfaction.setOnRatingBarChangeListener(this);
        mLLLoyalty = (LinearLayout) findViewById(R.id.ll_content_loyalty);
        mTvTitleLoyalty = (TextView) findViewById(R.id.tv_suggest_title_loyalty);
        mRbLoyalty = (RatingBar) findViewById(R.id.rb_suggest_loyalty);
        mRbLoyalty.setOnRatingBarChangeListener(this);

        mLLRecommend = (LinearLayout) findViewById(R.id.ll_content_recommend);
        mTvTitleRecommend = (TextView) findViewById(R.id.tv_suggest_title_recommend);
        mRbRecommend = (RatingBar) findViewById(R.id.rb_suggest_recommend);
        mRbRecommend.setOnRatingBarChangeListener(this);

        mTvTitleSuggest = (TextView) findViewById(R.id.tv_suggest_title_suggest);
        mEtContent = (EditText) findViewById(R.id.et_suggest_content);
        mTvConfirm = (TextView) findViewById(R.id.tv_suggest_confirm);
        // The ticket is kept only to pass it on to the signature screen.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");

        mRgIssolve.setOnCheckedChangeListener(this);
        mTvConfirm.setOnClickListener(this);
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings are cut to whole numbers and stored as strings. For example, a rating of 3.5 is
        // stored as "3".
        switch (ratingBar.getId()) {
            case R.id.rb_suggest_satisfaction:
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
        switch (v.getId()) {
            case R.id.tv_suggest_confirm: // 提交
                checkResultValue();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Submit needs a solved or unsolved choice and scores that Utils.equals does not treat as 0,
     * for satisfaction and for each visible optional question. Hidden sections are not checked.
     */
    private void checkResultValue() {
        if (resultValue.solved != null
                && !Utils.equals(resultValue.score, 0)
                &&!(mLLLoyalty.getVisibility() == View.VISIBLE && Utils.equals(resultValue.loyalty, 0))
                &&!(mLLRecommend.getVisibility() == View.VISIBLE && Utils.equals(resultValue.recommend, 0))) {

            Intent intent = new Intent(this, TicketSignatureActivity.class);
            intent.putExtra("ticket", mTicket); // 下一个页面带过去的 工单对象
            // The title text, possibly replaced by the config, becomes the signature screen's
            // title.
            intent.putExtra("evaluateTitle", mTvTitle.getText().toString());
            // Request code 490 is matched again in onActivityResult.
            startActivityForResult(intent, 490);
        } else {
            // Failed validation only shows a message. Nothing is sent and the screen stays open.
            new ComAlertDialog(this).onlyShowMessage("请您为本次服务评分后再点击提交");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 签写 回调
        if (resultCode == RESULT_OK && requestCode == 490) {
            // The free text is read only now, after signing, so every edit made before submit is
            // included.
            resultValue.suggestion = mEtContent.getText().toString();
            // TicketSignatureActivity puts signId as a string built from its upload result.
            String signId = data.getStringExtra("signId");
            resultValue.signature = new Evaluate.SignatureID();
            resultValue.signature.id = signId;
            // The result is the signature screen's own result intent with the evaluation added, so
            // the caller receives signId and resultValue together.
            data.putExtra("resultValue", resultValue);
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // User choices override the preselection made in analyticalData. Unknown ids leave solved
        // unchanged.
        switch (checkedId) {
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
        // These lifecycle overrides only report activity state to the performance monitoring agent
        // around the framework call.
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

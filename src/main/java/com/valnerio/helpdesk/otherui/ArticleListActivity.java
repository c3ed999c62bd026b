/*
 * Lists help articles page by page, with an optional search box, and does one of two things when a
 * row is picked. If launched with isLookArticle true, it opens the article in
 * ArticleDetailWebBrowserActivity. Otherwise it asks for confirmation and returns the article's id
 * to the caller. Only one request runs at a time: a search or refresh that arrives while one is
 * running is remembered, and requestInfo sends it for page 1 when the running request returns.
 * resolveData works out whether more pages remain and moves mPage forward.
 */
package com.valnerio.helpdesk.otherui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.entity.QuestionResult;
import com.valnerio.helpdesk.otherui.adapter.ArticleListAdatper;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ArticleListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, TextWatcher, NetWorkList.OnLoadListener,
        EweiCallBack.RequestListener<QuestionResult> {

    /**
     * Comma-separated fields asked for in each article record of the list response.
     */
    private static final String INCLUDE_FIELDS = "title,id,createdAt,author.name,topic.type";

    public NBSTraceUnit _nbs_trace;
    private ClearEditText mClearEdit;
    private NetWorkList mArList;
    private ArticleListAdatper mArticleListAdapter;
    private ComAlertDialog comAlertDialog;

    /**
     * Next page to request, starting at 1; resolveData advances it after each page it handles.
     */
    private int mPage = 1;
    /**
     * Page size sent with every request and used to detect the last page.
     */
    private int mCount = 15;
    private int mTotal = 0;
    /**
     * True opens the chosen article; false returns its id to the caller with RESULT_OK.
     */
    private boolean isLookArticle;

    /**
     * Allows only one request at a time; a search or refresh made while one is running is sent
     * when requestInfo clears the flag.
     */
    private boolean isGetData = false;
    /**
     * Records only that a restart is owed, not how many. Several keystrokes during one request
     * lead to a single page-1 request, which reads the search box text at the time it is sent.
     */
    private boolean mSearchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        isLookArticle = getIntent().getBooleanExtra("isLookArticle",
                false);
        initControl();
        // The first load runs with an empty search box, so it asks for page 1 with no search text.
        requestArticleList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("帮助文档");
        mClearEdit = (ClearEditText) findViewById(R.id.cet_article_key);
        mClearEdit.addTextChangedListener(this);
        mArList = (NetWorkList) findViewById(R.id.ptr_article_list);
        mArticleListAdapter = new ArticleListAdatper(this);
        mArList.setAdapter(mArticleListAdapter);
        mArList.setOnItemClickListener(this);
        mArList.setOnLoadListener(this);
    }

    /**
     * Each keystroke starts a new search from page 1; if a request is still running, the search
     * is sent when that request returns.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isGetData) {
            mSearchPending = true;
            return;
        }
        mPage = 1;
        requestArticleList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void requestArticleList() {
        // A call made while busy is dropped, not queued. This affects onLoadMore, which never sets
        // mSearchPending.
        if (isGetData) {
            return;
        }

        isGetData = true;
        // The text is read when the request is sent, so a pending search uses whatever the box
        // holds by then.
        String searchText = mClearEdit.getText().toString();
        mArList.showLoadingDialog();

        // The list is paged the same way with or without search text.
        if (TextUtils.isEmpty(searchText)) {
            // The topic types are passed as a JSON array string; this branch sends an empty search
            // string.
            HelpCenterService.getInstance().getArticleList(mPage, mCount,
                    "[\"default\",\"questions\",\"articles\",\"announcement\"]",
                    "all_user", "", INCLUDE_FIELDS, this);
        } else {
            HelpCenterService.getInstance().getArticleList(mPage, mCount,
                    "[\"default\",\"questions\",\"articles\",\"announcement\"]",
                    "all_user", searchText, INCLUDE_FIELDS, this);
        }
    }

    /**
     * Creates the confirm dialog on first use and returns the same one afterwards.
     */
    public ComAlertDialog getComAlertDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(ArticleListActivity.this);
        }
        return comAlertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Question question = (Question) parent.getAdapter().getItem(
                position);
        if (question != null) {

            // The url extra is a path built from the topic type and id; the browser activity puts
            // the account host in front of it.
            if (isLookArticle) {
                Intent intent = new Intent(this,
                        ArticleDetailWebBrowserActivity.class);
                intent.putExtra("title", question.title);
                intent.putExtra("url", Utils.replaceQuestionURL(
                        question.topic.type, String.valueOf(question.id)));
                startActivity(intent);
            } else {
                // The same dialog is reused, so its title and confirm listener are reset for each
                // tapped article.
                getComAlertDialog().setTitleName(2,"发送帮助文档 " + question.title)
                        .setConfirmText("发送")
                        .setConfirmClick(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                getComAlertDialog().hide();

                                // The result reuses the intent that started this activity, so the
                                // caller gets back its own extras plus questionId.
                                getIntent().putExtra("questionId",
                                        question.id);
                                setResult(Activity.RESULT_OK, getIntent());
                                finish();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                getComAlertDialog().show();
            }

        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onLoadMore() {
        // Requests mPage, which resolveData has already advanced past the last page shown.
        requestArticleList();
    }

    @Override
    public void onRefresh() {
        if (isGetData) {
            mSearchPending = true;
            return;
        }
        mPage = 1;
        requestArticleList();

    }

    /**
     * Load-more is turned off when a page comes back short or mPage*mCount reaches the total. With
     * total 40 and count 15, pages 1 and 2 leave it on (15 and 30 are below 40), and page 3
     * returns 10 items and turns it off. With total 30, page 2 turns it off because 2*15 = 30.
     */
    private void resolveData(QuestionResult result) {
        mTotal = result._total;

        if (result.questions != null) {
            if ((result.questions.size() < mCount)
                    || (mPage * mCount) >= mTotal) {
                mArList.setPullLoadEnable(false);
            } else {
                mArList.setPullLoadEnable(true);
            }
        } else {
            // When the list is null, load-more stays on.
            mArList.setPullLoadEnable(true);
        }

        // Page 1 goes to addList and later pages go to appendList.
        if (mPage == 1) {
            mArticleListAdapter.addList(result.questions);
        } else {
            mArticleListAdapter.appendList(result.questions);
        }
        // Advancing here means onLoadMore asks for the following page. Results that resolveData
        // never sees leave mPage unchanged, so the same page is asked for again.
        mPage++;
    }

    @Override
    public void requestInfo(QuestionResult object, boolean isSuccess,
                            boolean isCache) {

        // The loading state and busy flag are cleared first so that a pending request can be sent
        // right away.
        mArList.stopLoad();
        isGetData = false;
        // A search or refresh came in during the request, so this response is thrown away and page
        // 1 is requested again with the current text.
        if (mSearchPending) {
            mSearchPending = false;
            mPage = 1;
            requestArticleList();
            return;
        }
        // On page 1, a failure or null result shows the no-network view and a total of 0 shows the
        // empty message. On later pages, failed or empty results are ignored quietly.
        if (mPage == 1) {
            if (isSuccess && object != null) {
                if (object._total == 0) {
                    mArList.showNoData(2,"当前没有帮助文档");
                } else {
                    mArList.hideNetWork();
                    resolveData(object);
                }
            } else {
                mArList.showNoNetWork();
            }
        } else {
            if (object != null && object.questions != null
                    && object.questions.size() > 0) {
                resolveData(object);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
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

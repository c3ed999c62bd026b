/*
 * Lists the user's help-center question activity in pages of mCount rows. Pull-to-refresh and
 * load-more both go through requestDynamicList, which asks for page mPage, replaces the rows on
 * page 1 or appends them on later pages, then moves mPage on. The load-more footer stays on while
 * full pages come back. Tapping a row opens its question in a web view at a URL built from the
 * question's topic type and id.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.QuestionDynamicLog;
import com.valnerio.helpdesk.entity.QuestionDynamicLogResult;
import com.valnerio.helpdesk.otherui.adapter.CommunityDynamicAdapter;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;

/**
 * 社区动态: the user's help-center question activity of the last 60 days, paged; a row opens the
 * question in ArticleDetailWebBrowserActivity.
 */
public class CommunityDynamicActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {

    private NetWorkList mDynamicList;
    private CommunityDynamicAdapter mDynamicAdapter;
    private int mPage = 1;
    /**
     * Page size, and also the row count an answer must reach to keep load-more on.
     */
    private int mCount = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_dynamic);
        String title = getIntent().getStringExtra("viewTitle");
        // A caller may set the title through "viewTitle"; otherwise the default title is used.
        initTitle(TextUtils.isEmpty(title) ? "社区动态" : title);

        mDynamicList = (NetWorkList) findViewById(R.id.xlv_community_dynamic_list);
        // Paging starts off and is turned on by the first full page.
        mDynamicList.setPullLoadEnable(false);
        mDynamicAdapter = new CommunityDynamicAdapter(this);
        mDynamicList.setAdapter(mDynamicAdapter);
        mDynamicList.setOnLoadListener(this);
        mDynamicList.setOnItemClickListener(this);
        requestDynamicList();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        requestDynamicList();
    }

    @Override
    public void onLoadMore() {
        requestDynamicList();
    }

    private void requestDynamicList() {
        mDynamicList.showLoadingDialog();
        // The answer reads mPage again rather than a captured copy, so it is taken to be the page
        // just requested.
        HelpCenterService.getInstance().getDynamicArticleList(mPage, mCount, new EweiCallBack.RequestListener<QuestionDynamicLogResult>() {
            @Override
            public void requestInfo(QuestionDynamicLogResult result, boolean isSuccess, boolean isCache) {
                mDynamicList.stopLoad();
                // A missing answer or list counts as a failure. Only a failed first page swaps the
                // list for the no-network view; a failed later page keeps the rows and mPage.
                if (result == null || result.questionDynamicLogs == null) {
                    if (mPage == 1) {
                        mDynamicList.showNoNetWork();
                    }
                    return;
                }
                if (mPage == 1) {
                    if (result.questionDynamicLogs.isEmpty()) {
                        mDynamicList.showNoData(1, "没有社区动态");
                    } else {
                        mDynamicList.hideNetWork();
                    }
                    mDynamicAdapter.addList(result.questionDynamicLogs);
                } else {
                    mDynamicAdapter.appendList(result.questionDynamicLogs);
                }
                // For example, 10 rows keep load-more on, while 7 rows mark the last page and turn
                // it off. mPage moves on only after an answer with a list.
                mDynamicList.setPullLoadEnable(result.questionDynamicLogs.size() >= mCount);
                mPage++;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuestionDynamicLog log = (QuestionDynamicLog) parent.getAdapter().getItem(position);
        // Rows without a question or topic cannot build a URL, so a tap on them is ignored.
        if (log != null && log.question != null && log.question.topic != null) {
            Intent intent = new Intent(this, ArticleDetailWebBrowserActivity.class);
            intent.putExtra("title", log.question.title);
            intent.putExtra("url", Utils.replaceQuestionURL(log.question.topic.type, String.valueOf(log.question.id)));
            startActivity(intent);
        }
    }
}

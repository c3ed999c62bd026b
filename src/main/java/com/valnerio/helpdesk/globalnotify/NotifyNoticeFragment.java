/*
 * Shows the announcements tab, a paged list of help-center articles requested with the
 * "announcement" filter for all users. mPage holds the next page to fetch and mCount holds the
 * page size. A refresh resets mPage to 1 so the reply replaces the list, and load-more appends the
 * next page. Load-more is allowed only after a full page has come back. Tapping a row opens the
 * article in ArticleDetailWebBrowserActivity.
 */
package com.valnerio.helpdesk.globalnotify;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.entity.QuestionResult;
import com.valnerio.helpdesk.globalnotify.adapter.NotifyNoticeAdapter;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 公告
 */
@NBSInstrumented
public class NotifyNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener {

    private NotifyNoticeAdapter mNoticeAdapter;
    private NetWorkList mNoticeList;

    /**
     * Holds the next page to request. It starts at 1, is reset by onRefresh, and is advanced only
     * in resolveData.
     */
    private int mPage = 1;
    /**
     * Sets the page size sent to the server. It is also the threshold in resolveData that decides
     * whether more pages may exist.
     */
    private int mCount = 10;
    /**
     * While this is true, further requests are dropped silently; cancelLoadUI clears it.
     */
    private boolean isGeting; // 是否正在获取数据


    @Override
    protected int getLayout() {
        return R.layout.fragment_notify_notice;
    }

    @Override
    protected void initView(View v) {
        mNoticeList = (NetWorkList) v.findViewById(R.id.xlv_nn_list);
        // Load-more stays off until resolveData sees a full first page.
        mNoticeList.setPullLoadEnable(false);
        mNoticeAdapter = new NotifyNoticeAdapter(getActivity());
        mNoticeList.setAdapter(mNoticeAdapter);
        mNoticeList.setOnLoadListener(this);
        mNoticeList.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        requestNotifyArticles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Question question = (Question) parent.getAdapter().getItem(position);
        if (question != null) {
            Intent intent = new Intent(getActivity(), ArticleDetailWebBrowserActivity.class);
            intent.putExtra("title", question.title);
            // This reads question.topic, which the requested field list includes as topic.type.
            intent.putExtra("url", Utils.replaceQuestionURL(question.topic.type, String.valueOf(question.id)));
            startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // The page is reset before the request so the callback takes the first-page path and
        // replaces the list.
        if (isGeting) {
            return;
        }
        mPage = 1;
        requestNotifyArticles();
    }

    /**
     * 取消下拉刷新、上拉加载UI
     */
    private void cancelLoadUI() {
        isGeting = false;
        mNoticeList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        requestNotifyArticles();
    }

    /**
     * 获取通知公告列表
     */
    private void requestNotifyArticles() {
        // Unlike the messages tab, a duplicate request here shows no toast.
        if (isGeting) {
            return;
        }

        isGeting = true;
        mNoticeList.showLoadingDialog();
        HelpCenterService.getInstance().getArticleList(mPage, mCount, "[\"announcement\"]",
                "all_user", "", "id,author.name,author.id,author.photo.contentUrl,title,createdAt,topic.type",
                new EweiCallBack.RequestListener<QuestionResult>() {
                    @Override
                    public void requestInfo(QuestionResult result, boolean isSuccess, boolean isCache) {
                        cancelLoadUI();
                        // For page 1, a failure or a null body shows the no-network view, a zero
                        // _total shows the empty message, and any other result clears the error
                        // view and fills the list.
                        if (mPage == 1) {
                            if (isSuccess && result != null) {
                                if (result._total == 0) {
                                    mNoticeList.showNoData(1);
                                    mNoticeList.showNetMsg("没有发布公告");
                                } else {
                                    mNoticeList.hideNetWork();
                                    resolveData(result);
                                }
                            } else {
                                mNoticeList.showNoNetWork();
                            }
                        } else {
                            // For later pages a failure is dropped silently and mPage is not
                            // advanced, so the next load-more asks for the same page again.
                            if (result != null) {
                                resolveData(result);
                            }
                        }

                    }
                });

    }

    private void resolveData(QuestionResult result) {
        // Example with mCount 10: a reply of 7 items turns load-more off, while a reply of 10
        // keeps it on. A null questions list leaves it on.
        if (result.questions != null && result.questions.size() < mCount) {
            mNoticeList.setPullLoadEnable(false);
        } else {
            mNoticeList.setPullLoadEnable(true);
        }
        // Page 1 goes through addList and later pages go through appendList.
        if (mPage == 1) {
            mNoticeAdapter.addList(result.questions);
        } else {
            mNoticeAdapter.appendList(result.questions);
        }
        // The page counter advances after every resolved reply, including a short last page.
        mPage++;
    }

    @Override
    public boolean canScrollVertically(int i) {
        return false;
    }
}

/*
 * Shows the notifications tab. It combines logs cached in a local SQLite table through
 * NotifyLogDao with newer logs fetched from the server. At view creation the cached logs are shown
 * at once. Each refresh then asks the server for logs past the highest cached id, prepends them to
 * the list, and saves them to the table. Tapping a row marks it read in memory, opens the related
 * ticket or article, then marks it read locally and deletes it on the server. The isGeting flag
 * keeps refresh requests from overlapping. The DAO opened in initView stays open until onDestroy.
 */
package com.valnerio.helpdesk.globalnotify;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.NotifyLog;
import com.valnerio.helpdesk.entity.NotifyLogResult;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.globalnotify.adapter.NotifyMessageAdapter;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.service.HelpCenterService;
import com.valnerio.helpdesk.service.OtherService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.utility.sqlitedao.NotifyLogDao;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 通知
 */
@NBSInstrumented
public class NotifyMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {

    private NotifyMessageAdapter mMessageAdapter;
    private NetWorkList mMessageList;

    /**
     * Set when a request starts and cleared in cancelLoadUI, which is the first step of the
     * response callback.
     */
    private boolean isGeting; // 是否正在获取数据

    private NotifyLogDao notifyLogDao; // 数据库操作类
    /**
     * Re-read from the DAO at the start of every request, so the value set after a response is
     * replaced before it is next used.
     */
    private Integer maxId; // 最大的通知id

    @Override
    protected int getLayout() {
        return R.layout.fragment_notify_message;
    }

    @Override
    protected void initView(View v) {
        mMessageList = (NetWorkList) v.findViewById(R.id.xlv_nm_list);
        // Only pull-to-refresh is used here. Loading more is switched off again below, and
        // onLoadMore is empty.
        mMessageList.setPullLoadEnable(false);
        mMessageAdapter = new NotifyMessageAdapter(getActivity());
        mMessageList.setAdapter(mMessageAdapter);
        mMessageList.setOnLoadListener(this);
        mMessageList.setOnItemClickListener(this);
        mMessageList.setPullLoadEnable(false);
        // Opened here and closed in onDestroy; every later DAO call assumes initView has already
        // run.
        notifyLogDao = new NotifyLogDao(getActivity());

        // 添加本地的消息通知
        List<NotifyLog> localLogList = notifyLogDao.queryLogs(100);
        mMessageAdapter.addList(localLogList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyLogDao.closeDataBase();
    }

    @Override
    protected void getData() {
        // Every data load goes to the server; the cached rows were already added in initView.
        requestNotifyLog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NotifyLog notifyLog = (NotifyLog) parent.getAdapter().getItem(position);
        // Rows with no type are ignored entirely. This check also keeps the string switch in
        // doItemClick from receiving null.
        if (notifyLog != null && !TextUtils.isEmpty(notifyLog.type)) {
            doItemClick(notifyLog, position);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void doItemClick(NotifyLog notifyLog, int position) {
        // The row is marked read and redrawn before any navigation, even for types the switch
        // below does not handle.
        notifyLog.isRead = true;
        mMessageAdapter.setData(position, notifyLog);
        mMessageAdapter.notifyDataSetChanged();
        // Any type other than the four listed is only marked read in memory; it is not navigated
        // to, saved, or deleted.
        switch (notifyLog.type) {
            // 工单
            case "ticket": {
                Intent intent = new Intent(getActivity(), TicketActivity.class);
                intent.putExtra("ticketId", String.valueOf(notifyLog.targetId));
                startActivity(intent);
                // For tickets the log is deleted right after the launch, without waiting for any
                // result.
                deleteNotifyLog(String.valueOf(notifyLog.id));
                break;
            }
            // 文章 帮助
            case "comment_article":
            // For article-type logs, deletion waits until the article details have loaded
            // successfully.
            case "answer_question":
            case "comment_answer": {
                getArticleDetail(String.valueOf(notifyLog.targetId), String.valueOf(notifyLog.id), position);
                break;
            }
        }
    }

    // 获得文章详情
    private void getArticleDetail(String articleId, final String notifyLogId, final int position) {
        // The dialog is hidden in the callback whatever the result, so a failed lookup does not
        // leave it showing.
        showLoadingDialog("跳转中...");
        HelpCenterService.getInstance().getArticleDetail(articleId, "title,summary,id,topic.type", new EweiCallBack.RequestListener<Question>() {
            @Override
            public void requestInfo(Question info, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                // On a null result nothing else happens. The log stays on the server and its read
                // flag lives only in the adapter, not in the DAO.
                if (info != null) {
                    Intent intent = new Intent(getActivity(), ArticleDetailWebBrowserActivity.class);
                    intent.putExtra("title", info.title);
                    // The URL is built from the topic type and the id. It reads info.topic, which
                    // the requested field list includes as topic.type.
                    intent.putExtra("url", Utils.replaceQuestionURL(info.topic.type, String.valueOf(info.id)));
                    startActivity(intent);
                    deleteNotifyLog(notifyLogId);
                }
            }
        });
    }

    // 删除通知并设置已读
    private void deleteNotifyLog(String notifyLogId) {
        notifyLogDao.setNotifyLogRead(notifyLogId);
        // The server deletion is sent with a null callback, so its outcome is ignored. The local
        // read flag is set first either way.
        OtherService.getInstance().deleteNotifyLog(notifyLogId, null);
    }

    @Override
    public void onRefresh() {
        requestNotifyLog();
    }

    @Override
    public void onLoadMore() {
        // 不需要
    }

    // 取消下拉刷新
    private void cancelLoadUI() {
        // This is called at the start of every response, so the guard always resets, whether the
        // request succeeded or failed.
        isGeting = false;
        mMessageList.stopLoad();
        mMessageList.hideNetWork();
    }

    /**
     * 获取消息通知:每次固定获取50条，maxId为数据库中最大的id
     */
    private void requestNotifyLog() {
        // A refresh while one is already running shows a toast and sends no second request.
        if (isGeting) {
            showToast("正在获取数据...");
            return;
        }
        isGeting = true;
        mMessageList.showLoadingDialog();
        maxId = notifyLogDao.getMaxId();
        OtherService.getInstance().getNotifyLog(new Page(1, 50), maxId, new EweiCallBack.RequestListener<NotifyLogResult>() {
            @Override
            public void requestInfo(NotifyLogResult info, boolean isSuccess, boolean isCache) {
                cancelLoadUI();
                // On failure the rows already shown are kept, and the no-network view appears only
                // when the list is empty.
                if (!isSuccess) {
                    // 失败，若当前数据为空，显示网络连接异常
                    if (mMessageList.getCount() == 0) {
                        mMessageList.showNoNetWork();
                    }
                } else {
                    // 成功刷新列表
                    if (info != null) {
                        if (info.list == null || info.list.isEmpty()) {
                            // An empty reply counts as success, so the "no data" view appears only
                            // when there are no cached rows either.
                            if (mMessageList.getCount() == 0) {
                                mMessageList.showNoData(1, "没有通知信息！");
                            }
                        } else {
                            // New logs are prepended at index 0 and saved, so the next getMaxId
                            // covers them and they are not fetched again.
                            mMessageAdapter.appendList(0, info.list);
                            notifyLogDao.saveNotifyLogs(info.list);
                            maxId = info.list.get(0).id;
                        }
                    } else {
                        // A successful call with a null body gets a toast but no change to the
                        // list.
                        ToastUtils.showToast("数据请求失败");
                    }
                }
            }
        });
    }

    @Override
    public boolean canScrollVertically(int i) {
        return false;
    }

}

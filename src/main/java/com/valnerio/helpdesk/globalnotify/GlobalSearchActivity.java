/*
 * Provides a search entry screen with a locally stored history of keywords. The history is kept in
 * shared preferences under "search_list", is read once into a GlobalSearchAdapter at creation, and
 * is rewritten by addRecord and clearRecord. A search starts either from the keyboard's search
 * action or from a tap on a history row. Both paths open SearchCategoryActivity with the incoming
 * "type" extra and the keyword, then move that keyword to the front of the history. Clearing the
 * history goes through a confirmation dialog that is created once and reused.
 */
package com.valnerio.helpdesk.globalnotify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.globalnotify.adapter.GlobalSearchAdapter;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 全局搜索界面
 */
@NBSInstrumented
public class GlobalSearchActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Taken unchanged from the launching intent and passed on with every search. It is null when
     * the launcher sent no "type" extra.
     */
    private String mType;
    private ClearEditText mCetSearch;
    private TextView mTvCancel;
    private TextView mTvClear;

    private ListView mLvSearchHistory;
    private GlobalSearchAdapter mSearchAdapter;
    /**
     * Created lazily on the first clear request and kept for reuse, so its confirm listener is
     * attached only once.
     */
    private ComAlertDialog comAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);

        mType = getIntent().getStringExtra("type");

        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化输入框
     */
    private void initControl() {
        mCetSearch = (ClearEditText) findViewById(R.id.cet_global_search);
        mCetSearch.setOnEditorActionListener(this);

        mTvCancel = (TextView) findViewById(R.id.tv_search_cancel);
        mTvCancel.setOnClickListener(this);

        mTvClear = (TextView) findViewById(R.id.tv_search_clear);
        mTvClear.setOnClickListener(this);

        mLvSearchHistory = (ListView) findViewById(R.id.lv_search_list);
        mSearchAdapter = new GlobalSearchAdapter(this);
        // History is loaded only here; any later change reaches the list through addRecord or
        // clearRecord, which update the adapter directly.
        List<String> searchList = getRecordList();
        mSearchAdapter.addList(searchList);
        mLvSearchHistory.setAdapter(mSearchAdapter);
        mLvSearchHistory.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_search_cancel:
                //取消
                hideSoftKeyboard();
                finish();
                break;
            case R.id.tv_search_clear:
                //清空
                showClearDialog();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        hideSoftKeyboard();
        // History rows are the stored keyword strings, so the item is cast straight to String.
        // Empty entries are skipped below.
        String recordData = (String) mSearchAdapter.getItem(position);
        if (!TextUtils.isEmpty(recordData)) {
            Intent intent = new Intent(this, SearchCategoryActivity.class);
            intent.putExtra("type", mType);
            intent.putExtra("searchKey", recordData);
            startActivity(intent);
            // The history is updated after the next screen is launched, so the list already shows
            // this keyword on top when the user comes back.
            addRecord(recordData);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; every other editor action falls through to the false
        // return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = mCetSearch.getText().toString();
            // Only null or zero-length text is rejected. A keyword of spaces passes this check, so
            // it is searched and recorded.
            if (TextUtils.isEmpty(key)) {
                showToast("请输入查询关键字!");
            } else {
                Intent intent = new Intent(this, SearchCategoryActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("searchKey", key);
                startActivity(intent);
                addRecord(key);
            }
        }
        // This always returns false, so the action is reported as not consumed and the editor's
        // default handling still runs.
        return false;
    }

    //获取本地的搜索记录
    private List<String> getRecordList() {
        // The same key is used by addRecord and clearRecord. The list is read as a raw ArrayList
        // of stored strings.
        return EweiDeskInfo.getmSharedPrefs().getObject("search_list", ArrayList.class);
    }

    //新增一条搜索记录，已存在的记录移到最前
    private void addRecord(String record) {
        // The stored list, not the adapter, is re-read as the source of truth, so the history
        // stays correct even if the adapter was changed elsewhere.
        List<String> recordList = EweiDeskInfo.getmSharedPrefs().getObject("search_list", ArrayList.class);
        // Example: the stored list is ["a","b","c"] and "b" is added. The loop removes "b", giving
        // ["a","c"], and the insert at index 0 gives ["b","a","c"]. A new keyword is only inserted
        // at the front.
        if (recordList != null && recordList.size() > 0) {
            ListIterator<String> strings = recordList.listIterator();
            while (strings.hasNext()) {
                if (strings.next().equals(record)) {
                    strings.remove();
                    // Only the first match is removed. This method never stores a duplicate, so
                    // one match is the most there can be.
                    break;
                }
            }
            recordList.add(0, record);
        } else {
            // A missing or empty stored list starts a new one-item history.
            recordList = new ArrayList<>();
            recordList.add(record);
        }
        // No size limit is applied, so every distinct keyword stays stored until the history is
        // cleared.
        EweiDeskInfo.getmSharedPrefs().setObject("search_list", recordList);
        // The adapter is given the whole updated list, not just the new keyword.
        mSearchAdapter.addList(recordList);
    }


    //清空历史记录
    private void clearRecord() {
        // The key is removed rather than saved as empty, so later reads find nothing stored and
        // addRecord builds a fresh list.
        EweiDeskInfo.getmSharedPrefs().remove("search_list");
        mSearchAdapter.removeAll();
    }

    private void showClearDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setTitleName("清空历史记录").setConfirmText("清空")
                    .setCancelText("取消");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The history is cleared before the dialog is dismissed. Only the confirm
                    // button gets a listener here; the cancel button keeps the dialog's own
                    // behaviour.
                    clearRecord();
                    comAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        comAlertDialog.show();

    }

    /**
     * Like the overrides below, this only reports the lifecycle event to the tracing agent.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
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

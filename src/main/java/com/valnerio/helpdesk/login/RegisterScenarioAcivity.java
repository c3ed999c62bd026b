/*
 * Lets the user pick one usage scenario from a fixed list and returns it to the screen that
 * launched this one. onCreate sets up the title bar, the list and a radio-mode adapter, then fills
 * the list from SCENE_INFO without any request. Tapping a row marks it through the adapter.
 * Tapping the finish button puts the selected name into the launching intent under
 * "industry_result", sets RESULT_OK and closes the screen. If nothing is selected, the screen
 * closes without setting a result.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.Industry;
import com.valnerio.helpdesk.login.adapter.ScenarioListAdapter;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用场景
 */
@NBSInstrumented
public class RegisterScenarioAcivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fixed scenario labels. Each label's array index becomes the second constructor argument of
     * its Industry, so reordering the array changes the number paired with each label.
     */
    private static final String [] SCENE_INFO = new String[]{"IT服务", "在线客服", "售后维保", "其他"};

    public NBSTraceUnit _nbs_trace;
    private NetWorkList mScenarioList;
    private ScenarioListAdapter scenarioListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_scenario);

        // Must run before getIndustryResult, which uses mScenarioList and scenarioListAdapter;
        // both stay null until initControl assigns them.
        initControl();

        getIndustryResult();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     */
    private void initControl(){
        initTitle("应用场景", "finish");
        setFinishClick("完成", this);

        mScenarioList = (NetWorkList) findViewById(R.id.xlv_register_scenario_list);
        scenarioListAdapter = new ScenarioListAdapter(this);
        mScenarioList.setAdapter(scenarioListAdapter);
        mScenarioList.setOnItemClickListener(this);

        // Radio selection is set on the adapter; onClick reads only the first entry of
        // getSelectList.
        scenarioListAdapter.setmType(BaseListSelectAdapter.SelectType.Radio);
    }

    /**
     * Builds one Industry per label in order, e.g. "售后维保" at index 2 becomes new Industry("售后维保",
     * 2), then hands the whole list to the adapter in one addList call.
     */
    private void getIndustryResult(){

        List<Industry> scenarios = new ArrayList<>();

        for(int i = 0; i < SCENE_INFO.length; i++){
            Industry industry = new Industry(SCENE_INFO[i], i);
            scenarios.add(industry);
        }

        // The rows come from the local array rather than a request, so hideNetWork is called
        // before the rows are added.
        mScenarioList.hideNetWork();
        scenarioListAdapter.addList(scenarios);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if(v.getId() == R.id.tv_common_finish){
            List<Industry> industrys = scenarioListAdapter.getSelectList();
            // A null or empty selection skips setResult, so the caller receives Android's default
            // RESULT_CANCELED.
            if(industrys != null && !industrys.isEmpty()) {
                // Reuses the launching intent as the result data and returns only the scenario
                // name, not its index.
                Intent data = getIntent();
                data.putExtra("industry_result",  industrys.get(0).name);
                setResult(RESULT_OK, data);
            }

            // Runs whether or not a result was set.
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Forwards the tapped position to the adapter's setCheck; the null check covers clicks
        // that arrive before initControl has built the adapter.
        if(scenarioListAdapter != null) {
            scenarioListAdapter.setCheck(position);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Each lifecycle override reports its event to the networkbench agent and delegates to the
     * superclass.
     */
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

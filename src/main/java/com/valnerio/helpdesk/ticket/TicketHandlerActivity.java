/*
 * Lets the user pick an engineer to handle a ticket. A list fragment and a location fragment share
 * one container, and movePage swaps them when a title-bar icon is tapped. Typing in the search box
 * is debounced by 600 ms, then engineers are queried and an overlay list is filled. Three
 * follow-up requests then add online status, ticket counts and chat counts to those rows. Picking
 * a result either returns the engineer at once as type 1 or, when "confirm" is 1, asks first and
 * may open TicketTurnActivity. Child results for codes 2, 3 and 12 are passed on to this screen's
 * caller, and the activity then finishes.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketEngineerListAdapter;
import com.valnerio.helpdesk.ticket.fragment.TicketHandlerFragment;
import com.valnerio.helpdesk.ticket.fragment.TicketHandlerLocationFragment;
import com.valnerio.helpdesk.utility.TicketTurnUtils;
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

/**
 * 工单处理人列表
 */

@NBSInstrumented
public class TicketHandlerActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Limits the search response to these fields. The follow-up requests rely on id and user.id,
     * and the confirm dialog relies on the user name and defaultServiceDesk.name.
     */
    private String includeFields = "id,countChat,countTicket,user.name,user.id,user.email,user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id";

    private LinearLayout mLLBack;
    private TextView mTvTitle;

    private ImageView mIvList;
    private ImageView mIvPos;



    /**
     * Both fragments are created on the first movePage call and are then only hidden or shown, so
     * each keeps its state across mode switches.
     */
    private TicketHandlerFragment mListFragment;
    private TicketHandlerLocationFragment mLocationFragment;


    private ClearEditText multiselectSearch;

    /**
     * Overlay of search results, drawn over the fragments while the search box has non-blank text.
     */
    private ListView listSearch;
    private TicketEngineerListAdapter mEngrSearchAdapter;

    /**
     * Value of the "confirm" extra, 0 when absent; 1 makes a search pick go through
     * showHandlerDialog instead of returning at once.
     */
    private int mConfirm;
    /**
     * Ticket being assigned; when it is null, the confirm dialog returns the engineer instead of
     * opening the turn screen.
     */
    private Ticket mTicketInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_handler);

        mConfirm = getIntent().getIntExtra("confirm", 0);

        mTicketInfo = (Ticket) getIntent().getSerializableExtra("ticket_info");

        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mLLBack = findViewById(R.id.ll_cmn_blp_back);
        mLLBack.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_cmn_blp_title);
        mTvTitle.setText("分派处理人");

        mIvList = findViewById(R.id.iv_cmn_blp_list);
        mIvPos = findViewById(R.id.iv_cmn_blp_pos);

        multiselectSearch = findViewById(R.id.multiselect_global_search);
        mEngrSearchAdapter = new TicketEngineerListAdapter(this, false);
        listSearch = findViewById(R.id.popwindow_list_search);
        listSearch.setAdapter(mEngrSearchAdapter);
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                hideSoftKeyboard();
                // The item comes from the search adapter, so the position indexes the overlay
                // results, not either fragment.
                Engineer engineer = (Engineer) mEngrSearchAdapter.getItem(position);
                if(mConfirm == 1) {
                    showHandlerDialog(engineer);
                }else {
                    dismissSearchPop();
                    // Reuses the launching intent as the result, so the caller's own extras return
                    // along with the engineer, type 1 and the engineer's default service desk.
                    Intent intent = getIntent();
                    intent.putExtra("engineer", engineer);
                    intent.putExtra("type",1);
                    intent.putExtra("svcdesk", engineer.defaultServiceDesk);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        multiselectSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A blank box hides the overlay at once. Any other change restarts a 600 ms timer,
                // so typing "abc" quickly posts three times but only the last post runs
                // searchRunnable.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    dismissSearchPop();
                } else {
                    searchHandler.removeCallbacks(searchRunnable);
                    searchHandler.postDelayed(searchRunnable, 600);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mIvList.setOnClickListener(this);
        mIvPos.setOnClickListener(this);

        // Starts in list mode; this first call also creates and adds both fragments.
        movePage(0);

    }


    /**
     * The dialog title is the desk name, a dash and the user name. For example, desk "IT" and user
     * "Name" give "IT-Name", and with no default desk the title starts with "-Name".
     */
    private void showHandlerDialog(final Engineer engineer){
        String content = "";
        if(engineer.defaultServiceDesk != null) {
            content += engineer.defaultServiceDesk.name;
        }
        content+= "-"+engineer.getUserName();
        ComAlertDialog dialog = new ComAlertDialog(this);
        dialog.setTitleName("将工单分派给：\n"+content)
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // With no ticket there is nothing to turn, so the choice goes straight
                        // back. This path builds a fresh Intent, so unlike the direct pick the
                        // caller's original extras are not echoed.
                        if(mTicketInfo == null){
                            Intent intent = new Intent();
                            intent.putExtra("engineer", engineer);
                            intent.putExtra("svcdesk", engineer.defaultServiceDesk);
                            intent.putExtra("type",1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            // With a ticket, the assignment is handed to TicketTurnActivity as
                            // "assign"; its RESULT_OK under code 12 is then passed on by
                            // onActivityResult.
                            Intent intent = new Intent(TicketHandlerActivity.this, TicketTurnActivity.class);
                            Ticket ticket = mTicketInfo;
                            intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(ticket, engineer, engineer.defaultServiceDesk));
                            intent.putExtra("ticket_turn_type", "assign");
                            startActivityForResult(intent, 12);
                        }

                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .show();
    }

    /**
     * 显示查找的UI
     */
    private void showSearchPop() {
        // The visibility checks let the text watcher and timer call show and dismiss repeatedly
        // without side effects.
        if (listSearch.getVisibility() == View.GONE) {
            listSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏全局查找的UI
     */
    private void dismissSearchPop() {
        if (listSearch.getVisibility() == View.VISIBLE) {
            listSearch.setVisibility(View.GONE);
            // The adapter is emptied only when the overlay actually hides, so the next search
            // starts from an empty list.
            mEngrSearchAdapter.removeAll();
        }
    }

    private void searchEngineerList(String key) {
        // Builds a JSON filter with status 1 and the current engineer id inserted unquoted; for
        // example, id 42 gives {"status":1,"engineerId":42}.
        String filterStr = String.format("{\"status\":1,\"engineerId\":%1$s}", EweiDeskInfo.getEngineerID());

        // Asks for page 1 with up to 100 engineers. A reply replaces the results, and only while
        // the box still holds its key, so stale or out-of-order replies are dropped.
        EngineerService.getInstance().searchEngineerList(key,1,100,filterStr, includeFields,new EweiCallBack.RequestListener<EngineerListResult>() {
            @Override
            public void requestInfo(EngineerListResult data, boolean isCache, boolean isTokenInvalid) {
                // Null data leaves the overlay untouched. The three follow-ups are sent one after
                // another without waiting, and each patches rows already in the adapter whenever
                // its reply arrives, in any order.
                if(data != null && key.equals(multiselectSearch.getText().toString().trim())) {
                    mEngrSearchAdapter.removeAll();
                    mEngrSearchAdapter.addList(data.engineers);
                    getUserOnline(data.engineers);
                    countTicketByEngineerIds(data.engineers);
                    countChatByEngineerIds(data.engineers);
                }
            }
        });
    }

    private void getUserOnline(List<Engineer> engineers){

        // Online status is keyed by user id, whereas the ticket and chat counts below use the
        // engineer id. Entries lacking the needed id are skipped rather than sent as null.
        List<Integer> userIds = new ArrayList<>();
        for (Engineer engineer:engineers){
            if(engineer != null && engineer.user != null){
                userIds.add(engineer.user.id);
            }
        }

        EngineerService.getInstance().listOnlineByUserIds(userIds, new EweiCallBack.RequestListener<List<EngineerOnlineStatus>>() {
            @Override
            public void requestInfo(List<EngineerOnlineStatus> data, boolean isCache, boolean isTokenInvalid) {
                // A null or empty reply leaves the rows as they were.
                if(data != null && !data.isEmpty()){
                    mEngrSearchAdapter.updateOnline(data);
                }
            }
        });
    }

    private void countTicketByEngineerIds(List<Engineer> engineers){
        // Despite the name userIds, this collects engineer ids, which are what the count request
        // takes.
        List<Integer> userIds = new ArrayList<>();
        for (Engineer engineer:engineers){
            if(engineer != null && engineer.id != null){
                userIds.add(engineer.id);
            }
        }

        EngineerService.getInstance().countTicketByEngineerIds(userIds, new EweiCallBack.RequestListener<List<EngineerTicketCount>>() {
            @Override
            public void requestInfo(List<EngineerTicketCount> data, boolean isCache, boolean isTokenInvalid) {
                // Only a non-empty reply updates the ticket counts shown in the rows.
                if(data != null && !data.isEmpty()){
                    mEngrSearchAdapter.updateCountTicket(data);
                }
            }
        });
    }

    private void countChatByEngineerIds(List<Engineer> engineers){
        // Collects engineer ids in the same way as countTicketByEngineerIds, skipping null entries
        // and null ids.
        List<Integer> userIds = new ArrayList<>();
        for (Engineer engineer:engineers){
            if(engineer != null && engineer.id != null){
                userIds.add(engineer.id);
            }
        }

        EngineerService.getInstance().countChatByEngineerIds(userIds, new EweiCallBack.RequestListener<List<EngineerChatCount>>() {
            @Override
            public void requestInfo(List<EngineerChatCount> data, boolean isCache, boolean isTokenInvalid) {
                // Only a non-empty reply updates the chat counts.
                if(data != null && !data.isEmpty()){
                    mEngrSearchAdapter.updateCountChat(data);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Back closes without setting a result; the two icons pass page 0 (list) or 1 (location)
        // to movePage.
        switch (v.getId()){
            case R.id.ll_cmn_blp_back:
                finish();
                break;
            case R.id.iv_cmn_blp_list:
                movePage(0);
                break;
            case R.id.iv_cmn_blp_pos:
                movePage(1);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code skips the switch, and the activity
        // stays open.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // For request 2, the data is marked type 1 if it carries an engineer and type 2 if
                // not, then passed to the caller.
                case 2:
                    Engineer engineer = (Engineer) data.getSerializableExtra("engineer");
                    if(engineer != null){
                        data.putExtra("type",1);
                    }else {
                        data.putExtra("type",2);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 3:
                    // For request 3, the data is always marked type 3 before being passed on.
                    data.putExtra("type",3);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                // Code 12 comes from the TicketTurnActivity started in showHandlerDialog and is
                // forwarded without adding a type.
                case 12:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void movePage(int page) {
        // Clearing the box and overlay first means a mode switch never leaves stale search results
        // on top.
        multiselectSearch.setText("");
        dismissSearchPop();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every fragment is hidden first (and added if not yet created), so exactly one ends up
        // shown; a page other than 0 or 1 leaves both hidden.
        if (mLocationFragment == null) {
            mLocationFragment = (TicketHandlerLocationFragment) fm.findFragmentByTag("mLocationFragment");
        }
        if (mListFragment == null) {
            mListFragment = (TicketHandlerFragment) fm.findFragmentByTag("mListFragment");
        }
        if (mLocationFragment != null) {
            transaction.hide(mLocationFragment);
        } else {
            mLocationFragment = new TicketHandlerLocationFragment();
            transaction.add(R.id.xlv_change_fragment, mLocationFragment,
                    "mLocationFragment");
            transaction.hide(mLocationFragment);
        }

        if(mListFragment != null){
            transaction.hide(mListFragment);
        }else {
            mListFragment = new TicketHandlerFragment();
            transaction.add(R.id.xlv_change_fragment, mListFragment,
                    "mListFragment");
            transaction.hide(mListFragment);
        }

        switch (page) {
            case 0: // 列表模式
                // The icons swap between their selected and plain images so the active mode is
                // highlighted.
                mIvList.setImageResource(R.mipmap.liebiaomoshi_xuanzhong);
                mIvPos.setImageResource(R.mipmap.weizhimoshi);
                transaction.show(mListFragment);
                break;

            case 1: // 位置模式
                mIvList.setImageResource(R.mipmap.liebiaomoshi);
                mIvPos.setImageResource(R.mipmap.weizhimoshi_xuanzhong);
                transaction.show(mLocationFragment);
                break;

            default:
                break;
        }
        // All hide, add and show steps go into one transaction, so they take effect together.
        transaction.commit();
    }

    /**
     * Created when the activity is constructed, so it posts to that thread's looper;
     * searchRunnable therefore runs where it can touch views.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable = new Runnable() {

        public void run() {

            // Re-reads the box when the timer fires instead of using the text from the change
            // event, so it searches what is there after the pause. If the box has gone blank
            // meanwhile, the overlay is hidden instead.
            String key = multiselectSearch.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                showSearchPop();
                searchEngineerList(key);
            } else {
                dismissSearchPop();
            }

        }
    };

    /**
     * These overrides only add NBS calls around the inherited lifecycle, and each one still calls
     * super.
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

    @Override
    protected void onDestroy() {
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

}

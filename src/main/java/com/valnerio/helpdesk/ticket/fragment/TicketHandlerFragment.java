/*
 * Builds a handler-picker list. Service desks are fetched first. Each desk then gets its own
 * engineer request, and each engineer batch triggers state requests for online status and counts.
 * Workflows arrive on a separate request and become list footers. refreshList rebuilds the rows
 * from mServiceDesks and mDeskEngineers each time anything arrives, so desk order holds whatever
 * order the answers come in. A click turns the row into a result Intent. The result is returned
 * directly, or after a confirm dialog, or sent on to TicketTurnActivity when a ticket was passed
 * in.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.WorkflowTemplate;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketTurnActivity;
import com.valnerio.helpdesk.ticket.adapter.TicketEngineerListAdapter;
import com.valnerio.helpdesk.utility.TicketTurnUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TicketHandlerActivity's list mode: each service desk (a desk row, which the adapter draws for
 * an engineer with id 0) followed by its engineers, then the workflows as footer rows. A pick is
 * returned to the caller as type 1 (engineer and desk), 2 (desk) or 3 (workflow); with "confirm"
 * 1 it is confirmed first and, for a ticket, handed to TicketTurnActivity (request 12, passed on
 * by the activity).
 */
public class TicketHandlerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Fields requested for each engineer; the count and photo fields feed the row display.
     */
    private String includeFields = "id,countChat,countTicket,user.name,user.id,user.email,user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id";

    private ListView mLvHandler;
    private TicketEngineerListAdapter mHandlerAdapter;
    /**
     * Desk order as returned by the server; this drives the row order in refreshList.
     */
    private List<ServiceDesk> mServiceDesks = new ArrayList<>();
    /**
     * Engineers keyed by desk id. A desk with no entry shows only its desk row.
     */
    private Map<Integer, List<Engineer>> mDeskEngineers = new HashMap<>();

    private Ticket mTicketInfo;
    /**
     * Read from the host activity's "confirm" extra; only the value 1 turns on the confirm dialog.
     */
    private int mConfirm;

    @Override
    protected int getLayout() {
        return R.layout.fragment_ticket_handler;
    }

    @Override
    protected boolean isOnRefresh() {
        return false;
    }

    @Override
    protected void initView(View view) {
        // Both values come from the host activity's intent, so this fragment needs that activity's
        // extras to be set before it is created.
        mConfirm = getActivity().getIntent().getIntExtra("confirm", 0);
        mTicketInfo = (Ticket) getActivity().getIntent().getSerializableExtra("ticket_info");

        mLvHandler = (ListView) view.findViewById(R.id.lv_ticket_handler_list);
        mHandlerAdapter = new TicketEngineerListAdapter(getActivity(), false);
        mLvHandler.setAdapter(mHandlerAdapter);
        mLvHandler.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        // Page 1 with a size of Integer.MAX_VALUE asks for all desks in one page.
        TicketService.getInstance().requestServiceDeskList(1, Integer.MAX_VALUE, "id,name", new EweiCallBack.RequestListener<ServiceDeskResult>() {
            @Override
            public void requestInfo(ServiceDeskResult data, boolean isSuccess, boolean isNetwork) {
                // A failed or empty answer leaves the list blank; no engineer requests are sent.
                if (data == null || data.serviceDesks == null) {
                    return;
                }
                mServiceDesks = data.serviceDesks;
                // Desk rows are drawn right away, and engineers are slotted under them as each
                // desk's request returns.
                refreshList();
                for (ServiceDesk desk : mServiceDesks) {
                    requestEngineerList(desk);
                }
            }
        });
        TicketService.getInstance().requestWorkflowList(new Page(1, Integer.MAX_VALUE), new EweiCallBack.RequestListener<List<WorkflowTemplate>>() {
            @Override
            public void requestInfo(List<WorkflowTemplate> data, boolean isSuccess, boolean isNetwork) {
                // A detached fragment has no activity to inflate views from, so late footers are
                // dropped.
                if (data == null || getActivity() == null) {
                    return;
                }
                for (WorkflowTemplate wft : data) {
                    TextView tvWorkflow = (TextView) getActivity().getLayoutInflater()
                            .inflate(R.layout.listview_item_ticket_handler_workflow, mLvHandler, false);
                    tvWorkflow.setText(String.format("工作流：%1$s", wft.name));
                    // The WorkflowTemplate is the footer's data, so getItemAtPosition returns it
                    // on click. The true flag makes the footer clickable.
                    mLvHandler.addFooterView(tvWorkflow, wft, true);
                }
            }
        });
    }

    private void requestEngineerList(final ServiceDesk desk) {
        // For desk id 7 this gives {"status":1, "serviceDesk":{"id":7}}.
        String filter = String.format("{\"status\":1, \"serviceDesk\":{\"id\":%1$s}}", desk.id);
        EngineerService.getInstance().searchEngineerList("", 1, Integer.MAX_VALUE, filter, includeFields, new EweiCallBack.RequestListener<EngineerListResult>() {
            @Override
            public void requestInfo(EngineerListResult data, boolean isSuccess, boolean isNetwork) {
                // An empty result stores nothing, so that desk keeps just its desk row.
                if (data == null || data.engineers == null || data.engineers.isEmpty()) {
                    return;
                }
                // A row stands for the engineer within this desk, which is the desk returned.
                for (Engineer engineer : data.engineers) {
                    engineer.defaultServiceDesk = desk;
                }
                // A second answer for the same desk replaces the first list rather than adding to
                // it.
                mDeskEngineers.put(desk.id, data.engineers);
                refreshList();
                requestEngineerState(data.engineers);
            }
        });
    }

    /**
     * Rebuilt from scratch on every call. For example, with desks A and B where only B's engineers
     * have arrived, the rows are A, B, then B's engineers.
     */
    private void refreshList() {
        List<Engineer> rows = new ArrayList<>();
        for (ServiceDesk desk : mServiceDesks) {
            Engineer deskRow = new Engineer();
            // Id 0 marks a desk row; onItemClick relies on this to tell desk rows from engineers.
            deskRow.id = 0;
            deskRow.defaultServiceDesk = desk;
            rows.add(deskRow);
            List<Engineer> engineers = mDeskEngineers.get(desk.id);
            if (engineers != null) {
                rows.addAll(engineers);
            }
        }
        mHandlerAdapter.addList(rows);
    }

    /**
     * Online status (by user id), ticket and chat counts (by engineer id) for the rows.
     */
    private void requestEngineerState(List<Engineer> engineers) {
        // Engineers without a user add no user id, so userIds can be shorter than engineerIds.
        List<Integer> userIds = new ArrayList<>();
        List<Integer> engineerIds = new ArrayList<>();
        for (Engineer engineer : engineers) {
            if (engineer.user != null) {
                userIds.add(engineer.user.id);
            }
            engineerIds.add(engineer.id);
        }
        // The three state requests run in parallel, and each updates the adapter alone when
        // non-empty data arrives.
        EngineerService.getInstance().listOnlineByUserIds(userIds, new EweiCallBack.RequestListener<List<EngineerOnlineStatus>>() {
            @Override
            public void requestInfo(List<EngineerOnlineStatus> data, boolean isSuccess, boolean isNetwork) {
                if (data != null && !data.isEmpty()) {
                    mHandlerAdapter.updateOnline(data);
                }
            }
        });
        EngineerService.getInstance().countTicketByEngineerIds(engineerIds, new EweiCallBack.RequestListener<List<EngineerTicketCount>>() {
            @Override
            public void requestInfo(List<EngineerTicketCount> data, boolean isSuccess, boolean isNetwork) {
                if (data != null && !data.isEmpty()) {
                    mHandlerAdapter.updateCountTicket(data);
                }
            }
        });
        EngineerService.getInstance().countChatByEngineerIds(engineerIds, new EweiCallBack.RequestListener<List<EngineerChatCount>>() {
            @Override
            public void requestInfo(List<EngineerChatCount> data, boolean isSuccess, boolean isNetwork) {
                if (data != null && !data.isEmpty()) {
                    mHandlerAdapter.updateCountChat(data);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a footer row this returns the WorkflowTemplate attached in addFooterView; other rows
        // yield an Engineer from the adapter.
        Object item = parent.getItemAtPosition(position);
        final Intent result = new Intent();
        String name;
        if (item instanceof WorkflowTemplate) {
            WorkflowTemplate wft = (WorkflowTemplate) item;
            result.putExtra("type", 3);
            result.putExtra("wft", wft);
            name = String.format("工作流：%1$s", wft.name);
        } else {
            // Every row that is not a workflow footer is an Engineer, whether it is a desk row or
            // a real engineer.
            Engineer engineer = (Engineer) item;
            ServiceDesk desk = engineer.defaultServiceDesk;
            result.putExtra("svcdesk", desk);
            name = Utils.chgServiceDeskName(desk.name);
            // Type 2 carries only the desk. Type 1 also carries the engineer, and the dialog name
            // becomes "desk-user".
            if (engineer.id == 0) {
                result.putExtra("type", 2);
            } else {
                result.putExtra("type", 1);
                result.putExtra("engineer", engineer);
                name += "-" + engineer.getUserName();
            }
        }
        // Without confirm 1 the pick goes straight back to the caller, with no dialog.
        if (mConfirm != 1) {
            returnHandler(result);
            return;
        }
        new ComAlertDialog(getActivity()).setTitleName("将工单分派给：\n" + name)
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no ticket passed in, the confirmed pick is returned like an
                        // unconfirmed one.
                        if (mTicketInfo == null) {
                            returnHandler(result);
                        } else {
                            startTurn(result);
                        }
                    }
                }).show();
    }

    private void returnHandler(Intent result) {
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private void startTurn(Intent result) {
        Intent intent = new Intent(getActivity(), TicketTurnActivity.class);
        ServiceDesk desk = (ServiceDesk) result.getSerializableExtra("svcdesk");
        // The default branch covers type 3, the workflow pick, which sends "assign_workflow"
        // instead of "assign".
        switch (result.getIntExtra("type", 0)) {
            case 1:
                intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(mTicketInfo,
                        (Engineer) result.getSerializableExtra("engineer"), desk));
                intent.putExtra("ticket_turn_type", "assign");
                break;
            case 2:
                intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(mTicketInfo, desk));
                intent.putExtra("ticket_turn_type", "assign");
                break;
            default:
                intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(mTicketInfo,
                        (WorkflowTemplate) result.getSerializableExtra("wft")));
                intent.putExtra("ticket_turn_type", "assign_workflow");
                break;
        }
        // Started from the activity, not the fragment, so the result for request 12 arrives at the
        // activity.
        getActivity().startActivityForResult(intent, 12);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until initView has set up the list.
        return mLvHandler != null && mLvHandler.canScrollVertically(direction);
    }
}

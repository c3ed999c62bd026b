/*
 * Binds tickets to the rows of a list that runs in one of two modes, chosen by the specialType
 * string given to the constructor. Each row shows the ticket number and subject, the requester,
 * the time since the last update, the desk and engineer, and a one-letter status badge. In the
 * assigned-to-me mode a button lets the current engineer accept an assigned ticket bound to them.
 * In any other mode the button lets them grab a new ticket from one of their own service desks.
 * Either click stores the ticket in mTicketId and mTicketInfo and starts TicketTurnActivity for a
 * result, so the getters tell the host which row was acted on.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.ticket.TicketTurnActivity;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.TicketTurnUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 工单列表适配器(新、分配给我)
 */
public class TicketSpecialListAdapter extends BaseListAdapter<Ticket> {
    /**
     * Only the exact value "VIEW_TITLE_TICKET_ASSIGNED_MY" selects the accept logic in bindView;
     * any other value, null included, selects the grab logic.
     */
    private String specialType;
    // 工单id,工单实体
    private String mTicketId;
    /**
     * This field and mTicketId stay null until a button is clicked, and each later click
     * overwrites both.
     */
    private Ticket mTicketInfo;

    /**
     * Returns the ticket from the most recent accept or grab click, or null if no click has
     * happened yet.
     */
    public Ticket getmTicketInfo() {
        return mTicketInfo;
    }

    /**
     * Returns the id of that ticket as a string, converted with String.valueOf.
     */
    public String getmTicketId() {
        return mTicketId;
    }

    /**
     * Caches the row's views so bindView can write to them without looking them up again.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;//状态
        TextView mTvTitle;//工单标题
        TextView mTvCustomer;//顾客
        TextView mTvUpdateTime;//最后更新时间
        TextView mTvHandler;//负责人
        Button mBtnOperating;//操作按钮
    }

    /**
     * The Activity is required because both click handlers cast getmContext() to Activity to call
     * startActivityForResult.
     */
    public TicketSpecialListAdapter(Activity context, String specialType) {
        super(context);
        this.specialType = specialType;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_special;
    }

    /**
     * The view with id tv_ticket_operating is cast to Button, so the layout must declare a Button
     * there.
     */
    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder mHolder = new ItemViewHolder();
        mHolder.mTvStatus = (TextView) view.findViewById(R.id.tv_ticket_status);
        mHolder.mTvTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
        mHolder.mTvCustomer = (TextView) view.findViewById(R.id.tv_ticket_customer);
        mHolder.mTvUpdateTime = (TextView) view.findViewById(R.id.tv_ticket_updatetime);
        mHolder.mTvHandler = (TextView) view.findViewById(R.id.tv_ticket_handler);
        mHolder.mBtnOperating = (Button) view.findViewById(R.id.tv_ticket_operating);
        return mHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, final Ticket ticket, int position) {
        // The title is built as "#", then the number, a space and the subject, so ticket 105 with
        // subject "Printer jam" shows "#105 Printer jam". The requester must not be null, because
        // its name is read directly.
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        // 工单标题
        mHolder.mTvTitle.setText("#" + ticket.no + " " + ticket.subject);
        // 顾客
        mHolder.mTvCustomer.setText(ticket.requester.name);
        // 最后更新时间
        if (!TextUtils.isEmpty(ticket.updatedAt)) {
            // getIntervalTime turns the stored timestamp into a relative time.
            mHolder.mTvUpdateTime.setText(DateUtils.getIntervalTime(ticket.updatedAt));
        } else {
            // Rows are reused, so the text is cleared here; otherwise an older ticket's time would
            // stay visible.
            mHolder.mTvUpdateTime.setText("");
        }

        // 服务台
        String deskName = "";
        // With no service desk, deskName stays empty, and the handler line is cleared unless an
        // engineer is set.
        mHolder.mTvHandler.setText("");
        if (ticket.serviceDesk != null) {
            // The converted desk name is kept for the engineer line below.
            deskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
            mHolder.mTvHandler.setText(String.format("处理人: %1$s", deskName));
        }
        // 处理人
        if (ticket.engineer != null) {
            // This replaces the desk-only text. A desk "Support" with an engineer shows "Support -
            // " followed by the engineer's name. With no desk, the line starts with " - ".
            mHolder.mTvHandler.setText(String.format("%1$s - %2$s", deskName, ticket.engineer.user.name));
        }

        // 工单状态
        switch (ticket.getStatus()) {
            // The status decides the badge background, text colour and letter.
            case "new":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_new);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("N");
                break;
            case "open":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_open);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("O");
                break;
            // "solved" and "suspended" both show "S", so only the background tells them apart.
            case "solved":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_solved);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("S");
                break;
            case "closed":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_closed);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("C");
                break;
            case "pending":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_pending);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("P");
                break;
            // Only "deleted" uses et_text_color; every other known status uses white text.
            case "deleted":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_deleted);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
                mHolder.mTvStatus.setText("D");
                break;
            case "suspended":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_suspend);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("S");
                break;
            case "assigned":
                mHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_assigned);
                mHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                mHolder.mTvStatus.setText("A");
                break;
            // For an unknown status, passing 0 removes the background and the letter is blanked.
            // The text colour is not reset.
            default:
                mHolder.mTvStatus.setBackgroundResource(0);
                mHolder.mTvStatus.setText("");
                break;
        }

        // 操作按钮
        // 分配给我
        if ("VIEW_TITLE_TICKET_ASSIGNED_MY".equals(specialType)) {
            // The button appears only when the ticket's engineer id matches the logged-in
            // engineer's id; tickets with no engineer hide it.
            if (ticket.engineer != null && Utils.equals(ticket.engineer.getIdString(), EweiDeskInfo.getEngineerID())) {
                // 分配给我的绑定到我的工单
                mHolder.mBtnOperating.setVisibility(View.VISIBLE);
                // Only an "assigned" ticket can be accepted.
                if (Utils.equals(ticket.getStatus(), "assigned")) {
                    mHolder.mBtnOperating.setEnabled(true);
                    mHolder.mBtnOperating.setText("接单");
                    mHolder.mBtnOperating.setTextColor(EweiDeskInfo.getResources().getColor(R.color.white));
                    // The listener captures this row's ticket, so each click acts on the ticket
                    // bound at that moment.
                    mHolder.mBtnOperating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // The ticket is recorded before the new screen starts, so the getters
                            // already return it when the result arrives.
                            mTicketId = String.valueOf(ticket.id);
                            mTicketInfo = ticket;
                            Intent intent = new Intent(getmContext(), TicketTurnActivity.class);
                            intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(ticket, EweiDeskInfo.getUserInfo()));
                            // "accept" tells TicketTurnActivity which action to run; the ticket
                            // data comes from TicketTurnUtils.setData, using the current user
                            // info.
                            intent.putExtra("ticket_turn_type", "accept");
                            ((Activity) getmContext()).startActivityForResult(intent, 12);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    // 进行中、待处理、已解决、已关闭显示已接单
                    switch (ticket.getStatus()) {
                        // Visibility was already set to VISIBLE above, so these statuses only need
                        // the disabled grey "已接单" label.
                        case "open":
                        case "pending":
                        case "closed":
                        case "solved":
                            mHolder.mBtnOperating.setEnabled(false);
                            mHolder.mBtnOperating.setText("已接单");
                            mHolder.mBtnOperating.setTextColor(EweiDeskInfo.getResources().getColor(R.color.dark_gray));
                            break;
                        // Other statuses, such as "new" or "deleted", hide the button.
                        default:
                            mHolder.mBtnOperating.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                // 不是分配给我的工单
                mHolder.mBtnOperating.setVisibility(View.GONE);
            }
        } else {
            // 新工单状态以及对应服务台显示
            if (isMyServiceDesk(ticket.serviceDesk) && Utils.equals(ticket.getStatus(), "new")) {
                // This path is reached only for a "new" ticket whose desk is in the user's own
                // desk list.
                mHolder.mBtnOperating.setVisibility(View.VISIBLE);
                mHolder.mBtnOperating.setEnabled(true);
                mHolder.mBtnOperating.setText("抢单");
                mHolder.mBtnOperating.setTextColor(EweiDeskInfo.getResources().getColor(R.color.white));
                mHolder.mBtnOperating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        mTicketId = String.valueOf(ticket.id);
                        mTicketInfo = ticket;
                        Intent intent = new Intent(getmContext(), TicketTurnActivity.class);
                        intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(ticket, EweiDeskInfo.getUserInfo()));
                        // It follows the same flow as accept, but sends "grab" as the turn type.
                        intent.putExtra("ticket_turn_type", "grab");
                        ((Activity) getmContext()).startActivityForResult(intent, 12);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // 非我的服务台或非新工单的显示
                switch (ticket.getStatus()) {
                    // The label branch sets VISIBLE itself, because recycled rows may have
                    // hidden the button.
                    case "assigned":
                    // These statuses show a disabled "已分派" label, whether or not the desk is the
                    // user's.
                    case "open":
                    case "pending":
                    case "solved":
                    case "closed":
                        mHolder.mBtnOperating.setVisibility(View.VISIBLE);
                        mHolder.mBtnOperating.setEnabled(false);
                        mHolder.mBtnOperating.setText("已分派");
                        mHolder.mBtnOperating.setTextColor(EweiDeskInfo.getResources().getColor(R.color.dark_gray));
                        break;
                    // "new" tickets from other desks, and "deleted", "suspended" or unknown
                    // statuses, hide the button.
                    default:
                        mHolder.mBtnOperating.setVisibility(View.GONE);
                        break;
                }
            }
            // 许可校验通过时隐藏操作按钮
            if (EweiProviderLicenseCheck.isLicenceRight()) {
                mHolder.mBtnOperating.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否是我的服务台
     */
    private boolean isMyServiceDesk(ServiceDesk serviceDesk) {
        // A ticket without a desk never counts as the user's.
        if (serviceDesk == null) return false;
        // The desks are matched by id with Utils.equals, and the first match ends the loop.
        for (ServiceDesk desk : EweiDeskInfo.getUserInfo().serviceDesks) {
            if (Utils.equals(desk.id, serviceDesk.id))
                return true;
        }
        return false;
    }
}

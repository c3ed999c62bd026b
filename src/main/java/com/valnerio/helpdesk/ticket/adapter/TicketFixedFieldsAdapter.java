/*
 * Shows the fixed fields of a ticket as label and content rows, and checks them before the ticket
 * is used. checkTicketInfo walks every TicketProperty and sets its isRemind flag. For each field
 * that is missing or fails its pattern, it shows a prompt through one lazily built ComAlertDialog.
 * It then refreshes the list so bindView paints flagged rows with the warning background, and
 * isRemind on each item is the state the two passes share.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;

/**
 * 工单 标签 属性
 */
public class TicketFixedFieldsAdapter extends BaseListAdapter<TicketProperty> {

    private ComAlertDialog comAlertDialog;
    private boolean isHasRemind;//是否出现过提醒用户填写或选择

    public TicketFixedFieldsAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the dialog on first use and returns the same instance afterwards, so every prompt
     * from a check goes through a single dialog.
     */
    public ComAlertDialog getComAlertDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(getmContext());
        }
        return comAlertDialog;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder itemViewHolder = new ItemViewHolder();
        itemViewHolder.mLLField = (LinearLayout) view.findViewById(R.id.ll_field);
        itemViewHolder.mTvName = (TextView) view.findViewById(R.id.tv_field_name);
        itemViewHolder.mTvContent = (TextView) view.findViewById(R.id.tv_field_content);
        return itemViewHolder;
    }

    /**
     * Returns true only when no property failed, and an empty list returns true. A required field
     * with empty content is flagged with the fill-in prompt and skips the pattern check. Otherwise
     * a non-empty pattern is applied only to non-empty content, so a blank optional field passes.
     * Every field is visited even after a failure, so each bad field gets flagged.
     */
    public boolean checkTicketInfo() {
        boolean isCompleted = true;

        for (TicketProperty ticketProperty : getList()) {
            if (ticketProperty.required && TextUtils.isEmpty(ticketProperty.content)) {
                ticketProperty.isRemind = true;
                isCompleted = false;

                showMessage(ticketProperty);
                continue;
            }

            if (!TextUtils.isEmpty(ticketProperty.regexpForValidation) && !TextUtils.isEmpty(ticketProperty.content) && !Utils.isValidity(ticketProperty.content, ticketProperty.regexpForValidation)) {
                ticketProperty.isRemind = true;
                isCompleted = false;

                showMessageValidation(ticketProperty);
                continue;
            }

            ticketProperty.isRemind = false;
        }

        // Redraws the rows so the isRemind flags set above show up as row backgrounds.
        notifyDataSetChanged();

        return isCompleted;
    }

    private void showMessageValidation(TicketProperty ticketProperty) {

        getComAlertDialog().onlyShowMessage("请填写有效的\"" + ticketProperty.name + "\"");
    }

    private void showMessage(TicketProperty ticketProperty) {
        // The verb in the prompt depends on isTextInfo: typed fields ask the user to fill in, and
        // the others ask the user to choose.
        getComAlertDialog().onlyShowMessage("请" + (ticketProperty.isTextInfo ? "填写" : "选择") + "\"" + ticketProperty.name + "\"");
    }

    @Override
    protected void bindView(AbstractViewHolder holder, TicketProperty item, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if (position == 0) {
            isHasRemind = false;
        }

        if (item.required) {
            itemViewHolder.mTvName.setText("*" + item.name);
        } else {
            itemViewHolder.mTvName.setText(item.name);
        }

        itemViewHolder.mTvContent.setText(item.content);
        // Marks a row that failed the last check; clears the mark on rows that passed or were recycled.
        itemViewHolder.mLLField.setBackgroundResource(item.isRemind ? R.color.property_warning_bg : R.color.enable);

        // The hint is always set, either to the notes or to empty, so a reused row does not keep
        // another field's hint.
        if (!TextUtils.isEmpty(item.notes)) {
            itemViewHolder.mTvContent.setHint(item.notes);
        } else {
            itemViewHolder.mTvContent.setHint("");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_properties;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
        TextView mTvContent;
        LinearLayout mLLField;
    }
}

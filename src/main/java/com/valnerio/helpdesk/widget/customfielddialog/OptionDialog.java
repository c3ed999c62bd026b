/*
 * Shows a custom field's options as a single-choice list and reports the chosen name and value.
 * Each updateData with a changed field parses customFieldOptions into datas, preselects the
 * matching option and rebuilds the adapter. The click handler stores whatever the adapter's
 * clickItem returns in selnv, the shared state that the confirm handler reads and passes to
 * returnListener and valueListener. Unlike the multi-select dialog, an adapter is built even when
 * there are no options, so confirm still reports selnv in that case.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.ticket.adapter.TicketCustomFieldOptionAdapter;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OptionDialog extends AbstractCustomFieldDialog {

    public static final String TAG = OptionDialog.class.getSimpleName();
    private ListView listOption;
    private TicketCustomFieldOptionAdapter optionAdapter;

    /**
     * The current choice. It is reset to an empty NameValue in initDialog, so a stored value that
     * matches no option confirms an empty NameValue.
     */
    private NameValue selnv = new NameValue();
    private boolean isOnlyShow;

    /**
     * The Gson result replaces this list; a parse returning null (for example null options) or
     * failing leaves it empty.
     */
    private List<NameValue> datas = new ArrayList<>();

    public OptionDialog(BaseActivity activity) {
        super(activity);
    }

    private void initDialog() {
        TypeToken<List<NameValue>> typeToken = new TypeToken<List<NameValue>>() {
        };
        try {
            // A JsonSyntaxException is logged and replaced by an empty list; the null check below
            // covers Gson returning null.
            this.datas = GsonUtils.getGsonUtils().fromJson(customField.customFieldOptions, typeToken.getType());
        } catch (JsonSyntaxException ex) {
            LogUtils.e(TAG, ex.toString());
            this.datas = new ArrayList<>();
        }
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }

        // Only the first option whose value equals the stored value is preselected; an option with
        // a null value is never preselected.
        selnv = new NameValue();
        if (datas.size() > 0) {
            for (NameValue nv : datas) {
                if (nv.value != null && nv.value.equals(customField.value)) {
                    selnv = nv;
                    break;
                }
            }
        }

        // The adapter is recreated on every initDialog with the preselected option, then filled
        // with datas.
        optionAdapter = new TicketCustomFieldOptionAdapter(
                getContext(),
                selnv);
        listOption.setAdapter(optionAdapter);

        optionAdapter.addList(datas);
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateData(CustomField field) {
        if (equalsData(field)) {
            return;
        }

        super.updateData(field);
        initDialog();
    }

    public void setOnlyShow(boolean isOnlyShow) {
        this.isOnlyShow = isOnlyShow;
        setCancelConfirm(!this.isOnlyShow);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_option;
    }

    @Override
    protected void initViewHolder(View layout) {
        listOption = (ListView) layout.findViewById(R.id.lv_cf_list);
        listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In read-only mode clicks are ignored, so selnv keeps its preselected option.
                if (!isOnlyShow) {
                    NameValue nv = (NameValue) optionAdapter.getItem(position);
                    selnv = optionAdapter.clickItem(nv);
                }
            }
        });

        setConfirmListener(new ConfirmonClickListener() {

            @Override
            public void confirmClick(View v) {
                // clickItem's result can set selnv to null; an empty NameValue is used instead so
                // that both listeners can still read its name and value.
                if (null == selnv) {
                    selnv = new NameValue();
                }
                if (null != returnListener) {
                    returnListener.returnResult(selnv.name);
                }
                if (null != valueListener) {
                    valueListener.returnResult(selnv.name, selnv.value);
                }
                dismiss();
            }
        });
    }

}

/*
 * Shows a custom field's options as a multi-select list and reports the chosen ones. updateData
 * hands the field to the base class and, unless equalsData reports it unchanged, initDialog parses
 * customFieldOptions as a JSON list of NameValue and marks each option whose value appears in the
 * stored value. initViewHolder must have run first, because it sets listOption, the click handler
 * that toggles items through the adapter, and the confirm handler that passes the adapter's
 * selection to returnListener and valueListener. setOnlyShow turns off item toggling and passes
 * the negated flag to setCancelConfirm.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.ticket.adapter.TicketCustomFieldMultiOptionAdapter;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class MultiOptionDialog extends AbstractCustomFieldDialog {
    public static final String TAG = MultiOptionDialog.class.getSimpleName();

    private ListView listOption;
    private TicketCustomFieldMultiOptionAdapter multiOptAdapter;
    /**
     * When true, item clicks are ignored; the confirm handler itself does not check this flag.
     */
    private boolean isOnlyShow;

    public MultiOptionDialog(BaseActivity activity) {
        super(activity);
    }

    /**
     * A parse failure is only logged and leaves customNames null, which the later size check
     * treats like an empty option list.
     */
    private void initDialog() {
        TypeToken<List<NameValue>> typeToken = new TypeToken<List<NameValue>>() {
        };
        List<NameValue> customNames = null;
        try {
            customNames = GsonUtils.getGsonUtils().fromJson(customField.customFieldOptions, typeToken.getType());
        } catch (JsonSyntaxException ex) {
            LogUtils.e(TAG, ex.toString());
        }

        List<NameValue> selrole = null;
        // Clearing the adapter and the list first means a field with no options shows an empty
        // list with a null adapter, not the previous field's entries.
        multiOptAdapter = null;
        listOption.setAdapter(null);
        if (customNames != null && customNames.size() > 0) {
            selrole = new ArrayList<>();
            // Preselection runs only when the field has a stored value; otherwise selrole stays
            // empty and nothing starts checked.
            if (!TextUtils.isEmpty(customField.value)) {
                List<String> values = new ArrayList<>();
                try {
                    // The stored value is first read as a JSON string array; if that throws,
                    // values stays the empty list and nothing is preselected.
                    values = GsonUtils.parsingToListT(customField.value, String[].class);
                    // In the fallback, brackets are stripped and the text is split on commas
                    // without trimming, so "a,b" gives "a" and "b", while "a, b" gives "a" and "
                    // b".
                    if(values == null) {
                        // Not a JSON array: fall back to a plain comma-separated list
                        values = Arrays.asList(customField.value.replace("[", "").replace("]", "").split(","));
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, ex.toString());
                }

                if (values.size() > 0) {
                    // The outer loop walks the options in their own order, so selrole keeps option
                    // order; an option is added once for every equal entry in values, so a
                    // repeated value adds it twice.
                    ListIterator<NameValue> iterator = customNames.listIterator();
                    while (iterator.hasNext()) {
                        NameValue nv = iterator.next();
                        for (String value : values) {
                            if (Utils.equals(nv.value, value)) {
                                selrole.add(nv);
                            }
                        }
                    }
                }
            }

            // The adapter starts from the preselected list and receives the full option list only
            // after being attached to listOption.
            multiOptAdapter = new TicketCustomFieldMultiOptionAdapter(
                    getContext(),
                    selrole);
            listOption.setAdapter(multiOptAdapter);

            multiOptAdapter.addList(customNames);
            multiOptAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateData(CustomField field) {
        // An unchanged field keeps the current adapter and any selection in progress.
        if (equalsData(field)) {
            return;
        }

        super.updateData(field);
        // initDialog reads customField, so it runs after super.updateData.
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
                if (!isOnlyShow) {
                    // position indexes the adapter's items, which are the options added through
                    // addList.
                    NameValue nv = (NameValue) multiOptAdapter.getItem(position);
                    multiOptAdapter.clickItem(nv);
                }
            }
        });

        setConfirmListener(new ConfirmonClickListener() {

            @Override
            public void confirmClick(View v) {
                // multiOptAdapter is only set when options parsed to a non-empty list; confirming
                // without options just dismisses.
                if (multiOptAdapter == null) {
                    dismiss();
                    return;
                }
                // The label from getSelectedItem goes to both listeners, and valueListener also
                // gets getSelectedValueList; each listener may be absent.
                String btname = multiOptAdapter.getSelectedItem();
                if (null != returnListener) {
                    returnListener.returnResult(btname);
                }
                if (null != valueListener) {
                    valueListener.returnResult(btname, multiOptAdapter.getSelectedValueList());
                }
                dismiss();
            }
        });
    }

}

package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CascadeParents;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.utility.CascadeOptionsPicker;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class CascadeOptionDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "CascadeOptionDialog";
    private TextView tvMsg;
    private LinearLayout llData;
    private CascadeOptionsPicker dtp;
    public CascadeOptionDialog(BaseActivity context) {
        super(context);
    }

    private void initDialog() {
        tvMsg.setText(getCascadeOptionsValue(customField.customFieldOptions, customField.value));
        dtp.initData(customField.customFieldOptions);
    }

    private String getCascadeOptionsValue(String data, String value){
        String ret = "-";
        if (!TextUtils.isEmpty(value)){
            TypeToken<List<CascadeParents>> cascadeOptions = new TypeToken<List<CascadeParents>>() {
            };
            List<CascadeParents> list = null;
            try {
                Gson gson = GsonUtils.getGsonUtils();
                list = (List<CascadeParents>) NBSGsonInstrumentation.fromJson(gson, data, cascadeOptions.getType());
            } catch (JsonSyntaxException e) {
                LogUtils.i(TAG, e.toString());
            }
            if (list != null && list.size() > 0){
                for (CascadeParents parents : list){
                    if (Utils.equals(value, parents.value)){
                        ret = parents.name;
                        break;
                    } else if (parents.children != null && parents.children.size() > 0){
                        boolean isExits = false;
                        for (NameValue child : parents.children){
                            if (Utils.equals(value, child.value)){
                                isExits = true;
                                ret = parents.name + "/" + child.name;
                                break;
                            }
                        }
                        if (isExits){
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }
    @Override
    public void updateData(CustomField data) {
        if (equalsData(data)) {
            return;
        }
        super.updateData(data);
        initDialog();
    }

    public void setOnlyShow(boolean onlyShow) {
        setCancelConfirm(!onlyShow);
        dtp.setEnabled(!onlyShow);
        if (onlyShow) {
            llData.setVisibility(View.GONE);
            tvMsg.setVisibility(View.VISIBLE);
        } else {
            llData.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewHolder(View view) {
        tvMsg = (TextView) view.findViewById(R.id.tv_cf_msgInfo);
        llData = (LinearLayout) view.findViewById(R.id.tv_cf_datainfo);
        dtp = new CascadeOptionsPicker(getContext(), view);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                String info = dtp.getDataInfo();
                if (returnListener != null) {
                    returnListener.returnResult(info);
                }
                if (valueListener != null) {
                    valueListener.returnResult(info, dtp.getValueInfo());
                }
                dismiss();
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_datetime;
    }
}

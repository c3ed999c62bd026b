/*
 * Shows a bottom-sheet dialog for picking one node from a hierarchical asset catalog, fetched once
 * through AssetService and indexed into two static maps that every instance shares. The content
 * list shows one level's nodes, and the horizontal title row holds the path chosen so far, ending
 * in an id-less placeholder node while a deeper level is still open. Item clicks in either list
 * redraw the other from the maps. Confirm joins the chosen path into a slash-separated name and
 * hands it, with the deepest chosen node, to the registered listener. initData preselects an
 * existing id and may only be called once the dialog has been built, since the adapters are
 * created there.
 */
package com.valnerio.helpdesk.widget.servicecatalog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ServiceCatalogNode;
import com.valnerio.helpdesk.entity.asset.AssetCatalog;
import com.valnerio.helpdesk.entity.asset.AssetCatalogResult;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.HorizontalListView;
import com.valnerio.helpdesk.widget.servicecatalog.adapter.ServiceCatalogAdapter;
import com.valnerio.helpdesk.widget.servicecatalog.adapter.ServiceCatalogTitleAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class AssetCatalogWindow implements AdapterView.OnItemClickListener {

    /**
     * Tag for LogUtils output in initData.
     */
    private static final String TAG = AssetCatalogWindow.class.getSimpleName();

    // parent id -> child nodes
    private static HashMap<Integer, ArrayList<ServiceCatalogNode>> catalogNodesMap = new HashMap<>();
    // node id -> parent id
    private static HashMap<Integer, Integer>                  mMeAndPidMap = new HashMap<>();
    private                    TextView tvCancel;
    private                    TextView tvConfirm;
    private                    ListView mLvContentList;
    private                    HorizontalListView mHlvTitleList;
    private                    Dialog popupDialog;
    /**
     * When true, getData refuses to confirm while no title node carries an id.
     */
    private boolean required;

    private ServiceCatalogAdapter serviceCatalogAdapters;
    private ServiceCatalogTitleAdapter serviceCatalogTitleAdapter;
    /**
     * Optional. getData returns before building anything when it is null.
     */
    private ConfirmonClickListener confirmonClickListener;

    /**
     * With the flag true, the catalog is only fetched and indexed and no dialog is built, so
     * show() does nothing on this instance. With it false, this behaves like the one-argument
     * constructor.
     */
    public AssetCatalogWindow(BaseActivity context, boolean isInitWindow) {
        if (isInitWindow) {
            requestAssetCatalog(context, false);
        } else {
            if (catalogNodesMap.isEmpty()) {
                requestAssetCatalog(context, true);
            }  else {
                initWindow(context);
            }
        }
    }

    /**
     * Builds the dialog at once when the shared maps already hold data; otherwise it builds the
     * dialog only after the request succeeds.
     */
    public AssetCatalogWindow(BaseActivity context) {
        if (catalogNodesMap.isEmpty()) {
            requestAssetCatalog(context, true);
        }  else {
            initWindow(context);
        }
    }
    /**
     * The loading dialog is hidden in the callback for every response. With null or empty data
     * nothing is indexed and no window is built, so the instance stays without a dialog.
     */
    private void requestAssetCatalog(final BaseActivity context, final boolean isInitWindow) {
        context.showLoadingDialog(null);
        AssetService.getInstance().requestAssetCatalog(new EweiCallBack.RequestListener<AssetCatalogResult>() {

            @Override
            public void requestInfo(AssetCatalogResult data, boolean fromHttpRequest,
                    boolean isReqFail) {
                context.hideLoadingDialog();
                if (data != null && !data.empty) {
                    analyticalData(data.list);
                    if (isInitWindow) {
                        initWindow(context);
                    }
                }
            }
        });
    }

    /**
     * Indexes each catalog entry twice: under its parent in catalogNodesMap, and as id to parent
     * in mMeAndPidMap. For example, {id 5, pid null} adds node(5, name, 0) to the list at key 0
     * and maps 5 to 0.
     */
    private void analyticalData(List<AssetCatalog> assetCatalogs) {
        if (assetCatalogs == null || assetCatalogs.isEmpty()) {
            return;
        }
        for (AssetCatalog catalog : assetCatalogs) {
            if(catalog == null) {
                continue;
            }
            // A null pid prints as "null" in the concatenation and is mapped to 0, which turns the
            // entry into a root.
            int pid  = Utils.equals(catalog.pid + "","null") ? 0 : catalog.pid;
            ArrayList<ServiceCatalogNode> list;
            if (catalogNodesMap.containsKey(pid)) {
                list = catalogNodesMap.get(pid);
            } else {
                list = new ArrayList<>();
            }
            mMeAndPidMap.put(catalog.id, pid);
            list.add(new ServiceCatalogNode(catalog.id, catalog.name, pid));
            catalogNodesMap.remove(pid);
            catalogNodesMap.put(pid, list);
        }
    }

    private void initWindow(BaseActivity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_servicecatalog, null);
        contentView.setMinimumWidth(Utils.getDisplayWidth(context));
        popupDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        popupDialog.setContentView(contentView);
        Window window = popupDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        initView(context, contentView);
    }

    private void initView(final BaseActivity context, View contentView) {
        mLvContentList = (ListView) contentView.findViewById(R.id.lv_popupwindow_servicecatalog);
        mLvContentList.setOnItemClickListener(this);
        serviceCatalogAdapters = new ServiceCatalogAdapter(context);
        mLvContentList.setAdapter(serviceCatalogAdapters);
        mHlvTitleList = (HorizontalListView) contentView.findViewById(R.id.hlv_servicecatalog_title);
        serviceCatalogTitleAdapter = new ServiceCatalogTitleAdapter(context);
        mHlvTitleList.setAdapter(serviceCatalogTitleAdapter);
        // The title row starts with a single placeholder node, meaning "root level, nothing chosen
        // yet".
        serviceCatalogTitleAdapter.appendData(new ServiceCatalogNode());
        mHlvTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                serviceCatalogTitleAdapter.setSelectPos(position);
                ServiceCatalogNode node = (ServiceCatalogNode) parent.getAdapter().getItem(position);
                if (node != null) {
                    List<ServiceCatalogNode> currentNodes = null;
                    // A placeholder at position > 0 stands for an open level below the previous
                    // title, so that title's children are shown. A placeholder at 0 shows the
                    // roots. A real node shows its siblings, with itself marked as selected.
                    if (node.id == null && position > 0) {
                        ServiceCatalogNode n = (ServiceCatalogNode) parent.getAdapter().getItem(position - 1);
                        currentNodes = catalogNodesMap.get(n.id);
                    } else if (node.id == null) {
                        currentNodes = catalogNodesMap.get(0);
                    } else {
                        currentNodes = catalogNodesMap.get(node.parentId);
                    }
                    if (currentNodes != null && !currentNodes.isEmpty()) {
                        serviceCatalogAdapters.addList(currentNodes);
                        serviceCatalogAdapters.setSelectDatas(node);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        tvCancel = (TextView) contentView.findViewById(R.id.tv_dlg_cancel);
        tvConfirm = (TextView) contentView.findViewById(R.id.tv_dlg_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Cancel only dismisses. The selection state stays in the adapters for the next
                // show().
                popupDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The path string skips id-less placeholders. Since i counts real nodes among positions before
     * p, it never exceeds p, so catalog ends up as the last real node. Titles [Hardware(1),
     * Laptop(7), placeholder] give "Hardware/Laptop" with catalog built from Laptop.
     */
    private void getData() {
        if (confirmonClickListener == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        AssetCatalog catalog = null;
        List<ServiceCatalogNode> catalogNodes = serviceCatalogTitleAdapter.getList();
        if (catalogNodes != null && !catalogNodes.isEmpty()) {
            int i = 0;
            for (int p = 0; p < catalogNodes.size(); p++) {
                ServiceCatalogNode n = catalogNodes.get(p);
                if (n.id != null) {
                    if (p >= i) {
                        catalog = new AssetCatalog(n);
                        i++;
                    }
                    if (builder.toString().isEmpty()) {
                        builder.append(n.name);
                    } else {
                        builder.append("/" + n.name);
                    }
                }
            }
        }
        // When required, an empty path blocks the confirm with a toast and the listener is not
        // called. Otherwise the listener may get an empty string and a null catalog.
        if (required && catalog == null) {
            ToastUtils.showToast("服务目录为必填字段");
            return;
        }
        confirmonClickListener.confirmClick(builder.toString(), catalog);
    }

    /**
     * A null or unknown id resets both lists to the root level with a lone placeholder title.
     */
    public void initData(Integer id) {
        LogUtils.i(TAG, "" + "initData:" + id);
        if (id == null || !mMeAndPidMap.containsKey(id)) {
            serviceCatalogAdapters.setSelectDatas(null);
            serviceCatalogAdapters.addList(catalogNodesMap.get(0));
            serviceCatalogTitleAdapter.removeDataForPos(0);
            serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
            serviceCatalogTitleAdapter.setSelectPos(0);
            return;
        }
        List<ServiceCatalogNode> currentNodes = catalogNodesMap.get(id);
        boolean isAppendNullData = false;
        ServiceCatalogNode node = null;
        // An id that has children opens its child level, to be followed by a placeholder title. A
        // leaf id instead shows its siblings, and the matching node is kept so it can be marked as
        // selected.
        if (currentNodes != null && !currentNodes.isEmpty()) {
            serviceCatalogAdapters.addList(currentNodes);
            isAppendNullData = true;
        } else {
            Integer currentId = mMeAndPidMap.get(id);
            List<ServiceCatalogNode> nodes = catalogNodesMap.get(currentId);
            if (nodes != null && !nodes.isEmpty()) {
                serviceCatalogAdapters.addList(nodes);
                for (ServiceCatalogNode n : nodes) {
                    if (Utils.equals(n.id, id)) {
                        node = n;
                        break;
                    }
                }
            }
        }
        // The adapter count is checked after the addList calls, so if neither branch found nodes
        // the view falls back to the roots.
        if (serviceCatalogAdapters.getCount() == 0) {
            serviceCatalogAdapters.setSelectDatas(null);
            serviceCatalogAdapters.addList(catalogNodesMap.get(0));
            serviceCatalogTitleAdapter.setSelectPos(0);
            return;
        } else {
            // Rebuilds the title row as the full path from root down to id.
            List<ServiceCatalogNode> catalogNodes = initDataTitleData(null, id);
            serviceCatalogTitleAdapter.addList(catalogNodes);
        }
        if (isAppendNullData) {
            serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
        } else {
            serviceCatalogAdapters.setSelectDatas(node);
        }
        // Selects the last title, which is either the placeholder or the leaf. The scroll is
        // posted so that it runs after the row has been laid out with its new items.
        serviceCatalogTitleAdapter.setSelectPos(serviceCatalogTitleAdapter.getCount() - 1);
        mHlvTitleList.post(new Runnable() {
            @Override
            public void run() {
                mHlvTitleList.setSelection(mHlvTitleList.getRight());
            }
        });
    }

    /**
     * Walks up from id through mMeAndPidMap and prepends each node, so the list reads root first.
     * With 7 under 1 and 1 under 0, it first finds 7 in key 1's list giving [7], then recurses
     * with 1 and finds it under key 0, giving [1, 7]. The walk stops at parent 0. An id missing
     * from the map yields an empty list.
     */
    private List<ServiceCatalogNode> initDataTitleData(List<ServiceCatalogNode> catalogNodes, Integer id) {
        if (catalogNodes == null) {
            catalogNodes = new ArrayList<>();
        }
        if (mMeAndPidMap.containsKey(id)) {
            Integer p = mMeAndPidMap.get(id);
            List<ServiceCatalogNode> nodes = catalogNodesMap.get(p);
            if (nodes != null && !nodes.isEmpty()) {
                for (ServiceCatalogNode n : nodes) {
                    if (Utils.equals(n.id, id)) {
                        catalogNodes.add(0, n);
                        break;
                    }
                }
            }
            if (p != null && p.intValue() != 0) {
                initDataTitleData(catalogNodes, p);
            }
        }
        return catalogNodes;
    }

    /**
     * A no-op when the dialog was never built, such as before the request returns or after a
     * failed one.
     */
    public void show() {
        if (popupDialog != null && !popupDialog.isShowing()) {
            popupDialog.show();
        }
    }

    public void hide() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ServiceCatalogNode node = (ServiceCatalogNode) parent.getAdapter().getItem(position);
        if (node != null) {
            serviceCatalogAdapters.setSelectDatas(node);
            List<ServiceCatalogNode> nodes = catalogNodesMap.get(node.id);
            int selectPos = serviceCatalogTitleAdapter.getSelectPos();
            serviceCatalogTitleAdapter.setData(selectPos, node);
            serviceCatalogTitleAdapter.removeDataForPos(selectPos + 1);
            if (nodes == null || nodes.isEmpty()) {
                serviceCatalogTitleAdapter.setData(serviceCatalogTitleAdapter.getCount() - 1, node);
                serviceCatalogTitleAdapter.setSelectPos(serviceCatalogTitleAdapter.getCount() - 1);
            } else {
                serviceCatalogAdapters.addList(nodes);
                serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
                serviceCatalogTitleAdapter.setSelectPos(selectPos + 1);
            }
            mHlvTitleList.post(new Runnable() {
                @Override
                public void run() {
                    mHlvTitleList.setSelection(mHlvTitleList.getRight());
                }
            });
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * description is the slash-joined path, and assetCatalog is the deepest chosen node, which may
     * be null when the picker is not required.
     */
    public interface ConfirmonClickListener {
        void confirmClick(String description, AssetCatalog assetCatalog);
    }

    public void setConfirmonClickListener(ConfirmonClickListener listener) {
        confirmonClickListener = listener;
    }
}

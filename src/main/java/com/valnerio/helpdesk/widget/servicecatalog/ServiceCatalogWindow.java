/*
 * Shows a dialog, pinned to the bottom of the screen, for picking one entry from a service catalog
 * tree, and reports the chosen path to a listener. Catalog entries fetched through ConfigService
 * are split into two static maps that every instance shares. One holds children keyed by parent
 * id, with roots under 0, and the other holds each id's parent id, so later windows reuse the data
 * without a new request. A horizontal title row holds the chosen levels plus an id-less
 * placeholder for the next level, and the list below shows the entries of the level selected in
 * that row. The dialog and both adapters exist only after initWindow runs, so initData must not be
 * called before the window is built.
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
import com.valnerio.helpdesk.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.ServiceCatalogMap;
import com.valnerio.helpdesk.entity.ServiceCatalogNode;
import com.valnerio.helpdesk.service.ConfigService;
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

/**
 * 服务目录选择器
 */
@NBSInstrumented
public class ServiceCatalogWindow implements AdapterView.OnItemClickListener {
    private static final String TAG = ServiceCatalogWindow.class.getSimpleName();


    //点击确认钮回调函数
    public interface ConfirmonClickListener {
        /**
         * path is the chosen names joined with "/", and serviceCatalog wraps the deepest chosen
         * entry or is null when nothing was chosen.
         */
        void confirmClick(String path, ServiceCatalog serviceCatalog);
    }

    /**
     * Footer buttons: cancel only dismisses, while confirm reports the selection.
     */
    private TextView
            tvCancel,
            tvConfirm;

    //对话器对象
    private Dialog popupDialog;

    /**
     * Shows the entries of one catalog level at a time.
     */
    private ListView mLvContentList;

    /**
     * Breadcrumb row of chosen levels; tapping an entry brings its level back into the list.
     */
    private HorizontalListView mHlvTitleList;

    //确认留回调函数
    private ConfirmonClickListener confirmonClickListener;

    //是否必填
    private boolean required;

    //适配器
    private ServiceCatalogAdapter serviceCatalogAdapters;
    /**
     * Holds the chosen nodes in root-to-leaf order, possibly ending with an id-less placeholder.
     */
    private ServiceCatalogTitleAdapter serviceCatalogTitleAdapter;

    //目录分级保存对象
    private static HashMap<Integer, ArrayList<ServiceCatalogNode>> catalogNodesMap = new HashMap<>();
    //目录id和父id映射
    private static HashMap<Integer, Integer> mMeAndPidMap = new HashMap<>();


    /**
     * 需要重新加载或服务目录数据为空时，重新请求数据。
     */
    public ServiceCatalogWindow(BaseActivity baseActivity, boolean reloadData) {
        // A reload empties both shared maps and refetches with isInitWindow false, so this branch
        // builds no dialog itself.
        if (reloadData) {
            catalogNodesMap.clear();
            mMeAndPidMap.clear();
            requestServiceCatalog(baseActivity, false);
        } else {
            // The maps are static, so the request runs only when no instance has loaded a catalog
            // yet.
            if (catalogNodesMap.isEmpty()) {
                requestServiceCatalog(baseActivity, true);
            } else {
                initWindow(baseActivity);
            }
        }
    }

    /**
     * Behaves like the other constructor with reloadData false: it fetches once if the shared maps
     * are empty, otherwise it builds the dialog at once.
     */
    public ServiceCatalogWindow(BaseActivity baseActivity) {
        if (catalogNodesMap.isEmpty()) {
            requestServiceCatalog(baseActivity, true);
        } else {
            initWindow(baseActivity);
        }
    }

    /**
     * Shows the loading dialog, then asks ConfigService for the flat catalog list. The callback
     * hides the loader, fills the maps when a list came back, and builds the dialog only when
     * isInitWindow is set. A null result leaves the maps unchanged and builds nothing, whatever
     * the success flag says.
     */
    private void requestServiceCatalog(final BaseActivity context, final boolean isInitWindow) {
        context.showLoadingDialog(null);
        ConfigService.getInstance().requestServiceCatalog(new EweiCallBack.RequestListener<List<ServiceCatalogMap>>() {
            @Override
            public void requestInfo(List<ServiceCatalogMap> result, boolean fromCache, boolean success) {
                context.hideLoadingDialog();
                if (result != null) {
                    analyticalData(result);
                    if (isInitWindow) {
                        initWindow(context);
                    }
                }
            }
        });
    }

    //数据拆解，将服务目录数据分发至catalogNodesMap
    private void analyticalData(List<ServiceCatalogMap> lData) {
        // Null or empty input leaves both maps as they were.
        if (lData == null || lData.isEmpty()) {
            return;
        }
        for (ServiceCatalogMap lServiceC : lData) {
            if (lServiceC == null) {
                continue;
            }

            // A null parentId concatenates to "null", so such entries become roots under key 0.
            // For example, {id 5, parent null} and {id 7, parent 5} give catalogNodesMap {0:[5],
            // 5:[7]} and mMeAndPidMap {5:0, 7:5}.
            int lPatentId;
            if (Utils.equals(lServiceC.parentId + "", "null")) {
                lPatentId = 0;
            } else {
                lPatentId = lServiceC.parentId;
            }
            ArrayList<ServiceCatalogNode> lServiceCatalogNodes;
            if (catalogNodesMap.containsKey(lPatentId)) {
                lServiceCatalogNodes = catalogNodesMap.get(lPatentId);
            } else {
                lServiceCatalogNodes = new ArrayList<>();
            }
            // Nodes are appended in input order; a repeated id adds another node and overwrites
            // its parent mapping.
            mMeAndPidMap.put(lServiceC.id, lPatentId);
            lServiceCatalogNodes.add(new ServiceCatalogNode(lServiceC.id, lServiceC.name, lPatentId));
            // Putting the list back registers it for a parent seen for the first time; for a known
            // parent it is the same list object.
            catalogNodesMap.remove(lPatentId);
            catalogNodesMap.put(lPatentId, lServiceCatalogNodes);
        }
    }

    /**
     * Inflates the catalog layout at full display width into a dialog anchored bottom-centre with
     * zero offsets, then wires its views.
     */
    private void initWindow(BaseActivity baseActivity) {
        View lAddView = LayoutInflater.from(baseActivity).inflate(R.layout.popupwindow_servicecatalog, null);
        lAddView.setMinimumWidth(Utils.getDisplayWidth(baseActivity));
        popupDialog = new Dialog(baseActivity, R.style.ActionSheetDialogStyle);
        popupDialog.setContentView(lAddView);
        Window dialogWindow = popupDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        initView(baseActivity, lAddView);
    }

    private void initView(BaseActivity baseActivity, View lAddView) {
        mLvContentList = (ListView) lAddView.findViewById(R.id.lv_popupwindow_servicecatalog);
        // Clicks on catalog entries go to this class's onItemClick, which drives level-by-level
        // descent.
        mLvContentList.setOnItemClickListener(this);
        serviceCatalogAdapters = new ServiceCatalogAdapter(baseActivity);
        mLvContentList.setAdapter(serviceCatalogAdapters);

        mHlvTitleList = (HorizontalListView) lAddView.findViewById(R.id.hlv_servicecatalog_title);
        serviceCatalogTitleAdapter = new ServiceCatalogTitleAdapter(baseActivity);
        mHlvTitleList.setAdapter(serviceCatalogTitleAdapter);
        // The title row starts with a single id-less placeholder standing for the first level,
        // which is not chosen yet.
        serviceCatalogTitleAdapter.appendData(new ServiceCatalogNode());
        mHlvTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                serviceCatalogTitleAdapter.setSelectPos(position);
                ServiceCatalogNode mServiceCatalogNode = (ServiceCatalogNode) parent.getAdapter().getItem(position);
                if (mServiceCatalogNode != null) {
                    List<ServiceCatalogNode> mServiceCatalogNodesList;
                    // A node with no id is the trailing placeholder for a level not yet chosen.
                    // Its list is the children of the title entry just before it, or the top level
                    // when it comes first.
                    if (mServiceCatalogNode.id == null) {//未选择的占位节点，取上一级的子目录
                        ServiceCatalogNode node = position > 0 ? (ServiceCatalogNode) parent.getAdapter().getItem(position - 1) : null;
                        mServiceCatalogNodesList = catalogNodesMap.get(node != null ? node.id : Integer.valueOf(0));
                    } else {
                        // A chosen title shows its siblings, the children of its parent, with
                        // itself marked as selected.
                        mServiceCatalogNodesList = catalogNodesMap.get(mServiceCatalogNode.parentId);
                    }

                    // When the lookup finds nothing, the list keeps showing what it showed before.
                    if (mServiceCatalogNodesList != null && !mServiceCatalogNodesList.isEmpty()) {
                        serviceCatalogAdapters.addList(mServiceCatalogNodesList);
                        serviceCatalogAdapters.setSelectDatas(mServiceCatalogNode);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        tvCancel = (TextView) lAddView.findViewById(R.id.tv_dlg_cancel);
        tvConfirm = (TextView) lAddView.findViewById(R.id.tv_dlg_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Confirm does not dismiss the dialog; closing it is left to the caller through
                // hide().
                getData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Walks the title entries and skips id-less placeholders. It joins the names with "/" and
     * keeps the last real node as the result, so titles [A, B, placeholder] give "A/B" with B. It
     * returns quietly when no listener is set.
     */
    private void getData() {
        if (confirmonClickListener == null) {
            return;
        }
        StringBuilder mStringBuilder = new StringBuilder();
        ServiceCatalog mServiceCatalog = null;
        List<ServiceCatalogNode> mServiceCatalogNodesList = serviceCatalogTitleAdapter.getList();
        if (mServiceCatalogNodesList != null && !mServiceCatalogNodesList.isEmpty()) {
            int selectPosi = 0;
            for (int i = 0; i < mServiceCatalogNodesList.size(); i++) {
                ServiceCatalogNode mServiceCatalogNode = mServiceCatalogNodesList.get(i);
                if (mServiceCatalogNode.id != null) {
                    // selectPosi rises once per real entry and never exceeds i, so this test holds
                    // every time and mServiceCatalog ends as the deepest chosen level.
                    if (i >= selectPosi) {
                        mServiceCatalog = new ServiceCatalog(mServiceCatalogNode);
                        selectPosi++;
                    }

                    if(mStringBuilder.toString().isEmpty())
                    {
                        mStringBuilder.append(mServiceCatalogNode.name);
                    }
                    else
                    {
                        mStringBuilder.append("/" + mServiceCatalogNode.name);
                    }
                }
            }
        }
        // An empty selection is reported as an empty path with a null catalog unless required is
        // set, in which case a toast is shown and the listener is not called.
        if (!required || mServiceCatalog != null) {
            confirmonClickListener.confirmClick(mStringBuilder.toString(), mServiceCatalog);
        } else {
            ToastUtils.showToast("服务目录为必填字段");
        }
    }

    /**
     * 根据传入的目录id,展示目录结构
     */
    public void initData(Integer catalogId) {
        // Restores the dialog to a given catalog id; it uses both adapters, so the window must
        // already be built.
        LogUtils.i(TAG, "initData:" + catalogId);
        List<ServiceCatalogNode> mServiceCatalogNodesList;
        ServiceCatalogNode selectLable;
        // A null or unknown id falls back to the root level, with a single placeholder title
        // selected at position 0.
        if (catalogId == null || !mMeAndPidMap.containsKey(catalogId)) {
            serviceCatalogAdapters.setSelectDatas(null);
            serviceCatalogAdapters.addList(catalogNodesMap.get(0));
            serviceCatalogTitleAdapter.removeDataForPos(0);
            serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
            serviceCatalogTitleAdapter.setSelectPos(0);
        } else {
            boolean addTitle = false;
            selectLable = null;
            // An id with children opens its child level, and a placeholder title is added below it
            // further down.
            mServiceCatalogNodesList = catalogNodesMap.get(catalogId);
            if (mServiceCatalogNodesList != null && !mServiceCatalogNodesList.isEmpty()) {
                addTitle = true;
                serviceCatalogAdapters.addList(mServiceCatalogNodesList);
            } else {
                // A leaf id shows its siblings, and the matching node is remembered so that it can
                // be marked as selected.
                Integer parentId = mMeAndPidMap.get(catalogId);
                List<ServiceCatalogNode> mServiceCatalogNodesList1 = catalogNodesMap.get(parentId);
                if (mServiceCatalogNodesList1 != null && !mServiceCatalogNodesList1.isEmpty()) {
                    serviceCatalogAdapters.addList(mServiceCatalogNodesList1);
                    for (ServiceCatalogNode mServiceCatalogNode : mServiceCatalogNodesList1) {
                        if (Utils.equals(mServiceCatalogNode.id, catalogId)) {
                            selectLable = mServiceCatalogNode;
                            break;
                        }
                    }
                }
            }
            // If neither lookup put anything in the list, the code falls back to the root level.
            if (serviceCatalogAdapters.getCount() == 0) {
                serviceCatalogAdapters.setSelectDatas(null);
                serviceCatalogAdapters.addList(catalogNodesMap.get(0));
                serviceCatalogTitleAdapter.setSelectPos(0);
            } else {
                // The title row becomes the root-to-id path built by initDataTitleData, and the
                // last title is selected.
                List<ServiceCatalogNode> mServiceCatalogNodes = initDataTitleData(null, catalogId);
                serviceCatalogTitleAdapter.addList(mServiceCatalogNodes);
                if (addTitle) {
                    serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
                } else {
                    serviceCatalogAdapters.setSelectDatas(selectLable);
                }
                serviceCatalogTitleAdapter.setSelectPos(serviceCatalogTitleAdapter.getCount() - 1);
                // Posting defers the scroll until after the title row has laid out its new
                // entries, so the deepest level is brought into view.
                mHlvTitleList.post(new Runnable() {
                    @Override
                    public void run() {
                        mHlvTitleList.setSelection(mHlvTitleList.getRight());
                    }
                });
            }
        }
    }

    /**
     * Builds the root-to-id path recursively: it finds catalogId in its parent's child list, puts
     * it at the front, then repeats for the parent. With {5:0, 7:5}, id 7 gives [7], then the
     * recursion on 5 gives [5, 7], and it stops because 5's parent is 0. An unknown id returns the
     * list built so far.
     */
    private List<ServiceCatalogNode> initDataTitleData(List<ServiceCatalogNode> mServiceCatalogNodes, Integer catalogId) {
        if (mServiceCatalogNodes == null) {
            mServiceCatalogNodes = new ArrayList<>();
        }
        if (!mMeAndPidMap.containsKey(catalogId)) {
            return mServiceCatalogNodes;
        }

        Integer parentId = mMeAndPidMap.get(catalogId);
        List<ServiceCatalogNode> mServiceCatalogNodesList1 = catalogNodesMap.get(parentId);
        if (mServiceCatalogNodesList1 != null && !mServiceCatalogNodesList1.isEmpty()) {
            for (ServiceCatalogNode mServiceCatalogNode : mServiceCatalogNodesList1) {
                if (Utils.equals(mServiceCatalogNode.id, catalogId)) {
                    mServiceCatalogNodes.add(0, mServiceCatalogNode);
                    break;
                }
            }
        }
        // A parent of 0 marks a root, which ends the recursion.
        if (parentId != null && parentId != 0) {
            initDataTitleData(mServiceCatalogNodes, parentId);
        }
        return mServiceCatalogNodes;
    }

    /**
     * 展示对话框
     */
    public void show() {
        // Does nothing before the dialog is built or while it is already showing.
        if (popupDialog != null && !popupDialog.isShowing()) {
            popupDialog.show();
        }
    }

    /**
     * Safe to call before the window exists, because of the null check.
     */
    public void hide() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * Read by getData when confirm is pressed, so it can be changed at any time before then.
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Handles a tap on a catalog entry. The entry replaces the title at the selected position, and
     * removeDataForPos is called for the positions after it. If the entry has children, the list
     * moves to them and a placeholder title is appended. With titles [placeholder] and position 0
     * selected, choosing root A with children sets position 0 to A, appends a placeholder and
     * selects position 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ServiceCatalogNode mServiceCatalogNode = (ServiceCatalogNode) parent.getAdapter().getItem(position);
        if (mServiceCatalogNode != null) {
            serviceCatalogAdapters.setSelectDatas(mServiceCatalogNode);
            ArrayList<ServiceCatalogNode> mServiceCatalogNodesList = catalogNodesMap.get(mServiceCatalogNode.id);
            // The title position being edited is the one currently selected, which may be an
            // earlier level reopened from the title row.
            int selecteC = serviceCatalogTitleAdapter.getSelectPos();
            serviceCatalogTitleAdapter.setData(selecteC, mServiceCatalogNode);
            serviceCatalogTitleAdapter.removeDataForPos(selecteC + 1);
            // For a leaf there is no deeper level, so the list stays on the current level and the
            // last title is selected.
            if (mServiceCatalogNodesList == null || mServiceCatalogNodesList.isEmpty()) {// 无子目录
                serviceCatalogTitleAdapter.setData(serviceCatalogTitleAdapter.getCount() - 1, mServiceCatalogNode);
                serviceCatalogTitleAdapter.setSelectPos(serviceCatalogTitleAdapter.getCount() - 1);
            } else {
                // For a node with children, the list shows them, and the new placeholder becomes
                // the selected title so the next tap fills it.
                serviceCatalogAdapters.addList(mServiceCatalogNodesList);
                serviceCatalogTitleAdapter.appendDataToEnd(new ServiceCatalogNode());
                serviceCatalogTitleAdapter.setSelectPos(selecteC + 1);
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
     * Without a listener, confirm does nothing at all, not even the required-field check.
     */
    public void setConfirmonClickListener(ConfirmonClickListener confirmonClickListener) {
        this.confirmonClickListener = confirmonClickListener;
    }
}

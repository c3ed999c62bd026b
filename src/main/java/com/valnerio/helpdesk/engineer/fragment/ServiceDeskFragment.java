/*
 * Shows the service desks fetched from TicketService in a NetWorkList, in one of three modes set
 * by the factory methods. In look mode a tap opens the detail activity; in single select a tap
 * returns the desk to the host activity as a result; in multi select taps toggle checks that are
 * read back through getCheckList. The factories pack the mode flags, a hidden desk id and any
 * preset desks into arguments, which onCreate unpacks before initView configures the adapter.
 * getData, pull-to-refresh, load-more, empty searches and returning activities all go through
 * getServiceDesk, which fetches every desk in one request and filters the result before filling
 * the adapter.
 */
package com.valnerio.helpdesk.engineer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.engineer.ServiceDeskDetailActivity;
import com.valnerio.helpdesk.engineer.adapter.ServiceDeskAdapter;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ServiceDeskFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener {

    private ServiceDeskAdapter mSdAdapter;

    private NetWorkList mSdList;

    /**
     * Matches from the last non-empty search, rebuilt from scratch on each search call.
     */
    private List<ServiceDesk> searchList;

    /**
     * Desks passed in by newInstanceEdit: preselected in multi-select mode, and in single-select
     * mode the only desks shown. It stays null when the look factory is used.
     */
    private List<ServiceDesk> theServiceDesk;

    // 点击sd item跳转sd 详情
    private boolean isLook;

    /**
     * Set only through newInstanceEdit; newInstance leaves all three false because getBoolean
     * returns false for missing keys. isEdit matters only together with isMultiOption, and
     * isMultiOption wins over isCheckOption when both are set.
     */
    private boolean isEdit;
    private boolean isCheckOption;
    private boolean isMultiOption;

    /**
     * True while a desk request is in flight; getServiceDesk returns early while it is set, so
     * repeated refreshes don't start overlapping requests.
     */
    private boolean isGetData = false;

    /**
     * Id of a desk to leave out of the list; 0, the default, hides nothing and lets the
     * preset-desk filter apply instead.
     */
    private int hideId;
    private static final String KEY_ISEDIT = "key_isedit";
    private static final String KEY_ISCHECKOPTION = "key_ischeckoption";
    private static final String KEY_ISMULTIOPTION = "key_ismultioption";
    private static final String KEY_HIDEID = "key_hideid";
    private static final String KEY_ISLOOK = "key_islook";
    private static final String KEY_THESERVICEDESK = "key_theservicedesk";


    /**
     * Builds a select-mode fragment. theServiceDesk is cast to Serializable, so it must be null or
     * a serializable list such as ArrayList, or the cast throws ClassCastException.
     */
    public static ServiceDeskFragment newInstanceEdit(boolean isEdit, boolean isCheckOption, boolean isMultiOption,
                                                      int hideId, List<ServiceDesk> theServiceDesk) {

        ServiceDeskFragment serviceDeskFragment = new ServiceDeskFragment();
        Bundle bundle = new Bundle();

        bundle.putBoolean(KEY_ISEDIT, isEdit);
        bundle.putBoolean(KEY_ISCHECKOPTION, isCheckOption);
        bundle.putBoolean(KEY_ISMULTIOPTION, isMultiOption);
        bundle.putInt(KEY_HIDEID, hideId);
        bundle.putSerializable(KEY_THESERVICEDESK, (Serializable) theServiceDesk);
        serviceDeskFragment.setArguments(bundle);
        return serviceDeskFragment;
    }

    /**
     * Builds a look-mode fragment: only the look flag is stored, so no hidden id, preset filter or
     * selection applies and taps open the detail screen.
     */
    public static ServiceDeskFragment newInstance() {

        ServiceDeskFragment serviceDeskFragment = new ServiceDeskFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ISLOOK, true);
        serviceDeskFragment.setArguments(bundle);
        return serviceDeskFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isLook = getArguments().getBoolean(KEY_ISLOOK);
            isEdit = getArguments().getBoolean(KEY_ISEDIT);
            isCheckOption = getArguments().getBoolean(KEY_ISCHECKOPTION);
            isMultiOption = getArguments().getBoolean(KEY_ISMULTIOPTION);
            hideId = getArguments().getInt(KEY_HIDEID, 0);

            // Null when no list was stored, which skips the preset-desk filter in getServiceDesk.
            theServiceDesk = (List<ServiceDesk>) getArguments().getSerializable(KEY_THESERVICEDESK);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list;
    }

    @Override
    protected void initView(View view) {
        mSdList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        // Load-more is turned off because getServiceDesk already asks for every desk in one page.
        mSdList.setPullLoadEnable(false);
        mSdList.setBackgroundResource(R.color.text_btn);

        mSdAdapter = new ServiceDeskAdapter(getActivity());
        mSdList.setAdapter(mSdAdapter);

        mSdList.setOnLoadListener(this);
        mSdList.setAnimation(false);

        mSdList.setOnItemClickListener(this);

        // The selection type is fixed here before any data arrives. Multi select takes precedence
        // over radio, both hand the preset desks to the adapter, and the remaining mode only
        // displays.
        if (isMultiOption) {
            mSdAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);
            mSdAdapter.addListCT(theServiceDesk);
        } else if (isCheckOption) {
            mSdAdapter.setmType(BaseListSelectAdapter.SelectType.Radio);
            mSdAdapter.addListCT(theServiceDesk);
        } else {
            mSdAdapter.setmType(BaseListSelectAdapter.SelectType.OnlyShow);
        }
    }

    @Override
    protected void getData() {
        // The first load goes through the same path as pull-to-refresh.
        onRefresh();
    }

    /**
     * Reads the adapter's checked desks, so it can only be called after initView has created the
     * adapter.
     */
    public List<ServiceDesk> getCheckList() {
        return mSdAdapter.getCheckList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Taken from the parent's adapter, so the position is resolved by the adapter the list
        // view actually uses.
        ServiceDesk sd = (ServiceDesk) parent.getAdapter().getItem(position);
        // Branches are tried in order: look mode with a real item opens the detail screen;
        // editable multi select toggles the check at this position; a single-select tap writes the
        // desk into the host activity's own intent as first_servicedesk, returns it with RESULT_OK
        // and closes the activity. Multi select without isEdit ignores taps.
        if (sd != null && isLook) {
            Intent intent = new Intent(getActivity(), ServiceDeskDetailActivity.class);
            intent.putExtra("servicedesk_info", sd);
            startActivity(intent);
        } else if (isMultiOption && isEdit) {
            mSdAdapter.setCheckItem(position);
        } else if (!isMultiOption) {
            getActivity().getIntent().putExtra("first_servicedesk", sd);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its result code, triggers a full reload before the
        // default handling runs.
        onRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        getServiceDesk();
    }

    @Override
    public void onLoadMore() {
        getServiceDesk();
    }

    /**
     * An empty text reloads from the server. Any other text filters locally against the desks
     * currently in the adapter, keeping those whose name, after Utils.chgServiceDeskName, contains
     * the text as a substring.
     */
    public void searchServiceDesk(String searchTxt) {
        if (TextUtils.isEmpty(searchTxt)) {
            getServiceDesk();
        } else {
            if (mSdAdapter != null) {
                searchList = new ArrayList<ServiceDesk>();
                for (ServiceDesk sd : mSdAdapter.getList()) {
                    // Desks with no name are skipped rather than matched.
                    if (!TextUtils.isEmpty(sd.name)
                            && Utils.chgServiceDeskName(sd.name).contains(searchTxt)) {
                        searchList.add(sd);
                    }
                }
                mSdAdapter.addList(searchList);
                // The list's status panel is hidden when anything matched; otherwise a no-data
                // message quoting the search text is shown.
                if (mSdAdapter.getList().size() > 0) {
                    mSdList.hideNetWork();
                } else {
                    mSdList.showNoData(2, "未找到\"" + searchTxt + "\"相关客服组");
                }
            }
        }
    }

    private void getServiceDesk() {
        if (isGetData) {
            return;
        }
        isGetData = true;
        mSdList.showLoadingDialog(null);
        // Requests page 1 with Integer.MAX_VALUE as the page size and an empty filter string, so
        // the whole list comes back in one response.
        TicketService.getInstance().requestServiceDeskList(1, Integer.MAX_VALUE, "", new EweiCallBack.RequestListener<ServiceDeskResult>() {
            @Override
            public void requestInfo(ServiceDeskResult rst, boolean isSuccess, boolean flag1) {
                // Loading is stopped and the guard cleared first, so every outcome, failure
                // included, allows the next request.
                mSdList.stopLoad();
                isGetData = false;
                if (isSuccess && rst != null) {
                    if (null != rst.serviceDesks && rst.serviceDesks.size() != 0) {
                        // The filters exclude each other: a non-zero hideId wins; otherwise single
                        // select with preset desks keeps only those; otherwise the full list is
                        // shown. Example: server ids 1, 2, 3 with hideId 2 put 1 and 3 in the
                        // adapter.
                        if (hideId != 0) {
                            mSdAdapter.removeAll();
                            for (ServiceDesk sd : rst.serviceDesks) {
                                if (!Utils.equals(sd.getIdNotNull(), hideId)) {
                                    mSdAdapter.appendData(sd);
                                }
                            }
                        } else if (!isMultiOption && theServiceDesk != null && theServiceDesk.size() > 0) {
                            // Keeps server order, not preset order: presets with ids 3 and 1
                            // against server ids 1, 2, 3 give 1 then 3. The break stops a desk
                            // from being appended twice when the presets repeat an id.
                            mSdAdapter.removeAll();
                            for (ServiceDesk sd : rst.serviceDesks) {
                                for (ServiceDesk sd0 : theServiceDesk) {
                                    if (Utils.equals(sd.getIdNotNull(), sd0.getIdNotNull())) {
                                        mSdAdapter.appendData(sd);
                                        break;
                                    }
                                }
                            }
                        } else {
                            mSdList.hideNetWork();
                            mSdAdapter.addList(rst.serviceDesks);
                        }

                        // Checked after filtering, so a filter that removes every desk still shows
                        // the no-data message.
                        if (mSdAdapter.getList().size() > 0) {
                            mSdList.hideNetWork();
                        } else {
                            mSdList.showNoData(2, "未找到相应客服组");
                        }
                    } else {
                        mSdList.hideNetWork();
                        mSdList.showNoData(2, "未找到相应客服组");
                    }
                } else {
                    // A failed request or a null result shows the no-network state and leaves the
                    // adapter's existing contents untouched.
                    mSdList.showNoNetWork();
                }
            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until initView has created the list.
        return mSdList != null && mSdList.getListView().canScrollVertically(direction);
    }

}

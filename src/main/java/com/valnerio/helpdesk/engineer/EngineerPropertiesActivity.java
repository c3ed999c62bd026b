/*
 * Shows an engineer's profile as a form, used both to invite a new engineer and to view or edit an
 * existing one. onCreate loads the engineer from the intent extra, or from a locally cached draft
 * when inviting, then builds the form rows in fillFixedFields and locks or unlocks them through
 * updateFillFixedFields. Text rows are copied back into mEngineer by getEngineer, while role,
 * service desk and tag rows are filled from picker screens in onActivityResult. The title button
 * either submits an invite, switches an existing profile into edit mode, or submits the update.
 * While inviting, every pause writes the half-filled form to the draft cache until the invite
 * succeeds.
 */
package com.valnerio.helpdesk.engineer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerProperty;
import com.valnerio.helpdesk.entity.Role;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客服属性页（编辑、邀请）
 */
@NBSInstrumented
public class EngineerPropertiesActivity extends BaseActivity implements View.OnClickListener, FormLineAdapter.IReturnClickData<EngineerProperty> {

    /**
     * Trace handle used by the tracing hooks in the lifecycle methods; nothing else in the class
     * reads it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Working copy of the engineer. Text rows reach it only when getEngineer runs, but picker
     * results are written into it directly in onActivityResult.
     */
    private Engineer mEngineer;
    /**
     * True when the activity was opened without an engineer extra, which selects invite mode:
     * title, button label, and draft saving in onPause all depend on it.
     */
    private boolean mIsNew = false;
    private ListView mLvProperty;
    private FormLineAdapter<EngineerProperty> mPropertyAdapter;
    /**
     * Starts true so a new invite form is editable at once; an existing engineer resets it to
     * false until the title button is tapped.
     */
    private boolean isEdit = true;
    /**
     * Set only after a successful invite so the pause caused by finish() does not write a fresh
     * draft over the one just deleted.
     */
    private boolean isCreateSuccess = false;
    /**
     * Name and path together identify the single invite draft that is read in onCreate, written in
     * saveEngineer and deleted after a successful invite.
     */
    private static final String CACHE_NAME = "EngineerActivity";
    private static final String CACHE_PATH = "/engineeractivity";
    /**
     * Reused holder for the rows built by fillFixedFields, cleared at the start of each rebuild.
     */
    private List<EngineerProperty> epFFList = new ArrayList<>();
    private ComAlertDialog comAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engneer_properties);
        // A missing extra means invite mode; a present one means view/edit of that engineer.
        mEngineer = (Engineer) getIntent().getSerializableExtra("engineer_info");
        String cache = CacheUtils.getCache(CACHE_NAME, CACHE_PATH);
        if (mEngineer == null) {
            mIsNew = true;
            if (!TextUtils.isEmpty(cache)) {
                // Restores the draft left by an earlier unfinished invite so the user continues
                // where they stopped.
                mEngineer = GsonUtils.parsingHttpToT(cache, Engineer.class);
            }
            if (null == mEngineer) {
                mEngineer = new Engineer();
            }
            // The user object must never be null: getEngineer and the tag result handler
            // dereference mEngineer.user without checks.
            if (null == mEngineer.user) {
                mEngineer.user = new User();
            }
        } else {
            if (null == mEngineer.user) {
                mEngineer.user = new User();
            }
            mIsNew = false;
            isEdit = false;
            // The form is built first from the passed object, then rebuilt by the request callback
            // once the server copy arrives.
            requestEngineer();
        }
        // initControl must run first because it creates mPropertyAdapter, which fillFixedFields
        // fills.
        initControl();
        fillFixedFields();
        NBSTraceEngine.exitMethod();
    }


    /**
     * 初始化控件
     */
    private void initControl() {
        initTitle(mIsNew ? "邀请客服" : "客服资料", "finish");
        if (!mIsNew) {
            // Without this permission the button is hidden, so an existing profile stays read-only
            // for the whole visit.
            if (!EweiPermission.isHasPermission("engieer_update")) {
                mTvFinish.setVisibility(View.INVISIBLE);
            } else {
                mTvFinish.setOnClickListener(this);
                mTvFinish.setText("编辑");
            }
        } else {
            mTvFinish.setOnClickListener(this);
            mTvFinish.setText("确定");
        }

        mLvProperty = (ListView) findViewById(R.id.lv_ep_list);
        // Registering this activity as the click receiver routes row taps to onClickData.
        mPropertyAdapter = new FormLineAdapter<>(this);
        mLvProperty.setAdapter(mPropertyAdapter);
        mPropertyAdapter.setReturnClickData(this);
    }


    /**
     * 填充表单数据
     */
    private void fillFixedFields() {
        // Clearing keeps repeated calls, such as the rebuild after the server reply, from
        // collecting duplicate rows.
        if (epFFList.size() > 0) {
            epFFList.clear();
        }
        if (mEngineer == null) {
            mEngineer = new Engineer();
        }
        // 客服姓名
        EngineerProperty ep_name = new EngineerProperty();
        ep_name.name = "客服姓名";
        ep_name.notes = "请输入客服姓名";
        ep_name.content = mEngineer.getUserName();
        // The fieldKey strings are the contract shared with getEngineer, onActivityResult,
        // onClickData and updateFillFixedFields; renaming one means changing all of them.
        ep_name.fieldKey = "engineer_name";
        ep_name.isTextInfo = true;
        ep_name.required = true;
        ep_name.formType = FormType.EDITTEXT;
        epFFList.add(ep_name);

        // 昵称
        EngineerProperty ep_nickname = new EngineerProperty();
        ep_nickname.name = "客服昵称";
        ep_nickname.notes = "请输入客服昵称";
        ep_nickname.content = mEngineer.nickname;
        ep_nickname.fieldKey = "engineer_nickname";
        ep_nickname.isTextInfo = true;
        ep_nickname.required = true;
        ep_nickname.formType = FormType.EDITTEXT;
        epFFList.add(ep_nickname);

        // 客服邮箱
        EngineerProperty ep_email = new EngineerProperty();
        ep_email.name = "客服账号";
        ep_email.notes = "请输入客服邮箱";
        ep_email.content = "";
        // For an engineer without an email the account row falls back to the mobile number; if
        // both are empty it stays "".
        if (!TextUtils.isEmpty(mEngineer.getUserEmail())) {
            ep_email.content = mEngineer.getUserEmail();
        } else if (!TextUtils.isEmpty(mEngineer.user.mobilePhone)) {
            ep_email.content = mEngineer.user.mobilePhone;
        }
        ep_email.fieldKey = "engineer_email";
        // Pattern attached to the row for email-format validation by the adapter.
        ep_email.regexpForValidation = "^[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";
        ep_email.isTextInfo = true;
        ep_email.required = true;
        ep_email.formType = FormType.EDITTEXT;
        epFFList.add(ep_email);

        // 用户角色
        EngineerProperty ep_role = new EngineerProperty();
        ep_role.name = "角色";
        ep_role.notes = "请选择客服角色";
        if (mEngineer.role != null && !TextUtils.isEmpty(mEngineer.role.name)) {
            ep_role.content = mEngineer.role.name;
            // The creator's role cannot be changed; updateFillFixedFields enforces the same lock
            // again after it resets every row.
            if ("ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey))
                ep_role.editable = false;
        }
        ep_role.fieldKey = "engineer_role";
        ep_role.isTextInfo = false;
        ep_role.required = true;
        ep_role.formType = FormType.TEXT;
        epFFList.add(ep_role);

        // 所属客服组
        EngineerProperty ep_serviceDesks = new EngineerProperty();
        ep_serviceDesks.name = "所属客服组";
        ep_serviceDesks.notes = "请选择所属客服组";
        if (mEngineer.serviceDesks != null && mEngineer.serviceDesks.size() > 0) {
            // Shows a count rather than names; for example three desks display as "已选择 3个所属组".
            ep_serviceDesks.content = String.format("已选择 %1$d个所属组", mEngineer.serviceDesks.size());
        }
        ep_serviceDesks.fieldKey = "engineer_serviceDesks";
        ep_serviceDesks.isTextInfo = false;
        ep_serviceDesks.required = true;
        ep_serviceDesks.formType = FormType.TEXT;
        epFFList.add(ep_serviceDesks);

        // 首选客服组
        EngineerProperty ep_defaultServiceDesks = new EngineerProperty();
        ep_defaultServiceDesks.name = "首选客服组";
        ep_defaultServiceDesks.notes = "请选择首选客服组";
        if (mEngineer.defaultServiceDesk != null) {
            ep_defaultServiceDesks.content = Utils.chgServiceDeskName(mEngineer.defaultServiceDesk.name);
        }
        ep_defaultServiceDesks.fieldKey = "engineer_defaultServiceDesk";
        ep_defaultServiceDesks.isTextInfo = false;
        ep_defaultServiceDesks.required = true;
        ep_defaultServiceDesks.formType = FormType.TEXT;
        epFFList.add(ep_defaultServiceDesks);

        // 标签
        EngineerProperty ep_tag = new EngineerProperty();
        ep_tag.name = "标签";
        ep_tag.notes = "请选择标签";
        // Tag text is derived from the user's tag list; with no user the row stays empty.
        if (mEngineer.user != null) {
            ep_tag.content = PropertyUtils.extractTagContent(mEngineer.user.tags);
        }
        ep_tag.fieldKey = "engineer_tag";
        ep_tag.isTextInfo = false;
        ep_tag.required = false;
        ep_tag.formType = FormType.TEXT;
        epFFList.add(ep_tag);

        mPropertyAdapter.addList(epFFList);

        // Must follow addList because it walks the adapter's list and overrides the editable flags
        // set above.
        updateFillFixedFields();
    }

    // 调整可编辑的字段
    private void updateFillFixedFields() {
        // Every row first takes the current mode, then two exceptions apply: the creator's role
        // row is always locked, and the account row is locked for any existing engineer. Example:
        // after tapping 编辑 on an existing staff member, name, nickname and pickers become editable
        // while the account stays fixed.
        for (EngineerProperty ep : mPropertyAdapter.getList()) {
            ep.editable = isEdit;
            // 角色编辑字段特殊处理
            if (Utils.equals(ep.fieldKey, "engineer_role")) {
                if (mEngineer.role != null && !TextUtils.isEmpty(mEngineer.role.name) && "ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey)) {
                    ep.editable = false;
                    continue;
                }
            }
            // 邮箱编辑字段特殊处理
            if (Utils.equals(ep.fieldKey, "engineer_email")) {
                if (!mIsNew) {
                    ep.editable = false;
                }
            }
        }
        mPropertyAdapter.notifyDataSetChanged();
    }

    /**
     * 请求对应员工信息
     */
    private void requestEngineer() {
        // When the reply carries no engineer the form keeps showing the data passed in the intent.
        EngineerService.getInstance().getEngineerInfo(mEngineer.getIdString(), new EweiCallBack.RequestListener<Engineer>() {

            @Override
            public void requestInfo(Engineer engineer, boolean stopUse, boolean isNetRequest) {
                hideLoadingDialog();
                if (engineer != null) {
                    mEngineer = engineer;
                    fillFixedFields();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the title button is handled here; row taps arrive through onClickData.
        if (v.getId() == R.id.tv_common_finish) {
            hideSoftKeyboard();
            if (mIsNew) {
                inviteEngineer();
            } else {
                // Two-step flow for existing engineers: the first tap unlocks the form and
                // relabels the button, the second tap submits.
                if (!isEdit) {
                    isEdit = true;
                    mTvFinish.setText("确定");
                    updateFillFixedFields();
                } else {
                    updateEngineer();
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Creates the dialog lazily on first request and returns the same instance afterwards.
     */
    public ComAlertDialog getComAlertDialog() {
        if (null == comAlertDialog)
            comAlertDialog = new ComAlertDialog(EngineerPropertiesActivity.this);
        return comAlertDialog;
    }

    /**
     * 邀请客服
     */
    private void inviteEngineer() {
        // Passing false runs form validation; a null result means invalid input, so nothing is
        // sent.
        final Engineer updateEng = getEngineer(false);
        if (updateEng == null) {
            return;
        }

        updateEng.user.status = 2;

        showLoadingDialog("");
        EngineerService.getInstance().saveEngineer(updateEng, new EweiCallBack.RequestListener<Engineer>() {

            @Override
            public void requestInfo(Engineer resultobj, boolean stopUse, boolean isNetRequest) {
                hideLoadingDialog();
                // Success requires the first flag and a returned id; on any other reply the dialog
                // closes and the form stays open for another try.
                if (stopUse && resultobj != null && resultobj.id != null) {
                    showToast("添加客服成功！");
                    // Deleting the draft and setting isCreateSuccess before finish() keeps onPause
                    // from saving the completed form as a new draft.
                    CacheUtils.deleteCache(CACHE_NAME, CACHE_PATH);
                    isCreateSuccess = true;
                    // The locally built object has no id, so the server's id is copied in before
                    // it is handed to the detail screen.
                    updateEng.id = resultobj.id;

                    Intent intent = new Intent(EngineerPropertiesActivity.this, EngineerDetailActivity.class);
                    intent.putExtra("engineer_info", updateEng);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_OK, so the caller refreshes even when nothing was saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            EngineerPropertiesActivity.this.finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used in onClickData: 61 role, 62 owning desks, 63 preferred
        // desk, 8 tags.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 61:// 角色
                    mEngineer.role = (Role) data.getSerializableExtra("role_info");
                    String roleValue = (mEngineer.role != null && !TextUtils.isEmpty(mEngineer.role.name)) ? mEngineer.role.name : "";
                    mPropertyAdapter.updataResult("engineer_role", roleValue);
                    break;
                case 62:// 所属客服组
                    mEngineer.serviceDesks = (List<ServiceDesk>) data.getSerializableExtra("servicedesk");
                    String serviceDeskValue = (mEngineer.serviceDesks != null && mEngineer.serviceDesks.size() > 0) ? String.format("已选择 %1$d个所属组", mEngineer.serviceDesks.size()) : "";
                    mPropertyAdapter.updataResult("engineer_serviceDesks", serviceDeskValue);
                    // The preferred-desk picker only offers the chosen owning desks, so an earlier
                    // preferred desk may no longer be among them; it is cleared and must be picked
                    // again.
                    mEngineer.defaultServiceDesk = null;
                    mPropertyAdapter.updataResult("engineer_defaultServiceDesk", "");

                    break;
                case 63:// 首选客服组
                    mEngineer.defaultServiceDesk = (ServiceDesk) data.getSerializableExtra("first_servicedesk");
                    String defaultServiceValue = mEngineer.defaultServiceDesk != null ? Utils.chgServiceDeskName(mEngineer.defaultServiceDesk.name) : "";
                    mPropertyAdapter.updataResult("engineer_defaultServiceDesk", defaultServiceValue);
                    break;
                case 8:// 标签
                    // Tags go straight into mEngineer.user; the row only shows the text derived
                    // from them.
                    mEngineer.user.tags = (List) data.getSerializableExtra("tags");
                    mPropertyAdapter.updataResult("engineer_tag", PropertyUtils.extractTagContent(mEngineer.user.tags));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Each pause during an unfinished invite overwrites the draft, so leaving the screen by
        // any route keeps the latest input.
        if (!isCreateSuccess) {
            if (mIsNew) {
                saveEngineer();
            }
        }
        super.onPause();
    }

    /**
     * 暂时保存客服数据
     */
    private void saveEngineer() {
        // true skips validation so incomplete forms are still saved; the returned object is
        // discarded and only the copying of text rows into mEngineer matters here.
        getEngineer(true);
        Gson gson = GsonUtils.getGsonUtils();
        // Serializes the whole mEngineer, including picker results, into the JSON that onCreate
        // parses back on the next invite.
        String engineer = !(gson instanceof Gson) ? gson.toJson(mEngineer) : NBSGsonInstrumentation.toJson(gson, mEngineer);
        CacheUtils.writeToCache(engineer, CACHE_NAME, CACHE_PATH);
    }

    /**
     * 更新客服信息
     */
    private void updateEngineer() {
        Engineer updateEng = getEngineer(false);
        if (updateEng == null) {
            return;
        }
        showLoadingDialog("");
        EngineerService.getInstance().updateEngineerInfo(updateEng, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean hasError, boolean hasData) {
                hideLoadingDialog();
                if (hasError) {
                    mTvFinish.setText("编辑");
                    isEdit = false;

                    updateFillFixedFields();
                    setResult(RESULT_OK);
                    showToast("更新客服信息成功！");
                }
            }
        });
    }

    /**
     * 将表单内容写回 mEngineer，并据此构建待提交的 Engineer 对象。
     * isVerify 为 false 时先校验表单，校验不通过返回 null。
     */
    public Engineer getEngineer(boolean isVerify) {
        // With validation requested and failed, mEngineer is left untouched.
        if (!isVerify && !mPropertyAdapter.checkPropertyInfo()) {
            return null;
        }

        String email = "";
        // Only the three text rows are copied here; role, desks and tags were already written by
        // onActivityResult.
        for (EngineerProperty ep : mPropertyAdapter.getList()) {
            switch (ep.fieldKey) {
                case "engineer_name":
                    mEngineer.user.name = ep.content;
                    break;
                case "engineer_nickname":
                    mEngineer.nickname = ep.content;
                    mEngineer.user.nickname = ep.content;
                    break;
                case "engineer_email":
                    mEngineer.user.email = ep.content;
                    email = ep.content;
                    break;
                default:
                    break;
            }
        }

        // A fresh object carries only the fields sent to the server, so mEngineer's other data is
        // not submitted.
        Engineer updateEng = new Engineer();
        updateEng.user = new User();
        if (mEngineer.id != null) {
            updateEng.id = mEngineer.id;
        }

        //客服昵称和姓名
        if (TextUtils.isEmpty(mEngineer.nickname)) {
            updateEng.nickname = mEngineer.user.name;
            updateEng.user.nickname = mEngineer.user.name;
        } else {
            updateEng.nickname = mEngineer.nickname;
            updateEng.user.nickname = mEngineer.user.nickname;
        }

        // Taken from the account row's text, which for an engineer without email was prefilled
        // with the mobile number.
        updateEng.user.email = email;        //邮箱

        // Role is always sent as an object; its id stays null when no role was chosen.
        updateEng.role = new Role();
        if (mEngineer.role != null) {
            updateEng.role.id = mEngineer.role.id;
        }

        //所属客服组数据
        updateEng.serviceDesks = new ArrayList<>();
        if (mEngineer.serviceDesks != null && !mEngineer.serviceDesks.isEmpty()) {
            for (ServiceDesk sd : mEngineer.serviceDesks) {
                ServiceDesk serviceDesk = new ServiceDesk();
                serviceDesk.id = sd.id;
                serviceDesk.name = sd.name;
                updateEng.serviceDesks.add(serviceDesk);
            }
        }

        //首选客服组
        updateEng.defaultServiceDesk = new ServiceDesk();
        if (mEngineer.defaultServiceDesk != null) {
            updateEng.defaultServiceDesk.id = mEngineer.defaultServiceDesk.id;
        }

        //标签
        updateEng.user.tags = new ArrayList<>();
        if (mEngineer.user.tags != null) {
            // Assigns the same list object, so later changes to mEngineer.user.tags also show in
            // the returned engineer.
            updateEng.user.tags = mEngineer.user.tags;
        }

        //头像
        if (mEngineer.user.photo != null) {
            updateEng.user.photo = mEngineer.user.photo;
        }

        //名字
        updateEng.user.name = mEngineer.user.name;
        // Name and user id come from mEngineer, so an existing engineer's user record is matched
        // on the server side.
        updateEng.user.id = mEngineer.user.id;
        return updateEng;
    }

    @Override
    public void onClickData(EngineerProperty item, int position) {
        Intent intent;
        // Rows without a fieldKey, and the text rows that fall to default, open nothing.
        if (!TextUtils.isEmpty(item.fieldKey)) {
            switch (item.fieldKey) {
                case "engineer_role":// 角色
                    // In read-only mode the role row does nothing; the creator's role shows a
                    // toast instead of the picker.
                    if (!isEdit) {
                        return;
                    }
                    if (mEngineer != null && mEngineer.role != null && "ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey)) {
                        showToast("创始人不能进行角色编辑");
                        return;
                    }
                    intent = new Intent(EngineerPropertiesActivity.this, RoleActivity.class);
                    startActivityForResult(intent, 61);
                    break;
                case "engineer_serviceDesks":// 所属客服组
                    intent = new Intent(EngineerPropertiesActivity.this, ServiceDeskActivity.class);
                    intent.putExtra("ischeck", true);
                    intent.putExtra("ismulti", true);
                    // The owning-desk list opens even in read-only mode so the selection can be
                    // viewed; the isedit flag tells the picker whether changes are allowed.
                    intent.putExtra("isedit", isEdit);
                    intent.putExtra("servicedesk_info", (Serializable) mEngineer.serviceDesks);
                    startActivityForResult(intent, 62);
                    break;
                case "engineer_defaultServiceDesk":// 首选所属客服组
                    if (!isEdit) {
                        return;
                    }
                    // The preferred desk is chosen from the owning desks passed below, so at least
                    // one must be selected first.
                    if (mEngineer.serviceDesks == null || mEngineer.serviceDesks.size() == 0) {
                        showToast("请先选择所属客服组");
                        return;
                    }
                    intent = new Intent(EngineerPropertiesActivity.this, ServiceDeskActivity.class);
                    intent.putExtra("ischeck", false);
                    intent.putExtra("ismulti", false);
                    intent.putExtra("servicedesk_info", (Serializable) mEngineer.serviceDesks);
                    startActivityForResult(intent, 63);
                    break;
                case "engineer_tag":// 标签
                    // In read-only mode the tag screen opens only when there are tags to view.
                    if (!isEdit && (mEngineer.user.tags == null || mEngineer.user.tags.size() <= 0)) {
                        return;
                    }
                    intent = new Intent(EngineerPropertiesActivity.this, TicketTagsActivity.class);
                    intent.putExtra("tags", (Serializable) mEngineer.user.tags);
                    intent.putExtra("tagType", "user_r_tag");
                    intent.putExtra("isEdit", isEdit);
                    startActivityForResult(intent, 8);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The remaining lifecycle overrides only report to the tracing hooks and then defer to the
        // superclass.
        NBSAppInstrumentation.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the application state monitor before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}

/*
 * Shows one customer's profile as a list of form rows and either creates a new customer or shows
 * an existing one and then edits it. onCreate picks the mode from the intent extras. Without a
 * user, it restores any cached draft, builds the fixed rows and appends custom-field rows from
 * CustomFieldCache. With a user, it loads the detail first. Row taps come back through onClickData
 * and open dialogs or other screens, whose results onActivityResult writes into mUser and the
 * adapter. On submit, getRequestParams rebuilds a User from the rows plus mUser's non-text fields
 * and sends it through ClientService; while creating, onPause keeps a draft in the cache until
 * creation succeeds.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.ClientProperty;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.CustomerCustomField;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Photo;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NetWorkView;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.valnerio.helpdesk.widget.media.entity.Media;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 客户资料界面.
 */
@NBSInstrumented
public class ClientPropertiesActivity extends BaseActivity implements View.OnClickListener, FormLineAdapter.IReturnClickData<ClientProperty> {

    private static final String TAG = "ClientPropertiesActivity";
    public NBSTraceUnit _nbs_trace;
    private NetWorkView netWorkView;
    private ListView mLvProperty;
    private FormLineAdapter<ClientProperty> mPropertyAdapter;
    /**
     * Holds only the fixed rows built by fillFixedFields; custom-field rows are never added here,
     * so lookups by fieldKey over this list (updataRemind, the default branch of onClickData)
     * reach only fixed rows.
     */
    private List<ClientProperty> cpsFFList = new ArrayList<>();
    /**
     * True when creating a customer; it decides the title, which submit path onClick takes and
     * whether onPause saves a draft.
     */
    private boolean mIsNew = false;
    /**
     * Starts true so a new customer can be typed in at once; an existing customer starts read-only
     * and the finish button toggles this flag.
     */
    private boolean isEdit = true;
    /**
     * Set just before finishing after a successful create, so the onPause that follows does not
     * write a fresh draft right after the cache was deleted.
     */
    private boolean isCreatSuccess = false;
    private CameraUtils cameraUtils;
    private ActionSheetDialog mediaSheetDialog;
    private UploadUtils uploadUtils;
    private ComAlertDialog comAlertDialog;
    private LinearLayout llContent;

    /**
     * Location of the draft JSON: read in onCreate, written by saveClient and deleted after a
     * successful create.
     */
    private static final String CACHE_PATH = "/clientactivity";
    private static final String CACHE_NAME = "ClientActivity";

    /**
     * Keeps the values that the rows do not hold as text (id, photo, group, related groups, tags);
     * getRequestParams copies these into every request.
     */
    private User mUser;//客户对象

    /**
     * Created on the first custom-field tap and reused; its return listener is replaced on every
     * tap so the result goes to the row that was tapped.
     */
    private DialogManage dialogManage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_properties);
        // Prepares the cache that requestCustomFieldList later reads for the custom-field rows.
        CustomFieldCache.init();
        initControl();
        UserGroup userGroup = (UserGroup) getIntent().getSerializableExtra("userGroup");
        mUser = (User) getIntent().getSerializableExtra("user");
        // The draft is read on every path but is used only when creating.
        String value = CacheUtils.getCache(CACHE_NAME, CACHE_PATH);

        // No user and no group: a blank new customer, seeded from the draft when it parses into a
        // User.
        if (userGroup == null && mUser == null) {
            if (!TextUtils.isEmpty(value)) {
                mUser = GsonUtils.parsingHttpToT(value, User.class);
            }
            // Covers both a missing draft and a draft that did not parse into a User.
            if (mUser == null) {
                mUser = new User();
            }
            mIsNew = true;
            fillFixedFields();
            requestCustomFieldList();//请求自定义客户资料属性列表
        } else if (userGroup != null) {
            if (!TextUtils.isEmpty(value)) {
                mUser = GsonUtils.parsingHttpToT(value, User.class);
            }
            if (mUser == null) {
                mUser = new User();
            }
            mUser.userGroup = userGroup;
            mIsNew = true;
            fillFixedFields();
            requestCustomFieldList();//请求自定义客户资料属性列表
        } else {//编辑客户信息
            // Existing customer: read-only until Edit is tapped. The rows are built only when the
            // detail request returns, so the list stays empty until then.
            isEdit = false;
            requestClientDetail();
        }
        // Runs after the mode is known, because the title and the finish button depend on mIsNew.
        setView();
        // A plain exit still reports RESULT_OK; later successful requests replace this with an
        // intent that carries the user.
        setResult(RESULT_OK);
        NBSTraceEngine.exitMethod();
    }

    /**
     * 设置页面的展示信息.
     */
    private void setView() {
        initTitle(mIsNew ? "新建客户" : "客户资料", "finish");
        if (!mIsNew) {
            // Without the customer_update permission the finish button shows no text, so no Edit
            // action is offered.
            if (!EweiPermission.isHasPermission("customer_update")) {
                mTvFinish.setText("");
            } else {
                setFinishClick("编辑", this);
            }
        } else {
            // When creating, the button keeps its default text and submits the form.
            setFinishClick(this);
        }
    }

    /**
     * 初始化控件.
     */
    private void initControl() {
        llContent = (LinearLayout) this.findViewById(R.id.ll_content);
        initTitle("客户资料", "finish");
        mLvProperty = (ListView) this.findViewById(R.id.lv_cp_list);
        mPropertyAdapter = new FormLineAdapter<>(this);
        mLvProperty.setAdapter(mPropertyAdapter);
        // Row taps from the adapter come back to onClickData.
        mPropertyAdapter.setReturnClickData(this);
    }

    /**
     * 填充固定的栏位.
     */
    private void fillFixedFields() {
        ClientProperty property;
        // Cleared so a rebuild does not duplicate rows in this list.
        if (cpsFFList.size() > 0) {
            cpsFFList.clear();
        }
        //头像
        property = new ClientProperty();
        property.name = "头像";
        // The photo row holds the image URL; tapping it in edit mode opens the camera or album
        // sheet.
        property.content = mUser.getPhotoUrl();
        property.fieldKey = "client_photo";
        property.isTextInfo = true;
        property.formType = FormType.PHOTO;
        cpsFFList.add(property);

        //客户名称
        property = new ClientProperty();
        property.name = "姓名";
        property.notes = "请输入客户姓名";
        property.content = mUser.name;
        property.fieldKey = "client_name";
        property.isTextInfo = true;
        // Required row; getRequestParams also limits it to 32 characters on submit.
        property.required = true;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户昵称
        property = new ClientProperty();
        property.name = "昵称";
        property.notes = "请输入客户昵称";
        property.content = mUser.nickname;
        property.fieldKey = "client_nickname";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //备注
        property = new ClientProperty();
        property.name = "备注";
        property.notes = "请输入客户备注";
        property.content = mUser.notes;
        property.fieldKey = "client_notes";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户账号email
        property = new ClientProperty();
        property.name = "账号Email";
        property.notes = "请输入客户账号Email";
        // The pattern kept on the row requires a local part, an at sign and a dotted domain whose
        // labels start and end with a word character.
        property.regexpForValidation = "^[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";
        property.content = mUser.email;
        property.fieldKey = "client_email";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户账号手机
        property = new ClientProperty();
        property.name = "账号手机";
        property.notes = "请输入客户账号手机";
        // Accepts exactly 11 digits starting with 1: 13800000000 passes, while 23800000000 and the
        // 10-digit 1380000000 fail.
        property.regexpForValidation = "^1\\d{10}$";
        property.content = mUser.mobilePhone;
        property.fieldKey = "client_mobilephone";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户联系邮箱
        property = new ClientProperty();
        property.name = "联系邮箱";
        property.notes = "请输入客户联系邮箱";
        property.regexpForValidation = "^[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";
        property.content = mUser.contactEmail;
        property.fieldKey = "client_contact_email";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户联系手机
        property = new ClientProperty();
        property.name = "联系手机";
        property.notes = "请输入客户联系手机";
        property.regexpForValidation = "^1\\d{10}$";
        property.content = mUser.contactMobilePhone;
        property.fieldKey = "contact_mobile_phone";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        //客户电话
        property = new ClientProperty();
        property.name = "电话";
        property.notes = "请输入客户电话";
        // mUser has already been dereferenced above, so the else branch is the one taken here.
        if (mUser == null) {
            property.content = "";
        } else {
            property.content = mUser.phone;
        }
        property.fieldKey = "client_phone";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);
        //客户标签
        property = new ClientProperty();
        property.name = "标签";
        property.notes = "请选择客户标签";
        // Only the tag text is kept on the row; the tag list stays in mUser.tags and is replaced
        // by the tag screen's result.
        property.content = PropertyUtils.extractTagContent(mUser.tags);
        property.fieldKey = "client_tag";
        property.isTextInfo = false;
        property.required = false;
        property.formType = FormType.TEXT;
        cpsFFList.add(property);
        //是否共享工单
        property = new ClientProperty();
        property.name = "共享工单";
        // Stored as "true" or "false"; getRequestParams reads it back with Boolean.valueOf.
        property.content = String.valueOf(mUser.shared);
        property.fieldKey = "shared_ticket";
        property.isTextInfo = false;
        property.required = false;
        property.formType = FormType.TOGGLEBUTTON;
        cpsFFList.add(property);
        //所属客户组.
        property = new ClientProperty();
        property.name = "所属客户组";
        property.notes = "请选择客户分组";
        // With no group the content stays null and the row shows empty.
        if (mUser.userGroup != null) {
            property.content = mUser.userGroup.name;
        }
        property.fieldKey = "client_usergroup";
        property.isTextInfo = false;
        property.required = false;
        property.formType = FormType.TEXT;
        cpsFFList.add(property);

        //多客户组栏位
        property = new ClientProperty();
        property.name = "关联客户组";
        property.notes = "请选择关联客户组";
        if (mUser.relatedUserGroups != null && mUser.relatedUserGroups.size() > 0) {
            // With three related groups, for example, this reads "已选择 3个关联客户组"; a null or empty
            // list leaves the row blank. onActivityResult builds the same text.
            property.content = String.format("已选择 %1$d个关联客户组", mUser.relatedUserGroups.size());
        }
        property.fieldKey = "related_usergroups";
        property.isTextInfo = false;
        property.required = false;
        property.formType = FormType.TEXT;
        cpsFFList.add(property);

        //External ID.
        property = new ClientProperty();
        property.name = "External ID";
        property.notes = "请输入客户External ID";
        property.content = mUser == null ? "" : mUser.externalId;
        property.fieldKey = "client_externalid";
        property.isTextInfo = true;
        property.required = false;
        property.formType = FormType.EDITTEXT;
        cpsFFList.add(property);

        mPropertyAdapter.addList(cpsFFList);
        // Edit flags are applied after the rows reach the adapter, then the list is refreshed.
        updateFillFixedFields();
    }

    /**
     * Sets editable to isEdit only on the typed rows and the share toggle. The photo, tag and
     * group rows carry no such flag; onClickData checks isEdit for them instead.
     */
    private void updateFillFixedFields() {
        for (ClientProperty p : cpsFFList) {
            if (TextUtils.isEmpty(p.fieldKey)) {
                continue;
            }
            switch (p.fieldKey) {
                case "client_name":
                case "client_nickname":
                case "client_notes":
                case "client_email":
                case "client_mobilephone":
                case "client_phone":
                case "shared_ticket":
                case "contact_mobile_phone":
                case "client_externalid":
                case "client_contact_email":
                    p.editable = isEdit;
                default:
                    break;
            }
        }
        mPropertyAdapter.notifyDataSetChanged();
    }

    /**
     * 填充自定义的栏位.
     */
    private void fillCustomFields(List<CustomField> list) {
        // Custom rows get no fieldKey; getRequestParams and onClickData recognise them by their
        // customField.
        List<ClientProperty> customFieldsList = new ArrayList<>();
        for (CustomField customField : list) {
            // Fields whose getScanAble is false get no row at all.
            if(!customField.getScanAble()){
                continue;
            }
            ClientProperty cp = new ClientProperty();
            // The row's own editable flag comes from the field; onClickData still also requires
            // isEdit before it unlocks the dialog.
            cp.setEditable(customField.edit_able);
            cp.notes = customField.notes;
            cp.name = customField.title;
            cp.required = customField.required;
            cp.regexpForValidation = customField.regexpForValidation;
            cp.formType = FormType.CUSTOMFIELD;
            cp.isTextInfo = PropertyUtils.isTextProperty(customField.type);
            if (mUser.customerCustomFields != null) {
                // For every stored value whose custom field id equals this field's id, both the
                // field and the row take the stored value; if several match, the last one wins.
                for (CustomerCustomField customerCustomField : mUser.customerCustomFields) {
                    Object customerCustomFieldId = customerCustomField.customField != null ? customerCustomField.customField.id : "";
                    if (Utils.equals(customField.id, customerCustomFieldId)) {
                        // The value is written onto the CustomField object taken from the passed
                        // list. The row keeps that same object, so dialog results and
                        // getRequestParams read and write this value.
                        customField.value = customerCustomField.value;
                        cp.content = customField.value;
                    }
                }
            } else {
                //填充默认值
                if ("multi_options".equals(customField.type)) {//多选
                    cp.content = PropertyUtils.replaceCustomMultiOption(PropertyUtils.parsingCustomMultiOption(customField.customFieldOptions));
                    customField.value = cp.content;
                } else if ("options".equals(customField.type)) {//单选
                    customField.value = customField.defaultValue;
                    cp.content = customField.value;
                } else {
                    customField.value = "";
                }
                if (mUser != null && mUser.customerCustomFields != null && mUser.customerCustomFields.size() > 0) {
                    for (CustomerCustomField customerCustomField : mUser.customerCustomFields) {
                        if (customerCustomField.customField != null && Utils.equals(customField.id, customerCustomField.customField.id)) {
                            cp.content = customerCustomField.customField.value;
                            break;
                        }
                    }
                }
                // The row's content ends as the field's value chosen above.
                cp.content = customField.value;
            }
            cp.customField = customField;
            customFieldsList.add(cp);
        }
        // Appended after the fixed rows, so in the adapter's list the custom rows come after them.
        mPropertyAdapter.appendList(customFieldsList);
    }

    private void requestClientDetail() {
        showLoadingDialog(null);
        // Uses the id of the user passed in the intent.
        ClientService.getInstance().getClientDetailAccessable(String.valueOf(mUser.id), new EweiCallBack.RequestListener<User>() {

            @Override
            public void requestInfo(User object, boolean success, boolean isError) {
                hideLoadingDialog();
                if (success && object != null) {
                    mUser = object;
                    // The fixed rows must be built first so that requestCustomFieldList appends
                    // the custom rows after them.
                    fillFixedFields();
                    requestCustomFieldList();//请求自定义客户资料属性列表
                } else if (!isError) {
                    showToast("您没有权限查看此用户!");
                    finish();
                }
            }
        });
    }

    /**
     * 请求自定义栏位属性列表.
     */
    private void requestCustomFieldList() {
        if (netWorkView == null) {
            netWorkView = new NetWorkView(this);
            // Inserted once at the top of llContent, sized from its current height, and hidden
            // until it is needed.
            llContent.addView(netWorkView.getView(), 0, netWorkView.getParams(llContent.getHeight()));
            netWorkView.getView().setVisibility(View.GONE);
        }
        // With cached fields, the submit button is shown and the custom rows are added.
        if (CustomFieldCache.getInstance().isGetUserField()) {
            //已取得客户栏位列表
            mTvFinish.setVisibility(View.VISIBLE);
            netWorkView.getView().setVisibility(View.GONE);
            fillCustomFields(CustomFieldCache.getInstance().getUserFields());
        } else {
            // INVISIBLE hides the submit button but keeps its space while the retry view is shown.
            mTvFinish.setVisibility(View.INVISIBLE);
            netWorkView.getView().setVisibility(View.VISIBLE);
            netWorkView.updateView(0);
            if (mIsNew) {
                netWorkView.setMsg("获取数据失败，不能新建客户");
            } else {
                netWorkView.setMsg("网络错误，建议检查后重试");
            }
            netWorkView.setListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Retrying just runs this method again, which checks the cache once more.
                    requestCustomFieldList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Only the title's finish button is handled here.
        if (view.getId() == R.id.tv_common_finish) {
            hideSoftKeyboard();
            if (mIsNew) {
                newClientProperty();
            } else {//编辑客户资料
                // For an existing customer, the first tap turns editing on and relabels the
                // button; the next tap submits. A successful update switches back to read-only.
                if (!isEdit) {
                    isEdit = true;
                    mTvFinish.setText("确定");
                    updateFillFixedFields();
                } else {
                    updateClientProperty();
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void showCameraChoose() {
        // The camera helper and the sheet are built on the first use and then reused.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(this);
        }
        if (mediaSheetDialog == null) {
            mediaSheetDialog = new ActionSheetDialog(this).builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    cameraUtils.chooseCamera();
                                }
                            })
                    .addSheetItem("选择相册", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    cameraUtils.chooseSingleImage();
                                }
                            });
        }
        mediaSheetDialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Request code 1302 retries chooseCamera after permission is granted; this relies on
        // cameraUtils already existing from showCameraChoose.
        switch (requestCode) {
            case 1302:
                cameraUtils.chooseCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK without going through the submit path; a draft, if any, is
        // saved by onPause.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 410:
                    // A screen made again while the camera was open has lost the photo's path.
                    if (cameraUtils == null) {
                        break;
                    }
                    // Request code 410 uploads the file held by cameraUtils under a name built
                    // from the current time in milliseconds.
                    String cachePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    uploadToQiniu(cameraUtils.getmCameraFile(), cachePath);
                    cameraUtils.scannerScanFile();
                    break;
                case 420:
                    //选择多张图片操作
                    ArrayList<Media> medias = data.getParcelableArrayListExtra("select_result");
                    if (medias != null && medias.size() > 0) {
                        // Uploads are staggered: time is incremented before each post, so three
                        // images start after 600, 900 and 1200 ms. Each name is taken when the
                        // upload runs, so the names differ.
                        int time = 1;
                        for (final Media media : medias) {
                            time++;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String newName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                    uploadToQiniu(media.path, newName);
                                }
                            }, time * 300);
                        }
                    }
                    break;
                case 8:
                    // Request code 8 is the tag screen opened from onClickData; the new list
                    // replaces mUser.tags and the row text.
                    mUser.tags = (List) data.getSerializableExtra("tags");
                    mPropertyAdapter.updataResult("client_tag", PropertyUtils.extractTagContent(mUser.tags));
                    break;
                case 3102:
                    // Request code 3102 is the group picker; a null group leaves the row empty.
                    mUser.userGroup = (UserGroup) data.getSerializableExtra("userGroup");
                    mPropertyAdapter.updataResult("client_usergroup", mUser.userGroup != null ? mUser.userGroup.name : "");
                    break;
                case 3103:
                    // Request code 3103 is the related-group screen; the row text is rebuilt from
                    // the count.
                    mUser.relatedUserGroups = (List<UserGroup>) data.getSerializableExtra("related_group");
                    String relatedGroupContent = "";
                    if (mUser.relatedUserGroups != null && mUser.relatedUserGroups.size() > 0) {
                        relatedGroupContent = String.format("已选择 %1$d个关联客户组", mUser.relatedUserGroups.size());
                    }
                    mPropertyAdapter.updataResult("related_usergroups", relatedGroupContent);
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public UploadUtils getUploadUtils() {
        // Created on first use and then reused for every upload.
        if (uploadUtils == null) {
            uploadUtils = new UploadUtils(ClientPropertiesActivity.this);
        }
        return uploadUtils;
    }

    /**
     * 上传客户图片至七牛.
     */
    private void uploadToQiniu(final String path, final String fileName) {
        // Uploads as JPEG with compression turned on.
        getUploadUtils().creatBuilder(path, fileName, "image/jpeg", true, new UploadUtils.IUploadInterface() {
            @Override
            public void uploadResult(boolean isSuccess, String url, boolean isComplete, Integer id) {
                // Success needs a returned id. The photo record is created if missing and filled
                // in, but it reaches the server only on the next submit, when getRequestParams
                // copies mUser.photo. With several uploads, the last one to finish wins.
                if (isSuccess && id != null) {
                    if (mUser.photo == null) {
                        mUser.photo = new Photo();
                    }
                    mUser.photo.id = id;
                    mUser.photo.contentType = "image/jpeg";
                    mUser.photo.contentUrl = url;
                    mUser.photo.fileName = fileName;
                    mPropertyAdapter.updataResult("client_photo", url);
                } else {
                    showToast("更新用户头像失败！");
                }
            }
        }).compression(true).upload();
    }

    /**
     * 更新客户资料.
     */
    private void updateClientProperty() {
        final User user = getRequestParams(false);
        // A null result means validation failed and the message is already shown.
        if (user == null) {
            return;
        }
        showLoadingDialog("");
        // Sends the form to the current customer's id.
        ClientService.getInstance().updateClientProperty(mUser.getIdString(), user, new EweiCallBack.RequestListener() {

            @Override
            public void requestInfo(Object object, boolean success, boolean isError) {
                hideLoadingDialog();
                // On success the page leaves edit mode and returns the submitted user as
                // "ticket_requester". On failure it only hides the dialog and stays in edit mode.
                if (success) {
                    mTvFinish.setText("编辑");
                    isEdit = false;
                    updateFillFixedFields();
                    showToast("更新客户信息成功！");
                    Intent intent = new Intent();
                    intent.putExtra("ticket_requester", user);
                    setResult(RESULT_OK, intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Saves a draft on every pause while creating, until creation succeeds.
        if (!isCreatSuccess && mIsNew) {
            saveClient();
        }
        super.onPause();
    }

    private void saveClient() {
        Gson gson = GsonUtils.getGsonUtils();
        // Draft mode skips the required-field checks and the name, notes and phone length limits.
        User user = getRequestParams(true);
        // Serialises through the instrumentation wrapper when gson is a Gson; the JSON then
        // replaces the cached draft.
        String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson((Gson) gson, user) : gson.toJson(user);
        CacheUtils.writeToCache(json, CACHE_NAME, CACHE_PATH);
    }

    /**
     * 创建客户资料.
     */
    private void newClientProperty() {
        final User user = getRequestParams(false);
        if (user == null) {
            return;
        }
        showLoadingDialog("");
        // Posts the form to create a customer.
        ClientService.getInstance().newClientProperty(user, new EweiCallBack.RequestListener<User>() {

            @Override
            public void requestInfo(User object, boolean success, boolean isError) {
                hideLoadingDialog();
                // A success without a returned object does nothing and leaves the screen open.
                if (success) {
                    if (object != null) {
                        EventBusNotify notify = new EventBusNotify();
                        // Notifies EventBus subscribers with type 5003.
                        notify.type = 5003;
                        EventBus.getDefault().post(notify);
                        Intent intent = new Intent();
                        // Copies the new id into the submitted user before it is returned to the
                        // caller.
                        user.id = object.getId();
                        intent.putExtra("clientId", object.getIdString());
                        intent.putExtra("clientName", user.name);
                        intent.putExtra("ticket_requester", user);
                        // The draft is deleted and isCreatSuccess is set before finish, so the
                        // onPause that follows saves nothing.
                        CacheUtils.deleteCache(CACHE_NAME, CACHE_PATH);
                        isCreatSuccess = true;
                        setResult(RESULT_OK, intent);
                        showToast("新建客户成功");
                        finish();
                    }
                }
            }
        });
    }

    public ComAlertDialog getComAlertDialog() {
        // Created on first use and reused for every validation message.
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
        }
        return comAlertDialog;
    }

    /**
     * 取得请求对象.
     * @param isDraft
     *         是否是草稿（自动保存）
     * @return 返回客户对象.
     */
    private User getRequestParams(boolean isDraft) {
        if (!isDraft) {
            // Only a real submit runs the adapter's row checks; on failure the method returns
            // null.
            if (!mPropertyAdapter.checkPropertyInfo()) {
                return null;
            }
        }
        List<ClientProperty> clientProperties = mPropertyAdapter.getList();
        // A fresh User holds the request. The fields that rows keep only as display text (photo,
        // groups, tags) are copied from mUser instead.
        User user = new User();
        user.id = mUser.id;
        user.photo = mUser.photo;
        user.userGroup = mUser.userGroup;
        user.relatedUserGroups = mUser.relatedUserGroups;
        user.tags = mUser.tags;
        for (ClientProperty property : clientProperties) {
            if (!TextUtils.isEmpty(property.fieldKey)) {
                // Rows with a fieldKey that is not listed here (photo, tag, group rows) fall to
                // default and are covered by the copies above.
                switch (property.fieldKey) {
                    case "client_name":
                        user.name = property.content;
                        // A 33-character name, for example, shows the alert, marks the row and
                        // returns null, so nothing is sent.
                        if (!isDraft && (user.name.length() > 32)) {
                            getComAlertDialog().onlyShowMessage("客户名不能超出32个字符");
                            updataRemind(property.fieldKey);
                            return null;
                        }
                        break;
                    case "client_nickname":
                        user.nickname = property.content;
                        break;
                    case "client_notes":
                        user.notes = property.content;
                        // Notes longer than 512 characters are rejected the same way, with the row
                        // marked.
                        if (!isDraft && !TextUtils.isEmpty(user.notes) && user.notes.length() > 512) {
                            getComAlertDialog().onlyShowMessage("备注不能超出512个字符");
                            updataRemind(property.fieldKey);
                            return null;
                        }
                        break;
                    case "client_email":
                        user.email = property.content;
                        if (!TextUtils.isEmpty(user.email)) {
                            // Any non-empty account email sets emailExamined.
                            user.emailExamined = true;
                        }
                        break;
                    case "client_contact_email":
                        user.contactEmail = property.content;
                        break;
                    case "contact_mobile_phone":
                        user.contactMobilePhone = property.content;
                        break;
                    case "client_externalid":
                        user.externalId = property.content;
                        break;
                    case "client_phone":
                        user.phone = property.content;
                        // "0571-8888888-123" (16 characters) is accepted, while
                        // "0571-88888888-123" (17) is rejected.
                        if (!isDraft && !TextUtils.isEmpty(user.phone) && user.phone.length() > 16) {
                            getComAlertDialog().onlyShowMessage("电话号码不能大于16位");
                            updataRemind(property.fieldKey);
                            return null;
                        }
                        break;
                    case "client_mobilephone":
                        user.mobilePhone = property.content;
                        if (!TextUtils.isEmpty(user.mobilePhone)) {
                            // Any non-empty account mobile sets mobilePhoneExamined.
                            user.mobilePhoneExamined = true;
                        }
                        break;
                    case "shared_ticket":
                        // Only "true", ignoring case, gives true; any other text or null gives
                        // false.
                        user.shared = Boolean.valueOf(property.content);
                        break;
                    default:
                        break;
                }
            } else if (property.customField != null) {
                if (user.customerCustomFields == null) {
                    user.customerCustomFields = new ArrayList<>();
                }
                CustomerCustomField customerCustomField = new CustomerCustomField();
                customerCustomField.customField = new CustomField();
                customerCustomField.customField.id = property.customField.id;
                // The value comes from customField, which the dialog updates, not from the row's
                // content.
                customerCustomField.value = property.customField.value;
                user.customerCustomFields.add(customerCustomField);
            }
        }
        return user;
    }

    /**
     * Sets isRemind on the fixed row with this key and refreshes the list; only fixed rows are
     * searched, so a custom-field key finds nothing.
     */
    private void updataRemind(String fieldKey) {
        if (TextUtils.isEmpty(fieldKey)) {
            return;
        }
        for (ClientProperty clientProperty : cpsFFList) {
            if (TextUtils.isEmpty(clientProperty.fieldKey)) {
                continue;
            }
            if (clientProperty.fieldKey.equals(fieldKey)) {
                clientProperty.isRemind = true;
                mPropertyAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClickData(ClientProperty data, final int position) {
        // Rows without a fieldKey are custom rows; one without a customField is ignored.
        if (TextUtils.isEmpty(data.fieldKey)) {
            if (data.customField == null) {
                return;
            }
            final CustomField customField = data.customField;
            if (dialogManage == null) {
                dialogManage = new DialogManage();
            }
            // Rebound on every tap so the result goes to this position. It writes both the row
            // content and customField.value and clears the reminder.
            dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {

                @Override
                public void returnResult(String result) {
                    // The position indexes the adapter's list, which holds the fixed rows first
                    // and then the custom rows.
                    ClientProperty clientProperty = mPropertyAdapter.getList().get(position);
                    clientProperty.content = result;
                    clientProperty.customField.value = result;
                    clientProperty.isRemind = false;
                    mPropertyAdapter.getList().set(position, clientProperty);
                    mPropertyAdapter.notifyDataSetChanged();
                }
            });
            // The dialog is unlocked only when the page is in edit mode and the field itself is
            // editable.
            if (isEdit && data.editable) {
                dialogManage.setIsLock(false);
                dialogManage.showDialog(this, customField);
            } else {
                dialogManage.setIsLock(true);
                // Read-only: an empty value opens nothing. A phone or mobile-phone field opens a
                // call dialog; any other field opens the locked dialog.
                if (!TextUtils.isEmpty(customField.value)) {
                    if("mobile_phone".equals(customField.type)||"phone".equals(customField.type)){
                        new CallDialog(this).setPhone(customField.value).show();
                    }else{
                        dialogManage.showDialog(this, customField);
                    }
                }
            }

            return;
        }
        switch (data.fieldKey) {
            case "client_photo":
                // The photo can be changed only in edit mode.
                if (isEdit) {
                    showCameraChoose();
                }
                break;
            case "client_tag":
                // The tag screen opens for editing, or read-only when there are tags to view;
                // isEdit tells it which.
                if (isEdit || (mUser.tags != null && mUser.tags.size() > 0)) {
                    Intent intent = new Intent(ClientPropertiesActivity.this, TicketTagsActivity.class);
                    intent.putExtra("tags", (Serializable) mUser.tags);
                    intent.putExtra("tagType", "user_r_tag");
                    intent.putExtra("isEdit", isEdit);
                    startActivityForResult(intent, 8);
                }
                break;
            case "client_usergroup":
                // The group picker opens only in edit mode and starts from the current group.
                if (isEdit) {
                    Intent intent = new Intent(ClientPropertiesActivity.this, ClientGroupListActivity.class);
                    intent.putExtra("userGroup", mUser.userGroup);
                    intent.putExtra("isCheck", true);
                    startActivityForResult(intent, 3102);
                }
                break;
            //多客户组栏位
            case "related_usergroups":
                // The related-group screen opens always in edit mode, and in read-only mode only
                // when there are groups to show.
                if (isEdit) {
                    Intent intent = new Intent(ClientPropertiesActivity.this, RrelatedGroupActivity.class);
                    intent.putExtra("relatedGroup", (Serializable) mUser.relatedUserGroups);
                    intent.putExtra("isEdit", isEdit);
                    startActivityForResult(intent, 3103);
                } else {
                    if (mUser.relatedUserGroups != null && mUser.relatedUserGroups.size() > 0) {
                        Intent intent = new Intent(ClientPropertiesActivity.this, RrelatedGroupActivity.class);
                        intent.putExtra("relatedGroup", (Serializable) mUser.relatedUserGroups);
                        intent.putExtra("isEdit", isEdit);
                        startActivityForResult(intent, 3103);
                    }
                }
                break;
            default:
                // Typed rows: the matching fixed row gets focus and the list is refreshed only if
                // a match was found.
                boolean isHasKey = false;
                for (ClientProperty clientProperty : cpsFFList) {
                    if (TextUtils.isEmpty(clientProperty.fieldKey)) {
                        continue;
                    }
                    if (Utils.equals(data.fieldKey, clientProperty.fieldKey)) {
                        clientProperty.focus = true;
                        isHasKey = true;
                        break;
                    }
                }
                if (isHasKey) {
                    mPropertyAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * These lifecycle overrides only report to the instrumentation hooks before or around the
     * superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}

/*
 * Shows a picture-captcha dialog and sends the typed code, with a phone number or email and a
 * per-image id, to one of four service calls chosen by the code type. The constructor builds the
 * dialog and wires its buttons. show(String) must then store the number or email and load the
 * first image, because loadImg and checkCode both read that value. The image URL and the request
 * share the id in uuidStr, so the server can match the typed code to the picture. The dialog is
 * its own result listener: it closes on success and forwards the outcome.
 */
package com.valnerio.helpdesk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;

public class VerificationCodeDialog implements EweiCallBack.RequestListener {
    private Activity context;
    // 类型：0注册，1忘记密码，2绑定手机号码或邮件
    private int codeType;
    // 验证码
    private EditText mEtCodeInfo;
    // 更换验证码
    private LinearLayout mLLCodeChange;
    // 确定按钮
    private TextView mBtnCodeOk;
    // 取消按钮
    private TextView mBtnCodeCancel;
    //    提示信息
    private TextView mTvDialogMsg;
    // 验证码图片
    private ImageView mIvCodeImg;
    // 验证码对话框
    private AlertDialog alertDialog;
    // uuid,验证码唯一标识
    private String uuidStr;
    // 手机号码或邮件
    private String mobileStr;
    /**
     * May be null; then results only close the dialog on success and nothing is forwarded.
     */
    private RequestListener requestListener;

    public VerificationCodeDialog(Activity context, int codeType, RequestListener requestListener) {
        this.context = context;
        this.codeType = codeType;
        this.requestListener = requestListener;
        dialogBuilder();
    }

    // 初始化dialog
    private void dialogBuilder() {
        // create() rather than show(), so the dialog is built once here and reused by every show
        // call.
        alertDialog = new AlertDialog.Builder(context).create();
        View view = context.getLayoutInflater().inflate(R.layout.dialog_verification_code, null);
        alertDialog.setView(view);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // The dialog is 80 narrower than the width Utils reports; for a width of 1080 it gets
        // 1000.
        layoutParams.width = Utils.getDisplayWidth(context) - 80;
        // The attributes must be written back for the width change to take effect.
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.setCancelable(true);
        mEtCodeInfo = (EditText) view.findViewById(R.id.et_code_info);
        mIvCodeImg = (ImageView) view.findViewById(R.id.iv_dialog_code_img);
        mLLCodeChange = (LinearLayout) view.findViewById(R.id.ll_dialog_code_change);
        mBtnCodeOk = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        mBtnCodeCancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mTvDialogMsg = (TextView) view.findViewById(R.id.tv_dialog_code_msg);

        // Tapping the change area makes a fresh id and reloads the image, so the earlier picture
        // no longer matches the id that will be sent.
        mLLCodeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImg();
            }
        });
        mBtnCodeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        mBtnCodeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    // 设置验证类型
    public void setCodeMsgType(boolean isEmailMag) {
        // The flag only picks which of two prompts is shown; it does not change which request
        // checkCode sends.
        if (mTvDialogMsg != null) {
            mTvDialogMsg.setText(isEmailMag ? "正确输入图形验证码，即可发送邮件" : "正确输入图形验证码，即可发送短信");
        }
    }

    // 验证验证码
    private void checkCode() {
        String codeStr = mEtCodeInfo.getText().toString().trim();
        // An empty or all-whitespace entry is rejected locally and no request is sent.
        if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.showToast("请输入验证码！");
        } else {
            // A code type other than 0, 1 or 2 sends nothing and shows no message.
            switch (codeType) {
                // 注册
                case 0:
                    AdminService.getInstance().getRegisterVCode(mobileStr, codeStr, getUuidStr(), this);
                    break;
                // 忘记密码
                case 1:
                    AccountService.getInstance().requestPwdVerfCodePhone(mobileStr, codeStr, getUuidStr(),this);
                    break;
                // 绑定手机号码或者邮件
                case 2:
                    // Type 2 chooses email or phone binding by the format of the stored value;
                    // loadImg applies the same test, so the image URL and the request stay paired.
                    if (Utils.isEmail(mobileStr)) {
                        AccountService.getInstance().getBindingEmail(mobileStr, codeStr, getUuidStr(), this);
                    } else {
                        AccountService.getInstance().getBindingPhone(mobileStr, codeStr, getUuidStr(), this);
                    }
                    break;
            }

        }
    }

    // 加载图片验证码
    private void loadImg() {
        // A new id is made on every load, replacing the old one, so only the most recently shown
        // image matches what checkCode sends.
        setUuidStr();
        String urlStr = "";
        switch (codeType) {
            // 注册
            case 0:
                // Registration uses the admin base URL with a uid parameter. Case 1 and email
                // binding share the host's verifyCodeNo form, and phone binding uses the api path
                // with uid.
                urlStr = EweiSettingConfig.getEweiAdminUrls() + "/app/admin_captcha.jpg?uid=" + getUuidStr();
                break;
            case 1:
                urlStr = EweiDeskInfo.getmHost() + "/captcha.jpg?verifyCodeNo=" + getUuidStr();
                break;
            case 2:
                if (Utils.isEmail(mobileStr)) {
                    urlStr = EweiDeskInfo.getmHost() + "/captcha.jpg?verifyCodeNo=" + getUuidStr();
                } else {
                    urlStr = EweiDeskInfo.getmHost() + "/api/app/captcha.jpg?uid=" + getUuidStr();
                }
                break;

        }
        Glide.with(context).load(urlStr).into(mIvCodeImg);
        LogUtils.i(VerificationCodeDialog.class.getSimpleName(), urlStr);
    }

    // 生成uuid
    private void setUuidStr() {
        uuidStr = Utils.getUid();
    }

    /**
     * Makes an id lazily if none exists yet, so checkCode sends one even when no image was loaded.
     */
    private String getUuidStr() {
        if (TextUtils.isEmpty(uuidStr)) {
            uuidStr = Utils.getUid();
        }
        return uuidStr;
    }

    // 显示Dialog
    public void show(String mobileStr) {
        // The field and image view already exist from the constructor, so they can be reset after
        // the dialog appears.
        alertDialog.show();
        if (mEtCodeInfo != null)
            mEtCodeInfo.setText("");
        // Stored before loadImg, which reads it in type 2 to choose the URL.
        this.mobileStr = mobileStr;
        loadImg();
    }

    @Override
    public void requestInfo(Object object, boolean isSuccessful, boolean isSocketTimeout) {
        // On failure the dialog stays open so the user can retry; the response object and the
        // timeout flag are not passed on.
        if (isSuccessful)
            alertDialog.dismiss();
        if (requestListener != null)
            requestListener.requestInfo(isSuccessful);

    }

    /**
     * Lets the caller learn only whether the request succeeded.
     */
    public interface RequestListener {
        void requestInfo(boolean isSuccessful);
    }
}

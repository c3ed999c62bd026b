/*
 * Captures a handwritten signature for a service evaluation, saves it as a JPEG and uploads it,
 * then hands the server's signature resource id back to the caller. onCreate reads the ticket and
 * title from the intent and sets up the portrait pad. onConfigurationChanged swaps between the
 * portrait and landscape layouts, rebinds the matching pad, and 300 ms later copies the drawing
 * from the other pad onto the new one. For each orientation, one flag records whether that pad has
 * ink and another whether its content is only a bitmap carried over from the other pad. Both
 * submit paths end in uploadInfo, and a successful upload sets RESULT_OK with a signId extra and
 * finishes.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.TempFileManager;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.signature.views.SignaturePad;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 描述：服务评价-签字Activity
 */
@NBSInstrumented
public class TicketSignatureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TicketSignatureActivity";
    public NBSTraceUnit _nbs_trace;
    private Ticket ticket;
    private RoundedImageView mRivHead;
    private TextView mTvName;
    private SignaturePad mSignPad;
    private TextView mTvTip;
    private ImageView mIvClear;
    private TextView mTvConfirm;
    /**
     * Title used by both layouts. It falls back to the default evaluation title when the intent
     * extra is missing or empty.
     */
    private String evaluateTitleStr;
    /**
     * Built lazily by clearSign and reused afterwards, so its button handlers are attached only
     * once.
     */
    private ComAlertDialog clearDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_signature);
        // The caller passes the ticket as a Serializable extra under "ticket".
        // TicketSuggestActivity passes the title text it displays as "evaluateTitle".
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        evaluateTitleStr = getIntent().getStringExtra("evaluateTitle");
        if (TextUtils.isEmpty(evaluateTitleStr)) {
            evaluateTitleStr = "服务评价";
        }
        // The activity starts in the portrait layout. The landscape fields stay null until the
        // first switch to landscape.
        initPortraitControl();
        NBSTraceEngine.exitMethod();
    }

    private void initPortraitControl() {
        initTitle(evaluateTitleStr);
        mRivHead = (RoundedImageView) findViewById(R.id.riv_sign_head);
        mTvName = (TextView) findViewById(R.id.tv_sign_name);
        // Name and avatar fall back to an empty string when no user info is available, so the
        // header still renders.
        mTvName.setText(EweiDeskInfo.getUserInfo() == null ? "" : EweiDeskInfo.getUserInfo().nickname);
        PicUtil.loadHeadPhoto(mRivHead, EweiDeskInfo.getUserInfo() == null ? "" : EweiDeskInfo.getUserInfo().getPhotoUrl());
        mSignPad = (SignaturePad) findViewById(R.id.sp_sign_pad);
        mTvTip = (TextView) findViewById(R.id.tv_sign_tip);
        mIvClear = (ImageView) findViewById(R.id.iv_sign_clear);
        mIvClear.setOnClickListener(this);
        mTvConfirm = (TextView) findViewById(R.id.tv_sign_confirm);
        mTvConfirm.setOnClickListener(this);
        // Keeps isHasSign in step with the pad. Any new stroke marks the pad as signed and ends
        // the carried-over state.
        mSignPad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                mTvTip.setVisibility(View.GONE); // 隐藏提示语
                isHasSign = true;
                isFirstSignAndHasBitmap = false;
            }

            @Override
            public void onSigned() {
                isHasSign = true;
            }

            @Override
            public void onClear() {
                // The hint comes back only if there has been a real stroke since any carry-over.
                // clearSign resets the carried-over flag before clearing, so its clear always
                // shows the hint.
                if (!isFirstSignAndHasBitmap) { //重新初始化需要显示提示语
                    mTvTip.setVisibility(View.VISIBLE);
                }
                isHasSign = false;
            }
        });
    }

    /**
     * 横屏适配
     */
    private SignaturePad mSignPadLandscape;
    private TextView mTvTipLandscape;
    private ImageView mIvClearLandscape;
    /**
     * True once the portrait pad has ink. It controls the clear dialog and whether the portrait
     * drawing is copied to the landscape pad.
     */
    private boolean isHasSign; //是否签写过
    /**
     * Landscape counterpart of isHasSign. It controls the landscape clear button and whether the
     * landscape drawing is copied to the portrait pad.
     */
    private boolean isHasSignLandscape; //是否签写过
    /**
     * True while the portrait pad shows only the bitmap copied from the landscape pad. The first
     * stroke or clearSign sets it back to false.
     */
    private boolean isFirstSignAndHasBitmap; // 横屏生成新背景图后的第一次签写
    /**
     * True while the landscape pad shows only the bitmap copied from the portrait pad. The first
     * stroke or clearSign sets it back to false.
     */
    private boolean isFirstSignAndHasBitmapLandscape; // 竖屏生成新背景图后的第一次签写

    /**
     * Landscape counterpart of initPortraitControl. Here submit is the title bar's finish action,
     * labelled "提交", instead of a confirm view.
     */
    private void initLandscapeControl() {
        initTitle(evaluateTitleStr, "finish");
        setFinishClick("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Follows the same upload path as the portrait confirm button.
                Bitmap bitmap = mSignPadLandscape.getSignatureBitmap();
                uploadInfo(bitmap);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mSignPadLandscape = (SignaturePad) findViewById(R.id.sp_sign_pad_landscape);
        mTvTipLandscape = (TextView) findViewById(R.id.tv_sign_tip_landscape);
        mIvClearLandscape = (ImageView) findViewById(R.id.iv_sign_clear_landscape);
        mIvClearLandscape.setOnClickListener(this);
        mSignPadLandscape.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                mTvTipLandscape.setVisibility(View.GONE);
                isHasSignLandscape = true;
                isFirstSignAndHasBitmapLandscape = false;
            }

            @Override
            public void onSigned() {
                isHasSignLandscape = true;
            }

            @Override
            public void onClear() {
                if (!isFirstSignAndHasBitmapLandscape) {
                    mTvTipLandscape.setVisibility(View.VISIBLE);
                }
                isHasSignLandscape = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 切换布局后，将另一方向签字板上的签名带到当前签字板
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // setContentView replaces every view, so the init method has to run again to rebind
            // fields and listeners before the pads are touched.
            setContentView(R.layout.activity_ticket_signature);
            initPortraitControl();
            showLoadingDialog("初始化...");
            // The copy runs 300 ms later, after the new content view has had a chance to be laid
            // out. The loading dialog covers that gap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    Bitmap bitMap = null;
                    if (mSignPadLandscape != null) {
                        // mSignPadLandscape still refers to the pad from the previous landscape
                        // layout, which keeps its drawing. It is null if landscape was never
                        // shown.
                        bitMap = mSignPadLandscape.getTransparentSignatureBitmap(true);
                    }
                    // The drawing is copied only when the landscape pad has ink. The flag then
                    // keeps the hint hidden until the next stroke.
                    if (bitMap != null && isHasSignLandscape) {
                        mSignPad.setSignatureBitmap(bitMap);
                        mTvTip.setVisibility(View.GONE);
                        isFirstSignAndHasBitmap = true;
                    }
                }
            }, 300);
        } else {
            setContentView(R.layout.activity_ticket_signature_landscape);
            initLandscapeControl();
            showLoadingDialog("初始化...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    Bitmap bitMap = null;
                    if (mSignPad != null) {
                        bitMap = mSignPad.getTransparentSignatureBitmap(true);
                    }
                    // Mirror of the portrait branch: the old portrait pad's drawing is copied only
                    // if it has ink.
                    if (bitMap != null && isHasSign) {
                        mSignPadLandscape.setSignatureBitmap(bitMap);
                        isFirstSignAndHasBitmapLandscape = true;
                        mTvTipLandscape.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // 竖屏提交
            case R.id.tv_sign_confirm:
                // uploadInfo does nothing when the pad returns a null bitmap.
                Bitmap bitmap = mSignPad.getSignatureBitmap();
                uploadInfo(bitmap);
                break;
            // 竖屏 清除按钮
            case R.id.iv_sign_clear: {
                // Clearing is skipped on a pad without ink, so the confirm dialog appears only
                // when there is something to erase.
                if (isHasSign) {
                    clearSign();
                }
                break;
            }
            // 横屏 清除按钮
            case R.id.iv_sign_clear_landscape:{
                // Uses the landscape flag, but clearSign still clears both pads.
                if (isHasSignLandscape) {
                    clearSign();
                }
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 清除签写采用dialog方式
     */
    private void clearSign() {
        // The dialog's cancel button is labelled "是" (yes) and clears the signature. The confirm
        // button, "否" (no), only closes the dialog.
        if (clearDialog == null) {
            clearDialog = new ComAlertDialog(this).setTitleName("是否要重新签名？").setCancelText("是").setConfirmText("否");
            clearDialog.setCancelClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Both flags are reset before clear(), so each pad's onClear listener shows
                    // its hint again.
                    isFirstSignAndHasBitmap = false;
                    isFirstSignAndHasBitmapLandscape = false;
                    // Both pads are cleared because either may hold the current or copied
                    // signature. Either one is null if its orientation was never shown.
                    if (mSignPadLandscape != null) {
                        mSignPadLandscape.clear();
                    }
                    if (mSignPad != null) {
                        mSignPad.clear();
                    }
                    clearDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            clearDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    clearDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        clearDialog.show();
    }

    /**
     * 提交保存并且压缩
     */
    private void uploadInfo(Bitmap bitmap) {
        // A null bitmap is ignored without feedback. The same fixed name is used for both the
        // saved file and the upload.
        if (bitmap != null) {
            String saveUrl = TempFileManager.saveImageFile(this, "signaturetemp.jpg", bitmap);
            uploadToQiniu(saveUrl, "signaturetemp.jpg");
        }
    }

    private UploadUtils uploadUtils;

    /**
     * Created on first use and reused for later submissions from this activity.
     */
    public UploadUtils getUploadUtils() {
        if (uploadUtils == null) {
            uploadUtils = new UploadUtils(this);
        }
        return uploadUtils;
    }


    /**
     * 上传至七牛
     */
    private void uploadToQiniu(String fileUrl, String fileName) {
        // Uploads as image/jpeg with compression enabled. The callback finishes the activity only
        // when the upload succeeds and also returns a resource id.
        getUploadUtils().creatBuilder(fileUrl, fileName, "image/jpeg", true, new UploadUtils.IUploadInterface() {
            @Override
            public void uploadResult(boolean isSuccess, String msg, boolean isFinish, Integer suggestSignatureResId) {
                if (isSuccess && suggestSignatureResId != null) {
                    // 成功
                    Intent intent = getIntent();
                    // Reuses the launching intent as the result data, so the caller receives
                    // signId as a string along with the extras it sent.
                    intent.putExtra("signId", String.valueOf(suggestSignatureResId));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other outcome, including success without an id, only shows a toast. The
                    // pad keeps its drawing, so the user can retry.
                    showToast("上传失败，请稍后再试！");
                }
            }
        }).compression(true).upload();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only report activity state to the performance monitoring agent
        // around the framework call.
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

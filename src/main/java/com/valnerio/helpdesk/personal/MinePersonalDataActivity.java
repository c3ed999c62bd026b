/*
 * Shows and edits the signed-in engineer's profile: head photo, nickname and signature. Data comes
 * from cached user info or, if that is absent, from a service request, and initControl binds it to
 * the views. A new head photo is taken with the camera or picked from the album, previewed locally
 * and uploaded; the upload callback stores the returned photo id in mUserInfo. The finish button
 * validates the text fields and sends an update built from them plus the stored photo, closing the
 * screen with RESULT_OK on success.
 */
package com.valnerio.helpdesk.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.Photo;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.media.entity.Media;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class MinePersonalDataActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private RoundedImageView mRivHead;
    private EditText mEtNickName;
    private EditText mEtSignInfo;
    private LinearLayout mLLMineImage;
    private ActionSheetDialog mediaSheetDialog;
    private UploadUtils uploadUtils;
    private CameraUtils cameraUtils;
    /**
     * Holds the profile shown and edited here, filled from the cached user info or, when that is
     * null, from the service. Upload callbacks write the new photo into its user.photo, and
     * updateUserInfo reads the user id and photo from it.
     */
    private Engineer mUserInfo;
    /**
     * True only after the fetch in getUserInfo returns no data; initControl clears it. While true,
     * the finish button closes the screen without saving.
     */
    private boolean isFiled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_personal_data);

        mUserInfo = EweiDeskInfo.getUserInfo();

        // With cached data the views are bound at once; getUserInfo then takes its else branch and
        // binds them a second time.
        if (mUserInfo != null) {
            initControl();
        }
        getUserInfo();
        NBSTraceEngine.exitMethod();
    }

    /**
     * Shows the loading dialog in both branches and hides it either right away or inside the
     * request callback.
     */
    private void getUserInfo() {
        showLoadingDialog(null);
        if (mUserInfo == null) {
            EngineerService.getInstance().getEngineerInfo(EweiDeskInfo.getEngineerID(), new EweiCallBack.RequestListener<Engineer>() {
                @Override
                public void requestInfo(Engineer data, boolean isSuccess, boolean fromNet) {
                    hideLoadingDialog();
                    // A null result leaves mUserInfo null and the views unbound, so isFiled is set
                    // to keep the finish button from building an update.
                    if (data != null) {
                        mUserInfo = data;
                        initControl();
                    } else {
                        showToast("获取用户信息失败,请稍后再试！");
                        isFiled = true;
                    }
                }
            });
        } else {
            hideLoadingDialog();
            initControl();
        }

    }

    private void initControl() {
        // Clearing the flag here means any successful bind re-enables saving.
        isFiled = false;
        initTitle("个人资料", "finish");
        // Registers this activity for the title's finish view; that click arrives in onClick as
        // tv_common_finish.
        setFinishClick(this);
        mRivHead = findViewById(R.id.riv_mine_head_image);
        mEtNickName = findViewById(R.id.et_mine_nickname);
        mEtSignInfo = findViewById(R.id.et_mine_sign_info);
        mLLMineImage = findViewById(R.id.ll_mine_head_image);

        mLLMineImage.setOnClickListener(this);

        // The head photo, nickname and signature are filled from mUserInfo; edits stay in the text
        // fields until updateUserInfo reads them.
        PicUtil.loadHeadPhoto(mRivHead, mUserInfo == null ? "" : mUserInfo.getPhotoUrl());
        mEtNickName.setText(mUserInfo.nickname);
        mEtSignInfo.setText(mUserInfo.user.signature);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ll_mine_head_image:
                showCameraChoose();
                break;
            case R.id.tv_common_finish:
                // Saving needs loaded user data, since updateUserInfo copies the user id and photo
                // from mUserInfo.
                if (!isFiled) {
                    updateUserInfo();
                } else {
                    finish();
                }

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void finish() {
        // Overriding finish hides the keyboard on every exit path, including the finish calls in
        // onClick and in updateUserInfo's callback.
        hideSoftKeyboard();
        super.finish();
    }

    private void showCameraChoose() {
        // The camera helper and the sheet are created on the first tap and reused;
        // onPermissionsGranted and onActivityResult use this same cameraUtils.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(this);
        }
        if (mediaSheetDialog == null) {
            mediaSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            cameraUtils.chooseCamera();
                        }
                    }).addSheetItem("选择相册", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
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
        // camera permission request
        if (requestCode == 1302) {
            // Once permission arrives, camera capture is started again with the helper created in
            // showCameraChoose.
            cameraUtils.chooseCamera();
        }
    }


    /**
     * Creates a single UploadUtils on first call and returns that same instance afterwards.
     */
    public UploadUtils getUploadUtils() {
        if (uploadUtils == null) {
            uploadUtils = new UploadUtils(this);
        }
        return uploadUtils;
    }

    /**
     * Uploads the image as image/jpeg with compression on. The result only changes the local
     * model; the server profile changes when the finish button sends the photo through
     * updateUserInfo.
     */
    private void uploadToQiniu(String path, final String fileName) {

        getUploadUtils()
                .creatBuilder(path, fileName, "image/jpeg", true, new UploadUtils.IUploadInterface() {
                    @Override
                    public void uploadResult(boolean success, String path, boolean isComplete, Integer id) {
                        // On success with an id, a missing Photo is created and its id, type, url
                        // and file name are filled. The path used here is the callback's own
                        // argument, not the local path passed in. A failure leaves the previous
                        // photo in place.
                        if (success && id != null) {
                            if (mUserInfo.user.photo == null) {
                                mUserInfo.user.photo = new Photo();
                            }
                            mUserInfo.user.photo.id = id;
                            mUserInfo.user.photo.contentType = "image/jpeg";
                            mUserInfo.user.photo.contentUrl = path;
                            mUserInfo.user.photo.fileName = fileName;
                        } else {
                            showToast("更新用户头像失败！");
                        }
                    }
                })
                .compression(true)
                .upload();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent target) {

        // Cancelled or failed results skip all handling but still reach super.
        if (resultCode == Activity.RESULT_OK) {
            // The file name is the current time in milliseconds plus .jpg, so a value of 12345
            // becomes 12345.jpg.
            final String dateTime = String.valueOf(System.currentTimeMillis());
            String imageName = dateTime + ".jpg";
            switch (requestCode) {

                // photo taken with the camera
                case 410:
                    // A screen made again while the camera was open has lost the photo's path.
                    if (cameraUtils == null) {
                        break;
                    }

                    String imagePath = cameraUtils.getmCameraFile();

                    // The preview is drawn from the local file before the upload starts, so the
                    // new picture shows even if the upload later fails.
                    refreshHeadImage(imagePath);
                    uploadToQiniu(imagePath, imageName);

                    cameraUtils.scannerScanFile();

                    break;
                // images picked from the album
                case 420:
                    final List<Media> imageArray = target.getParcelableArrayListExtra("select_result");
                    if (imageArray != null && imageArray.size() > 0) {
                        // delayTime is raised before it is used, so the first item runs after 600
                        // ms and the second after 900 ms, continuing in 300 ms steps.
                        int delayTime = 1;
                        for (final Media media : imageArray) {
                            delayTime++;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final String filePath = media.path;
                                    // The name is taken when the runnable runs, so items spaced
                                    // 300 ms apart get different names. Every selected item is
                                    // uploaded and previewed; the photo kept is the one whose
                                    // successful callback comes last.
                                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                    uploadToQiniu(filePath,fileName);
                                    refreshHeadImage(filePath);
                                }
                            }, 300 * delayTime);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, target);
    }

    private void refreshHeadImage(String imagePath) {
        // Decodes a reduced bitmap with 320 and 240 passed as the size limits; only the view
        // changes, not mUserInfo.
        Bitmap bitmap = Utils.getSmallBitmap(imagePath, 320, 240);
        mRivHead.setImageBitmap(bitmap);
    }

    private void updateUserInfo() {
        // A fresh Engineer carries only the fields to update rather than sending mUserInfo itself.
        // Integer.parseInt throws NumberFormatException if the engineer id is not numeric.
        Engineer mEngineer = new Engineer();
        mEngineer.id = Integer.parseInt(EweiDeskInfo.getEngineerID());
        mEngineer.user = new User();
        mEngineer.user.id = mUserInfo.user.id;

        // The nickname is trimmed before the checks: blank input stops with a toast, and a
        // nickname longer than 16 characters, for example 17, also stops.
        String nickName = mEtNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showToast("昵称不能为空");
            return;
        } else if (nickName.length() > 16) {
            showToast("昵称最长16个字");
            return;
        }
        mEngineer.nickname = nickName;
        mEngineer.user.nickname = nickName;

        // The signature is not trimmed; an empty one passes and is sent as is, while one longer
        // than 64 characters aborts.
        String signInfo = mEtSignInfo.getText().toString();
        if (!TextUtils.isEmpty(signInfo)) {
            int signInfoLength = signInfo.length();
            if (signInfoLength > 64) {
                showToast("签名最长64个字");
                return;
            }
        }
        mEngineer.user.signature = signInfo;
        // Copies whatever photo the latest successful upload stored, or the loaded photo if there
        // was no upload.
        mEngineer.user.photo = mUserInfo.user.photo;
        EngineerService.getInstance().updateEngineerInfo(mEngineer, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean isSuccess, boolean fromNet) {
                // Only success sets RESULT_OK and closes; a failure keeps the screen open with the
                // edits intact so the user can retry.
                if (isSuccess) {
                    showToast("资料修改成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast("资料修改失败");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only report each event to the tracing instrumentation around
        // the superclass call.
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

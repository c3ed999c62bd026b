/*
 * Lets the user build a list of ticket attachments from the camera, the gallery or video, and
 * hands the finished ones back to the caller. Attachments already uploaded arrive in the
 * "donelist" extra. New ones come back through onActivityResult and are added by
 * addAttachmentToList into the adapter, which holds the list. On the finish button,
 * retrieveAttachmentList splits the adapter's items by whether contentUrl is set, may ask the user
 * through showUndoneDialog, and getAttachmentId returns the completed ones with setResult.
 * cameraUtils is created lazily in showCameraChoose and is then used by the picker items and the
 * permission callback.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.UploadAttachment;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.ticket.adapter.TicketAttachmentAdapter;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.media.entity.Media;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工单附件编辑界面
 */

@NBSInstrumented
public class TicketAttachmentActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private TextView mTvTip;
    private Button mBtnAdd;
    private ListView mLvList;
    private TicketAttachmentAdapter mAttachmentAdapter;
    //公共对话提示框
    private ComAlertDialog comAlertDialog;
    //拍照或者从相册选择
    private CameraUtils cameraUtils;

    private ActionSheetDialog actionSheetDialog;


    /**
     * The token request is issued once at creation, before the user can pick any file; its result
     * is not read by this screen.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_attachment);
        initControl();

        ConfigService.getInstance().requestQiniuToken();
        NBSTraceEngine.exitMethod();
    }

    /**
     * Exactly one of the tip text and the list is visible. A non-empty "donelist" shows the list.
     * An absent or empty one shows only the tip, until addAttachmentToList reveals the list.
     */
    private void initControl() {
        initTitle("附件", "finish");
        setFinishClick(this);

        mTvTip = (TextView) findViewById(R.id.tv_ta_tip);
        mBtnAdd = (Button) findViewById(R.id.btn_ta_add);
        mBtnAdd.setOnClickListener(this);
        mLvList = (ListView) findViewById(R.id.lv_ta_list);
        mAttachmentAdapter = new TicketAttachmentAdapter(this);
        mLvList.setAdapter(mAttachmentAdapter);

        //若已存在附件
        List<UploadAttachment> doneList = (List<UploadAttachment>) getIntent().getSerializableExtra("donelist");
        if (doneList != null && doneList.size() > 0) {
            mTvTip.setVisibility(View.GONE);
            mAttachmentAdapter.addList(doneList);
        } else {
            mLvList.setVisibility(View.GONE);
        }
    }

    /**
     * The finish button id belongs to the title bar set up by initTitle and wired to this listener
     * by setFinishClick; the add button opens the source picker.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_common_finish:
                retrieveAttachmentList();

                break;
            case R.id.btn_ta_add:
                showCameraChoose();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Both cameraUtils and the action sheet are built on first use and kept, so later taps reuse
     * the same dialog. cameraUtils is created first because every sheet item's listener calls into
     * it.
     */
    private void showCameraChoose() {
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(this);
        }
        if (actionSheetDialog == null) {

            actionSheetDialog = new ActionSheetDialog(TicketAttachmentActivity.this).builder().setCanceledOnTouchOutside(true).setCancelable(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            cameraUtils.chooseCamera();
                        }
                    }).addSheetItem("选取照片", ActionSheetDialog.SheetItemColor.Gray,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            cameraUtils.chooseSingleImage();
                        }
                    }).addSheetItem("选择视频", ActionSheetDialog.SheetItemColor.Gray,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            cameraUtils.chooseLocalVideo();
                        }
                    }).addSheetItem("录制视频", ActionSheetDialog.SheetItemColor.Gray,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            cameraUtils.chooseVideo();
                        }
                    });


        }

        actionSheetDialog.show();
    }

    /*
    权限回调
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // When permission is granted for request code 1302 or 13021, chooseCamera or chooseVideo
        // is repeated using the cameraUtils from showCameraChoose. Other codes only reach the base
        // class.
        super.onPermissionsGranted(requestCode, perms);

        if (requestCode == 1302){
            cameraUtils.chooseCamera();
        }else if (requestCode == 13021){
            cameraUtils.chooseVideo();
        }
    }

    /**
     * An item counts as uploaded only when attachment.contentUrl is non-empty. For example, with
     * three items of which one has no contentUrl yet, ulist holds one item and dlist holds two, so
     * the confirmation dialog appears. With all three uploaded, the result is returned straight
     * away.
     */
    private void retrieveAttachmentList() {
        List<UploadAttachment> uaList = mAttachmentAdapter.getList();

        final List<UploadAttachment> ulist = new ArrayList<>();
        final List<UploadAttachment> dlist = new ArrayList<>();
        //是否存在上传未完成的附件
        for (UploadAttachment ua : uaList) {
            if (TextUtils.isEmpty(ua.attachment.contentUrl)) {
                //未上传完成
                ulist.add(ua);
            } else {
                dlist.add(ua);
            }
        }

        if (ulist.size() > 0) {
            showUndoneDialog(ulist, dlist);
        } else {
            getAttachmentId(dlist);
        }
    }

    /**
     * The dialog is created on the first call only and simply shown again later; its confirm
     * listener is set on every call, for this call's lists. Confirming marks each unfinished
     * upload with isCancel and returns just the finished ones through getAttachmentId.
     */
    private void showUndoneDialog(final List<UploadAttachment> ulist, final List<UploadAttachment> dlist) {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setTitleName("存在上传未完成的附件，仍继续吗？").setConfirmText("仍继续").setCancelText("等待传完");
        }
        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                for (UploadAttachment ua : ulist) {
                    ua.isCancel = true;
                }
                getAttachmentId(dlist);
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        comAlertDialog.show();
    }


    /**
     * Two parallel extras are returned in the same order: "attachments" carries only the
     * Attachment records, and "ualist" carries the UploadAttachment wrappers they came from.
     * Reusing getIntent() keeps whatever extras the caller sent. Both lists are ArrayList
     * instances, which makes the Serializable casts valid.
     */
    private void getAttachmentId(List<UploadAttachment> dlist) {
        //返回附件列表
        List<Attachment> alist = new ArrayList<>();
        for (UploadAttachment ua : dlist) {
            alist.add(ua.attachment);
        }

        Intent intent = getIntent();
        intent.putExtra("attachments", (Serializable) alist);
        intent.putExtra("ualist", (Serializable) dlist);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Only RESULT_OK results are handled, so cancelled pickers add nothing. The base class is
     * always called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 410 adds the file cameraUtils recorded for the capture, then calls
                // scannerScanFile once the item is in the list.
                case 410:
                    // A screen made again while the camera was open has lost the photo's path.
                    if (cameraUtils == null) {
                        break;
                    }
                    addAttachmentToList(cameraUtils.getmCameraFile());
                    cameraUtils.scannerScanFile();
                    break;
                //单选照片
                case 431:
                    // Only the first Media in "select_result" is added, even if more came back.
                    ArrayList<Media> path2 = data.getParcelableArrayListExtra("select_result");

                    if (path2 != null && path2.size() > 0) {
                        addAttachmentToList(path2.get(0).path);
                    }
                    break;
                case 420:
                    ArrayList<Media> path1 = data.getParcelableArrayListExtra("select_result");

                    if (path1 != null && path1.size() > 0) {
                        //逐个延时添加
                        int loop = 1;
                        int delay = 300;
                        // Each item is posted with a growing delay on a Handler created in
                        // onActivityResult, so it runs on the main thread. loop is incremented
                        // before use, so three items are added at 600, 900 and 1200 ms. str is
                        // final so the Runnable can capture it.
                        for (final Media str : path1) {
                            loop = loop + 1;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addAttachmentToList(str.path);
                                }
                            }, loop * delay);
                        }
                    }

                    break;
                // Request code 430 reads a path string from "code_video". Both an empty value and
                // the literal text "null" count as missing and only produce a toast.
                case 430:
                    String result_video_1 = data.getStringExtra("code_video");
                    if (!TextUtils.isEmpty(result_video_1)&& !"null".equals(result_video_1)){
                        addAttachmentToList(result_video_1);
                    }else {
                        showToast("无法获取视频文件！");
                    }


                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds an Attachment from the file's name, MIME type and size, then classifies it. An empty
     * MIME type is treated as a picture, but its width and height are not read. jpeg, bmp, png and
     * gif read their dimensions from the file. Any other type, such as "video/mp4", becomes a
     * video of 0 by 0.
     */
    private void addAttachmentToList(String path) {
        Log.i("path", "addAttachmentToList: " + path);

        Attachment at = new Attachment();
        at.fileName = FileUtil.getFileName(path);
        at.contentType = FileUtil.getMimeType(path, this);
        at.size = FileUtil.getFileOrFilesSize(path);

        String type = "";

        if (TextUtils.isEmpty(at.contentType)) {
            type = "pic";
        } else if ("image/jpeg".equals(at.contentType) || "application/x-bmp".equals(at.contentType) || "image/png".equals(at.contentType)
                || "image/gif".equals(at.contentType)) {
            int[] wh1 = FileUtil.getImageWidthAndHeight(path);
            at.width = wh1[0];
            at.height = wh1[1];
            type = "pic";
        } else {
            at.width = 0;
            at.height = 0;
            type = "video";
        }

        // No contentUrl is set here, so retrieveAttachmentList treats the new item as unfinished
        // until that field is filled elsewhere.
        UploadAttachment ua = new UploadAttachment();
        ua.attachment = at;
        ua.localUrl = path;
        ua.isCancel = false;
        ua.ulProgress = "";
        ua.type = type;

        // isShown is false while the list is hidden, so the first added item swaps the tip for the
        // list; later items skip this step.
        if (!mLvList.isShown()) {
            mTvTip.setVisibility(View.GONE);
            mLvList.setVisibility(View.VISIBLE);
        }

        mAttachmentAdapter.appendDataToEnd(ua);
    }

    /**
     * These lifecycle overrides only report events to the tracing instrumentation around the
     * normal super calls; the begin and end calls in onRestart must stay on either side of super.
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

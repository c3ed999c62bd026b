/*
 * Shows one image full screen, either a local file named by the "localUrl" extra or a server
 * attachment that is first downloaded into the image cache. onCreate decides which case applies,
 * derives a file name for remote images and starts the download, while the more action set up
 * through setMoreClick opens an action sheet. That sheet offers saving, for remote images only,
 * through a background task that reports back through savaHandler. It also offers deleting, when
 * the "isDelete" extra allows it, through a confirmation dialog, the delete request and an
 * EventBus notice.
 */
package com.valnerio.helpdesk.otherui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CameraUtils;
import com.valnerio.helpdesk.utility.EweiCacheFileUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.preview.IntensifyImage;
import com.valnerio.helpdesk.widget.preview.IntensifyImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Why & What is modified: 图片预览
 */
@NBSInstrumented
public class SinglePreviewActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    private IntensifyImageView mIntensifyImageView;

    private String imageName;
    private String imageUrl;
    private View mRootView;

    /**
     * Whether deleting is offered; defaults to true when the caller passes no "isDelete" extra.
     */
    private boolean isDelete;
    private boolean isLocalImage; //本地or远程
    private ComAlertDialog comAlertDialog;
    private ActionSheetDialog actionSheetDialog;
    private Attachment attachmentInfo;
    /**
     * Comment id sent with the delete request; -1 when the "ticket_comment" extra is absent.
     */
    private Integer ticketCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);
        initTitle("图片预览", "more");
        setMoreClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showActionDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        attachmentInfo = (Attachment) getIntent().getSerializableExtra("attachmentInfo");
        ticketCommentId = getIntent().getIntExtra("ticket_comment", -1);
        String localUrl = getIntent().getStringExtra("localUrl");
        isDelete = getIntent().getBooleanExtra("isDelete", true);
        // A non-empty local path wins over any attachment passed alongside it.
        if (!TextUtils.isEmpty(localUrl)) {
            isLocalImage = true;
            imageUrl = localUrl;
        } else {
            if (attachmentInfo != null && !TextUtils.isEmpty(attachmentInfo.contentUrl)) {
                isLocalImage = false;
                // The remote address is the configured host followed by the attachment API path
                // with contentUrl substituted in.
                imageUrl = EweiDeskInfo.getmHost() + Utils.replaceURL("/api/attachment/{contentUrl}",
                        attachmentInfo.contentUrl);
            } else {
                // With neither source there is nothing to show, so the screen closes; exitMethod
                // must still run on this early return to end the trace started above.
                showToast("该图片获取异常，请稍后再试");
                finish();
                NBSTraceEngine.exitMethod();
                return;
            }
        }

        mRootView = findViewById(R.id.ll_root);
        mIntensifyImageView = (IntensifyImageView) findViewById(R.id.intensify_image);
        mIntensifyImageView.setScaleType(IntensifyImage.ScaleType.FIT_AUTO);

        mRootView.setBackgroundResource(android.R.color.black);
        if (!isLocalImage) {
            imageName = attachmentInfo.fileName;
            // With no file name but a MIME type, a name comes from FileUtil.getFileName on the URL
            // plus an extension: if that returns "a1b2", "image/png" gives "a1b2.png". Other types
            // get no extension, and with no MIME type the name stays as the attachment gave it.
            if (TextUtils.isEmpty(imageName) && !TextUtils.isEmpty(attachmentInfo.contentType)) {
                imageName = FileUtil.getFileName(imageUrl);
                String contentType = attachmentInfo.contentType;
                switch (contentType) {
                    case "image/jpeg":
                        imageName = imageName + ".jpg";
                        break;
                    case "image/gif":
                        imageName = imageName + ".gif";
                        break;
                    case "image/png":
                        imageName = imageName + ".png";
                        break;
                }
            }
            // Remote images are fetched and shown asynchronously, while local ones are set on the
            // view directly.
            showRemoteImage();
        } else {
            mIntensifyImageView.setImage(imageUrl);
        }
        NBSTraceEngine.exitMethod();
    }

    private void showRemoteImage() {
        showLoadingDialog("加载中...");

        // The cached file is named after contentUrl inside the cache image directory.
        final File file = new File(EweiCacheFileUtils.getImagePath(), attachmentInfo.contentUrl);
        DownloadService.getInstance().startDownload(imageUrl, file, new DownloadService.DownloadCallBack() {
            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onLoadEnd(final boolean isSuccess) {
                // The dialog and view updates are posted to the main thread with runOnUiThread,
                // which also runs them directly if the callback is already on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        if (isSuccess) {
                            mIntensifyImageView.setImage(EweiCacheFileUtils.getImagePath() + attachmentInfo.contentUrl);
                        } else {
                            ToastUtils.showToast("图片下载失败！");
                        }
                    }
                });
            }
        });
    }

    private void showDeleteAlertDialog() {
        // Built once on first use and reused for later delete attempts.
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setTitleName("删除该附件后，该附件在工单、会话、项目看板、社区文章中将不能查看，确定删除吗？").setConfirmText("删除");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The dialog is dismissed right after the request starts; the outcome is
                    // handled in deleteAttachment's callback.
                    deleteAttachment();

                    comAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        comAlertDialog.show();
    }

    private void deleteAttachment() {
        showLoadingDialog("");
        // Sends the attachment's contentUrl, its id and the comment id from the intent; the
        // loading dialog is hidden on both outcomes.
        DownloadService.getInstance().deleteTicketAttachment(attachmentInfo.contentUrl, attachmentInfo.id, ticketCommentId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isCallBackSuccess, boolean isNetError) {
                // On success, other screens are told through EventBus with type 2006 (sent by this
                // client) and this preview closes; on failure it stays open with a toast.
                if (isCallBackSuccess) {
                    hideLoadingDialog();
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 2006;
                    eventBusNotify.obj = true;
                    EventBus.getDefault().post(eventBusNotify);
                    finish();
                } else {
                    hideLoadingDialog();
                    showToast("删除失败！");
                }
            }
        });
    }

    private void showActionDialog() {
        // The sheet is built only once, so its items reflect isLocalImage and isDelete as read in
        // onCreate.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(SinglePreviewActivity.this).builder();
            actionSheetDialog.setCanceledOnTouchOutside(true)
                    .setCancelable(true);
            ActionSheetDialog.SheetItem saveItem = new ActionSheetDialog.SheetItem("保存图片", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The loading dialog opened here is closed by savaHandler when the
                            // save finishes.
                            showLoadingDialog("保存中");
                            new DownloadImage().execute();
                        }
                    });
            ActionSheetDialog.SheetItem delItem = new ActionSheetDialog.SheetItem("删除图片", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            showDeleteAlertDialog();
                        }
                    });

            if (!isLocalImage)
                actionSheetDialog.addSheetItem(saveItem);
            if (isDelete)
                actionSheetDialog.addSheetItem(delItem);
        }
        // A local image opened with isDelete false gets no items, and then the more action shows
        // nothing.
        if (actionSheetDialog.getSheetItems() > 0)
            actionSheetDialog.show();
    }

    /**
     * Runs the save off the main thread; it returns nothing and posts the outcome as message 0 for
     * success or 1 for failure.
     */
    private class DownloadImage extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            if (PicUtil.saveBitmapToFile(imageName, imageUrl)) {
                CameraUtils.scannerScanFile(SinglePreviewActivity.this, imageUrl);
                savaHandler.sendEmptyMessage(0);
            } else {
                savaHandler.sendEmptyMessage(1);
            }
            return null;
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and can touch the
     * dialog and toasts that the background task must not.
     */
    private Handler savaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadingDialog();
            if (msg.what == 0) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        }
    };

    /**
     * Each lifecycle override from here down only reports the event to the tracing agent and then
     * delegates to the superclass.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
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

/*
 * Shows one attachment's icon, name and size, with a single button whose action follows the local
 * file. If a file of that name is in the cache folder, the button opens it; otherwise it downloads
 * it there. onCreate works out the download URL and the cache file from the extras, and showState
 * sets the button from whether that file exists, both at start and when a download ends. For a
 * ticket reply's attachment, the more item asks for confirmation, then deletes it on the server,
 * posts an event and closes the screen.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.EweiCacheFileUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 附件: shows a file attachment, downloads it to the app's folder and opens it with another app.
 * Extras: "attachment_info" (Attachment), "is_all_url" (contentUrl is a full URL, not a path
 * under the host), "isDelete" and "ticket_comment" (a ticket reply's attachment may be deleted).
 */
public class AttachmentActivity extends BaseActivity implements View.OnClickListener {

    private Attachment mAttachment;
    private String mUrl;
    private File mFile;
    /**
     * -1 when no ticket reply id was passed; deleting is then not offered.
     */
    private int mTicketCommentId;
    private TextView mTvProgress;
    private Button mBtnDownload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);
        mAttachment = (Attachment) getIntent().getSerializableExtra("attachment_info");
        // Without an attachment or its contentUrl there is nothing to show or fetch, so the screen
        // closes at once.
        if (mAttachment == null || mAttachment.contentUrl == null) {
            showToast("该附件获取异常，请稍后再试");
            finish();
            return;
        }
        mTicketCommentId = getIntent().getIntExtra("ticket_comment", -1);
        // isDelete defaults to true, so a missing ticket_comment id is the usual way deleting gets
        // turned off.
        boolean isDelete = getIntent().getBooleanExtra("isDelete", true) && mTicketCommentId != -1;
        initTitle("附件", isDelete ? "more" : "only");
        setMoreClick(this);

        // A relative contentUrl is put into the attachment API path and joined to the current
        // host.
        mUrl = getIntent().getBooleanExtra("is_all_url", false) ? mAttachment.contentUrl
                : EweiDeskInfo.getmHost() + Utils.replaceURL("/api/attachment/{contentUrl}", mAttachment.contentUrl);
        // When the attachment has no name, a name taken from the URL names the cached file.
        String fileName = mAttachment.fileName != null ? mAttachment.fileName : FileUtil.getFileName(mUrl);
        // The cache file is chosen by name only, so any file of that name already in the folder
        // counts as downloaded.
        mFile = EweiCacheFileUtils.getURLFile(fileName);

        FileUtil.setFileImage(this, fileName, (ImageView) findViewById(R.id.iv_attachment_icon));
        ((TextView) findViewById(R.id.tv_attachment_name)).setText(fileName);
        ((TextView) findViewById(R.id.tv_attachment_size)).setText(Utils.getFormatSize(mAttachment.size));
        mTvProgress = (TextView) findViewById(R.id.tv_attachment_progress);
        mBtnDownload = (Button) findViewById(R.id.btn_attachment_download);
        mBtnDownload.setOnClickListener(this);
        showState();
    }

    private void showState() {
        mBtnDownload.setEnabled(true);
        mBtnDownload.setText(mFile.exists() ? "打开" : "下载");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_attachment_download) {
            if (mFile.exists()) {
                openFile();
            } else {
                download();
            }
        } else if (v.getId() == R.id.ll_common_more) {
            new ComAlertDialog(this).setTitleName("删除该附件后，该附件在工单、会话、项目看板、社区文章中将不能查看，确定删除吗？")
                    .setConfirmText("删除")
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAttachment();
                        }
                    }).show();
        }
    }

    private void download() {
        // Disabled so a second tap cannot start another download; showState enables it again when
        // the download ends.
        mBtnDownload.setEnabled(false);
        // Creates the cache folder if it is absent, so the download has somewhere to write the
        // file.
        mFile.getParentFile().mkdirs();
        DownloadService.getInstance().startDownload(mUrl, mFile, new DownloadService.DownloadCallBack() {
            @Override
            public void onLoading(final long total, final long current) {
                // Both callbacks post to the UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvProgress.setText(Utils.getFormatSize(current) + " / " + Utils.getFormatSize(total));
                    }
                });
            }

            @Override
            public void onLoadEnd(final boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvProgress.setText(success ? "下载完成：" + mFile.getAbsolutePath() : "下载失败！");
                        // The button label now follows whatever is on disk, so a finished download
                        // turns it to open.
                        showState();
                    }
                });
            }
        });
    }

    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = FileUtil.getMimeTypeFileSuffix(mFile.getName());
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile),
                type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast("没有可以打开该文件的应用");
        }
    }

    private void deleteAttachment() {
        showLoadingDialog("");
        // Sends the contentUrl, the attachment id and the ticket reply id. The loading dialog is
        // hidden on both success and failure.
        DownloadService.getInstance().deleteTicketAttachment(mAttachment.contentUrl, mAttachment.id, mTicketCommentId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isNetwork) {
                hideLoadingDialog();
                if (isSuccess) {
                    // The ticket reply list reloads on 2006 sent by this client.
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 2006;
                    eventBusNotify.obj = true;
                    EventBus.getDefault().post(eventBusNotify);
                    finish();
                } else {
                    showToast("删除失败！");
                }
            }
        });
    }
}

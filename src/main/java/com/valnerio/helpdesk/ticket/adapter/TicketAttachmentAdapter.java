/*
 * Shows the picture and video attachments of a ticket and uploads each one the first time its row
 * is bound. Each UploadAttachment carries its own state: key marks that an upload has started,
 * content keeps the last status text, isCancel is read by the uploader, and tvProgress is the row
 * TextView that callbacks write into. bindView links the item to its recycled row, uploadToQiniu
 * starts the transfer, and its callbacks find items again by key through getCurrentUA. The cancel
 * icon stops the upload and removes the row, and also deletes the stored file once its content URL
 * is known.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.graphics.Bitmap;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.UploadAttachment;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.utility.UploadUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.List;
import java.util.UUID;

public class TicketAttachmentAdapter extends BaseListAdapter<UploadAttachment>{
    private UploadUtils uploadUtils;
    public TicketAttachmentAdapter(BaseActivity context) {
        super(context);
        uploadUtils=new UploadUtils(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mIvThumbnail = (ImageView) convertView
                .findViewById(R.id.iv_ta_thumbnail);
        holder.mTvType = (TextView) convertView
                .findViewById(R.id.tv_ta_type);
        holder.mTvProgress = (TextView) convertView
                .findViewById(R.id.tv_ta_progress);
        holder.mIvCancel=(ImageView)convertView.findViewById(R.id.iv_ta_cancel);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder,
                            final UploadAttachment uploadAttachment, final int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Bitmap bitmap = null;
        // Only "pic" and "video" get a thumbnail and a type label. For any other type the bitmap
        // stays null and the thumbnail view is left as it is.
        switch (uploadAttachment.type) {
            case "pic":
                bitmap = Utils.getSmallBitmap(uploadAttachment.localUrl, 320, 240);
                holder.mTvType.setText("[图片]");
                break;
            case "video":
                bitmap = Utils.getVideoThumbnail(uploadAttachment.localUrl, 180, 120, Thumbnails.MICRO_KIND);
                holder.mTvType.setText("[视频]");
                break;
        }
        if (bitmap != null) {
            holder.mIvThumbnail.setImageBitmap(bitmap);
        }
        // content holds the last upload status, so a rebound row shows it again. An empty content
        // leaves the progress text untouched.
        if(!TextUtils.isEmpty(uploadAttachment.content)) {
            holder.mTvProgress.setText(uploadAttachment.content);
        }
        holder.mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Setting isCancel makes the uploader's cancellation signal report true, and
                // clearing tvProgress stops later callbacks from writing into this row.
                uploadAttachment.isCancel=true;
                uploadAttachment.tvProgress=null;
                deleteAttachment(position);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Rows are recycled, so this TextView may still be linked to another item bound here
        // earlier. Unlinking it keeps that item's progress out of this row. Both the item and the
        // view are compared by reference.
        for(UploadAttachment other : getList()) {
            if(other!=uploadAttachment && other.tvProgress==holder.mTvProgress) {
                other.tvProgress=null;
            }
        }
        uploadAttachment.tvProgress=holder.mTvProgress;

        // An empty key means no upload has begun. uploadToQiniu sets the key at once, so rebinding
        // the same item does not start a second upload.
        if (TextUtils.isEmpty(uploadAttachment.key)) {
            uploadToQiniu(uploadAttachment,position);
        }

    }

    /**
     * Uploads the local file under a new random key and reports through three callbacks: a result,
     * progress and a cancellation check. The key is a UUID with its hyphens removed, so it is 32
     * hex characters.
     */
    private void uploadToQiniu(final UploadAttachment ua,final int pos)
    {
        final String key= UUID.randomUUID().toString().replace("-", "");
        ua.key=key;
        uploadUtils.creatBuilder(ua.localUrl,ua.attachment.fileName,ua.attachment.contentType, true, new UploadUtils.IUploadInterface() {
            @Override
            public void uploadResult(boolean isSuccess, String qiniuName, boolean isPic, Integer attId) {
                // After the result, the item's key becomes the name the upload returned, and that
                // is the key getCurrentUA matches from then on.
                ua.key=qiniuName;
                // Success needs both the flag and a server attachment id. Otherwise the item is
                // marked as failed.
                if (isSuccess && attId != null) {
                    ua.attachment.contentUrl = qiniuName;
                    ua.content="上传成功";
                    final Attachment att=ua.attachment;
                    att.id=attId;
                    // The item is looked up again because it may have been removed while
                    // uploading. indexOf uses equals, and setData runs only while the item is
                    // still in the list.
                    int idx=getList().indexOf(ua);
                    UploadAttachment uploadAtt=idx>=0?(UploadAttachment)getItem(idx):null;
                    if(uploadAtt!=null)
                    {
                        uploadAtt.attachment=att;
                        setData(idx,uploadAtt);
                    }
                    if(ua.tvProgress!=null) {
                        ((TextView)ua.tvProgress).setText("上传成功");
                    }
                }
                else {
                    ua.content="上传失败";
                    if(ua.tvProgress!=null) {
                        ((TextView)ua.tvProgress).setText("上传失败");
                    }
                }

            }
        }).upload(key, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                // The fraction v becomes a whole percent, truncated: 0.457 gives 45, and the row
                // reads "已上传: 45%".
                final int progress = (int) (v * 100);
                // Finds the item by the string the SDK passes as key, so an item no longer in the
                // list gets no update.
                UploadAttachment uploadAttachment=getCurrentUA(s);
                if(uploadAttachment!=null && uploadAttachment.tvProgress!=null)
                {
                    ((TextView)uploadAttachment.tvProgress).setText(String.format("已上传: %1$d%%", progress));
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // When no item holds this key, for example after its row was removed or its key
                // was replaced, the upload is reported as cancelled.
                UploadAttachment uploadAttachment=getCurrentUA(key);
                if(uploadAttachment!=null) {
                    return uploadAttachment.isCancel;
                }
                else
                {
                    return true;
                }
            }
        });
    }

    private class ItemViewHolder extends AbstractViewHolder {
        ImageView mIvThumbnail;
        TextView mTvType;
        TextView mTvProgress;
        ImageView mIvCancel;
    }

    private void deleteAttachment(int position)
    {
        UploadAttachment ua=(UploadAttachment)getItem(position);
        // An item without a content URL has nothing stored remotely yet, so only the row is
        // removed.
        if(ua==null || ua.attachment==null || TextUtils.isEmpty(ua.attachment.contentUrl)) {
            removeData(position);
            return;
        }
        // The key is read before removeData takes the item out of the list. The remote delete is
        // given null as its second argument.
        String key=ua.attachment.contentUrl;
        removeData(position);
        DownloadService.getInstance().deleteAttachment(key,null);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_attachment;
    }

    private UploadAttachment getCurrentUA(String key)
    {
        // A linear scan that returns the first item whose key matches by Utils.equals, or null
        // when none does.
        List<UploadAttachment> mAttachmentLst = getList();
        for(UploadAttachment ua : mAttachmentLst)
        {
            if(Utils.equals(ua.key,key)) {
                return ua;
            }
        }

        return null;
    }
}

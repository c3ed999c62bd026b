/*
 * Wraps the attachment endpoints and file downloads behind a lazily created singleton. Each
 * attachment method builds a Retrofit call from IDownloadService and passes it to the BaseService
 * callback builder with error messages shown and caching off. The builder then enqueues the call,
 * so the listener receives the parsed result. startDownload uses a raw Retrofit Callback instead:
 * it stops early when the file is null or already exists, writes the streamed body on its own
 * thread, and reports the outcome through DownloadCallBack.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadService extends BaseService {
	private static final String TAG = DownloadService.class.getSimpleName();
	private static DownloadService instance = null;

	/**
	 * Synchronized so that two threads making the first call at once cannot create two instances;
	 * every later call returns the same object.
	 */
	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void saveAttachment(Attachment attachment,
							   EweiCallBack.RequestListener<Attachment> listener) {
		buildCallBack(getService().saveAttachment(attachment), Attachment.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	public void copyAttachment(int attachmentId, EweiCallBack.RequestListener<Integer> listener) {
		Map<String, Object> params = buildParams("attachmentId", attachmentId);
		buildCallBack(getService().copyAttachment(params), Integer.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}


	/**
	 * The response is parsed as an Integer array and handed to the list listener, which is why
	 * this uses buildListCallBack and setListRequestListener instead of the single-object
	 * variants.
	 */
	public void batchCopyAttachment(List<Integer> attachmentIds,
									EweiCallBack.RequestListener<List<Integer>> listener) {
		final Map<String, Object> params = buildParams("attachmentIds", attachmentIds);
		buildListCallBack(getService().batchCopyAttachment(params), Integer[].class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setListRequestListener(listener)
				.enqueue();
	}

	public void deleteAttachment(String contentUrl, EweiCallBack.RequestListener listener) {
		// A null or empty contentUrl returns at once, without contacting the server or calling the
		// listener.
		if (TextUtils.isEmpty(contentUrl)) {
			return;
		}
		buildCallBack(getService().deleteAttachment(contentUrl))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	public void deleteTicketAttachment(String contentUrl, Integer attachmentId,
									   Integer ticketCommentId, EweiCallBack.RequestListener listener) {
		// Builds the complete relative URL for the @Url DELETE from the provider id and token in
		// EweiDeskInfo plus the three arguments as raw text; a null attachmentId or
		// ticketCommentId is concatenated as the text null.
		String sbUrl = "/api/v1/ticket_comment/attachments.json?" +
				"provider_id=" + EweiDeskInfo.getProviderID() +
				"&_token=" + EweiDeskInfo.getmToken() +
				"&contentUrl=" + contentUrl +
				"&ticketCommentId=" + ticketCommentId +
				"&attachmentId=" + attachmentId;
		buildCallBack(getService().deleteTicketAttachment(sbUrl))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	public void startDownload(String url, final File file,
							  DownloadCallBack downloadCallBack) {
		// A null target reports failure at once, and an existing file reports success with no
		// network request, so this method never overwrites a file that is already present.
		if (file == null) {
			if (downloadCallBack != null) {
				downloadCallBack.onLoadEnd(false);
			}
			return;
		}
		if (file.exists()) {
			if (downloadCallBack != null) {
				downloadCallBack.onLoadEnd(true);
			}
			return;
		}
		getService().downloadFile(url)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
						// Retrofit delivers onResponse on the Android main thread, so the disk
						// write, which reads the streamed body, runs on a new thread; any
						// exception there is logged and reported as failure.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									FileUtil.writeFile2Disk(response, file, downloadCallBack);
								} catch (Exception e) {
									LogUtils.i(TAG, e.toString());
									if (downloadCallBack != null) {
										downloadCallBack.onLoadEnd(false);
									}
								}
							}
						}).start();
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// Network or conversion failure: the cause is logged and failure is
						// reported, and no file is written.
						LogUtils.i(TAG, t.getMessage() + "  " + t.toString());
						if (downloadCallBack != null) {
							downloadCallBack.onLoadEnd(false);
						}
					}
				});
	}

	private IDownloadService getService() {
		return getRetrofit().create(IDownloadService.class);
	}

	/**
	 * startDownload itself calls only onLoadEnd, and only when the callback is non-null; onLoading
	 * takes total and current progress values.
	 */
	public interface DownloadCallBack {
		void onLoading(long total, long current);

		void onLoadEnd(boolean success);
	}

	public interface IDownloadService {
		// 上传附件
		@POST("/api/v1/attachments/save.json")
		Call<ResponseBody> saveAttachment(@Body Attachment attachment);

		// 复制附件
		@POST("/api2/OpenAttachmentApi.copyAttachment")
		Call<ResponseBody> copyAttachment(@Body Map<String, Object> params);

		@POST("/api2/OpenAttachmentApi.batchCopyAttachment")
		Call<ResponseBody> batchCopyAttachment(@Body Map<String, Object> params);

		/**
		 * contentUrl fills the path segment, so the request targets
		 * /api/v1/attachments/<contentUrl>.json.
		 */
		@DELETE("/api/v1/attachments/{contentUrl}.json")
		Call<ResponseBody> deleteAttachment(@Path("contentUrl") String contentUrl);

		@DELETE
		Call<ResponseBody> deleteTicketAttachment(@Url String url);

		// 流式下载文件
		@GET
		@Streaming
		Call<ResponseBody> downloadFile(@Url String url);
	}
}

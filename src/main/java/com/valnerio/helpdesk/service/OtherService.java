/*
 * Wraps the helpdesk tag and notification-log HTTP endpoints in asynchronous calls that report
 * back through a RequestListener. Each public method gets a Retrofit proxy from getService and
 * picks one of its calls. It hands that call to the inherited callback builder with a result type
 * and flags for error messages and caching, then enqueues it. Lookups turn the cache flag on, and
 * creating or deleting turns it off. Callers reach the methods through the shared instance from
 * getInstance.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.entity.NotifyLogResult;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.TagListResult;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class OtherService extends BaseService {
    private static final String TAG = "OtherService";

    /**
     * Created lazily by getInstance and then reused for every later request.
     */
    private static OtherService instance = null;

    /**
     * The check and creation run under the class lock, so threads calling at the same moment all
     * receive the same instance.
     */
    public static synchronized OtherService getInstance() {
        synchronized (OtherService.class) {
            if (instance == null) {
                instance = new OtherService();
            }
            return instance;
        }
    }

    /**
     * Always asks for the first page with a page size of 20. For key "vip" the query becomes
     * _page=1, _count=20, key=vip, so later pages cannot be reached through this method.
     */
    public void searchTagList(String key, EweiCallBack.RequestListener<TagListResult> requestListener) {
        Map<String, Object> map = buildParams("_page", 1, "_count", 20, "key", key);

        buildCallBack(getService().searchTagList(map), TagListResult.class).setShowThrowableMsg(true)
                .setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    public void getHotTagList(String tagType, EweiCallBack.RequestListener<List<Tag>> requestListener) {
        // Only these three tag types are sent. Any other value returns at once without a request,
        // and the listener is never called.
        if (!Utils.equals(tagType, "ticket_r_tag")
                && !Utils.equals(tagType, "user_r_tag")
                && !Utils.equals(tagType, "user_group_r_tag")) {
            return;
        }

        // Uses the list builder with an array type, so the listener receives a List of Tag instead
        // of a single object.
        buildListCallBack(getService().getHotTags(tagType), Tag[].class).setShowThrowableMsg(true)
                .setmUseCache(true).setListRequestListener(requestListener).enqueue();
    }

    public void creatTag(String tagName, EweiCallBack.RequestListener<Tag> requestListener) {
        Map<String, Object> map = buildParams("name", tagName);
        buildCallBack(getService().creatTag(map), Tag.class).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    public void getTagInfo(String tagName, EweiCallBack.RequestListener<Tag> requestListener) {
        // Error messages are suppressed here, while every other tag call turns them on.
        buildCallBack(getService().getTagInfo(tagName), Tag.class).setShowThrowableMsg(false)
                .setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    public void deleteTag(String tagId, EweiCallBack.RequestListener requestListener) {
        // Built without a result class, unlike the other calls in this class.
        buildCallBack(getService().deleteTag(tagId)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    public void getNotifyLog(Page page, Integer maxId, EweiCallBack.RequestListener<NotifyLogResult> requestListener) {
        // Page and maxId travel in the POST body of the notify-log endpoint, not as query
        // parameters as in searchTagList.
        Map<String, Object> map = buildParams(
                "page", page, "maxId", maxId);
        buildCallBack(getService().getNotifyLog(map), NotifyLogResult.class).setShowThrowableMsg(true)
                .setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    public void deleteNotifyLog(String notifyId, EweiCallBack.RequestListener requestListener) {
        buildCallBack(getService().deleteNotifyLog(notifyId), NotifyLogResult.class).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * Every path begins with "/", so Retrofit resolves it from the host root and ignores any path
     * segment in the base URL.
     */
    private interface IOtherService {
        @GET("/api/v1/tags/by_key")
        Call<ResponseBody> searchTagList(@QueryMap Map<String, Object> param);

        @GET("/api/v1/tags/hot/{tagType}")
        Call<ResponseBody> getHotTags(@Path("tagType") String tagType);

        @POST("/api/v1/tags.json")
        Call<ResponseBody> creatTag(@Body Map<String, Object> params);

        @GET("/api/v1/tags/by_name.json")
        Call<ResponseBody> getTagInfo(@Query("name") String tagName);

        @DELETE("/api/v1/tags/{tagId}.json")
        Call<ResponseBody> deleteTag(@Path("tagId") String tagId);

        @POST("/api2/OpenNotifyLogApi.listForAppByUserId")
        Call<ResponseBody> getNotifyLog(@Body Map<String, Object> param);

        @DELETE("/api/notify_log/{notifyId}.json")
        Call<ResponseBody> deleteNotifyLog(@Path("notifyId") String notifyId);
    }

    /**
     * Creates a proxy from whatever getRetrofit returns each time it is called, and every public
     * method calls it once per request.
     */
    private IOtherService getService() {
        return getRetrofit().create(IOtherService.class);
    }
}

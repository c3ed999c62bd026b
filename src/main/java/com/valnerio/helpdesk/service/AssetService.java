/*
 * Sends the helpdesk client's asset and ticket requests to a server as POST calls and hands each
 * result to a caller-supplied listener. Every public method follows the same steps: put its
 * arguments into a map with buildParams, get the matching Call from the nested Retrofit interface
 * through getService, wrap it with buildCallBack, and set the error-message and cache flags before
 * enqueue. Read requests mostly pass true to setmUseCache, and every write passes false. The
 * result class given to buildCallBack matches the listener's type parameter, while writes use the
 * single-argument form with an untyped listener.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.asset.AssetAttachmentList;
import com.valnerio.helpdesk.entity.asset.AssetCatalogResult;
import com.valnerio.helpdesk.entity.asset.AssetCustomFieldsResult;
import com.valnerio.helpdesk.entity.asset.AssetCustomForm;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetLog;
import com.valnerio.helpdesk.entity.asset.AssetLogListResult;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceList;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceLog;
import com.valnerio.helpdesk.entity.asset.AssetTicketList;
import com.valnerio.helpdesk.entity.asset.AssetTokenResult;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AssetService extends BaseService {
    private static final String TAG = AssetService.class.getSimpleName();

    /**
     * Holds the single shared instance, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static AssetService instance;

    /**
     * Synchronized on the class, so two threads making the first call at once still see the same
     * instance and only one object is built.
     */
    public synchronized static AssetService getInstance() {
        if (instance == null) {
            instance = new AssetService();
        }
        return instance;
    }

    /**
     * Requests an asset token for the given root domain and passes the session's provider id and
     * token from EweiDeskInfo.
     */
    public void loginForApp(String rootDomain, EweiCallBack.RequestListener<AssetTokenResult> listener) {
        // Keys and values alternate in the buildParams arguments; EweiDeskInfo.getProviderInfo()
        // must not return null, or the .id read throws before any request is made.
        Map<String, Object> params = buildParams("providerId", EweiDeskInfo.getProviderInfo().id,
                "token", EweiDeskInfo.getmToken(),
                "rootDomain", rootDomain);
        // Both flags are false here: a login attempt neither shows the throwable message nor uses
        // the cache, so each call goes to the server.
        buildCallBack(getService().loginForApp(params), AssetTokenResult.class)
                .setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }


    /**
     * Looks up a full asset record by uuid; the cache flag is true, so repeated lookups of the
     * same uuid may be answered without a round trip.
     */
    public void requestAssetDetail(String uuid, EweiCallBack.RequestListener<AssetDetail> listener) {
        buildCallBack(getService().requestAssetDetail(buildParams("uuid", uuid)), AssetDetail.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Uses the same uuid parameter and AssetDetail result type as requestAssetDetail, but calls
     * the findNameAndNoByUuid endpoint.
     */
    public void findNameAndNoByUuid(String uuid, EweiCallBack.RequestListener<AssetDetail> listener) {
        buildCallBack(getService().findNameAndNoByUuid(buildParams("uuid", uuid)), AssetDetail.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Fetches the custom field definitions for the asset scope, restricted to active fields by the
     * "active" flag.
     */
    public void listAllSystemCustomFields(EweiCallBack.RequestListener<AssetCustomFieldsResult> listener) {
        // Builds its own Page from 1 and Integer.MAX_VALUE instead of taking one from the caller,
        // so the whole field list is asked for in a single request.
        Map<String, Object> param = buildParams("scope", "asset",
                "page", new Page(1, Integer.MAX_VALUE),
                "active", true);
        buildCallBack(getService().listSystemCustomFields(param), AssetCustomFieldsResult.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Fetches the custom form for an asset type; the type string goes into the body unchanged.
     */
    public void findByAssetType(String type, EweiCallBack.RequestListener<AssetCustomForm> listener) {
        Map<String, Object> param = buildParams("type", type);
        buildCallBack(getService().findByAssetType(param), AssetCustomForm.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Lists tickets related to the asset id, one caller-chosen page at a time, with the result
     * cached.
     */
    public void listAssetRelatedTickets(Integer id, Page page, EweiCallBack.RequestListener<AssetTicketList> listener) {
        Map<String, Object> param = buildParams("id", id, "page", page);
        buildCallBack(getService().listAssetRelatedTickets(param), AssetTicketList.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Searches tickets by a key string, paged by the caller; the result type is the same
     * AssetTicketList used for related tickets.
     */
    public void listTicketsByKey(String key, Page page, EweiCallBack.RequestListener<AssetTicketList> listener) {
        Map<String, Object> param = buildParams("key", key, "page", page);
        buildCallBack(getService().listTicketsByKey(param), AssetTicketList.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Lists maintenance log entries for an asset, paged and cached like the other asset list
     * reads.
     */
    public void listMaintenanceList(Integer assetId, Page page, EweiCallBack.RequestListener<AssetMaintenanceList> listener) {
        Map<String, Object> param = buildParams("assetId", assetId, "page", page);
        buildCallBack(getService().listMaintenanceList(param), AssetMaintenanceList.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Lists attachments for an asset; the endpoint path spells the method
     * listAttachMentsByAssetId, which must stay as written in the interface.
     */
    public void listAttachmentByAssetId(Integer assetId, Page page, EweiCallBack.RequestListener<AssetAttachmentList> listener) {
        Map<String, Object> param = buildParams("assetId", assetId, "page", page);
        buildCallBack(getService().listAttachmentByAssetId(param), AssetAttachmentList.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Asks the server for a download URL for a stored attachment; the listener receives a String,
     * and neither message display nor cache is used.
     */
    public void getQiniuUrl(String contentUrl, String fileName, EweiCallBack.RequestListener<String> listener) {
        Map<String, Object> param = buildParams("contentUrl", contentUrl, "fileName", fileName);
        buildCallBack(getService().getQiniuUrl(param), String.class)
                .setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Saves one maintenance log entry, sent under the key "assetMaintenanceLog"; no result type is
     * given, so the listener is untyped.
     */
    public void saveMaintenance(AssetMaintenanceLog log, EweiCallBack.RequestListener listener) {
        buildCallBack(getService().saveMaintenance(buildParams("assetMaintenanceLog", log)))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Creates a ticket and links it to the asset in one request, through the createAndRelateTicket
     * endpoint.
     */
    public void saveAssetTicket(Integer assetId, Ticket ticket, EweiCallBack.RequestListener listener) {
        Map<String, Object> params = buildParams("assetId", assetId, "ticket", ticket);
        buildCallBack(getService().saveAssetTicket(params))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Creates a ticket without linking it to an asset; the listener receives an Integer, unlike
     * the other writes, which return no typed result.
     */
    public void createTicket(Ticket ticket, EweiCallBack.RequestListener<Integer> listener) {
        Map<String, Object> params = buildParams("ticket", ticket);
        buildCallBack(getService().createTicket(params), Integer.class)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Posts a comment on a ticket; this write passes false to setShowThrowableMsg, unlike most
     * others.
     */
    public void saveTicketComment(TicketComment comment, EweiCallBack.RequestListener listener) {
        Map<String, Object> params = buildParams("ticketComment", comment);
        buildCallBack(getService().saveTicketComment(params))
                .setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Sends the whole AssetDetail under the key "asset" to update the stored asset.
     */
    public void updateAsset(AssetDetail detail, EweiCallBack.RequestListener listener) {
        buildCallBack(getService().updateAsset(buildParams("asset", detail)))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Links an existing ticket to an asset; id is the asset side and ticketId the ticket side, the
     * same pair of keys deleteRelateTicket sends.
     */
    public void relateTicket(Integer id, Integer ticketId, EweiCallBack.RequestListener listener) {
        Map<String, Object> params = buildParams("id", id, "ticketId", ticketId);
        buildCallBack(getService().relateTicket(params))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Removes the link made by relateTicket for the same id and ticketId pair.
     */
    public void deleteRelateTicket(Integer id, Integer ticketId, EweiCallBack.RequestListener listener) {
        Map<String, Object> params = buildParams("id", id, "ticketId", ticketId);
        buildCallBack(getService().deleteRelateTicket(params))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Records an operation on an asset by saving an AssetLog entry under the key "assetLog".
     */
    public void assetOperate(AssetLog log, EweiCallBack.RequestListener listener) {
        Map<String, Object> params = buildParams("assetLog", log);
        buildCallBack(getService().assetOperate(params))
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }


    /**
     * Loads the asset catalog; the endpoint takes no body, so no params are built, and the cached
     * result can be reused on later calls.
     */
    public void requestAssetCatalog(EweiCallBack.RequestListener<AssetCatalogResult> listener) {
        buildCallBack(getService().requestAssetCatalog(), AssetCatalogResult.class)
                .setShowThrowableMsg(false)
                .setmUseCache(true)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Lists log entries for an asset by page.
     */
    public void listAssetLog(Integer assetId, Page page, EweiCallBack.RequestListener<AssetLogListResult> listener) {
        Map<String, Object> params = buildParams("assetId", assetId, "page", page);
        // Unlike the other asset list reads, the cache flag is false here, so the log list is
        // fetched from the server each time.
        buildCallBack(getService().listAssetLog(params), AssetLogListResult.class)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Calls create on the Retrofit instance from getAssetRetrofit on each request, so every public
     * method gets a fresh proxy for IAssetService.
     */
    private IAssetService getService() {
        return getAssetRetrofit().create(IAssetService.class);
    }

    /**
     * Maps each call to a POST path relative to the asset Retrofit instance's base URL; every call
     * returns the raw ResponseBody, and all but requestAssetCatalog take the parameter map as the
     * request body.
     */
    private interface IAssetService {
        @POST("/api/UserApi.loginForApp")
        Call<ResponseBody> loginForApp(@Body Map<String, Object> map);

        @POST("/api/AssetApi.findByUuid")
        Call<ResponseBody> requestAssetDetail(@Body Map<String, Object> map);

        @POST("/api/AssetCatalogApi.list")
        Call<ResponseBody> requestAssetCatalog();

        @POST("/api/AssetApi.findNameAndNoByUuid")
        Call<ResponseBody> findNameAndNoByUuid(@Body Map<String, Object> map);

        @POST("/api/CustomFieldApi.listAllSystemCustomFields")
        Call<ResponseBody> listSystemCustomFields(@Body Map<String, Object> map);

        @POST("/api/AssetCustomFormApi.findByAssetType")
        Call<ResponseBody> findByAssetType(@Body Map<String, Object> map);

        @POST("/api/AssetApi.listAssetRelatedTickets")
        Call<ResponseBody> listAssetRelatedTickets(@Body Map<String, Object> map);

        @POST("/api/AssetMaintenanceLogApi.list")
        Call<ResponseBody> listMaintenanceList(@Body Map<String, Object> map);

        @POST("/api/AttachmentApi.listAttachMentsByAssetId")
        Call<ResponseBody> listAttachmentByAssetId(@Body Map<String, Object> map);

        @POST("/api/AttachmentApi.getQiniuUrl")
        Call<ResponseBody> getQiniuUrl(@Body Map<String, Object> map);

        @POST("/api/AssetMaintenanceLogApi.save")
        Call<ResponseBody> saveMaintenance(@Body Map<String, Object> map);

        @POST("/api/TicketApi.listTicketsByKey")
        Call<ResponseBody> listTicketsByKey(@Body Map<String, Object> map);

        /**
         * Backs saveAssetTicket, so the Java method name differs from the path name
         * createAndRelateTicket.
         */
        @POST("/api/AssetApi.createAndRelateTicket")
        Call<ResponseBody> saveAssetTicket(@Body Map<String, Object> map);

        @POST("/api/TicketApi.saveTicketComment")
        Call<ResponseBody> saveTicketComment(@Body Map<String, Object> map);

        @POST("/api/TicketApi.createTicket")
        Call<ResponseBody> createTicket(@Body Map<String, Object> map);

        @POST("/api/AssetApi.update")
        Call<ResponseBody> updateAsset(@Body Map<String, Object> map);

        @POST("/api/AssetApi.relateTicket")
        Call<ResponseBody> relateTicket(@Body Map<String, Object> map);

        @POST("/api/AssetApi.deleteRelatedTicket")
        Call<ResponseBody> deleteRelateTicket(@Body Map<String, Object> map);

        /**
         * Backs assetOperate; the Java name describes the action while the path saves an asset log
         * entry.
         */
        @POST("/api/AssetLogApi.save")
        Call<ResponseBody> assetOperate(@Body Map<String, Object> map);

        @POST("/api/AssetLogApi.listByAssetId")
        Call<ResponseBody> listAssetLog(@Body Map<String, Object> map);



    }
}

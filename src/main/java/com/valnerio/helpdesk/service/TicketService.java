/*
 * Client-side access to a help-desk server's ticket API. Each public method packs its arguments
 * into a parameter map or an entity. It asks a Retrofit proxy of the private ITicketService
 * interface for a Call, wraps that Call in an EweiCallBack and enqueues it, so results reach the
 * caller only through the supplied RequestListener and never as a return value. Every request is
 * configured through the same setter chain, which sets whether errors are shown to the user and
 * whether caching is used, and enqueue comes last in each chain. Lookups parse into one entity
 * class, or into an array class through buildListCallBack, while write operations keep the raw
 * response body. Callers reach the class through a lazily created shared instance from
 * getInstance.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.Evaluate;
import com.valnerio.helpdesk.entity.EvaluateConfig;
import com.valnerio.helpdesk.entity.EvaluateReview;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.QuickReplyResult;
import com.valnerio.helpdesk.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.ServiceCatalogResult;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.entity.SlaDetail;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketCmAndLog;
import com.valnerio.helpdesk.entity.TicketCmAndLogResult;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketFieldResult;
import com.valnerio.helpdesk.entity.TicketListResult;
import com.valnerio.helpdesk.entity.TicketSubscription;
import com.valnerio.helpdesk.entity.TicketTemplateResult;
import com.valnerio.helpdesk.entity.TicketTypeResult;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.entity.TicketViewCount;
import com.valnerio.helpdesk.entity.TicketViewResult;
import com.valnerio.helpdesk.entity.ViewSequenceResult;
import com.valnerio.helpdesk.entity.WorkflowTemplate;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The interface mixes two route families with different parameter styles. The v1 list methods send
 * paging as flat _page and _count query entries and carry ids in path segments. The api2 routes
 * are all POSTs, and their parameters travel in the request body; the api2 lists put a Page object
 * under the key page. A new method has to use the style of the route family it calls.
 */
public class TicketService extends BaseService {

    private static final String TAG = "TicketService";

    /**
     * Created on the first getInstance call and shared from then on. TicketService itself declares
     * no per-request fields, so each method keeps its request state in local variables and one
     * instance can serve every caller.
     */
    private static TicketService instance;

    /**
     * 使用单例模式
     */
    public synchronized static TicketService getInstance() {
        // The check-then-create runs under the class-level lock of this synchronized static
        // method. Two threads racing on the first call therefore still end up with one instance,
        // and later calls only take the lock and return it.
        if (instance == null) {
            instance = new TicketService();
        }
        return instance;
    }

    /**
     * 工单列表
     *
     * @param page          页码
     * @param count         每页数量
     * @param includeFields 所需要的字段
     */
    public void requestTicketListFromView(String searchKey, String engineerId, String userId, String viewId,
                                          int page, int count, String includeFields,
                                          EweiCallBack.RequestListener<TicketListResult> requestListener) {
        // The view listing sends paging as _page and _count query entries through the @QueryMap.
        // engineerId and userId are handed to buildParams as given, unlike the optional keys
        // below, which are added only when non-empty.
        Map<String, Object> params = buildParams("_page", page, "_count", count,
                "engineerId", engineerId, "userId", userId);
        // TextUtils.isEmpty is true for both null and the empty string, so either value leaves
        // include_fields out of the query.
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        // A blank search key is likewise left out instead of being sent as an empty value.
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("searchKey", searchKey);
        }
        // viewId fills the {viewId} path segment, and Retrofit rejects a null path value when
        // building the request. The reply is parsed into a TicketListResult before the listener
        // receives it.
        EweiCallBack<TicketListResult> callBack = buildCallBack(getService()
                .requestTicketListFromView(viewId, params), TicketListResult.class);
        // Error messages are shown and caching is enabled, as for most lookups in this class. The
        // flags and listener are set before enqueue starts the asynchronous request.
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取满意度评价配置
     */
    public void getEvaluateConfig(EweiCallBack.RequestListener<EvaluateConfig> requestListener) {
        // The evaluation-config route takes no parameters, so the call is built directly and
        // parsed into an EvaluateConfig.
        EweiCallBack<EvaluateConfig> callBack = buildCallBack(getService().getEvaluateConfig(),
                EvaluateConfig.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工单的评价
     */
    public void getTicketEvaluate(Integer ticketId, EweiCallBack.RequestListener<Evaluate> requestListener) {
        // On this api2 route the ticket id travels in the POST body under ticketId, not in the
        // path.
        Map<String, Object> params = buildParams("ticketId", ticketId);
        EweiCallBack<Evaluate> callBack = buildCallBack(getService().getTicketEvaluate(params), Evaluate.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * Submits a satisfaction evaluation for one ticket. The ticket id and the Evaluate entity
     * always go in the body, and location keys are appended only when the checks below pass. No
     * result class is given to buildCallBack, so the untyped listener receives the raw response.
     */
    public void sentEvaluate(Integer ticketId, Evaluate ticketEvaluate, PoiInfo location,
                             EweiCallBack.RequestListener requestListener) {
        Map<String, Object> params = buildParams("ticketId", ticketId, "ticketEvaluate", ticketEvaluate);
        // Location is attached only when all three checks hold: a PoiInfo was supplied,
        // EweiDeskInfo.isOpenLoction reports true, and the place has a non-empty address. If any
        // check fails, the evaluation is sent with no location keys at all.
        if (location != null && EweiDeskInfo.isOpenLoction() &&
                !TextUtils.isEmpty(location.address)) {
            // The address is added before the coordinate check. A PoiInfo with an address but no
            // usable coordinates therefore still sends address, just without axisX and axisY.
            params.put("address", location.address);
            // Coordinates need a non-null location object and a pass from Utils.isLocation on the
            // latitude and longitude pair; otherwise both axis keys are omitted.
            if (location.location != null &&
                    Utils.isLocation(location.location.latitude, location.location.longitude)) {
                // axisX carries the longitude. new BigDecimal(double) exposes the double's exact
                // binary expansion, and setScale(10, ROUND_HALF_UP) cuts it to ten decimal places
                // before doubleValue converts back. For example, 0.1 expands to
                // 0.1000000000000000055511151231257827..., rounds to 0.1000000000 and comes back
                // as the double 0.1, so precision past ten places is dropped.
                params.put("axisX", (new BigDecimal(location.location.longitude)
                        .setScale(10, BigDecimal.ROUND_HALF_UP)).doubleValue());
                // axisY carries the latitude, rounded the same way. X is longitude and Y is
                // latitude, so swapping the two would place the point somewhere else.
                params.put("axisY", (new BigDecimal(location.location.latitude)
                        .setScale(10, BigDecimal.ROUND_HALF_UP)).doubleValue());
            }
        }
        // Caching is off here, as for every call in this class that changes server state.
        buildCallBack(getService().sentEvaluate(params)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单投诉与表扬
     *
     * @param evaluateReview 提交的信息
     */
    public void sentReview(EvaluateReview evaluateReview, EweiCallBack.RequestListener requestListener) {
        // The EvaluateReview entity is the whole request body, serialized by the Retrofit
        // converter. The callback stays typed to ResponseBody because no parse class is passed.
        EweiCallBack<ResponseBody> callBack = buildCallBack(getService().sentReview(evaluateReview));
        callBack.setShowThrowableMsg(true).setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 合并工单
     *
     * @param ticketId 操作工单
     * @param targetId 目标工单
     */
    public void mergeTicket(int ticketId, int targetId, EweiCallBack.RequestListener requestListener) {
        // The operated ticket is wrapped in a one-element int array, so ids goes out as an array
        // beside the single targetId. For example, ticketId 12 and targetId 30 send ids holding 12
        // and targetId 30, which means one source ticket per call from here.
        Map<String, Object> params = buildParams("ids", new int[]{ticketId}, "targetId", targetId);
        EweiCallBack<ResponseBody> callBack = buildCallBack(getService().mergeTicket(params));
        callBack.setShowThrowableMsg(true).setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单详情
     *
     * @param ticketId 工单Id
     */
    public void requestTicketDetail(String ticketId,
                                    EweiCallBack.RequestListener<Ticket> requestListener) {
        // ticketId fills the detail route's path, and the reply is parsed into a single Ticket.
        EweiCallBack<Ticket> callBack = buildCallBack(getService().requestTicketDetail(ticketId),
                Ticket.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工单SLA详情
     *
     * @param ticketId 工单Id
     */
    public void requestSlaDetail(String ticketId, EweiCallBack.RequestListener<SlaDetail> requestListener) {
        EweiCallBack<SlaDetail> callBack = buildCallBack(getService().requestSlaDetail(ticketId),
                SlaDetail.class);
        // This lookup and getViewSequence are the only calls here that pass false to
        // setShowThrowableMsg; caching stays on.
        callBack.setShowThrowableMsg(false).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * Looks up a ticket's workflow node position through an api2 POST with the id in the body. The
     * reply is parsed with String.class, so the listener receives a String rather than an entity.
     */
    public void getTicketWorkFlowNodePosition(int ticketId, EweiCallBack.RequestListener<String> requestListener) {
        Map<String, Object> params = buildParams("ticketId", ticketId);
        EweiCallBack<String> callBack = buildCallBack(getService().getTicketWorkFlowNodePosition(params), String.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取可访问的工单详情
     *
     * @param ticketId      工单Id
     * @param includeFields 所需要的字段
     */
    public void getTicketDetailAccessable(String ticketId, String includeFields, EweiCallBack.RequestListener<Ticket> requestListener) {
        // includeFields is bound with @Query, and Retrofit omits a @Query parameter whose value is
        // null. Passing null therefore leaves include_fields off the URL, while an empty string is
        // still sent as an empty include_fields value, unlike the methods above that test with
        // TextUtils.isEmpty.
        EweiCallBack<Ticket> callBack = buildCallBack(getService().getTicketDetailAccessable(ticketId, includeFields),
                Ticket.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 创建工单
     *
     * @param ticket 工单
     */
    public void createTicket(Ticket ticket, EweiCallBack.RequestListener<CreateTicketResult> requestListener) {
        // The Ticket entity itself is the body, and the reply is parsed into a CreateTicketResult.
        // Caching stays off, as for every write here.
        EweiCallBack<CreateTicketResult> callBack = buildCallBack(getService().createTicket(ticket),
                CreateTicketResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单动态--日志评论列表
     *
     * @param ticketId 工单Id
     * @param page     页码
     * @param count    每页数量
     */
    public void requestTicketLogList(String ticketId, int page, int count, EweiCallBack.RequestListener<TicketCmAndLogResult> requestListener) {
        // Log and comment entries for one ticket are paged with flat _page and _count query
        // entries, with the ticket id in the path.
        Map<String, Object> params = buildParams("_page", page, "_count", count);
        EweiCallBack<TicketCmAndLogResult> callBack = buildCallBack(getService().requestTicketLogList(ticketId, params),
                TicketCmAndLogResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 最后一条评论
     *
     * @param commentId 评论ID
     */
    public void requestLastestTicketComment(String commentId, EweiCallBack.RequestListener<TicketComment> requestListener) {
        // One comment is fetched by id. Caching is disabled here, unlike most lookups.
        EweiCallBack<TicketComment> callBack = buildCallBack(getService().requestLastestTicketComment(commentId),
                TicketComment.class);
        callBack.setShowThrowableMsg(true).setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 最后一条操作日志
     *
     * @param commentId 操作日志Id
     */
    public void requestLastestTicketLog(String commentId, EweiCallBack.RequestListener<TicketCmAndLog> requestListener) {
        // The argument fills the log route's path segment, so it has to be an operation-log id.
        // Caching is disabled, as for the comment lookup above.
        EweiCallBack<TicketCmAndLog> callBack = buildCallBack(getService().requestLastestTicketLog(commentId),
                TicketCmAndLog.class);
        callBack.setShowThrowableMsg(true).setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工单类型
     */
    public void getTypeList(EweiCallBack.RequestListener<TicketTypeResult> requestListener) {
        // Page 1 with a count of 999 asks for the type list in one response and exposes no paging
        // to callers. Types beyond the first 999 are not requested by this call.
        Map<String, Object> params = buildParams("_page", 1, "_count", 999);
        EweiCallBack<TicketTypeResult> callBack = buildCallBack(getService().getTypeList(params), TicketTypeResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取顶级服务目录
     */
    public void getServiceCatalog(EweiCallBack.RequestListener<ServiceCatalogResult> requestListener) {
        // Top-level catalogs are fetched as page 1 with a count of 9999 in a single response, with
        // no paging offered to callers.
        Map<String, Object> params = buildParams("_page", 1, "_count", 9999);
        EweiCallBack<ServiceCatalogResult> callBack = buildCallBack(getService().getServiceCatalog(params),
                ServiceCatalogResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取服务目录信息
     *
     * @param catalogId     服务目录Id
     * @param includeFields 所需的字段
     */
    public void getServiceCatalogInfo(String catalogId, String includeFields,
                                      EweiCallBack.RequestListener<ServiceCatalog> requestListener) {
        // includeFields is a @Query value, so null drops it from the URL and an empty string is
        // sent as an empty value.
        EweiCallBack<ServiceCatalog> callBack = buildCallBack(getService().getServiceCatalogInfo(catalogId,
                includeFields), ServiceCatalog.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取子服务目录
     *
     * @param catalogId 服务目录Id
     */
    public void getSubServiceCatalog(String catalogId, EweiCallBack.RequestListener<ServiceCatalogResult> requestListener) {
        // Child catalogs use the same single page of up to 9999 entries as the top-level list,
        // with the parent catalog id in the path.
        Map<String, Object> params = buildParams("_page", 1, "_count", 9999);
        EweiCallBack<ServiceCatalogResult> callBack = buildCallBack(getService().getSubServiceCatalog(catalogId, params),
                ServiceCatalogResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取服务台信息
     *
     * @param serviceDeskId 服务台Id
     */
    public void getServiceDeskDetail(String serviceDeskId, EweiCallBack.RequestListener<ServiceDesk> requestListener) {
        // Parsed into one ServiceDesk and cached like the other detail lookups.
        EweiCallBack<ServiceDesk> callBack = buildCallBack(getService().getServiceDeskDetail(serviceDeskId),
                ServiceDesk.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工作流信息
     *
     * @param workflowId 工作流Id
     */
    public void getWorkflowTemplateDetail(Integer workflowId, EweiCallBack.RequestListener<WorkflowTemplate> requestListener) {
        // The workflow template id goes in the body under the key id, as this api2 route expects.
        Map<String, Object> params = buildParams("id", workflowId);
        EweiCallBack<WorkflowTemplate> callBack = buildCallBack(getService().getWorkflowTemplateDetail(params),
                WorkflowTemplate.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工单模板
     *
     * @param page  页码
     * @param count 每页的数量
     */
    public void requestTicketTemplate(int page, int count, EweiCallBack.RequestListener<TicketTemplateResult> requestListener) {
        // This api2 list sends active set to true together with a Page built from page and count,
        // both in the body, not as query entries.
        Map<String, Object> params = buildParams("active", true, "page", new Page(page, count));
        EweiCallBack<TicketTemplateResult> callBack = buildCallBack(getService().requestTicketTemplate(params),
                TicketTemplateResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取服务台列表
     *
     * @param page  页码
     * @param count 每页的数量
     */
    public void requestServiceDeskList(int page, int count, String includeFields, EweiCallBack.RequestListener<ServiceDeskResult> requestListener) {
        Map<String, Object> params = buildParams("_page", page, "_count", count);
        // When no fields are named, a fixed list of seven service-desk fields is requested (id,
        // name, notes, createdAt, updatedAt, engineerCount and isDefault), so include_fields is
        // always present in this request. A caller-supplied list is sent exactly as given.
        if (TextUtils.isEmpty(includeFields)) {
            includeFields = "id,name,notes,createdAt,updatedAt,engineerCount,isDefault";
            params.put("include_fields", includeFields);
        } else {
            params.put("include_fields", includeFields);
        }
        EweiCallBack<ServiceDeskResult> callBack = buildCallBack(getService().requestServiceDeskList(params),
                ServiceDeskResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取工作流列表
     *
     * @param page 页码
     */
    public void requestWorkflowList(Page page, EweiCallBack.RequestListener<List<WorkflowTemplate>> requestListener) {
        // The caller builds the Page, which goes in the body under page. buildListCallBack with
        // WorkflowTemplate[].class parses the reply as an array for the List listener set through
        // setListRequestListener.
        Map<String, Object> params = buildParams("page", page);
        EweiCallBack<WorkflowTemplate> callBack = buildListCallBack(getService().requestWorkflowList(params),
                WorkflowTemplate[].class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setListRequestListener(requestListener).enqueue();
    }


    /**
     * 搜索工单
     *
     * @param searchKey     搜索关键字
     * @param page          页码
     * @param count         每页数量
     * @param includeFields 所需字段
     */
    public void searchTicketList(String searchKey, int page, int count,
                                 String conditions, String includeFields,
                                 EweiCallBack.RequestListener<TicketListResult> requestListener) {
        // searchKey, conditions and include_fields are each added only when non-empty. A call with
        // all three blank sends just _page and _count to the multi-condition route.
        Map<String, Object> params = buildParams("_page", page, "_count", count);
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("searchKey", searchKey);
        }
        if (!TextUtils.isEmpty(conditions)) {
            params.put("conditions", conditions);
        }
        EweiCallBack<TicketListResult> callBack = buildCallBack(getService().searchTicketList(params),
                TicketListResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 个人作为发起人的工单
     *
     * @param clientId      发起用户
     * @param page          页码
     * @param count         每页数量
     * @param includeFields 所需要的字段
     */
    public void requestClientTicketList(String clientId, int page, int count,
                                        String includeFields, EweiCallBack.RequestListener<TicketListResult> requestListener) {
        // clientId fills the customers path segment; include_fields is the only optional key.
        Map<String, Object> params = buildParams("_page", page, "_count", count);
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        EweiCallBack<TicketListResult> callBack = buildCallBack(getService().requestClientTicketList(clientId, params),
                TicketListResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 个人作为协助人的工单
     *
     * @param engineerId    工程师Id
     * @param page          页码
     * @param count         每页数量
     * @param includeFields 所需要的字段
     */
    public void requestEngineerTicketList(String engineerId, int page, int count,
                                          String includeFields, EweiCallBack.RequestListener<TicketListResult> requestListener) {
        // Same paging as the client list, but the id fills the engineers path segment.
        Map<String, Object> params = buildParams("_page", page, "_count", count);
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        EweiCallBack<TicketListResult> callBack = buildCallBack(getService().requestEngineerTicketList(engineerId, params),
                TicketListResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 搜索工单
     *
     * @param page          页码
     * @param count         每页数量
     * @param doCount       是否需要获取总数
     * @param filter        搜索条件
     * @param includeFields 所需字段
     */
    public void getFilterTickets(int page, int count, boolean doCount,
                                 String filter, String includeFields,
                                 EweiCallBack.RequestListener<TicketListResult> requestListener) {
        // _do_count is always sent, true or false, so the caller decides whether a total is
        // requested.
        Map<String, Object> params = buildParams("_page", page, "_count",
                count, "_do_count", doCount);
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        // The filter expression is passed through as _filter unchanged and is left out when empty.
        if (!TextUtils.isEmpty(filter)) {
            params.put("_filter", filter);
        }
        EweiCallBack<TicketListResult> callBack = buildCallBack(getService().getFilterTickets(params),
                TicketListResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 获取快捷回复
     *
     * @param engineerId 个人Id
     * @param page       页码
     * @param count      每页数量
     * @param searchKey  搜索关键字
     */
    public void requestQuickReplyList(String engineerId, int page, int count,
                                      String searchKey, EweiCallBack.RequestListener<QuickReplyResult> requestListener) {
        // A null or empty engineerId returns before any request is built, and the listener is
        // never called. A caller waiting on the listener gets no callback in that case.
        if (TextUtils.isEmpty(engineerId)) {
            return;
        }
        // searchKey is handed to buildParams as given, with no emptiness check. Paging is a Page
        // object under page, as on the other api2 lists.
        Map<String, Object> params = buildParams("engineerId", engineerId, "page",
                new Page(page, count), "searchKey", searchKey);
        EweiCallBack<QuickReplyResult> callBack = buildCallBack(getService().requestQuickReplyList(params),
                QuickReplyResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单详情--工单切换
     *
     * @param action   提交动作
     * @param ticketId 工单Id
     */
    public void ticketToNextOrPrevious(String action, String ticketId, TicketComment params,
                                       EweiCallBack.RequestListener requestListener) {
        // Integer.parseInt runs before any request. A null or non-numeric ticketId throws
        // NumberFormatException to the caller instead of reaching the listener, while "42" becomes
        // the integer 42 in the body next to the TicketComment under ticketComment.
        Map<String, Object> param = buildParams("ticketId", Integer.parseInt(ticketId), "ticketComment", params);
        // Only the action strings next_node and previous_node send a request. For any other action
        // the parameters are built and the method returns with no request and no callback.
        if (Utils.equals(action, "next_node")) {
            buildCallBack(getService().ticketToNext(param)).setShowThrowableMsg(true).setmUseCache(false)
                    .setRequestListener(requestListener).enqueue();
        } else if (Utils.equals(action, "previous_node")) {
            buildCallBack(getService().ticketToPrevious(param)).setShowThrowableMsg(true).setmUseCache(false)
                    .setRequestListener(requestListener).enqueue();
        }
    }

    /**
     * Posts a comment as the ticket's solution, wrapping the TicketComment under ticketComment in
     * the body. No result class is parsed.
     */
    public void sendTicketAsSolution(TicketComment comment, EweiCallBack.RequestListener requestListener) {
        Map<String, Object> params = buildParams("ticketComment", comment);
        buildCallBack(getService().sendTicketAsSolution(params)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }


    /**
     * 工单消息发送
     *
     * @param action  动作
     * @param comment 消息实体
     */
    public void sendTicketReply(String action, TicketComment comment, EweiCallBack.RequestListener requestListener) {
        // detail holds the route path for the chosen action and is appended to the configured host
        // below. It starts empty, and each matched case replaces it.
        String detail = "";
        // A null or empty action falls back to the reply-only route, the same path that
        // only_comment selects.
        if (TextUtils.isEmpty(action)) {
            detail = "/api/v1/ticket_comment/only.json";
        } else {
            // Each action string maps to one comment route; for example, accept goes to the
            // receive route and out_pending to the cancel-pending reply route. A switch on a
            // String compares with equals, so the action text must match a case label exactly,
            // including case.
            switch (action) {
                //仅回复
                case "only_comment":
                    detail = "/api/v1/ticket_comment/only.json";
                    break;
                //抢单
                case "grab":
                    detail = "/api/v1/ticket_comment/grab.json";
                    break;
                //抢单并解决
                case "grab_to_solved ":
                    detail = "/api/v1/ticket_comment/grab_to_solved.json";
                    break;
                //抢单并挂起
                case "grab_to_pending":
                    detail = "/api/v1/ticket_comment/grab_to_pending.json";
                    break;
                //接单
                case "accept":
                    detail = "/api/v1/ticket_comment/receive.json";
                    break;
                //接单并解决
                case "accept_to_solved":
                    detail = "/api/v1/ticket_comment/receive_to_solved.json";
                    break;
                //接单并挂起
                case "accept_to_pending":
                    detail = "/api/v1/ticket_comment/receive_to_pending.json";
                    break;
                case "reset":
                    detail = "/api/v1/ticket_comment/reply_to_reset.json";
                    break;
                case "out_pending":
                    detail = "/api/v1/ticket_comment/reply_cancel_pending.json";
                    break;
                case "solved":
                    detail = "/api/v1/ticket_comment/reply_to_solved.json";
                    break;
                case "pending":
                    detail = "/api/v1/ticket_comment/reply_to_pending.json";
                    break;
                case "to_mine":

                    break;
                case "review":

                    break;
            }
        }

        // The path is joined to EweiDeskInfo.getmHost() to form the full address that the @Url
        // parameter uses in place of the Retrofit base URL. Every path begins with a slash, so a
        // host value ending in a slash would give a doubled slash.
        String url = EweiDeskInfo.getmHost() + detail;
        // Here the TicketComment is the body as it stands, not wrapped in a map as in
        // sendTicketAsSolution and sendTicketAssetReply.
        buildCallBack(getService().sendTicketReply(url, comment)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * Posts a comment through a fixed api2 save route with the TicketComment under ticketComment
     * in the body. There is no action switch, unlike sendTicketReply.
     */
    public void sendTicketAssetReply(TicketComment comment, EweiCallBack.RequestListener requestListener) {
        Map<String, Object> params = buildParams("ticketComment", comment);
        buildCallBack(getService().sendTicketAssetReply(params)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 派给其它工程师
     *
     * @param ticketId 工单Id
     * @param comment  评论
     */
    public void sendAssignToEngineer(String ticketId, TicketUpdate comment, EweiCallBack.RequestListener requestListener) {
        // ticketId fills the engineer-assignment route's path and the TicketUpdate is the body. No
        // result class is parsed.
        buildCallBack(getService().sendAssignToEngineer(ticketId, comment)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 派给工作流
     *
     * @param comment 修改模块与内容
     */
    public void sendAssignToWorkflow(TicketUpdate comment, EweiCallBack.RequestListener requestListener) {
        // No ticket id is passed separately here, so the TicketUpdate body is the only data this
        // api2 route receives.
        buildCallBack(getService().sendAssignToWorkflow(comment)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 派给服务台
     *
     * @param ticketId 工单Id
     * @param comment  评论与修改内容
     */
    public void sendAssignToServicedesk(String ticketId, TicketUpdate comment, EweiCallBack.RequestListener requestListener) {
        // Same shape as sendAssignToEngineer, aimed at the service-desk assignment route.
        buildCallBack(getService().sendAssignToServicedesk(ticketId, comment)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 删除工单请求消息撤回
     */
    public void cancelDeleteTicket(String ticketId, EweiCallBack.RequestListener listener) {
        // Withdrawing a delete request is a GET with the ticket id in the path and no body.
        buildCallBack(getService().cancelDeleteTicket(ticketId)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(listener).enqueue();
    }

    /**
     * 删除工单
     *
     * @param ids 工单Id
     */
    public void deleteTicket(String ids, EweiCallBack.RequestListener listener) {
        // ids is sent as the caller's string, unchanged, to the batch-delete route, and
        // deleteReason is always blank.
        Map<String, Object> param = buildParams("ids", ids, "deleteReason", "");
        buildCallBack(getService().deleteTicket(param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(listener).enqueue();
    }

    /**
     * 取消挂起的工单
     *
     * @param ticketId 工单id
     */
    public void removeSuspendedTicket(String ticketId, EweiCallBack.RequestListener listener) {
        // The ticket id is sent as the query parameter ids on a GET.
        buildCallBack(getService().removeSuspendedTicket(ticketId)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(listener).enqueue();
    }


    /**
     * 修改标题
     *
     * @param ticketId 工单id
     * @param subject  修改的主题
     */
    public void updateSubject(String ticketId, String subject, EweiCallBack.RequestListener requestListener) {
        // Each field update from here on is a PUT to the ticket's own update route with a small
        // body. The key names must match the route exactly: most are snake_case, while
        // planSolvedAt is camelCase.
        Map<String, Object> param = buildParams("subject", subject);
        buildCallBack(getService().updateSubject(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改联系人
     */
    public void updateRequester(String ticketId, String requesterId, EweiCallBack.RequestListener requestListener) {
        // requesterId is sent as a string under requester_id.
        Map<String, Object> param = buildParams("requester_id", requesterId);
        buildCallBack(getService().updateRequester(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改工单类型
     */
    public void updateTicketType(String ticketId, String typeId, EweiCallBack.RequestListener requestListener) {
        // typeId is sent as a string under ticket_type_id.
        Map<String, Object> param = buildParams("ticket_type_id", typeId);
        buildCallBack(getService().updateTicketType(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改工单分类
     *
     * @param ticketId    工单ID
     * @param catalogType 工单分类
     */
    public void updateServiceCatalog(String ticketId, String catalogType, EweiCallBack.RequestListener requestListener) {
        // The catalogType argument is sent as the service catalog id under service_catalog_id.
        Map<String, Object> param = buildParams("service_catalog_id", catalogType);
        buildCallBack(getService().updateServiceCatalog(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改优先级
     */
    public void updatePriority(String ticketId, String priority, EweiCallBack.RequestListener requestListener) {
        // priority is passed through as given, with no check on its value.
        Map<String, Object> param = buildParams("priority", priority);
        buildCallBack(getService().updatePriority(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改标签
     */
    public void updateTags(String ticketId, List<Tag> tags, EweiCallBack.RequestListener requestListener) {
        // The Tag list goes under tags and is serialized by the converter.
        Map<String, Object> param = buildParams("tags", tags);
        buildCallBack(getService().updateTags(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改客户自定义字段
     */
    public void updateCustomField(String ticketId, int fieldId, String value, EweiCallBack.RequestListener requestListener) {
        // fieldId picks which custom field changes and value is its new text; both travel together
        // in one body.
        Map<String, Object> param = buildParams("custom_field_id", fieldId, "value", value);
        buildCallBack(getService().updateCustomField(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改预计解决时间
     */
    public void updatSolvedTime(String ticketId, String time, EweiCallBack.RequestListener requestListener) {
        // The time string goes under planSolvedAt, and its format is passed through unchecked.
        Map<String, Object> param = buildParams("planSolvedAt", time);
        buildCallBack(getService().updatSolvedTime(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 修改抄送人
     */
    public void updateCopyTo(String ticketId, List<CopyTo> ccs, EweiCallBack.RequestListener requestListener) {
        // The CopyTo list goes under ccs.
        Map<String, Object> param = buildParams("ccs", ccs);
        buildCallBack(getService().updateCopyTo(ticketId, param)).setShowThrowableMsg(true)
                .setmUseCache(false).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单记录中获取自定义的字段
     *
     * @param typeId 工单类型
     */
    public void getTicketcustomField(String typeId, EweiCallBack.RequestListener<TicketFieldResult>
            requestListener) {
        // typeId fills the custom-form route's path, so the fields returned are tied to that
        // ticket type.
        EweiCallBack<TicketFieldResult> callBack = buildCallBack(getService().getTicketcustomField(typeId),
                TicketFieldResult.class);
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * 工单订阅列表
     *
     * @param ticketIds 工单Id
     */
    public void requestTicketSubscriptions(String ticketIds, EweiCallBack.RequestListener<List<TicketSubscription>>
            requestListener) {
        // ticketIds is one string sent as a single query entry, so the caller supplies several ids
        // already combined. Caching is off for this list, and the array reply reaches the list
        // listener.
        Map<String, Object> param = buildParams("ticketIds", ticketIds);
        EweiCallBack<TicketSubscription> callBack = buildListCallBack(getService().getTicketSubscriptions(param),
                TicketSubscription[].class);
        callBack.setShowThrowableMsg(true).setmUseCache(false).setListRequestListener(requestListener).enqueue();
    }

    /**
     * Records a fixed batch-create operation log entry, with action CREATE, position TICKET and
     * the batch engineer-create target as constants. No RequestListener is attached, so the caller
     * gets no result from this method.
     */
    public void saveBatchOperationLog() {
        Map<String, Object> param = buildParams("action", "CREATE", "position", "TICKET", "target", "BATCH_ENGINEER_CREATE_TICKET");
        buildCallBack(getService().saveBatchOperationLog(param)).setShowThrowableMsg(true).setmUseCache(false).enqueue();
    }

    /**
     * 订阅或取消订阅
     *
     * @param ticketId  工单Id
     * @param sign      订阅/取消订阅
     */
    public void ticketSubscription(String ticketId, boolean sign, EweiCallBack.RequestListener requestListener) {
        // sign selects between two PUT routes that carry the id in the path and no body: true
        // subscribes, false unsubscribes.
        if (sign) {
            buildCallBack(getService().addSubscription(ticketId)).setShowThrowableMsg(true)
                    .setmUseCache(false).setRequestListener(requestListener).enqueue();
        } else {
            buildCallBack(getService().cancelSubscription(ticketId)).setShowThrowableMsg(true)
                    .setmUseCache(false).setRequestListener(requestListener).enqueue();
        }
    }

    /**
     * 获取工单视图列表
     *
     * @param isFrist 手动刷新时不使用缓存
     */
    public void requestTicketView(boolean isFrist, EweiCallBack.RequestListener<TicketViewResult>
            requestListener) {
        EweiCallBack<TicketViewResult> callBack = buildCallBack(getService().requestTicketView(),
                TicketViewResult.class);
        // The flags and listener are set before the branch, so both paths enqueue the same
        // configured callback.
        callBack.setShowThrowableMsg(true).setmUseCache(true).setRequestListener(requestListener);
        // When isFrist is true, getCache is called on the callback before the request is enqueued;
        // when it is false, the request is enqueued directly.
        if (isFrist) {
            callBack.getCache();
            callBack.enqueue();
        } else {
            callBack.enqueue();
        }
    }

    /**
     * 根据视图Id获取工单数量
     *
     * @param viewIds 设置的视图Id
     */
    public void getTicketCountWithViewIds(List<Integer> viewIds, EweiCallBack
            .RequestListener<List<TicketViewCount>> requestListener) {
        // The view id list goes in the body under viewIds. Counts come back as a TicketViewCount
        // array for the list listener, with caching off.
        Map<String, Object> params = buildParams("viewIds", viewIds);
        EweiCallBack<TicketViewCount> callBack = buildListCallBack(getService()
                .getViewCountWithIds(params), TicketViewCount[].class);
        callBack.setShowThrowableMsg(true).setmUseCache(false)
                .setListRequestListener(requestListener).enqueue();
    }

    /**
     * 查询视图的显示顺序
     */
    public void getViewSequence(EweiCallBack.RequestListener<ViewSequenceResult>
                                        requestListener) {
        EweiCallBack<ViewSequenceResult> callBack = buildCallBack(getService().getViewSequence(),
                ViewSequenceResult.class);
        // Error messages are turned off for this lookup, as for the SLA detail, while caching
        // stays on.
        callBack.setShowThrowableMsg(false).setmUseCache(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * A Retrofit proxy for ITicketService is created on every call, from the Retrofit that
     * getRetrofit returns. Call objects from the proxy do nothing until they are enqueued.
     */
    private ITicketService getService() {
        return getRetrofit().create(ITicketService.class);
    }

    private interface ITicketService {

        /**
         * 工单列表
         */
        @GET("/api/v1/views/{viewId}/tickets.json")
        Call<ResponseBody> requestTicketListFromView(@Path("viewId") String viewId,
                                                     @QueryMap Map<String, Object> params);

        @POST("/api2/OpenTicketEvaluateApi.findByTicketId")
        Call<ResponseBody> getTicketEvaluate(@Body Map<String, Object> params);

        /**
         * This route takes no parameters, so it is sent as a POST with an empty body.
         */
        @POST("/api2/OpenHelpCenterTicketApi.findTicketEvaluateConfig")
        Call<ResponseBody> getEvaluateConfig();

        @POST("/api2/OpenTicketEvaluateApi.ticketEvaluate")
        Call<ResponseBody> sentEvaluate(@Body Map<String, Object> params);

        @POST("/api2/OpenTicketApi.reviewTicketPass")
        Call<ResponseBody> sentReview(@Body EvaluateReview evaluateReview);

        /**
         * The merge body holds ids and targetId as built by mergeTicket.
         */
        @POST("/api2/OpenTicketApi.merge")
        Call<ResponseBody> mergeTicket(@Body Map<String, Object> params);

        @GET("/api/v1/tickets/{ticketId}.json")
        Call<ResponseBody> requestTicketDetail(@Path("ticketId") String ticketId);

        @GET("/api/v1/ticket/{ticketId}/sla_detail.json")
        Call<ResponseBody> requestSlaDetail(@Path("ticketId") String ticketId);

        @POST("/api2/OpenTicketApi.ticketWorkFlowNodePosition")
        Call<ResponseBody> getTicketWorkFlowNodePosition(@Body Map<String, Object> params);

        @GET("/api/v1/tickets/accessable/{ticketId}.json")
        Call<ResponseBody> getTicketDetailAccessable(@Path("ticketId") String ticketId,
                                                     @Query("include_fields") String includeFields);

        @POST("/api/v1/ticket/save.json")
        Call<ResponseBody> createTicket(@Body Ticket ticket);

        @GET("/api/v1/tickets/{ticketId}/ticket_log_infos.json")
        Call<ResponseBody> requestTicketLogList(@Path("ticketId") String ticketId,
                                                @QueryMap Map<String, Object> params);

        @GET("/api/v1/ticket_comments/{commentId}.json")
        Call<ResponseBody> requestLastestTicketComment(@Path("commentId") String commentId);

        @GET("/api/ticket/log/{commentId}.json")
        Call<ResponseBody> requestLastestTicketLog(@Path("commentId") String commentId);

        @GET("/api/v1/ticket_types.json")
        Call<ResponseBody> getTypeList(@QueryMap Map<String, Object> params);

        @GET("/api/v1/service_catalogs/tops.json")
        Call<ResponseBody> getServiceCatalog(@QueryMap Map<String, Object> params);

        @GET("/api/v1/service_catalogs/{id}.json")
        Call<ResponseBody> getServiceCatalogInfo(@Path("id") String catalogId,
                                                 @Query("include_fields") String
                                                         includeFields);

        @GET("/api/v1/service_catalogs/{svcCtgId}/children.json")
        Call<ResponseBody> getSubServiceCatalog(@Path("svcCtgId") String catalogId,
                                                @QueryMap Map<String, Object> params);

        @GET("/api/v1/service_desks/{svcdeskId}.json")
        Call<ResponseBody> getServiceDeskDetail(@Path("svcdeskId") String catalogId);

        @POST("/api2/OpenActivitiWorkflowTemplateApi.getById")
        Call<ResponseBody> getWorkflowTemplateDetail(@Body Map<String, Object> params);

        /**
         * The body carries active and page, as built by requestTicketTemplate.
         */
        @POST("/api2/OpenTicketTemplateApi.list")
        Call<ResponseBody> requestTicketTemplate(@Body Map<String, Object> params);

        @GET("/api/v1/service_desks.json")
        Call<ResponseBody> requestServiceDeskList(@QueryMap Map<String, Object> params);

        @POST("/api2/OpenActivitiWorkflowTemplateApi.listWorkflowTemplate")
        Call<ResponseBody> requestWorkflowList(@Body Map<String, Object> params);

        @GET("/api/v1/tickets/multi_condition.json")
        Call<ResponseBody> searchTicketList(@QueryMap Map<String, Object> params);

        @GET("/api/v1/customers/{userId}/tickets.json")
        Call<ResponseBody> requestClientTicketList(@Path("userId") String userId,
                                                   @QueryMap Map<String, Object> params);

        @GET("/api/v1/engineers/{engineerId}/tickets.json")
        Call<ResponseBody> requestEngineerTicketList(@Path("engineerId") String userId,
                                                     @QueryMap Map<String, Object> params);

        @GET("/api/v1/tickets/filter.json")
        Call<ResponseBody> getFilterTickets(@QueryMap Map<String, Object> params);

        @POST("/api2/OpenQuickReplyApi.list")
        Call<ResponseBody> requestQuickReplyList(@Body Map<String, Object> params);

        @POST("/api2/OpenTicketApi.ticketWorkFlowToNext")
        Call<ResponseBody> ticketToNext(@Body Map<String, Object> params);

        @POST("/api2/OpenTicketApi.ticketWorkFlowToPre")
        Call<ResponseBody> ticketToPrevious(@Body Map<String, Object> params);

        @POST("/api2/OpenTicketCommentApi.saveTicketCommentAsSolution")
        Call<ResponseBody> sendTicketAsSolution(@Body Map<String, Object> params);

        @POST
        Call<ResponseBody> sendTicketReply(@Url String url,
                                           @Body TicketComment comment);

        @POST("/api2/OpenTicketCommentApi.saveTicketComment")
        Call<ResponseBody> sendTicketAssetReply(@Body Map<String, Object> params);

        @POST("/api/v1/ticket/{ticketId}/assign_to_engineer.json")
        Call<ResponseBody> sendAssignToEngineer(@Path("ticketId") String ticketId,
                                                @Body TicketUpdate data);

        @POST("/api2/OpenTicketApi.assignTicketToActivitiWorkflow")
        Call<ResponseBody> sendAssignToWorkflow(@Body TicketUpdate data);

        @POST("/api/v1/ticket/{ticketId}/assign_to_service_desk.json")
        Call<ResponseBody> sendAssignToServicedesk(@Path("ticketId") String ticketId,
                                                   @Body TicketUpdate data);

        /**
         * A GET that changes state, carrying only the path id.
         */
        @GET("/api/v1/tickets/{ticketId}/cancel_delete.json")
        Call<ResponseBody> cancelDeleteTicket(@Path("ticketId") String ticketId);

        @POST("/api/v1/tickets/batch_delete.json")
        Call<ResponseBody> deleteTicket(@Body Map<String, Object> params);

        /**
         * The id travels as the query parameter ids, not in the path.
         */
        @GET("/api/v1/tickets/remove_from_suspended.json")
        Call<ResponseBody> removeSuspendedTicket(@Query("ids") String ticketId);

        @PUT("/api/v1/ticket_update/{ticketId}/subject.json")
        Call<ResponseBody> updateSubject(@Path("ticketId") String ticketId,
                                         @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/requester.json")
        Call<ResponseBody> updateRequester(@Path("ticketId") String ticketId,
                                           @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/ticket_type.json")
        Call<ResponseBody> updateTicketType(@Path("ticketId") String ticketId,
                                            @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/service_catalog.json")
        Call<ResponseBody> updateServiceCatalog(@Path("ticketId") String ticketId,
                                                @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/priority.json")
        Call<ResponseBody> updatePriority(@Path("ticketId") String ticketId,
                                          @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/tags.json")
        Call<ResponseBody> updateTags(@Path("ticketId") String ticketId,
                                      @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/custom_field.json")
        Call<ResponseBody> updateCustomField(@Path("ticketId") String ticketId,
                                             @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/plan_solved_at.json")
        Call<ResponseBody> updatSolvedTime(@Path("ticketId") String ticketId,
                                           @Body Map<String, Object> params);

        @PUT("/api/v1/ticket_update/{ticketId}/ccs.json")
        Call<ResponseBody> updateCopyTo(@Path("ticketId") String ticketId,
                                        @Body Map<String, Object> params);

        @GET("/api/v1/ticket_custom_form/get/{ticketTypeId}.json")
        Call<ResponseBody> getTicketcustomField(@Path("ticketTypeId") String typeId);


        @GET("/api/v1/tickets/subscriptions.json")
        Call<ResponseBody> getTicketSubscriptions(@QueryMap Map<String, Object> params);

        /**
         * Used only by saveBatchOperationLog, with the three constant keys in the body.
         */
        @POST("/api2/OperationLogApi.saveOperationLog")
        Call<ResponseBody> saveBatchOperationLog(@Body Map<String, Object> params);

        //添加订阅接口
        @PUT("/api/v1/tickets/{ticketId}/add_subscription.json")
        Call<ResponseBody> addSubscription(@Path("ticketId") String ticketId);

        //取消订阅接口
        @PUT("/api/v1/tickets/{ticketId}/cancel_subscription.json")
        Call<ResponseBody> cancelSubscription(@Path("ticketId") String ticketId);

        //获取工单视图列表
        @POST("/api2/OpenViewApi.ticketViews")
        Call<ResponseBody> requestTicketView();

        //坐席根据视图ID获取工单数量接口
        @POST("/api2/OpenViewApi.ticketCountWithViewIds")
        Call<ResponseBody> getViewCountWithIds(@Body Map<String, Object> params);

        //查询视图的显示顺序
        @GET("/api/v1/view_sequence/get.json")
        Call<ResponseBody> getViewSequence();

    }
}

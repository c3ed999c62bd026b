/*
 * Sends the helpdesk report requests to a remote HTTP API and hands the parsed results back
 * through RequestListener callbacks. Each public method gets a Retrofit Call from the private
 * IReportService interface through getService. It wraps that Call with buildCallBack or
 * buildListCallBack from BaseService, passing the class used to parse the body. It then sets the
 * display and cache options and enqueues the request, so results arrive asynchronously and no
 * method returns anything. Most methods take a begin date, an end date and a ReportFilter, pack
 * them into one ReportInfo POST body, and differ only in endpoint and result type. Callers reach
 * the methods through the single instance that getInstance returns.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.entity.TicketStatePieChart;
import com.valnerio.helpdesk.entity.report.ReportChatNumber;
import com.valnerio.helpdesk.entity.report.ReportChatResponseDistribution;
import com.valnerio.helpdesk.entity.report.ReportChatServiceCatalog;
import com.valnerio.helpdesk.entity.report.ReportChatSolvedDistribution;
import com.valnerio.helpdesk.entity.report.ReportChatVia;
import com.valnerio.helpdesk.entity.report.ReportFilter;
import com.valnerio.helpdesk.entity.report.ReportIncreasingTendency;
import com.valnerio.helpdesk.entity.report.ReportInfo;
import com.valnerio.helpdesk.entity.report.ReportProcess;
import com.valnerio.helpdesk.entity.report.ReportQuality;
import com.valnerio.helpdesk.entity.report.ReportRequestTime;
import com.valnerio.helpdesk.entity.report.ReportResponse;
import com.valnerio.helpdesk.entity.report.ReportResponseDistribution;
import com.valnerio.helpdesk.entity.report.ReportSatisfaction;
import com.valnerio.helpdesk.entity.report.ReportTicketNumber;
import com.valnerio.helpdesk.entity.report.ReportTicketPriority;
import com.valnerio.helpdesk.entity.report.ReportTicketRequest;
import com.valnerio.helpdesk.entity.report.ReportTicketServiceCatalog;
import com.valnerio.helpdesk.entity.report.ReportTicketSla;
import com.valnerio.helpdesk.entity.report.ReportTicketType;
import com.valnerio.helpdesk.entity.report.ReportTicketVia;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.service.base.EweiCallBack.RequestListener;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Keeps no per-request state. Each method builds a fresh ReportInfo and callback, so requests for
 * different charts share nothing in this class except the static instance reference.
 */
public class ReportService extends BaseService {
    private static final String TAG = "ReportService";
    /**
     * Stays null until the first getInstance call, then holds the one instance for the rest of the
     * process.
     */
    private static ReportService instance = null;

    /**
     * Synchronized on the class so that two threads making the first call together cannot both see
     * null and build separate instances. Later calls just return the stored reference.
     */
    public static synchronized ReportService getInstance() {
        if (instance == null) {
            instance = new ReportService();
        }
        return instance;
    }



    /**
     * Fetches the ticket state pie chart with a parameterless GET under /api/, while every other
     * request here POSTs under /api2/. The result is parsed into a single TicketStatePieChart.
     * setmUseCache(true) is applied whatever isUseCache is; that flag only decides whether
     * getCache runs before the network call.
     */
    public void requestPieChart(boolean isUseCache, RequestListener<TicketStatePieChart> listener) {
        EweiCallBack<TicketStatePieChart> callBack = buildCallBack(getService().requestPieChart(), TicketStatePieChart.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener);


        // Deliver the cached result first, then refresh from the network
        if (isUseCache) {
            callBack.getCache();
            // The same callback is enqueued in both branches, so a network request is made every
            // time. When isUseCache is true the listener can therefore hear twice, first from the
            // cache and then from the network.
            callBack.enqueue();
        } else
            callBack.enqueue();
    }

    /**
     * Loads the filter choices for one report type. The JSON array is parsed as ReportFilter[] and
     * delivered as a List. reportType is the only request parameter, and it is also passed to
     * setmUseCache next to the flag, so each report type supplies its own cache argument.
     */
    public void getReportFilterCondirion(String reportType, RequestListener<List<ReportFilter>> listener){
        // buildParams turns the key and value into the Map that getReportFilterCondirion in
        // IReportService sends as the POST body, holding one entry under the key reportType.
        Map<String, Object> params = buildParams("reportType", reportType);
        buildListCallBack(getService().getReportFilterCondirion(params), ReportFilter[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportType)
                .setListRequestListener(listener)
                .enqueue();
    }

    /**
     * Ticket count report. The array class ReportTicketNumber[] tells buildListCallBack how to
     * parse the JSON array. As in every list request here, it is paired with
     * setListRequestListener, while single-object requests use buildCallBack with
     * setRequestListener.
     */
    public void countTicketNumber(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketNumber>> listener){
        // ReportInfo bundles the dates and filter into the one object that serves as both the POST
        // body and the cache argument. The date strings are passed through as given, with no
        // parsing or range check in this class.
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countTicketNumber(reportInfo), ReportTicketNumber[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();
    }

    /**
     * Quality comes back as one ReportQuality object rather than a list, so buildCallBack and
     * setRequestListener are used. It posts to countTicketQualityForApp; countChatQuality parses
     * into the same ReportQuality class from a different endpoint.
     */
    public void countTicketQuality(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportQuality> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketQuality(reportInfo), ReportQuality.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Ticket type breakdown, parsed from a JSON array into a List of ReportTicketType.
     */
    public void countTicketType(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketType>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countTicketType(reportInfo), ReportTicketType[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();
    }

    /**
     * Priority statistics come from OpenTicketReportApi rather than OpenReportApi. The body and
     * callback setup match the other list reports.
     */
    public void countTicketPriority(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketPriority>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countTicketPriority(reportInfo), ReportTicketPriority[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();
    }

    /**
     * Ticket request time distribution. countChatRequestTime parses into the same
     * ReportRequestTime element type from the chat endpoint, so a listener written for one fits
     * the other.
     */
    public void countTicketRequestTime(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportRequestTime>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countTicketRequestTime(reportInfo), ReportRequestTime[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Ticket service catalog breakdown from OpenTicketReportApi. The chat counterpart,
     * getChatServiceCatalogStatistics, parses into ReportChatServiceCatalog instead.
     */
    public void getTicketServiceCatalogStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketServiceCatalog>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().getTicketServiceCatalogStatistics(reportInfo), ReportTicketServiceCatalog[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * SLA statistics, delivered as a List of ReportTicketSla and also served by
     * OpenTicketReportApi.
     */
    public void getSlaStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketSla>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().getSlaStatistics(reportInfo), ReportTicketSla[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Ticket via counts, parsed into a List of ReportTicketVia from OpenReportApi.countTicketVia.
     */
    public void countTicketVia(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportTicketVia>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countTicketVia(reportInfo), ReportTicketVia[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * SLA response distribution, parsed into a single ReportResponseDistribution object.
     */
    public void countTicketSlaResponse(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportResponseDistribution> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketSlaResponse(reportInfo), ReportResponseDistribution.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Posts to the SLA solved distribution endpoint but parses into ReportResponseDistribution,
     * the same class countTicketSlaResponse uses. Both results are therefore read with the same
     * field layout.
     */
    public void countTicketSlaSolved(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportResponseDistribution> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketSlaSolved(reportInfo), ReportResponseDistribution.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Service desk performance from OpenPerformanceApi. Its elements parse into ReportResponse,
     * the same element type as the engineer response list below.
     */
    public void listServiceDeskPerformanceStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportResponse>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().listServiceDeskPerformanceStatistics(reportInfo), ReportResponse[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Engineer response performance. The body and element type match the service desk list; only
     * the endpoint differs.
     */
    public void listEngineerResponsePerformanceStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportResponse>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().listEngineerResponsePerformanceStatistics(reportInfo), ReportResponse[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Engineer process performance, parsed into ReportProcess elements rather than ReportResponse.
     */
    public void listEngineerProcessPerformanceStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportProcess>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().listEngineerProcessPerformanceStatistics(reportInfo), ReportProcess[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Chat counts from OpenChatReportApi, delivered as a List of ReportChatNumber.
     */
    public void chatCountReport(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportChatNumber>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().chatCountReport(reportInfo), ReportChatNumber[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Chat quality as one ReportQuality object from countChatQualityForApp.
     */
    public void countChatQuality(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportQuality> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countChatQuality(reportInfo), ReportQuality.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Chat response distribution, parsed into one ReportChatResponseDistribution.
     */
    public void countChatResponse(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportChatResponseDistribution> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countChatResponse(reportInfo), ReportChatResponseDistribution.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Posts to countChatSlaSolvedDistribution and parses into one ReportChatSolvedDistribution.
     */
    public void countChatSolved(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportChatSolvedDistribution> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countChatSolved(reportInfo), ReportChatSolvedDistribution.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }


    /**
     * Chat via counts as a List of ReportChatVia.
     */
    public void countChatVia(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportChatVia>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countChatVia(reportInfo), ReportChatVia[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Chat request time distribution, sharing the ReportRequestTime element type with the ticket
     * version.
     */
    public void countChatRequestTime(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportRequestTime>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().countChatRequestTime(reportInfo), ReportRequestTime[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Chat service catalog breakdown from OpenChatReportApi, as a List of
     * ReportChatServiceCatalog.
     */
    public void getChatServiceCatalogStatistics(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<List<ReportChatServiceCatalog>> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildListCallBack(getService().getChatServiceCatalogStatistics(reportInfo), ReportChatServiceCatalog[].class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setListRequestListener(listener)
                .enqueue();

    }

    /**
     * Posts to countTicketByUserGroupForApp and parses into one ReportTicketRequest.
     * countTicketByRequester uses the same result class, so a listener can serve both.
     */
    public void countTicketByUserGroup(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportTicketRequest> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketByUserGroup(reportInfo), ReportTicketRequest.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Increasing tendency, parsed into one ReportIncreasingTendency object.
     */
    public void countIncreasingTendency(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportIncreasingTendency> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countIncreasingTendency(reportInfo), ReportIncreasingTendency.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Requester counts from countTicketByRequesterForApp, parsed into one ReportTicketRequest.
     */
    public void countTicketByRequester(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportTicketRequest> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketByRequester(reportInfo), ReportTicketRequest.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Evaluation counts from countTicketByEvaluateForApp, parsed into one ReportSatisfaction.
     */
    public void countTicketByEvaluate(String beginDate, String endDate, ReportFilter reportFilter, RequestListener<ReportSatisfaction> listener){
        ReportInfo reportInfo= new ReportInfo(beginDate, endDate, reportFilter);
        buildCallBack(getService().countTicketByEvaluate(reportInfo), ReportSatisfaction.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true, reportInfo)
                .setRequestListener(listener)
                .enqueue();

    }

    /**
     * Retrofit endpoint declarations. Each method returns Call<ResponseBody> and leaves the raw
     * body unparsed; parsing into the report classes is done by the callbacks built above from
     * their class argument. Every path starts with a slash, so Retrofit resolves it against the
     * host of the base URL and drops any path the base URL carries.
     */
    private interface IReportService {
        @GET("/api/ticket_state_pie_chart.json")
        Call<ResponseBody> requestPieChart();


        /**
         * The Map from buildParams is the request body. It is serialized by whatever converter the
         * Retrofit instance is configured with, as is ReportInfo in the methods below.
         */
        @POST("/api2/OpenReportFilterCondirionApi.list")
        Call<ResponseBody> getReportFilterCondirion(@Body Map<String, Object> reportFilter);

        @POST("/api2/OpenReportApi.countTicketNumber")
        Call<ResponseBody> countTicketNumber(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketQualityForApp")
        Call<ResponseBody> countTicketQuality(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketType")
        Call<ResponseBody> countTicketType(@Body ReportInfo reportInfo);

        @POST("/api2/OpenTicketReportApi.priorityStatistics")
        Call<ResponseBody> countTicketPriority(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketRequestTimeDistribution")
        Call<ResponseBody> countTicketRequestTime(@Body ReportInfo reportInfo);

        @POST("/api2/OpenTicketReportApi.serviceCatalogStatistics")
        Call<ResponseBody> getTicketServiceCatalogStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenTicketReportApi.slaStatistics")
        Call<ResponseBody> getSlaStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketVia")
        Call<ResponseBody> countTicketVia(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketSlaResponseDistribution")
        Call<ResponseBody> countTicketSlaResponse(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketSlaSolvedDistribution")
        Call<ResponseBody> countTicketSlaSolved(@Body ReportInfo reportInfo);

        @POST("/api2/OpenPerformanceApi.listServiceDeskPerformanceStatistics")
        Call<ResponseBody> listServiceDeskPerformanceStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenPerformanceApi.listEngineerResponsePerformanceStatistics")
        Call<ResponseBody> listEngineerResponsePerformanceStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenPerformanceApi.listEngineerProcessPerformanceStatistics")
        Call<ResponseBody> listEngineerProcessPerformanceStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenChatReportApi.chatCountReport")
        Call<ResponseBody> chatCountReport(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countChatQualityForApp")
        Call<ResponseBody> countChatQuality(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countChatResponseDistribution")
        Call<ResponseBody> countChatResponse(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countChatSlaSolvedDistribution")
        Call<ResponseBody> countChatSolved(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countChatVia")
        Call<ResponseBody> countChatVia(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countChatRequestTimeDistribution")
        Call<ResponseBody> countChatRequestTime(@Body ReportInfo reportInfo);

        @POST("/api2/OpenChatReportApi.serviceCatalogStatistics")
        Call<ResponseBody> getChatServiceCatalogStatistics(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketByUserGroupForApp")
        Call<ResponseBody> countTicketByUserGroup(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countIncreasingTendency")
        Call<ResponseBody> countIncreasingTendency(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketByRequesterForApp")
        Call<ResponseBody> countTicketByRequester(@Body ReportInfo reportInfo);

        @POST("/api2/OpenReportApi.countTicketByEvaluateForApp")
        Call<ResponseBody> countTicketByEvaluate(@Body ReportInfo reportInfo);
    }

    /**
     * Asks the Retrofit instance from getRetrofit to create an IReportService proxy on every call
     * rather than keeping one in a field. The proxy only turns interface calls into Call objects,
     * which the callbacks then enqueue.
     */
    private IReportService getService() {
        return getRetrofit().create(IReportService.class);
    }

}

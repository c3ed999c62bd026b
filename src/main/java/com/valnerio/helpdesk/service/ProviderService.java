/*
 * Wraps the endpoints for reading and changing the provider record: details, licence, logo, SMS
 * info, subdomain and setup completion. Each public method gets a Retrofit proxy from getService
 * and passes the call to the inherited callback builder with its flags and the caller's
 * RequestListener, then enqueues it. Every read hides error messages and every update shows them.
 * Reads turn caching on except the logo request, and all updates turn it off.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.entity.ProvideSmsInfo;
import com.valnerio.helpdesk.entity.ProviderComplete;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.entity.ProviderLicense;
import com.valnerio.helpdesk.entity.ProviderLogoInfo;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class ProviderService extends BaseService {
    private static final String TAG = "ProviderService";

    /**
     * Created on first use by getInstance and shared after that.
     */
    private static ProviderService instance;

    /**
     * The method-level lock makes the null check and the creation one step, so concurrent first
     * calls share a single instance.
     */
    public static synchronized ProviderService getInstance() {
        if (instance == null) {
            instance = new ProviderService();
        }
        return instance;
    }

    // 获取企业信息
    public void getProviderInfo(EweiCallBack.RequestListener<ProviderInfo> requestListener) {
        buildCallBack(getService().getProviderInfo(), ProviderInfo.class)
                .setmUseCache(true).setShowThrowableMsg(false).setRequestListener(requestListener).enqueue();
    }

    // 获取授权信息
    public void getProviderLicense(EweiCallBack.RequestListener<ProviderLicense> requestListener) {
        // The licence check is sent as a POST with an empty body.
        buildCallBack(getService().getProviderLicense(), ProviderLicense.class)
                .setmUseCache(true).setShowThrowableMsg(false).setRequestListener(requestListener).enqueue();
    }

    // 获取Logo
    public void getProviderLogo(EweiCallBack.RequestListener<ProviderLogoInfo> requestListener) {
        // The logo is the only read requested with caching off.
        buildCallBack(getService().getProviderLogo(), ProviderLogoInfo.class)
                .setmUseCache(false).setShowThrowableMsg(false).setRequestListener(requestListener).enqueue();
    }

    // 获取短信信息
    public void getProviderSmsInfo(EweiCallBack.RequestListener<ProvideSmsInfo> requestListener) {
        buildCallBack(getService().getProviderSmsInfo(), ProvideSmsInfo.class)
                .setmUseCache(true).setShowThrowableMsg(false).setRequestListener(requestListener).enqueue();
    }

    // 修改企业信息
    public void updateEnterpriseInfo(ProviderInfo providerInfo, EweiCallBack.RequestListener requestListener) {
        // Passes null as the result class, while the two later updates use the overload that takes
        // no class argument.
        buildCallBack(getService().updateEnterpriseInfo(providerInfo), null)
                .setmUseCache(false).setShowThrowableMsg(true).setRequestListener(requestListener).enqueue();
    }

    public void updateProviderDomain(String domain, EweiCallBack.RequestListener requestListener) {
        // The new subdomain is sent as a body map with the single key subDomain; for "support" the
        // map is {subDomain=support}.
        Map<String, Object> map = buildParams("subDomain", domain);
        buildCallBack(getService().updateProviderDomain(map))
                .setmUseCache(false).setShowThrowableMsg(true).setRequestListener(requestListener).enqueue();
    }

    public void completedProvider(ProviderComplete providerComplete, EweiCallBack.RequestListener requestListener) {
        // The whole ProviderComplete object becomes the request body.
        buildCallBack(getService().completedProvider(providerComplete))
                .setmUseCache(false).setShowThrowableMsg(true).setRequestListener(requestListener).enqueue();
    }

    /**
     * The same provider.json path serves both the GET read and the PUT update. The /api2 calls are
     * POSTs named after their operation.
     */
    private interface IProviderService {
        @GET("/api/v1/provider.json")
        Call<ResponseBody> getProviderInfo();

        @POST("/api2/OpenProviderApi.providerLicenseCheck")
        Call<ResponseBody> getProviderLicense();

        @GET("/api/v1/request_provider_logo")
        Call<ResponseBody> getProviderLogo();

        @POST("/api2/OpenProviderApi.providerSmsInfo")
        Call<ResponseBody> getProviderSmsInfo();

        @PUT("/api/v1/provider.json")
        Call<ResponseBody> updateEnterpriseInfo(@Body ProviderInfo providerInfo);

        @PUT("/api/v1/provider/subDomain.json")
        Call<ResponseBody> updateProviderDomain(@Body Map<String, Object> map);

        @POST("/api2/OpenProviderApi.completedProviderInfo")
        Call<ResponseBody> completedProvider(@Body ProviderComplete providerComplete);
    }

    /**
     * Creates a proxy from whatever getRetrofit returns each time, and each public method calls it
     * once per request.
     */
    private IProviderService getService() {
        return getRetrofit().create(IProviderService.class);
    }
}

/*
 * Sends requests to the admin server instead of the account server: release and patch checks for
 * the "best" customization, lookup of provider URLs by email, and provider registration by mobile
 * phone. Registration uses three calls: getRegisterVCode asks for a code, checkRegisterVCode
 * checks it and yields ProviderRegisterInfo, and registerProvider submits the details encrypted.
 * Each method gets a proxy from getService and passes the call, with a result class and a
 * listener, to BaseService's callback builder. The class is a lazily created singleton.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.entity.ProviderListResult;
import com.valnerio.helpdesk.entity.ProviderRegisterInfo;
import com.valnerio.helpdesk.entity.ProviderRegisterResult;
import com.valnerio.helpdesk.entity.VersionInfo;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.AesUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 请求管理员相关的
 */
@SuppressWarnings("unchecked")
public class AdminService extends BaseService {
    private static final String TAG = "AdminService";
    private static AdminService instance = null;

    /**
     * Uses the same lazy, synchronized singleton pattern as AccountService.
     */
    public static synchronized AdminService getInstance() {
        if (instance == null) {
            instance = new AdminService();
        }
        return instance;
    }

    // 检查版本更新 - best app
    public void checkUpdateVersion(final EweiCallBack.RequestListener<VersionInfo> listener) {
        // customizedVersion is always best, and the reply is parsed into VersionInfo.
        Call<ResponseBody> call = getService().checkUpdateVersion("best");
        buildCallBack(call, VersionInfo.class).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 检查补丁更新 - best app
    public void checkUpdatePatch(final EweiCallBack.RequestListener<VersionInfo> listener) {
        // The patches asked for are those of the running app's version and the "best"
        // customization. The cache setting is left at the builder's default.
        Call<ResponseBody> call = getService().checkUpdatePatch(Utils.getVersion(EweiDeskInfo.getDeskApplication()), "best");
        buildCallBack(call, VersionInfo.class).setShowThrowableMsg(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 获取providerUrl接口
     */
    public void getProviderUrls(final String email, final EweiCallBack.RequestListener<ProviderListResult> listener) {
        // This is the only request in this service that passes true to setmUseCache. The email
        // goes as a query parameter.
        Call<ResponseBody> call = getService().getProviderUrls(email);
        buildCallBack(call, ProviderListResult.class).setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(listener).enqueue();

    }

    // 获取注册验证码
    public void getRegisterVCode(String mobile, String verifyCode, String uid, EweiCallBack.RequestListener listener) {
        Call<ResponseBody> call = getService().getRegisterVCode(mobile, verifyCode, uid);
        // Passes null as the result class, so unlike the other calls here no entity type is given;
        // this matches the untyped listener.
        buildCallBack(call, null).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 检查注册的验证码
    public void checkRegisterVCode(String code, String mobile, EweiCallBack.RequestListener<ProviderRegisterInfo> listener) {
        Call<ResponseBody> call = getService().checkRegisterVCode(code, mobile);
        buildCallBack(call, ProviderRegisterInfo.class).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 注册商家
    public void registerProvider(String providerName, String mobilePhone, String password, String realname, String captcha, final EweiCallBack.RequestListener<ProviderRegisterResult> listener) {

        // The fields are put into a map, turned into JSON by GsonUtils, and then encrypted by
        // AesUtils into a Base64 string. The password therefore travels only inside that string,
        // never as plain JSON.
        final String jsonStr = GsonUtils.toJson(buildParams("mobilePhone", mobilePhone, "realname", realname, "providerName",
                providerName, "password", password, "captcha", captcha));
        String aesStr = AesUtils.encryptString2Base64(jsonStr);
        // The Base64 text is the whole body, with media type text/plain to match the @Headers line
        // on registerProvider.
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("text/plain"), aesStr);
        Call<ResponseBody> call = getService().registerProvider(requestBody);

        buildCallBack(call, ProviderRegisterResult.class).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }


    private IAdminService getService() {
        // Each call builds its proxy from getTempRetrofit with the admin URLs from
        // EweiSettingConfig, so these requests do not go through getRetrofit.
        return getTempRetrofit(EweiSettingConfig.getEweiAdminUrls()).create(IAdminService.class);
    }


    private interface IAdminService {

        // 检查版本更新 - best app
        @GET("/android_app_latest_release")
        Call<ResponseBody> checkUpdateVersion(@Query("customizedVersion") String customizedVersion);

        // 检查补丁更新 - best app
        @GET("/android_app_latest_patch")
        Call<ResponseBody> checkUpdatePatch(@Query("versionName") String versionName, @Query("customizedVersion") String customizedVersion);

        @GET("/api_admin_list_provider.json")
        Call<ResponseBody> getProviderUrls(@Query("email") String email);

        /**
         * This is the only path here under /app/. The phone number, verifyCode and uid go as query
         * parameters.
         */
        @GET("/app/api_admin_get_register_verification_code.json")
        Call<ResponseBody> getRegisterVCode(@Query("mobile") String mobile, @Query("verifyCode") String verifyCode, @Query("uid") String uid);

        @GET("/api_admin_check_register_verification_code.json")
        Call<ResponseBody> checkRegisterVCode(@Query("code") String code, @Query("mobile") String mobile);

        @Headers("Content-Type:text/plain")
        @POST("/api_admin_new_provider_register")
        Call<ResponseBody> registerProvider(@Body RequestBody info);
    }
}

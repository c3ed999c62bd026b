/*
 * Sends the helpdesk app's engineer-account requests: two-step login (credentials posted to
 * /api/login give a LoginCode, and a code posted to /api/v1/token gives LoginInfo), password
 * reset, logout, online and app-active status, email and phone binding, location reports, and
 * creation and removal of long connections. Most request methods build a parameter map with
 * buildParams. Each one gets a call from IAccountInterface through getService and passes it to
 * BaseService's buildCallBack, with the caller's listener where one is given. The class is a
 * lazily created singleton. sendOnline keeps a generated device id in shared preferences so that
 * later calls reuse it.
 */
package com.valnerio.helpdesk.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.LoginCode;
import com.valnerio.helpdesk.entity.LoginInfo;
import com.valnerio.helpdesk.entity.ResetPassword;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.math.BigDecimal;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 用户相关请求
 */
@SuppressWarnings("unchecked")
public class AccountService extends BaseService {
    private static final String TAG = AdminService.class.getSimpleName();
    private static AccountService instance = null;

    /**
     * Lazily creates the one shared instance. The method is synchronized so that two threads
     * calling it at once on first use cannot each build an instance.
     */
    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * 登录请求獲取code
     *
     * @param username
     * @param passwd
     */
    public void requestLoginCode(String username, String passwd, EweiCallBack.RequestListener<LoginCode> listener) {
        // Fixed login fields go in first as alternating key/value pairs, then the credentials are
        // added. The map is sent form-encoded through @FieldMap, and the reply is parsed into
        // LoginCode.
        Map<String, Object> builder = buildParams("app_id", "1", "engineer_login", true
                , "display", "json");
        builder.put("email", username);
        builder.put("password", passwd);
        // Call
        Call<ResponseBody> call = getService().requestLoginCode(builder);
        // CallBack
        buildCallBack(call, LoginCode.class).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 登录请求跟换验证码
     *
     * @param code
     */
    public void requestToken(String code, EweiCallBack.RequestListener<LoginInfo> listener) {
        // The caller's code is posted together with a fixed app_secret field to /api/v1/token, and
        // the reply is parsed into LoginInfo.
        Map<String, Object> builder = buildParams("app_secret", "123", "code", code);
        // Call
        Call<ResponseBody> call = getService().requestToken(builder);
        // CallBack
        buildCallBack(call, LoginInfo.class).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 重设密码 - 发送验证码
    public void requestPwdVerfCodeEmail(String email, EweiCallBack.RequestListener listener) {
        // The address travels as the email query parameter of a GET, so no map is built.
        Call<ResponseBody> call = getService().requestPwdVerfCodeEmail(email);
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 重设密码 - 发送手机验证码
    public void requestPwdVerfCodePhone(String userName, String verifyCode, String verifyCodeNo, EweiCallBack.RequestListener listener) {
        // The map goes in the request body via @Body rather than as form fields, and
        // userChangeType is fixed to password_update.
        Call<ResponseBody> call = getService().requestPwdVerfCodePhone(buildParams("username", userName, "verifyCode", verifyCode
                , "verifyCodeNo", verifyCodeNo, "userChangeType", "password_update"));
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    // 重设密码 - 根据手机验证码重设密码
    public void resetPassword(ResetPassword resetPassword, EweiCallBack.RequestListener listener) {
        // The ResetPassword entity itself is handed to @Body as the request body, with no map
        // built around it.
        Call<ResponseBody> call = getService().resetPassword(resetPassword);
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 退出
     */
    public void requestLogout(EweiCallBack.RequestListener listener) {
        Call<ResponseBody> call = getService().requestLogout();
        // This is the only request here with no parameters. It passes false to
        // setShowThrowableMsg, where the login and reset calls pass true.
        buildCallBack(call).setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }


    /**
     * 发送在线请求
     *
     * @param mContext
     * @param basePushId
     * @param channelId
     * @param appKey
     */
    public void sendOnline(Context mContext, String basePushId, String channelId,
                           String appKey, EweiCallBack.RequestListener listener) {
        // The push registration fields are always sent. The device fields below are added only
        // when a Context is given.
        Map<String, Object> builder = buildParams(
                "baidu_push_id", basePushId, "push_app_key", appKey, "notice_channel", channelId
        );

        // With a null Context, only the three push fields reach /api/online.json.
        if (mContext != null) {
            // A device id stored by an earlier call is reused, so the same string is sent on every
            // later call once it exists.
            String phoneDevice = (String) EweiDeskInfo.getmSharedPrefs(mContext).getParam("ewei_phone_device", "");
            if (TextUtils.isEmpty(phoneDevice)) {
                StringBuilder phoneInfo = new StringBuilder();
                // Any exception from the telephony lookup, such as a SecurityException when the
                // phone-state permission is missing, is swallowed and leaves phoneInfo empty.
                try {
                    TelephonyManager tm =
                            (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // The prefix records which source supplied the id. A device id "A1" gives
                    // "imeiA1"; with no device id, a SIM serial "S9" gives "snS9". A null
                    // TelephonyManager yields empty strings and skips both.
                    String devId = tm == null ? "" : tm.getDeviceId();
                    if (!TextUtils.isEmpty(devId)) {
                        phoneInfo.append("imei").append(devId);
                    } else {
                        String cardId = tm == null ? "" : tm.getSimSerialNumber();
                        if (!TextUtils.isEmpty(cardId)) {
                            phoneInfo.append("sn").append(cardId);
                        }
                    }
                } catch (Exception e) {
                    // fall back to a generated id below
                }
                // Reached when both telephony values are empty or the lookup threw. The id then
                // comes from Utils.getUid with a uuid prefix.
                if (TextUtils.isEmpty(phoneInfo)) {
                    phoneInfo.append("uuid").append(Utils.getUid());
                }
                phoneDevice = phoneInfo.toString();
                // The id is saved before sending, so the telephony lookup runs only while the
                // preference is still empty.
                EweiDeskInfo.getmSharedPrefs(mContext).setParam("ewei_phone_device", phoneDevice);
            }

            builder.put("mobile_device_number", phoneDevice);
            builder.put("phone_model", Build.BRAND);
            // The two version strings are joined with no separator between Utils.getVersion and
            // the configured version name.
            builder.put("app_version", Utils.getVersion(mContext) + EweiSettingConfig.getVersionName());
        }
        Call<ResponseBody> online = getService().sendOnline(builder);
        buildCallBack(online).setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 发送app活动状态请求
     *
     * @param boolStatus
     */
    public void sendAppActive(boolean boolStatus, final EweiCallBack.RequestListener listener) {
        // notify local listeners of the engineer's active state
        EventBusNotify notify = new EventBusNotify();
        // The local event is posted before the request is made, so subscribers learn the new state
        // even if the request later fails. The boolean is boxed into obj.
        notify.type = 1006;
        notify.obj = boolStatus;
        EventBus.getDefault().post(notify);

        // login_channel is fixed to app_android, and the map goes as the body of a PUT.
        Map<String, Object> params = buildParams("app_active", boolStatus, "login_channel", "app_android");
        Call<ResponseBody> call = getService().sendAppActive(params);
        buildCallBack(call).setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 获取验证码
     *
     * @param newEmail
     * @param verifyCode
     * @param verifyCodeNo
     */

    public void getBindingEmail(String newEmail, String verifyCode, String verifyCodeNo, final EweiCallBack.RequestListener mListener) {
        // All three values go into the request body unchanged; none is checked here for null or
        // empty.
        Map<String, Object> builder = buildParams("newEmail", newEmail, "verifyCode", verifyCode, "verifyCodeNo", verifyCodeNo);

        // Call
        Call<ResponseBody> call = getService().getBindingEmail(builder);
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(mListener).enqueue();
    }

    /**
     * 检测email是否绑定
     *
     * @param newEmail
     * @param verifyCodeNo
     */
    public void checkBindingEmail(String newEmail, String verifyCodeNo, final EweiCallBack.RequestListener mListener) {
        Map<String, Object> builder = buildParams("newEmail", newEmail, "verifyCode", verifyCodeNo);

        // Call
        Call<ResponseBody> call = getService().checkBindingEmail(builder);
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(mListener).enqueue();
    }

    // 获取绑定手机的验证码
    public void getBindingPhone(String mobilePhone, String verifyCode, String uid, EweiCallBack.RequestListener mListener) {
        // Sent as a body map, with the caller's uid next to the phone number and verifyCode.
        Call<ResponseBody> call = getService().getBindingPhone(buildParams("mobilePhone", mobilePhone, "verifyCode", verifyCode, "uid", uid));
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(mListener).enqueue();
    }

    // 验证绑定手机
    public void checkBindingPhone(String mobilePhone, String verifyCode, EweiCallBack.RequestListener mListener) {
        // The caller's verifyCode is sent under the key code and form-encoded, unlike the other
        // binding calls, which use @Body.
        Map<String, Object> map = buildParams("mobilePhone", mobilePhone, "code", verifyCode);
        Call<ResponseBody> call = getService().checkBindingPhone(map);
        buildCallBack(call).setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(mListener).enqueue();
    }

    /**
     * 发送坐标
     *
     * @param latLng
     * @param requestInterface
     */
    public void sendLocation(LatLng latLng, EweiCallBack.RequestListener requestInterface) {
        // Without an engineer id there is nothing for the URL path, so the method returns and the
        // listener is never called.
        String frontEngrId = EweiDeskInfo.getEngineerID();
        if (TextUtils.isEmpty(frontEngrId)) {
            return;
        }

        // A null or invalid coordinate pair, as judged by Utils.isLocation, also ends the call
        // silently, with no request and no listener callback.
        if (latLng != null && Utils.isLocation(latLng.latitude, latLng.longitude)) {
            // new BigDecimal(double) takes the exact binary value, which is rounded half-up to 10
            // decimal places and turned back into a double. For example, 116.123456789012 becomes
            // 116.123456789.
            double longitudeDouble = new BigDecimal(latLng.longitude).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
            double latitudeDouble = new BigDecimal(latLng.latitude).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
            // This check runs after the validity check above. With location turned off, a report
            // is still sent only when a valid fix was supplied, and it carries the substitutes
            // instead of the rounded values.
            if (!EweiDeskInfo.isOpenLoction()) {
                //不开启定位 (out-of-range values mark the location as unavailable)
                longitudeDouble = 181.0;
                latitudeDouble = 91.0;
            }
            LogUtils.i("sendLocation", "longitude:" + longitudeDouble + ",latitude:" + latitudeDouble);
            // axisX carries the longitude and axisY the latitude.
            Map<String, Object> params = buildParams("axisX", longitudeDouble, "axisY", latitudeDouble);
            // The engineer id fills the {engrId} segment of the URL path.
            Call<ResponseBody> call = getService().sendLocation(frontEngrId, params);
            buildCallBack(call).setShowThrowableMsg(false)
                    .setmUseCache(false)
                    .setRequestListener(requestInterface).enqueue();
        }
    }

    //----------------------------LongConnection----------------------------
    // 创建长连接
    public void createLongConn(String sessionId, String userId, EweiCallBack.RequestListener mListener) {
        // channel is fixed to app_android, the same value that sendAppActive sends as
        // login_channel.
        Call<ResponseBody> call = getService().createLongConn(buildParams("channel", "app_android", "sessionId", sessionId, "userId", userId));
        buildCallBack(call).setShowThrowableMsg(false)
                .setmUseCache(false)
                .setRequestListener(mListener).enqueue();
    }

    // 删除长连接
    public void removLongConn(String sessionId) {
        // No listener is set, so the caller learns nothing of the outcome.
        Call<ResponseBody> call = getService().removLongConn(buildParams("sessionId", sessionId));
        buildCallBack(call).setShowThrowableMsg(false)
                .setmUseCache(false)
                .enqueue();
    }


    /**
     * Builds a fresh proxy from BaseService's getRetrofit on every request; no proxy is kept
     * between calls.
     */
    private IAccountInterface getService() {
        return getRetrofit().create(IAccountInterface.class);
    }

    private interface IAccountInterface {
        // 登录请求獲取code
        @FormUrlEncoded
        @POST("/api/login")
        Call<ResponseBody> requestLoginCode(@FieldMap Map<String, Object> requestFields);

        // 登录请求跟换验证码
        @FormUrlEncoded
        @POST("/api/v1/token")
        Call<ResponseBody> requestToken(@FieldMap Map<String, Object> requestFields);

        // 重设密码 - 发送邮件验证码
        @GET("/api/v1/reset_password/send_email.json")
        Call<ResponseBody> requestPwdVerfCodeEmail(@Query("email") String email);

        // 重设密码 - 发送手机验证码
        @POST("/api2/OpenAccountApi.getVerifyCodeNew")
        Call<ResponseBody> requestPwdVerfCodePhone(@Body Map<String, Object> map);

        // 重设密码 - 根据手机验证码重设密码
        @POST("/api2/OpenAccountApi.resetPassword")
        Call<ResponseBody> resetPassword(@Body ResetPassword resetPassword);

        // 注销操作
        @POST("/api/offline.json")
        Call<ResponseBody> requestLogout();

        /*********************************
         * 在线激活请求
         */
        @FormUrlEncoded
        @POST("/api/online.json")
        Call<ResponseBody> sendOnline(@FieldMap Map<String, Object> requestFields);

        /**
         * 发送app活动状态请求
         *
         * @param params
         */
        @PUT("/api/v1/user_online/app_active.json")
        Call<ResponseBody> sendAppActive(@Body Map<String, Object> params);

        /**
         * 获取验证码
         *
         * @param params
         */
        @POST("/api/v1/send_binding_user_email_email.json")
        Call<ResponseBody> getBindingEmail(@Body Map<String, Object> params);

        /**
         * 检查邮箱是否绑定
         *
         * @param params
         */
        @POST("/api/v1/binding_email.json")
        Call<ResponseBody> checkBindingEmail(@Body Map<String, Object> params);

        // 获取绑定手机的验证码
        @POST("/api2/OpenUserApi.sendSmsCodeForBindUserPhone")
        Call<ResponseBody> getBindingPhone(@Body Map<String, Object> params);

        // 验证绑定手机
        @FormUrlEncoded
        @POST("/api/v1/engineers/binding_phone")
        Call<ResponseBody> checkBindingPhone(@FieldMap Map<String, Object> requestFields);

        /**
         * 发送坐标给服务器
         *
         * @param frontEngrId
         * @param params
         */
        @POST("/api/v1/engineers/{engrId}/user_position.json")
        Call<ResponseBody> sendLocation(@Path("engrId") String frontEngrId, @Body Map<String, Object> params);

        // 创建长连接
        @POST("/api/v1/long_connections.json")
        Call<ResponseBody> createLongConn(@Body Map<String, Object> params);

        // 删除长连接
        @POST("/api/v1/long_connections/delete")
        Call<ResponseBody> removLongConn(@Body Map<String, Object> params);

    }

}

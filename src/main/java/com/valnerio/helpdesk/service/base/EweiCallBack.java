/*
 * Runs a Retrofit call whose body is raw JSON, or replays a stored copy of its answer, and hands
 * the decoded result to one or both registered listeners. Builder-style setters choose the target
 * class or array class, list mode, caching and error toasts; they must be called before enqueue or
 * getCache. Each response, failure, cache hit and plain-HTTP 307 hop ends in analysisJson, which
 * unwraps the status/result envelope, reacts to error codes, decodes the payload and stores it
 * when caching is on. The cache key is the request URL plus optional parameter JSON, hashed.
 * callBackListener moves delivery onto the main thread when needed.
 */
package com.valnerio.helpdesk.service.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.HttpJsonInfo;
import com.valnerio.helpdesk.entity.ResultObject;
import com.valnerio.helpdesk.push.MyPushManager;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class EweiCallBack<T> {
    private static final String TAG = EweiCallBack.class.getSimpleName();
    /**
     * Parses the envelope with result left as a generic Object, so result can be turned back into
     * JSON text for a second, typed decoding pass.
     */
    private static final TypeToken<ResultObject<Object>> TT_RESULT_MAP = new TypeToken<ResultObject<Object>>() {
    };
    /**
     * 结果数据回调
     */
    public interface RequestListener<T> {
        /**
         * isRequestSuccess is false on HTTP errors, transport failures and exceptions, and on a
         * non-"0" status. isNetworkRequest is false only for permission errors and for the
         * getCache exception path; cached data replayed through analysisJson still reports true.
         */
        void requestInfo(T result, boolean isRequestSuccess, boolean isNetworkRequest);
    }
    private Call<ResponseBody> mCall;
    private RequestListener<T> requestListener;
    /**
     * Receives the list form of the result. If both listeners are set, both are called on every
     * delivery: this one with the list, the other with the bean.
     */
    private RequestListener<List<T>> requestListListener;
    //是否展示异常的信息
    private boolean isShowMsg = true;
    /**
     * 转换为数据
     */
    private Class<T> dataClassName;
    /**
     * 转换为数组
     */
    private Class<T[]> dataListClassName;
    /**
     * 是获取LIST数据
     */
    private boolean isListBack;

    /**
     * 是否使用缓存数据
     */
    private boolean mUseCache = false;
    /**
     * 缓存key的附加部分(请求参数的json)
     */
    private String cacheKey;

    /**
     * With no data class, dataClassName stays null, so the bean passed to the listener is always
     * null; only the success flags carry information.
     */
    public EweiCallBack(Call<ResponseBody> mCall) {
        this.mCall = mCall;
    }

    public EweiCallBack(Call<ResponseBody> mCall, Class<T> className) {
        this.mCall = mCall;
        this.dataClassName = className;
    }

    /**
     * Takes the array class, for example Foo[].class, because Gson decodes the payload as an array
     * before it is wrapped in a list. Switching to list mode means the single-item listener only
     * ever receives a null bean.
     */
    public EweiCallBack<T> setDataListClassName(Class<T[]> dataListClassName) {
        this.dataListClassName = dataListClassName;
        this.isListBack = true;
        return this;
    }

    public EweiCallBack<T> setmUseCache(boolean mUseCache) {
        this.mUseCache = mUseCache;
        return this;
    }

    /**
     * The key object is turned into JSON and appended to the URL inside getCacheKey. The same URL
     * with different parameters, such as page 1 and page 2, therefore gets separate cache entries.
     */
    public EweiCallBack<T> setmUseCache(boolean mUseCache, Object cacheKey) {
        this.mUseCache = mUseCache;
        this.cacheKey = GsonUtils.getGsonUtils().toJson(cacheKey);
        return this;
    }

    public EweiCallBack<T> setRequestListener(RequestListener<T> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    /**
     * Also switches to list mode, but the list stays null unless setDataListClassName supplies the
     * array class.
     */
    public EweiCallBack<T> setListRequestListener(RequestListener<List<T>> requestListListener) {
        this.requestListListener = requestListListener;
        this.isListBack = true;
        return this;
    }

    /**
     * 设置是否显示异常的信息
     * @param isShowMsg true 显示  false不显示
     */
    public EweiCallBack<T> setShowThrowableMsg(boolean isShowMsg) {
        this.isShowMsg = isShowMsg;
        return this;
    }

    /**
     * 获取缓存
     */
    public void getCache() {
        getCache(false);
    }

    /**
     * 获取缓存
     * @param isDefaultBack 获取缓存没有数据时是否默认返回
     */
    public void getCache(boolean isDefaultBack) {
        // Reads the stored answer for this call's URL without running the call.
        if (mCall == null) {
            return;
        }
        try {
            String requestUrl = mCall.request().url().toString();
            String resultDataCache = CacheManager.getInstance().getCache(getCacheKey(requestUrl));
            // With isDefaultBack, an empty cache still goes through analysisJson. Empty data
            // leaves isSuccess true, so the listener gets (null, true, true).
            if (isDefaultBack || !TextUtils.isEmpty(resultDataCache)) {
                analysisJson(requestUrl, resultDataCache);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
            // Any failure in key building or parsing reports (null, false, false) only when a
            // default answer was asked for; otherwise nothing is delivered.
            if (isDefaultBack) {
                callBackListener(null, null, false, false);
            }
        }
    }

    public void enqueue() {
        if (mCall == null) {
            return;
        }
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // With no listener, the response is dropped: the body is not read and nothing is
                // cached.
                if (requestListener == null && requestListListener == null) {
                    return;
                }
                try {
                    LogUtils.i(TAG, "" + response.raw().request().url());
                    if (response.isSuccessful()) {
                        //响应成功
                        String resultData = "";
                        if (response.body() != null) {
                            // ResponseBody.string() consumes the stream, so the body is read
                            // exactly once here.
                            resultData = response.body().string();
                        }
                        // Uses the URL of the final request, after any redirects OkHttp followed
                        // itself, both as the cache key and for logging.
                        analysisJson(response.raw().request().url().toString(), resultData);
                    } else {
                        String resultDataCache = "";
                        if (mUseCache) {
                            String requestUrl = call.request().url().toString();
                            resultDataCache = CacheManager.getInstance().getCache(getCacheKey(requestUrl));
                            LogUtils.i(CacheManager.TAG, " onResponse get cache->" + resultDataCache);
                        }
                        // For an HTTP error status, a stored answer is used when caching is on. An
                        // empty value or the literal text "null" counts as no cache.
                        if (TextUtils.isEmpty(resultDataCache) || Utils.equals("null", resultDataCache)) {
                            int errerCode = R.string.network_errer;
                            // Maps 404, 500, 502 and 504 to their own message resources; any other
                            // status keeps the generic network error text.
                            switch (response.code()) {
                                case 404:
                                    errerCode = R.string.network_errer_404;
                                    break;
                                case 502:
                                    errerCode = R.string.network_errer_502;
                                    break;
                                case 500:
                                    errerCode = R.string.network_errer_500;
                                    break;
                                case 504:
                                    errerCode = R.string.network_errer_time_out;
                                    break;
                                case 307:
                                    // A 307 over plain HTTP is handed to redirect, which delivers
                                    // its own callback, so this return skips the toast and failure
                                    // callback. A 307 over HTTPS falls through to the generic
                                    // error.
                                    if (!mCall.request().isHttps()) {
                                        redirect(call, response);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (isShowMsg) {
                                ToastUtils.showToast(errerCode);
                            }
                            // Reports a failed network request with null data after any toast.
                            callBackListener(null, null, false, true);
                        } else {
                            // Replays the stored payload through analysisJson as if it had arrived
                            // fresh.
                            analysisJson(response.raw().request().url().toString(), resultDataCache);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                    // An exception while reading or parsing the body is reported as a failed
                    // network request.
                    callBackListener(null, null, false, true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.e(TAG, t.toString());
                if (requestListener == null && requestListListener == null) {
                    return;
                }
                // 异常处理 从缓存中读取数据
                if (mUseCache) {
                    // Transport failures such as timeouts or an unreachable host fall back to the
                    // stored answer for the original request URL.
                    String requestUrl = call.request().url().toString();
                    String resultDataCache = CacheManager.getInstance().getCache(getCacheKey(requestUrl));
                    LogUtils.i(CacheManager.TAG, "onFailure get cache->" + resultDataCache);
                    if (TextUtils.isEmpty(resultDataCache) || Utils.equals("null", resultDataCache)) {
                        // Here the listener is called before the toast is shown, unlike the
                        // HTTP-error branch above.
                        callBackListener(null, null, false, true);
                        if (isShowMsg) {
                            if (t instanceof SocketTimeoutException) {
                                ToastUtils.showToast(R.string.network_errer_time_out);
                            } else {
                                ToastUtils.showToast(R.string.network_errer);
                            }
                        }
                    } else {
                        analysisJson(requestUrl, resultDataCache);
                    }
                } else {
                    // The no-network warning ignores isShowMsg, so an offline user can see it
                    // followed by the generic or timeout message.
                    if (!Utils.haveNet(EweiDeskInfo.getDeskApplication())) {
                        // 提示当前无网络
                        ToastUtils.showToast(R.string.network_warning);
                    }
                    if (isShowMsg) {
                        if (t instanceof SocketTimeoutException) {
                            ToastUtils.showToast(R.string.network_errer_time_out);
                        } else {
                            ToastUtils.showToast(R.string.network_errer);
                        }
                    }
                    callBackListener(null, null, false, true);
                }
            }
        });
    }

    /**
     * 307 重定向时切换主机并按 Location 重新请求，失败则提示网络问题
     */
    private void redirect(Call<ResponseBody> call, final Response<ResponseBody> response) {
        if (requestListener == null && requestListListener == null) {
            return;
        }
        // Runs before the Location check, so it happens on every plain-HTTP 307 that reaches this
        // point.
        EweiDeskInfo.changeHost();
        Request.Builder newBuilder = call.request().newBuilder();
        final String ssUri = response.headers().get("Location");
        // Without a Location header the method returns without calling any listener.
        if (TextUtils.isEmpty(ssUri)) {
            return;
        }
        LogUtils.i(TAG, "redirect:" + ssUri);
        // Request.Builder.url throws on a Location that is not an absolute http or https URL. The
        // caller's catch in onResponse turns that into a failure callback.
        newBuilder.url(ssUri);
        OkHttpClient client = BaseService.getClient();
        Request request = newBuilder.build();
        // When the redirect points at a different host, the Authorization header is dropped so the
        // token is not forwarded there.
        if (!request.url().host().equalsIgnoreCase(call.request().url().host())) {
            request = request.newBuilder().removeHeader("Authorization").build();
        }
        // Sent through the shared client wrapped by the instrumentation helper. Its callbacks
        // arrive on an OkHttp worker thread, which is why callBackListener reposts to the main
        // thread.
        NBSOkHttp3Instrumentation.newCall(client, request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtils.e(TAG, e.getMessage());
                // 异常处理 从缓存中读取数据
                if (mUseCache) {
                    // On the second hop, the cache is keyed by the Location string, not the
                    // original URL.
                    String resultDataCache = CacheManager.getInstance().getCache(getCacheKey(ssUri));
                    LogUtils.i(CacheManager.TAG, "onFailure get cache->" + resultDataCache);
                    if (TextUtils.isEmpty(resultDataCache) || Utils.equals("null", resultDataCache)) {
                        callBackListener(null, null, false, true);
                        if (isShowMsg) {
                            ToastUtils.showToast(R.string.network_errer);
                        }
                    } else {
                        analysisJson(ssUri, resultDataCache);
                    }
                } else {
                    if (!Utils.haveNet(EweiDeskInfo.getDeskApplication())) {
                        // 提示当前无网络
                        ToastUtils.showToast(R.string.network_warning);
                    }
                    if (isShowMsg) {
                        ToastUtils.showToast(R.string.network_errer);
                    }
                    callBackListener(null, null, false, true);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    LogUtils.i(TAG, "" + ssUri);
                    if (response.isSuccessful()) {
                        //响应成功
                        String resultData = "";
                        if (response.body() != null) {
                            resultData = response.body().string();
                        }
                        // Results are cached under the Location URL, so a later getCache on the
                        // original URL will not find them.
                        analysisJson(ssUri, resultData);
                    } else {
                        String resultDataCache = "";
                        if (mUseCache) {
                            String requestUrl = call.request().url().toString();
                            resultDataCache = CacheManager.getInstance().getCache(getCacheKey(requestUrl));
                            LogUtils.i(CacheManager.TAG, " onResponse get cache->" + resultDataCache);
                        }
                        if (TextUtils.isEmpty(resultDataCache) || Utils.equals("null", resultDataCache)) {
                            // Unlike the first hop, there is no 307 case here, so a second
                            // redirect is not followed and ends as the generic error.
                            callBackListener(null, null, false, true);
                            int errerCode = R.string.network_errer;
                            switch (response.code()) {
                                case 404:
                                    errerCode = R.string.network_errer_404;
                                    break;
                                case 502:
                                    errerCode = R.string.network_errer_502;
                                    break;
                                case 500:
                                    errerCode = R.string.network_errer_500;
                                    break;
                                case 504:
                                    errerCode = R.string.network_errer_time_out;
                                    break;
                                default:
                                    break;
                            }
                            if (isShowMsg) {
                                ToastUtils.showToast(errerCode);
                            }
                        } else {
                            analysisJson(ssUri, resultDataCache);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                    callBackListener(null, null, false, true);
                }
            }
        });
    }


    /**
     * 由请求地址和附加key生成MD5缓存key
     */
    private String getCacheKey(String cacheKey) {
        String response = TextUtils.isEmpty(this.cacheKey) ? cacheKey : cacheKey + this.cacheKey;
        return CacheManager.encryptMD5(response);
    }

    /**
     * 根据返回的数据去解析gson
     * @param resultData
     */
    private void analysisJson(String cacheKey, String resultData) {
        LogUtils.i(CacheManager.TAG, " analysisJson resultData->" + resultData);
        String sResultData = "";
        boolean isSuccess = true;
        // Empty input skips unwrapping: sResultData stays "" and isSuccess stays true, so the
        // listener gets null data marked successful.
        if (!TextUtils.isEmpty(resultData)) {
            ResultObject<Object> mResultInfo = null;
            String status = "";
            String result = "";
            try {
                mResultInfo = GsonUtils.getGsonUtils().fromJson(resultData, TT_RESULT_MAP.getType());
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
                //error 说结构可能变了
            }
            // When the generic envelope fails to parse, a second attempt treats result as an
            // array. Both attempts fill the same status and result strings.
            if (mResultInfo == null) {
                try {
                    ResultObject<List<Object>> tempResult = GsonUtils.parsingHttpResultToList(resultData, Object[].class);
                    if (tempResult != null) {
                        status = tempResult.status;
                        if (tempResult.result != null) {
                            result = GsonUtils.getGsonUtils().toJson(tempResult.result);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                }

            } else {
                status = mResultInfo.status;
                if (mResultInfo.result != null) {
                    result = GsonUtils.getGsonUtils().toJson(mResultInfo.result);
                }
            }
            // An empty status or "0" means success; anything else, for example "1", marks failure.
            // Decoding still continues, so the listener can get data together with
            // isRequestSuccess false.
            if (!(TextUtils.isEmpty(status) || Utils.equals("0", status))) {
                isSuccess = false;
            }
            HttpJsonInfo mHttpJsonInfo = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    mHttpJsonInfo = GsonUtils.getGsonUtils().fromJson(result, HttpJsonInfo.class);
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                    //error 说结构可能变了
                }
            }

            // When result carries an error field, sResultData stays "", so the typed decode below
            // yields null data.
            if (mHttpJsonInfo != null && mHttpJsonInfo.error != null) {
                if ("permission_denied".equals(mHttpJsonInfo.error) || "user_permission_failed".equals(mHttpJsonInfo.error) || "permission_failed".equals(mHttpJsonInfo.error)) {
                    // Permission errors return early with (null, true, false). The data-handling
                    // and cache-update steps below are skipped.
                    callBackListener(null, null, true, false);
                    return;
                } else if ("authorize_error".equals(mHttpJsonInfo.error) || "exceeding_token".equals(mHttpJsonInfo.error) || "invalid_token".equals(mHttpJsonInfo.error) || "expired_token".equals(mHttpJsonInfo.error) || "token_empty".equals(mHttpJsonInfo.error)) {
                    // 退出到登录
                    quitActivity();
                } else {
                    // For any other error code, the server's description is shown only when
                    // message display is enabled.
                    if (isShowMsg && !TextUtils.isEmpty(mHttpJsonInfo.error_description)) {
                        ToastUtils.showToast(mHttpJsonInfo.error_description);
                    }
                }
            } else {
                // Without a result field, the whole body is used as the payload. For example,
                // {"status":"0","id":3} decodes directly into the bean.
                if (!TextUtils.isEmpty(result)) {
                    sResultData = result;
                } else {
                    sResultData = resultData;
                }
            }
        }
        if (isListBack) {
            T[] mHttpInfo = null;
            // In list mode, a missing array class or a decode exception leaves the list null,
            // while the status-derived success flag is kept.
            if (!TextUtils.isEmpty(sResultData) && dataListClassName != null) {
                try {
                    mHttpInfo = GsonUtils.getGsonUtils().fromJson(sResultData, dataListClassName);
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                    //error 说结构可能变了
                }
            }
            if (mHttpInfo != null) {
                // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that
                // the listener can add to or remove from.
                callBackListener(null, new ArrayList<T>(Arrays.asList(mHttpInfo)), isSuccess, true);
            } else {
                callBackListener(null, null, isSuccess, true);
            }
        } else {
            T bean = null;
            // A decode exception only logs and leaves the bean null; the listener is still called
            // once with the status-derived flag.
            if (!TextUtils.isEmpty(sResultData) && dataClassName != null) {
                try {
                    bean = GsonUtils.getGsonUtils().fromJson(sResultData, dataClassName);
                } catch (Exception e) {
                    LogUtils.i(TAG, e.toString());
                    //error 说结构可能变了
                }
            }
            callBackListener(bean, null, isSuccess, true);
        }
        // The cache holds the unwrapped payload, not the raw body. It is written only when it
        // differs from the stored value, and the key uses the URL passed in, which may be the
        // Location of a redirect.
        if (mUseCache) {
            String cache = CacheManager.getInstance().getCache(getCacheKey(cacheKey));
            //数据有变化
            if (!Utils.equals(cache, sResultData)) {
                CacheManager.getInstance().putCache(getCacheKey(cacheKey), sResultData);
            }
        }
    }

    /**
     * 结果回调封装
     * @param isRequestSuccess 是否请求成功
     */
    private void callBackListener(final T bean, final List<T> list, final boolean isRequestSuccess, final boolean isNetworkRequest) {
        // A redirect's second hop answers on okhttp's worker thread; the listeners run on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The runnable calls this method again, so the thread check passes and both listeners
            // run together on the main thread in the same order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBackListener(bean, list, isRequestSuccess, isNetworkRequest);
                }
            });
            return;
        }
        // In list mode this listener receives a null bean; outside list mode the list listener
        // receives null.
        if (requestListener != null) {
            requestListener.requestInfo(bean, isRequestSuccess, isNetworkRequest);
        }
        if (requestListListener != null) {
            requestListListener.requestInfo(list, isRequestSuccess, isNetworkRequest);
        }
    }


    private void quitActivity() {
        // The WebSocket service is stopped only when one is registered and the application object
        // exists.
        if (EweiDeskInfo.getWsService() != null && EweiDeskInfo.getDeskApplication() != null) {
            EweiDeskInfo.getDeskApplication().stopService(new Intent(EweiDeskInfo.getDeskApplication(), WebSocketService.class));
        }
        MyPushManager.getInstance(EweiDeskInfo.getDeskApplication()).stopPush();
        // 出现授权失败 清除本地登录信息
        EweiDeskInfo.getmSharedPrefs().remove("user_pwd");
        EweiDeskInfo.removeToken();
        EweiDeskInfo.clearIsOpenLoction();
        EweiAssetInfo.removeToken(EweiDeskInfo.getDeskApplication());
        ToastUtils.showToast("授权失败，请重新登录");
        // Closes every screen and opens the login screen; analysisJson still goes on to deliver
        // its callback after this returns.
        EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();
    }


}

/*
 * Builds the Retrofit instances that service subclasses use to call the helpdesk host, the asset
 * URL or any given base URL, and offers helpers that wrap calls in EweiCallBack and turn key/value
 * arguments into parameter maps. The main and asset Retrofit instances are created lazily, and the
 * reset methods rebuild them with the URL that is current at that moment. Every OkHttpClient built
 * here shares one 10 MB disk cache. The clients differ in which token they send as the "_token"
 * header. Temporary Retrofit instances reuse one lazily created client of the main kind.
 */
package com.valnerio.helpdesk.service.base;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHttpAddress;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.utility.EweiCacheFileUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RetrofitService基类
 */
@NBSInstrumented
public abstract class BaseService extends EweiHttpAddress {

    private static final String TAG = "BaseService";
    /**
     * Bound to the asset URL read when it was built; it stays null until getAssetRetrofit or
     * resetAssetRetrofit runs.
     */
    private static Retrofit assestRetrofit;
    /**
     * Bound to the EweiDeskInfo host read when it was built, so a later host change has no effect
     * until resetRetrofit is called.
     */
    private static Retrofit mainRetrofit;
    /**
     * Shared by every client built here; getCache creates it once.
     */
    private static Cache httpCache;
    /**
     * Created on the first getTempRetrofit call and then reused for every base URL.
     */
    private static OkHttpClient tempClient;
    /**
     * Timeouts are in milliseconds and are passed with TimeUnit.MILLISECONDS: 20 * 1000 gives 20 s
     * to connect, and the read and write timeouts are 30 s each.
     */
    private static final int CONNECT_TIME_OUT = 20 * 1000;
    private static final int READ_TIME_OUT = 30 * 1000;
    private static final int WRITE_TIME_OUT = 30 * 1000;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of response cache.
     */
    private static final long CACHE_MAX_SIZE = 10 * 1024 * 1024;
    /**
     * Step size for buildParams, which reads one key and one value per pair.
     */
    private static final int DOUBLE_NUM = 2;

    /**
     * Retrofit
     *
     * @return Retrofit
     */
    protected static Retrofit getRetrofit() {
        // Lazy creation, so the host is read on first use rather than at class load.
        if (mainRetrofit == null) {
            resetRetrofit();
        }
        return mainRetrofit;
    }

    /**
     * reset
     */
    public static void resetRetrofit() {
        // Each reset also builds a fresh OkHttpClient through getClient; the disk cache is still
        // shared through getCache.
        mainRetrofit = new Retrofit.Builder()
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGsonUtils()))
                .baseUrl(EweiDeskInfo.getmHost())
                .build();
    }

    /**
     * Retrofit
     *
     * @param baseUrl baseUrl
     * @return Retrofit
     */
    protected static Retrofit getTempRetrofit(String baseUrl) {
        // Builds a new Retrofit on every call over one shared OkHttpClient, unlike
        // getRetrofit.
        return new Retrofit.Builder()
                .client(getTempClient())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGsonUtils()))
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * getAssetRetrofit
     *
     * @return Retrofit
     */
    protected static Retrofit getAssetRetrofit() {
        if (assestRetrofit == null) {
            resetAssetRetrofit();
        }
        return assestRetrofit;
    }

    /**
     * 重置assetRetrofit
     */
    public static void resetAssetRetrofit() {
        // Reads EweiSettingConfig's asset URL now; the asset token, by contrast, is read on each
        // request by the client's interceptor.
        assestRetrofit = new Retrofit.Builder()
                .client(getAssetClient())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGsonUtils()))
                .baseUrl(EweiSettingConfig.getmAssetUrl())
                .build();
    }

    /**
     * Synchronized so concurrent first calls create only one Cache. After that the file argument
     * is ignored, and every client uses the directory from the first call.
     */
    private static synchronized Cache getCache(File file) {
        if (httpCache == null) {
            httpCache = new Cache(file, CACHE_MAX_SIZE);
        }
        return httpCache;
    }

    /**
     * Built through getClient, so temporary requests carry the desk token header and pass through
     * TokenParamIntercepter.
     */
    private static synchronized OkHttpClient getTempClient() {
        if (tempClient == null) {
            tempClient = getClient();
        }
        return tempClient;
    }

    /**
     * Every call builds a new client sharing one Cache with getClient.
     */
    protected static OkHttpClient getAssetClient() {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true);
        String cachePath = EweiCacheFileUtils.BASE_FILE_PATH;
        File file = new File(cachePath);
        return builder
                .cache(getCache(file))
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // The application and asset token are read on each request, so a
                                // changed token applies without rebuilding the client.
                                Request request = chain.request();
                                Request.Builder newBuilder = request.newBuilder();
                                if (EweiDeskInfo.getDeskApplication() != null)
                                    newBuilder.addHeader("User-Agent", Utils.getAndroidSystemInfo(EweiDeskInfo.getDeskApplication()));
                                // The header is added only when the token is non-empty, so calls
                                // made before an asset token exists go out without "_token".
                                if (!TextUtils.isEmpty(EweiAssetInfo.getAssetToken()))
                                    newBuilder.addHeader("_token", EweiAssetInfo.getAssetToken());

                                // Sends the copied request with the added headers in place of the
                                // original.
                                return chain.proceed(newBuilder.build());
                            }
                        })
                .build();
    }


    /**
     * getClient
     *
     * @return OkHttpClient
     */
    protected static OkHttpClient getClient() {
        // Returns a new client on every call; resetRetrofit and getTempClient are its callers
        // here.
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true);
        String cachePath = EweiCacheFileUtils.BASE_FILE_PATH;
        File file = new File(cachePath);
        // OkHttp runs interceptors in the order they are added: the header interceptor runs first,
        // then TokenParamIntercepter sees the request that already has the headers.
        return builder
                .cache(getCache(file))
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder newBuilder = request.newBuilder();
                                if (EweiDeskInfo.getDeskApplication() != null)
                                    newBuilder.addHeader("User-Agent", Utils.getAndroidSystemInfo(EweiDeskInfo.getDeskApplication()));
                                // Uses the desk token rather than the asset token. It is checked
                                // for each request, and the header is skipped when the token is
                                // empty.
                                if (!TextUtils.isEmpty(EweiDeskInfo.getmToken()))
                                    newBuilder.addHeader("_token", EweiDeskInfo.getmToken());
                                return chain.proceed(newBuilder.build());
                            }
                        })
                .addInterceptor(new TokenParamIntercepter())
                .build();
    }

    /**
     * build callBack
     *
     * @param call call
     * @return callBack
     */
    protected <T> EweiCallBack<T> buildCallBack(Call<ResponseBody> call) {
        // T is inferred from the caller's assignment; no class is given for parsing here.
        return new EweiCallBack<>(call);
    }

    /**
     * build callBack for a T[] result
     *
     * @param call           call
     * @param dataListClass: T class[]
     * @return EweiCallBack<T>
     */
    protected <T> EweiCallBack<T> buildListCallBack(Call<ResponseBody> call, Class<T[]> dataListClass) {
        // setDataListClassName is chained on the new callback, and its result is returned as the
        // callback.
        return new EweiCallBack<T>(call).setDataListClassName(dataListClass);
    }

    /**
     * build callBack
     *
     * @param call      call
     * @param dataClass dataClass
     * @return callBack
     */
    protected <T> EweiCallBack<T> buildCallBack(Call<ResponseBody> call, Class<T> dataClass) {
        // The dataClass is handed to EweiCallBack, which the caller uses to type the result as T.
        return new EweiCallBack<>(call, dataClass);
    }

    /**
     * build Params from alternating key / value arguments
     *
     * @param params incomes
     * @return Map<String, Object>
     */
    protected Map<String, Object> buildParams(Object... params) {
        // An odd count throws before any map is built. A null array is let through and yields an
        // empty map.
        if (params != null && params.length % DOUBLE_NUM != 0)
            throw new RuntimeException("params not double");
        Map<String, Object> map = new HashMap<>();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i += DOUBLE_NUM) {
                // Keys go through String.valueOf, so a null key becomes "null", and a repeated key
                // keeps its last value. For example, buildParams("page", 1, "size", 20) yields
                // {page=1, size=20}.
                map.put(String.valueOf(params[i]), params[i + 1]);
            }
        }
        return map;
    }

}

/*
 * Loads app configuration from the server (OEM settings, an upload token, notice settings,
 * permissions, custom fields, service catalog and console shortcuts) and posts feedback, through
 * one shared service object over a private Retrofit interface. Most methods pass their result
 * straight to the caller's listener. requestOEMConfig and requestQiniuToken take no listener and
 * store what arrives in EweiDeskInfo instead. getUserPermissions and getConsoleShortcuts can first
 * read a cached body from CacheManager, keyed by the MD5 of the URL the Retrofit Call would
 * request, before or instead of going to the network.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.entity.CustomFieldResult;
import com.valnerio.helpdesk.entity.Feedback;
import com.valnerio.helpdesk.entity.OEMConfig;
import com.valnerio.helpdesk.entity.Permission;
import com.valnerio.helpdesk.entity.QiniuToken;
import com.valnerio.helpdesk.entity.ServiceCatalogMap;
import com.valnerio.helpdesk.entity.ShortcutResult;
import com.valnerio.helpdesk.entity.UserNoticeConfig;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.CacheManager;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * 配置相关Service
 */

@NBSInstrumented
public class ConfigService extends BaseService {
  private static final String TAG = "ConfigService";

  private static ConfigService instance = null;

  /**
   * Lazily created and synchronized, so concurrent first calls share one instance.
   */
  public static synchronized ConfigService getInstance() {
    if (instance == null) {
      instance = new ConfigService();
    }
    return instance;
  }

  /**
   * 请求OEM 配置
   */
  public void requestOEMConfig() {
    // The built-in listener keeps the result only when it is non-null, in two places: EweiDeskInfo
    // in memory and, as JSON, the oem_config preference. A null result leaves both as they were.
    // Errors are not shown to the user.
    buildCallBack(getService().getOEMConfig(), OEMConfig.class)
        .setShowThrowableMsg(false)
        .setmUseCache(true)
        .setRequestListener(new EweiCallBack.RequestListener<OEMConfig>() {
          @Override
          public void requestInfo(OEMConfig t, boolean useCache, boolean isUIThread) {
            if (t != null) {
              Gson gson = GsonUtils.getGsonUtils();
              // Serialized with the shared Gson from GsonUtils, so the stored JSON matches what
              // that Gson can read back later.
              String json = NBSGsonInstrumentation.toJson(gson, t);
              EweiDeskInfo.setOemConfig(t);
              EweiDeskInfo.getmSharedPrefs().setParam("oem_config", json);
            }
          }
        }).enqueue();
  }

  /**
   * 请求七牛token
   */
  public void requestQiniuToken() {
    buildCallBack(getService().requestQiniuToken(), QiniuToken.class)
        .setShowThrowableMsg(false)
        .setmUseCache(true)
        .setRequestListener(new EweiCallBack.RequestListener<QiniuToken>() {
          @Override
          public void requestInfo(QiniuToken t, boolean useCache, boolean isUIThread) {
            // The stored token is replaced only by a non-empty one, so a null or empty reply keeps
            // the previous token.
            if (t != null && !TextUtils.isEmpty(t.qiniu_token)) {
              EweiDeskInfo.setQiniuToken(t.qiniu_token);
            }
          }
        }).enqueue();
  }

  /**
   * 获取用户通知配置
   *
   * @param listener
   */
  public void getNoticeConfig(EweiCallBack.RequestListener<UserNoticeConfig> listener) {
    buildCallBack(getService().getNoticeConfig(), UserNoticeConfig.class)
        .setShowThrowableMsg(false)
        .setmUseCache(true)
        .setRequestListener(listener)
        .enqueue();
  }

  /**
   * 设置用户通知配置
   *
   * @param config
   * @param listener
   */
  public void setNoticeConfig(UserNoticeConfig config, EweiCallBack.RequestListener listener) {
    // The whole config is the PUT body, the cache is off and errors stay silent. The listener is
    // untyped.
    buildCallBack(getService().setNoticeConfig(config))
        .setShowThrowableMsg(false)
        .setmUseCache(false)
        .setRequestListener(listener)
        .enqueue();
  }

  /**
   * 加载用户权限集合
   *
   * @param listener
   */
  public void getUserPermissions(boolean useCache, String engineerId, EweiCallBack.RequestListener<Permission> listener) {
    // The engineerId map is built once and shared by the cache-key lookup and the network call.
    // This keeps both on the same URL.
    Map<String, Object> params = buildParams("engineerId", engineerId);

    if (useCache) {
      Permission t = null;
      try {
        // The Call is created only to read its request URL, for example
        // /api/v1/permissions.json?engineerId=…, and is never executed. The MD5 of that URL is the
        // key for the cached body.
        String urlKey = getService().getUserPermissions(params).request().url().toString();
        if (!TextUtils.isEmpty(urlKey)) {
          String result = CacheManager.getInstance().getCache(CacheManager.encryptMD5(urlKey));
          if (!TextUtils.isEmpty(result)) {
            Gson gson = GsonUtils.getGsonUtils();
            t = NBSGsonInstrumentation.fromJson(gson, result, Permission.class);
          }
        }
        // The cached copy is used only if it parsed and has a non-null permission field. It is
        // then delivered synchronously, flagged as coming from cache. A miss, an incomplete copy
        // or any exception falls through to the network branch by recursing with useCache false.
        if (t != null && t.permission != null && listener != null) {
          listener.requestInfo(t, true, true);
        } else {
          getUserPermissions(false, engineerId, listener);
        }
      } catch (Exception e) {
        getUserPermissions(false, engineerId, listener);
      }
    } else {
      // Called before the request is enqueued, so it runs whether or not the request later
      // succeeds.
      EweiPermission.setPermissionTime();
      buildCallBack(getService().getUserPermissions(params), Permission.class)
          .setShowThrowableMsg(true)
          .setmUseCache(true)
          .setRequestListener(listener)
          .enqueue();
    }
  }

  /**
   * 获取自定义字段列表
   *
   * @param scope          作用域
   * @param page
   * @param count
   * @param include_fields
   * @param listener
   */
  public void requestCustomField(String scope, int page, int count, String include_fields, EweiCallBack.RequestListener<CustomFieldResult> listener) {
    // A null or empty scope returns at once without calling the listener, so a caller waiting on
    // it gets no callback.
    if (TextUtils.isEmpty(scope)) {
      return;
    }

    // scope is required and always sent next to paging. include_fields is added only when
    // non-empty.
    Map<String, Object> params = buildParams("_page", page, "_count", count, "scope", scope);
    if (!TextUtils.isEmpty(include_fields)) {
      params.put("include_fields", include_fields);
    }
    buildCallBack(getService().requestCustomField(params), CustomFieldResult.class)
        .setShowThrowableMsg(false)
        .setmUseCache(true)
        .setRequestListener(listener)
        .enqueue();
  }

	/**
	 * 获取服务目录列表
	 * @param listener
     */
	public void requestServiceCatalog(EweiCallBack.RequestListener<List<ServiceCatalogMap>> listener){
      // Parsed as a ServiceCatalogMap array and delivered as a List through the list listener
      // setter.
      buildListCallBack(getService().requestServiceCatalog(),ServiceCatalogMap[].class)
			  .setShowThrowableMsg(false)
			  .setmUseCache(true)
			  .setListRequestListener(listener)
			  .enqueue();
	}

	/**
	 *意见反馈
	 * @param feedback
	 * @param listener
     */
	public void sendFeedback(Feedback feedback,EweiCallBack.RequestListener listener){
		// The Feedback entity is the POST body. The cache is off so every submission reaches the
		// server.
		buildCallBack(getService().sendFeedback(feedback),CustomFieldResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取EweiVE域名
	 * @param listener
     */
	public void getAssetDomain(EweiCallBack.RequestListener<String> listener){
		// The reply is parsed as a plain String. The cache is off, so each call fetches it anew.
		buildCallBack(getService().getAssetDomain(),String.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取控制台Shortcuts
	 * @param useCache
	 * @param listener
     */
	public void getConsoleShortcuts(boolean useCache, EweiCallBack.RequestListener<ShortcutResult> listener) {
		// include_fields is fixed, so the cache-key URL is the same on every call.
		Map<String, Object> params = buildParams("include_fields", "id,name,count,type,typeKey,view.id,view.title,view.isSystemDefault,view.filter");

		if (useCache) {
			ShortcutResult t = null;
			try {
				// As in getUserPermissions, the Call only supplies its URL for the MD5 cache key
				// and is not executed here.
				String urlKey = getService().getConsoleShortcuts(params).request().url().toString();
				LogUtils.i(TAG, "urlKey------" + urlKey);
				if (!TextUtils.isEmpty(urlKey)) {
					String result = CacheManager.getInstance().getCache(CacheManager.encryptMD5(urlKey));
					if (!TextUtils.isEmpty(result)) {
						Gson gson = GsonUtils.getGsonUtils();
						t = NBSGsonInstrumentation.fromJson(gson, result, ShortcutResult.class);
					}
				}
				// A cached result goes to the listener synchronously, flagged as cached. The fresh
				// result arrives later, so the listener may be called twice.
				if (t != null) {
					if (listener != null) {
						listener.requestInfo(t, true, true);
					}
				}
			} catch (Exception e) {
				// Exceptions are only logged here, unlike getUserPermissions, because the finally
				// block issues the network request anyway.
				LogUtils.i(TAG, e.toString());
			} finally {
				// Runs after every cache attempt (hit, miss or exception), so the network is
				// always queried when useCache is true.
				getConsoleShortcuts(false, listener);
			}
		} else {
			buildCallBack(getService().getConsoleShortcuts(params), ShortcutResult.class)
					.setShowThrowableMsg(true)
					.setmUseCache(true)
					.setRequestListener(listener)
					.enqueue();
		}

	}

	/**
	 * Builds a new proxy from getRetrofit() on every call, the same as in ClientService.
	 */
	private IConfigService getService() {
    return getRetrofit().create(IConfigService.class);
  }


  /**
   * Paths mix /api/v1, /api and /api2 prefixes. GET methods send maps as query parameters, PUT and
   * POST send their argument as the body, and every method returns the raw ResponseBody for the
   * callback wrapper to parse.
   */
  private interface IConfigService {
    @GET("/api/v1/provider/oem_config")
    Call<ResponseBody> getOEMConfig();

    @GET("/api/v1/qiniu_token.json")
    Call<ResponseBody> requestQiniuToken();

    @GET("/api/user_notice_config.json")
    Call<ResponseBody> getNoticeConfig();

    @PUT("/api/user_notice_config.json")
    Call<ResponseBody> setNoticeConfig(@Body UserNoticeConfig config);

    @GET("/api/v1/permissions.json")
    Call<ResponseBody> getUserPermissions(@QueryMap Map<String, Object> params);

    @GET("/api/v1/custom_fields.json")
    Call<ResponseBody> requestCustomField(@QueryMap Map<String, Object> params);

	  @GET("/api/v1/service_catalogs/list_name")
	  Call<ResponseBody> requestServiceCatalog();

	  @POST("/api/v1/feedback.json")
	  Call<ResponseBody> sendFeedback(@Body Feedback feedbackStr);

	  @POST(value = "/api2/OpenAppStoreApi.getEweiVeHost")
	  Call<ResponseBody> getAssetDomain();

	  @GET("/api/v1/console_shortcuts.json")
	  Call<ResponseBody> getConsoleShortcuts(@QueryMap Map<String, Object> params);
  }
}

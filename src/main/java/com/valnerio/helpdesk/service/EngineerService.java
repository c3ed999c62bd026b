/*
 * Exposes the engineer, user, role, push-setting and service-desk endpoints as listener-based
 * calls through a lazily created singleton. Each public method gathers path values, a query map or
 * a request body, gets a call from IEngineerService, and hands it to the BaseService callback
 * builder with a result class, an error-display flag and a cache flag before enqueueing. Every
 * write operation turns caching off, and most lookups turn it on. The batch online, ticket-count
 * and chat-count lookups parse array responses into lists and suppress error messages.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.entity.EnginnerListResult;
import com.valnerio.helpdesk.entity.Password;
import com.valnerio.helpdesk.entity.RoleResult;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserListByIdsResult;
import com.valnerio.helpdesk.entity.UserMobileConfig;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class EngineerService extends BaseService {
	private static final String TAG = EngineerService.class.getSimpleName();
	private static EngineerService instance = null;

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized EngineerService getInstance() {
		if (instance == null) {
			instance = new EngineerService();
		}
		return instance;
	}

	/**
	 * 获取工程师信息
	 */
	public void getEngineerInfo(String userId, EweiCallBack.RequestListener<Engineer> listener) {
		// Delegates with error messages hidden and an empty include_fields query value.
		getEngineerInfo(false, userId, "", listener);
	}

	public void getEngineerInfo(boolean showThrowableMsg, String userId,
								String includeFields, EweiCallBack.RequestListener<Engineer> listener) {
		// Engineer details always go through the cache, whichever overload is used; only the
		// error-display flag and include_fields differ.
		buildCallBack(getService().getEngineerInfo(userId, includeFields), Engineer.class)
				.setShowThrowableMsg(showThrowableMsg)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 删除用户
	 */
	public void deleteEngineer(String ids, EweiCallBack.RequestListener listener) {
		// ids is sent as a single string value under the ids key of the POST body; this method
		// does no splitting or joining.
		Map<String, Object> params = buildParams("ids", ids);
		buildCallBack(getService().deleteEngineer(params))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 批量（取消）激活工程师
	 */
	public void batchEnableEngineer(boolean enable, String ids, EweiCallBack.RequestListener listener) {
		// Only the enable flag goes in the body; the ids string is placed in the {engrId} path
		// segment instead.
		Map<String, Object> params = buildParams("enable", enable);
		buildCallBack(getService().batchEnableEngineer(ids, params))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 更新用户信息
	 */
	public void updateEngineerInfo(Engineer engineer, EweiCallBack.RequestListener listener) {
		// The path id comes from engineer.id through String.valueOf, so a null engineer throws
		// before any request is made. The same PUT endpoint serves updateUserInfo, which takes the
		// id as a separate argument.
		buildCallBack(getService().updateEngineerInfo(String.valueOf(engineer.id), engineer))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 新增工程师
	 */
	public void saveEngineer(Engineer engineer, EweiCallBack.RequestListener<Engineer> listener) {
		buildCallBack(getService().saveEngineer(engineer), Engineer.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 拉取角色列表
	 */
	public void getRoleList(String providerId, EweiCallBack.RequestListener<RoleResult> listener) {
		// Asks for up to 999 roles in one page for the given provider. The _filter value is a
		// fixed literal: it limits roles to type engineer and passes the ${current_provider_id}
		// token unchanged, since nothing here substitutes it.
		Map<String, Object> params = buildParams("_count", 999, "provider_id", providerId);
		params.put("_filter", "{'$and':[{'$eq':{'provider.id':${current_provider_id}}},{'$eq'" +
				":{'type':'engineer'}}]}");
		buildCallBack(getService().getRoleList(params), RoleResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 修改登录密码
	 */
	public void updatePwd(Password password, String engineerId, EweiCallBack.RequestListener listener) {
		// The engineer id fills the path and the Password object is the PUT body.
		buildCallBack(getService().updatePwd(engineerId, password))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取当前用户的推送设置
	 */
	public void requestUserMobileConfig(String engineerId,
										EweiCallBack.RequestListener<UserMobileConfig> requestListener) {
		// Push settings are read through the cache, with error messages shown.
		buildCallBack(getService().getUserMobileConfig(engineerId), UserMobileConfig.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 保存当前用户的推送设置
	 */
	public void saveUserMobileConfig(UserMobileConfig userMobileConfig, String engineerId, EweiCallBack.RequestListener listener) {
		// Overwrites os on the caller's object before sending; this matches the os=android query
		// fixed in the endpoint.
		userMobileConfig.os = "android";
		buildCallBack(getService().saveUserMobileConfig(engineerId, userMobileConfig))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 更新用户信息
	 */
	public void updateUserInfo(Engineer engineer, String engineerId, EweiCallBack.RequestListener listener) {
		// Unlike updateEngineerInfo, the path id comes from engineerId and not from engineer.id,
		// so the two values may differ.
		buildCallBack(getService().updateUserInfo(engineerId, engineer))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 通过ID获取用户信息及组织列表
	 */
	public void getUserDetail(Integer engineerId, EweiCallBack.RequestListener<User> requestListener) {
		// Wraps the id in a body map for the POST findById call; errors are not shown and the
		// result goes through the cache.
		Map<String, Object> params = buildParams("id", engineerId);
		buildCallBack(getService().getUserInfo(params), User.class)
				.setShowThrowableMsg(false)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 通过IDS批量获取用户简格式列表
	 */
	public void getUserByIds(String idsStr, EweiCallBack.RequestListener<UserListByIdsResult> requestListener) {
		// idsStr is sent as one ids query value, and this read turns caching off.
		buildCallBack(getService().getUserByIds(idsStr), UserListByIdsResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 搜索工程师列表
	 */
	public void searchEngineerList(String searchKey, int page, int size, String conditions,
								   String fields, EweiCallBack.RequestListener<EngineerListResult> requestListener) {
		// _page and _count are always sent. conditions, include_fields and searchKey are added
		// only when non-empty, so null or blank values are left out instead of being sent empty.
		Map<String, Object> params = buildParams("_page", page, "_count", size);
		if (!TextUtils.isEmpty(conditions)) {
			params.put("conditions", conditions);
		}
		if (!TextUtils.isEmpty(fields)) {
			params.put("include_fields", fields);
		}
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("searchKey", searchKey);
		}
		buildCallBack(getService().searchEngineerList(params), EngineerListResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 获取异常工程师列表
	 */
	public void unusualEngineerList(int page, int size, String fields,
									EweiCallBack.RequestListener<EngineerListResult> requestListener) {
		// Uses the same paging as the search; include_fields is added only when non-empty.
		Map<String, Object> params = buildParams("_page", page, "_count", size);
		if (!TextUtils.isEmpty(fields)) {
			params.put("include_fields", fields);
		}
		buildCallBack(getService().unusualEngineerList(params), EngineerListResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 范围内获取工程师
	 */
	public void requestRangeEngineer(LatLng latLng, double offset, String searchKey, int page,
									 int size, EweiCallBack.RequestListener<EnginnerListResult> requestListener) {
		// A null point, or one that Utils.isLocation rejects, returns without a request and
		// without calling the listener.
		if (latLng == null || !Utils.isLocation(latLng.latitude, latLng.longitude)) {
			return;
		}
		// Rounds each coordinate half-up to 10 decimal places; for example, a latitude near
		// 31.230412345678912 becomes 31.2304123457.
		double convertLat = new BigDecimal(latLng.latitude).setScale(10,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		double convertLon = new BigDecimal(latLng.longitude).setScale(10,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		Map<String, Object> params = buildParams("_page", page, "_count", size);
		// Longitude is sent as axisX and latitude as axisY, together with the radius value offset.
		params.put("axisX", convertLon);
		params.put("axisY", convertLat);
		params.put("offset", offset);
		// The search key travels under the engineerId parameter, not under searchKey.
		params.put("engineerId", searchKey);
		buildCallBack(getService().requestRangeEngineer(params), EnginnerListResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 获取工程师服务时段
	 */
	public void getServiceDesk(String typeId, EweiCallBack.RequestListener<ServiceDesk> requestListener) {
		// typeId fills the {id} segment of the service-desk detail path, and the result is cached.
		buildCallBack(getService().getServiceDesk(typeId), ServiceDesk.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 取消工程师服务时段
	 */
	public void deleteServiceDesk(String id, EweiCallBack.RequestListener requestListener) {
		buildCallBack(getService().deleteServiceDesk(id))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * Posts the id list as userIds and parses the array response into a list, with errors silent
	 * and the cache on; the ticket and chat counts below follow the same pattern, keyed by
	 * engineerIds.
	 */
	public void listOnlineByUserIds(List<Integer> userIds, EweiCallBack.RequestListener<List<EngineerOnlineStatus>> requestLister) {
		Map<String, Object> params = buildParams("userIds", userIds);
		buildListCallBack(getService().listOnlineByUserIds(params), EngineerOnlineStatus[].class)
				.setShowThrowableMsg(false)
				.setmUseCache(true)
				.setListRequestListener(requestLister)
				.enqueue();
	}

	public void countTicketByEngineerIds(List<Integer> engineerIds, EweiCallBack.RequestListener<List<EngineerTicketCount>> requestListener) {
		Map<String, Object> params = buildParams("engineerIds", engineerIds);
		buildListCallBack(getService().countTicketByEngineerIds(params), EngineerTicketCount[].class)
				.setShowThrowableMsg(false)
				.setmUseCache(true)
				.setListRequestListener(requestListener)
				.enqueue();
	}

	public void countChatByEngineerIds(List<Integer> engineerIds, EweiCallBack.RequestListener<List<EngineerChatCount>> requestListener) {
		Map<String, Object> params = buildParams("engineerIds", engineerIds);
		buildListCallBack(getService().countChatByEngineerIds(params), EngineerChatCount[].class)
				.setShowThrowableMsg(false)
				.setmUseCache(true)
				.setListRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * 更新工程师服务时段
	 */
	public void updateServiceDesk(ServiceDesk serviceDesk, EweiCallBack.RequestListener listener) {
		// The path id comes from serviceDesk.id through String.valueOf, and the whole object is
		// the PUT body.
		buildCallBack(getService().updateServiceDesk(String.valueOf(serviceDesk.id),
				serviceDesk))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 创建工程师服务时段
	 */
	public void createServiceDesk(ServiceDesk serviceDesk, EweiCallBack.RequestListener<ServiceDesk> listener) {
		// The created service desk is parsed from the response so that the caller receives the
		// saved object.
		buildCallBack(getService().createServiceDesk(serviceDesk), ServiceDesk.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * Builds a new Retrofit proxy from getRetrofit on each call.
	 */
	private IEngineerService getService() {
		return getRetrofit().create(IEngineerService.class);
	}

	private interface IEngineerService {

		@GET("/api/v1/engineers/{engrId}.json")
		Call<ResponseBody> getEngineerInfo(@Path("engrId") String userId,
										   @Query("include_fields") String includeFields);

		/**
		 * 删除工程师
		 */
		@POST("/api/v1/engineers/batch_delete.json")
		Call<ResponseBody> deleteEngineer(@Body Map<String, Object> params);

		/**
		 * 批量（取消）激活工程师
		 */
		@POST("/api/v1/engineer/{engrId}/enable.json")
		Call<ResponseBody> batchEnableEngineer(@Path("engrId") String id, @Body Map<String,
				Object> params);

		/**
		 * 修改工程师信息
		 */
		@PUT("/api/v1/engineers/{engrId}.json")
		Call<ResponseBody> updateEngineerInfo(@Path("engrId") String engineerId,
											  @Body Engineer engineer);

		/**
		 * 新增工程师
		 */
		@POST("/api/v1/engineer/save")
		Call<ResponseBody> saveEngineer(@Body Engineer engineer);

		/**
		 * 获取用户角色列表
		 * 拉取角色列表
		 */
		@GET("/api/v1/role.json")
		Call<ResponseBody> getRoleList(@QueryMap Map<String, Object> params);

		/**
		 * 修改登录密码
		 */
		@PUT("/api/v1/engineers/{engrId}/password.json")
		Call<ResponseBody> updatePwd(@Path("engrId") String engineerId, @Body Password password);

		/**
		 * os=android is written into the relative URL itself, so both this read and the PUT below
		 * always address the Android settings.
		 */
		@GET("/api/v1/users/{userId}/user_mobile_notify_config.json" + "?os=android")
		Call<ResponseBody> getUserMobileConfig(@Path("userId") String userId);

		@PUT("/api/v1/users/{userId}/user_mobile_notify_config.json" + "?os=android")
		Call<ResponseBody> saveUserMobileConfig(@Path("userId") String userId, @Body UserMobileConfig config);

		/**
		 * 更新用户信息
		 */
		@PUT("/api/v1/engineers/{engrId}.json")
		Call<ResponseBody> updateUserInfo(@Path("engrId") String engineerId,
										  @Body Engineer engineer);

		/**
		 * 获取用户信息
		 */
		@POST("/api2/OpenUserApi.findById")
		Call<ResponseBody> getUserInfo(@Body Map<String, Object> params);

		/**
		 * 通过IDS批量获取用户简格式列表
		 */
		@GET("/api/v1/customers/by_ids.json")
		Call<ResponseBody> getUserByIds(@Query("ids") String ids);

		/**
		 * 工程师搜索列表
		 */
		@GET("/api/v1/engineers/multi_condition.json")
		Call<ResponseBody> searchEngineerList(@QueryMap Map<String, Object> options);

		/**
		 * 获取异常工程师列表
		 */
		@GET("/api/v1/engineers/unusual")
		Call<ResponseBody> unusualEngineerList(@QueryMap Map<String, Object> options);

		/**
		 * Receives the paging values, axisX, axisY, offset and engineerId from
		 * requestRangeEngineer.
		 */
		@GET("/api/v1/engineers/user_position.json")
		Call<ResponseBody> requestRangeEngineer(@QueryMap Map<String, Object> options);

		/**
		 * 工程师服务时段
		 */
		@GET("/api/v1/service_desks/detail/{id}.json")
		Call<ResponseBody> getServiceDesk(@Path("id") String typeId);

		/**
		 * 删除工程师服务时段
		 */
		@DELETE("/api/v1/service_desks/{id}.json")
		Call<ResponseBody> deleteServiceDesk(@Path("id") String id);

		@POST("/api2/OpenUserOnlineApi.listByUserIds")
		Call<ResponseBody> listOnlineByUserIds(@Body Map<String, Object> params);

		@POST("/api2/OpenTicketApi.countByEngineerIds")
		Call<ResponseBody> countTicketByEngineerIds(@Body Map<String, Object> params);

		@POST("/api2/OpenChatApi.countByEngineerIds")
		Call<ResponseBody> countChatByEngineerIds(@Body Map<String, Object> params);

		/**
		 * 修改工程师服务时段
		 */
		@PUT("/api/v1/service_desks/detail/{id}.json")
		Call<ResponseBody> updateServiceDesk(@Path("id") String id, @Body ServiceDesk serviceDesk);

		/**
		 * 创建工程师服务时段
		 */
		@POST("/api/v1/service_desks.json")
		Call<ResponseBody> createServiceDesk(@Body ServiceDesk serviceDesk);

	}
}

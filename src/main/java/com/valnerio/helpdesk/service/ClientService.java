/*
 * Wraps the server's customer and customer-group endpoints in one shared service object. Each
 * public method packs its arguments into a parameter map, a path value or an entity body. It then
 * gets a Retrofit proxy of the private endpoint interface through getService, wraps the resulting
 * Call with the BaseService callback builder and enqueues it, so the parsed result reaches the
 * caller's listener asynchronously. Lookups turn the cache flag on, and writes (reset, merge,
 * blacklist, delete, create, update, batch group change) turn it off. Every method asks for error
 * messages to be shown.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.entity.UserGroupResult;
import com.valnerio.helpdesk.entity.UserSimpleResult;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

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
import retrofit2.http.QueryMap;

/**
 * 用户相关Service
 */

public class ClientService extends BaseService {
	private static final String TAG = "ClientService";
	private static ClientService instance = null;

	/**
	 * Created lazily on the first call. The method is synchronized so two threads making that
	 * first call at once cannot build two instances.
	 */
	public static synchronized ClientService getInstance() {
		if (instance == null) {
			instance = new ClientService();
		}
		return instance;
	}

	/**
	 * 获取用户列表
	 *
	 * @param page
	 * @param count
	 * @param searchKey
	 * @param conditions
	 * @param listener
	 */
	public void getClientList(int page, int count, String searchKey, String conditions, String include_fields, EweiCallBack.RequestListener<ClientListResult> listener) {
		// Paging is always sent. The three filters are added only when they are neither null nor
		// empty, so page 1, count 20 and null filters query with just _page=1 and _count=20. The
		// later put calls rely on buildParams returning a map that accepts new entries.
		Map<String, Object> params = buildParams("_page", page, "_count", count);
		if (!TextUtils.isEmpty(conditions)) {
			params.put("conditions", conditions);
		}
		if (!TextUtils.isEmpty(include_fields)) {
			params.put("include_fields", include_fields);
		}
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("searchKey", searchKey);
		}
		// The response is fetched as a raw ResponseBody, and the callback wrapper parses it into
		// ClientListResult before the listener sees it.
		buildCallBack(getService().getClientList(params), ClientListResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

    /**
     * 获取新用户列表
     * @param page
     * @param count
     * @param include_fields
     * @param listener
     */
	public void getNewClientList(int page, int count,String include_fields,EweiCallBack.RequestListener<ClientListResult> listener) {
		// Sends only paging and the optional include_fields: no search key or conditions, unlike
		// getClientList.
		Map<String, Object> params = buildParams("_page", page, "_count", count);
		if (!TextUtils.isEmpty(include_fields)) {
			params.put("include_fields", include_fields);
		}
		buildCallBack(getService().getNewClientList(params), ClientListResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取用户组列表
	 *
	 * @param searchKey
	 * @param engineerId
	 * @param page
	 * @param count
	 * @param include_fields
	 * @param listener
	 */
	public void searchClientGroupList(String searchKey, String engineerId, int page, int count, String include_fields, EweiCallBack.RequestListener<UserGroupResult> listener) {
		// engineerId is an optional filter like the others. An empty string is treated the same as
		// null and left out of the query.
		Map<String, Object> params = buildParams("_page", page, "_count", count);
		if (!TextUtils.isEmpty(include_fields)) {
			params.put("include_fields", include_fields);
		}
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("searchKey", searchKey);
		}
		if (!TextUtils.isEmpty(engineerId)) {
			params.put("engineerId", engineerId);
		}
		buildCallBack(getService().searchClientGroupList(params), UserGroupResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取用户详情
	 *
	 * @param userId
	 * @param listener
	 */
	public void requestClientDetail(String userId, EweiCallBack.RequestListener<User> listener) {
		// userId fills the path segment, so "42" requests /api/v1/customers/42.json. Nothing is
		// sent in the query or body.
		buildCallBack(getService().requestClientDetail(userId), User.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取用户详情accessable
	 *
	 * @param userId
	 * @param listener
	 */
	public void getClientDetailAccessable(String userId, EweiCallBack.RequestListener<User> listener) {
		// Same User response type as requestClientDetail, but it goes to the accessable endpoint,
		// whose path has no .json suffix.
		buildCallBack(getService().getClientDetailAccessable(userId), User.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 重置用户密码
	 *
	 * @param password
	 * @param userId
	 * @param listener
	 */
	public void resetClientPwd(String password, Integer userId, boolean notifyWithMail,boolean notifyWithSMS,EweiCallBack.RequestListener listener) {
		// All four values go in the POST body. Both notify flags are always present, so false is
		// sent explicitly rather than left out. No result class is given, so the listener is
		// untyped.
		Map<String, Object> params = buildParams("password", password,"userId",userId,"notifyWithMail",notifyWithMail,"notifyWithSMS",notifyWithSMS);
		buildCallBack(getService().resetClientPwd(params))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 合并用户
	 */
	public void mergeClient(String targetIdOrEmail, String sourceId, EweiCallBack.RequestListener listener) {
		// Both identifiers go into the POST body exactly as passed. No result class is given.
		Map<String, Object> params = buildParams("sourceId", sourceId, "targetIdOrEmail", targetIdOrEmail);
		buildCallBack(getService().mergeClient(params))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 加入/移除黑名单
	 *
	 * @param userId
	 * @param valid
	 * @param listener
	 */
	public void joinOrRevokeBlackList(String userId, boolean valid, EweiCallBack.RequestListener listener) {
		// valid is the only body field and the user id goes in the path. One PUT serves both
		// joining and revoking, and the boolean decides which.
		Map<String, Object> params = buildParams("valid", valid);
		buildCallBack(getService().joinOrRevokeBlackList(userId, params))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 删除用户
	 *
	 * @param userId
	 * @param listener
	 */
	public void deleteClient(String userId, EweiCallBack.RequestListener listener) {
		// A DELETE with no body. The cache stays off so a repeated call always reaches the server.
		buildCallBack(getService().deleteClient(userId))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取用户组详情
	 *
	 * @param userGroupId
	 * @param listener
	 */
	public void requestClientGroupDetail(Integer userGroupId, EweiCallBack.RequestListener<UserGroup> listener) {
		// Unlike the other group calls, the id travels in a POST body to an api2 endpoint instead
		// of the path. Because it is a lookup, the cache flag is still on.
		Map<String, Object> params = buildParams("userGroupId", userGroupId);
		buildCallBack(getService().requestClientGroupDetail(params), UserGroup.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

    /**
     * 删除客户组
     * @param userGroupId
     * @param listener
     */
	public void deleteClientGroup(String userGroupId,EweiCallBack.RequestListener listener){
		// The group id is a String here, while requestClientGroupDetail takes an Integer. It is
		// placed into the DELETE path as given.
		buildCallBack(getService().deleteClientGroup(userGroupId))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
	}

	/**
	 * 获取用户简单列表
	 *
	 * @param count
	 * @param page
	 * @param key
	 */
	public void getUserSimpleList(int count, int page, String key, EweiCallBack.RequestListener<UserSimpleResult> listener) {
		// The parameter order is count before page, the reverse of getClientList, so callers must
		// pass them that way. byAccessScope is always sent as false, and key is added only when
		// non-empty.
		Map<String, Object> params = buildParams("_page", page, "_count", count, "byAccessScope", false);
		if (!TextUtils.isEmpty(key)) {
			params.put("key", key);
		}
		buildCallBack(getService().getUserSimpleList(params), UserSimpleResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 设置用户组
	 *
	 * @param ids
	 * @param userGroupId
	 */
	public void batchUpdateUserGroup(Integer ids, Integer userGroupId, EweiCallBack.RequestListener<Boolean> listener) {
		// The single id is wrapped in a one-element array because the endpoint takes a batch. For
		// example, ids 7 and userGroupId 3 send userGroupId=3 with ids=[7]. The reply is parsed as
		// a Boolean.
		Map<String, Object> params = buildParams("userGroupId", userGroupId, "ids", new Integer[]{ids});
		buildCallBack(getService().batchUpdateUserGroup(params), Boolean.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 获取协作用户组列表
	 *
	 * @param coordinationUserGroupId
	 */
	public void getCoordinationClientList(String coordinationUserGroupId, EweiCallBack.RequestListener<List<User>> listener) {
		// buildListCallBack parses the body as a User array and hands the listener a List<User>,
		// which is why the list listener setter is used. The group id fills the path segment named
		// userId.
		buildListCallBack(getService().getCoordinationClientList(coordinationUserGroupId), User[].class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setListRequestListener(listener)
				.enqueue();
	}

	/**
	 * 保存用户修改属性
	 *
	 * @param userId
	 * @param user
	 */
	public void updateClientProperty(String userId, User user, EweiCallBack.RequestListener listener) {
		// The whole User object is the PUT body and the id goes in the path. No result class is
		// given.
		buildCallBack(getService().updateClientProperty(userId, user))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setListRequestListener(listener)
				.enqueue();
	}

	/**
	 * 保存新建用户属性
	 */
	public void newClientProperty(User user, EweiCallBack.RequestListener<User> listener) {
		// The new User is the POST body and the reply is parsed back into a User for the listener.
		buildCallBack(getService().newClientProperty(user), User.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 新建用户组
	 */
	public void newClientGroupProperty(UserGroup userGroup, EweiCallBack.RequestListener<UserGroup> listener) {
		// Mirrors newClientProperty for groups: the UserGroup is posted and the reply is parsed as
		// a UserGroup.
		buildCallBack(getService().newClientGroupProperty(userGroup), UserGroup.class)
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * 保存用户组属性
	 *
	 * @param userGroupId
	 * @param userGroup
	 * @param listener
	 */
	public void updateClientGroupProperty(String userGroupId, UserGroup userGroup, EweiCallBack.RequestListener listener) {
		// The id goes in the path and the full UserGroup is the PUT body. The listener is untyped.
		buildCallBack(getService().updateClientGroupProperty(userGroupId, userGroup))
				.setShowThrowableMsg(true)
				.setmUseCache(false)
				.setRequestListener(listener)
				.enqueue();
	}

	/**
	 * Builds a new proxy from getRetrofit() on every call and stores nothing. Each request
	 * therefore uses whatever Retrofit instance BaseService returns at that moment.
	 */
	private IClientServiceInterface getService() {
		return getRetrofit().create(IClientServiceInterface.class);
	}

	private interface IClientServiceInterface {
		@GET("/api/v1/customers/multi_condition.json")
		Call<ResponseBody> getClientList(@QueryMap Map<String, Object> params);

		@GET("/api/v1/customers/new_customers.json")
		Call<ResponseBody> getNewClientList(@QueryMap Map<String, Object> params);

		@GET("/api/v1/user_groups/search.json")
		Call<ResponseBody> searchClientGroupList(@QueryMap Map<String, Object> params);

		@GET("/api/v1/customers/{userId}.json")
		Call<ResponseBody> requestClientDetail(@Path("userId") String userId);

		@GET("/api/v1/customers/accessable/{userId}")
		Call<ResponseBody> getClientDetailAccessable(@Path("userId") String userId);

		/**
		 * Endpoints under /api2 use POST with a method-style path and take their arguments in the
		 * body, even for lookups such as the group detail.
		 */
		@POST(value = "/api2/OpenAccountApi.updateCustomerPassword")
		Call<ResponseBody> resetClientPwd(@Body Map<String, Object> params);

		@POST("/api/v1/customers/merge.json")
		Call<ResponseBody> mergeClient(@Body Map<String, Object> params);

		@PUT("/api/v1/customers/{userId}/valid.json")
		Call<ResponseBody> joinOrRevokeBlackList(@Path("userId") String userId, @Body Map<String, Object> params);

		@DELETE("/api/v1/customers/{userId}.json")
		Call<ResponseBody> deleteClient(@Path("userId") String userId);

		@POST(value = "/api2/OpenUserGroupApi.findByIdAccessable")
		Call<ResponseBody> requestClientGroupDetail(@Body Map<String, Object> params);

        @DELETE("/api/v1/user_groups/{userGroupId}.json")
        Call<ResponseBody> deleteClientGroup(@Path("userGroupId") String userGroupId);

		@GET("/api/v1/users/engineer_customer_simple.json")
		Call<ResponseBody> getUserSimpleList(@QueryMap Map<String, Object> params);

		@POST(value = "/api2/OpenUserGroupApi.batchUpdateUserGroup")
		Call<ResponseBody> batchUpdateUserGroup(@Body Map<String, Object> params);

		@GET("/api/v1/customers/coordination_group/{userId}.json")
		Call<ResponseBody> getCoordinationClientList(@Path("userId") String userId);

		@PUT("/api/v1/customers/{userId}.json")
		Call<ResponseBody> updateClientProperty(@Path("userId") String userId, @Body User user);

		@POST("/api/v1/customers.json")
		Call<ResponseBody> newClientProperty(@Body User user);

		@POST("/api/v1/user_groups.json")
		Call<ResponseBody> newClientGroupProperty(@Body UserGroup userGroup);

		@PUT("/api/v1/user_groups/{userGroupId}.json")
		Call<ResponseBody> updateClientGroupProperty(@Path("userGroupId") String userGroupId, @Body UserGroup userGroup);
	}

}

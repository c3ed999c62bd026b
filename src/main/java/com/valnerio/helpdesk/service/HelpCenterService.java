/*
 * Fetches help-center content through a lazily created singleton: a recent activity feed for the
 * current user, a filtered article list, and single article details. Each method builds query
 * values, gets a call from IHelpCenterService, and enqueues it through the BaseService callback
 * builder with error messages shown and caching on.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.entity.QuestionDynamicLogResult;
import com.valnerio.helpdesk.entity.QuestionResult;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class HelpCenterService extends BaseService {
	private static final String TAG = AdminService.class.getSimpleName();
	private static HelpCenterService instance = null;

	public static synchronized HelpCenterService getInstance() {
		if (instance == null) {
			instance = new HelpCenterService();
		}
		return instance;
	}

	public void getDynamicArticleList(int page, int size,
									  EweiCallBack.RequestListener<QuestionDynamicLogResult> requestLister) {
		// The fixed include_fields restrict each feed entry to ids, the question title, the user
		// name, the creation time and the topic type.
		Map<String, Object> params = buildParams("_page", page,
				"_count", size,
				"include_fields", "id,type,question.id,question.title," +
						"user.id,user.name,createdAt,question.topic.type");
		// The window runs from DateUtils.nextDay(-60, "yyyy-MM-dd HH:mm:ss") up to
		// DateUtils.getNow(), and it is limited to the logged-in user's id taken from
		// EweiDeskInfo.
		String now = DateUtils.getNow();
		String sixtyDaysAgo = DateUtils.nextDay(-60, "yyyy-MM-dd HH:mm:ss");
		params.put("createdAtBegin", sixtyDaysAgo);
		params.put("createdAtEnd", now);
		String currentUserId = EweiDeskInfo.getUserId();
		params.put("userId", currentUserId);
		buildCallBack(getService().getDynamicArticleList(params), QuestionDynamicLogResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestLister)
				.enqueue();
	}

	public void getArticleList(int page, int size, String type, String access, String searchKey,
							   String fields, EweiCallBack.RequestListener<QuestionResult> requestListener) {
		Map<String, Object> params = buildParams("_page", page, "_count", size);
		// topicType and access are always put into the map, so callers must pass non-null values,
		// because Retrofit rejects a null value in a @QueryMap. searchKey and include_fields are
		// added only when non-empty.
		params.put("topicType", type);
		params.put("access", access);
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("searchKey", searchKey);
		}
		if (!TextUtils.isEmpty(fields)) {
			params.put("include_fields", fields);
		}
		buildCallBack(getService().getArticleList(params), QuestionResult.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	public void getArticleDetail(String articleId, String fields,
								 EweiCallBack.RequestListener<Question> requestListener) {
		// fields becomes the include_fields query; Retrofit omits a @Query parameter whose value
		// is null.
		buildCallBack(getService().getArticleDetail(articleId, fields), Question.class)
				.setShowThrowableMsg(true)
				.setmUseCache(true)
				.setRequestListener(requestListener)
				.enqueue();
	}

	/**
	 * Builds a new Retrofit proxy from getRetrofit on each call.
	 */
	private IHelpCenterService getService() {
		return getRetrofit().create(IHelpCenterService.class);
	}

	private interface IHelpCenterService {
		/**
		 * 帮助中心动态列表
		 */
		@GET("/api/v1/question_dynamic_log.json")
		Call<ResponseBody> getDynamicArticleList(@QueryMap Map<String, Object> options);

		/**
		 * 客户知识库列表
		 */
		@GET("/api/v1/articles/multi_condition.json")
		Call<ResponseBody> getArticleList(@QueryMap Map<String, Object> options);

		/**
		 * 获取知识库文章详情
		 */
		@GET("/api/v1/articles/{articleId}.json")
		Call<ResponseBody> getArticleDetail(@Path("articleId") String articleId, @Query("include_fields") String fields);

	}
}

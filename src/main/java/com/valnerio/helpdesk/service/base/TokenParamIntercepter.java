package com.valnerio.helpdesk.service.base;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored token as the "_token" parameter of form posts (the header carries it for every
 * request). URLs are left alone: the response cache is keyed by the request URL.
 */
public class TokenParamIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = EweiDeskInfo.getmToken();
        if (!TextUtils.isEmpty(token) && request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < body.size(); i++) {
                if ("_token".equals(body.name(i))) {
                    return chain.proceed(request);
                }
                builder.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            builder.add("_token", token);
            request = request.newBuilder().method(request.method(), builder.build()).build();
        }
        return chain.proceed(request);
    }
}

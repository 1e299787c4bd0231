/*
 * Sends POST requests without the login header, either as a form or as a JSON body, through one
 * shared OkHttpClient with fixed timeouts and no cache. Each request is queued. On an answer, the
 * CallBackUtil first parses the response in onParseResponse and the returned value goes to
 * onResponse; on a network error, onFailure is called.
 */
package com.calnolia.swcommunity.util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 不带登录凭证的网络请求（登录、注册）
 */
public final class OkhttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once when the class loads and reused by every request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private OkhttpUtil() {
    }

    // 表单 POST
    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field instead of being passed to FormBody.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    // JSON POST
    public static void okHttpPostJson(String url, String json, CallBackUtil callBack) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callBack);
    }

    /**
     * The callback is a raw CallBackUtil, so the parsed value travels as Object and the unchecked
     * warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static void enqueue(Request request, final CallBackUtil callBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing and delivery both run on the OkHttp worker thread, one right after the
                // other; onResponse is not moved to the main thread here.
                Object result = callBack.onParseResponse(call, response);
                callBack.onResponse(result);
            }
        });
    }
}

/*
 * Callback contract for OkhttpUtil: onParseResponse turns the raw Response into a T, that value is
 * handed to onResponse, and onFailure receives network errors.
 */
package com.calnolia.swcommunity.util;

import okhttp3.Call;
import okhttp3.Response;

/**
 * OkhttpUtil 的回调：onParseResponse 在网络线程解析，结果交给 onResponse
 */
public abstract class CallBackUtil<T> {

    public abstract T onParseResponse(Call call, Response response);

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);
}

/*
 * Callback pair for an OkHttp request: one method receives connection failures, the other the
 * server response.
 */
package com.calnolia.swcommunity.listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 *需求: 网络连接接口
 */
public interface CallBackResultListener {
    void onFailure(Call call, IOException e); //连接失败接口

    void onResponse(Call call, Response response);//连接返回

}

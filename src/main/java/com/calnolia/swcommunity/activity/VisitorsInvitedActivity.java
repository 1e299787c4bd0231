/*
 * Lists the user's visitor temporary keys from the server and opens add or detail screens from
 * that list. onCreate creates a loading dialog, initView binds the list and starts the first fetch
 * through getData, and initData wires the back, add and item clicks. When the add screen (request
 * 101) returns 1001, or the detail screen (request 102) returns 1002, a new loading dialog is
 * shown and the same URL is fetched again. Each successful response replaces the list contents.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyVisitorsAdapter;
import com.calnolia.swcommunity.beans.VisitorInvitedBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 访客邀请码列表
 */

public class VisitorsInvitedActivity extends BaseActivity {

    // 返回按钮
    private ImageButton back_btn;
    // 新增按钮
    private Button add_btn;
    // 列表
    private ListView listView;
    /**
     * Reads from list; it is refreshed with notifyDataSetChanged after the list is replaced.
     */
    private MyVisitorsAdapter adapter;
    // 暂无数据，提示控件
    private RelativeLayout nothing_layout;
    /**
     * Replaced by a new dialog before each reload and closed by whichever callback finishes that
     * request.
     */
    private Dialog promptDialog;
    // 访问地址
    private String urlStr;
    /**
     * Holds only the latest server response, because it is cleared before each fill.
     */
    private List<VisitorInvitedBeans.DataBean> list;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加
        if (101 == requestCode && 1001 == resultCode) {
            // The add screen reports 1001 on return, so the list is fetched again with the urlStr
            // saved by initView.
            promptDialog = PromptDialogUtils.createLoadingDialog(VisitorsInvitedActivity.this, "加载中，请稍后...");
            getData(urlStr);
        } else if (102 == requestCode && 1002 == resultCode) {
            // A 1002 result from the detail screen also triggers a reload of the same URL.
            promptDialog = PromptDialogUtils.createLoadingDialog(VisitorsInvitedActivity.this, "加载中，请稍后...");
            getData(urlStr);
        }
    }

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors_invited);
        // Created before initView, because initView starts the request that closes this dialog.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        initView();
        initData();
    }

    // 初始化UI
    private void initView() {
        nothing_layout = (RelativeLayout) findViewById(R.id.visitor_invitation_code_list_prompt_layout);
        back_btn = (ImageButton) findViewById(R.id.visitor_invitation_code_list_back_btn);
        add_btn = (Button) findViewById(R.id.visitor_invitation_code_list_new_btn);
        listView = (ListView) findViewById(R.id.visitor_invitation_code_list_listView);

        // Created before the adapter and the first request, because both read or fill it.
        list = new ArrayList<>();
        adapter = new MyVisitorsAdapter(list, this);
        listView.setAdapter(adapter);

        // 获取访客邀请列表
        urlStr = "https://www.residence-portal.example/app/unit/retrieveTempKeyList?" +
                "appKey=" + Constants.getAppKey(this) + "&arrayLength=" + 0;
        // Only enqueues the request; urlStr stays in the field so onActivityResult can fetch the
        // same list again.
        getData(urlStr);
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }

    // 设置点击事件
    private void initData() {

        // 返回
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitorsInvitedActivity.this, AddVisitorsInvitedActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VisitorsInvitedActivity.this, VisitorsInvitedDetailsActivity.class);
                // Each extra is taken from the entry at the clicked position; the end date is
                // converted by Constants.UTCStringtODefaultString before it is passed on.
                intent.putExtra("phone", list.get(position).getMobile());
                intent.putExtra("time", Constants.UTCStringtODefaultString(list.get(position).getEndDate()));
                intent.putExtra("password", list.get(position).getTempkey());
                intent.putExtra("rid", list.get(position).getRid());
                // Request code 102 pairs with the reload branch in onActivityResult.
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    // 使用okhttp获取服务器的信息
    private void getData(String urlStr) {

        // 设置cache 路径
        File sdcache = getExternalCacheDir();

        // 10M 缓存大小
        int cacheSize = 10 * 1024 * 1024;

        // 创建OkHttpClient.Builder 对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        //创建一个Client
        OkHttpClient mOkHttpClient = builder.build();

        // 创建一个请求
        final Request request = new Request
                .Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();

        // 发送请求，获取服务器返回的HTTP响应
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Both callbacks run on OkHttp's worker thread, so view changes are posted with
            // runOnUiThread.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败会被调用的方法
                Log.e("TestBug", "获取数据失败");

                // On failure the dialog is closed from the worker thread; the success path closes
                // it on the UI thread.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功会被调用的方法
                final String string = response.body().string();
                // Gson 解析
                Gson gson = new Gson();
                final VisitorInvitedBeans visitorInvitedBeans;
                try {
                    visitorInvitedBeans = gson.fromJson(string, VisitorInvitedBeans.class);
                    // Gson returns null for an empty body, which is treated as malformed JSON.
                    if (visitorInvitedBeans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    // A parse error takes the failure path, which closes the dialog and shows the
                    // empty prompt.
                    onFailure(call, new IOException(e));
                    return;
                }
                Log.e("TestBug", "调用访客通行列表获取到的数据是：" + string);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭对话框
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }

                        // Clearing first means a reload replaces the entries instead of appending
                        // duplicates.
                        list.clear();
                        if (visitorInvitedBeans.getData() != null) {
                            list.addAll(visitorInvitedBeans.getData());
                        }

                        adapter.notifyDataSetChanged();
                        // An empty or null data field leaves the list empty, so the prompt is
                        // shown.
                        if (list.size() > 0) {
                            nothing_layout.setVisibility(View.GONE);
                        } else {
                            nothing_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Fetches the property notice list with an authorized GET, shows it in a list, and opens a detail
 * screen when a row is tapped. onCreate shows a loading dialog; initView then binds the adapter to
 * the list and enqueues the request through getData, and initData wires the back button and row
 * clicks. The callback parses the body with Gson and refills the list on the UI thread. It shows
 * the empty-state layout when nothing came back, the body failed to parse or the request failed.
 * Row clicks read the list by position, so they see whatever the last successful response put
 * there.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.PropertyNoticeListViewAdapter;
import com.calnolia.swcommunity.beans.PropertyNoticeListBeans;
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

public class NotificationActivity extends BaseActivity {

    private ImageButton back_btn;
    private RelativeLayout nothing_layout;
    private ListView listView;
    /**
     * Backing list shared with the adapter; it is replaced only inside the UI-thread runnable in
     * getData.
     */
    private List<PropertyNoticeListBeans.DataBean> list;
    private PropertyNoticeListViewAdapter adapter;
    private String urlStr;
    /**
     * Loading dialog created in onCreate and closed by whichever callback of the notice request
     * runs.
     */
    private Dialog promptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        //创建loadingDialog
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        initView();
        initData();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.property_notice_list_back_btn);
        nothing_layout = (RelativeLayout) findViewById(R.id.property_notice_list_prompt_layout);
        listView = (ListView) findViewById(R.id.property_notice_list_listView);
        list = new ArrayList<>();
        adapter = new PropertyNoticeListViewAdapter(list, this);
        listView.setAdapter(adapter);

        //拼接物业通知的网址
        urlStr = "https://www.community-service.example/app/notice/retrieveNoticeList?appKey=" + Constants.getAppKey(NotificationActivity.this) + "&arrayLength=" + 0;
        //访问network，获取数据
        getData(urlStr);
        // getData only enqueues the call, so this log runs before any response arrives.
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //跳到物业通知详情界面
                Intent intent = new Intent(NotificationActivity.this, PropertyNoticeDetailsActivity.class);
                intent.putExtra("notice_title", list.get(i).getNoticeTitle());
                intent.putExtra("notice_message", list.get(i).getRemark());

                // The creation date is converted by Constants.UTCStringtODefaultString before it
                // is passed, so the detail screen receives the converted string rather than the
                // raw value.
                intent.putExtra("notice_release_time", Constants.UTCStringtODefaultString(list.get(i).getCreDate()));

                intent.putExtra("notice_release_peaple", list.get(i).getCreByName());
                startActivity(intent);
                // Replaces the default activity transition with the zoom-in and zoom-out
                // animations.
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    //访问网络，获取数据
    private void getData(String urlStr) {
        // The external cache directory backs a 10 * 1024 * 1024 byte response cache, and a new
        // client is built for every call.
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "物业通知获取数据失败");
                if (promptDialog != null)
                    PromptDialogUtils.closeDialog(promptDialog);
                // A failed request shows the empty-state layout, posted to the UI thread because
                // OkHttp callbacks run on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (promptDialog != null)
                    PromptDialogUtils.closeDialog(promptDialog);
                Gson gson = new Gson();
                Log.e("TestBug", "调用物业通知接口获取到的数据是：" + string);
                final PropertyNoticeListBeans beans;
                try {
                    beans = gson.fromJson(string, PropertyNoticeListBeans.class);
                    // An empty body makes Gson return null, which is routed to onFailure and so
                    // also shows the empty-state layout.
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling happen in the same UI-thread runnable as
                        // notifyDataSetChanged, so the list and the adapter refresh change
                        // together.
                        list.clear();
                        if (beans.getData() != null) {
                            list.addAll(beans.getData());
                        }
                        // The adapter is notified even when the list is empty, so rows from an
                        // earlier load are removed.
                        adapter.notifyDataSetChanged();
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

/*
 * Shows the user's maintenance reports. getData fetches the list with OkHttp, sending
 * MainActivity.token as a bearer token, and parses the JSON with Gson. It then replaces the
 * contents of the list that the adapter shows, and shows an empty-state layout when no rows arrive
 * or the request fails. The new-report button (request 101) and a tap on a row (request 102) open
 * other screens. When they return with the matching result code, the list is fetched again behind
 * a new loading dialog. Each fetch closes the current loading dialog when it succeeds or fails.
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
import com.calnolia.swcommunity.adapter.MyMaintainReportAdapter;
import com.calnolia.swcommunity.beans.MaintainReportBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaintainReportActivity extends BaseActivity {

    private ImageButton back_btn;
    private Button new_build;
    private ListView listView;
    private RelativeLayout nothing_layout;

    /**
     * The adapter holds this same list object, so getData changes it in place instead of replacing
     * it.
     */
    private List<MaintainReportBeans.DataBean> list;
    private MyMaintainReportAdapter adapter;
    private String urlStr;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only for 101/1001 from the create screen and 102/100 from the
        // detail screen; any other pair leaves it as it is.
        if (101 == requestCode && 1001 == resultCode) {
            // A new dialog is needed because the previous fetch already closed the old one.
            promptDialog = PromptDialogUtils.createLoadingDialog(MaintainReportActivity.this, "加载中，请稍后...");
            getData(urlStr);
        } else if ((102 == requestCode) && (100 == resultCode)) {
            promptDialog = PromptDialogUtils.createLoadingDialog(MaintainReportActivity.this, "加载中，请稍后...");
            getData(urlStr);
        }
    }

    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_report);
        // The dialog is created before initView, because initView starts the request whose
        // callbacks close it.
        promptDialog = PromptDialogUtils.createLoadingDialog(MaintainReportActivity.this, "加载中，请稍后...");
        initView();
        initData();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.maintenance_apply_list_back_btn);
        new_build = (Button) findViewById(R.id.maintenance_apply_list_new_btn);
        listView = (ListView) findViewById(R.id.maintenance_apply_list_listView);
        nothing_layout = (RelativeLayout) findViewById(R.id.maintenance_apply_list_prompt_layout);
        //设置适配器
        list = new ArrayList<>();
        adapter = new MyMaintainReportAdapter(list, this);
        listView.setAdapter(adapter);
        //初始化数据
        urlStr = "https://api.community.example/app/trouble/retrieveTroubleList" + "?appKey=" + Constants.getAppKey(this) + "&arrayLength=" + 0;
        getData(urlStr);
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new_build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintainReportActivity.this, BuildMmaintainReportActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MaintainReportActivity.this, MaintainReportDetailActivity.class);
                // Each extra comes from the tapped row; the creation date is converted from UTC by
                // Constants before it is passed.
                intent.putExtra("title", list.get(position).getTroubleTitle());
                intent.putExtra("time", Constants.UTCStringtODefaultString(list.get(position).getCreDate()));
                intent.putExtra("content", list.get(position).getRemark());
                intent.putExtra("image", list.get(position).getImages());
                intent.putExtra("rid", list.get(position).getRid());
                intent.putExtra("state", list.get(position).getState());
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    private void getData(String urlStr) {
        // A new client is built on each call, with a response cache in the external cache
        // directory of 10*1024*1024 = 10 485 760 bytes.
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token comes from MainActivity's static field, so the login there must have
        // happened first.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
                // On failure the list keeps its earlier rows; only the empty-state layout is made
                // visible.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                MaintainReportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Gson gson = new Gson();
                final MaintainReportBeans beans;
                try {
                    beans = gson.fromJson(string, MaintainReportBeans.class);
                    // Gson returns null for an empty body, so turning null into an exception sends
                    // empty and malformed replies down the same failure path.
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    // Reuses the failure handler, so a bad reply closes the dialog and shows the
                    // empty state just like a network error.
                    onFailure(call, new IOException(e));
                    return;
                }
                Log.e("TestBug", "调用维修申报列表获取到的数据是：" + string);
                MaintainReportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        // Clearing before addAll makes a reload replace the rows instead of
                        // appending to them; null data leaves the list empty.
                        list.clear();
                        if (null != beans.getData()) {
                            list.addAll(beans.getData());
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state layout is shown exactly when the refreshed list has no
                        // rows.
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

/*
 * Shows the user's list of complaints and suggestions fetched from the server, and opens either a
 * form for a new entry or a detail screen for a tapped row. initView sets up the list, adapter and
 * request URL and starts the first fetch, then initData wires the buttons and item clicks. getData
 * runs an OkHttp GET on a worker thread and parses the JSON with Gson. Back on the UI thread it
 * replaces the contents of the shared list the adapter reads, then shows or hides the no-data
 * layout. When the new-entry screen comes back with result 1001 for request 101, a fresh loading
 * dialog is created and the same URL is fetched again.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calnolia.swcommunity.adapter.MySuggestionAdapter;
import com.calnolia.swcommunity.beans.SuggestionBeans;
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

public class SuggestionListActivity extends BaseActivity {

    // 返回按钮
    private ImageButton back_btn;
    // 新建按钮
    private Button add_btn;
    // 暂无数据
    private RelativeLayout nothing_layout;
    // ListView
    private ListView listView;
    // 网络请求的地址
    private String urlStr;
    // 数据集合
    private List<SuggestionBeans.DataBean> list;
    private MySuggestionAdapter adapter;

    /**
     * Replaced by a new loading dialog before each reload. Both network callbacks close whichever
     * dialog is current, and their null checks cover the case where none was ever set.
     */
    private Dialog promptDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the new-entry screen (request 101) that reports result 1001 triggers
        // a reload. A return from the detail screen, started with 102, leaves the list as it is.
        if (101 == requestCode) {
            if (1001 == resultCode) {
                promptDialog = PromptDialogUtils.createLoadingDialog(
                        SuggestionListActivity.this, "加载中，请稍后...");
                getData(urlStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_list);

        // Created before initView because initView already starts the request whose callbacks
        // close this dialog.
        promptDialog = PromptDialogUtils.createLoadingDialog(SuggestionListActivity.this, "加载中，请稍后...");

        initView();

        initData();

    }

    private void initView() {
        // 返回按钮
        back_btn = (ImageButton) findViewById(R.id.complaints_suggestions_list_back_btn);
        // 新建按钮
        add_btn = (Button) findViewById(R.id.complaints_suggestions_list_new_btn);
        // 暂无数据
        nothing_layout = (RelativeLayout) findViewById(R.id.complaints_suggestions_list_prompt_layout);
        // ListView
        listView = (ListView) findViewById(R.id.complaints_suggestions_list_listView);
        // 实例化数据源集合
        list = new ArrayList<>();
        // 实例化适配器
        adapter = new MySuggestionAdapter(list, this);
        // The adapter holds this same list instance, so getData refills it in place rather than
        // replacing the field.
        listView.setAdapter(adapter);

        // 实例化地址
        urlStr = "https://www.community-app.example/app/advice/retrieveAdviceList?appKey=" + Constants.getAppKey(this) + "&arrayLength=0";
        // 网络请求
        getData(urlStr);

        Log.e("TestBug", "请求的地址是：" + urlStr);

    }

    // 各种监听
    private void initData() {
        // 返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 新建按钮
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuggestionListActivity.this, BuildSuggestionActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        // ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SuggestionListActivity.this, SuggestionListDetailActivity.class);

                // SuggestionListDetailActivity reads each extra back under the same key, so
                // renaming a key here needs the same change there.
                intent.putExtra("time", Constants.UTCStringtODefaultString(list.get(position).getCreDate()));
                intent.putExtra("status", list.get(position).getState());
                intent.putExtra("content", list.get(position).getRemark());
                intent.putExtra("details_title", list.get(position).getAdviceTitle());
                // An empty note or completion date is sent as an empty string rather than left
                // out. The detail screen uses that to hide those fields. A non-empty date is first
                // reformatted by Constants.UTCStringtODefaultString.
                if (TextUtils.isEmpty(list.get(position).getCompleteNote())) {
                    intent.putExtra("titleSug", "");
                } else {
                    intent.putExtra("titleSug", list.get(position).getCompleteNote());
                }
                if (TextUtils.isEmpty(list.get(position).getCompleteDate())) {
                    intent.putExtra("completeDate", "");
                } else {
                    intent.putExtra("completeDate", Constants.UTCStringtODefaultString(list.get(position).getCompleteDate()));
                }
                // Type "S" gives the suggestion-details title. Any other type value gives the
                // complaint-details title.
                if (list.get(position).getType().equals("S")) {
                    intent.putExtra("titleName", "建议详情");
                } else {
                    intent.putExtra("titleName", "投诉详情");
                }

                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    private void getData(String urlStr) {
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache, kept in the app's external
        // cache directory.
        int cacheSize = 10 * 1024 * 1024;

        // A new client and a new Cache on the same directory are built each time getData runs.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token is read from MainActivity.token when the request is built, so each
        // reload sends the token current at that moment.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr).get().build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. That is why
        // the list and visibility changes are posted through runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load shows the no-data layout. Rows already in the list are
                        // left in place.
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();

                Gson gson = new Gson();
                final SuggestionBeans beans;
                try {
                    // A null parse result is turned into a JsonSyntaxException. An empty or
                    // unparsable body then goes through onFailure like a network error: the dialog
                    // is closed and the no-data layout is shown.
                    beans = gson.fromJson(string, SuggestionBeans.class);
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                Log.e("TestBug", "调用投诉建议列表获取到的数据是：" + string);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        // The list is cleared even when data is null, so a reply without data
                        // shows the no-data layout instead of the old rows.
                        list.clear();
                        if (beans.getData() != null) {
                            list.addAll(beans.getData());
                        }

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

/*
 * Shows a row of forum category labels above a list of topics for the selected category, and
 * reloads that list when a child screen reports a change. onCreate calls getData with type 0 to
 * fetch the categories. That response builds one label per category, selects the first, records
 * its rid in forumId and its topic URL in listUrl, then calls getData with type 1. A type-1
 * response refills firstList, which the adapter shares. Tapping a label repeats the type-1 load
 * for that category, and both child screens are started for result so that their return can
 * trigger a reload of listUrl.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.TheoryFirstAdapter;
import com.calnolia.swcommunity.beans.TheoryFirstBeans;
import com.calnolia.swcommunity.beans.TheroyTypeBeans;
import com.calnolia.swcommunity.listener.AdapterItemListener;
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
 * Implements AdapterItemListener so that TheoryFirstAdapter, which receives this activity as its
 * listener, can report row taps through listItemListener.
 */
public class TheoryGroupActivity extends BaseActivity implements AdapterItemListener {
    private Button creat_new;
    private ImageButton back_img;
    private ListView listView;
    private RelativeLayout nothing_layout;
    /**
     * Categories from the type-0 response, in the same order as the labels in textViewList, so one
     * index addresses both lists.
     */
    private List<TheroyTypeBeans.DataBean> typeList;
    private List<TextView> textViewList;
    private List<TheoryFirstBeans.DataBean> firstList;
    private TheoryFirstAdapter adapter;
    private LinearLayout theroy_group_linear;
    /**
     * rid of the selected category, passed to CreateNewTopicActivity; it stays 0 until the
     * category response has been handled.
     */
    private int forumId;
    /**
     * Reassigned before each request so the response handler closes the dialog for the most recent
     * load.
     */
    private Dialog promptDialog;
    /**
     * Topic-list URL for the selected category, reused by onActivityResult to refresh after
     * returning from a child screen.
     */
    private String listUrl;
    private String urlStr;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the new-topic screen; the reload runs only if a category has been
        // selected, since listUrl is null until then.
        if (requestCode == 1 && resultCode == 1001) {
            if (!TextUtils.isEmpty(listUrl)) {
                promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
                getData(listUrl, 1);
                Log.e("TestBug", "请求的地址是---------：" + listUrl);
            }
        } else if (requestCode == 2 && resultCode == 1002) {
            promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
            getData(listUrl, 1);
            Log.e("TestBug", "请求的地址是：" + listUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_group);
        // The dialog is created before the request is sent so that both callbacks have a dialog to
        // close.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        initView();
        initData();
        urlStr = "https://www.forum-host.example/app/forum/retrieveForumList?" + "appKey=" + Constants.getAppKey(this);
        // Type 0 selects the category branch of getData, which then chains the first topic load
        // itself.
        getData(urlStr, 0);
        Log.e("TestBug", "请求的地址是：" + urlStr);

    }

    private void initView() {
        back_img = (ImageButton) findViewById(R.id.theory_group_list_back_btn);
        creat_new = (Button) findViewById(R.id.theory_group_list_new_btn);
        theroy_group_linear = (LinearLayout) findViewById(R.id.theory_group_linear);
        nothing_layout = (RelativeLayout) findViewById(R.id.theory_group_list_prompt_layout);
        listView = (ListView) findViewById(R.id.theory_group_list_listView);
        typeList = new ArrayList<>();
        textViewList = new ArrayList<>();
        firstList = new ArrayList<>();
        // The adapter keeps this same list instance, so later updates clear and refill firstList
        // in place and never assign a new list.
        adapter = new TheoryFirstAdapter(firstList, this, this);
        listView.setAdapter(adapter);

    }

    private void initData() {
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        creat_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TheoryGroupActivity.this, CreateNewTopicActivity.class);
                // An int extra; if no category has loaded yet this sends 0.
                intent.putExtra("forumId", forumId);
                startActivityForResult(intent, 1);
                //设置跳转动画
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TheoryGroupActivity.this, TheoryDetailsActivity.class);
                // position indexes firstList directly, which matches the adapter's rows because
                // both use the same list.
                intent.putExtra("rid", firstList.get(position).getRid());
                startActivityForResult(intent, 2);
                //设置跳转动画
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    /**
     * Sends an asynchronous GET to urlStr; type 0 parses a category list and type 1 a topic list,
     * and any other type leaves the response unused. A new client is built on each call, with a
     * response cache of 10 * 1024 * 1024 = 10,485,760 bytes in the app's external cache directory.
     */
    private void getData(String urlStr, final int type) {
        //设置缓存目录
        File sdcache = getExternalCacheDir();
        //设置缓存size，这里设置10M
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                //添加缓存目录
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();
        // enqueue returns at once and OkHttp runs both callbacks on a background thread, which is
        // why every view change below is posted through runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
                // Also reached by the parse-error paths below, which wrap the JsonSyntaxException
                // in an IOException so that a bad reply shows the empty prompt just as a network
                // failure does.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                TheoryGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string for both logging and
                // parsing.
                final String string = response.body().string();
                Gson gson = new Gson();
                Log.e("TestBug", "调用论坛类别获取到的数据是：" + string);
                if (type == 0) {
                    final TheroyTypeBeans beans;
                    try {
                        beans = gson.fromJson(string, TheroyTypeBeans.class);
                        // Gson returns null for an empty body, so that case is turned into a parse
                        // error and handled as a failure.
                        if (beans == null) throw new JsonSyntaxException("空的回复");
                    } catch (JsonSyntaxException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    typeList.clear();
                    TheoryGroupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog != null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            if (beans.getData() != null) {
                                // A reply without a data array leaves typeList empty, which falls
                                // through to the empty prompt.
                                typeList.addAll(beans.getData());
                            }
                            if (typeList.size() > 0) {
                                nothing_layout.setVisibility(View.GONE);
                                // Labels are added to the linear layout and to textViewList in the
                                // same order as typeList.
                                for (int i = 0; i < typeList.size(); i++) {
                                    ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    final TextView tv = new TextView(TheoryGroupActivity.this);
                                    tv.setText(typeList.get(i).getForumName());
                                    tv.setLayoutParams(vlp);
                                    tv.setTextSize(15);
                                    // The first label starts highlighted because it is the
                                    // category loaded by default below.
                                    if (i == 0) {
                                        tv.setTextColor(Color.parseColor("#ffda53"));
                                    } else {
                                        tv.setTextColor(Color.parseColor("#666666"));
                                    }
                                    tv.setPadding(20, 0, 20, 0);
                                    theroy_group_linear.addView(tv);
                                    textViewList.add(tv);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tapped label is found by comparing text, so
                                            // every label whose name matches is highlighted and
                                            // each match starts a load. With three labels and a
                                            // tap on the second, index 1 is colored and used for
                                            // forumId and listUrl, and indices 0 and 2 are grayed.
                                            for (int index = 0; index < textViewList.size(); index++) {
                                                if (tv.getText().toString().equals(textViewList.get(index).getText().toString())) {
                                                    textViewList.get(index).setTextColor(Color.parseColor("#ffda53"));
                                                    promptDialog = PromptDialogUtils.createLoadingDialog(TheoryGroupActivity.this, "加载中，请稍后...");
                                                    forumId = typeList.get(index).getRid();
                                                    listUrl = "https://www.forum-host.example/app/forum/retrieveTopicList?" + "appKey=" + Constants.getAppKey(TheoryGroupActivity.this) + "&arrayLength=0&forumId=" + typeList.get(index).getRid();
                                                    getData(listUrl, 1);
                                                    Log.e("TestBug", "请求的地址是：" + listUrl);
                                                } else {
                                                    textViewList.get(index).setTextColor(Color.parseColor("#666666"));
                                                }
                                            }
                                        }
                                    });
                                }
                                // Selects the first category by default and loads its topics
                                // without waiting for a tap.
                                forumId = typeList.get(0).getRid();
                                listUrl = "https://www.forum-host.example/app/forum/retrieveTopicList?" + "appKey=" + Constants.getAppKey(TheoryGroupActivity.this) + "&arrayLength=0&forumId=" + typeList.get(0).getRid();
                                getData(listUrl, 1);
                                Log.e("TestBug", "请求的地址是：" + listUrl);
                            } else {
                                nothing_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else if (1 == type) {
                    // Unlike the type-0 branch, the dialog is closed here on the callback thread
                    // before parsing.
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                    final TheoryFirstBeans firstBeans;
                    try {
                        firstBeans = gson.fromJson(string, TheoryFirstBeans.class);
                        if (firstBeans == null) throw new JsonSyntaxException("空的回复");
                    } catch (JsonSyntaxException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    TheoryGroupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced as a whole, never appended to, and the adapter
                            // is notified on the UI thread after the shared list changes.
                            firstList.clear();
                            if (firstBeans.getData() != null) {
                                firstList.addAll(firstBeans.getData());
                            }
                            adapter.notifyDataSetChanged();
                            // The empty prompt follows the refreshed list, so a category with no
                            // topics shows it and a later non-empty load hides it again.
                            if (firstList.size() > 0) {
                                nothing_layout.setVisibility(View.GONE);
                            } else {
                                nothing_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void listItemListener(int position) {
        Intent intent = new Intent(TheoryGroupActivity.this, TheoryDetailsActivity.class);
        intent.putExtra("rid", firstList.get(position).getRid());
        startActivityForResult(intent, 2);
        //设置跳转动画
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
}

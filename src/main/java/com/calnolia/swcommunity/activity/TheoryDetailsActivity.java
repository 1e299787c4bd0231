/*
 * Shows the replies to one forum topic, identified by the rid extra, and opens a reply screen for
 * that topic. initView reads the topic id, builds the reply-list URL and calls getData. getData
 * runs an OkHttp GET, parses the body with Gson and refreshes the shared list behind the adapter
 * on the UI thread. When the reply screen returns result 1001 for request code 1, the same URL is
 * rebuilt and fetched again. Leaving by the back button or the hardware back key sets result 1002
 * before finishing. postData builds a JSON topic body and POSTs it, finishing with result 1001
 * when the reply code is 0.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.DetailsItemAdapter;
import com.calnolia.swcommunity.beans.ReplyBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheoryDetailsActivity extends BaseActivity {

    // 返回按钮
    private ImageButton back_btn;
    // 回复按钮
    private Button reply_btn;
    // ListView
    private ListView listView;
    private DetailsItemAdapter adapter;
    private List<ReplyBeans.DataBean> list;
    // 暂无数据
    private RelativeLayout nothing_layout;
    /**
     * Defaults to 0 when the rid extra is missing. It is both the topicId query parameter for the
     * reply list and the topicId extra passed to the reply screen.
     */
    private int topicId;
    private String urlStr;

    /**
     * Created once in onCreate and closed by whichever callback runs first. The reload started
     * from onActivityResult does not create a new one.
     */
    private Dialog promptDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the reply screen (request 1) with result 1001 causes a refresh.
        if (1 == requestCode) {
            if (1001 == resultCode) {

                // Uses the same topicId as initView, so this URL matches the one built there.
                urlStr = "https://www.community-app.example/app/forum/retrieveTopicReplyList?appKey=" + Constants.getAppKey(this) + "&arrayLength=0" + "&topicId=" + topicId;
                getData(urlStr);
                Log.e("TestBug", "请求的地址是：" + urlStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_details);

        // Created before initView so the first request's callbacks have a dialog to close.
        promptDialog = PromptDialogUtils.createLoadingDialog(
                TheoryDetailsActivity.this, "加载中，请稍后...");

        initView();

        initData();
    }

    private void initView() {

        back_btn = (ImageButton) findViewById(R.id.theory_details_back_btn);
        reply_btn = (Button) findViewById(R.id.theory_details_new_btn);
        listView = (ListView) findViewById(R.id.theory_details_listview);
        nothing_layout = (RelativeLayout) findViewById(R.id.theory_details_prompt_layout);

        list = new ArrayList<ReplyBeans.DataBean>();
        adapter = new DetailsItemAdapter(list, this);
        listView.setAdapter(adapter);
        // The topic id arrives under the key rid but is sent on to the reply screen under topicId.
        topicId = getIntent().getIntExtra("rid", 0);

        urlStr = "https://www.community-app.example/app/forum/retrieveTopicReplyList?appKey=" + Constants.getAppKey(this) + "&arrayLength=0" + "&topicId=" + topicId;

        getData(urlStr);

        Log.e("TestBug", "请求的地址是：" + urlStr);

    }

    private void initData() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result value as onKeyDown, so both ways out of the screen report 1002 to
                // the caller.
                setResult(1002);
                finish();
            }
        });

        reply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TheoryDetailsActivity.this, ReplyActivity.class);
                intent.putExtra("topicId", topicId);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

    }

    private void getData(String urlStr) {
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the external cache directory. A
        // new client and Cache are built for each call.
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();
        // The Authorization header carries the token read from MainActivity.token when this
        // request is built.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr).get().build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the dialog is closed; the list and the no-data layout keep their
                // previous state.
                Log.e("TestBug", "获取数据失败");

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();

                Gson gson = new Gson();
                // The dialog is closed as soon as a body arrives, before parsing. A parse failure
                // that goes on to onFailure reaches closeDialog a second time.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                Log.e("TestBug", "调用话题回复列表获取到的数据是：" + string);
                final ReplyBeans beans;
                try {
                    beans = gson.fromJson(string, ReplyBeans.class);
                    // A null parse result is turned into a JsonSyntaxException, so an empty or
                    // unparsable body follows the same path as a network failure.
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-null data array replaces the list. A reply without data keeps
                        // the current rows, and the no-data check below runs on them.
                        if (beans.getData() != null) {
                            list.clear();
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

    // 按下返回按钮后的操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key lets result 1002 be set before finish, matching the back button.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1002);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void postData(String urlStr) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        String[] imgStr = new String[4];

        String jsonStr = null;
        // Body shape: an outer object whose topic member holds topicImages, an empty title and
        // remark, and rid set to the current topicId.
        try {
            JSONObject object = new JSONObject();
            JSONObject user = new JSONObject();

            JSONArray array = new JSONArray();

            if (imgStr == null) {
                user.put("topicImages", "");
            } else if (imgStr.length > 0) {
                for (int i = 0; i < imgStr.length; i++) {
                    array.put(i, imgStr[i]);
                }
                user.put("topicImages", array);
            } else {
                user.put("topicImages", "");
            }

            user.put("title", "");
            user.put("remark", "");
            user.put("rid", topicId);
            object.put("topic", user);

            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON threw, jsonStr is still null at this point and is logged and sent
        // as such.
        Log.e("TestBug", "传递的数据是： " + jsonStr);

        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();


        // Constants.JSON supplies the media type sent with the serialized body.
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);

        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr).post(requestBody).build();
        // As in getData, the callbacks run on an OkHttp worker thread, and the result handling is
        // posted to the UI thread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                Log.e("TestBug", "调用修改话题获取到的数据是：" + string);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(string);
                            // Code 0 is the only success value: it shows the success toast, sets
                            // result 1001 and closes the screen. Any other code shows the failure
                            // toast and the screen stays open. A body that is not JSON or has no
                            // code is only logged.
                            int code = object.getInt("code");
                            if (code == 0) {
                                ToastUtil.toast(TheoryDetailsActivity.this, "修改话题成功！");
                                setResult(1001);
                                finish();
                            } else {
                                ToastUtil.toast(TheoryDetailsActivity.this, "修改话题失败！");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}

/*
 * Lists the locks available to the logged-in user in a grid and opens the one that is tapped by
 * posting to an open-lock endpoint. onCreate shows a loading dialog. initView then binds the grid
 * to the shared list and starts the asynchronous GET in getData, whose callback refills the list
 * on the UI thread and toggles the empty-state layout. A tap copies the lock's MAC, delay and door
 * numbers into fields. For Q or P locks with two or more nonzero door numbers it opens
 * showPopwindow so the user picks a door; otherwise it calls postData directly, which reports the
 * result code by speech and a toast.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.ChooseDoorGridViewAdapter;
import com.calnolia.swcommunity.adapter.MyGridViewAdapter;
import com.calnolia.swcommunity.beans.DoorControlBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.SpeechUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

public class NewKeyOpenDoorActivity extends BaseActivity {

    private GridView new_gird_view;
    private RelativeLayout nothing_layout;
    private TextView back_text;
    private SpeechUtils speechUtils;
    /**
     * Backing list shared with the grid adapter; getData refills it and item clicks index into it
     * by grid position.
     */
    private List<DoorControlBeans.DataBean> list;
    private DoorControlBeans beans;
    private MyGridViewAdapter adapter;
    private String urlStr;
    /**
     * Holds the most recent loading dialog; each new request overwrites it, and the network
     * callbacks close whichever dialog it refers to when they finish.
     */
    private Dialog promptDialog;
    /**
     * Copied from the tapped lock so the door-picker popup can still open that lock after the
     * click handler has returned.
     */
    private String deviceIdStr;
    private int delayInt;
    private String doorNums;
    private String[] strings;
    /**
     * Nonzero door numbers parsed from the tapped lock; cleared on each tap and handed to the
     * popup, whose adapter receives this same list object.
     */
    private List<String> doorNumList;
    private String connectStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_key_open_door);
        //创建loadingDialog
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        initView();
        initData();
    }

    private void initView() {
        doorNums="";
        doorNumList=new ArrayList<String>();
        new_gird_view = (GridView) findViewById(R.id.new_open_door_gridView);
        nothing_layout = (RelativeLayout) findViewById(R.id.new_key_open_door_list_prompt_layout);
        back_text = (TextView) findViewById(R.id.cancle_text);
        //初始化语音播报工具
        speechUtils = new SpeechUtils(this);
        list = new ArrayList<>();
        adapter = new MyGridViewAdapter(list, NewKeyOpenDoorActivity.this);
        new_gird_view.setAdapter(adapter);
        //拼接获取当前门锁列表的请求网址
        urlStr = "https://www.community-service.example/app/user/getCurrentLockList?appKey=" + Constants.getAppKey(this) + "&userId=" + MainActivity.phoneLoginBeans.getUser().getRid();
        //访问网络，获取数据
        getData(urlStr);

        // getData only enqueues the call, so this log runs before any response arrives.
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }

    private void initData() {
        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewKeyOpenDoorActivity.this.finish();
            }
        });

        new_gird_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Each tap snapshots the tapped lock's fields into member fields; the popup path
                // later reads deviceIdStr and delayInt from them.
                doorNums=list.get(i).getDoorNums();
                deviceIdStr = list.get(i).getLockMac();
                delayInt = list.get(i).getOpendly();
                connectStatus=list.get(i).getConnectStatus();
                //Q、P类型的锁按门号开门，门号多于一个时让用户选择；其它类型直接开门
                if("Q".equals(list.get(i).getLockType())||"P".equals(list.get(i).getLockType())){
                    // For a Q or P lock with an empty door string this only logs; no request is
                    // sent and the user sees no message.
                    if(TextUtils.isEmpty(doorNums)){
                        Log.e("TestBug", "获取到的doorNum是空的--------------");
                    }else{
                        // Stripping the brackets and splitting on commas turns a value like
                        // "[1,0,2]" into the strings "1", "0" and "2".
                        doorNums = doorNums.replace("[", "");
                        doorNums = doorNums.replace("]", "");
                        Log.e("TestBug", "获取到的doorNum是：" + doorNums);
                        doorNumList.clear();
                        strings = doorNums.split(",");
                        for (int j = 0; j < strings.length; j++) {
                            // Zero entries are dropped, so "[1,0,2]" gives strings.length 3 and
                            // doorNumList [1, 2].
                            if (!"0".equals(strings[j])) {
                                doorNumList.add(strings[j]);
                            }
                        }
                        Log.e("TestBug", "获取到的数据个数是：" + strings.length + "     不为零的个数是：" + doorNumList.size());
                        // Zero or one nonzero door opens immediately, and two or more open the
                        // picker. For "[0,3]" the list is [3] and door 3 is sent; for "[0,0]" it
                        // is empty and door 1 is sent.
                        if (doorNumList.size() < 2) {
                            promptDialog = PromptDialogUtils.createLoadingDialog(NewKeyOpenDoorActivity.this, "开门中，请稍后...");
                            //拼接开门接口的网络地址
                            urlStr = "https://www.community-service.example/mqtt/client/openLock?appKey=" + Constants.getAppKey(NewKeyOpenDoorActivity.this);
                            //调用开门接口
                            //只有一个门号时开这个门，没有时开1号门
                            postData(urlStr, list.get(i).getLockMac(), list.get(i).getOpendly(), doorNumList.isEmpty() ? 1 : Integer.parseInt(doorNumList.get(0)));
                        } else {
                            showPopwindow(NewKeyOpenDoorActivity.this, doorNumList);
                        }
                    }
                }else{
                    // Locks of any other type skip door parsing and always send door number 1.
                    promptDialog = PromptDialogUtils.createLoadingDialog(NewKeyOpenDoorActivity.this, "开门中，请稍后...");
                    //拼接开门接口的网络地址
                    urlStr = "https://www.community-service.example/mqtt/client/openLock?appKey=" + Constants.getAppKey(NewKeyOpenDoorActivity.this);
                    //调用开门接口
                    postData(urlStr, list.get(i).getLockMac(), list.get(i).getOpendly(),1);
                }
            }
        });
    }

    //访问网络，获取数据
    private void getData(String urlStr) {
        // The chosen directory backs a 10 * 1024 * 1024 byte OkHttp response cache; a new client
        // and cache are built on every call.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) {  //外部存储不可用时用内部缓存目录
            sdcache = getCacheDir();
        }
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
        // enqueue runs the request on an OkHttp worker thread, so the callbacks below are off the
        // UI thread and view changes go through runOnUiThread.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the dialog is closed; the grid and empty-state layout keep whatever they
                // showed before.
                Log.e("TestBug", "获取数据失败");
                if (promptDialog != null)
                    PromptDialogUtils.closeDialog(promptDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body into memory and can be called only once per
                // response.
                String string = response.body().string();
                Gson gson = new Gson();
                try {
                    beans = gson.fromJson(string, DoorControlBeans.class);
                    // Gson returns null for an empty body, so that case is turned into the same
                    // parse error and routed to onFailure.
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                list.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null)
                            PromptDialogUtils.closeDialog(promptDialog);

                        // A null data array leaves the list empty, which leads to the empty-state
                        // layout below.
                        if (beans.getData() != null) {
                            list.addAll(beans.getData());
                        }

                        if (list.size() > 0) {

                            nothing_layout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            nothing_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void postData(String urlStr, String deviceId, int delay, int doorNum) {

        // Builds a body such as {"deviceId":<lock MAC>,"delay":<opendly>,"doorNum":2,"Mode":0},
        // where Mode is always 0 here.
        String jsonStr = null;
        //定义一个json的对象
        JSONObject jsonObject = null;
        try {
            //初始化json
            jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("delay", delay);
            jsonObject.put("doorNum", doorNum);
            jsonObject.put("Mode", 0);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File sdcache = getExternalCacheDir();
        if (sdcache == null) {  //外部存储不可用时用内部缓存目录
            sdcache = getCacheDir();
        }
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        //构建JSON请求体
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();

        // The POST is queued asynchronously and its result arrives on an OkHttp worker thread.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure closes the dialog without speech or a toast.
                if (promptDialog != null)
                    PromptDialogUtils.closeDialog(promptDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("TestBug", "调用开门接口获取到的数据是：" + string);
                // The dialog is closed before parsing, so it also closes when the body is not
                // valid JSON.
                if (promptDialog != null)
                    PromptDialogUtils.closeDialog(promptDialog);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success and any other code means failure. A body without an
                    // integer code throws JSONException, which is only printed, so the user gets
                    // no message.
                    if (code == 0) {
                        speechUtils.speakText("开门成功");
                        // tishimethod posts the toast to the UI thread, which is needed because
                        // this callback runs on a worker thread.
                        tishimethod("开门成功");
                    } else {
                        speechUtils.speakText("开门失败");
                        tishimethod("开门失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //定义选择门的弹框
    private void showPopwindow(Context mContext, final List<String> numsList) {
        View view = View.inflate(NewKeyOpenDoorActivity.this, R.layout.choose_door_item, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(0, 0);
        GridView mGridView = (GridView) view.findViewById(R.id.choose_door_grid);
        // numsList is the activity's doorNumList, so the popup shows the nonzero door numbers from
        // the last tap.
        ChooseDoorGridViewAdapter gridviewadapter = new ChooseDoorGridViewAdapter(numsList, mContext);
        mGridView.setAdapter(gridviewadapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses the popup first, then parses the chosen door string to an int and
                // pairs it with the MAC and delay saved when the lock was tapped.
                popupWindow.dismiss();
                promptDialog = PromptDialogUtils.createLoadingDialog(NewKeyOpenDoorActivity.this, "加载中，请稍后...");
                //拼接开门接口的网络地址
                urlStr = "https://www.community-service.example/mqtt/client/openLock?appKey=" + Constants.getAppKey(NewKeyOpenDoorActivity.this);
                //调用开门接口
                postData(urlStr, deviceIdStr, delayInt, Integer.parseInt(numsList.get(position)));
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        //ColorDrawable 这里要设置颜色
        ColorDrawable dw = new ColorDrawable(0xB0888888);
        // A background drawable combined with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(dw);
        //设置外面是否可点击
        popupWindow.setOutsideTouchable(true);
        //设置是否允许获取焦点
        popupWindow.setFocusable(true);
        //在底部显示
        popupWindow.showAtLocation((View) findViewById(R.id.new_key_relative), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //刷新状态
        popupWindow.update();
    }

    //提示弹框
    public void tishimethod(final String msg) {
        // Callable from any thread; the toast is always built and shown on the UI thread, centred
        // on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

}

/*
 * Shows the indoor units registered to the current building unit in a list, and lets the user call
 * one, unregister one, or open the screen that registers a new one. The unit id is read from
 * SharedPreferences, and getData fetches the list over HTTPS with a bearer token, then refills the
 * list that the adapter displays. postData sends an unregister request and, when the server
 * answers with code 0, opens the loading dialog again and calls getData. Coming back from the add
 * screen with result 1 triggers the same refresh. The OkHttp callbacks run off the main thread, so
 * every view change goes through runOnUiThread.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyIndoorListAdapter;
import com.calnolia.swcommunity.beans.MyIndoorBeans;
import com.calnolia.swcommunity.listener.OnDeleteListener;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的室内机界面
 */

public class MyIndoorUnitActivity extends BaseActivity implements OnDeleteListener{
        private ImageButton back_btn;//返回键
        private RelativeLayout nothing_layout;//列表为空时的提示框
        private Button register;
        private ListView listView;
        /**
         * The adapter holds this same list instance, so the list is cleared and refilled in place
         * rather than replaced.
         */
        private List<MyIndoorBeans.DataBean> list;
        private MyIndoorBeans indoorBeans;
        private MyIndoorListAdapter adapter;//室内机列表的适配器
        /**
         * A new loading dialog is created before each request and closed in that request's
         * callbacks.
         */
        private Dialog promptDialog;//网络请求的加载框
        /**
         * Holds whichever endpoint was requested last, either the list URL or the unregister URL.
         */
        private String urlStr;//请求数据的地址
        private SharedPreferences preferences;//缓存文件
        /**
         * Falls back to 0 when no current unit is stored, and is then sent as unitId=0.
         */
        private int unitId;//当前单元id
        private String unitName;//当前单元名称

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                switch (requestCode){
                // Request code 101 matches the one passed to startActivityForResult in the
                // register button listener.
                case 101:
                        // Only result 1 refreshes the list; any other result, such as
                        // RESULT_CANCELED (0) after a back press, leaves it unchanged.
                        if(1==resultCode){//添加室内机成功，刷新列表
                                /**
                                 * 弹出提示的dialog
                                 */
                                promptDialog = PromptDialogUtils.createLoadingDialog(MyIndoorUnitActivity.this, "加载中，请稍后...");
                                urlStr="https://www.app-server.example/app/indoor/list?appKey="+ Constants.getAppKey(MyIndoorUnitActivity.this)+"&unitId="+unitId;
                                getData(urlStr);
                                Log.e("TestBug", "请求的地址是：" + urlStr);
                        }
                        break;

                default:
                        break;
                }
                        }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_indoor_unit);

        /**
         * 弹出提示的dialog
         */
        promptDialog = PromptDialogUtils.createLoadingDialog(MyIndoorUnitActivity.this, "加载中，请稍后...");
        initView();
        initData();
                        }

/**
 * 初始化界面
 */
private void initView() {
        list=new ArrayList<MyIndoorBeans.DataBean>();
        // This activity is passed to the adapter as its third argument; it implements
        // OnDeleteListener, whose item, delete and update callbacks are below.
        adapter=new MyIndoorListAdapter(list,MyIndoorUnitActivity.this,this);
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);//获取缓存文件
        unitId = preferences.getInt("currentUnitId", 0);//获取当前单元id
        unitName = preferences.getString("currentUnitName","");//获取当前单元名称
        back_btn=(ImageButton)findViewById(R.id.my_indoor_unit_back_btn);
        nothing_layout=(RelativeLayout)findViewById(R.id.my_indoor_unit_list_prompt_layout);
        register=(Button)findViewById(R.id.register_btn_new);
        listView=(ListView)findViewById(R.id.indoor_machine_list);
        listView.setAdapter(adapter);
        urlStr="https://www.app-server.example/app/indoor/list?appKey="+ Constants.getAppKey(MyIndoorUnitActivity.this)+"&unitId="+unitId;
        // The request is asynchronous, so it can start before initData attaches the button
        // listeners.
        getData(urlStr);
        Log.e("TestBug", "请求的地址是：" + urlStr);
        }

/**
 * 初始化数据
 */
private void initData() {
        //返回键
        back_btn.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        MyIndoorUnitActivity.this.finish();
        }
        });

        register.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        //跳转到添加室内机界面
        Intent intent=new Intent(MyIndoorUnitActivity.this,AddIndoorMachineActivity.class);
        // The result of this request comes back through onActivityResult under code 101.
        startActivityForResult(intent, 101);
        //实现界面切换动画的效果
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        });
        }

/**
 * Builds a new client on each call with a 10 * 1024 * 1024 = 10,485,760 byte response cache in the
 * app cache directory, then sends a GET. On failure it closes the dialog and shows the empty-list
 * prompt; on success it replaces the list contents.
 */
private void getData(String urlStr){
        //缓存文件的大小
        int cacheSize = 10 * 1024 * 1024;
        //设置缓存路径
        File sdcache = getCacheDir();
        //设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)//连接超时
        .writeTimeout(20, TimeUnit.SECONDS) //写入超时
        .readTimeout(20, TimeUnit.SECONDS)   //读取超时
        .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        //自定义自己的OkHttpClient对象
        OkHttpClient mOkHttpClient = builder.build();
        // MainActivity.token is read when the request is built, so each refresh sends the current
        // token.
        final Request request = new Request.Builder()
        .header("Authorization", "Bearer " + MainActivity.token)
        .url(urlStr)
        .get()
        .build();
        //进行异步网络请求
        mOkHttpClient.newCall(request).enqueue(new Callback() {
@Override
public void onFailure(Call call, IOException e) {
        Log.e("TestBug", "获取数据失败");
        if (null != promptDialog) {
        /**
         * 关闭加载框
         */
        PromptDialogUtils.closeDialog(promptDialog);
        }
        //请求服务器失败时，需要修改控件的值,所以必须在主线程进行
        runOnUiThread(new Runnable() {
@Override
public void run() {
        //请求网络失败，显示提示框
        nothing_layout.setVisibility(View.VISIBLE);
        }
        });
        }

@Override
public void onResponse(Call call, Response response) throws IOException {
        //服务器返回的数据
        final String string = response.body().string();
        Log.e("TestBug", "调用我的室内机接口获取到的数据是：" + string);
        //关闭弹出的加载框
        if (null != promptDialog) {
        /**
         * 关闭加载框
         */
        PromptDialogUtils.closeDialog(promptDialog);
        }
        //解析返回的数据
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty body; that case and malformed JSON are both passed to
            // onFailure, which closes the dialog and shows the prompt.
            indoorBeans = gson.fromJson(string, MyIndoorBeans.class);
            if (indoorBeans == null) throw new JsonSyntaxException("空的回复");
        } catch (JsonSyntaxException e) {
            onFailure(call, new IOException(e));
            return;
        }
        //因为获取网络数据是在子线程中进行的，所以需要在主线程中修改界面
        runOnUiThread(new Runnable() {
@Override
public void run() {
        //设置数据
        if (indoorBeans.getCode() == 0) {
        //先清空资源
        list.clear();
        // When data is null the list stays cleared, but the prompt's visibility is left as it was.
        if(indoorBeans.getData()!=null){
        list.addAll(indoorBeans.getData());
        // For example, 3 returned units hide the prompt and an empty array shows it.
        if (list.size() > 0) {
        nothing_layout.setVisibility(View.GONE);//隐藏提示框
        } else {
        //显示提示框
        nothing_layout.setVisibility(View.VISIBLE);
        }
        }
        // This runs for every code 0 response, so a null data field still redraws the list as
        // empty. Non-zero codes change nothing on screen.
        adapter.notifyDataSetChanged();//刷新列表
        }
        }
        });
        }
        });
        }


/**
 * Sends {"mac": mac} as a JSON POST. If building the object throws, jsonStr stays null.
 */
private void postData(String urlStr,String mac){
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        String jsonStr=null;
        /**
         * 封装发送的数据
         */
        try {
        JSONObject params = new JSONObject();
        params.put("mac",mac);
        jsonStr=params.toString();

        } catch (JSONException e) {
        e.printStackTrace();
        }
        Log.e("TestBug", "传递的数据是： " + jsonStr);
        //缓存文件的大小
        int cacheSize = 10 * 1024 * 1024;
        //设置缓存路径
        File sdcache = getCacheDir();
        //设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)//连接超时
        .writeTimeout(20, TimeUnit.SECONDS) //写入超时
        .readTimeout(20, TimeUnit.SECONDS)   //读取超时
        .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        //自定义自己的OkHttpClient对象
        OkHttpClient mOkHttpClient = builder.build();
        // Constants.JSON supplies the media type for the body.
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        Request request = new Request.Builder()
        .header("Authorization", "Bearer " + MainActivity.token)
        .url(urlStr)
        .post(requestBody)
        .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
@Override
public void onFailure(Call call, IOException e) {
        // A failed unregister only closes the dialog and shows no message to the user.
        Log.e("TestBug", "获取数据失败" + e);
        //获取数据失败，关闭加载
        if (null != promptDialog) {
        /**
         * 关闭加载框
         */
        PromptDialogUtils.closeDialog(promptDialog);
        }
        }

@Override
public void onResponse(Call call, Response response) throws IOException {
        //服务器返回的数据
        final String string = response.body().string();
        Log.e("TestBug", "室内机取消注册的接口获取到的数据是：" + string);
         /*关闭弹出的加载框*/
        if (null != promptDialog) {
        /*关闭加载框*/
        PromptDialogUtils.closeDialog(promptDialog);
        }
        runOnUiThread(new Runnable() {
@Override
public void run() {
        try {
        // Missing or non-integer "code" fields and unparsable bodies throw JSONException, which is
        // only printed, so no toast appears.
        JSONObject object=new JSONObject(string);
        int code=object.getInt("code");
        if(code==0){
        ToastUtil.toast(MyIndoorUnitActivity.this,"删除成功");
        //弹出提示的dialog
        promptDialog = PromptDialogUtils.createLoadingDialog(MyIndoorUnitActivity.this, "加载中，请稍后...");
        String urlS="https://www.app-server.example/app/indoor/list?appKey="+ Constants.getAppKey(MyIndoorUnitActivity.this)+"&unitId="+unitId;
        getData(urlS);
        Log.e("TestBug", "请求的地址是：" + urlS);
        }else {
        ToastUtil.toast(MyIndoorUnitActivity.this,"删除失败");
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        });
        }
        });
        }

@Override
public void onItmeClick(int position) {
        Log.e("TestBug", "点击了列表中的item----" + position);
        // The position indexes the list that the adapter displays.
        Intent intent = new  Intent(this,WXJAudioActivity.class);
        intent.putExtra("nickName","");
        intent.putExtra("callType","1");
        // The device MAC is passed under the "isPhone" key, with callType "1" and isCall false.
        intent.putExtra("isPhone",list.get(position).getDeviceMac());
        intent.putExtra("isCall",false);
        startActivity(intent);
        }

@Override
public void onDeleteClick(int position) {
        urlStr = "https://www.app-server.example/app/indoor/unRegister?appKey=" + Constants.getAppKey(MyIndoorUnitActivity.this);
        postData(urlStr, list.get(position).getDeviceMac());
        Log.e("TestBug", "请求的地址是：" + urlStr);
        }

@Override
public void onUpdateClick(int position) {

        }

        }

/*
 * Lists the current unit's household members who have face data, lets a user of stored type "O"
 * delete one or start adding one, and reloads the list after each change. On create, it reads the
 * unit id from SharedPreferences and fetches the unit's info with getData. Each fetch, delete or
 * return from the add screen ends in that same fetch, which refills the shared `list` behind the
 * adapter. The `promptDialog` field holds the loading dialog of whichever request is in flight.
 * Network callbacks run off the main thread, so view and list changes are posted with
 * runOnUiThread.
 */
package com.calnolia.swcommunity.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyFaceListAdapter;
import com.calnolia.swcommunity.beans.MyHouseMessageBeans;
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
 * Description 人脸采集
 */


public class FaceCollectActivity extends BaseActivity implements OnDeleteListener {
    private ListView listView;
    private ImageButton back_btn;
    /**
     * Rows the adapter draws: only the members whose face field is non-empty. It is cleared and
     * refilled in place, never replaced, because the adapter was built on this very instance.
     */
    private List<MyHouseMessageBeans.MembersBean> list;
    /**
     * Every member from the last successful response, before the face filter is applied.
     */
    private List<MyHouseMessageBeans.MembersBean> beanList;
    private MyFaceListAdapter adapter;
    private RelativeLayout nothing_layout;
    private Button add_face;
    /**
     * Loading dialog of the request in flight. Each refresh assigns a new one, and the next
     * response closes whatever this field then holds.
     */
    private Dialog promptDialog;
    /**
     * Read once in initView, defaulting to 0 when no unit id is stored. It is sent as the unitId
     * query parameter of every fetch.
     */
    private int unitId;
    /**
     * Last parsed response. It is kept in a field so the UI-thread Runnable can read it after
     * onResponse returns.
     */
    private MyHouseMessageBeans messageBeans;
    SharedPreferences preferences;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 (set in toAddFace) with result code exactly 1 triggers a reload.
        // Any other result leaves the list as it is.
        if (101 == requestCode) {
            if (1 == resultCode) {
                promptDialog = PromptDialogUtils.createLoadingDialog(FaceCollectActivity.this, "加载中，请稍后...");
                String urlStr = "https://www.community-service.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(FaceCollectActivity.this) + "&unitId=" + unitId;
                getData(urlStr,0);
                Log.e("TestBug", "请求的地址是：" + urlStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_collect);
        initView();
        initData();
    }

    private void initView() {
        // The same preferences file supplies both the unit id and the currentUserType that gates
        // adding and deleting.
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        unitId = preferences.getInt("currentUnitId", 0);
        list = new ArrayList<>();
        beanList = new ArrayList<>();
        back_btn = (ImageButton) findViewById(R.id.face_collect_back_btn);
        nothing_layout = (RelativeLayout) findViewById(R.id.face_collect_list_prompt_layout);
        add_face = (Button) findViewById(R.id.face_collect_add_house_btn);
        listView = (ListView) findViewById(R.id.face_list);
        // The adapter keeps this activity as its OnDeleteListener, so row buttons call back into
        // onDeleteClick, onItmeClick and onUpdateClick.
        adapter = new MyFaceListAdapter(list, FaceCollectActivity.this,this);
        listView.setAdapter(adapter);
        // The first load starts here, before initData attaches the click listeners. Type 0 means
        // the response is parsed as unit info.
        promptDialog = PromptDialogUtils.createLoadingDialog(FaceCollectActivity.this, "加载中，请稍后...");
        String urlStr = "https://www.community-service.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(FaceCollectActivity.this) + "&unitId=" + unitId;
        getData(urlStr,0);
        Log.e("TestBug", "请求的地址是：" + urlStr);

    }

    /**
     * 初始化数据，点击事件
     */
    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentUserType on each click, so a change to the stored value takes
                // effect without recreating the screen. Any value other than "O", including a
                // missing one, only shows a toast.
                if ("O".equals(preferences.getString("currentUserType", ""))) {
                    CheckAndroidPermission();
                } else {
                    ToastUtil.toast(FaceCollectActivity.this, "只有业主才能添加");
                }

            }
        });

    }

    /**
     * 跳转到添加人脸页面
     */
    private void toAddFace() {
        Intent intent = new Intent(FaceCollectActivity.this, AddFaceActivity.class);
        // The 101 request code is what onActivityResult matches to reload the list.
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * 获取房屋的附加信息（含成员人脸数据）
     */
    private void getData(String urlStr, final int type) {
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the external cache directory. A
        // new client and Cache object are built on each call.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token is read from MainActivity.token at call time, so a request made before
        // a token is set sends "Bearer null".
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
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
                // The body can be read only once, so it is kept as a string and parsed twice: by
                // JSONObject for the code, and by Gson for the full bean.
                String string = response.body().string();
                final Gson gson = new Gson();
                Log.e("TestBug", "获取房屋的附加信息获取到的数据是：" + string);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                try {
                    JSONObject object = new JSONObject(string);
                    // A missing or non-integer "code" throws JSONException, which sends control to
                    // the catch block and so to the failure path.
                    int code = object.getInt("code");
                    // Type 0 refreshes the list. Type 1 treats the response as the result of a
                    // delete and, on success, starts a type 0 fetch.
                    if (type == 0) {
                        messageBeans = gson.fromJson(string, MyHouseMessageBeans.class);
                        if (messageBeans.getCode() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: members A with face "f1", B with face "" and C with
                                    // a null face give beanList [A, B, C] and list [A].
                                    // TextUtils.isEmpty is true for both null and "", so the empty
                                    // prompt is hidden.
                                    beanList.clear();
                                    // A null members array leaves both lists empty, so the empty
                                    // prompt is shown rather than an exception thrown.
                                    if (messageBeans.getMembers() != null) {
                                        beanList.addAll(messageBeans.getMembers());
                                    }
                                    list.clear();
                                    for (int i = 0; i < beanList.size(); i++) {
                                        if (!TextUtils.isEmpty(beanList.get(i).getFace())) {
                                            list.add(beanList.get(i));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (list.size() > 0) {
                                        nothing_layout.setVisibility(View.GONE);
                                    } else {
                                        nothing_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        } else {
                            // A non-zero code leaves the old rows in place and only shows the
                            // empty prompt over them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nothing_layout.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    } else if (1 == type) {
                        // This recursive fetch runs on the callback thread. The new loading dialog
                        // is created later on the UI thread, so it may be closed before or after
                        // this response arrives.
                        if (0 == code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toast(FaceCollectActivity.this, "删除成功");
                                    promptDialog = PromptDialogUtils.createLoadingDialog(FaceCollectActivity.this, "加载中，请稍后...");
                                }
                            });
                            String urlStr = "https://www.community-service.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(FaceCollectActivity.this) + "&unitId=" + unitId;
                            getData(urlStr,0);
                            Log.e("TestBug", "请求的地址是：" + urlStr);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error is reported through the same onFailure, so it also closes the
                    // dialog and shows the empty prompt.
                    onFailure(call, new IOException(e));
                }

            }
        });
    }


    @Override
    public void onItmeClick(int position) {

    }

    @Override
    public void onDeleteClick(int position) {
        // Deleting is gated by the same stored user type as adding.
        if ("O".equals(preferences.getString("currentUserType", ""))) {
            String urlStr = "https://www.community-service.example/app/user/deleteUserFace?appKey=" + Constants.getAppKey(FaceCollectActivity.this);
            Log.e("TestBug","在人脸列表中删除房屋人员信息的接口是：" + urlStr);
            // The position is an index into the filtered `list`, which matches the adapter's rows.
            // The member's rid is sent as the userId to delete.
            postData(urlStr,list.get(position).getRid());
        } else {
            ToastUtil.toast(FaceCollectActivity.this, "只有业主才能删除");
        }

    }

    @Override
    public void onUpdateClick(int position) {

    }

    /**
     * 向服务器提交数据
     * @param urlStr
     * @param userId
     */
    private void postData(String urlStr,int userId) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        // Stays null only if building the JSON object throws.
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            // For example, rid 42 gives the body {"userId":42}.
            object.put("userId",userId);
            jsonStr = object.toString();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        Log.e("TestBug", "传递的数据是： " + jsonStr);
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only closes the dialog. The list and the empty prompt are left
                // unchanged.
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                Log.e("TestBug", "删除人脸信息接口获取到的数据是：" + string);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                // Parsing runs inside the UI Runnable, so the toasts and the new loading dialog
                // can be shown directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(string);
                            int code = object.getInt("code");
                            // On success, a new loading dialog opens and a type 0 fetch reloads
                            // the list. Any other code, or unparseable JSON, only shows the
                            // failure toast.
                            if (code == 0) {
                                ToastUtil.toast(FaceCollectActivity.this,"删除人脸信息成功！");
                                promptDialog = PromptDialogUtils.createLoadingDialog(FaceCollectActivity.this, "加载中，请稍后...");
                                String urlStr = "https://www.community-service.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(FaceCollectActivity.this) + "&unitId=" + unitId;
                                getData(urlStr,0);
                                Log.e("TestBug", "请求的地址是：" + urlStr);
                            } else {
                                ToastUtil.toast(FaceCollectActivity.this,"删除人脸信息失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toast(FaceCollectActivity.this,"删除人脸信息失败！");
                        }

                    }
                });
            }
        });
    }

    /**
     * 动态权限检测
     */
    private void CheckAndroidPermission() {
        // Only permissions not yet granted are collected. For example, if only the camera is
        // missing, a one-element array is requested.
        List<String> permissionLists = new ArrayList<>();
//        相机权限
        if (ContextCompat.checkSelfPermission(FaceCollectActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.CAMERA);
        }
//        外部存储读写权限
        if (ContextCompat.checkSelfPermission(FaceCollectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(FaceCollectActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // When all three permissions are already held, the add screen opens at once. Otherwise it
        // waits for onRequestPermissionsResult with code 1000.
        if (!permissionLists.isEmpty()) {
            ActivityCompat.requestPermissions(FaceCollectActivity.this, permissionLists.toArray(new String[permissionLists.size()]), 1000);
        } else {
            toAddFace();
        }
    }

    /**
     * 权限申请结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                // An empty result array, as when the request is interrupted, does nothing: no
                // toast and no navigation.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        // A single denial among the requested permissions stops the loop with a
                        // toast, so the add screen opens only when every one was granted.
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(FaceCollectActivity.this, "某一个权限被拒绝了", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    toAddFace();
                }
        }
    }
}

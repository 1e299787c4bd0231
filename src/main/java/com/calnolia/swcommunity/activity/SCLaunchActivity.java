/*
 * Picks the app's first screen from flags saved in the "BasicInformationForm" preferences. A first
 * run opens the guide page, a device with no saved login opens the login screen, and a saved login
 * signs in again with the stored phone and password. After that sign-in succeeds, it saves the
 * logged-in flag, picks a current house if none is stored, and opens MainActivity with the parsed
 * bean one second later through the delayed message. A rejected login, an exception or a network
 * failure closes the loading dialog and opens the login screen instead. The launching intent's
 * "EXTRA_BUNDLE" is passed on only by the routes that run after the login request.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.NewPhoneLoginBeans;
import com.calnolia.swcommunity.util.CallBackUtil;
import com.calnolia.swcommunity.util.OkhttpUtil;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.util.HashMap;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Response;

public class SCLaunchActivity extends BaseActivity {
    /**
     * Shared by init() and the login callback; the callback reads the saved community id back
     * through it.
     */
    private SharedPreferences preferences;                      //用来保存信息
    private SharedPreferences.Editor editor;                    //用来编辑信息
    /**
     * Read with a default of true, so a fresh install with no saved key counts as a first run.
     */
    private boolean isFirstIn = false;                          //判断是否是第一次进入
    Handler mainHandler;                         //刷新主线程
    private boolean isLogined = false;                      //是否已经登录
    private String phoneStr;                                    //登录的手机号码
    private String passwordStr;                                 //登录的密码
    /**
     * Filled inside onParseResponse, then read by getMark() and by the delayed handler that opens
     * MainActivity.
     */
    private NewPhoneLoginBeans phoneLoginBeans;                 //登录返回的gson解析bean
    /**
     * Created only in the saved-login branch and stays null on the other routes, which is why
     * every close is guarded by a null check.
     */
    private Dialog promptDialog;                                //提示框
    private Timer launchTimer;                                  //用来记录等待时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sclaunch);
        init();
    }


    //初始化数据
    private void init() {
        // Bound to the main looper so the login callbacks can close the dialog and start
        // activities on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        launchTimer = new Timer();
        //初始化共享数据
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        editor = preferences.edit();
        //判断是否是第一次登陆
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        //是否已经登录过了
        isLogined = preferences.getBoolean("isLogined", false);
        //获取用户手机号码
        phoneStr = preferences.getString("loginPhone", "");
        //获取用户的密码
        passwordStr = preferences.getString("loginPassword", "");
        // First run is checked before the login flag, so a first run shows the guide page even
        // when isLogined is true.
        if (isFirstIn) {    //如果是第一次进入，则启动引导界面
            Intent intent = new Intent(SCLaunchActivity.this, SCGuidePageActivity.class);
            startActivity(intent);
            finish();
        } else if (isLogined) {    //如果已经登录过了
            // The dialog is created before the request starts, so it already exists when any
            // callback posts its close.
            promptDialog = PromptDialogUtils.createLoadingDialog(SCLaunchActivity.this, "登录中...");
            okLoginClick();
        } else {    //上面两个条件都不满足，即不是第一次打开，且没有登录过
            Intent intent = new Intent(SCLaunchActivity.this, SCLoginActivity.class);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            startActivity(intent);
            finish();
        }
    }

    //登录处理
    private void okLoginClick() {
        String urlStr = "https://www.community-app.example/app/auth/login";
        HashMap<String, String> mapStr = new HashMap<>();
        // Missing preference keys give empty strings, so the request is still sent with blank
        // credentials.
        mapStr.put("username", phoneStr);
        mapStr.put("password", passwordStr);
        Log.e("TestBug", "登录传递的数据是：" + phoneStr);
        OkhttpUtil.okHttpPost(urlStr, mapStr, new CallBackUtil() {
            @Override
            public Object onParseResponse(Call call, Response response) {
                try {
                    String loginInfoStr = response.body().string();
                    Log.e("TestBug", "登录结果返回的长度是：" + loginInfoStr.length());
                    Gson gson = new Gson();
                    phoneLoginBeans = gson.fromJson(loginInfoStr, NewPhoneLoginBeans.class);
                    // Only code 0 counts as success; any other code takes the same route to the
                    // login screen as a network failure.
                    if (phoneLoginBeans.getCode() == 0) {
                        //将登录状态保存到手机
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isLogined", true);
                        // The logged-in flag is committed before the house data is handled, so it
                        // is already saved even if the code below throws.
                        editor.commit();
                        //如果房屋数据为空
                        if (phoneLoginBeans.getData().size() == 0) {
                            editor.putString("currentUnitName", "");
                            editor.putInt("currentCommunityId", -1);
                            editor.putInt("currentUnitId", -1);
                            editor.putInt("currentHouseUserId", -1);
                            editor.putString("currentUserType", "");
                            editor.putInt("currentBlockId", -1);
                            editor.commit();
                            Log.e("TestBug", "房屋数据是空的");

                        }
                        //如果没有保存小区信息
                        if (-1 == preferences.getInt("currentCommunityId", -1)) {
                            //记录默认小区
                            if (-1 != getMark()) {
                                Log.e("TestBug", "启动界面获取到的默认的房屋是：" + getMark() + "       " + phoneLoginBeans.getData().size());
                                editor.putString("currentUnitName", phoneLoginBeans.getData().get(getMark()).getUnitName());
                                editor.putInt("currentCommunityId", phoneLoginBeans.getData().get(getMark()).getCommunityId());
                                editor.putInt("currentUnitId", phoneLoginBeans.getData().get(getMark()).getRid());
                                editor.putInt("currentHouseUserId", phoneLoginBeans.getData().get(getMark()).getUserId());
                                editor.putString("currentUserType", phoneLoginBeans.getData().get(getMark()).getUserType());
                                editor.putInt("currentBlockId", phoneLoginBeans.getData().get(getMark()).getBlockId());
                                editor.commit();
                            }
                            Log.e("TestBug", "登录的时候检测到没有保存小区信息,现在保存信息");
                        }
                        // Message 1 is the only case the handler acts on. The one-second delay
                        // holds the loading dialog on screen before MainActivity opens.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else { //登录失败
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (promptDialog != null) {
                                    PromptDialogUtils.closeDialog(promptDialog);
                                }
                                Intent intent = new Intent(SCLaunchActivity.this, SCLoginActivity.class);
                                // Passes the launching intent's bundle on to the next screen, if
                                // it has one.
                                Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
                                Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity");
                                if (bundle != null) {
                                    Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity bundle不等于空");
                                    intent.putExtra("EXTRA_BUNDLE", bundle);
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog != null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            Intent intent = new Intent(SCLaunchActivity.this, SCLoginActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
                            Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity");
                            if (bundle != null) {
                                Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity bundle不等于空");
                                intent.putExtra("EXTRA_BUNDLE", bundle);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            finish();
                        }
                    });
                }
                // The Response object is returned as it is; onResponse below ignores it, so all
                // work happens in onParseResponse.
                return response;
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Network failure is handled the same way as a rejected login: close the dialog,
                // forward the bundle, open the login screen.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        Intent intent = new Intent(SCLaunchActivity.this, SCLoginActivity.class);
                        Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
                        Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity");
                        if (bundle != null) {
                            Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity bundle不等于空");
                            intent.putExtra("EXTRA_BUNDLE", bundle);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Object response) {
            }
        });
    }

    //获取默认登录的小区
    public int getMark() {
        // Scans the house list in order and returns the index of the first entry whose state is
        // "N". A null state throws, and inside the login callback that ends on the login screen.
        int pointNumber = -1;
        if (phoneLoginBeans.getData().size() > 0) {
            for (int i = 0; i < phoneLoginBeans.getData().size(); i++) {
                if (phoneLoginBeans.getData().get(i).getState().equals("N")) {
                    pointNumber = i;
                    break;
                }
            }
        }
        if (pointNumber != -1 && pointNumber == phoneLoginBeans.getData().size()) {
            pointNumber = 0;
        }
        return pointNumber;
    }

    //定义handle
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog != null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            //跳入主界面
                            Intent intent = new Intent(SCLaunchActivity.this, MainActivity.class);
                            Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
                            // The parsed login bean goes to MainActivity as an extra, so
                            // NewPhoneLoginBeans must be a type that putExtra accepts.
                            intent.putExtra("phoneLoginBeans", phoneLoginBeans);
                            Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity");
                            if (bundle != null) {
                                Log.e("TestUtils", "打开应用的第一个界面SCLaunchPageActivity bundle不等于空");
                                intent.putExtra("EXTRA_BUNDLE", bundle);
                            }
                            startActivity(intent);
                            // Called right after startActivity so the zoom animations apply to the
                            // move into MainActivity.
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            finish();
                        }
                    });
                    break;
            }
        }
    };


}

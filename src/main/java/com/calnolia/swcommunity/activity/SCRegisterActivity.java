/*
 * Registers a new account by phone number in three steps: request a verification code, check the
 * code, then create the account. Clicks go through registerLayoutBtnClick, which validates input,
 * opens a loading dialog and calls postSend or postVerify. Their OkHttp callbacks close that
 * dialog and send message codes 0–3 to myHandler; the SMSSDK listener set up in onCreate can post
 * the same codes. On code 1 myHandler starts the 60-second resend countdown; on code 2 it calls
 * registButton, which posts mobile, password and real name and finishes on success. The fields
 * phone, firstPwd, realname, promptDialog and callbackTag carry state from the click to these
 * callbacks; phone is only set by the code button, so a code must be requested before registering.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.CallBackUtil;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.OkhttpUtil;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SCRegisterActivity extends BaseActivity {
    
    private ImageView readPrivacyImgv;
    EditText phoneEditText,verificationCodeEditText,firstPswEditText,twoPswEditText,realname_editText;
    Button obtainVerificationCodeBtn;
    /**
     * Holds the latest loading dialog; each new request replaces it, and every callback closes it
     * only when it is non-null.
     */
    Dialog promptDialog;
    int readPrivacyTag = 0;//是否勾选协议的标识 0表示没勾选 1表示已勾选
    String resultMsg,verificationCodeMsg,phone,verificationResponse,realname,firstPwd;//phone是获取到的手机号码 verificationResponse是经过短信验证接口验证后返回的数据
    /**
     * Network and SMSSDK callbacks post here, so Toasts and button changes run on the Looper this
     * Handler was built on; the no-argument constructor takes the current thread's Looper while
     * the activity is being constructed. Codes: 0 code request failed, 1 code sent, 2 code
     * verified, 3 verification failed.
     */
    Handler myHandler = new Handler(){
        public void  handleMessage(Message msg) {
            switch (msg.what) {
                case 0://获取验证码失败直接提示信息
                {
                    tishimethod("验证码获取失败");
                }
                break;
                case 1://获取验证码成功
                {
                    tishimethod("验证码获取成功");
                    obtainVerificationCodeBtn.setEnabled(false);//设置不可点击
                    obtainVerificationCodeBtn.setBackgroundResource(R.drawable.gray_normal);
                    obtainVerificationCodeBtn.setTextColor(Color.parseColor("#aaaaba"));
                    // Trace: the first tick comes 1 s later and shows 60; each tick shows count
                    // and then decrements it, so the ticks show 60 down to 0; at about 62 s count
                    // is -1 and the button is restored.
                    count = 60;
                    handler.postDelayed(task, 1000);
                }
                break;
                case 2://验证验证码成功，去调用注册接口
                {
                    registButton();
                }
                break;
                case 3:
                {
                    tishimethod("验证码已失效或错误");
                }
                break;
            }
        };
    };
    //重新计数
    private final Handler handler = new Handler();
    /**
     * Seconds shown on the resend button; only myHandler case 1 and task write it.
     */
    long count;
    /**
     * Reposts itself every second while count >= 0; otherwise it stops and puts back the button
     * look that initClick set.
     */
    private final Runnable task = new Runnable() {
        public void run() {
            if (count >= 0) {
                String  s = String.valueOf(count);
                String sFinalInfo = "重新发送(" + s + ")";
                obtainVerificationCodeBtn.setText(sFinalInfo);
                count--;
                handler.postDelayed(this, 1000);
            } else {
                obtainVerificationCodeBtn.setBackgroundResource(R.drawable.obtain_code_select_bg);
                obtainVerificationCodeBtn.setTextColor(Color.parseColor("#D72228"));
                obtainVerificationCodeBtn.setText("重发验证码");
                // The current run already ends without reposting; this also drops any other
                // pending copy of task.
                handler.removeCallbacks(task);//停止
                obtainVerificationCodeBtn.setEnabled(true);
            }
        }
    };

    /**
     * setContentView must come before initClick's findViewById lookups; the SMSSDK listener
     * registered here is removed again in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scregister);
        initClick();
        registerCodeCallback();
    }

    /**
     * Binds the view fields used by every other method, and gives the code button the same
     * background and text color the countdown restores when it ends.
     */
    public void initClick() {
        readPrivacyImgv = (ImageView) findViewById(R.id.read_privacy_imgv);
        firstPswEditText = (EditText) findViewById(R.id.register_first_psw_editText);
        twoPswEditText = (EditText) findViewById(R.id.register_first_sec_editText);
        phoneEditText = (EditText) findViewById(R.id.register_phone_editText);
        verificationCodeEditText = (EditText) findViewById(R.id.register_verification_code_editText);
        obtainVerificationCodeBtn = (Button) findViewById(R.id.obtain_verification_code_btn);
        realname_editText = (EditText) findViewById(R.id.register_real_name_editText);
        obtainVerificationCodeBtn.setBackgroundResource(R.drawable.obtain_code_select_bg);
        obtainVerificationCodeBtn.setTextColor(Color.parseColor("#D72228"));
    }

    /**
     * Dispatches on the clicked view's id; ids not listed reach default and do nothing.
     */
    public void registerLayoutBtnClick(View v) {
        switch (v.getId()) {
            case R.id.read_privacy_imgv:{
                // Flips the agreement flag: 1 becomes 0, and any other value becomes 1.
                readPrivacyTag = readPrivacyTag != 1  ? 1 : 0 ;
                readPrivacy();
                }
                break;
            case R.id.tv_read_privacy://阅读隐私协议
                {
                    readPrivacyTag = 1;//点击后就勾选隐私协议
                    Intent intent = new Intent(this,PrivacyAgreementActivity.class);
                    startActivity(intent);
                    // Updates the checkbox image right away, while the agreement screen opens on
                    // top.
                    readPrivacy();
                }
                break;
            case R.id.register_layout_back_btn://返回
                finish();
                break;
            case R.id.obtain_verification_code_btn:{//获取验证码
                phone = phoneEditText.getText().toString();//获取手机号码
                // Only the length is checked here: an 11-character entry sends a request, while 10
                // or 12 characters show the prompt.
                if (phone.length() == 11) {
                    promptDialog = PromptDialogUtils.createLoadingDialog(SCRegisterActivity.this,"获取中，请稍后...");
                    // The SMSSDK listener reads this flag to choose between message 1/0 and 2/3;
                    // postSend sends its messages directly.
                    callbackTag = 0;//0代表是短信请求接口
                    //去获取验证码
                    String url = "https://www.community-service.example/app/partner/sendSMS253";
                    postSend(url,phone);
                }else {
                    tishimethod("请输入正确的手机号码");
                }
            }
                break;
            case R.id.register_btn:{//提交注册信息按钮
            //弹窗提示正在注册中...
                if (readPrivacyTag == 1) {//已勾选协议
                    firstPwd = firstPswEditText.getText().toString();
                    realname = realname_editText.getText().toString();
                    String twoPwd = twoPswEditText.getText().toString();
                    String code = verificationCodeEditText.getText().toString();
                    if (code.length() == 0) {
                        tishimethod("请输入验证码");
                    }else {
                        if (firstPwd.length() < 6) {
                            tishimethod("密码长度不能少于6位");
                        }else {
                            if (firstPwd.equals(twoPwd)) {
                                if (!realname.equals("")) {//真实姓名不为空
                                    callbackTag = 1;//标识是验证接口
                                    promptDialog = PromptDialogUtils.createLoadingDialog(SCRegisterActivity.this,"提交中，请稍后...");
                                    //去验证验证码 都没问题了之后调用注册接口
                                    String url = "https://www.community-service.example/app/partner/verifyCode253";
                                    // Sends phone as saved by the last code request, not the
                                    // current text in the phone field.
                                    postVerify(url,phone,code);
                                }else {
                                    tishimethod("请输入真实姓名");
                                }
                            }else {
                                tishimethod("两次输入的密码不一致");
                            }
                        }
                    }
                }else {
                    tishimethod("请先阅读隐私协议");
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * 注册接口
     */
    private void registButton() {
        // Stays null if building the JSON fails; otherwise it becomes
        // {"user":{"mobile":…,"password":…,"realname":…}}.
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("mobile", phone);
            user.put("password",firstPwd);
            user.put("realname", realname);
            object.put("user", user);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlStr = "https://www.community-service.example/app/auth/userRegister";
        // 不记录密码，只记录手机号
        Log.e("TestBug","注册传递的数据是：" + phone);
        // Both outcomes reach the UI through runOnUiThread. onResponse is empty because all
        // handling happens in onParseResponse.
        OkhttpUtil.okHttpPostJson(urlStr, jsonStr, new CallBackUtil() {
            @Override
            public Object onParseResponse(Call call, Response response) {
                try {
                    String responseStr = response.body().string();
                    Log.e("TestBug","注册结果返回是：" + responseStr);
                    Gson gson = new Gson();
                    // Also sets resultMsg as a side effect, which the failure branch below shows.
                    Boolean result = registeredAccountResultDataParsingClick(responseStr);
                    // The dialog is closed before branching, so success and failure both dismiss
                    // it.
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                    if (result) {//注册成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tishimethod("注册成功");
                                // Stops the resend countdown so it no longer changes the button
                                // after finish.
                                handler.removeCallbacks(task);//停止再次获取验证码倒计时
                                finish();
                            }
                        });
                    } else {//注册失败，显示服务器给出的原因
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the server's msg when there is one, and the generic failure
                                // text when it is empty.
                                tishimethod(TextUtils.isEmpty(resultMsg) ? "注册失败" : resultMsg);
                            }
                        });
                    }
                }catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog != null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            tishimethod("注册异常");
                        }
                    });
                }
                return response;
            }

            @Override
            public void onFailure(Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        tishimethod("注册失败");
                    }
                });
            }

            @Override
            public void onResponse(Object response) {

            }
        });
    }

    /**
     * 注册接口返回解析
     * @param str
     */
    private Boolean registeredAccountResultDataParsingClick(String str){
        // Returns true only when "code" parses to 0: {"code":"0","msg":"ok"} gives true and
        // resultMsg "ok", and {"code":1,"msg":"x"} gives false. A body that is not JSON is
        // swallowed as false and leaves resultMsg unchanged.
        Boolean success = false;
        try {
            JSONObject jsonObj = new JSONObject(str);
            String code = jsonObj.optString("code");
            resultMsg = jsonObj.optString("msg");
            // optString turns a missing code into "", and parseInt then throws
            // NumberFormatException; this catch does not handle it, so it reaches the caller.
            if (Integer.parseInt(code) == 0) {
                success = true;
            }else {
                success = false;
            }
        } catch (JSONException e) {

        }
        return success;
    }

    /*******************************************************短信验证码******************************************************************/
    /**
     * 验证码回调
     */
    int callbackTag ;//标识第一次发送code时回调和验证码短信回调的标识
    /**
     * SMSSDK events are turned into the same myHandler codes as the HTTP path: success gives 1 or
     * 2, failure gives 0 or 3, depending on callbackTag. On failure the SDK's data is kept in
     * verificationResponse.
     */
    public  void registerCodeCallback (){
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                System.out.println("---------------" + event+"---------------"+ data);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (callbackTag == 0) {//表示获取到了验证码
                        myHandler.sendEmptyMessage(1);
                    }else {//表示验证成功
                        myHandler.sendEmptyMessage(2);
                    }
                } else { //失败
                    verificationResponse = data.toString();
                    if (callbackTag == 0) {
                        myHandler.sendEmptyMessage(0);
                    }else {
                        myHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
    }

    /**
     * unregisterAllEventHandler removes every SMSSDK handler, including the one added in
     * registerCodeCallback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁回调监听接口
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Long, centered Toast built on the application context. Callers off the main thread reach it
     * through myHandler or runOnUiThread.
     */
    public void tishimethod(String msg) {//信息提示
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 向服务器提交手机号获取短信验证码 callbackTag : 0
     * @param phone
     */
    private void postSend(String urlStr,String phone) {
        // Builds a new OkHttpClient on every call: 15 s connect, 20 s read and write timeouts, and
        // a 10 * 1024 * 1024 = 10,485,760-byte response cache in the external cache dir. The
        // request sends MainActivity.token as a Bearer token. code 0 posts message 1; any other
        // code, or a network failure, posts 0.
        Log.e("TestBug","短信发送访问的网络接口是：" + urlStr);
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", phone);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug","短信发送传递的数据是： " + jsonStr);
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient mOkHttpClient;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        Request request = new Request.Builder()
                .header("Authorization", "Bearer "+ MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug","短信发送获取数据失败" + e);
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                    myHandler.sendEmptyMessage(0);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the dialog is closed; if it is not JSON, or "code" is
                // not an int, the JSONException is only printed and no message is sent.
                String string = response.body().string();
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                Log.e("TestBug","短信发送接口获取到的数据是：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    int code = object.getInt("code");
                    if (code == 0) {
                        myHandler.sendEmptyMessage(1);
                    }else {
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 验证验证码 callbackTag : 1
     * @param urlStr
     * @param phone
     * @param code
     */
    private void postVerify(String urlStr,String phone,String code) {
        // Same client setup and headers as postSend, but the body also carries the entered code.
        // code 0 posts message 2, which leads to registButton; any other code, or a network
        // failure, posts 3.
        Log.e("TestBug","短信验证访问的网络接口是：" + urlStr);
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", phone);
            object.put("code", code);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug","短信验证传递的数据是： " + jsonStr);
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient mOkHttpClient;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        Request request = new Request.Builder()
                .header("Authorization", "Bearer "+ MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug","短信验证获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                myHandler.sendEmptyMessage(3);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                Log.e("TestBug","短信验证接口获取到的数据是：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    // getInt throws JSONException when "code" is missing or not an integer; that
                    // is caught below, so no message goes to myHandler.
                    int code = object.getInt("code");
                    if (code == 0) {
                        myHandler.sendEmptyMessage(2);
                    }else {
                        myHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 是否阅读
     */
    private void readPrivacy() {
        // The checkbox image shows readPrivacyTag; every change to the flag is followed by a call
        // to this method.
        if (readPrivacyTag == 1) {//已读协议
            //显示对勾图片
            readPrivacyImgv.setImageResource(R.mipmap.way_select);
        }else {
            readPrivacyImgv.setImageResource(R.mipmap.way_normal);
        }
    }
}

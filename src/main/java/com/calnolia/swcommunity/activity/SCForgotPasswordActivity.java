/*
 * Resets a password in three network steps. First it requests an SMS code for an 11-digit phone
 * number, then it verifies the code, then it saves the new password. Responses from OkHttp's
 * background threads report back through myHandler messages 0 to 3, which the handler's switch
 * acts on; message 1 starts a 60-second resend countdown and message 2 starts the reset. The phone
 * field and the promptDialog loading dialog are shared across the steps: phone is set when the
 * code is requested and is reused by both later requests, and each callback closes whatever dialog
 * was last opened.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.File;
import java.io.IOException;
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

public class SCForgotPasswordActivity extends BaseActivity {
    EditText phoneEditText;
    EditText verificationCodeEditText;

    EditText firstPswEditText, twoPswEditText;
    String verificationResponse;
    String verificationCodeMsg;
    /**
     * phone is captured when the code is requested, not when the reset is submitted. Verification
     * and reset therefore use that number, even if the text field was edited afterwards.
     */
    String phone,timeStampStr,fKey;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. Message
     * codes: 0 means sending the code failed, 1 means the code was sent, 2 means the code was
     * verified, and 3 means verification failed.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tishimethod("验证码获取失败");
                    break;
                case 1:  //获取成功
                    tishimethod("验证码获取成功");
                    // The button stays disabled and grey until the countdown in task runs out.
                    obtainVerificationCodeBtn.setEnabled(false);
                    obtainVerificationCodeBtn.setBackgroundResource(R.drawable.gray_normal);
                    obtainVerificationCodeBtn.setTextColor(Color.parseColor("#aaaaba"));
                    // The first tick is posted 1 s later and shows 60; later ticks show 59 down to
                    // 0, and the tick after 0 restores the button about 62 s after success.
                    count = 60;
                    handler.postDelayed(task, 1000);
                    break;
                case 2:  //重置密码
                    resetPassWord();
                    break;
                case 3:
                    tishimethod("验证码已失效或错误");
                    break;
            }
        }
    };

    Button obtainVerificationCodeBtn;
    /**
     * Separate from myHandler; it only schedules the countdown runnable.
     */
    private final Handler handler = new Handler();
    long count;
    int callbackTag;
    Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();//设置状态栏透明
        setContentView(R.layout.activity_scforgot_password);
        initClick();

    }

    private void initClick() {
        obtainVerificationCodeBtn = (Button) findViewById(R.id.forgot_password_layout_obtain_verification_code_btn);
        obtainVerificationCodeBtn.setBackgroundResource(R.drawable.obtain_code_select_bg);
        phoneEditText = (EditText) findViewById(R.id.forgot_password_phone_editText);
        verificationCodeEditText = (EditText) findViewById(R.id.forgot_password_verification_code_editText);
        firstPswEditText = (EditText) findViewById(R.id.forgot_password__first_psw_editText);;
        twoPswEditText = (EditText) findViewById(R.id.forgot_password_two_psw_editText);
    }

    /**
     * Dispatches clicks by view id: back closes the screen, the code button starts the SMS
     * request, and the reset button validates input and starts verification.
     */
    public void forgotPasswordLayoutBtnClick(View view) {

        switch (view.getId()) {
            case R.id.forgot_password_layout_back_btn:
                finish();
                break;
            case R.id.forgot_password_layout_obtain_verification_code_btn: //获取验证码
                phone = phoneEditText.getText().toString();
                // Only the length is checked, so any 11 characters pass.
                if (phone.length() == 11) {
                    // The loading dialog is created before the request; the request's callbacks
                    // close it.
                    promptDialog = PromptDialogUtils.createLoadingDialog(SCForgotPasswordActivity.this, "获取中，请稍后...");
                    callbackTag  = 0;
                    String  url = "https://www.community-service.example/app/vendor/sendSMS253";
                    postSend(url, phone);
                } else {
                    tishimethod("请输入正确的手机号码");
                }
                break;
            case R.id.forgot_password_reset_btn:  //重置密码
                String  code = verificationCodeEditText.getText().toString();
                String firstPwd = firstPswEditText.getText().toString();
                String twoPwd = twoPswEditText.getText().toString();
                // The checks run in order and only the first failure is shown; for example,
                // "12345" typed twice fails on length before the match is checked.
                if (code.length() == 0){
                    tishimethod("请输入验证码");
                }else if(firstPwd.length() < 6){
                    tishimethod("密码长度不能少于6位");
                }else if(!firstPwd.equals(twoPwd)){
                    tishimethod("两次输入的密码不一致");
                }else{
                    callbackTag = 1;
                    promptDialog = PromptDialogUtils.createLoadingDialog(SCForgotPasswordActivity.this, "提交中，请稍后...");
                    String  url = "https://www.community-service.example/app/vendor/verifyCode253";
                    // phone comes from the earlier code request step, not from the field as it is
                    // now.
                    postVerify(url, phone, code);
                }
                break;
        }
    }

    //计时器
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // count is decremented after display, so the label runs from 60 to 0 and the else
            // branch fires once count reaches -1.
            if (count >= 0) {
                String s = String.valueOf(count);
                String sFinalInfo = "重新发送(" + s + ")";
                obtainVerificationCodeBtn.setText(sFinalInfo);
                count--;
                handler.postDelayed(this, 1000);
            } else {
                obtainVerificationCodeBtn.setBackgroundResource(R.drawable.obtain_code_select_bg);
                obtainVerificationCodeBtn.setTextColor(Color.parseColor("#D72228"));
                obtainVerificationCodeBtn.setText("重发验证码");
                // The else branch does not repost, so after this the countdown stops until message
                // 1 sets count and posts it again.
                handler.removeCallbacks(task);
                obtainVerificationCodeBtn.setEnabled(true);
            }
        }
    };

    //重置密码
    public void resetPassWord() {
        // Reached from handler message 2 after verification returns code 0. It posts
        // {"user":{"username":phone,"password":first field}} through Constants.postData; the
        // callbacks run off the main thread, so toasts and finish go through runOnUiThread.
        String urlString = "https://www.community-service.example/app/auth/saveUserPassword";
        JSONObject object = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            user.put("username", phone);
            user.put("password", firstPswEditText.getText().toString());
            object.put("user", user);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("TestBug", "忘记密码的URL是："+ urlString);
        Constants.postData(urlString, SCForgotPasswordActivity.this, object.toString(), new CallBackResultListener(){
            @Override
            public void onFailure(Call call, IOException e) {
                if (promptDialog!= null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tishimethod("重置异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response){
                String responseStr = null;
                // Starting at -1 means a body that cannot be read or has no integer "code" counts
                // as a failure.
                int code = -1;
                try {
                    responseStr = response.body().string();
                    code = new JSONObject(responseStr).getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TestBug", "密码重置结果返回是：" + responseStr + "     " + code);
                // Copied into a final local so the inner Runnable can read it.
                final int result = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result of 0 shows the success toast and closes the screen; the toast
                        // uses the application context, so it stays visible after finish.
                        if (result == 0){
                            tishimethod("密码重置成功");
                            finish();
                        }else{
                            tishimethod("密码重置失败");
                        }
                    }
                });

            }
        });
    }

    //JSON解析验证码返回的数据
    public void codeResultDataParsingClick() {
        try {
            JSONObject object = new JSONObject(verificationResponse);
            // optString gives an empty string when "detail" is missing instead of throwing.
            verificationCodeMsg = object.optString("detail");
        } catch (JSONException e) {
        }
    }

    /**
     * Shows a long toast centered on screen, built from the application context.
     */
    public void tishimethod(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        //可调整tishi显示的位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 设置状态栏全透明
     */
    private void setTranslucentStatus() {

        // Applies only on API 21 (Lollipop) and later: it lays content out behind the status bar
        // and paints the bar transparent; older versions keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Setting the status bar is transparent
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    /**
     * 调取数据请求(验证码接口)
     * @param urlStr        调取地址
     * @param phone          手机号码
     */
    private void postSend(String urlStr, String phone) {
        // Sends {"mobile":phone} with the same client setup as the other requests: 15 s and 20 s
        // timeouts, a 10 MiB cache and a bearer token. Code 0 sends message 1; any other code or a
        // network failure sends message 0.
        Log.e("TestBug", "短信发送访问的网络接口是："+ urlStr);
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile",phone);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "短信发送传递的数据是： "+jsonStr);
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();
        //创建RequestBody,可以直接添加Json
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        //创建一个Request
        final Request request = new Request.Builder().
                header("Authorization", "Bearer "+ MainActivity.token).
                url(urlStr).
                post(requestBody).
                build();
        //添加到调度者后者call对象
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "短信发送获取数据失败" + e);
                if (promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the dialog is closed; a body that is not JSON only
                // prints the stack trace and sends no message.
                final String string = response.body().string();

                if (promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                Log.e("TestBug", "短信发送接口获取到的数据是："+string);
                try {
                    int code = new JSONObject(string).getInt("code");
                    if (code == 0){
                        myHandler.sendEmptyMessage(1);
                    }else{
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 调取数据请求（验证接口）
     * @param urlStr        调取地址
     * @param phone          手机号码
     * @param code   验证码
     */
    private void postVerify(String urlStr, String phone, String code) {
        // Sends {"mobile":phone,"code":code}. Code 0 sends message 2, which goes on to the
        // password reset; any other code or a network failure sends message 3.
        Log.e("TestBug", "短信验证访问的网络接口是："+ urlStr);
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile",phone);
            object.put("code", code);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "短信验证传递的数据是： "+jsonStr);
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();
        //创建RequestBody,可以直接添加Json
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        //创建一个Request
        final Request request = new Request.Builder().
                header("Authorization", "Bearer "+ MainActivity.token).
                url(urlStr).
                post(requestBody).
                build();

        //添加到调度者后者call对象
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "短信验证获取数据失败" + e);
                if (promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                myHandler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                if (promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                Log.e("TestBug", "短信验证接口获取到的数据是："+string);
                try {
                    // If this parse throws, the dialog is already closed but no message is sent,
                    // so the user sees no result toast.
                    int code = new JSONObject(string).getInt("code");
                    if (code == 0){
                        myHandler.sendEmptyMessage(2);
                    }else{
                        myHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

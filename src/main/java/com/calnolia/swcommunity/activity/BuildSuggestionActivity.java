/*
 * Collects a feedback entry made of a type (suggestion or complaint), a title and a message, and
 * posts it to the server as JSON. Two toggle buttons set typeStr to "S" or "A" and swap their red
 * and grey styling, and a text watcher shows the message's length as it is typed. Submit checks
 * both fields, shows a loading dialog and calls postData, which sends the request with OkHttp and,
 * when the reply's code is 0, sets result 1001 and closes the screen.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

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

public class BuildSuggestionActivity extends BaseActivity {

    private Button submit_btn;
    private ImageButton back_btn;
    private Button suggest_btn;
    private Button complaint_btn;
    private EditText message_edit;
    private EditText title_edit;
    private RelativeLayout build_suggestion_layout;

    private String urlStr;
    InputMethodManager imm;
    private TextView num_text;
    private String titleStr;
    private Dialog promptDialog;
    /**
     * Starts as "S", the same value suggest_btn sets, so a submit without touching either toggle
     * is sent as type "S"; it is written to the "type" field of the request.
     */
    private String typeStr = "S";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_suggestion);
        initView();
        initData();
        // The app key is appended as a query parameter; this is the only address postData is
        // called with.
        urlStr = "https://www.service-host.example/app/advice/saveAdvice?appKey=" + Constants.getAppKey(this);
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.complaints_suggestions_new_back_btn);
        suggest_btn = (Button) findViewById(R.id.complaints_suggestions_new_suggest_btn);
        complaint_btn = (Button) findViewById(R.id.complaints_suggestions_new_complaint_btn);
        submit_btn = (Button) findViewById(R.id.complaints_suggestions_new_submit_btn);
        message_edit = (EditText) findViewById(R.id.complaints_suggestions_new_message_editText);
        build_suggestion_layout = (RelativeLayout) findViewById(R.id.build_suggestion_layout);
        title_edit = (EditText) findViewById(R.id.build_suggestion_title_editText);
        num_text = (TextView) findViewById(R.id.num_text_view);
        titleStr = "建议";
        // Used on every exit to hide the soft keyboard before finish.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1001 is set on every exit: the back button, the back key and a successful
                // submit, so the caller cannot tell them apart by result code.
                setResult(1001);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(build_suggestion_layout.getWindowToken(), 0);
                }
                finish();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is checked before the title, so only the first empty field is
                // reported; text made only of spaces passes.
                if (TextUtils.isEmpty(message_edit.getText().toString())) {
                    ToastUtil.toast(BuildSuggestionActivity.this, "反馈的内容不能为空");
                } else if (TextUtils.isEmpty(title_edit.getText().toString())) {
                    ToastUtil.toast(BuildSuggestionActivity.this, "反馈的标题不能为空");
                } else {
                    // The dialog is created before the request starts and is closed in both OkHttp
                    // callbacks.
                    promptDialog = PromptDialogUtils.createLoadingDialog(BuildSuggestionActivity.this, "提交中，请稍后...");
                    postData(urlStr);
                }
            }
        });

        suggest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting suggestion sets type "S" and gives this button the red frame and text
                // while greying the other.
                titleStr = "建议";
                typeStr = "S";
                suggest_btn.setBackgroundResource(R.drawable.frame_red);
                suggest_btn.setTextColor(Color.parseColor("#D72228"));
                complaint_btn.setBackgroundResource(R.drawable.frame_white_bg);
                complaint_btn.setTextColor(Color.parseColor("#888888"));
            }
        });

        complaint_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting complaint sets type "A" and swaps the styling the other way round.
                titleStr = "投诉";
                typeStr = "A";
                suggest_btn.setBackgroundResource(R.drawable.frame_white_bg);
                suggest_btn.setTextColor(Color.parseColor("#888888"));
                complaint_btn.setBackgroundResource(R.drawable.frame_red);
                complaint_btn.setTextColor(Color.parseColor("#D72228"));
            }
        });

        message_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the character count after each edit, spaces included, read from the field
                // itself rather than from s.
                num_text.setText("" + message_edit.getText().toString().length());
            }
        });
    }

    /**
     * Builds {"advice":{"adviceTitle":…,"remark":…,"images":"","type":…}} and posts it; images is
     * always an empty string because this screen has no photos.
     */
    private void postData(String urlStr) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);

        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject jsonObject_user = new JSONObject();
            jsonObject_user.put("adviceTitle", title_edit.getText().toString());
            jsonObject_user.put("remark", message_edit.getText().toString());
            jsonObject_user.put("images", "");
            jsonObject_user.put("type", typeStr);
            jsonObject.put("advice", jsonObject_user);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("TestBug", "传递的数据是： " + jsonStr);

        // 10 * 1024 * 1024 = 10485760 bytes of HTTP cache in the app's external cache directory.
        int cacheSize = 10 * 1024 * 1024;

        File sdcache = getExternalCacheDir();

        // A new client is built on each submit, with a 15 s connect timeout and 20 s read and
        // write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();

        RequestBody body = RequestBody.create(Constants.JSON, jsonStr);

        // The bearer token is read from the static MainActivity.token when the request is built.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(body)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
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

                Log.e("TestBug", "调用提交投诉建议接口获取到的数据是：" + string);

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply that is not JSON or has no "code" throws JSONException,
                            // which is only printed, so the user sees nothing.
                            JSONObject jsonObject = new JSONObject(string);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success; any other code shows a failure toast
                            // and keeps the entered text so it can be sent again.
                            if (code == 0) {
                                ToastUtil.toast(BuildSuggestionActivity.this, "提交投诉建议成功！");
                                setResult(1001);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(build_suggestion_layout.getWindowToken(), 0);
                                }
                                finish();
                            } else {
                                ToastUtil.toast(BuildSuggestionActivity.this, "提交投诉建议失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * The back key does what the back button does, and returning true stops the default back
     * handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1001);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(build_suggestion_layout.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

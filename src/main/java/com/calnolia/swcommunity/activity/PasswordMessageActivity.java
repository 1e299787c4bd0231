/*
 * Lets a logged-in user change their password using three fields (old, new and confirmation), each
 * with a checkbox that toggles masking. onCreate binds views in initView, attaches listeners in
 * initData and then builds the endpoint URL with the app key from Constants. The submit listener
 * validates the fields and, if they pass, opens a loading dialog and calls postData. postData
 * sends the rid from MainActivity's static login data and both passwords as JSON with a bearer
 * token. The async callback closes the dialog, and on code 0 the user goes to SCLoginActivity and
 * this screen finishes.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class PasswordMessageActivity extends BaseActivity {
    private ImageButton back_btn;
    private EditText old_edit, new_edit, sure_edit;
    private CheckBox old_checkBox, new_checkBox, sure_checkBox;
    private Button sure_btn;
    /**
     * Built at the end of onCreate, after the listeners are attached; they only read it on click,
     * after onCreate has returned, so it is set by then.
     */
    private String urlStr;
    /**
     * Loading dialog of the latest submit; both network callbacks close it, with a null check
     * because no dialog exists before the first submit.
     */
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_message);
        initView();
        initData();
        urlStr = "https://api.example/app/user/saveUser?appKey=" + Constants.getAppKey(PasswordMessageActivity.this);
    }

    private void initView() {
        back_btn = findViewById(R.id.change_login_password_title_layout_back_btn);
        old_edit = findViewById(R.id.change_login_password_old_psw_editText);
        new_edit = findViewById(R.id.change_login_password_new_first_psw_editText);
        sure_edit = findViewById(R.id.change_login_password_new_second_psw_editText);
        sure_btn = findViewById(R.id.ok_change_login_password_btn);
        old_checkBox = findViewById(R.id.change_login_password_checkbox1);
        new_checkBox = findViewById(R.id.change_login_password_checkbox2);
        sure_checkBox = findViewById(R.id.change_login_password_checkbox3);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failing one is shown: empty old,
                // empty new, empty confirmation, short new or confirmation, mismatch. The old
                // password has no length rule. For new abc123 and confirmation abc124, both have 6
                // characters so the length check passes, and the mismatch toast is shown.
                if (old_edit.getText().toString().length() == 0) {
                    ToastUtil.toast(PasswordMessageActivity.this, "请输入旧密码");
                } else if (new_edit.getText().toString().length() == 0) {
                    ToastUtil.toast(PasswordMessageActivity.this, "请输入新密码");
                } else if (sure_edit.getText().toString().length() == 0) {
                    ToastUtil.toast(PasswordMessageActivity.this, "请进行新密码确认");
                } else if (new_edit.getText().toString().length() < 6 || sure_edit.getText().toString().length() < 6) {
                    ToastUtil.toast(PasswordMessageActivity.this, "密码长度至少为6位");
                } else if (!new_edit.getText().toString().equals(sure_edit.getText().toString())) {
                    ToastUtil.toast(PasswordMessageActivity.this, "两次输入的新密码不一致");
                } else {
                    promptDialog = PromptDialogUtils.createLoadingDialog(PasswordMessageActivity.this, "提交中，请稍后...");
                    postData(urlStr);
                }
            }
        });
        old_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The visible-password variation shows the text; the else branch restores
                    // TYPE_CLASS_TEXT with the password variation so the text is masked again.
                    old_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    old_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                old_edit.setSelection(old_edit.getText().toString().length());
            }
        });
        new_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    new_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                new_edit.setSelection(new_edit.getText().toString().length());
            }
        });
        sure_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sure_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    sure_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                sure_edit.setSelection(sure_edit.getText().toString().length());
            }
        });
    }


    /**
     * The parameter shadows the field of the same name and is passed the same value. Both
     * passwords are read straight from the fields at send time, so this relies on the submit
     * listener's checks having just run.
     */
    private void postData(String urlStr) {
        String jsonStr = null;
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        try {
            JSONObject object = new JSONObject();
            // The request body has the shape {"user":{"rid":…,"password":new,"password1":old}};
            // password carries the new value and password1 the old one.
            JSONObject user = new JSONObject();
            user.put("rid", MainActivity.phoneLoginBeans.getUser().getRid());
            user.put("password", new_edit.getText().toString());
            user.put("password1", old_edit.getText().toString());
            object.put("user", user);
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB response cache in the app's external cache
        // directory; a new client and cache are built on every call.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The token comes from MainActivity's static field and goes out as a Bearer Authorization
        // header; the body uses the JSON media type from Constants.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(RequestBody.create(Constants.JSON, jsonStr))
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread and kept in a final local so the
                // UI-thread runnable can parse it.
                final String string = response.body().string();
                Log.e("TestBug", "调用修改密码接口的数据是：" + string);

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not JSON, or a missing or non-integer code, throws
                            // JSONException, which is only printed, so no toast appears.
                            JSONObject object = new JSONObject(string);
                            int code = object.getInt("code");
                            // Code 0 means success: the user is sent to the login screen and this
                            // activity finishes. Any other code keeps them here with a failure
                            // toast.
                            if (code == 0) {
                                ToastUtil.toast(PasswordMessageActivity.this, "修改密码成功！");
                                Intent intent = new Intent(PasswordMessageActivity.this, SCLoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.toast(PasswordMessageActivity.this, "修改密码失败！");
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

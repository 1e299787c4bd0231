/*
 * Lets the user type or scan a code into a text field, then registers an indoor unit by POSTing it
 * as JSON with the community, block, unit and user ids. onCreate runs initView first, which reads
 * the ids and wires the scan icon, and then initData, which wires the buttons. A tap on the icon
 * opens CaptureActivity, and onActivityResult writes the scanned text back into the field. The add
 * button shows a loading dialog and calls postData, which sends the request asynchronously. A
 * response whose code is 0 sets result 1 and closes the screen.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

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

/**
 * Description:添加室内机界面 activity_add_indoor_machine
 */
public class AddIndoorMachineActivity extends BaseActivity {
    private ImageButton back;
    private Button add_btn;
    private EditText text;
    private SharedPreferences preferences;
    /**
     * These ids are filled in initView from the "BasicInformationForm" preferences and default to
     * 0 when a key is absent; postData sends them unchanged.
     */
    private int unitId;
    private int communityId;
    private int blockId;
    private int userId;
    private String urlStr;
    private Dialog promptDialog;
    /**
     * The same value is passed to startActivityForResult and checked in onActivityResult, so both
     * must agree for the scan result to reach the field.
     */
    public static int REQUEST_CODE_SCAN = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // The scanner returns its text under the "codedContent" extra; setSelection then
                // moves the cursor to the end of the inserted text.
                String content = data.getStringExtra("codedContent");
                text.setText(content);
                text.setSelection(content.length());
                Log.e("TestBug", "扫描返回的结果是：" + content);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_indoor_machine);
        initView();
        initData();
    }

    private void initView() {
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        unitId = preferences.getInt("currentUnitId", 0);
        communityId = preferences.getInt("currentCommunityId", 0);
        blockId = preferences.getInt("currentBlockId", 0);
        // Read from a static field on MainActivity, so that login data must already be set before
        // this screen is created.
        userId = MainActivity.phoneLoginBeans.getUser().getRid();
        add_btn = (Button) findViewById(R.id.add_indoor_machine_ok_btn);
        back = (ImageButton) findViewById(R.id.add_indoor_machine_back_btn);
        text = (EditText) findViewById(R.id.indoor_machine_mac_editText);
        // 下标依次为左、上、右、下
        Drawable drawable = text.getCompoundDrawables()[2];
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as given, so the icon is drawn at 80x80 px
            // whatever its intrinsic size; the other three drawables are passed back unchanged.
            drawable.setBounds(0, 0, 80, 80);
            text.setCompoundDrawables(text.getCompoundDrawables()[0], text.getCompoundDrawables()[1], drawable, text.getCompoundDrawables()[3]);
        }
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = text.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                // Acting only on ACTION_UP means one tap starts the scanner once, not once per
                // down and move event.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone uses the intrinsic width, not the 80 px bounds: with width 600,
                // right padding 20 and intrinsic width 48, any x above 532 opens the scanner.
                if (event.getX() > text.getWidth() - text.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    Log.e("TestBug", "点击了右边的图片");
                    Intent intent = new Intent(AddIndoorMachineActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });
    }

    private void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button also sets result 1, the same code as a successful add, so the
                // caller cannot tell the two apart by code.
                setResult(1);
                finish();
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace-only text is sent as the mac value.
                if (TextUtils.isEmpty(text.getText().toString())) {
                    ToastUtil.toast(AddIndoorMachineActivity.this, "请填写mac地址");
                } else {
                    promptDialog = PromptDialogUtils.createLoadingDialog(AddIndoorMachineActivity.this, "加载中，请稍后...");
                    urlStr = "https://www.community-app.example/app/indoor/register?appKey=" + Constants.getAppKey(AddIndoorMachineActivity.this);
                    postData(urlStr);
                    Log.e("TestBug", "请求的地址是：" + urlStr);
                }
            }
        });
    }

    /**
     * Builds the body from the current field text and the stored ids; if building the JSON throws,
     * jsonStr stays null.
     */
    private void postData(String urlStr) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        //创建json对象
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("communityId", communityId);
            jsonObject.put("blockId", blockId);
            jsonObject.put("unitId", unitId);
            jsonObject.put("userId", userId);
            jsonObject.put("mac", text.getText().toString());
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "传递的数据是： " + jsonStr);
        //添加缓存
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the external cache directory; a
        // new client is built on each call.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) //连接超时设置
                .writeTimeout(20, TimeUnit.SECONDS)  //写入超时设置
                .readTimeout(20, TimeUnit.SECONDS)   //读取超时设置
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token).url(urlStr).post(requestBody).build();
        // enqueue runs the request off the main thread, so both callbacks run on a background
        // thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the loading dialog is closed; no toast is shown.
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here, on the background thread, and captured as final for
                // the UI Runnable.
                final String string = response.body().string();
                Log.e("TestBug", "室内机注册的接口获取到的数据是：" + string);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            //该字段为0表示成功，其他的都失败
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.toast(AddIndoorMachineActivity.this, "添加成功");
                                setResult(1);
                                finish();
                            } else {
                                ToastUtil.toast(AddIndoorMachineActivity.this, "添加失败");
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks an int "code", ends in the
                            // same failure toast as a non-zero code.
                            e.printStackTrace();
                            ToastUtil.toast(AddIndoorMachineActivity.this, "添加失败");
                        }
                    }
                });
            }
        });
    }
}

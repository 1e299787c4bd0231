/*
 * Collects a house-binding application: the user picks a house through AddressActivity, chooses a
 * role (owner O, family F or tenant R), enters name, phone and ID number, and the form is posted
 * as JSON to the unit-application endpoint. Picking a house also fetches that unit's owner list
 * and keeps the first owner's mobile in ownerPhone. Owners submit as soon as their ID number
 * passes IdcardUtils. Family members and tenants must first enter an SMS code sent through SMSSDK
 * to ownerPhone, and the post runs only after SMSSDK reports the code correct. SMSSDK events are
 * turned into message codes 0-3 for MyHandler, with callbackTag telling whether an event answers a
 * code request or a code check.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyOwnerBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.IdcardUtils;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.IdentityPopupWindow;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between the UI thread and background callbacks: OkHttp callbacks write
 * ownerBeans and close promptDialog, and the SMSSDK handler reads callbackTag, while UI changes go
 * through runOnUiThread or MyHandler.
 */
public class SCHouseApplicationActivity extends BaseActivity {
    private ImageButton back_btn;
    private RelativeLayout goNext_relative;
    private TextView application_text;
    private Button commit_btn;
    private RelativeLayout identity_relative;
    private IdentityPopupWindow identityPopupWindow;
    private TextView identity_text;
    private EditText name_edit;  //真实姓名
    private EditText phone_edit; //手机号码
    private EditText identity_edit;  //身份证号码


    private String city_str;
    private String cell_str;
    private String building_str;
    private String house_str;
    /**
     * Both ids come from the AddressActivity result and default to -1 when the extra is absent;
     * they are sent as unitId and communityId.
     */
    private int houseId;
    private int communityId;
    /**
     * Holds the one-letter role code sent as userType; the Chinese label shown to the user goes
     * only to identity_text.
     */
    private String identity;  //选择身份O，R，F

    private String commintUrl;

    private String ownerUrl;

    private Dialog promptDialog;

    private MyOwnerBeans ownerBeans;    //业主列表实体类
    private List<MyOwnerBeans.DataBean> ownerList;

    /**
     * The SMS code for family and tenant applications goes to this number, not to the applicant's
     * phone_edit. It is reset to empty on each house pick so the previous unit's owner is not
     * carried over.
     */
    private String ownerPhone="";     //需要发送给新的业主的业主手机号

    //验证码相关
    long count;
    private LinearLayout verification_layout;
    private Button verification_btn;  //重发验证码
    private TextView verification_phone;
    private EditText verification_edit;  //验证码输入框
    /**
     * Created with the activity, so it posts to the main thread's looper; it drives only the
     * resend countdown in task.
     */
    private final Handler handler = new Handler();  //计时任务

    /**
     * Ticks once per second from the count set by MyHandler case 1. With count = 60 the button
     * shows (60) after one second and (0) after 61 seconds; count then drops to -1, and the next
     * tick restores the red style and re-enables the button about 62 seconds after the code was
     * sent.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (count >= 0) {
                String s = String.valueOf(count);
                String text = "重新发送(" + s + ")";
                verification_btn.setText(text);
                count--;
                handler.postDelayed(this, 1000);
            } else {
                verification_btn.setBackgroundResource(R.drawable.obtain_code_select_bg);
                verification_btn.setTextColor(Color.parseColor("#D72228"));
                verification_btn.setText("重发验证码");
                handler.removeCallbacks(task);
                verification_btn.setEnabled(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 returning result code 0 is handled; any other result leaves the
        // current selection unchanged.
        if (requestCode == 0 && resultCode == 0) {
            city_str = data.getStringExtra("cityName");
            cell_str = data.getStringExtra("cellName");
            building_str = data.getStringExtra("buildingName");
            house_str = data.getStringExtra("houseName");
            houseId = data.getIntExtra("houseId", -1);
            communityId = data.getIntExtra("communityId",-1);
            application_text.setText(house_str);
            // Clearing the phone first means the verification button refuses to send until the new
            // owner list arrives with an 11-character mobile.
            ownerPhone = "";
            // A missing houseId still shows house_str but skips the owner lookup, so ownerPhone
            // stays empty.
            if (-1 != houseId) {
                ownerUrl = "https://www.community-service.example/app/user/retrieveUnitOwnerList?blockUnitId=" + houseId;
                getData(ownerUrl);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schouse_application);
        // Order matters: initView creates myHandler and the views that both the listeners from
        // initData and the SMSSDK handler registered next rely on.
        initView();
        initData();
        registerCodeCallback();  //注册回调
    }

    private void initView() {
        // Built here on the main thread, so SMSSDK events raised on other threads reach the UI
        // through it.
        myHandler = new MyHandler(this);
        ownerList = new ArrayList<>();
        back_btn = (ImageButton) findViewById(R.id.house_application_back_btn);
        goNext_relative = (RelativeLayout) findViewById(R.id.goNext_relative);
        application_text = (TextView) findViewById(R.id.application_text);
        commit_btn = (Button) findViewById(R.id.house_application_add_house_btn);
        identity_relative = (RelativeLayout) findViewById(R.id.identity_relative);
        identity_text = (TextView) findViewById(R.id.identity_text);
        name_edit = (EditText) findViewById(R.id.name_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        identity_edit = (EditText) findViewById(R.id.cardId_edit);


        //验证码相关
        verification_btn = (Button) findViewById(R.id.choose_address_code_btn);
        verification_layout = (LinearLayout) findViewById(R.id.verification_layout);
        verification_phone = (TextView) findViewById(R.id.verification_phone);
        verification_edit = (EditText) findViewById(R.id.choose_address_code_editText);
        verification_btn.setBackgroundResource(R.drawable.obtain_code_select_bg);
        verification_btn.setTextColor(Color.parseColor("#D72228"));

        identity = "业主";
        identity_text.setText("业主");
        // The role starts as owner, so the form initially needs no SMS code.
        identity = "O";

        // The app key from Constants is appended once as a query parameter, and the same URL is
        // reused for every submit.
        commintUrl = "https://www.community-service.example/app/user/sendUnitApplication?appKey="+Constants.getAppKey(this);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1001 is returned both when leaving and after a successful submit, so the
                // caller cannot tell them apart by result code alone.
                setResult(1001);
                finish();
            }
        });

        goNext_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCHouseApplicationActivity.this, AddressActivity.class);
                intent.putExtra("type", 0);
                // Request code 0 is the only one onActivityResult reacts to.
                startActivityForResult(intent, 0);
            }
        });

        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owners are checked in the order house, name, phone, ID number, ID format. Only
                // the first failing check is toasted, and when all pass the form is posted at once
                // under a loading dialog that the network callbacks close.
                if ("O".equals(identity)) {    //业主身份
                    if (TextUtils.isEmpty(house_str)) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请先选择房屋");
                    } else if (TextUtils.isEmpty(name_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入真实姓名");
                    } else if (TextUtils.isEmpty(phone_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入手机号码");
                    } else if (TextUtils.isEmpty(identity_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入身份证号码");
                    } else if (!IdcardUtils.isIdentityCard(identity_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "输入的身份证不合法");
                    } else {
//                       发送数据请求
                        promptDialog = PromptDialogUtils.createLoadingDialog(SCHouseApplicationActivity.this, "提交中，请稍后...");
                         postData(commintUrl);
                    }
                } else {    //家属或者租户身份
                    // Family members and tenants skip the IdcardUtils format check but must enter
                    // the SMS code; the post happens only after SMSSDK confirms the code through
                    // MyHandler case 2.
                    if (TextUtils.isEmpty(house_str)) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请先选择房屋");
                    } else if (TextUtils.isEmpty(name_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入真实姓名");
                    } else if (TextUtils.isEmpty(phone_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入手机号码");
                    } else if (TextUtils.isEmpty(identity_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入身份证号码");
                    } else if (TextUtils.isEmpty(verification_edit.getText().toString())) {
                        ToastUtil.toast(SCHouseApplicationActivity.this, "请输入验证码");
                    } else {
                        // Marks the next SMSSDK event as the answer to a code check, so afterEvent
                        // maps it to message 2 or 3.
                        callbackTag=1;
//                       发送短信验证，验证身份
                        promptDialog = PromptDialogUtils.createLoadingDialog(SCHouseApplicationActivity.this, "提交中，请稍后...");
                        // The entered code is checked against ownerPhone with country code 86, the
                        // same number the code was sent to.
                        SMSSDK.submitVerificationCode("86", ownerPhone, verification_edit.getText().toString());
                    }
                }

            }
        });

        identity_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role can only be changed after a house is chosen.
                if (TextUtils.isEmpty(house_str)) {
                    ToastUtil.toast(SCHouseApplicationActivity.this, "请先选择房屋！");
                } else {
                    Log.e("TestBug","点击了身份选择");
//                 显示popupwindow
                    identityPopupWindow = new IdentityPopupWindow(SCHouseApplicationActivity.this, itemsOnClick1);
                    identityPopupWindow.showAtLocation((View) findViewById(R.id.house_application_relative),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }


            }
        });


        verification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ownerPhone must be exactly 11 characters long; the empty value left before the
                // owner list arrives is rejected with a toast.
                if (ownerPhone.length() == 11) {
                    // Tag 0 makes afterEvent treat the result as a code request, giving message 1
                    // or 0.
                    callbackTag=0;
                    SMSSDK.getVerificationCode("86", ownerPhone);
                } else {
                    Toast.makeText(SCHouseApplicationActivity.this, "未找到对应业主的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //为弹出窗口popupwindow实现监听
    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed on every click, including ids that match no role.
            identityPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.owner_btn:
                    identity = "业主";
                    identity_text.setText("业主");
                    identity = "O";
                    // Owners need no SMS code, so the code input area is hidden; the F and R cases
                    // below show it.
                    verification_layout.setVisibility(View.GONE);
                    break;
                case R.id.family_members_btn:
                    identity = "家属";
                    identity_text.setText("家属");
                    identity = "F";
                    verification_layout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tenants_btn:
                    identity = "租户";
                    identity_text.setText("租户");
                    identity = "R";
                    verification_layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared with the SMSSDK handler: set to 0 before a code request and to 1 before a code check,
     * and its value when the event arrives decides which message is sent.
     */
    int callbackTag;  //检查短信回调结果，是在发送验证码还是提交验证码
    /**
     * One handler is registered per activity instance in onCreate and removed in onDestroy.
     */
    public void registerCodeCallback() {
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Log.e("TestBug", "处理验证码返回的数据" + event + "             " + result + "            " + data);
                // The loading dialog is closed on every SMSSDK event, success or failure, before
                // the result is dispatched; UI work is then posted through myHandler rather than
                // done here.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                // Message codes: 1 code sent, 0 send failed, 2 code verified, 3 code wrong or
                // expired.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (callbackTag == 0) {
                        myHandler.sendEmptyMessage(1);
                    } else {
                        myHandler.sendEmptyMessage(2);
                    }
                } else {
                    if (callbackTag == 0) {
                        myHandler.sendEmptyMessage(0);
                    } else {
                        myHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
    }

    MyHandler myHandler;
    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; once
     * the activity is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<SCHouseApplicationActivity> reference;

        public MyHandler(SCHouseApplicationActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference.get() != null) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(reference.get(), "验证码获取失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(reference.get(), "验证码获取成功", Toast.LENGTH_SHORT).show();
                        reference.get().verification_btn.setEnabled(false);
                        reference.get().verification_btn.setBackgroundResource(R.drawable.gray_normal);
                        reference.get().verification_btn.setTextColor(Color.parseColor("#aaaaba"));
                        // Starts the 60-second resend lockout; the first tick runs after one
                        // second.
                        reference.get().count = 60;
                        reference.get().handler.postDelayed(reference.get().task, 1000);
                        break;
                    case 2:
                        // A verified code leads to the same post that owners reach directly.
                        reference.get().postData(reference.get().commintUrl);
                        break;
                    case 3:
                        Toast.makeText(reference.get(), "验证码已失效或错误", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        }
    }

    /**
     * Fetches the owner list for the selected unit. The response is parsed on OkHttp's thread and
     * applied to ownerList and ownerPhone on the UI thread.
     */
    private void getData(String urlStr) {
        Log.e("TestBug","请求的网络地址是："+urlStr);
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the external cache
        // directory; a new client is built for each call.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token is read from MainActivity.token when the request is built.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Gson gson = new Gson();
                try {
                    // A null parse result, as for an empty body, and malformed JSON are both
                    // routed to onFailure wrapped in an IOException, so only a parsed object
                    // reaches the UI code.
                    ownerBeans = gson.fromJson(string, MyOwnerBeans.class);
                    if (ownerBeans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                Log.e("TestBug", "业主列表获取到的数据是：" + string);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                       if(promptDialog!=null){
                           PromptDialogUtils.closeDialog(promptDialog);
                       }

                        // A null data list leaves ownerList and ownerPhone as they were; an empty
                        // list leaves ownerPhone at the empty value set when the house was picked.
                        if (ownerBeans.getData() != null) {
                            ownerList.clear();
                            ownerList.addAll(ownerBeans.getData());
//                          业主数据至少一个才会有数据
                                if(ownerList.size()>0){
                                    // Only the first owner is used; with two owners, for example,
                                    // the code goes to the first one's mobile.
                                    ownerPhone = ownerList.get(0).getMobile();
                                }
                        }
                        // The label tells the user which number will receive the code, or that
                        // none was found.
                        if(TextUtils.isEmpty(ownerPhone)){
                            verification_phone.setText("未找到对应的业主手机号");
                        }else{
                            verification_phone.setText("手机号码是：" + ownerPhone);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }


    //提交房屋证明
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Builds a body like
     * {"unitApplication":{"unitId":12,"communityId":3,"userType":"F","realname":…,"mobile":…,"cardNo":…}}
     * from the fields as they are when called. After an SMS check that means their values once the
     * code is verified.
     */
    private void postData(String urlStr) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        String jsonStr = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("unitId", houseId);
            jsonObject.put("communityId", communityId);
            jsonObject.put("userType", identity);
            jsonObject.put("realname", name_edit.getText().toString());
            jsonObject.put("mobile", phone_edit.getText().toString());
            jsonObject.put("cardNo", identity_edit.getText().toString());
            json.put("unitApplication", jsonObject);
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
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

        RequestBody requestBody = RequestBody.create(JSON, jsonStr);
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, and the loading dialog is closed here
                // before switching to the UI thread.
                final String string = response.body().string();

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                Log.e("TestBug", "调用提交申请接口获取到的数据是：" + string);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(string);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success. Any other code keeps the form open
                            // for another try, and a body without a numeric code is only printed.
                            if (code == 0) {
                                ToastUtil.toast(SCHouseApplicationActivity.this, "提交申请成功！");
                                setResult(1001);
                                finish();
                            } else {
                                ToastUtil.toast(SCHouseApplicationActivity.this, "提交申请失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only logs and closes the dialog; the user sees no message.
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //返回键
            // The back key returns the same 1001 result as the back button and is consumed here.
            setResult(1001);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering all SMSSDK event handlers also removes the one added in
        // registerCodeCallback, so SMS events stop reaching this activity.
        super.onDestroy();
        // 销毁回调监听接口
        SMSSDK.unregisterAllEventHandler();
    }
}

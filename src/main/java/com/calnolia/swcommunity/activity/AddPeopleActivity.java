/*
 * Adds a member to a housing unit. The unit and community ids come from the launching Intent, the
 * name and phone come from text fields, and the identity code is chosen in an IdentityPopupWindow.
 * The add button validates the fields, shows a loading dialog and calls postPerson. postPerson
 * posts a nested JSON body with a "member" object and a "memberUnit" object, sent with the bearer
 * token. On response code 0 the activity sets result 101 and finishes; other outcomes close the
 * dialog and show a toast.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.IdentityPopupWindow;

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
 * Description:添加房屋成员 activity_add_people
 */
public class AddPeopleActivity extends BaseActivity {
    private int unitId;
    private int communityId;
    private ImageButton back;
    private Button add_people_btn;
    private RelativeLayout identity_layout;
    private TextView identity_text;
    private IdentityPopupWindow identityPopupWindow;
    private EditText name_edit, phone_edit;
    /**
     * Defaults to "F", the same code the 家属 button stores, so a user who never opens the popup is
     * sent as that type.
     */
    private String identity = "F";
    private String urlPeople;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_people);
        initView();
        initData();
    }

    private void initView() {
        // 获取bundle中传递过来的单元id
        unitId = getIntent().getIntExtra("unitId", -1);
        communityId = getIntent().getIntExtra("communityId", -1);
        back = (ImageButton) findViewById(R.id.add_people_back_btn);
        identity_layout = (RelativeLayout) findViewById(R.id.identity_relative_layout);
        identity_text = (TextView) findViewById(R.id.identity_name);
        add_people_btn = (Button) findViewById(R.id.add_people_btn);
        name_edit = (EditText) findViewById(R.id.add_people_name);
        phone_edit = (EditText) findViewById(R.id.add_people_phone);
        // The URL, including the appKey query parameter, is built once here and reused for every
        // add.
        urlPeople = "https://www.community-app.example/app/unit/saveUnitMember?appKey=" + Constants.getAppKey(this);
    }

    private void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        identity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TestBug","点击了身份选择");
                // A new popup is built on each click and given itemsOnClick1, which is set when
                // the object is constructed and so already exists here.
                identityPopupWindow = new IdentityPopupWindow(AddPeopleActivity.this, itemsOnClick1);
                identityPopupWindow.showAtLocation((View) findViewById(R.id.add_people_relative), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        add_people_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check only rejects empty text; the phone format is not checked and spaces
                // pass.
                if ("".equals(name_edit.getText().toString())) {
                    ToastUtil.toast(AddPeopleActivity.this, "请输入姓名");
                } else if ("".equals(phone_edit.getText().toString())) {
                    ToastUtil.toast(AddPeopleActivity.this, "请输入手机号码");
                } else {
                    // The dialog is kept in a field so that the async callbacks can close it
                    // later.
                    promptDialog = PromptDialogUtils.createLoadingDialog(AddPeopleActivity.this, "加载中，请稍后...");
                    postPerson(urlPeople);
                }
            }
        });
    }

    //实现类，即按钮的监听
    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
        // The popup is dismissed first, then the button id picks the stored code: 业主 gives "O", 家属
        // gives "F", 租户 gives "R". Only the last assignment in each case counts, and the label is
        // shown in identity_text. Any other id leaves both unchanged.
        @Override
        public void onClick(View v) {
            identityPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.owner_btn:
                    identity = "业主";
                    identity_text.setText("业主");
                    identity = "O";
                    break;
                case R.id.family_members_btn:
                    identity = "家属";
                    identity_text.setText("家属");
                    identity = "F";
                    break;
                case R.id.tenants_btn:
                    identity = "租户";
                    identity_text.setText("租户");
                    identity = "R";
                    break;
                default:
                    break;
            }
        }
    };

    private void postPerson(String urlStr) {
        Log.e("TestBug", "访问的网络接口是：" + urlStr);
        //创建json对象
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectPerson = new JSONObject();
            jsonObjectPerson.put("realname", name_edit.getText().toString());
            jsonObjectPerson.put("mobile", phone_edit.getText().toString());
            // cardType is always sent as the fixed value "S".
            jsonObjectPerson.put("cardType", "S");
            // The body has the shape {member:{realname,mobile,cardType},
            // memberUnit:{communityId,unitId,userType}}.
            jsonObject.put("member", jsonObjectPerson);
            JSONObject jsonObjectPosition = new JSONObject();
            jsonObjectPosition.put("communityId", communityId);
            jsonObjectPosition.put("unitId", unitId);
            jsonObjectPosition.put("userType", identity);
            jsonObject.put("memberUnit", jsonObjectPosition);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "传递的数据是： " + jsonStr);
        //添加缓存
        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the external cache directory; a
        // new client is built on each post.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) //连接超时设置
                .writeTimeout(20, TimeUnit.SECONDS)  //写入超时设置
                .readTimeout(20, TimeUnit.SECONDS)   //读取超时设置
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        // The token is read from the static MainActivity.token at send time, so it must be set
        // before the user taps add.
        Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token).url(urlStr).post(requestBody).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback runs off the main thread, so the toast is posted through
                // runOnUiThread after the dialog is closed.
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AddPeopleActivity.this, "添加失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the background thread before switching to the UI
                // thread, because the Runnable only gets the final string.
                final String string = response.body().string();
                Log.e("TestBug", "添加房屋成员接口获取到的数据是：" + string);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int code = jsonObject.getInt("code");
                            // On code 0 the activity returns result 101 and finishes.
                            if (code == 0) {
                                ToastUtil.toast(AddPeopleActivity.this, "添加成功");
                                setResult(101);
                                finish();
                            } else {
                                // Any non-zero code closes the dialog and shows a failure toast,
                                // which leaves the user on the form to retry.
                                if (promptDialog != null) {
                                    PromptDialogUtils.closeDialog(promptDialog);
                                }
                                ToastUtil.toast(AddPeopleActivity.this, "添加失败");
                                Log.e("TestBug", "获取数据失败");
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

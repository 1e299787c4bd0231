/*
 * Shows one housing unit's name, area and type from the launching intent, and lists its members
 * fetched from the unit info endpoint. Every request goes through getData, whose type argument
 * picks the handling: 0 reloads the member list into the shared list field behind the adapter, and
 * 1 treats the reply as a delete result and, when its code is 0, starts a fresh type 0 load.
 * Members are added in AddPeopleActivity, opened for result with request code 101, and a result
 * code of 101 triggers the same reload. Both adding and deleting are allowed only when the stored
 * currentUserType is "O".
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyPeopleMessageAdapter;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseMessageActivity extends BaseActivity implements OnDeleteListener {

    /**
     * Loading dialog closed by both callbacks of getData; onCreate creates it just before the
     * first request.
     */
    private Dialog promptDialog;

    /**
     * Backing list handed to the adapter in initView; later loads clear and refill this same
     * instance, so the adapter keeps seeing the current members.
     */
    private List<MyHouseMessageBeans.MembersBean> list;
    private ListView listView;
    private TextView house_name, house_size, house_type;
    private MyHouseMessageBeans messageBeans;

    private ImageButton back;
    private Button add_people;

    int unitId;
    private String unitName, unitType;
    int area, communityId;
    private String urlStr;
    private MyPeopleMessageAdapter adapter;

    SharedPreferences preferences;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request code and a result code both equal to 101 count, so a cancelled or other
        // result leaves the list unchanged.
        if (101 == requestCode && 101 == resultCode) {
            urlStr = "https://community-api.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(this) + "&unitId=" + unitId;
            getData(urlStr, 0);
            Log.e("TestBug", "请求的地址是：" + urlStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_message);

        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);

        Log.e("TestBug", "是不是业主：" + preferences.getString("currentUserType", ""));

        // -1 is used when the extra is absent, and that value is then sent unchanged as unitId in
        // every request.
        unitId = getIntent().getIntExtra("unitId", -1);

        area = getIntent().getIntExtra("area", 0);
        unitType = getIntent().getStringExtra("unitType");

        unitName = getIntent().getStringExtra("houseName");

        communityId = getIntent().getIntExtra("communityId", -1);

        // initView must run before initData, because initData attaches listeners to the buttons
        // that initView looks up.
        initView();
        initData();
        promptDialog = PromptDialogUtils.createLoadingDialog(HouseMessageActivity.this, "加载中，请稍后...");

        urlStr = "https://community-api.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(this) + "&unitId=" + unitId;
        getData(urlStr, 0);
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }

    private void initView() {
        list = new ArrayList<MyHouseMessageBeans.MembersBean>();
        listView = (ListView) findViewById(R.id.house_people_list);

        house_name = (TextView) findViewById(R.id.house_name_text);
        house_size = (TextView) findViewById(R.id.house_size_text);
        house_type = (TextView) findViewById(R.id.house_type_text);

        back = (ImageButton) findViewById(R.id.my_house_message_back_btn);
        add_people = (Button) findViewById(R.id.my_house_message_add_people_btn);

        house_name.setText(unitName);

        house_size.setText(area + "平方米");

        // Maps the one-letter unit type from the intent to a display label; a null or unlisted
        // code matches no branch, so the type text keeps its layout default.
        if ("A".equals(unitType)) {
            house_type.setText("高层住宅");
        } else if ("B".equals(unitType)) {
            house_type.setText("多层住宅");
        } else if ("C".equals(unitType)) {
            house_type.setText("联排");
        } else if ("D".equals(unitType)) {
            house_type.setText("独栋");
        } else if ("S".equals(unitType)) {
            house_type.setText("店铺");
        } else if ("O".equals(unitType)) {
            house_type.setText("写字楼");
        }


        // This activity is passed as the listener object, the route by which the OnDeleteListener
        // callbacks below can be reached.
        adapter = new MyPeopleMessageAdapter(list, HouseMessageActivity.this, unitId, this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role is read at click time rather than cached, so a change to the stored
                // preference applies on the next tap.
                if ("O".equals(preferences.getString("currentUserType", ""))) {
                    Intent intent = new Intent(HouseMessageActivity.this, AddPeopleActivity.class);
                    intent.putExtra("communityId", communityId);
                    intent.putExtra("unitId", unitId);
                    startActivityForResult(intent, 101);
                } else {
                    ToastUtil.toast(HouseMessageActivity.this, "只有业主才能添加");
                }
            }
        });
    }

    /**
     * Each call builds a new OkHttpClient with a 10 MiB (10 * 1024 * 1024 = 10485760 bytes)
     * response cache in the external cache directory and sends a GET carrying MainActivity.token
     * as a bearer token.
     */
    private void getData(String urlStr, final int type) {
        File sdcache = getExternalCacheDir();

        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();
        Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request off the main thread and both callbacks run there too, so
        // changes to the list, the adapter and the toasts are posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**
                 * 回调的方法执行在子线程，修改UI的操作需要切换到主线程。
                 */
                String string = response.body().string();
                Gson gson = new Gson();
                Log.e("TestBug", "获取房屋的附加信息获取到的数据是：" + string);
                // The dialog is closed before parsing, so it goes away even when the body is not
                // JSON or has no code.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                try {
                    // Reading code first means a body without an integer code raises JSONException
                    // and skips both branches; the exception is only printed.
                    int code = new JSONObject(string).getInt("code");
                    if (type == 0) {
                        // For a load, success is judged by the parsed bean's code rather than the
                        // JSONObject value read above, and the members are copied into list on the
                        // UI thread.
                        messageBeans = gson.fromJson(string, MyHouseMessageBeans.class);
                        if (messageBeans.getCode() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.clear();
                                    list.addAll(messageBeans.getMembers());
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    } else if (1 == type) {
                        // For a delete, a code of 0 shows a toast and chains a type 0 load of the
                        // same unit so the removed member drops out of the list; any other code is
                        // ignored silently.
                        if (code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toast(HouseMessageActivity.this, "删除成功");

                                }
                            });
                            String url = "https://community-api.example/app/unit/retrieveUnitRelatedInfo?appKey=" + Constants.getAppKey(HouseMessageActivity.this) + "&unitId=" + unitId;
                            getData(url, 0);
                            Log.e("TestBug", "请求的地址是：" + url);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItmeClick(int position) {

    }

    @Override
    public void onUpdateClick(int position) {

    }

    @Override
    public void onDeleteClick(int position) {
        if ("O".equals(preferences.getString("currentUserType", ""))) {
            // The member's rid at the given position becomes the userId parameter; position must
            // be a valid index into list.
            String urlStr = "https://community-api.example/app/unit/deleteUnit?appKey=" + Constants.getAppKey(this) + "&unitId=" + unitId + "&userId=" + list.get(position).getRid();
            Log.e("TestBug", "删除房屋人员信息的接口是：" + urlStr);
            getData(urlStr, 1);
        } else {
            ToastUtil.toast(HouseMessageActivity.this, "只有业主才能删除");
        }
    }
}

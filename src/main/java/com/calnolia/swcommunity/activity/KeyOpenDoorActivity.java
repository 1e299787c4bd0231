/*
 * Fetches the door locks available to the logged-in user and shows them grouped by position.
 * onCreate opens a loading dialog, then initView creates the lists and the map and starts the
 * request. Its callback parses the reply, splits the locks into building-door and main-gate lists
 * on the UI thread, and hands the grouping map to a new adapter. A failed request or an unparsable
 * reply only closes the dialog and changes no views.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyDoorControlAdapter;
import com.calnolia.swcommunity.beans.DoorControlBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class KeyOpenDoorActivity extends BaseActivity {

    private ImageButton back_btn;
    private ListView listView;
    private LinearLayout linearLayout;
    private RelativeLayout nothing_layout;
    private MyDoorControlAdapter adapter;
    private DoorControlBeans beans;
    private List<DoorControlBeans.DataBean> list;
    private List<DoorControlBeans.DataBean> Glist;
    private List<DoorControlBeans.DataBean> Blist;
    private Dialog promptDialog;
    /**
     * Maps a group label to its locks; a key is added only when its list holds at least one lock,
     * so the map has zero, one or two entries.
     */
    private HashMap<String, List<DoorControlBeans.DataBean>> hashMap;
    private String urlStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_open_door);
        // The dialog is created before initView because initView already fires the request whose
        // callbacks close it.
        promptDialog = PromptDialogUtils.createLoadingDialog(KeyOpenDoorActivity.this, "加载中，请稍后...");
        initView();
        initData();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.key_open_door_back_btn);
        listView = (ListView) findViewById(R.id.key_open_door_listView);
        linearLayout = (LinearLayout) findViewById(R.id.key_open_door_result_layout);

        nothing_layout = (RelativeLayout) findViewById(R.id.key_open_door_list_prompt_layout);

        list = new ArrayList<>();
        Glist = new ArrayList<>();
        Blist = new ArrayList<>();
        hashMap = new HashMap<>();

        // The user id comes from MainActivity.phoneLoginBeans, which must already hold a logged-in
        // user when this screen opens.
        urlStr = "https://community-api.example/app/user/getCurrentLockList?appKey=" + Constants.getAppKey(this) + "&userId=" + MainActivity.phoneLoginBeans.getUser().getRid();
        getData(urlStr);
        Log.e("TestBug", "请求的地址是：" + urlStr);
    }


    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData(String urlStr) {
        File sdcache = getExternalCacheDir();
        // Without this fallback, the getAbsoluteFile call below would be made on a null directory.
        if (sdcache == null) {  //外部存储不可用时用内部缓存目录
            sdcache = getCacheDir();
        }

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
                try {
                    // A reply that is not valid JSON, or an empty body that Gson turns into null,
                    // is routed to onFailure, so the dialog closes the same way as on a network
                    // error.
                    beans = gson.fromJson(string, DoorControlBeans.class);
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                // list is cleared here and refilled in the posted Runnable from the same beans
                // field.
                list.clear();
                Log.e("TestBug", "调用门禁列表获取到的数据长度是：" + string.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }


                        if (beans.getData() != null) {
                            list.addAll(beans.getData());

                            for (int i = 0; i < list.size(); i++) {
                                // Only a lockPosition of exactly "B" goes to Blist; any other
                                // value, including null, lands in Glist. Example: positions B, G
                                // and null give one building-door lock and two main-gate locks.
                                if ("B".equals(list.get(i).getLockPosition())) {
                                    Blist.add(list.get(i));
                                } else {
                                    Glist.add(list.get(i));
                                }
                            }
                        }

                        if (Blist.size() > 0) {
                            hashMap.put("楼栋门", Blist);
                        }

                        if (Glist.size() > 0) {
                            hashMap.put("大门", Glist);
                        }

                        // An empty map, from a null data array or a reply with no locks, shows the
                        // prompt layout and creates no adapter.
                        if (hashMap.size() > 0) {
                            Log.e("TestBug", "获取到的hashMap的大小是：" + hashMap.size());
                            nothing_layout.setVisibility(View.GONE);
                            // The adapter is built from the whole map once per reply rather than
                            // notified of changes, since the map is filled only here.
                            adapter = new MyDoorControlAdapter(hashMap, KeyOpenDoorActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            nothing_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}

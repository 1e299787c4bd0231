/*
 * Lets the user pick a house through a chain of list views for city, community, block, cell and
 * unit. On start it fetches the city list over HTTP, parses it into the city adapter's backing
 * list, and then requests the community list for the first city. Tapping a city highlights that
 * row and requests the community list for it. Every request goes through getData, which sends an
 * asynchronous GET with a bearer token and hands the body back on the UI thread to showMessage,
 * where the type number picks the parser.
 */
package com.calnolia.swcommunity.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyCityListAdapter;
import com.calnolia.swcommunity.beans.MyCityBeans;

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

public class SCAddHouseActivity extends BaseActivity {

    /**
     * Shared by the city adapter and the city click handler; showMessage appends to it on the UI
     * thread, so a tapped position indexes the same row the adapter shows.
     */
    private List<MyCityBeans.DataBean> cityBeansList;
    private ImageButton back_btn;
    private Button sure_btn;
    private ListView city_list, community_list, block_list, cell_list, unit_list;
    private MyCityListAdapter cityListAdapter;;
    /**
     * Holds the first request's URL, the city list; the click handler and showMessage declare
     * their own local urlStr that shadows this field.
     */
    private String urlStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scadd_house);
        // initView must come first because initData attaches listeners to the views it looks up
        // and starts the fetch that fills the adapter.
        initView();
        initData();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.select_house_certification_back_btn);
        sure_btn = (Button) findViewById(R.id.my_house_list_select_ok_btn);

        city_list = (ListView) findViewById(R.id.city_listView);
        community_list = (ListView) findViewById(R.id.community_listView);
        block_list = (ListView) findViewById(R.id.block_listView);
        cell_list = (ListView) findViewById(R.id.cell_listView);
        unit_list = (ListView) findViewById(R.id.unit_listView);

        // The empty list is handed to the adapter before any data arrives; showMessage fills this
        // same instance, so replacing it would leave the adapter showing the old list.
        cityBeansList = new ArrayList<>();
        //设置城市列表适配器
        cityListAdapter = new MyCityListAdapter(SCAddHouseActivity.this, cityBeansList, 0);
        city_list.setAdapter(cityListAdapter);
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
            }
        });

        urlStr = "https://www.community-service.example/app/unit/retrieveCityList";
        // The thread only builds the client and enqueues the call; getData itself does not block,
        // because OkHttp's enqueue runs the request on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData(urlStr, 0);
            }
        }).start();

        //城市列表的点击事件
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter records the selected position, and notifyDataSetChanged redraws the
                // rows so the highlight moves.
                cityListAdapter.setCurrentItem(position);
                cityListAdapter.notifyDataSetChanged();
                //根据城市获取社区列表
                final String urlStr = "https://www.community-service.example/app/unit/retrieveCommunityList?city="+cityBeansList.get(position).getCity()+"&arrayLength=6";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData(urlStr, 1);
                        Log.e("TestBug", "调用的地址是：" + urlStr);
                    }
                }).start();
            }
        });

        //社区列表的点击事件
        community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //栋列表点击事件
        block_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //单元列表点击事件
        cell_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //户列表点击事件
        unit_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Builds a new client on each call, with 15 s connect and 20 s read and write timeouts and a
     * response cache of 10 * 1024 * 1024 = 10,485,760 bytes in the external cache directory. It
     * then enqueues a GET that carries MainActivity.token as a bearer token. The type value is
     * passed through unchanged to showMessage.
     */
    private void getData(final String urlStr, final int type) {
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        final OkHttpClient mOkHttpClient = builder.build();

        final Request request = new Request.Builder().
                header("Authorization", "Bearer "+ MainActivity.token).
                url(urlStr).
                get().build();


        // Get请求
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Runs on OkHttp's callback thread; string() reads and consumes the body, so it
                // can be read only once.
                final String string = response.body().string();
                Log.e("TestBug", "调用接口获取到的数据是：" + string);
                // showMessage touches the adapter, so it has to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(string, type);
                    }
                });
            }
        });
    }


    /**
     * 解析数据并展示
     * @param response        服务器返回数据
     * @param type           判断什么数据的标识，0是获取城市
     */
    private void showMessage(String response, int type) {
        Gson gson = new Gson();
        // Type 0 is the city list and type 1 is the community list.
        switch (type){
            case 0:
                MyCityBeans myCityBeans = gson.fromJson(response, MyCityBeans.class);
                // Only code 0 is accepted; any other code leaves the city list unchanged.
                if(myCityBeans.getCode() == 0){
                    // addAll appends without clearing, so a second type-0 response would list
                    // every city twice.
                    cityBeansList.addAll(myCityBeans.getData());
                    cityListAdapter.notifyDataSetChanged();
                     //将列表中选定的第一个城市获取社区列表
                    if (cityBeansList.size() > 0){
                        final String urlStr = "https://www.community-service.example/app/unit/retrieveCommunityList?city="+cityBeansList.get(0).getCity()+"&arrayLength=6";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData(urlStr, 1);
                            }
                        }).start();
                    }
                }
                break;
            case 1:
                // Community responses are only logged here; none of the other list views is
                // filled.
                Log.e("TestBug", "获取到了社区列表");
                break;
        }
    }

}

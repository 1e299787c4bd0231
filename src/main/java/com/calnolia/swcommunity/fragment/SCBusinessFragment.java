/*
 * Fetches the current user's door-lock list over HTTP and shows it grouped by lock position in a
 * list, or shows a placeholder layout when there is nothing to list. onCreateView binds the views,
 * creates the shared lists and map, and calls init, which opens a loading dialog and starts
 * getData. showAgain repeats the same request once the view exists. getData sends an authorised
 * GET without blocking and parses the reply on OkHttp's callback thread. It then switches to the
 * UI thread to split the locks into two groups and hand the resulting map to a new adapter.
 */
package com.calnolia.swcommunity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.MainActivity;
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

/**
 * 门禁
 */
public class SCBusinessFragment extends Fragment {
    private ImageButton back_btn;
    private ListView listView;
    private LinearLayout linearLayout;
    private RelativeLayout nothing_layout;
    /**
     * list holds the parsed locks; Blist and Glist split them by position and are the values put
     * into hashMap.
     */
    private List<DoorControlBeans.DataBean> list,Glist,Blist;
    /**
     * Stays true until onCreateView runs, so showAgain does nothing before the views and
     * collections exist.
     */
    private boolean isFirst = true;
    /**
     * Last parsed reply; written on the callback thread and read later inside the UI-thread
     * Runnable.
     */
    private DoorControlBeans beans;
    /**
     * Maps a group label to its locks; only non-empty groups get a key, so its size is 0, 1 or 2.
     */
    private HashMap<String, List<DoorControlBeans.DataBean>> hashMap;
    private MyDoorControlAdapter adapter;
    private String urlStr;
    private Dialog promptDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_key_open_door, container, false);
        back_btn = (ImageButton) view.findViewById(R.id.key_open_door_back_btn);
        listView = (ListView) view.findViewById(R.id.key_open_door_listView);
        linearLayout = (LinearLayout) view.findViewById(R.id.key_open_door_result_layout);
        nothing_layout = (RelativeLayout) view.findViewById(R.id.key_open_door_list_prompt_layout);
        back_btn.setVisibility(View.GONE);
        list = new ArrayList<>();
        Glist = new ArrayList<>();
        Blist = new ArrayList<>();
        hashMap = new HashMap<>();
        // Cleared here so that every later showAgain call repeats the request.
        isFirst = false;
        init();
        return view;
    }

    private void init() {
        //请求数据
        promptDialog = PromptDialogUtils.createLoadingDialog(getActivity(),"加载中，请稍后...");
        // The user id is read from the static login result in MainActivity, so that result must
        // already be set when this fragment is created.
        urlStr = "https://www.community-app.example/app/user/getCurrentLockList?appKey=" +
                Constants.getAppKey(getActivity()) + "&userId=" +
                MainActivity.phoneLoginBeans.getUser().getRid();
        getData(urlStr);
        Log.e("TestBug","请求的地址是："+urlStr);
    }

    public void showAgain(){
        if (!isFirst){
            urlStr = "https://www.community-app.example/app/user/getCurrentLockList?appKey=" +
                    Constants.getAppKey(getActivity()) + "&userId=" +
                    MainActivity.phoneLoginBeans.getUser().getRid();
            getData(urlStr);
            Log.e("TestBug","请求的地址是："+urlStr);
        }
    }
    private void getData(String urlStr){
        File sdcache = getActivity().getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of on-disk response cache.
        int cacheSize = 10 * 1024 * 1024;
        // Each call builds a new client and Cache, all pointing at the external cache directory.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token is read from MainActivity at the moment of the call.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not on the UI
        // thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug","获取数据失败");
                if (promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String string = response.body().string();
                Gson gson = new Gson();
                try {
                    beans = gson.fromJson(string,DoorControlBeans.class);
                    // Gson returns null for an empty body, so that case is turned into the same
                    // parse error.
                    if (beans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    // Parse errors take the failure path, which logs and closes the dialog and
                    // leaves the previous list on screen.
                    onFailure(call, new IOException(e));
                    return;
                }
                // Emptied here on the worker thread and refilled only inside the UI Runnable
                // below.
                list.clear();
                Log.e("TestBug","调用门禁列表获取到的数据长度是："+string.length());
                // Detached from its screen while the reply was on its way: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null){
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        // The groups and the map are rebuilt from scratch on each reply, so
                        // repeated showAgain calls add no duplicate entries.
                        Blist.clear();
                        Glist.clear();
                        hashMap.clear();
                        if (beans.getData() != null){
                            list.addAll(beans.getData());
                            // Any position that is not exactly "B", including null, goes to Glist;
                            // for example, positions B, G and null give Blist 1 and Glist 2.
                            for (int i = 0; i < list.size(); i++) {
                                if ("B".equals(list.get(i).getLockPosition())){
                                    Blist.add(list.get(i));
                                }else {
                                    Glist.add(list.get(i));
                                }
                            }
                        }
                        if (Blist.size() > 0){
                            hashMap.put("楼栋门",Blist);
                        }
                        if (Glist.size() > 0){
                            hashMap.put("大门",Glist);
                        }
                        // The map is empty when the data was null or an empty array; then only the
                        // placeholder is made visible and the old adapter stays in place.
                        if (hashMap.size() > 0){
                            Log.e("TestBug","获取到的hashMap的大小是："+hashMap.size());
                            nothing_layout.setVisibility(View.GONE);
                            // Each reply gets a fresh adapter instead of updating the existing
                            // one.
                            adapter = new MyDoorControlAdapter(hashMap, getActivity());
                            listView.setAdapter(adapter);
                        }else {
                            nothing_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}

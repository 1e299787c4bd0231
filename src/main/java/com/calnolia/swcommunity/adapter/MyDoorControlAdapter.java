/*
 * Shows door locks grouped by a string key: each row of the outer list is one key of the map, with
 * its name, how many locks it holds and a grid of those locks built by MyGridViewAdapter. Tapping
 * a lock in a grid opens a loading dialog and calls postData. postData sends an asynchronous JSON
 * POST with that lock's MAC and open delay. Its callbacks close the dialog and speak whether the
 * server reported success. Rows and clicks look keys up again in the map, so strList and hashMap
 * must stay in step.
 */
package com.calnolia.swcommunity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.beans.DoorControlBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.SpeechUtils;
import com.calnolia.swcommunity.view.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

public class MyDoorControlAdapter extends BaseAdapter {
    private Context context;
    /**
     * Maps each group name to its locks; every bind and every click looks the group up here again
     * by the key taken from strList.
     */
    private HashMap<String, List<DoorControlBeans.DataBean>> hashMap;
    private LayoutInflater inflater;
    /**
     * Ordered copy of the map's keys made once in the constructor; row i shows strList.get(i), so
     * keys added to the map later never get a row.
     */
    private List<String> strList;

    /**
     * Loading dialog of the latest tap; each tap replaces it and both callbacks close whatever it
     * holds when they run.
     */
    private Dialog promptDialog;
    private String urlStr;

    private SpeechUtils speechUtils;

    public MyDoorControlAdapter(HashMap<String, List<DoorControlBeans.DataBean>> hashMap, Context context) {
        this.hashMap = hashMap;
        this.context = context;

        inflater = LayoutInflater.from(context);

        strList = new ArrayList<>();
        // Keys are copied in HashMap iteration order, which HashMap does not define, so row order
        // need not match the order groups were added.
        Iterator iter = hashMap.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            strList.add((String) key);
        }
        speechUtils=new SpeechUtils(context);
        urlStr="https://www.community-server.example/mqtt/client/openLock";
    }

    @Override
    public int getCount() {
        return strList.size();
    }

    @Override
    public Object getItem(int i) {
        return strList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.door_control_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.type_name.setText(strList.get(position));
        // The count is the size of the group's list, made into text by concatenating with an empty
        // string, e.g. a group of 3 locks shows "3".
        holder.num_text.setText(hashMap.get(strList.get(position)).size() + "");

        // A new grid adapter is built on every bind, recycled rows included, so the grid always
        // shows the group at the current position.
        MyGridViewAdapter adapter = new MyGridViewAdapter(hashMap.get(strList.get(position)), context);
        holder.gridView.setAdapter(adapter);

        // The listener captures this row's position to find the group; i indexes that group's
        // list, which is the same list the grid adapter was given.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("TestBug", "点击了" + hashMap.get(strList.get(position)).get(i).getLockName());

                // The dialog opens before the request is sent and is closed in onFailure or
                // onResponse.
                promptDialog= PromptDialogUtils.createLoadingDialog(context,"加载中，请稍后...");

                postData(urlStr,hashMap.get(strList.get(position)).get(i).getLockMac(),
                        hashMap.get(strList.get(position)).get(i).getOpendly());
            }
        });

        return convertView;
    }

    // post请求，提交数据，开门
    private void postData(String urlStr, String lockMac, int opendly) {
        Log.e("TestBug","访问的网络接口是："+urlStr);

        String jsonStr = null;
        JSONObject object = null;
        try {
            object = new JSONObject();

            // deviceId carries the lock MAC and delay the bean's open delay; waitTime, doorNum and
            // Mode are always sent as 3, 1 and 0.
            object.put("deviceId", lockMac);
            object.put("delay", opendly);
            object.put("waitTime", 3);
            object.put("doorNum", 1);
            object.put("Mode", 0);

            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TestBug","传递的数据是： "+jsonStr);

        OkHttpClient mOkHttpClient;
        // getExternalCacheDir returns null when external storage is unavailable; the app's
        // internal cache directory is used then.
        File sdcache = context.getExternalCacheDir();
        if (sdcache == null) {
            sdcache = context.getCacheDir();
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the response cache may hold in the chosen
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
        // Constants.JSON supplies the media type; the Authorization header reads the token held
        // statically on MainActivity, so that token must be set before a lock is tapped.
        final RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(requestBody)
                .build();

        // enqueue returns at once, so the click handler does not wait; the outcome is handled only
        // in the callbacks below.
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // On a network error the dialog is closed and nothing is spoken.
                        Log.e("TestBug", "获取数据失败" + e);

                        if (promptDialog!=null){
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read once as a string, then parsed below.
                        String resultInfo = response.body().string();
                        Log.e("TestBug", "调用开门接口获取到的数据是：" + resultInfo);

                        if (promptDialog!=null){
                            PromptDialogUtils.closeDialog(promptDialog);
                        }

                        // 解析数据，判断是否开门成功
                        try {
                            JSONObject jsonObject=new JSONObject(resultInfo);
                            // Only code 0 counts as opened and is announced as such; any other
                            // code speaks the failure phrase, and a body that is not JSON or lacks
                            // "code" throws, is logged, and speaks nothing.
                            int code=jsonObject.getInt("code");
                            if (code==0){
                                speechUtils.speakText("门开了");
                                Log.e("TestBug","开门成功");
                            }else {
                                speechUtils.speakText("开门失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Holds the three child views found once per inflated row; stored as the row's tag so recycled
     * rows skip the lookups.
     */
    class ViewHolder {
        TextView type_name, num_text;
        MyGridView gridView;

        public ViewHolder(View view) {
            type_name = (TextView) view.findViewById(R.id.type_name);
            num_text = (TextView) view.findViewById(R.id.num_text);
            gridView = (MyGridView) view.findViewById(R.id.grid_view);
        }
    }
}

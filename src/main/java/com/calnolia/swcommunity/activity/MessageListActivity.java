/*
 * Address picker: the "type" extra chooses which list is fetched (city, community, block or unit),
 * the list is shown in a ListView, and a tap returns that row's name and id. getData builds two
 * parallel lists from the response, and showList swaps them into the fields on the UI thread, so
 * names and rids share positions. A failed or unreadable request shows an empty list with the
 * prompt text.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyBlockBeans;
import com.calnolia.swcommunity.beans.MyBlockUnitBeans;
import com.calnolia.swcommunity.beans.MyCityBeans;
import com.calnolia.swcommunity.beans.MyCommunityBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 选择地址的列表：type 0 城市，1 社区，2 楼栋，3 房屋；点击后把名称(returnStr)和id(rid)返回，resultCode 为 type
 */
public class MessageListActivity extends BaseActivity {
    /**
     * Indexed by type, so type must be 0 to 3 or the title lookup throws.
     */
    private static final String[] TITLES = {"选择城市", "选择社区", "选择楼栋", "选择房屋"};
    private int type;
    private TextView prompt_text;
    private List<String> names = new ArrayList<>();
    /**
     * Kept in step with names, so position i in each list describes the same row.
     */
    private List<Integer> rids = new ArrayList<>(); //城市没有id，记为 -1
    private ArrayAdapter<String> adapter;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        type = getIntent().getIntExtra("type", 0);
        //返回时也要带回数据（AddressActivity 在 type 0 时直接读取 data）
        Intent back = new Intent();
        back.putExtra("returnStr", "");
        setResult(0, back);

        ImageButton back_btn = (ImageButton) findViewById(R.id.message_list_back_btn);
        ((TextView) findViewById(R.id.message_list_title_text)).setText(TITLES[type]);
        prompt_text = (TextView) findViewById(R.id.message_list_prompt_text);
        ListView listView = (ListView) findViewById(R.id.message_list_listView);
        // The adapter shows names itself, so showList updates that list in place.
        adapter = new ArrayAdapter<>(this, R.layout.item_message_list, R.id.item_message_list_name_text, names);
        listView.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("returnStr", names.get(position));
                // The cast unboxes the Integer so that the int overload of putExtra is chosen.
                // Without it, the value would be stored as a Serializable and getIntExtra would
                // not read it.
                intent.putExtra("rid", (int) rids.get(position));
                // The result code equals the type, so a caller can tell which level was picked.
                setResult(type, intent);
                finish();
            }
        });

        String urlStr = "https://www.community-service.example/app/unit/";
        if (type == 0) {
            urlStr += "retrieveCityList";
        } else if (type == 1) {
            // The community list is looked up by the "cityName" extra, and the block and unit
            // lists by the "rid" extra, with -1 sent when that extra is missing.
            urlStr += "retrieveCommunityList?city=" + getIntent().getStringExtra("cityName") + "&arrayLength=0";
        } else if (type == 2) {
            urlStr += "retrieveBlockList?communityId=" + getIntent().getIntExtra("rid", -1);
        } else {
            urlStr += "retrieveBlockUnitList?blockId=" + getIntent().getIntExtra("rid", -1);
        }
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        getData(urlStr);
    }

    private void getData(String urlStr) {
        Constants.getData(urlStr, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取地址列表失败" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                showList(new ArrayList<String>(), new ArrayList<Integer>());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Fresh local lists are filled here and handed over whole, so the fields are never
                // written off the UI thread.
                List<String> n = new ArrayList<>();
                List<Integer> r = new ArrayList<>();
                try {
                    String string = response.body().string();
                    Log.e("TestBug", "地址列表获取到的数据是：" + string);
                    Gson gson = new Gson();
                    if (type == 0) {
                        MyCityBeans beans = gson.fromJson(string, MyCityBeans.class);
                        // A non-zero code or null data leaves the lists empty, which makes the
                        // prompt text visible.
                        if (beans.getCode() == 0 && beans.getData() != null)
                            for (MyCityBeans.DataBean d : beans.getData()) { n.add(d.getCity()); r.add(-1); }
                    } else if (type == 1) {
                        MyCommunityBeans beans = gson.fromJson(string, MyCommunityBeans.class);
                        if (beans.getCode() == 0 && beans.getData() != null)
                            for (MyCommunityBeans.DataBean d : beans.getData()) { n.add(d.getCommunityName()); r.add(d.getRid()); }
                    } else if (type == 2) {
                        MyBlockBeans beans = gson.fromJson(string, MyBlockBeans.class);
                        if (beans.getCode() == 0 && beans.getData() != null)
                            for (MyBlockBeans.DataBean d : beans.getData()) { n.add(d.getBlockName()); r.add(d.getRid()); }
                    } else {
                        MyBlockUnitBeans beans = gson.fromJson(string, MyBlockUnitBeans.class);
                        if (beans.getCode() == 0 && beans.getData() != null)
                            for (MyBlockUnitBeans.DataBean d : beans.getData()) { n.add(d.getUnitName()); r.add(d.getRid()); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                showList(n, r);
            }
        });
    }

    /**
     * Replaces both field lists and refreshes the view on the UI thread; the prompt is shown only
     * when the new list is empty.
     */
    private void showList(final List<String> n, final List<Integer> r) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                names.clear();
                names.addAll(n);
                rids.clear();
                rids.addAll(r);
                adapter.notifyDataSetChanged();
                prompt_text.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}

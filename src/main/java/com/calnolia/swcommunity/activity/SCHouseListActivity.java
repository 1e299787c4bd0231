/*
 * Shows the housing units linked to the user id in MainActivity.phoneLoginBeans as a
 * pull-to-refresh list, and lets the user pick one as the current unit, open its details or delete
 * it. onCreate and onActivityResult call getData with type 0. Its OkHttp callback replaces
 * houseBeans and houseBeanList on the UI thread, may write the current unit into the
 * "BasicInformationForm" preferences, and refreshes the adapter through obtainMyHouseDataClick. A
 * confirmed long press calls getData with type 1, and a reply with code 0 chains a new type 0
 * fetch. The int extra "type" sets the mode: 0 marks and stores the chosen unit and finishes, 1
 * opens a detail screen.
 */
package com.calnolia.swcommunity.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyNewHouseBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.view.SuperSwipeRefreshLayout;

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

/**
 * The network callbacks, the adapter's row binding and the click handlers all share unitName,
 * houseBeanList, the preference editor and the adapter.
 */
public class SCHouseListActivity extends BaseActivity {

    private ListView     my_house_ListView;
    /**
     * The adapter reads houseBeanList directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    MyHouseListViewAdapter adapter;
    /**
     * Holds the most recently built request URL. It is reassigned by onCreate, by a long press and
     * by onActivityResult, and the delete confirmation reads it at click time.
     */
    private String urlStr;
    /**
     * Backing list for the adapter. It is cleared and refilled only inside the type 0 reply, on
     * the UI thread.
     */
    private List<MyNewHouseBeans.DataBean> houseBeanList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Last parsed type 0 reply. selectOnClicked reads its lock list to find the door lock that
     * matches a unit.
     */
    private MyNewHouseBeans houseBeans;
    public List<String > listTag=new ArrayList<>();
    /**
     * Starts from the stored "currentUnitName". It is set to the placeholder "您尚未认证（点击认证房屋）" when
     * the list comes back empty and is returned to the caller on back.
     */
    private String unitName; // 记录当前选择的单元名称
    private Dialog promptDialog;  // 提示框
    RelativeLayout promptLayout;  // 提示界面
    /**
     * Only the first empty reply redirects to the application screen; any reply that reaches the
     * UI thread sets it to false.
     */
    private boolean isFirst=true; // 是否属于第一次添加
    /**
     * When this extra equals "0", a selection in type 0 mode is written to preferences and
     * returned as a result; any other value only finishes.
     */
    String tagStr;
    private SuperSwipeRefreshLayout swipe_fresh;
    private ProgressBar progressBar;
    /**
     * The header's views are kept in fields so the refresh listener can switch between arrow, text
     * and spinner.
     */
    private TextView textView;
    private ImageView imageView;
    private ProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;
    /**
     * Stays -1 when the extra is missing, and then neither the type 0 nor the type 1 branch in
     * getView or selectOnClicked runs.
     */
    int type;  // 0：更新当前单元房屋；1：查看本人的所有单元房屋
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initClick must run before getData, because the reply uses editor, adapter and
        // houseBeanList, which it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schouse_list);
        // 显示对话框
        promptDialog = PromptDialogUtils.createLoadingDialog(this,"加载中，请稍后...");

        initClick();

        // The first refresh URL carries only the user id, while the later refresh URLs also add
        // the app key.
        urlStr = "https://www.community-app.example/app/auth/refreshApplicationData?userId="+ MainActivity.phoneLoginBeans.getUser().getRid();

            getData(urlStr,0);

        Log.e("TestBug","请求的地址是："+urlStr);

    }

    /**
     * 创建加载尾
     * @return
     */
    private View createFooterView() {
        // The view is inflated from swipe_fresh's context, so swipe_fresh must already be
        // assigned; initClick does that before calling this method.
        View footerView = LayoutInflater.from(swipe_fresh.getContext())
                .inflate(R.layout.layout_footer, null);

        // 正在刷新进度条
        footerProgressBar=footerView.findViewById(R.id.footer_pb_view);
        // 刷新图标
        footerImageView=footerView.findViewById(R.id.footer_image_view);
        // 刷新提示文字
        footerTextView=footerView.findViewById(R.id.footer_text_view);

        // 设置进度条隐藏（默认隐藏）
        footerProgressBar.setVisibility(View.GONE);
        // Idle state with the arrow shown and the spinner hidden. onLoadMore swaps the two, and
        // its delayed task swaps them back.
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");

        return footerView;
    }

    /**
     * 创建刷新头
     * @return
     */
    private View createHeaderView() {
        // Builds the pull-down header in its idle state. onRefresh swaps the arrow for the
        // spinner, and the delayed task hides the spinner again.
        View headerView = LayoutInflater.from(swipe_fresh.getContext())
                .inflate(R.layout.layout_head, null);

        progressBar=headerView.findViewById(R.id.pb_view);
        textView=headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView=headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);

        progressBar.setVisibility(View.GONE);

        return headerView;
    }

    public void initClick() {
        // The editor kept here is used later by the adapter, the click handler and the network
        // reply to store the current unit.
        preferences=getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        editor=preferences.edit();
        // Returns an empty string when no unit was ever stored. getView treats that like the
        // placeholder and promotes the first row.
        unitName=preferences.getString("currentUnitName","");
        houseBeanList = new ArrayList<>();
        tagStr=getIntent().getStringExtra("tagStr");
        type=getIntent().getIntExtra("type",-1);
        // 暂无数据
        promptLayout=(RelativeLayout)findViewById(R.id.my_house_list_prompt_layout);
        promptLayout.setVisibility(View.GONE);
        my_house_ListView=(ListView) findViewById(R.id.my_house_list_listView);
        my_house_ListView.setVerticalScrollBarEnabled(false);
        my_house_ListView.setFastScrollEnabled(false);
        // -1 means no row has been tapped yet, so getView falls back to comparing unit names with
        // unitName.
        adapter = new MyHouseListViewAdapter(this,-1);
        my_house_ListView.setAdapter(adapter);

        // Must be found before createHeaderView and createFooterView, which inflate from its
        // context.
        swipe_fresh = (SuperSwipeRefreshLayout) findViewById(R.id.my_house_list_swipe);
        swipe_fresh.setHeaderViewBackgroundColor(Color.GRAY);
        swipe_fresh.setHeaderView(createHeaderView());// add headerView
        swipe_fresh.setFooterView(createFooterView());
        swipe_fresh.setTargetScrollWithLayout(true);

        // The refresh gesture only animates: after 2000 ms it stops refreshing and hides the
        // spinner without fetching data.
        swipe_fresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe_fresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            @Override
            public void onPullDistance(int distance) {
                // pull distance
            }

            @Override
            public void onPullEnable(boolean enable) {
                // A 180 degree rotation flips the down arrow while the release would trigger a
                // refresh.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        // Load-more likewise only animates, and resets after 5000 ms without loading anything.
        swipe_fresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerTextView.setText("正在加载...");
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        swipe_fresh.setLoadMore(false);
                    }
                }, 5000);

            }

            @Override
            public void onPushEnable(boolean enable) {
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                // The footer arrow uses the opposite rotation from the header arrow, pointing up
                // until release is enabled.
                footerImageView.setRotation(enable ? 0 : 180);
            }

            @Override
            public void onPushDistance(int distance) {
                // push distance //上拉的时候会执行这个回调
            }
        });

    }




    public void myHouseListActivityBtnClick(View v) {
        switch (v.getId()) {
            case R.id.my_house_list_back_btn:
                // Back returns result 1001 with the current unitName, the same code that a
                // selection in selectOnClicked uses.
                Intent backIntent = new Intent();
                backIntent.putExtra("unitName", unitName);
                setResult(1001,backIntent);
                finish();
                break;
            case R.id.my_house_list_add_house_btn:
                // Request code 101 matches the check in onActivityResult, which reloads the list
                // when this screen returns 1001.
                Intent intent = new Intent(this, SCHouseApplicationActivity.class);
                startActivityForResult(intent, 101);  // 101，添加后点击的我的房屋返回
                this.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                break;
        }
    }

    /**
     * 获取数据完成：刷新房屋列表更新页面
     */
    public void obtainMyHouseDataClick() {

        // Closes the loading dialog, shows the empty-state layout when the list is empty and
        // refreshes the rows. Called for every type 0 reply, also one without data.
        if (promptDialog!=null){
            PromptDialogUtils.closeDialog(promptDialog);
        }

        // Both branches refresh the rows; they differ only in whether the empty-state layout is
        // shown.
        if (houseBeanList.size()>0){
            promptLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }else {
            promptLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds houseBeanList rows. currentItem holds the tapped position and stays -1 until
     * setCurrentItem is first called.
     */
    class MyHouseListViewAdapter extends BaseAdapter {
        Context context;
        int currentItem; // 当前点击的item

        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
        }

        public MyHouseListViewAdapter(Context context, int currentItem) {
            this.context=context;
            this.currentItem=currentItem;
        }

        @Override
        public int getCount() {
            return houseBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not unit ids.
            return position;
        }


        /**
         * listview中点击按键弹出对话框等事件必须是true的
         */
        @Override
        public boolean isEnabled(int position) {
            if(listTag.contains(getItem(position))){
                return false;
            }
            return true;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: a new row stores its ListItemView in the tag, and a
            // recycled row reads it back.
            ListItemView listItemView;
            if(convertView == null){
                convertView = LayoutInflater.from(SCHouseListActivity.this).inflate(R.layout.new_my_house_item, null);
                listItemView = new ListItemView();
                listItemView.communitNameTX=(TextView) convertView.findViewById(R.id.house_name);
                listItemView.lock_img=(ImageView) convertView.findViewById(R.id.lock_img);
                listItemView.arrow_img=(ImageView)convertView.findViewById(R.id.arrow_right_img);
                listItemView.itemLayout=(RelativeLayout)convertView.findViewById(R.id.new_my_house_layout);
                convertView.setTag(listItemView);
            }else{
                listItemView = (ListItemView)convertView.getTag();
            }
            listItemView.communitNameTX.setText(houseBeanList.get(position).getUnitName());
            // In type 0 mode, lock_img marks the current unit.
            if (type==0){ // 更新当前单元房屋
                // 获取选中的单元房屋，通过单元名字来判断是否是之前的选中状态
                if (-1==currentItem){  // 走的是初次进入界面
                    // When no unit is stored, binding row 0 promotes it to current and commits it.
                    // For example, with unitName "" the first row's name and ids are written, and
                    // later bindings then match by name.
                    if (!"".equals(unitName)&&!"您尚未认证（点击认证房屋）".equals(unitName)){
                        if (unitName.equals(houseBeanList.get(position).getUnitName())){
                            listItemView.lock_img.setVisibility(View.VISIBLE);
                        }else {
                            listItemView.lock_img.setVisibility(View.GONE);
                        }
                    }else {
                        if (position==0){
                            listItemView.lock_img.setVisibility(View.VISIBLE);
                            //把第一条信息保存到缓存
                            unitName= houseBeanList.get(0).getUnitName();
                            editor.putString("currentUnitName",houseBeanList.get(0).getUnitName());
                            //单元的小区Id
                            editor.putInt("currentCommunityId",houseBeanList.get(0).getCommunityId());
                            //单元的Id
                            editor.putInt("currentUnitId", houseBeanList.get(0).getRid());
                            //记录该户业主的Id
                            editor.putInt("currentHouseUserId",houseBeanList.get(0).getUserId());
                            //记录用户的身份
                            editor.putString("currentUserType", houseBeanList.get(0).getUserType());
                            //记录单元所属的楼栋Id
                            editor.putInt("currentBlockId", houseBeanList.get(0).getBlockId());
                            editor.commit();
                        }else {
                            listItemView.lock_img.setVisibility(View.GONE);
                        }
                    }

                }else{
                    // After a tap, only the tapped position is marked, whatever its name.
                    if(currentItem == position){ // 第二次点击走的是这
                        listItemView.lock_img.setVisibility(View.VISIBLE);
                    }else{
                        listItemView.lock_img.setVisibility(View.GONE);
                    }
                }

            }else if (1==type){ // 查看我的房屋
                // Viewing mode hides the mark and shows an arrow that leads to the detail screen.
                listItemView.lock_img.setVisibility(View.GONE);
                listItemView.arrow_img.setVisibility(View.VISIBLE);
            }

            // 列表点击事件
            listItemView.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOnClicked(position);
                }
            });
            // 列表长按点击
            listItemView.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longPressDeleteOnClicked(position);

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

            return convertView;
        }




    }


    /**
     * 列表克隆item元素
     */
    class ListItemView{
        TextView communitNameTX;
        ImageView lock_img;
        ImageView arrow_img;
        RelativeLayout itemLayout;
    }

    /**
     * 点击选择
     * @param which
     */
    public void selectOnClicked(int which) {
        // In type 0 mode only units with state "N" can be chosen; any other state shows a toast
        // and the activity stays open.
        if (type==0){  // 更新当前单元房屋
            if (houseBeanList.get(which).getState().equals("N")){
                // Marks the tapped row before finishing.
                adapter.setCurrentItem(which);
                adapter.notifyDataSetChanged();
                if (tagStr.equals("0")){
                    //将当前单元对应的门禁存储于缓存

                    for (int i = 0; i < houseBeans.getLockList().size(); i++) {

                        // A lock matches when both its community id and block id equal the unit's.
                        // Each match overwrites the previous one, so the last match wins: with
                        // unit (5,2) and locks (5,2),(5,3),(5,2), the third lock's name, key and
                        // id are stored.
                        if (houseBeanList.get(which).getCommunityId()==houseBeans.getLockList().get(i).getCommunityId() &&
                                houseBeanList.get(which).getBlockId()==houseBeans.getLockList().get(i).getBlockId()){

                            editor.putString("lockName", houseBeans.getLockList().get(i).getLockName());
                            editor.putString("lockKey", houseBeans.getLockList().get(i).getLockKey());
                            editor.putInt("lockId", houseBeans.getLockList().get(i).getRid());
                            Log.e("TestBug","获取到的对应的门禁名称："+houseBeans.getLockList().get(i).getLockName()+"      门禁ID是："+houseBeans.getLockList().get(i).getRid());

                        }

                    }


                    // The lock values written above go out in the same commit as the unit fields
                    // below, because they share one editor.
                    Intent intent = new Intent();

                    intent.putExtra("unitName", houseBeanList.get(which).getUnitName());
                    unitName=houseBeanList.get(which).getUnitName();
                    // Returns the chosen name with code 1001, the same contract as the back
                    // button.
                    SCHouseListActivity.this.setResult(1001,intent);
                    // 将当前选择的单元名称存入缓存
                    editor.putString("currentUnitName",houseBeanList.get(which).getUnitName());

                    //单元的小区Id
                    editor.putInt("currentCommunityId",houseBeanList.get(which).getCommunityId());
                    //单元的Id
                    editor.putInt("currentUnitId", houseBeanList.get(which).getRid());
                    //记录该户业主的Id
                    editor.putInt("currentHouseUserId",houseBeanList.get(which).getUserId());
                    //记录用户的身份
                    editor.putString("currentUserType", houseBeanList.get(which).getUserType());
                    //记录单元所属的楼栋Id
                    editor.putInt("currentBlockId", houseBeanList.get(which).getBlockId());
                    editor.commit();
                }

                // Reached for every selectable unit. When tagStr is not "0", the activity finishes
                // without a result or any preference write.
                finish();
            }else {
                tishimethod("该房屋认证还在审核中");
            }
        }else if (1==type){ // 查看我的房屋
            // Viewing mode passes the unit's id, community, area, type and name to the detail
            // screen and keeps this list open.
            Intent intent = new Intent(this,HouseMessageActivity.class);
            intent.putExtra("unitId",houseBeanList.get(which).getRid()); // 单元Id
            intent.putExtra("communityId",houseBeanList.get(which).getCommunityId()); // 小区Id
            intent.putExtra("area",houseBeanList.get(which).getUnitArea()); // 单元面积
            intent.putExtra("unitType",houseBeanList.get(which).getUnitType()); // 单元类型
            intent.putExtra("houseName",houseBeanList.get(which).getUnitName()); // 单元名称
            startActivity(intent);
        }

    }



    /**
     * 长按点击删除房屋
     * @param which
     */
    public void  longPressDeleteOnClicked(final int which) {

        // The URL is built now, with the tapped unit's id, and stored in urlStr. The dialog's
        // positive button reads it later, after the dialog's own "which" has hidden this
        // parameter.
        urlStr = "https://www.community-app.example/app/unit/deleteUnit?appKey="+ Constants.getAppKey(SCHouseListActivity.this)+"&unitId=" + houseBeanList.get(which).getRid() + "&userId=" + MainActivity.phoneLoginBeans.getUser().getRid();

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定删除该房屋认证?");
        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 显示对话框
                promptDialog = PromptDialogUtils.createLoadingDialog(SCHouseListActivity.this,"加载中，请稍后...");

                        // The loading dialog is created first so that the reply, success or
                        // failure, has a dialog to close.
                        getData(urlStr,1);

            }
        });
        // Cancel only dismisses the dialog; no request is made.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the application screen started with 101 that reports 1001 reloads the
        // list; every other result is ignored.
        if (requestCode==101&&resultCode==1001){// 添加后点击的我的房屋返回
            Log.e("TestBug","房屋申请列表返回来了--------------");

                // 显示对话框
                promptDialog = PromptDialogUtils.createLoadingDialog(SCHouseListActivity.this,"加载中，请稍后...");
                // Adds the app key, unlike the URL built in onCreate.
                urlStr="https://www.community-app.example/app/auth/refreshApplicationData?appKey="+ Constants.getAppKey(SCHouseListActivity.this)+"&userId=" +MainActivity.phoneLoginBeans.getUser().getRid();
                getData(urlStr,0);

        }
    }

    /**
     * 提示信息
     * @param msg
     */
    public void tishimethod(String msg){
        // Uses the application context and centres the long toast on screen.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 联网获取最新房屋和门禁列表
     * @param urlStr  地址
     * @param type   0：获取房屋和门禁列表；1：删除 房屋
     */
    private void getData(String urlStr,final int type) {


        // Each call builds a new client whose response cache lives in the app's external cache
        // directory.
        File sdcache = getExternalCacheDir();

        // 10 * 1024 * 1024 = 10485760 bytes, or 10 MB, as the cache limit.
        int cacheSize = 10 * 1024 * 1024;

        // Connecting may take up to 15 s, and each write or read up to 20 s, before onFailure
        // runs.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // A GET that carries MainActivity.token as a bearer token.
        final Request request = new Request.Builder()
                .header("Authorization","Bearer "+ MainActivity.token)
                .url(urlStr)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so list and view changes go through
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only closes the loading dialog; the list and preferences keep their
                // previous values.
                Log.e("TestBug","获取数据失败");
                if (promptDialog!=null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so the same string feeds both the parser and the
                // logged length.
                String string=response.body().string();
                Gson gson=new Gson();

                Log.e("TestBug","调用最新房屋和门禁列表获取到的数据长度是："+string.length());
                // For type 0, a parse error or a null result from Gson (which is what an empty
                // body gives) is passed to onFailure, so the dialog still closes.
                if (type==0){
                    try {
                        houseBeans=gson.fromJson(string,MyNewHouseBeans.class);
                        if (houseBeans==null) throw new JsonSyntaxException("空的回复");
                    } catch (JsonSyntaxException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and refilled, so a reload replaces the units
                            // instead of appending to them.
                            houseBeanList.clear();
                            if (promptDialog!=null){
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            // A missing data array leaves the list empty, which leads to the
                            // empty-state branch below.
                            if (houseBeans.getData()!=null){
                                houseBeanList.addAll(houseBeans.getData());
                            }
                            obtainMyHouseDataClick();
                            if (houseBeanList.size()>0){
                                Log.e("TestBug","获取到的房屋列表是："+houseBeanList.size());
                                //房屋绑定数量为一个时，将这个房屋数据存到缓存
                                if (1==houseBeanList.size()){
                                    unitName= houseBeanList.get(0).getUnitName();
                                    editor.putString("currentUnitName",houseBeanList.get(0).getUnitName());
                                    //单元的小区Id
                                    editor.putInt("currentCommunityId",houseBeanList.get(0).getCommunityId());
                                    //单元的Id
                                    editor.putInt("currentUnitId", houseBeanList.get(0).getRid());
                                    //记录该户业主的Id
                                    editor.putInt("currentHouseUserId",houseBeanList.get(0).getUserId());
                                    //记录用户的身份
                                    editor.putString("currentUserType", houseBeanList.get(0).getUserType());
                                    //记录单元所属的楼栋Id
                                    editor.putInt("currentBlockId", houseBeanList.get(0).getBlockId());

                                    editor.commit();
                                }else{
                                    //房屋绑定数量大于一个时，当前单元不在列表中则将第一个房屋数据存到缓存
                                    boolean isExist = false;
                                    for(int i = 0;i<houseBeanList.size();i++){
                                        if(unitName.equals(houseBeanList.get(i).getUnitName())){
                                            isExist = true;
                                        }
                                    }

                                    if(!isExist){
                                        unitName= houseBeanList.get(0).getUnitName();
                                        editor.putString("currentUnitName",houseBeanList.get(0).getUnitName());
                                        //单元的小区Id
                                        editor.putInt("currentCommunityId",houseBeanList.get(0).getCommunityId());
                                        //单元的Id
                                        editor.putInt("currentUnitId", houseBeanList.get(0).getRid());
                                        //记录该户业主的Id
                                        editor.putInt("currentHouseUserId",houseBeanList.get(0).getUserId());
                                        //记录用户的身份
                                        editor.putString("currentUserType", houseBeanList.get(0).getUserType());
                                        //记录单元所属的楼栋Id
                                        editor.putInt("currentBlockId", houseBeanList.get(0).getBlockId());
                                        editor.commit();
                                    }
                                }
                                // Refreshes again because unitName may have changed after
                                // obtainMyHouseDataClick ran, and the marks depend on it.
                                adapter.notifyDataSetChanged();
                                isFirst=false;

                            }else {

                                // Only the first empty reply finishes this screen and opens the
                                // application screen with inTagStr "0". Later empty replies, such
                                // as after deleting the last unit, stay here.
                                if (isFirst) {
                                    isFirst=false;

                                    Intent intent=new Intent(SCHouseListActivity.this,SCHouseApplicationActivity.class);
                                    intent.putExtra("inTagStr","0");

                                    finish();
                                    startActivityForResult(intent,1001);
                                }
                                overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                                // The placeholder name matches the check in getView, and the
                                // stored ids are reset to -1 and the names to "".
                                unitName = "您尚未认证（点击认证房屋）";
                                editor.putString("currentUnitName", "");
                                editor.putInt("currentCommunityId", -1);
                                editor.putInt("currentUnitId", -1);
                                editor.putInt("currentHouseUserId",-1);
                                editor.putString("currentUserType", "");
                                editor.putInt("currentBlockId", -1);
                                editor.commit();
                                // Also empties the data list held in MainActivity.phoneLoginBeans.
                                MainActivity.phoneLoginBeans.getData().clear();
                                Log.e("TestBug","一个房屋也没有了。。。。。。。。。。。");
                            }

                        }
                    });

                }else if (1==type){ // 删除 房屋

                    // For type 1, only a JSON reply whose "code" is 0 counts as success. A missing
                    // key or invalid JSON throws JSONException and falls through to the failure
                    // toast.
                    try {
                        JSONObject jsonObject=new JSONObject(string);
                        int code=jsonObject.getInt("code");

                        // On success the dialog stays open; the chained type 0 fetch closes it
                        // when its reply arrives.
                        if (code==0){

                            Log.e("TestBug","删除房屋成功！");

                            // This local URL hides the field, so urlStr keeps the delete URL.
                            String urlStr="https://www.community-app.example/app/auth/refreshApplicationData?appKey="+ Constants.getAppKey(SCHouseListActivity.this)+"&userId=" + MainActivity.phoneLoginBeans.getUser().getRid();
                            getData(urlStr,0);
                            // Returning here skips the failure toast below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any other reply closes the loading dialog and tells the user.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog!=null){
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            tishimethod("删除失败");
                        }
                    });
                }

            }
        });
    }


}

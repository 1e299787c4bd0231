/*
 * Runs a parking screen that loads the user's cars, keeps one selected car id, and sends lock and
 * unlock requests for that car. onCreate calls initView, which reads the stored user id and starts
 * the car-list request, and then initData, which starts the image banner and wires up the tile
 * clicks. The selected car comes either from the first listed car whose state is "N" or from the
 * car returned by MyCarActivity, and both paths write carId and the plate text. Lock and unlock
 * results appear in a status panel that MyHandler hides two seconds later. View updates made from
 * network callbacks go through runOnUiThread.
 */
package com.calnolia.swcommunity.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.HouseInformationBeans;
import com.calnolia.swcommunity.beans.MyCarMessageBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WisdomParkingActivity extends BaseActivity {

    private ImageButton back_btn;

    private RelativeLayout add_car_relative;//添加车辆

    private RelativeLayout payment_relative;//缴费功能

    private RelativeLayout my_car;//我的车辆

    private RelativeLayout lock_relative,unLock_relative;//车辆锁定和解锁

    private RelativeLayout query_records_relative;//缴费查询

    private MyCarMessageBeans carMessageBeans;
    /**
     * Holds the cars from the latest successful list response. It is cleared and refilled on each
     * refresh, so entries never pile up across reloads.
     */
    private List<MyCarMessageBeans.DataBean> messageList = new ArrayList<>();

    /**
     * Panel that shows the lock or unlock outcome. successDialog makes it visible, and MyHandler
     * sets it back to GONE.
     */
    private RelativeLayout result_relative;//作为车辆状态的标识，如果状态改变的话，则在界面上做出相应

    private ImageView state_img;//车辆状态的图标
    private TextView state_text;//车辆状态的提示文字

    private EditText carNum_edit;//车牌号的显示

    private Banner banner;

    private MyHandler handler;

    /**
     * Id of the currently selected car. An empty string means no car is chosen yet, and
     * lockCarStatue and unLockCarStatue both refuse to send a request while it is empty. The
     * payment tile forwards it as it stands, even when it is empty.
     */
    private String carId = "";

    /**
     * Loading dialog created by getCarMessage. The lock and unlock callbacks close it too, so the
     * field is shared by all three requests.
     */
    private Dialog promptDialog;//提示框

    private SharedPreferences preferences;//基本信息数据库

    private String unitId;
    private String communityId;
    private String userId;

    /**
     * Reused by every request. Each call overwrites it before passing it to Constants.getData, so
     * it only ever holds the most recent address.
     */
    private String urlStr;

    /**
     * Raw lists handed to the banner. initView fills them with four entries each, and they pair by
     * index, so images.get(0) is shown with title "1".
     */
    private List images = new ArrayList();
    private List titles = new ArrayList();

    private List<HouseInformationBeans.CarsBean> carLists;

    private HouseInformationBeans informationBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisdom_parking);
        initView();
        initData();
    }

    /**
     * Banner image addresses. initView adds them to images in this order.
     */
    String pictureUrl0 = "http://www.community-site.example/weixin/img/app_logo.jpg";
    String pictureUrl1 = "http://www.community-images.example/imageRepository/1697557c-e970-4eb4-831a-8dceae166192.jpg";
    String pictureUrl2 = "http://www.community-images.example/imageRepository/ce29c53f-03b3-4995-a98f-bcd66bf2aed1.jpg";
    String pictureUrl3 = "http://www.community-images.example/imageRepository/9f59e385-05af-451b-9b47-ddc59e9825bc.png";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the add-car tile; a result code of 1 triggers a reload of the
        // car list. Request code 2 comes from the my-car tile; a result code of 2 means a car was
        // picked there, and its id and plate number arrive as the extras "carId" and "carNum".
        if(1 == requestCode && 1 == resultCode){
              getCarMessage();
        }else if(2 == requestCode && 2 == resultCode){
            carId = data.getStringExtra("carId");
            String carNum = data.getStringExtra("carNum");
            carNum_edit.setText(carNum);
            // Moves the cursor past the last character of the plate text, so a plate of length 7
            // puts the cursor at position 7.
            carNum_edit.setSelection(carNum.length());
            Log.e("TestBug","从上个界面返回来的数据：" + carId);
        }
    }

    private void initView() {
        carLists = new ArrayList<>();
        preferences = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
        // A missing key falls back to 0, so an unset user id becomes the string "0" rather than
        // null. That "0" still ends up in the car-list address.
        unitId = preferences.getInt("currentUnitId",0) + "";
        communityId = preferences.getInt("currentCommunityId",0) +"";
        userId = preferences.getInt("currentHouseUserId",0)+"";

        back_btn = (ImageButton) findViewById(R.id.wisdom_parking_back_btn);
        add_car_relative = (RelativeLayout) findViewById(R.id.add_car_relative);

        payment_relative = (RelativeLayout) findViewById(R.id.payment_relative);
        my_car = (RelativeLayout) findViewById(R.id.my_car_relative);

        lock_relative = (RelativeLayout) findViewById(R.id.lock_relative);
        unLock_relative = (RelativeLayout) findViewById(R.id.unLock_relative);

        query_records_relative = (RelativeLayout) findViewById(R.id.query_records_relative);

        result_relative = (RelativeLayout) findViewById(R.id.show_result_relative);

        state_img = (ImageView) findViewById(R.id.state_img);
        state_text = (TextView) findViewById(R.id.state_text);

        handler = new MyHandler(this);

        banner = (Banner) findViewById(R.id.console_banner);

        carNum_edit = (EditText) findViewById(R.id.carNum_edit);

        images.add(pictureUrl0);
        images.add(pictureUrl1);
        images.add(pictureUrl2);
        images.add(pictureUrl3);

        titles.add("1");
        titles.add("2");
        titles.add("3");
        titles.add("4");

        // Starts the car-list request before initData runs. The response arrives asynchronously
        // and only writes to views already bound above, so the click listeners do not need to
        // exist yet.
        getCarMessage();
    }

    //获取车辆信息
    private void getCarMessage() {
        //显示提示框
        runOnUiThread(new Runnable() {
            public void run() {
                promptDialog = PromptDialogUtils.createLoadingDialog(WisdomParkingActivity.this,"加载中，请稍后...");
            }
        });

        urlStr = "https://www.community-api.example/app/car/userCar/" + userId;
        Log.e("TestBug","获取车辆列表的地址是：" + urlStr);
        // Constants.getData reports back through either onFailure or onResponse. This onResponse
        // routes read and parse errors into onFailure, so the loading dialog is closed on every
        // outcome.
        Constants.getData(urlStr, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("TestBug","获取信息失败：" + e);

                runOnUiThread(new Runnable() {
                    public void run() {
                        //关闭提示框
                        if(promptDialog != null){
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                try {
                    // The body is read here, off the UI runnable, because the runnable below only
                    // uses the parsed result.
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                Constants.e("TestBug", "获取房屋车辆接口获取到的数据是：" + result);

                Gson gson = new Gson();
                try {
                    carMessageBeans = gson.fromJson(result, MyCarMessageBeans.class);
                    // Gson returns null for an empty body. Turning that null into an exception
                    // lets the catch below send it down the same failure path as malformed JSON.
                    if (carMessageBeans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    onFailure(call, new IOException(e));
                    return;
                }

                // carMessageBeans is written on the callback thread and read inside this runnable,
                // which runs after the write.
                runOnUiThread(new Runnable() {
                    public void run() {
                        //关闭提示框
                        if(promptDialog != null){
                            PromptDialogUtils.closeDialog(promptDialog);
                        }

                        int code = carMessageBeans.getCode();

                        // Any code other than 0 leaves messageList, carId and the plate text
                        // unchanged.
                        if (code == 0) {
                            messageList.clear();
                            messageList.addAll(carMessageBeans.getData());

                            // With an empty list the dialog is already closed, and any earlier
                            // selection stays in place.
                            if (messageList.size() == 0)
                                return;

                            //选中第一辆状态为"N"的车辆
                            for (int i = 0; i < messageList.size(); i++) {
                                if ("N".equals(messageList.get(i).getState())) {
                                    carNum_edit.setText(messageList.get(i).getCarNo());
                                    carNum_edit.setSelection(messageList.get(i).getCarNo().length());
                                    carId = messageList.get(i).getRid() + "";

                                    break;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void initData() {

        //设置轮播图的样式
        banner.setBannerStyle(2);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片轮播地址
        banner.setImages(images);
        //设置轮播的动画
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置轮播图的标题
        banner.setBannerTitles(titles);

        // Pages advance automatically every 3000 ms, as set below.
        banner.isAutoPlay(true);

        //设置轮播的时间
        banner.setDelayTime(3000);
        //设置指示器的位置，小点点，左中右

        banner.setIndicatorGravity(6);
        //开始轮播
        banner.start();

        //返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //添加车辆
        add_car_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动添加车辆的界面
                Intent intent = new Intent(WisdomParkingActivity.this, AddCarActivity.class);
                // Request code 1 pairs with the reload branch in onActivityResult.
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

            }
        });

        //缴费功能
        payment_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动缴费界面
                Intent intent = new Intent(WisdomParkingActivity.this, PostponePayActivity.class);
                // The payment screen receives the plan type "A" together with whatever carId
                // currently holds.
                intent.putExtra("carType", "A");      //缴费使用的是A方案
                intent.putExtra("carId", carId);      //缴费界面需要用到的是车辆的id
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        //查看我的车辆
        my_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisdomParkingActivity.this, MyCarActivity.class);
                // Request code 2 pairs with the branch in onActivityResult that reads the chosen
                // car back.
                startActivityForResult(intent,2);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        lock_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockCarStatue();
            }
        });

        unLock_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unLockCarStatue();
            }
        });


        //查看缴费记录
        query_records_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisdomParkingActivity.this, CarPayRecordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

    }


    //车辆锁定的接口调用
    private void lockCarStatue(){

        // Without a selected car, the user gets a toast and no request is sent.
        if(TextUtils.isEmpty(carId)){
            ToastUtil.toast(WisdomParkingActivity.this,"请先选择车辆");
            return;
        }

        // The lock request is a GET carrying the app key from Constants and the selected car id as
        // query parameters.
        urlStr = "https://www.community-api.example/app/unit/lockCar?appKey=" + Constants.getAppKey(this)+"&carId="+carId;
        Log.e("TestBug","车辆锁定的状态------------" + carId);

        Constants.getData(urlStr, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug","车辆锁定状态数据获取失败: " + e);
                //关闭提示框
                if(promptDialog != null){
                    // This closes the shared loading dialog if it still exists. The lock request
                    // itself never opens one.
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                //关闭提示框
                if(promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                String result = null;
                try {
                    result = response.body().string();

                    // Only the integer "code" field is read. 0 counts as success, and any other
                    // value counts as failure.
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code == 0){
                        successDialog("锁定成功",true);
                    }else{
                        successDialog("锁定失败",false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TestBug","车辆锁定状态获取到的数据是：" + result);
            }
        });


    }

    //车辆解锁
    private void unLockCarStatue(){
        //车辆id还是使用carId
        if(TextUtils.isEmpty(carId)){
            ToastUtil.toast(WisdomParkingActivity.this,"请先选择车辆");
            return;
        }

        // Same request shape as the lock call, but sent to the unlock endpoint with the same
        // carId.
        urlStr = "https://www.community-api.example/app/unit/unlockCar?appKey=" + Constants.getAppKey(this)+"&carId="+carId;
        Log.e("TestBug","车辆解锁状态------------" + carId);

        Constants.getData(urlStr, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug","车辆解锁状态数据失败: " + e);
                //关闭提示框
                if(promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                //关闭提示框
                if(promptDialog != null){
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                try {
                    result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // A code of 0 shows the success icon, and any other code shows the failure
                    // icon, in the shared status panel.
                    if(code == 0){
                        successDialog("解锁成功",true);
                    }else{
                        successDialog("解锁失败",false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TestBug","车辆解锁状态获取到的数据是：" + result);
            }
        });

    }



    //弹出成功后的提示框
    private void successDialog(final String text, final boolean isSuccess) {
        // Wrapped in runOnUiThread because the lock and unlock callbacks call this method
        // directly.
        runOnUiThread(new Runnable() {
            public void run() {
                if(isSuccess){
                    state_img.setImageResource(R.mipmap.icon_success);
                }else{
                    state_img.setImageResource(R.mipmap.icon_false);
                }

                state_text.setText(text);
                result_relative.setVisibility(View.VISIBLE);
                //延迟2秒，再将隐藏掉提示框
                if (handler.sendEmptyMessageDelayed(1, 2000)) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        });
    }


    /**
     * A static class with a weak reference, so that a queued hide message does not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {

        WeakReference<WisdomParkingActivity> reference;

        public MyHandler(WisdomParkingActivity myAty) {
            reference = new WeakReference<>(myAty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the activity has been collected, the message is dropped and no view is touched.
            if(reference.get() == null){
                return;
            }
            //隐藏掉提示框
            if (1 == msg.what) {
                reference.get().result_relative.setVisibility(View.GONE);
            }
        }
    }


    //自定义提示框
    private void customDialog(Context context) {
        // Builds an alert with a title, an icon, the loading layout as its view, and a message.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle("自定义的dialog");
        dialog.setIcon(getResources().getDrawable(R.mipmap.sc_logo));
        dialog.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        dialog.setView(view);

        //测试自定义的文字显示
        dialog.setMessage("测试自定义的文字显示");


        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // Tapping confirm dismisses the dialog passed to the listener and logs the click.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e("TestBug", "点击了确定按钮");
            }
        });

    }



}

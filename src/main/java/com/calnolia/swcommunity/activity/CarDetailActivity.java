/*
 * Shows one car's plate, card type, car type, review state, date and licence image, all taken from
 * Intent extras, and lets the user act on that car's review. initView reads the extras, turns the
 * one-letter codes into labels and sets isPostpone, so it must run before initData, whose click
 * handlers read those fields. When the state is "N" the first button opens PostponePayActivity.
 * Otherwise the two buttons call putData with "P" or "C". putData sends the carId and state as
 * JSON through Constants.putData, and on a response code of 0 it sets result 3 and closes the
 * screen.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//车牌以及车辆的基础信息
public class CarDetailActivity extends BaseActivity {

    // ************************************控件*************************************
    private ImageView back_img;
    private ImageView detail_img;
    private TextView car_num_text;
    private Button restart_btn;
    private Button cancel_btn;
    private TextView carType_text;
    private TextView cardType_text;
    private TextView state_text;
    private TextView date_text;
    private LinearLayout bottom_linear;

    // ************************************变量*************************************
    private Dialog promptDialog;
    /**
     * Every extra is null when the caller did not supply it.
     */
    private String carNo;
    private String carType;
    private String cardType;
    private String state;
    private String date;
    private String licenseImg;
    private String carId;
    /**
     * Set only in initView, when state is "N"; restart_btn reads it on each click to choose its
     * branch.
     */
    private boolean isPostpone = false;//是否是审核通过后再点击的按钮 审核通过的话就可以重新缴纳费用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        //初始化控件
        initView();
        //设置点击事件
        initData();
    }

    private void initView() {
        back_img = findViewById(R.id.car_detail_back_img);
        detail_img = findViewById(R.id.car_detail_img);
        car_num_text = findViewById(R.id.detail_car_num_text);
        carType_text = findViewById(R.id.detail_car_carType_text);
        cardType_text = findViewById(R.id.detail_car_cardType_text);
        state_text = findViewById(R.id.detail_car_state_text);
        date_text = findViewById(R.id.detail_car_date_text);
        restart_btn = findViewById(R.id.restart_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        bottom_linear = findViewById(R.id.bottom_linear);
        //获取传递过来的数据
        carNo = getIntent().getStringExtra("carNo");
        carType = getIntent().getStringExtra("carType");
        cardType = getIntent().getStringExtra("cardType");
        state = getIntent().getStringExtra("state");
        date = getIntent().getStringExtra("date");
        licenseImg = getIntent().getStringExtra("licenseImg");
        carId = getIntent().getStringExtra("carId");
        //设置数据
        car_num_text.setText(carNo);
        //车卡类型
        if ("M".equals(cardType)) {
            cardType_text.setText("月卡");
        } else if ("C".equals(cardType)) {
            cardType_text.setText("储值卡");
        }
        //车辆类型
        if ("A".equals(carType)) {
            carType_text.setText("小型车");
        } else if ("B".equals(carType)) {
            carType_text.setText("中型车");
        } else if ("C".equals(carType)) {
            carType_text.setText("大型车");
        }
        //卡状态
        if ("P".equals(state)) {
            state_text.setText("审核中");
        } else if ("N".equals(state)) {
            // An approved record turns restart_btn into the postpone-payment button and hides
            // cancel_btn, so only that action remains.
            state_text.setText("审核通过");
            isPostpone = true;
            restart_btn.setText("延期缴费");
            cancel_btn.setVisibility(View.GONE);
        } else if ("C".equals(state)) {
            state_text.setText("等待删除");
        }
        date_text.setText(Constants.UTCStringtODefaultString(date));
        //图片
        if (!TextUtils.isEmpty(licenseImg)) {
            if (licenseImg.contains("http")) {
                Picasso.with(this).load(licenseImg).placeholder(R.mipmap.ic_launcher).into(detail_img);
            } else {
                Picasso.with(this).load("http://www.community-service.example" + licenseImg).placeholder(R.mipmap.ic_launcher).into(detail_img);
            }
        }
    }

    private void initData() {
        //退出
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //重新提交审核
        restart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approved records go to PostponePayActivity with the carType and carId; any other
                // state resubmits the review with "P".
                if (isPostpone) {//审核通过后点击就是去延期交费
                    Intent intent = new Intent(CarDetailActivity.this, PostponePayActivity.class);
                    intent.putExtra("carType", carType);
                    intent.putExtra("carId", carId);
                    startActivity(intent);
                } else {//重新提交审核
                    putData("P");
                }
            }
        });
        //取消审核
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the review uses the same request as resubmitting, with state "C".
                putData("C");
            }
        });
    }

    //上传数据的通用方法
    private void putData(final String state) {
        // The loading dialog is kept in a field so that the callbacks below can close it.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        String url = "https://www.community-service.example/app/car/user/carPlace/state";
        JSONObject object = new JSONObject();
        try {
            object.put("carId", carId);
            object.put("state", state);
            String data = object.toString();
            // The callback may run off the main thread, so finish and the success toast are posted
            // with runOnUiThread.
            Constants.putData(url, this, data, new CallBackResultListener() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TestBug","重新提交或者取消审核失败---------");
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String s = response.body().string();
                        JSONObject object1 = new JSONObject(s);
                        // A body that is not JSON or has no "code" throws here and goes to the
                        // catch below.
                        final int code = object1.getInt("code");
                        Constants.e("TestBug", "重新提交或者取消审核获取到的数据是："+s);
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 0) {
                                    // Result 3 is set only on success, so the caller gets it only
                                    // when the server accepted the change.
                                    setResult(3);
                                    finish();
                                }else {
                                    ToastUtil.toast(CarDetailActivity.this,"重新提交或者取消审核失败！");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The parsing error is routed through onFailure so the dialog closes the
                        // same way as for a network error.
                        onFailure(call, new IOException(e));
                        ToastUtil.toast(CarDetailActivity.this,"重新提交或者取消审核失败！");
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException while building the body is only logged, and no request is sent.
            e.printStackTrace();
        }
    }
}

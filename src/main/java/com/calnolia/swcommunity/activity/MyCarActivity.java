/*
 * Lists the current household's cars and acts on a row through the three OnDeleteListener
 * overrides, each of which receives a position in list. A tap returns the car's id and plate with
 * result code 2. Update opens CarDetailActivity with request code 3 and reloads the list when it
 * comes back with code 3. Delete sends state "C" for the car and reloads the list on success.
 * getCarList takes the user id from the "BasicInformationForm" preferences, and each reload
 * refills list in place and toggles the empty text.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyCarMessageAdapter;
import com.calnolia.swcommunity.beans.MyCarMessageBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.listener.OnDeleteListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//我的车辆：点击选中车辆返回停车首页，左滑可修改（查看详情）或删除
public class MyCarActivity extends BaseActivity implements OnDeleteListener {

    private ImageButton back_btn;
    private ListView listView;
    private TextView empty_text;

    /**
     * The adapter is built on this list, so it is cleared and refilled rather than replaced, and
     * the positions passed to the overrides index into it.
     */
    private List<MyCarMessageBeans.DataBean> list = new ArrayList<>();
    private MyCarMessageAdapter adapter;
    private Dialog promptDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen opened by onUpdateClick uses request code 3, and only result code
        // 3 from it triggers a reload.
        if (requestCode == 3 && resultCode == 3) {
            getCarList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        back_btn = (ImageButton) findViewById(R.id.my_car_back_btn);
        listView = (ListView) findViewById(R.id.my_car_list_view);
        empty_text = (TextView) findViewById(R.id.my_car_empty_text);
        adapter = new MyCarMessageAdapter(list, this, this);
        listView.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCarList();
    }

    //获取车辆列表
    private void getCarList() {
        // Each call opens a new loading dialog, so a reload after delete or update shows the
        // dialog again.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        String url = "https://www.community-api.example/app/car/userCar/"
                + getSharedPreferences("BasicInformationForm", MODE_PRIVATE).getInt("currentHouseUserId", 0);
        Constants.getData(url, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取车辆列表失败：" + e);
                PromptDialogUtils.closeDialog(promptDialog);
            }

            @Override
            public void onResponse(Call call, Response response) {
                MyCarMessageBeans beans = null;
                try {
                    String s = response.body().string();
                    Log.e("TestBug", "获取车辆列表的数据是：" + s);
                    beans = new Gson().fromJson(s, MyCarMessageBeans.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final MyCarMessageBeans result = beans;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or a non-zero code keeps the old rows and shows a toast;
                        // the empty text is updated only on success.
                        if (result != null && result.getCode() == 0) {
                            list.clear();
                            list.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            empty_text.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtil.toast(MyCarActivity.this, "获取车辆列表失败！");
                        }
                    }
                });
            }
        });
    }

    //修改：查看车辆详情
    @Override
    public void onUpdateClick(int poistion) {
        MyCarMessageBeans.DataBean car = list.get(poistion);
        Intent intent = new Intent(this, CarDetailActivity.class);
        intent.putExtra("carNo", car.getCarNo());
        intent.putExtra("carType", car.getCarType());
        intent.putExtra("cardType", car.getCardType());
        intent.putExtra("state", car.getState());
        intent.putExtra("date", car.getLastDate());
        intent.putExtra("licenseImg", car.getLicenseImg());
        // The id is sent as a string, the same form used for carId on delete and on selection.
        intent.putExtra("carId", String.valueOf(car.getRid()));
        startActivityForResult(intent, 3);
    }

    //删除：申请删除（状态改为等待删除）
    @Override
    public void onDeleteClick(int poistion) {
        // The row is not removed locally; the list is fetched again once the server answers with
        // code 0.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        String json = null;
        try {
            JSONObject object = new JSONObject();
            object.put("carId", String.valueOf(list.get(poistion).getRid()));
            object.put("state", "C");
            json = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent through putData. A network failure or any code other than 0 shows a toast and
        // leaves the rows unchanged.
        Constants.putData("https://www.community-service.example/app/car/user/carPlace/state", this, json, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "删除车辆失败：" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                ToastUtil.toast(MyCarActivity.this, "删除车辆失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays -1 if the body cannot be read or has no code, which counts as failure.
                int code = -1;
                try {
                    String s = response.body().string();
                    Log.e("TestBug", "删除车辆获取到的数据是：" + s);
                    code = new JSONObject(s).getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final int result = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            getCarList();
                        } else {
                            ToastUtil.toast(MyCarActivity.this, "删除车辆失败！");
                        }
                    }
                });
            }
        });
    }

    //点击：选中车辆返回
    @Override
    public void onItmeClick(int poistion) {
        Intent intent = new Intent();
        intent.putExtra("carId", String.valueOf(list.get(poistion).getRid()));
        intent.putExtra("carNum", list.get(poistion).getCarNo());
        // Result code 2 with carId and carNum tells the caller which car was picked.
        setResult(2, intent);
        finish();
    }
}

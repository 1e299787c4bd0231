/*
 * Adds a car for the current household: the user enters a plate number, picks a car type and a
 * card type, and may pick one licence photo. On submit, a background thread uploads the photo if
 * one was chosen. postCar then runs on the UI thread and posts the car as JSON, with the
 * community, unit and user ids read from the "BasicInformationForm" preferences. The dialog held
 * in promptDialog opens on submit and is closed on every outcome. A response code of 0 sets result
 * 1 and finishes; any other code shows the server's message or a default one.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//添加车辆：车牌、车辆类型、车卡类型和可选的行驶证照片
public class AddCarActivity extends BaseActivity {

    private ImageButton back_btn;
    private EditText carNo_edit;
    private RadioGroup carType_group;
    private RadioGroup cardType_group;
    private ImageView license_img;
    private Button submit_btn;

    private Dialog promptDialog;
    /**
     * Stays null until a photo is picked; while it is null, submission skips the upload and sends
     * an empty licenseImg.
     */
    private String licensePath;//本地选中的行驶证照片

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful photo picker results that carry data are handled, so cancelling the
        // picker keeps the previous licensePath.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE && intent != null) {
            ArrayList<String> photos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && photos.size() > 0) {
                // The picker is limited to one photo, so only the first path is kept and previewed
                // in license_img from the local file.
                licensePath = photos.get(0);
                Picasso.with(this).load(new File(licensePath)).placeholder(R.mipmap.ic_launcher).into(license_img);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        back_btn = (ImageButton) findViewById(R.id.add_car_back_btn);
        carNo_edit = (EditText) findViewById(R.id.add_car_num_edit);
        carType_group = (RadioGroup) findViewById(R.id.add_car_carType_group);
        cardType_group = (RadioGroup) findViewById(R.id.add_car_cardType_group);
        license_img = (ImageView) findViewById(R.id.add_car_license_img);
        submit_btn = (Button) findViewById(R.id.add_car_submit_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择行驶证照片
        license_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setPreviewEnabled(false)
                        .start(AddCarActivity.this);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plate is checked after trimming, so a plate of only spaces counts as empty
                // and nothing is sent.
                if (TextUtils.isEmpty(carNo_edit.getText().toString().trim())) {
                    ToastUtil.toast(AddCarActivity.this, "请输入车牌号");
                    return;
                }
                promptDialog = PromptDialogUtils.createLoadingDialog(AddCarActivity.this, "提交中，请稍后...");
                // Copies the path at click time, so the background thread uploads the photo chosen
                // then even if another is picked while it runs.
                final String photo = licensePath;
                //照片在子线程上传，完成后再提交车辆
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty string is what licenseImg carries when no photo was chosen.
                        String path = "";
                        if (photo != null) {
                            // uploadFile returns its result directly, which is why it runs on this
                            // thread and not the UI thread. A null result counts as failure and
                            // stops before the car is posted.
                            path = Constants.uploadFile(new File(photo), AddCarActivity.this);
                            if (path == null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                                ToastUtil.toast(AddCarActivity.this, "图片上传失败！");
                                return;
                            }
                        }
                        final String licenseImg = path;
                        // postCar reads the EditText and the RadioGroups, so it is switched back
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postCar(licenseImg);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void postCar(String licenseImg) {
        SharedPreferences preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        // Holds -1 when no button is checked, which falls through to "A" below.
        int carTypeId = carType_group.getCheckedRadioButtonId();
        String json = null;
        try {
            JSONObject object = new JSONObject();
            object.put("carNo", carNo_edit.getText().toString().trim());
            // The checked button maps to "B" or "C"; any other id, including none, gives "A". For
            // example, with add_car_type_c checked the field is "C".
            object.put("carType", carTypeId == R.id.add_car_type_b ? "B" : carTypeId == R.id.add_car_type_c ? "C" : "A");
            // Only add_car_card_c gives "C"; every other state of the group, including no
            // selection, gives "M".
            object.put("cardType", cardType_group.getCheckedRadioButtonId() == R.id.add_car_card_c ? "C" : "M");
            object.put("licenseImg", licenseImg);
            // A preference key that was never saved sends 0 for that id.
            object.put("communityId", preferences.getInt("currentCommunityId", 0));
            object.put("unitId", preferences.getInt("currentUnitId", 0));
            object.put("userId", preferences.getInt("currentHouseUserId", 0));
            json = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "添加车辆传递的数据是：" + json);
        Constants.postData("https://www.community-api.example/app/car/userCar", this, json, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "添加车辆失败" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                ToastUtil.toast(AddCarActivity.this, "添加车辆失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // code starts at -1 and msg at the default text, so an unreadable body or a
                // missing code is reported as a failure with that text.
                int code = -1;
                String msg = "添加车辆失败！";
                try {
                    String s = response.body().string();
                    Log.e("TestBug", "添加车辆接口获取到的数据是：" + s);
                    JSONObject object = new JSONObject(s);
                    code = object.getInt("code");
                    // optString keeps the default message when the response has no "msg".
                    msg = object.optString("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final int result = code;
                final String message = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            ToastUtil.toast(AddCarActivity.this, "添加车辆成功，等待审核");
                            // Result code 1 tells the caller a car was added; on any other code
                            // the screen stays open so the user can try again.
                            setResult(1);
                            finish();
                        } else {
                            ToastUtil.toast(AddCarActivity.this, message);
                        }
                    }
                });
            }
        });
    }
}

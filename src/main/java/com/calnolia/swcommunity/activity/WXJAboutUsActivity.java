package com.calnolia.swcommunity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolia.swcommunity.R;

/**
 * 关于我们
 */

public class WXJAboutUsActivity extends Activity {

    TextView introduceTV;
    TextView phoneTV;
    TextView copyrightTV;
    TextView about_us_num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window flags are already set when the layout is
        // attached.
        setTranslucentStatus();
        setContentView(R.layout.activity_wxj_about_us);
        initClick();
    }

    private void initClick() {
        introduceTV = (TextView) findViewById(R.id.about_us_introduce_TV);
        phoneTV = (TextView) findViewById(R.id.about_us_phone_TV);
        copyrightTV = (TextView) findViewById(R.id.about_us_copyright_TV);
        about_us_num = (TextView) findViewById(R.id.about_us_num);
        try {
            // If getVersionName throws, the exception is only printed and the label keeps the text
            // from its layout.
            about_us_num.setText("小沃社区："+getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        introduceTV.setText("        小沃社区智慧社区服务平台是一款社区的应用类APP。"+"是集社区基础的云对讲、云门禁、云家居、智慧停车、云监控、云物业、"
                +"商圈O2O／电商应用、云平台综治管理、人脸识别、智能预警等于一体的整体应用方案。"
                +"旨在为地产商、物业公司提供可运营、可管理的智能化、移动化的智慧社区解决方案，" +
                "为业主提供贴身、便捷、安全、舒适的社区生活空间。");
        phoneTV.setText( "客服电话：0123-45678900");
        copyrightTV.setText("Copyright (c) 2016-2018");
    }

    /**
     * Only the two listed ids do anything; a tap on any other view falls through the switch.
     */
    public void aboutUsActivityBtnClick(View v){
        switch (v.getId()){
            case R.id.about_us_back_btn:
                finish();
                break;
            case R.id.about_us_phone_layout:
                // The call is made only when CALL_PHONE is already granted. Otherwise the tap
                // opens this app's settings page when a rationale should be shown, and asks
                // for CALL_PHONE when it should not.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    //未获得CALL_PHONE权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                        //帮跳转到该应用的设置界面，让用户手动授权
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        // Request code 1112 identifies this request in the permission result
                        // callback.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1112);
                    }

                } else {
                    callPhone("012345678900");
                }
                break;
        }
    }
    private void callPhone(String phone){
        Intent intent = new Intent();
        // ACTION_CALL places the call directly, without the dialer's confirmation, which is why
        // the click handler checks CALL_PHONE before calling this.
        intent.setAction(Intent.ACTION_CALL);
        Uri phoneNum = Uri.parse("tel:"+phone);
        intent.setData(phoneNum);
        startActivity(intent);
    }

    private void setTranslucentStatus() {
        //5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout flags let content draw under the status bar, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect; below API 21
            // the window is left unchanged.
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    private String getVersionName() throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }
}

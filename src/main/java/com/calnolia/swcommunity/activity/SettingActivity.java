/*
 * Settings screen: three switches whose only handling is to swap their text style between s_true
 * and s_false, plus buttons that go back, open the account-cancellation and about pages, or log
 * out. Logout first asks for confirmation in a custom-layout dialog. Confirming resets the login
 * fields in the "BasicInformationForm" preferences, opens the login screen and finishes this
 * activity. initView must run before initData, because initData attaches listeners to the buttons
 * initView looks up.
 */
package com.calnolia.swcommunity.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
  Button accountCancellationBtn,   //账号注销
        aboutUsBtn,     //关于我们
        exit_btn;       //退出当前账号
    ImageButton back_btn;//返回按钮
    Switch msgNotigySwitch,              //消息通知开关
            doNotDisturbSwitch,         //勿扰模式开关
            autoOpenDoorSwitch;      //陌生人自动开门开关
    /**
     * Order matters: initData would throw NullPointerException on the button fields if initView
     * had not assigned them first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    /**
     * 控件的初始化
     */
    private void initView() {
        accountCancellationBtn = (Button) findViewById(R.id.setting_unsubscribe_btn);
        back_btn = (ImageButton) findViewById(R.id.setting_activity_back_btn);
        msgNotigySwitch = (Switch) findViewById(R.id.setting_msgNotigy_slide_switch);
        doNotDisturbSwitch = (Switch) findViewById(R.id.do_not_disturb_slide_switch);
        autoOpenDoorSwitch = (Switch) findViewById(R.id.auto_open_door_slide_switch);
        exit_btn = (Button) findViewById(R.id.exit_btn);   //退出登录
        aboutUsBtn = (Button) findViewById(R.id.setting_about_us_Btn);//关于我们
        // All three switches start with the s_false text style; the listeners below only change it
        // when the checked state changes.
        msgNotigySwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
        doNotDisturbSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
        autoOpenDoorSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
        //消息通知开关点击事件
        msgNotigySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){//开
                    msgNotigySwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_true);
                }else { //关
                    msgNotigySwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
                }
            }
        });

        //勿扰模式开关点击事件
        doNotDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){         //开
                    doNotDisturbSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_true);
                }else {         //关
                    doNotDisturbSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
                }
            }
        });
         //陌生人自动开门开关点击事件
        autoOpenDoorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){         //开
                    autoOpenDoorSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_true);
                }else {         //关
                    autoOpenDoorSwitch.setSwitchTextAppearance(SettingActivity.this,R.style.s_false);
                }
            }
        });

    }

    /**
     * 数据的初始化
     */
    private void initData() {
        //账号注销按钮的点击事件,跳转到账号注销页面
       accountCancellationBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(SettingActivity.this, AccountCancellationActivity.class);
               startActivity(intent);
               overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
           }
       });
        //返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //退出登录按钮
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //创建AlterDialog窗口，点击退出当前账号
               final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).create();
                dialog.show();
               dialog.getWindow().setContentView(R.layout.dialog_base);
               TextView  dialog_tv = (TextView) dialog.getWindow().findViewById(R.id.dialog_tv);
               dialog_tv.setText("是否退出当前账号");
               //设置点击事件
               dialog.getWindow().findViewById(R.id.dialog_tv_cencel).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog.dismiss();
                   }
               });
               // dialog.findViewById searches the same window content as the lookup above.
               dialog.findViewById(R.id.dialog_tv_sure).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Writes isLogined false, an empty unit name, and -1 for both community and
                       // unit ids. commit() writes synchronously, so the login screen started next
                       // reads the reset values.
                       SharedPreferences basicPerfile = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
                       SharedPreferences.Editor editor = basicPerfile.edit();
                       editor.putBoolean("isLogined", false);
                       editor.putString("currentUnitName", "");
                       editor.putInt("currentCommunityId", -1);
                       editor.putInt("currentUnitId", -1);
                       editor.commit();
                       dialog.dismiss();
                       Intent intent = new Intent(SettingActivity.this, SCLoginActivity.class);
                       startActivity(intent);
                       // Finishing removes settings from the back stack, so going back from the
                       // login screen does not return here.
                       finish();
                   }
               });

            }
        });

        //点击跳转到关于我们页面
        aboutUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WXJAboutUsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

    }
}

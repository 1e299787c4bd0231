/*
 * Application subclass whose onCreate adds nothing to the superclass; Mob, UCS and JPush setup
 * happens only when initClick is called.
 */
package com.calnolia.swcommunity.application;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mob.MobSDK;
import com.yzx.api.UCSService;

public class SCApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Callers must invoke this before using those SDKs, because onCreate leaves them
     * uninitialized.
     */
    public void initClick() {
        //在使用SDK各组件之前初始化context信息
        MobSDK.init(this);
        // 初始化UCS SDK
        UCSService.init(this,true);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Log.e("TestBug","初始化极光推送----------");
    }
}

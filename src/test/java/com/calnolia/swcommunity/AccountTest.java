package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;

import com.calnolia.swcommunity.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Test
    public void logInOpensMainScreen() {
        Host host = new Host();
        host.login("13800000001", "123456");
        assertEquals(1101, Host.prefs().getInt("currentUnitId", 0));
        host.waitForToast("音视频通道连接成功");
        System.out.println(host.describe());
    }
}

/*
 * Wraps ContextCompat.checkSelfPermission to test whether any of several permissions is still
 * ungranted.
 */
package com.calnolia.swcommunity.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测器
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker holds no reference to the activity that
        // created it.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合，缺少任何一个权限都返回 true
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first ungranted permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
